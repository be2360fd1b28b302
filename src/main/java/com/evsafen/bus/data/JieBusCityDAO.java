package com.evsafen.bus.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsafen.bus.R;
import com.evsafen.ui.util.EvsaFenTools;

import java.util.Arrays;

/**
 * The app's mode (R.string.defaultBusCity: "Taiwan" for every city with the city selector, or one
 * city such as "InterCity") and the city the queries are for.
 */
public class JieBusCityDAO {
    public static final String[] CITY_LIST = {"Taipei", "Keelung", "Taichung", "Tainan", "Kaohsiung"};
    private static final String[] CITY_NAME_LIST = {"臺北市", "基隆市", "臺中市", "臺南市", "高雄市"};

    public static String defaultCity = "Taiwan";
    public static String currentCity = "Taipei";

    /**
     * Reads the mode; in Taiwan mode the city is the last one queried, otherwise the mode's city.
     */
    public static void setDefaultLocation() {
        defaultCity = EvsaFenTools.currentActivity.getString(R.string.defaultBusCity);
        currentCity = defaultCity.equals("Taiwan") ? getLastQueryCity() : defaultCity;
    }

    public static String getLastQueryCity() {
        return getPreferences().getString("lastQueryCity", "Taipei");
    }

    public static void updateLastQueryCity(String city) {
        getPreferences().edit().putString("lastQueryCity", city).apply();
    }

    public static String getCityName(String city) {
        return CITY_NAME_LIST[Arrays.asList(CITY_LIST).indexOf(city)];
    }

    private static SharedPreferences getPreferences() {
        return EvsaFenTools.currentActivity.getSharedPreferences("JieBusCityDAO", Context.MODE_PRIVATE);
    }
}
