/*
 * Asks an IP-location service for the country code of the device's network. The countryCode field
 * starts empty and is set by each successful lookup before the caller hears of it.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

/**
 * The country of this device's network, from an IP-location service.
 */
public class JieIpTools {
    public static final String COUNTRY_CODE_TAIWAN = "TW";
    public static String countryCode = "";

    public static void getData(final JieResponse response) {
        JieHttpClient.get("http://ip-api.com/json/?fields=countryCode", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    // A reply that is not JSON, or that has no countryCode, throws and goes to
                    // onFailure, leaving countryCode unchanged.
                    countryCode = new JieJSONObject(result.toString()).getString("countryCode");
                    response.onSuccess(countryCode);
                } catch (Exception e) {
                    response.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                response.onFailure(message);
            }
        });
    }
}
