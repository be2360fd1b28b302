package com.evsafen.bus.data;

import com.evsafen.bus.vo.JieBusRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The route search keys: digits, 刪除, 重設, 更多, and the commonest route name prefixes.
 */
public class JieBusKeyboardDAO {

    /**
     * Twenty labels in key order; the last seven are the commonest prefixes ("" when fewer).
     */
    public static String[] getKeyBoardLabelArray() {
        String[] labelArray = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "刪除", "重設", "更多", "", "", "", "", "", "", ""};
        ArrayList<String> prefixList = getPrefixList();
        for (int i = 0; i < 7 && i < prefixList.size(); i++) {
            labelArray[13 + i] = prefixList.get(i);
        }
        return labelArray;
    }

    /**
     * The prefixes that have no key, commonest first.
     */
    public static String[] getMoreKeyBoardLabelArray() {
        ArrayList<String> prefixList = getPrefixList();
        return prefixList.subList(Math.min(7, prefixList.size()), prefixList.size()).toArray(new String[0]);
    }

    /**
     * The text before the first digit of the current route names that do not start with one,
     * commonest first.
     */
    private static ArrayList<String> getPrefixList() {
        final HashMap<String, Integer> countMap = new HashMap<>();
        ArrayList<String> prefixList = new ArrayList<>();
        for (JieBusRoute route : JieBusRouteDAO.routeList) {
            String prefix = JieBusPassDAO.getCategory(route.name);
            if (!prefix.equals("一般")) {
                if (!countMap.containsKey(prefix)) {
                    prefixList.add(prefix);
                    countMap.put(prefix, 0);
                }
                countMap.put(prefix, countMap.get(prefix) + 1);
            }
        }
        Collections.sort(prefixList, new Comparator<String>() {
            @Override
            public int compare(String prefix1, String prefix2) {
                return countMap.get(prefix2) - countMap.get(prefix1);
            }
        });
        return prefixList;
    }
}
