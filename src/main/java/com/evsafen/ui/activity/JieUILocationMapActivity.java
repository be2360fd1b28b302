/*
 * Shows one location as a single marker on a map. The title comes from object 1 and the subtitle
 * from the location name. A missing location closes the screen with a toast before any content is
 * added.
 */
package com.evsafen.ui.activity;

import android.app.Activity;
import android.view.View;

import com.evsafen.stubs.JieStubMapView;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * The location (object 0) on the map, under the title (object 1).
 */
public class JieUILocationMapActivity extends JieUIActivity {
    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        if (checkPassObjectNotNull(passObject.getObject(0))) {
            final JieLocation location = (JieLocation) passObject.getObject(0);
            setTitle(passObject.getString(1));
            setSubtitle(location.name);
            addBodyContent(new JieUIContent() {
                @Override
                protected View onCreateView(Activity activity) {
                    // The map is built only when the body queue releases this content, after
                    // onCreate finishes.
                    JieStubMapView mapView = new JieStubMapView(activity);
                    mapView.addMarker(location.name, location.lat, location.lng, true);
                    return mapView;
                }
            });
        }
    }
}
