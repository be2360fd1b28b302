/*
 * Drives Open Measurement for a native session built from a list of verification entries.
 * startSession creates the session and clears the started flag. sendAdLoaded posts the loaded
 * event once, attaching VAST properties for video ads. Unlike the WebView controller, it does not
 * check whether the session has started, and it handles video ads.
 */
package com.evrerio.controller.impl

import android.content.Context
import com.iab.omid.library.vpon.adsession.media.Position
import com.iab.omid.library.vpon.adsession.media.VastProperties
import com.evrerio.internal.utility.InitChecker
import com.evrerio.internal.utility.LogUtil
import com.evrerio.vo.om.Verification

internal class VideoOmController(
    context: Context?, private val verifications: List<Verification>?, isVideoAd: Boolean
) : OmSessionController(context, isVideoAd) {

    override fun startSession() {
        val session = createNativeSession(this.verifications, this.isVideoAd)
        session?.let {
            LogUtil.logger.logDebug("OPEN-MEASUREMENT", "adSession(${it.adSessionId}).created !!")
        }
        // Assigned even when creation returns null, which discards any earlier session.
        adSession = session
        isAdSessionStarted = false
    }

    override fun sendAdLoaded() {
        if (isMediaEventsReady) {
            LogUtil.logger.logDebug("OPEN-MEASUREMENT", "isLoadedCalled == true, skip doAdEventLoaded")
            return
        }
        adEvents?.let {
            InitChecker.post {
                try {
                    if (isVideoAd) {
                        // Video ads are reported as non-skippable standalone media with auto-play
                        // set to true.
                        val vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
                        it.loaded(vastProperties)
                    } else {
                        it.loaded()
                    }
                    // Set only after loaded succeeds; a caught exception leaves it false, so a
                    // later call can retry.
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
