/*
 * Drives a banner ad inside a VponBanner container: it builds the web view, requests ads, swaps
 * each received ad into the banner and keeps a Timer that requests again after the refresh
 * interval. requestAd starts a fresh timer on each request that is not still loading, and the
 * scheduled task calls requestAd again, so refreshes chain until onPause or onAdDestroyed cancels
 * the timer. onReceived creates a new web view for each ad, plus an ExposureListener whose scroll
 * events feed viewability back through controllerCallback. Impressions are held back while the ad
 * view or its parent is not fully opaque.
 */
package com.evrerio.controller.impl

import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import com.evrerio.ads.VponAdRequest
import com.evrerio.ads.VponBanner
import com.evrerio.controller.AdController
import com.evrerio.controller.AdListener
import com.evrerio.internal.utility.InitChecker
import com.evrerio.internal.utility.LogUtil
import com.evrerio.pojo.VponObstructView
import com.evrerio.vo.AdData
import com.evrerio.vo.VponRequestParams
import com.evrerio.webview.VponWebView
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class BannerController(private val banner: VponBanner) :
    BaseAdController(banner.context, banner.licenseKey) {
    private val TAG = "VponBannerController"
    override val adType: String
        get() = banner.adSize.toString()
    /**
     * Replaced rather than reused, because a cancelled Timer cannot schedule again; it is null
     * after cancelRefreshTimer.
     */
    private var refreshTimer: Timer? = null

    /**
     * Cancels pending refreshes and purges them from the queue, then drops the reference so the
     * next requestAd creates a new Timer.
     */
    private fun cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer?.run {
                cancel()
                purge()
                refreshTimer = null
            }
        }
    }

    override fun onAdDestroyed() {
        cancelRefreshTimer()
        super.onAdDestroyed()
    }

    /**
     * Suppresses the impression when the ad view's alpha, or its View parent's alpha, is anything
     * other than 1, e.g. a banner faded to 0.5; with no ad view the impression still goes to the
     * base class.
     */
    override fun onAdImpression() {
        if (adViewRef != null) {
            if (adViewRef?.alpha != 1f) {
                LogUtil.logger.debug(
                    TAG,
                    "ad view adView.getAlpha() != 1, impression not sent"
                )
                return
            }
            val viewParent = adViewRef?.parent
            if (viewParent is View) {
                if (viewParent.alpha != 1f) {
                    LogUtil.logger.debug(
                        TAG, "ad view adView.parent.getAlpha() != 1, " +
                                "impression not sent"
                    )
                    return
                }
            }
        }
        super.onAdImpression()
    }

    /**
     * Web view creation waits for InitChecker; if construction throws, the controller is marked
     * failed instead of crashing.
     */
    init {
        InitChecker.runWhenReady {
            try {
                webView = VponWebView(this)
            } catch (e: Exception) {
                LogUtil.logger.exception(TAG, "webView construct fail", e)
                isAdFailed = true
            }
        }
        controllerCallback = webView
        adContainer = banner
        refreshTimer = Timer()
    }

    /**
     * Pausing stops the refresh chain; a later requestAd starts a new one.
     */
    override fun onPause() {
        cancelRefreshTimer()
        super.onPause()
    }

    override fun createControllerListener(): AdController.ControllerListener? {
        return BannerWebViewCallback()
    }

    private inner class BannerWebViewCallback : WebViewCallback() {
        override fun onPageFinished(webView: WebView) {
            super.onPageFinished(webView)
            val v = this@BannerController.webView
            // Nudge the web view so it redraws once the page is loaded
            v?.run {
                // Scrolling by 1 and then by -1 leaves the scroll offset where it was.
                scrollBy(1,0)
                scrollBy(-1,0)
            }
        }
    }

    /**
     * A banner without an ad size fails at once with INVALID_REQUEST and never reaches the base
     * request. While a load is still in progress, the method returns after the base call and
     * leaves the current timer untouched.
     */
    override fun requestAd(
        requestParams: VponRequestParams,
        adResponseCallback: AdListener.AdResponseCallback<AdData>
    ) {
        val vponAdSize = banner.adSize
        if (vponAdSize == null) {
            LogUtil.logger.error(
                TAG,
                "VponAdSize is null, fail to requestAd"
            )
            notifyAdFailedToLoad(VponAdRequest.VponErrorCode.INVALID_REQUEST)
            return
        }
        super.requestAd(requestParams, adResponseCallback)
        if (isLoading) {
            return
        }
        // Otherwise the old timer is cancelled and a new one made. If refreshes are enabled, one
        // task is scheduled after refreshInterval; it calls requestAd with the same parameters,
        // which schedules the next task, so one refresh runs per interval.
        adEventListener = null
        if (refreshTimer != null) {
            cancelRefreshTimer()
        }
        refreshTimer = Timer()
        if (requestParams.isEnabled) {
            // Request the next ad once the refresh interval has passed
            refreshTimer?.schedule(object : TimerTask() {
                // Runs on the Timer's background thread, not the UI thread.
                override fun run() {
                    if (adEventListener != null) {
                        adEventListener!!.onRefreshRequested()
                    }
                    requestAd(requestParams, adResponseCallback)
                }
            }, refreshInterval)
        }
    }

    /**
     * Each ad gets a new web view: the banner's old children are removed, the new view is added
     * and the banner is shown. A new ExposureListener then starts viewability tracking for
     * adViewRef.
     */
    override fun onReceived(vponAdData: AdData) {
        LogUtil.logger.debug("VPON-AD-LIFECYCLE", "onReceived invoked!!")
        super.onReceived(vponAdData)
        resetState()
        webView = VponWebView(this)
        controllerCallback = webView
        val v = webView
        v?.run {
            loadAd(v, vponAdData)
            banner.removeAllViews()
            banner.addView(this)
            banner.visibility = View.VISIBLE
        } ?: run {
            LogUtil.logger.error(TAG, "vponWebView is null")
        }

        exposureListener = ExposureListener(adViewRef, obstructViews, licenseKey)
        isViewabilityObserving = true
    }

    /**
     * After the base error handling the banner is set to GONE, which also removes it from layout.
     */
    override fun onError(errorCode: VponAdRequest.VponErrorCode) {
        super.onError(errorCode)
        banner.visibility = View.GONE
    }

    /**
     * Adds logging and an on-screen check on top of AbsExposureListener's tracking.
     */
    inner class ExposureListener(
        view: View?,
        friendlyObstructionViews: List<VponObstructView?>?,
        licenseKey: String?,
    ) :
        AbsExposureListener(view, friendlyObstructionViews, licenseKey) {
        override fun onViewabilityChanged(
            viewablePercent: Double,
            visibleRect: Rect,
            occlusionRect: Rect?,
            adRect: Rect
        ) {
            super.onViewabilityChanged(viewablePercent, visibleRect, occlusionRect, adRect)
            // Formats with two decimals, e.g. 0.5 prints as 0.50; the variable is then reused for
            // the visible rect text.
            var percent: String = java.lang.String.format(Locale.TAIWAN, "%.2f", viewablePercent)
            LogUtil.logger.debug("AbsExposureListener", "viewablePercent : $percent%")
            percent =
                "(${visibleRect.left}/${visibleRect.top}/${visibleRect.right}/${visibleRect.bottom}) "
            LogUtil.logger.debug("AbsExposureListener", "rect : $percent")
        }

        /**
         * Layout changes are ignored while the ad view is off screen.
         */
        override fun onGlobalLayout() {
            if (!isVisibleOnScreen) {
                LogUtil.logger.debug("AbsExposureListener", "ad view not visible on screen")
                return
            }

            super.onGlobalLayout()
        }

        /**
         * After the base handling, scroll events push the controller's viewablePercent,
         * visibleRect and adRect to controllerCallback with no occlusion rect; layout changes do
         * not.
         */
        override fun onScrollChanged() {
            if (!isVisibleOnScreen) {
                LogUtil.logger.debug("AbsExposureListener", "ad view not visible on screen")
                return
            }

            super.onScrollChanged()

            this@BannerController.controllerCallback?.onViewabilityChanged(
                this@BannerController.viewablePercent,
                this@BannerController.visibleRect, null, this@BannerController.adRect
            )
        }
    }
}
