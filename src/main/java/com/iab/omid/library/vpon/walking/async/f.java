/*
 * Works like e, but doInBackground returns null when utils.c.h is true for the stored JSON and
 * b.a(). Otherwise it first passes the JSON to b.a and then returns its string. A result that is
 * not empty goes through the publisher's b method, with the stored timestamp, to each session
 * whose ID is in c_3.
 */
package com.iab.omid.library.vpon.walking.async;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class f extends a {

    public f(b.b_2 baseAsyncTaskCallback, HashSet<String> adSessionIds, JSONObject jsonData, long timestamp) {
        super(baseAsyncTaskCallback, adSessionIds, jsonData, timestamp);
    }

    private void b(String data) {
        com.iab.omid.library.vpon.internal.c internalManager = com.iab.omid.library.vpon.internal.c.c();
        if (internalManager != null) {
            Iterator iterator = internalManager.b().iterator();

            while(iterator.hasNext()) {
                com.iab.omid.library.vpon.adsession.a adSession = (com.iab.omid.library.vpon.adsession.a)iterator.next();
                if (this.c_3.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().b(data, this.e);
                }
            }
        }

    }

    protected String doInBackground(Object... params) {
        if (com.iab.omid.library.vpon.utils.c.h(this.d, b.a())) {
            return null;
        } else {
            b.a(this.d);
            return this.d.toString();
        }
    }

    protected void onPostExecute(String s) {
        // A null result from doInBackground arrives here as null; TextUtils.isEmpty counts it as
        // empty, so no session is updated, but b's onPostExecute still runs.
        if (!TextUtils.isEmpty(s)) {
            this.b(s);
        }

        super.onPostExecute(s);
    }
}
