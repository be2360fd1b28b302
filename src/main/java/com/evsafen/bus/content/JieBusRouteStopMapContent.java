/*
 * Puts a map marker for each stop in stopList and flags the one whose id equals targetStop's id;
 * both fields must be set before the view is created, since markers are added only then.
 */
package com.evsafen.bus.content;

import android.app.Activity;
import android.view.View;

import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.stubs.JieStubMapView;
import com.evsafen.ui.content.JieUIContent;

import java.util.ArrayList;

/**
 * The stops of one direction on the map, the target stop marked.
 */
public class JieBusRouteStopMapContent extends JieUIContent {
    public ArrayList<JieBusStop> stopList = null;
    public JieBusStop targetStop = null;

    @Override
    protected View onCreateView(Activity activity) {
        JieStubMapView mapView = new JieStubMapView(activity);
        for (JieBusStop stop : stopList) {
            mapView.addMarker(stop.name, stop.lat, stop.lng, stop.id.equals(targetStop.id));
        }
        return mapView;
    }
}
