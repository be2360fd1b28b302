/*
 * Base for e and f. It keeps its own copy of the given ad session ID set, plus a JSON payload and
 * a timestamp, and passes the callback to b.
 */
package com.iab.omid.library.vpon.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a extends b {
    protected final HashSet<String> c_3;
    protected final JSONObject d;
    protected final long e;

    public a(b.b_2 baseAsyncTaskCallback, HashSet<String> adSessionIds, JSONObject jsonData, long timestamp) {
        super(baseAsyncTaskCallback);
        this.c_3 = new HashSet(adSessionIds);
        this.d = jsonData;
        this.e = timestamp;
    }
}
