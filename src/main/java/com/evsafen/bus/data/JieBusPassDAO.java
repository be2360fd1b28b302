package com.evsafen.bus.data;

import com.evsafen.bus.data.city.keelung.JieBusKeelungBackupPassDAO;
import com.evsafen.bus.data.city.taichung.JieBusTaichungBackupPassDAO;
import com.evsafen.bus.data.city.taichung.JieBusTaichungDAO;
import com.evsafen.bus.data.city.tainan.JieBusTainanPassDAO;
import com.evsafen.bus.data.city.taipei.JieBusTaipeiBackupPassDAO;
import com.evsafen.bus.data.city.taipei.JieBusTaipeiDAO;
import com.evsafen.bus.data.city.tdx.JieBusTDXPassDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * The routes passing a stop, from the current city's source, and their categories and order.
 */
public class JieBusPassDAO {

    /**
     * Taipei and Taichung ask TDX first; a failure counts towards their backup mode and asks
     * their backup source, which backup mode asks straight away. Taipei's backup answers twice
     * when getStatus is true (passes, then passes with statuses).
     */
    public static void getPassList(final JieBusStop stop, final String passCategory, final boolean getStatus, final JieResponse response) {
        final String city = JieBusCityDAO.currentCity;
        switch (city) {
            case "Tainan":
                JieBusTainanPassDAO.getPassList(stop, passCategory, response);
                return;
            case "Keelung":
                JieBusKeelungBackupPassDAO.getPassList(stop, passCategory, response);
                return;
            case "Taipei":
                if (JieBusTaipeiDAO.isBackupMode()) {
                    JieBusTaipeiBackupPassDAO.getPassList(stop, passCategory, getStatus, response);
                    return;
                }
                break;
            case "Taichung":
                if (JieBusTaichungDAO.isBackupMode()) {
                    JieBusTaichungBackupPassDAO.getPassList(stop, passCategory, response);
                    return;
                }
        }
        JieBusTDXPassDAO.getPassList(city, stop, passCategory, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                response.onSuccess(result);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                if (city.equals("Taipei")) {
                    JieBusTaipeiDAO.backupModeCount++;
                    JiePrint.print("使用備用站 JieBusTaipeiDAO.backupModeCount = " + JieBusTaipeiDAO.backupModeCount);
                    JieBusTaipeiBackupPassDAO.getPassList(stop, passCategory, getStatus, response);
                } else if (city.equals("Taichung")) {
                    JieBusTaichungDAO.backupModeCount++;
                    JiePrint.print("使用備用站 JieBusTaichungDAO.backupModeCount = " + JieBusTaichungDAO.backupModeCount);
                    JieBusTaichungBackupPassDAO.getPassList(stop, passCategory, response);
                } else {
                    response.onFailure(message);
                }
            }
        });
    }

    /**
     * The passes whose route is of the category, in their order; "" keeps them all.
     */
    public static ArrayList<JieBusPass> getPassListByCategory(String passCategory, ArrayList<JieBusPass> passList) {
        if (passCategory.equals("")) {
            return passList;
        }
        ArrayList<JieBusPass> resultList = new ArrayList<>();
        for (JieBusPass pass : passList) {
            if (pass.route != null && getCategory(pass.route.name).equals(passCategory)) {
                resultList.add(pass);
            }
        }
        return resultList;
    }

    /**
     * Soonest first: 進站中, 將到站, minutes, then clock times, then the other statuses; equal
     * ones keep their order.
     */
    public static ArrayList<JieBusPass> orderPassList(ArrayList<JieBusPass> passList) {
        Collections.sort(passList, new Comparator<JieBusPass>() {
            @Override
            public int compare(JieBusPass pass1, JieBusPass pass2) {
                return Integer.compare(getOrder(pass1.stopStatus), getOrder(pass2.stopStatus));
            }
        });
        return passList;
    }

    private static int getOrder(String status) {
        if (status.equals("進站中")) {
            return -2;
        } else if (status.equals("將到站")) {
            return -1;
        } else if (status.endsWith("分") && JieObjectTools.isNumeric(status.replace("分", ""))) {
            return Integer.parseInt(status.replace("分", ""));
        } else if (status.matches("[0-9]{2}:[0-9]{2}")) {
            return 10000 + Integer.parseInt(status.replace(":", ""));
        }
        return 20000;
    }

    /**
     * The categories in the order they first appear, each with its passes; a pass of a route the
     * route list does not hold (Tainan keeps those) has none.
     */
    public static LinkedHashMap<String, ArrayList<JieBusPass>> getPassCategoryMap(ArrayList<JieBusPass> passList) {
        LinkedHashMap<String, ArrayList<JieBusPass>> passCategoryMap = new LinkedHashMap<>();
        for (JieBusPass pass : passList) {
            if (pass.route == null) {
                continue;
            }
            String category = getCategory(pass.route.name);
            if (!passCategoryMap.containsKey(category)) {
                passCategoryMap.put(category, new ArrayList<JieBusPass>());
            }
            passCategoryMap.get(category).add(pass);
        }
        return passCategoryMap;
    }

    /**
     * The name's text before its first digit ("紅5" is 紅), or 一般 when it starts with one.
     */
    static String getCategory(String routeName) {
        String category = routeName.replaceAll("[0-9].*", "");
        return category.equals("") ? "一般" : category;
    }
}
