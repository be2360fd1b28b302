package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * A callback that keeps the objects it was made with and hands them back on completion.
 */
public abstract class JieCallback {
    public final JiePassObject passObject;

    public JieCallback(Object... objects) {
        passObject = new JiePassObject(objects);
    }

    public abstract void onComplete(Object sender, JiePassObject passObject);

    public void onComplete(Object sender) {
        onComplete(sender, passObject);
    }
}
