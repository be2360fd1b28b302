/*
 * Turns passCategoryMap into one row per category, in the map's insertion order. Each row is
 * titled with the category and described by the names of its routes. update must be called after
 * the map is filled, because the rows read categoryList, a snapshot of the map's keys.
 */
package com.evsafen.bus.content;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evsafen.bus.activity.JieBusPassActivity;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.activity.JieUIActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * One row per route category with the names of its routes; a row opens the stop's routes of that
 * category.
 */
public class JieBusPassCategoryListContent extends JieBusItemListContent {
    public LinkedHashMap<String, ArrayList<JieBusPass>> passCategoryMap = new LinkedHashMap<String, ArrayList<JieBusPass>>();
    public JieBusStop stop = null;

    private ArrayList<String> categoryList = new ArrayList<String>();

    public void update() {
        categoryList = new ArrayList<String>(passCategoryMap.keySet());
        notifyDataSetChanged();
    }

    @Override
    protected int getItemCount() {
        return categoryList.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        String category = categoryList.get(position);
        // A route passing in both directions is named once.
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        // Example: passes for routes 307, 307 and 12 give "307、12"; each category in categoryList
        // must still be a key of the map when its row is drawn.
        for (JieBusPass pass : passCategoryMap.get(category)) {
            names.add(pass.route.name);
        }
        return getItemView(convertView, parent, null, category, TextUtils.join("、", names));
    }

    /**
     * Opens the pass screen with the stop and the tapped category name.
     */
    @Override
    protected void onItemClick(int position) {
        ((JieUIActivity) activity).openActivity(JieBusPassActivity.class, stop, categoryList.get(position));
    }
}
