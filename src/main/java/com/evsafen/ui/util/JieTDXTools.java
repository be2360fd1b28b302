/*
 * Gets an OAuth client-credentials access token for the TDX platform and caches it in a static
 * field. getToken answers from the cache unless asked to update. Otherwise it posts clientId and
 * clientSecret as a form and stores the token it gets back. getHeadersMap turns a token into the
 * bearer header for later requests. The credentials are sent as they stand, so they need setting
 * before the first fetch.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

import java.util.HashMap;

/**
 * The access token of the TDX transport data platform (client credentials), kept until a caller
 * asks for a new one.
 */
public class JieTDXTools {
    public static String clientId = "", clientSecret = "";
    /**
     * True after a call that forced a new token; the next normal call clears it.
     */
    public static boolean alreadyUpdatedToken = false;
    private static String accessToken = null;

    public static void getToken(final JieResponse response, boolean updateToken) {
        // Set before the cache check, so a normal call clears it even when the cached token
        // answers.
        alreadyUpdatedToken = updateToken;
        if (accessToken != null && !updateToken) {
            response.onSuccess(accessToken);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        JieHttpClient.post("https://tdx.transportdata.tw/auth/realms/TDXConnect/protocol/openid-connect/token", null, params, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    accessToken = new JieJSONObject(result.toString()).getString("access_token");
                    response.onSuccess(accessToken);
                } catch (Exception e) {
                    // A reply without access_token keeps the old cached token.
                    response.onFailure("無法取得 TDX 授權：" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                response.onFailure(message);
            }
        });
    }

    public static HashMap<String, String> getHeadersMap(String accessToken) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", "Bearer " + accessToken);
        return headers;
    }
}
