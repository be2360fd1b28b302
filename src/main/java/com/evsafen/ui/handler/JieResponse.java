package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * The answer of a request: one success or one failure message.
 */
public abstract class JieResponse {
    private final JiePassObject passObject = new JiePassObject();

    public abstract void onSuccess(Object sender, JiePassObject passObject);

    public abstract void onFailure(String errorMessage, JiePassObject passObject);

    public void onSuccess(Object sender) {
        onSuccess(sender, passObject);
    }

    public void onFailure(String errorMessage) {
        onFailure(errorMessage, passObject);
    }
}
