/*
 * Chooses an OM session controller from the ad type in an OmidVerificationConfig. Two keys build a
 * DisplayOmController around the web view, and three build a VideoOmController from the
 * verification list. dataVersionKey, nameVersionKey and vendorVersionKey pass isVideoAd = true,
 * while dataKey and nameKey pass false. A null config or an unmatched type yields null.
 */
package com.evrerio.controller.impl

import android.content.Context
import android.webkit.WebView
import com.evrerio.vo.om.OmidVerificationConfig
import com.evrerio.vo.om.Verification

class OmControllerFactory {
    fun createController(
        context: Context,
        vponAdVerification: OmidVerificationConfig?,
        webView: WebView?
    ): OmSessionController? {
        // A null config gives a null adType, which matches no key and falls through to else.
        val adType = vponAdVerification?.adType
        return when {
            adType == OmidVerificationConfig.dataKey -> {
                createWebController(context, webView, false)
            }
            adType == OmidVerificationConfig.dataVersionKey -> createWebController(
                context,
                webView,
                true
            )
            adType == OmidVerificationConfig.nameKey -> createListController(
                context,
                vponAdVerification?.verifications,
                false
            )
            adType == OmidVerificationConfig.nameVersionKey || adType == OmidVerificationConfig.vendorVersionKey -> createListController(
                context,
                vponAdVerification?.verifications,
                true
            )
            else -> null
        }
    }

    /**
     * Kept public, so callers can also build either kind directly without going through the type
     * lookup.
     */
    fun createWebController(
        context: Context,
        webView: WebView?,
        isVideoAd: Boolean
    ): OmSessionController {
        return DisplayOmController(context, webView, isVideoAd)
    }

    fun createListController(
        context: Context,
        verifications: List<Verification>?,
        isVideoAd: Boolean
    ): OmSessionController {
        return VideoOmController(context, verifications, isVideoAd)
    }
}
