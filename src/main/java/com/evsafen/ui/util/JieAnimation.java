/*
 * Fades a view in from fully transparent to opaque over 300 milliseconds.
 */
package com.evsafen.ui.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class JieAnimation {
    public static void fadeIn(View view) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        view.startAnimation(animation);
    }
}
