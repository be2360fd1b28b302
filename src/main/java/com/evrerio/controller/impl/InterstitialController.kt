/*
 * Runs a full-screen interstitial ad: load builds a controller, wraps it in a VponInterstitialAd
 * and requests an ad, and onReceived inflates a container with a close button and puts a new web
 * view beneath it. showInterstitialAd can succeed once per loaded ad and launches VponAdActivity
 * to display it. Lifecycle events go from the controller to adListener, an
 * InterstitialLoadListener that turns them into load results on the load callback and display
 * events on fullScreenCallback. Closing finishes the activity, reports onAdClosed and then runs
 * the base teardown.
 */
package com.evrerio.controller.impl

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.evrerio.ads.R
import com.evrerio.ads.VponAdActivity
import com.evrerio.ads.VponAdListener
import com.evrerio.ads.VponAdRequest
import com.evrerio.ads.VponFullScreenContentCallback
import com.evrerio.ads.VponInterstitialAd
import com.evrerio.ads.VponInterstitialAdLoadCallback
import com.evrerio.controller.AdListener
import com.evrerio.designpattern.AdEvent
import com.evrerio.internal.utility.InitChecker
import com.evrerio.internal.utility.LogUtil
import com.evrerio.pojo.VponObstructView
import com.evrerio.vo.AdData
import com.evrerio.vo.VponRequestParams
import com.evrerio.webview.VponWebView

class InterstitialController(
    context: Context,
    licenseKey: String?
) : BaseAdController(context, licenseKey) {
    override val placementType: String
        get() = "mraid.PLACEMENT_TYPE.INTERSTITIAL"
    override val adType: String
        get() {
            return "mi"
        }

    /**
     * Web view creation waits for InitChecker; on failure the controller is flagged failed and
     * only the error is logged.
     */
    init {
        InitChecker.runWhenReady {
            try {
                webView = VponWebView(this)
            } catch (e: Exception) {
                LogUtil.logger.error(
                    "VponInterstitialController",
                    "webView construct fail"
                )
                isAdFailed = true
            }
        }

        controllerCallback = webView
    }

    /**
     * onAdOpened is delivered under loadLock, the same lock that guards onAdClosed.
     */
    override fun onExposed() {
        super.onExposed()
        LogUtil.logger.debug("VPON-AD-LIFECYCLE", "###onAdOpened invoked!!")
        synchronized(loadLock) {
            adListener?.onAdOpened()
        }
    }

    /**
     * Inflated without a parent; the default close button ends the ad through onAdDestroyed.
     */
    private fun createAdContainer(): ViewGroup {
        val container = LayoutInflater.from(context)
            .inflate(R.layout.vpon_interstitial_ad_container, null, false) as RelativeLayout
        container.findViewById<View>(R.id.vpon_interstitial_default_close_btn).setOnClickListener {
            LogUtil.logger.debug("VponInterstitialController", "close clicked!!")
            onAdDestroyed()
        }
        return container
    }

    /**
     * Both failure paths report through fullScreenCallback: code 1 when the ad is not ready,
     * including a second call after a successful show, and code 0 when there is no ad data.
     * Readiness is cleared before the data check, so a call that fails for lack of data still uses
     * up the show.
     */
    fun showInterstitialAd() {
        LogUtil.logger.debug(
            "VponInterstitialController",
            "showInterstitialAd invoked!!"
        )
        if (!isAdReady) {
            if (fullScreenCallback != null)
                fullScreenCallback?.onAdFailedToShowFullScreenContent(1)
            LogUtil.logger.error(
                "VponInterstitialController",
                "InterstitialAd had been fired only once"
            )
            return
        }
        setAdReady(false)
        if (adData == null) {
            if (fullScreenCallback != null)
                fullScreenCallback?.onAdFailedToShowFullScreenContent(0)
            LogUtil.logger.error(
                "VponInterstitialController",
                "showInterstitialAd invoked, but ad data null"
            )
            return
        }

        // Image loading in the web view is unblocked only when the ad is shown.
        InitChecker.runWhenReady {
            webView?.blockLoadImage = false
        }
        controllerCallback?.onShowRequested()
        startOmSession(adData?.verifications, this)

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(
            "k3y_vp0n_controller_",
            adData?.verifications
        )
        intent.setClass(context!!, VponAdActivity::class.java)
        context!!.startActivity(intent)

        reportEvent(AdEvent.AD_SHOW)
    }

    /**
     * Finishes the display activity if one is set, tells adListener the ad closed, then runs the
     * base teardown; the close button goes through this same path.
     */
    override fun onAdDestroyed() {
        activity?.finish()
        synchronized(loadLock) {
            if (adListener != null) {
                LogUtil.logger.debug("VPON-AD-LIFECYCLE", "###onAdClosed invoked!!")
                adListener?.onAdClosed()
            }
        }
        super.onAdDestroyed()
    }

    /**
     * Clears adEventListener only when the base call did not leave a load in progress.
     */
    override fun requestAd(
        requestParams: VponRequestParams,
        adResponseCallback: AdListener.AdResponseCallback<AdData>
    ) {
        super.requestAd(requestParams, adResponseCallback)
        if (isLoading) {
            return
        }

        adEventListener = null
    }

    /**
     * Builds a new container for each ad and attaches it before the web view is created. The web
     * view is detached from any earlier parent, since Android refuses to add a view that already
     * has one. It is inserted at index 0 so it draws first and the close button stays on top.
     */
    override fun onReceived(vponAdData: AdData) {
        super.onReceived(vponAdData)

        val adContainer: ViewGroup = createAdContainer()
        super.attachContainer(adContainer)
        resetState()
        webView = VponWebView(this)
        controllerCallback = webView
        webView?.let {
            loadAd(it, vponAdData)

            val viewParent = it.parent
            LogUtil.logger.debug(
                "VponInterstitialController",
                "viewParent instanceOf ViewGroup ? ${viewParent is ViewGroup}"
            )
            if (viewParent is ViewGroup) {
                viewParent.removeView(it)
            }
            adContainer.addView(it, 0)
        }

        // Starts viewability tracking with the base listener's behaviour.
        exposureListener = InterstitialExposureListener(adViewRef, obstructViews, licenseKey)
        isViewabilityObserving = true
    }

    companion object InterstitialCompanion {

        class InterstitialLoadListener(
            private val callback: VponInterstitialAdLoadCallback,
            private val ad: VponInterstitialAd,
            private val controller: InterstitialController
        ) :
            VponAdListener() {

            /**
             * Unknown codes fall back to NETWORK_ERROR, e.g. 5 maps the same as 2.
             */
            fun mapErrorCode(errorCode: Int): VponAdRequest.VponErrorCode {
                return when (errorCode) {
                    99 ->
                        VponAdRequest.VponErrorCode.EXCEED_ENDURANCE
                    0 ->
                        VponAdRequest.VponErrorCode.INTERNAL_ERROR
                    1 ->
                        VponAdRequest.VponErrorCode.INVALID_REQUEST
                    2 ->
                        VponAdRequest.VponErrorCode.NETWORK_ERROR
                    3 ->
                        VponAdRequest.VponErrorCode.NO_FILL
                    else -> VponAdRequest.VponErrorCode.NETWORK_ERROR
                }
            }

            /**
             * Display events are forwarded to fullScreenCallback and dropped while it is null.
             */
            override fun onAdClicked() {
                super.onAdClicked()
                controller.fullScreenCallback?.onAdClicked()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                controller.fullScreenCallback?.onAdDismissedFullScreenContent()
            }

            /**
             * Load results go to the load callback; a successful load hands over the
             * VponInterstitialAd created in load.
             */
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                callback.onAdFailedToLoad(mapErrorCode(errorCode))
            }

            override fun onAdImpression() {
                super.onAdImpression()
                controller.fullScreenCallback?.onAdImpression()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                callback.onAdLoaded(ad)
            }

            override fun onAdOpened() {
                super.onAdOpened()
                controller.fullScreenCallback?.onAdShowedFullScreenContent()
            }
        }

        /**
         * The listener is set before requestAd so that events raised by the request reach
         * adLoadCallback; the response itself is handled by an AdResponseHandler bound to the same
         * controller.
         */
        fun load(
            context: Context,
            licenseKey: String,
            adRequest: VponAdRequest,
            adLoadCallback: VponInterstitialAdLoadCallback
        ) {
            val controller = InterstitialController(context, licenseKey)
            val ad = VponInterstitialAd(controller)
            controller.adListener = InterstitialLoadListener(adLoadCallback, ad, controller)
            controller.requestAd(adRequest.requestParams, AdResponseHandler(controller))
        }
    }

    /**
     * Set by the caller to receive display events; showInterstitialAd failures and the forwarding
     * in InterstitialLoadListener both read it.
     */
    var fullScreenCallback:VponFullScreenContentCallback? = null

    /**
     * Adds nothing to AbsExposureListener.
     */
    inner class InterstitialExposureListener(
        view: View?, friendlyObstructionViews: List<VponObstructView?>?,
        licenseKey: String?
    ) :
        AbsExposureListener(view, friendlyObstructionViews, licenseKey)
}
