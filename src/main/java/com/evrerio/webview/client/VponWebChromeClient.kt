package com.evrerio.webview.client

import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient

/**
 * Custom WebChromeClient for handling console messages and geolocation permissions.
 */
class VponWebChromeClient : WebChromeClient() {

    /**
     * Handle console messages from JavaScript.
     *
     * @param consoleMessage The console message.
     * @return True for non-error messages (suppressed), false for errors so they get the default handling.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        return consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.ERROR
    }

    /**
     * Handle geolocation permissions.
     *
     * @param origin The origin of the request.
     * @param callback The GeolocationPermissions.Callback to allow/deny the request.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        // Ad pages get no location without the user's consent, and the refusal is not retained
        callback.invoke(origin, false, false)
    }

}
