/*
 * Base controller for ads that keeps the ad view, the load listener and the observers, measures
 * how much of the ad is on screen, and opens click-through URLs. An ExposureListener attached to
 * the ad view's tree records viewablePercent and the visible rectangles. startViewabilityCheck
 * runs a ViewabilityCheckTask on a Timer that samples that percentage and, once enough samples are
 * above 50%, stores the maximum and final viewability and reports the impression. Load callbacks
 * go through loadLock and impression reporting through ctrlLock, and the task may block on
 * waitLock until another thread notifies it.
 */
package com.evrerio.controller.impl

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import com.evrerio.ads.VponAdListener
import com.evrerio.ads.VponAdRequest
import com.evrerio.consent.VponUCB
import com.evrerio.controller.AdEventListener
import com.evrerio.controller.AdListener
import com.evrerio.designpattern.AdEvent
import com.evrerio.designpattern.Visitor
import com.evrerio.internal.utility.LogUtil
import com.evrerio.internal.utility.NetworkInfoProvider
import com.evrerio.internal.utility.Prefs
import com.evrerio.internal.utility.VponDevice
import com.evrerio.pojo.VponObstructView
import com.evrerio.vo.VponRequestParams
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

abstract class AbsVponAdController<T>(context: Context, licenseKey: String?) : AdListener<T> {

    companion object {
        private const val LOG_TAG = "AbsVponAdController"
        /**
         * Shared by all instances and threads and keyed by transaction id; an entry stays until
         * takeController removes it.
         */
        private val controllers = ConcurrentHashMap<String, AdListener<*>>()

        /**
         * Returns the controller stored for txId and removes the entry in the same call, so a
         * second call with the same id returns null.
         */
        fun takeController(txId:String):AdListener<*>?{
            return controllers[txId].apply { controllers.remove(txId)}
        }
    }

    private var activity: Activity? = null
    private var adView: View? = null
    private var adListener: VponAdListener? = null
    var obstructViews: MutableList<VponObstructView>? = null
    var adEventListener: AdEventListener? = null
    var viewableTimer: Timer? = null
    var viewabilityObserver: ViewabilityObserver? = null
    var observing: Boolean = false

    /**
     * startViewabilityCheck uses this as both the initial delay and the period of the check timer,
     * in milliseconds as java.util.Timer takes them.
     */
    var viewableDuration: Long = 76L
    /**
     * ViewabilityCheckTask needs this many samples above 50% when the MRC rule is followed;
     * otherwise a single sample is enough.
     */
    var checkCount = 13

    var licenseKey: String? = null
    /**
     * ViewabilityCheckTask reads this when its checks finish: if it is false, the task waits on
     * waitLock before it reports the impression.
     */
    var playing = false
    var adReady:Boolean = false
    var viewablePercent: Double = 0.0
    /**
     * loadLock serializes setAdListener with the loaded and failed callbacks; ctrlLock guards the
     * ad data updates and impression reporting that come from the timer thread.
     */
    val loadLock:Any = Any()
    val ctrlLock:Any = Any()
    /**
     * The context is held weakly, so getContext and openUrl can get null once it is collected.
     */
    val contextRef:WeakReference<Context>
    val waitLock : Object = Object()
    var visibleRect: Rect = Rect()
    var adRect: Rect = Rect()

    var deviceInfo:VponDevice
    var appInfo:NetworkInfoProvider
    var prefs:Prefs
    var consent:VponUCB

    open fun startViewabilityCheck(isFollowMrcRule: Boolean) {
        LogUtil.debug(LOG_TAG,"doViewabilityCheck invoked")
        // Only one timer runs per controller: while viewableTimer is set, later calls do nothing,
        // whatever isFollowMrcRule they pass.
        if (viewableTimer != null) {
            LogUtil.debug(LOG_TAG,"doViewabilityCheck.checkViewableTimer is not null, skip")
            return
        }
        viewableTimer = Timer().apply {
            schedule(ViewabilityCheckTask(isFollowMrcRule, this@AbsVponAdController), viewableDuration, viewableDuration)
        }
    }


    /**
     * Nothing happens unless both adView and viewabilityObserver are set. Enabling registers the
     * observer only once, guarded by observing, while disabling always stops it and removes both
     * listeners.
     */
    open fun setViewabilityObserving(enable:Boolean) {
        adView?.let { view ->
            viewabilityObserver?.let {observer->
                try {
                    val vTreeObserver = view.viewTreeObserver
                    if (enable) {
                        if (!observing) {
                            observing = true
                            vTreeObserver.addOnScrollChangedListener(observer)
                            vTreeObserver.addOnGlobalLayoutListener(observer)
                        }
                    } else {
                        observing = false
                        observer.stopObserving()
                        vTreeObserver.removeOnScrollChangedListener(observer)
                        vTreeObserver.removeOnGlobalLayoutListener(observer)
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }

    open fun resetVariables() {
        LogUtil.debug(LOG_TAG,"resetVariables invoked!!")
        // The current event listener is taken off the observer list before it is dropped, so it
        // gets no further AdEvents.
        removeObserver(adEventListener as Visitor?)
        adEventListener = null
        setViewabilityObserving( false)
    }

    open fun clearObstructions() {
        obstructViews?.clear()
        // Subclasses decide through shouldReleaseEventListener whether the event listener is
        // released along with the obstructions.
        if(shouldReleaseEventListener()) { adEventListener?.release() }
    }

    override fun isAdReady() = adReady.also { LogUtil.debug(LOG_TAG, "isAdReady ? $it") }

    override fun getContext() = contextRef.get()

    override fun onAdDestroyed() {
        adReady = false
        clearObstructions()
        notifyObservers(AdEvent.AD_DESTROYED)
    }

    override fun getAdView() = adView

    open fun setAdView(adView: View?) { this.adView = adView }

    override fun setAdListener(adListener: VponAdListener?) {
        synchronized(loadLock) { this.adListener = adListener }
    }

    fun notifyAdLoaded() {
        synchronized(loadLock) {
            LogUtil.debug("VPON-AD-LIFECYCLE","onAdLoaded invoked")
            adListener?.onAdLoaded()
        }
    }

    fun notifyAdFailedToLoad(vponErrorCode: VponAdRequest.VponErrorCode) {
        synchronized(loadLock) {
            LogUtil.debug("VPON-AD-LIFECYCLE","onAdFailedToLoad(${vponErrorCode.errorDescription}) invoked!!")
            adListener?.onAdFailedToLoad(vponErrorCode.errorCode)
            // Unlike notifyAdLoaded, a failure is also passed to the observers, still inside
            // loadLock.
            notifyObservers(AdEvent.AD_FAILED_TO_LOAD)
        }
    }

    override fun onAdImpression() {
        notifyObservers(AdEvent.AD_IMPRESSION)
    }

    /**
     * Called when the ad view becomes visible; subclasses may override.
     */
    open fun onExposed() {}

    override fun setActivity(context: Activity?) { activity = context }

    /**
     * Each load first clears the previous event listener and observation, then takes the friendly
     * obstruction views for this request.
     */
    override fun loadAd(vponRequestParams: VponRequestParams, callback: AdListener.AdResponseCallback<T>) {
        resetVariables()
        obstructViews = vponRequestParams.obstructViews
    }

    open fun registerController(txId:String?, controller: AdListener<*>){
        txId?.let { controllers[it] = controller }
    }

    override fun openUrl(url: String?) {
        // The URL is not opened when the ad view or its direct parent has alpha below 0.5, for
        // example 0.3. With no ad view, both checks are skipped.
        adView?.let { it ->
            if (0.5 > it.alpha) {
                LogUtil.debug(LOG_TAG,"ad view adView.getAlpha() < 0.5, don't open url")
                return
            }
            val parent = it.parent
            if (parent is View && parent.alpha < 0.5) {
                LogUtil.debug(LOG_TAG,"ad view adView.parent.getAlpha() < 0.5, don't open url")
                return
            }
        }
        Intent().apply {
            action = Intent.ACTION_VIEW
            // Android needs this flag to start an activity from a context that is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse(url)
        }.also { intent ->
            contextRef.get()?.let {
                // The click is reported only after startActivity returns; with no app for the
                // URL it is logged and left unreported.
                try {
                    it.startActivity(intent)
                    onAdClicked()
                } catch (ex: ActivityNotFoundException) {
                    LogUtil.debug(LOG_TAG,"startActivityFail, no activity for $url")
                }
            } ?: LogUtil.debug(LOG_TAG,"startActivityFail, context null")
        }
    }

    val observers = ArrayList<Visitor>()
    open fun removeObserver(o: Visitor?) { o?.let { observers.remove(it) } }
    open fun addObserver(o: Visitor?) { o?.let { observers.add(it) } }
    open fun notifyObservers(type: AdEvent) { for (it in observers) { it.visit(type) } }

    abstract fun shouldReleaseEventListener():Boolean

    /**
     * Copies each measurement into the controller fields that ViewabilityCheckTask samples on its
     * timer thread.
     */
    open inner class ExposureListener(adView:View?, friendlyObstructionViews:List<VponObstructView>?, licenseKey:String?) :
            ViewabilityObserver(adView, friendlyObstructionViews, licenseKey){
        override fun onViewabilityChanged(viewablePercent:Double, visibleRect:Rect, occlusionRect: Rect?, adViewRect: Rect) {
            this@AbsVponAdController.viewablePercent = viewablePercent
            this@AbsVponAdController.visibleRect = visibleRect
            this@AbsVponAdController.adRect = adViewRect
        }

        override fun onAdViewVisible() {
            LogUtil.debug("AbsExposureListener","onAdViewVisible invoked!!")
            onExposed()
        }
    }


    init {
        contextRef = WeakReference(context)
        deviceInfo = VponDevice.getInstance(contextRef.get())
        appInfo = NetworkInfoProvider.getInstance(contextRef.get())
        prefs = Prefs.getInstance(contextRef.get())
        consent = VponUCB.getInstance(contextRef.get())
        this.licenseKey = licenseKey

        LogUtil.apply {
            info("SDK-VERSION","v5.8.1")
            info("BUILD-DATE","20260203")
            this@AbsVponAdController.licenseKey?.let { info("LICENSE-KEY", it)  }
        }
    }
}
