/*
 * Keeps favorites per city: each city code keys one JSON array string in the JieBusFavoriteDAO
 * preferences file, and every read parses that whole string again. insert, remove and contains
 * each start from a fresh getList, and updateList replaces the stored string outright. Fields move
 * between JSON and JieBusFavorite by reflection over FIELD_LIST. Status lookups go to a DAO chosen
 * by the current city.
 */
package com.evsafen.bus.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsafen.bus.data.city.keelung.JieBusKeelungBackupFavoriteDAO;
import com.evsafen.bus.data.city.tainan.JieBusTainanBackupFavoriteDAO;
import com.evsafen.bus.data.city.tdx.JieBusTDXFavoriteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePrint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The current city's favorites, kept in their order as JSON in SharedPreferences (statuses are not
 * kept).
 */
public class JieBusFavoriteDAO {
    /**
     * Each name must be a public field of JieBusFavorite, since getField finds only public fields.
     */
    private static final String[] FIELD_LIST = {"routeCity", "routeId", "routeName", "stopId", "stopName", "stopSequence", "stopDirection"};

    public static ArrayList<JieBusFavorite> getList() {
        ArrayList<JieBusFavorite> favoriteList = new ArrayList<>();
        try {
            // With nothing saved for the city, the default "[]" gives an empty list; switching
            // currentCity switches which list is read and written.
            JSONArray jaFavoriteList = new JSONArray(getPreferences().getString(JieBusCityDAO.currentCity, "[]"));
            for (int i = 0; i < jaFavoriteList.length(); i++) {
                JieBusFavorite favorite = new JieBusFavorite(new JieBusRoute(), new JieBusStop());
                for (String field : FIELD_LIST) {
                    // A missing key or a value of the wrong type throws; the catch below then ends
                    // reading, and only the entries completed before it are returned.
                    JieBusFavorite.class.getField(field).set(favorite, jaFavoriteList.getJSONObject(i).get(field));
                }
                favoriteList.add(favorite);
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return favoriteList;
    }

    public static void insert(JieBusFavorite favorite) {
        ArrayList<JieBusFavorite> favoriteList = getList();
        // Appends at the end with no check for an equal favorite already stored.
        favoriteList.add(favorite);
        updateList(favoriteList);
    }

    public static void remove(JieBusFavorite favorite) {
        ArrayList<JieBusFavorite> favoriteList = getList();
        // Matches by JieBusFavorite.equals against freshly read objects; with no match, the same
        // list is written back unchanged.
        favoriteList.remove(favorite);
        updateList(favoriteList);
    }

    public static boolean contains(JieBusFavorite favorite) {
        return getList().contains(favorite);
    }

    /**
     * Saves the list, in its order, as the current city's favorites.
     */
    public static void updateList(ArrayList<JieBusFavorite> favoriteList) {
        JSONArray jaFavoriteList = new JSONArray();
        try {
            for (JieBusFavorite favorite : favoriteList) {
                JSONObject joFavorite = new JSONObject();
                for (String field : FIELD_LIST) {
                    joFavorite.put(field, JieBusFavorite.class.getField(field).get(favorite));
                }
                jaFavoriteList.put(joFavorite);
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getList already sees the new list.
        getPreferences().edit().putString(JieBusCityDAO.currentCity, jaFavoriteList.toString()).apply();
    }

    public static void getFavoriteStatus(ArrayList<JieBusFavorite> favoriteList, JieResponse response) {
        // Tainan and Keelung go to their backup DAOs; any other city code goes to the TDX DAO,
        // which also receives the code.
        switch (JieBusCityDAO.currentCity) {
            case "Tainan":
                JieBusTainanBackupFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            case "Keelung":
                JieBusKeelungBackupFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            default:
                JieBusTDXFavoriteDAO.getFavoriteStatus(JieBusCityDAO.currentCity, favoriteList, response);
        }
    }

    private static SharedPreferences getPreferences() {
        return EvsaFenTools.currentActivity.getSharedPreferences("JieBusFavoriteDAO", Context.MODE_PRIVATE);
    }
}
