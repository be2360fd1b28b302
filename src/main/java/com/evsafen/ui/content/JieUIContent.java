package com.evsafen.ui.content;

import android.app.Activity;
import android.view.View;

/**
 * A part of a screen. JieUIActivity adds it to its header or body, where it makes its view once.
 */
public abstract class JieUIContent {
    public Activity activity = null;

    public View create(Activity activity) {
        this.activity = activity;
        return onCreateView(activity);
    }

    protected abstract View onCreateView(Activity activity);
}
