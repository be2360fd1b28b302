/*
 * doInBackground turns the stored JSON into a string. onPostExecute then gives that string and the
 * stored timestamp to the state publisher's a method of each session in internal.c.c().b() whose
 * ID is in c_3, and afterwards calls b's onPostExecute. When internal.c.c() returns null, no
 * session receives anything.
 */
package com.iab.omid.library.vpon.walking.async;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class e extends a {

    public e(b.b_2 baseAsyncTaskCallback, HashSet<String> adSessionIds, JSONObject jsonData, long timestamp) {
        super(baseAsyncTaskCallback, adSessionIds, jsonData, timestamp);
    }

    private void b(String data) {
        com.iab.omid.library.vpon.internal.c internalManager = com.iab.omid.library.vpon.internal.c.c();
        if (internalManager != null) {
            Iterator iterator = internalManager.b().iterator();

            while(iterator.hasNext()) {
                com.iab.omid.library.vpon.adsession.a adSession = (com.iab.omid.library.vpon.adsession.a)iterator.next();
                if (this.c_3.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().a(data, this.e);
                }
            }
        }

    }

    protected String doInBackground(Object... params) {
        return this.d.toString();
    }

    protected void onPostExecute(String s) {
        this.b(s);
        super.onPostExecute(s);
    }
}
