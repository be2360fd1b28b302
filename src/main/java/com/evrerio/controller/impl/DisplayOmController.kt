/*
 * Drives Open Measurement for an ad rendered in a WebView. startSession builds a WebView-backed
 * session through the inherited helper and clears the started flag. sendAdLoaded posts a single
 * loaded event, but only for non-video ads and only after the session has started and adEvents
 * exists. adSession, adEvents and the flags used here are inherited from OmSessionController.
 */
package com.evrerio.controller.impl

import android.content.Context
import android.webkit.WebView
import com.evrerio.internal.utility.InitChecker
import com.evrerio.internal.utility.LogUtil

internal class DisplayOmController(
    context: Context,
    private val webView: WebView?,
    isVideoAd: Boolean
) : OmSessionController(context, isVideoAd) {

    init {
        // No session exists until startSession runs.
        adSession = null
        // A null WebView does not stop construction; it is only logged, and session creation is
        // still attempted later.
        if (webView == null) {
            LogUtil.logger.logDebug(
                "AbsOmController",
                "construct DisplayAdOmController webview is null, om will not work"
            )
        }
    }

    /**
     * Replaces any earlier session and resets isAdSessionStarted, so the start step must run again
     * before sendAdLoaded gets past its first check.
     */
    override fun startSession() {
        adSession = createWebViewSession(webView, isVideoAd)
        adSession?.let {
            LogUtil.logger.logDebug("OPEN-MEASUREMENT", "adSession(${it.adSessionId}).created !!")
        }
        isAdSessionStarted = false
    }

    override fun sendAdLoaded() {
        if (!isStarted) {
            LogUtil.logger.logDebug(
                "OPEN-MEASUREMENT",
                "skip doAdEventLoaded, _isAdSessionStart == false, make sure to call doAdSessionStart first, adSessionId(${adSession?.adSessionId}"
            )
            return
        }
        // Video ads never send the loaded event from this controller.
        if (isVideoAd) {
            LogUtil.logger.logDebug("OPEN-MEASUREMENT", "is video ad, skip doAdEventLoaded")
            return
        }

        // isMediaEventsReady is set only once loaded() succeeds, which keeps the event from being
        // sent twice.
        if (isMediaEventsReady) {
            LogUtil.logger.logDebug("OPEN-MEASUREMENT", "isLoadedCalled == true, skip doAdEventLoaded")
            return
        }

        adEvents?.let {
            // The event is sent inside InitChecker.post. A caught exception leaves
            // isMediaEventsReady false, so a later call can try again.
            InitChecker.post {
                try {
                    it.loaded()
                    isMediaEventsReady = true
                    LogUtil.logger.logDebug("OPEN-MEASUREMENT", "doAdEventLoaded")
                } catch (e: IllegalArgumentException) {
                    LogUtil.logger.logDebug("OPEN-MEASUREMENT", "doAdEventLoaded fail, IllegalArgumentException:${e.message}")
                } catch (e: IllegalStateException) {
                    LogUtil.logger.logDebug("OPEN-MEASUREMENT", "doAdEventLoaded fail, IllegalStateException:${e.message}")
                }
            }
        } ?: LogUtil.logger.logDebug("OPEN-MEASUREMENT", "doAdEventLoaded fail, adEvents is null, make sure to call createAdEvent first")
    }
}
