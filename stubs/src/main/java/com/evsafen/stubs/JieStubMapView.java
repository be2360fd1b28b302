/*
 * Stand-in for the map renderer: a plain view that plots its markers by latitude and longitude, the target marker
 * larger and red. No map tiles are fetched.
 */
package com.evsafen.stubs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public class JieStubMapView extends View {
    public static class Marker {
        public String title;
        public double lat;
        public double lng;
        public boolean target;

        Marker(String title, double lat, double lng, boolean target) {
            this.title = title;
            this.lat = lat;
            this.lng = lng;
            this.target = target;
        }
    }

    public ArrayList<Marker> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JieStubMapView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#E8F5E9"));
        paint.setTextSize(32);
    }

    public void addMarker(String title, double lat, double lng, boolean target) {
        markers.add(new Marker(title, lat, lng, target));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker marker : markers) {
            minLat = Math.min(minLat, marker.lat);
            maxLat = Math.max(maxLat, marker.lat);
            minLng = Math.min(minLng, marker.lng);
            maxLng = Math.max(maxLng, marker.lng);
        }
        float margin = 48, width = getWidth() - 2 * margin, height = getHeight() - 2 * margin;
        for (Marker marker : markers) {
            // One marker alone, or markers on one line, sit in the middle of the span they lack.
            float x = margin + (float) (maxLng > minLng ? (marker.lng - minLng) / (maxLng - minLng) : 0.5) * width;
            float y = margin + (float) (maxLat > minLat ? (maxLat - marker.lat) / (maxLat - minLat) : 0.5) * height;
            paint.setColor(marker.target ? Color.RED : Color.BLUE);
            canvas.drawCircle(x, y, marker.target ? 20 : 10, paint);
            if (marker.target) {
                canvas.drawText(marker.title, x + 24, y + 10, paint);
            }
        }
    }
}
