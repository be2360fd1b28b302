/*
 * Looks up a Taiwan city or county by name and returns it with the latitude and longitude of its
 * centre. The two arrays are parallel: the name at index i goes with the coordinate pair at index
 * i, so any edit must keep both in the same order and length.
 */
package com.evsafen.ui.data;

import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The 22 cities and counties of Taiwan with their centre coordinates.
 */
public class JieTaiwanCityLocationDAO {
    private static final String[] CITY_NAME_LIST = {"臺北市", "新北市", "基隆市", "桃園市", "新竹市", "新竹縣", "苗栗縣", "臺中市", "彰化縣", "南投縣", "雲林縣",
            "嘉義市", "嘉義縣", "臺南市", "高雄市", "屏東縣", "宜蘭縣", "花蓮縣", "臺東縣", "澎湖縣", "金門縣", "連江縣"};
    /**
     * Each pair is latitude then longitude, handed to JieLocation in that order.
     */
    private static final double[][] CITY_LOCATION_LIST = {{25.0375, 121.5637}, {25.0120, 121.4657}, {25.1283, 121.7419}, {24.9937, 121.3010},
            {24.8039, 120.9647}, {24.8270, 121.0129}, {24.5602, 120.8214}, {24.1477, 120.6736}, {24.0757, 120.5443}, {23.9029, 120.6906},
            {23.7092, 120.4313}, {23.4801, 120.4491}, {23.4587, 120.2930}, {22.9999, 120.2270}, {22.6273, 120.3014}, {22.6727, 120.4880},
            {24.7021, 121.7378}, {23.9872, 121.6016}, {22.7583, 121.1444}, {23.5711, 119.5793}, {24.4493, 118.3767}, {26.1505, 119.9499}};

    /**
     * null for a name that is not one of the 22.
     */
    public static JieLocation getTaiwanCityLocationByName(String name) {
        // Matching is exact by equals; a null name also gives -1 and so null.
        int index = Arrays.asList(CITY_NAME_LIST).indexOf(name);
        return index < 0 ? null : new JieLocation(name, CITY_LOCATION_LIST[index][0], CITY_LOCATION_LIST[index][1]);
    }

    public static ArrayList<String> getTaiwanCityNameList() {
        return new ArrayList<>(Arrays.asList(CITY_NAME_LIST));
    }
}
