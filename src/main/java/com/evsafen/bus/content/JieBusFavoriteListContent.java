/*
 * Holds the favorite list that the rows draw from and that the favorites DAO saves. A long press
 * sets dragPosition; after that the touch listener consumes every event and moves the held item to
 * whichever row is under the finger. Lifting or cancelling ends the drag and writes the new order.
 * In delete mode each row's tag reads 刪除 and a tap removes the favorite from storage and from the
 * list.
 */
package com.evsafen.bus.content;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evsafen.bus.activity.JieBusFavoriteActivity;
import com.evsafen.bus.activity.JieBusTableActivity;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;

import java.util.ArrayList;

/**
 * The favorite stops with their status. A row opens the table at its stop, or in delete mode
 * removes the favorite; a long press and drag moves it, and the new order is saved.
 */
public class JieBusFavoriteListContent extends JieBusItemListContent {
    public ArrayList<JieBusFavorite> favoriteList = new ArrayList<>();
    public boolean isDeleteMode = false;

    /**
     * Index of the item being dragged, or -1 when no drag is running.
     */
    private int dragPosition = -1;

    @Override
    protected View onCreateView(Activity activity) {
        View view = super.onCreateView(activity);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                return true;
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (dragPosition < 0) {
                    // Without a drag the listener returns false, so taps, long presses and
                    // scrolling reach the list as usual.
                    return false;
                }
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && position != dragPosition) {
                    // Example: dragging [A, B, C, D] from row 0 onto row 2 removes A, leaving [B,
                    // C, D], then inserts it at index 2 for [B, C, A, D]; A now sits where the
                    // finger is, and dragPosition follows it.
                    favoriteList.add(position, favoriteList.remove(dragPosition));
                    dragPosition = position;
                    notifyDataSetChanged();
                }
                // The move above still runs for the lifting event itself before the drag ends and
                // the order is saved.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    dragPosition = -1;
                    JieBusFavoriteDAO.updateList(favoriteList);
                }
                return true;
            }
        });
        return view;
    }

    public void update() {
        notifyDataSetChanged();
        if (favoriteList.size() > 0) {
            hideDefaultLayout();
        } else {
            updateDefaultLayout(R.drawable.ic_favorite_border, "目前沒有最愛站牌", "請在路線站牌資訊中加入最愛站牌");
            showDefaultLayout();
        }
    }

    public void timeOutUpdating() {
        for (JieBusFavorite favorite : favoriteList) {
            favorite.stopStatus = "連線逾時";
        }
        notifyDataSetChanged();
    }

    public void enableDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
        notifyDataSetChanged();
    }

    @Override
    protected int getItemCount() {
        return favoriteList.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        JieBusFavorite favorite = favoriteList.get(position);
        return getItemView(convertView, parent, isDeleteMode ? "刪除" : favorite.stopStatus, favorite.stopName, favorite.routeName);
    }

    @Override
    protected void onItemClick(int position) {
        JieBusFavorite favorite = favoriteList.get(position);
        // Delete removes the favorite by equality in storage but by index in the list. A normal
        // tap opens the route's table with the stop id, which the table uses both as its scroll
        // target and as the stop name.
        if (isDeleteMode) {
            JieBusFavoriteDAO.remove(favorite);
            favoriteList.remove(position);
            update();
            // With the last one removed, the screen leaves delete mode.
            if (favoriteList.size() == 0) {
                ((JieBusFavoriteActivity) activity).changeDeleteMode();
            }
        } else {
            ((JieUIActivity) activity).openActivity(JieBusTableActivity.class, JieBusRouteDAO.getRouteById(favorite.routeId), favorite.stopDirection, favorite.stopId);
        }
    }
}
