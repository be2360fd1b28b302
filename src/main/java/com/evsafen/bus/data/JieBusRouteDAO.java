/*
 * Loads the current city's routes from Tainan's DAO, Keelung's backup DAO or TDX, chosen by
 * JieBusCityDAO.currentCity, and keeps the result in routeList. getRouteById, the non-Tainan
 * queries and JieBusKeyboardDAO's prefixes all read that stored list, so a load must succeed
 * first. Until then they see the empty list, or the list of whichever city loaded last. openInfo
 * turns a route's info JSON into a pick list of links.
 */
package com.evsafen.bus.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evsafen.bus.data.city.keelung.JieBusKeelungBackupRouteDAO;
import com.evsafen.bus.data.city.tainan.JieBusTainanRouteDAO;
import com.evsafen.bus.data.city.tdx.JieBusTDXRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The current city's routes. The last list loaded is kept for getRouteById and the queries.
 */
public class JieBusRouteDAO {
    /**
     * Shared state, replaced whole on each successful load. It starts empty so that lookups before
     * any load find nothing instead of throwing.
     */
    static ArrayList<JieBusRoute> routeList = new ArrayList<>();

    public static void getRouteList(final JieResponse response) {
        JieResponse keepResponse = new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                // Stored before the caller is answered, so the caller's success handler can
                // already look routes up in the new list. A failed load leaves the previous list
                // in place.
                routeList = (ArrayList<JieBusRoute>) result;
                response.onSuccess(routeList);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                response.onFailure(message);
            }
        };
        // Every city not named here, Taipei and Taichung included, goes to TDX under its own name.
        switch (JieBusCityDAO.currentCity) {
            case "Tainan":
                JieBusTainanRouteDAO.getRouteList(keepResponse);
                break;
            case "Keelung":
                JieBusKeelungBackupRouteDAO.getRouteList(keepResponse);
                break;
            default:
                JieBusTDXRouteDAO.getRouteList(JieBusCityDAO.currentCity, keepResponse);
        }
    }

    /**
     * Searches the stored list by its id field; the TDX pass DAO treats a null answer as a route
     * that is not loaded.
     */
    public static JieBusRoute getRouteById(String id) {
        return (JieBusRoute) JieArrayListTools.getObjectByKey("id", id, routeList);
    }

    public static void queryRouteList(String query, JieResponse response) {
        if (JieBusCityDAO.currentCity.equals("Tainan")) {
            JieBusTainanRouteDAO.queryRouteList(query, response);
        } else {
            // For other cities the answer is given before this method returns, taken from the last
            // loaded list.
            response.onSuccess(queryRouteList(query, routeList));
        }
    }

    /**
     * The routes whose name contains the query; an empty query keeps them all.
     */
    public static ArrayList<JieBusRoute> queryRouteList(String query, ArrayList<JieBusRoute> routeList) {
        ArrayList<JieBusRoute> resultList = new ArrayList<>();
        for (JieBusRoute route : routeList) {
            if (route.name.contains(query)) {
                resultList.add(route);
            }
        }
        return resultList;
    }

    /**
     * Lists the labels of route.info and opens the chosen link in the browser.
     */
    public static void openInfo(final Activity activity, JieBusRoute route) {
        try {
            // Any exception, such as info that is not JSON, is printed and no dialog is shown. TDX
            // routes carry "{}" or a single 路線簡圖 entry.
            JSONObject info = new JSONObject(route.info);
            final ArrayList<String> labelList = new ArrayList<>();
            final ArrayList<String> urlList = new ArrayList<>();
            // Both lists are filled in step, so the index of the chosen label is also the index of
            // its link.
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String label = keys.next();
                labelList.add(label);
                urlList.add(info.getString(label));
            }
            JieAlert.showItems("路線時刻表資訊", labelList.toArray(new String[0]), new JieCallback() {
                @Override
                public void onComplete(Object sender, JiePassObject passObject) {
                    int which = (Integer) sender;
                    // A negative index opens nothing.
                    if (which >= 0) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlList.get(which))));
                    }
                }
            });
        } catch (Exception e) {
            JiePrint.print(e);
        }
    }
}
