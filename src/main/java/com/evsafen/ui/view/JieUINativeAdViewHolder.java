/*
 * Inflates a native ad layout and asks the ad network to fill its title, description and two media
 * views. The whole layout is hidden when loadNativeAd returns false. The two public methods then
 * pick where media shows: enableTopMedia shows only the top view, and disableMedia hides both.
 */
package com.evsafen.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.evsafen.stubs.JieStubAdNetwork;
import com.evsafen.ui.R;

/**
 * A native ad view: title, description and media below them, or above them, or none. Hidden when no ad loads.
 */
public class JieUINativeAdViewHolder {
    public View nativeAdLayout = null;
    private final View topMediaView;
    private final View bottomMediaView;

    public JieUINativeAdViewHolder(Activity activity) {
        // Inflated with no parent, so the caller must add nativeAdLayout to a view itself.
        nativeAdLayout = LayoutInflater.from(activity).inflate(R.layout.jie_ui_layout_native_ad, null);
        topMediaView = nativeAdLayout.findViewById(R.id.topMediaView);
        bottomMediaView = nativeAdLayout.findViewById(R.id.bottomMediaView);
        if (!JieStubAdNetwork.loadNativeAd(activity.getString(R.string.nativeId), nativeAdLayout.findViewById(R.id.titleTextView),
                nativeAdLayout.findViewById(R.id.descTextView), topMediaView, bottomMediaView)) {
            nativeAdLayout.setVisibility(View.GONE);
        }
    }

    public void enableTopMedia() {
        topMediaView.setVisibility(View.VISIBLE);
        bottomMediaView.setVisibility(View.GONE);
    }

    public void disableMedia() {
        topMediaView.setVisibility(View.GONE);
        bottomMediaView.setVisibility(View.GONE);
    }
}
