/*
 * Lists four actions for the location passed in and runs the chosen one. The first three open view
 * intents made from the location's coordinates, and the last opens the chooser from
 * openHotelSiteActivity. A missing location closes the screen with a toast, so location is set
 * whenever the list exists.
 */
package com.evsafen.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * Navigation, street view, restaurants and hotels near the location (object 0), each in the maps app or a
 * hotel site.
 */
public class JieUINearbyActivity extends JieUIActivity {
    /**
     * TITLES and ICONS are parallel arrays: the same index gives an item's text and icon, so the
     * two must keep the same length and order.
     */
    private static final String[] TITLES = {"導航", "街景", "附近餐廳", "附近住宿"};
    private static final int[] ICONS = {R.drawable.ic_directions, R.drawable.ic_streetview, R.drawable.ic_restaurant, R.drawable.ic_hotel};

    private JieLocation location = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        if (checkPassObjectNotNull(passObject.getObject(0))) {
            location = (JieLocation) passObject.getObject(0);
            setTitle("導航/街景與周邊服務");
            setSubtitle(location.name);
            addBodyContent(new JieUIListContent() {
                @Override
                protected int getItemCount() {
                    return TITLES.length;
                }

                @Override
                protected View getItemView(int position, View convertView, ViewGroup parent) {
                    // convertView is ignored, so a new row view is created for every position.
                    TextView textView = new TextView(activity);
                    int padding = EvsaFenTools.dpToPx(16);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setCompoundDrawablePadding(padding);
                    textView.setCompoundDrawablesWithIntrinsicBounds(ICONS[position], 0, 0, 0);
                    textView.setText(TITLES[position]);
                    return textView;
                }

                @Override
                protected void onItemClick(int position) {
                    openNearby(position);
                }
            });
        }
    }

    private void openNearby(int position) {
        // Coordinates are joined as "lat,lng" from the double values, for example 25.03,121.56.
        String latLng = location.lat + "," + location.lng;
        // The three URIs follow the order of the first three titles: navigation, street view and a
        // nearby restaurant search.
        String[] uris = {"google.navigation:q=" + latLng, "google.streetview:cbll=" + latLng, "geo:" + latLng + "?q=" + Uri.encode("餐廳")};
        // Position 3 has no URI and goes to the hotel chooser with this location as the query.
        if (position < uris.length) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uris[position])));
        } else {
            openHotelSiteActivity(location);
        }
    }
}
