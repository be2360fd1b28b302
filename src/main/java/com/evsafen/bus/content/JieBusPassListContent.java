/*
 * Shows each route passing a stop with its status tag and the end it travels towards; a tap hands
 * the pass to JieBusPassActivity.openTableActivity. Until update is first called, the default
 * layout shows a loading message. After that, update shows either the rows or a no-routes message.
 */
package com.evsafen.bus.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evsafen.bus.activity.JieBusPassActivity;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.ui.R;

import java.util.ArrayList;

/**
 * The routes passing a stop with their status; the default layout tells of loading and of no
 * routes.
 */
public class JieBusPassListContent extends JieBusItemListContent {
    public ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();

    @Override
    protected View onCreateView(Activity activity) {
        View view = super.onCreateView(activity);
        updateDefaultLayout(R.drawable.ic_bus, "正在載入路線中", "請稍候");
        showDefaultLayout(false);
        return view;
    }

    /**
     * Call this after passList is filled or replaced; an empty list shows the no-routes message in
     * place of an empty list view.
     */
    public void update() {
        if (passList.size() == 0) {
            updateDefaultLayout(R.drawable.ic_bus, "查無路線", "目前時間沒有路線經過");
            showDefaultLayout();
        } else {
            hideDefaultLayout();
        }
        notifyDataSetChanged();
    }

    public void timeOutUpdating() {
        setStatus("連線逾時");
    }

    public void resumeUpdating() {
        setStatus("更新中");
    }

    /**
     * Both timeOutUpdating and resumeUpdating go through here; they overwrite the stored status of
     * every pass, so all rows show the same text.
     */
    private void setStatus(String status) {
        for (JieBusPass pass : passList) {
            pass.stopStatus = status;
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getItemCount() {
        return passList.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        JieBusPass pass = passList.get(position);
        // Direction 0 heads to the destination, the other direction to the departure stop.
        String desc = "往" + (pass.stopDirection == 0 ? pass.route.destinationStopName : pass.route.departureStopName);
        return getItemView(convertView, parent, pass.stopStatus, pass.route.name, desc);
    }

    @Override
    protected void onItemClick(int position) {
        ((JieBusPassActivity) activity).openTableActivity(passList.get(position));
    }
}
