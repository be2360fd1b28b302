/*
 * Abstract base that wraps an Open Measurement (OMID) ad session for one ad: it builds a native or
 * web-view session configuration, creates the session, registers friendly obstructions and then
 * relays ad lifecycle and video playback events into it. A typical flow is createNativeSession or
 * createWebViewSession plus setAdSession, then createAdEvents and registerAdView; visit then turns
 * AD_LOADED into a session start, AD_IMPRESSION into an impression and AD_DESTROYED into a finish.
 * Shared boolean flags record whether the session is started or finished, whether the impression
 * has fired and whether the view is registered. Once the session is finished, every playback
 * callback does nothing. The Context is held weakly and must still be alive whenever OMID is
 * activated or the service script is loaded.
 */
package com.evrerio.controller.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.iab.omid.library.vpon.Omid
import com.iab.omid.library.vpon.adsession.AdEvents
import com.iab.omid.library.vpon.adsession.AdSession
import com.iab.omid.library.vpon.adsession.AdSessionConfiguration
import com.iab.omid.library.vpon.adsession.AdSessionContext
import com.iab.omid.library.vpon.adsession.CreativeType
import com.iab.omid.library.vpon.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.vpon.adsession.ImpressionType
import com.iab.omid.library.vpon.adsession.Owner
import com.iab.omid.library.vpon.adsession.Partner
import com.iab.omid.library.vpon.adsession.VerificationScriptResource
import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.MediaEvents
import com.iab.omid.library.vpon.adsession.media.PlayerState
import com.evrerio.ads.VponAdRequest
import com.evrerio.controller.AdEventListener
import com.evrerio.designpattern.AdEvent
import com.evrerio.designpattern.Visitor
import com.evrerio.internal.utility.InitChecker
import com.evrerio.internal.utility.LogUtil
import com.evrerio.internal.utility.ResourcesHelper
import com.evrerio.pojo.VponObstructView
import com.evrerio.vo.om.Verification
import java.lang.ref.WeakReference
import java.net.URL
import java.util.regex.Pattern

abstract class OmSessionController (
    context: Context?,
    private val isVideoAd: Boolean
) : AdEventListener, AdEventListener.VideoEventListener, Visitor {

    companion object {
        // Allowed characters for a friendly obstruction description
        private val obstructionPattern: Pattern = Pattern.compile("^[a-zA-Z0-9 ]+\$")
    }

    /**
     * Built on first use and then reused for every native and HTML session context this controller
     * creates.
     */
    private val partner: Partner by lazy {
        Partner.createPartner("Vpon", "v5.8.1")
    }

    /**
     * Stays null unless startAdSession finds that the configuration makes native code the media
     * events owner, which only happens for native video sessions.
     */
    private var mediaEvents: MediaEvents? = null
    /**
     * Written by both session factory methods, so the most recent call decides what startAdSession
     * and doImpression see.
     */
    private var _sessionConfiguration: AdSessionConfiguration? = null
    private var _adSession: AdSession? = null
    private var _adEvents: AdEvents? = null

    private var _isMediaEventsReady = false
    private var _isAdSessionStart = false
    /**
     * Set by finishAdSession or setAdSessionFinished, and checked by every playback callback and
     * by doImpression so that nothing is sent to a finished session.
     */
    private var _isAdSessionFinished = false
    /**
     * Never reset, so registerAdView takes effect at most once per controller.
     */
    private var _isAdViewRegistered = false
    private var _isImpressionFired = false

    /**
     * Read only while a session is being created, so the list must be set before
     * createNativeSession or createWebViewSession to take effect.
     */
    private var obstructViews: MutableList<VponObstructView>? = null

    private val contextRef: WeakReference<Context> = WeakReference(context)

    fun isMediaEventsReady(): Boolean {
        return _isMediaEventsReady
    }

    fun setAdSession(adSession: AdSession?) {
        this._adSession = adSession
    }

    fun setImpressionFired(fired: Boolean) {
        this._isImpressionFired = fired
    }

    fun setMediaEventsReady(ready: Boolean) {
        this._isMediaEventsReady = ready
    }

    fun setAdSessionStarted(started: Boolean) {
        this._isAdSessionStart = started
    }

    /**
     * Like every playback callback in this class, this forwards only while the session is
     * unfinished and only if mediaEvents exists, so for display ads and JavaScript-owned video the
     * call is silently dropped.
     */
    override fun onVideoComplete() {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.complete()
        }
    }

    override fun onBufferFinish() {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.bufferFinish()
        }
    }

    /**
     * Creates AdEvents at most once; the instance is kept after the session finishes. If OMID
     * rejects the session, the exception is logged and _adEvents stays null, which later makes
     * doImpression a no-op.
     */
    override fun createAdEvents() {
        _adSession?.let {
            if (_adEvents == null) {
                try {
                    _adEvents = AdEvents.createAdEvents(it)
                    LogUtil.logger.debug(
                        "AbsOmController",
                        "createAdEvent success, adSessionId(${_adSession?.adSessionId}"
                    )
                } catch (e: IllegalArgumentException) {
                    LogUtil.logger.debug(
                        "AbsOmController",
                        "createAdEvent fail, IllegalArgumentException:${e.message}, adSessionId(${_adSession?.adSessionId}"
                    )
                } catch (ex: IllegalStateException) {
                    LogUtil.logger.debug(
                        "AbsOmController",
                        "createAdEvent fail, IllegalStateException:${ex.message}, adSessionId(${_adSession?.adSessionId}"
                    )
                }
            } else {
                LogUtil.logger.debug(
                    "AbsOmController",
                    "adEvents already created, skip createAdEvent(), adSessionId(${it.adSessionId}"
                )
            }
        } ?: LogUtil.logger.debug(
            "AbsOmController",
            "createAdEvent fail, adSession null, adSessionId(${_adSession?.adSessionId}"
        )

    }

    override fun onThirdQuartile() {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.thirdQuartile()
        }
    }

    /**
     * Does nothing without a session or after a finish; otherwise it prepares media events and
     * starts the session on the main thread.
     */
    override fun startAdSession() {
        _adSession?.let {
            if (_isAdSessionFinished.not()) {
                // Expects a configuration from one of the session factory methods; with none, the
                // non-null assertion throws here.
                if (_sessionConfiguration!!.isNativeMediaEventsOwner()) {
                    mediaEvents = MediaEvents.createMediaEvents(it)
                }
                // Off the main thread, the start is posted to the main looper instead of being run
                // directly.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    it.start()
                } else {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        // Skipped when finishAdSession cleared the session before this ran
                        _adSession?.start()
                    }
                }
                // The flags change at once even when the actual start is still queued, so
                // isAdSessionStarted can be true before the posted start has run.
                LogUtil.logger.debug("OPEN-MEASUREMENT", "adSession(${it.adSessionId}).start !!")
                _isAdSessionFinished = false
                _isAdSessionStart = true
            }
        }
    }

    /**
     * The finish, the clearing of the session and the finished flag all happen inside the
     * InitChecker.runOnInit block.
     */
    override fun finishAdSession() {
        _adSession?.let {
            InitChecker.runOnInit {
                LogUtil.logger.debug(
                    "OPEN-MEASUREMENT",
                    "adSession(${_adSession!!.adSessionId}).finish invoked!!"
                )
                it.finish()
                // With the session cleared, a later finish only logs and skips, and a start posted
                // earlier finds no session.
                _adSession = null
                _isAdSessionFinished = true
            }
        } ?: run {
            LogUtil.logger.debug("AbsOmController", "skip doAdSessionFinish, adSession == null")
        }
    }

    override fun onBufferStart() {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.bufferStart()
        }
    }

    override fun onFirstQuartile() {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.firstQuartile()
        }
    }

    override fun isAdSessionStarted(): Boolean {
        return _isAdSessionStart
    }

    /**
     * Only empties the stored list; obstructions already added to a created session stay there.
     */
    override fun clearObstructions() {
        obstructViews?.clear()
    }


    /**
     * Fires the impression only when every precondition holds, checked in order: started, not
     * finished, configured, native code owns impressions, not already fired. For example, a
     * web-view video session has a JavaScript impression owner and is skipped at the fourth check.
     */
    open fun doImpression() {
        if (!_isAdSessionStart) {
            LogUtil.logger.debug(
                "OPEN-MEASUREMENT",
                "skip doImpression, _isAdSessionStart == false, make sure to call doAdSessionStart first, adSessionId(${_adSession?.adSessionId}"
            )
        } else if (_isAdSessionFinished) {
            LogUtil.logger.debug(
                "OPEN-MEASUREMENT",
                "skip doImpression, isAdSessionFinished == true, adSession is already finished, adSessionId(${_adSession?.adSessionId}"
            )
        } else if (_sessionConfiguration == null) {
            LogUtil.logger.debug(
                "OPEN-MEASUREMENT",
                "skip doImpression, adSessionConfiguration == null, adSessionId(${_adSession?.adSessionId}"
            )
        } else if (!_sessionConfiguration!!.isNativeImpressionOwner()) {
            LogUtil.logger.debug(
                "OPEN-MEASUREMENT",
                "skip doImpression, isNativeImpressionOwner == false, adSessionId(${_adSession?.adSessionId}"
            )
        } else if (_isImpressionFired) {
            LogUtil.logger.debug(
                "OPEN-MEASUREMENT",
                "skip doImpression, isImpressionFired == true, adSessionId(${_adSession?.adSessionId}"
            )
        } else {
            // If createAdEvents never succeeded, nothing happens and nothing is logged.
            _adEvents?.let { adEvents ->
                InitChecker.runOnInit {
                    try {
                        adEvents.impressionOccurred()
                        // The flag is set only after OMID accepts the event, so a failed attempt
                        // can be retried.
                        _isImpressionFired = true
                        LogUtil.logger.debug(
                            "OPEN-MEASUREMENT",
                            "doImpression success, adSessionId(${_adSession?.adSessionId}"
                        )
                    } catch (ex: IllegalStateException) {
                        LogUtil.logger.debug(
                            "OPEN-MEASUREMENT",
                            "doImpression fail, IllegalStateException:${ex.message}, adSessionId(${_adSession?.adSessionId}"
                        )
                    }
                }
            }
        }

    }

    /**
     * Requires the weakly held context to still exist; otherwise the non-null assertion throws,
     * and the session factories catch that and return null.
     */
    fun activateOmid() {
        Omid.activate(contextRef.get()!!.applicationContext)
    }

    fun getAdEvents(): AdEvents? {
        return _adEvents
    }

    fun getAdSession(): AdSession? {
        return _adSession
    }

    fun getPartner(): Partner {
        return partner
    }

    /**
     * A null result here makes createNativeSession give up and return null.
     */
    fun getServiceJs(): String? {
        LogUtil.logger.debug("AbsOmController", "getServiceJs invoked!!")
        return ResourcesHelper(contextRef.get()).getOpenMeasurementJs()
    }

    fun isStarted(): Boolean {
        return _isAdSessionStart
    }

    fun isVideoAd(): Boolean {
        return this.isVideoAd
    }

    fun setAdSessionFinished(finished: Boolean) {
        this._isAdSessionFinished = finished
    }

    /**
     * Builds one resource for each verification URL whose vendor key and parameters are both
     * non-null and non-empty. For example, two verifications with two URLs each give up to four
     * entries, and a verification with empty parameters adds none.
     */
    fun createVerificationScriptResources(
        verifications: List<Verification>?,
        vpaidCreative: Boolean
    ): List<VerificationScriptResource>? {
        val list: MutableList<VerificationScriptResource> = mutableListOf()

        verifications?.forEach {
            val vendorKey = it.vendorKey
            val verificationParameters = it.verificationParams
            val verificationResources: List<String>? = it.verificationResources
            verificationResources?.forEach { verificationResource ->
                try {
                    // A malformed URL throws here; the error is logged and only that URL is
                    // skipped.
                    val url = URL(verificationResource)
                    if (vendorKey != null) {
                        if ((vendorKey.isEmpty() || verificationParameters == null).not()
                            && verificationParameters!!.isEmpty().not()
                        ) {
                            list.add(
                                VerificationScriptResource.createVerificationScriptResourceWithParameters(
                                    vendorKey, url, verificationParameters
                                )
                            )
                        }

                    }
                } catch (ex: Exception) {
                    // The error is logged only when the exception carries a message.
                    ex.message?.let {
                        LogUtil.logger.error(
                            "AbsOmController",
                            it, ex
                        )
                    }
                }

            }
        }
        // An empty result is reported as null, and createNativeSession treats that as a reason not
        // to create a session.
        if (list.size == 0) {
            LogUtil.logger.debug("AbsOmController", "getVerificationScriptResources return null")
            return null
        }

        return list
    }

    override fun onMidpoint() {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.midpoint()
        }
    }

    override fun isVideoCreative(): Boolean {
        return isVideoAd
    }

    /**
     * If no session exists yet, the flag stays false, so a later call can still register the view.
     */
    override fun registerAdView(adView: View?) {
        LogUtil.logger.debug("AbsOmController", "adView is null ? ${adView == null}")
        if (!_isAdViewRegistered) {
            _adSession?.let {
                LogUtil.logger.debug("OPEN-MEASUREMENT", "adSession(${it.adSessionId}).registerAdView")
                it.registerAdView(adView)
                _isAdViewRegistered = true
            }
        }
    }

    override fun setObstructViews(obstructViews: MutableList<VponObstructView>?) {
        this.obstructViews = obstructViews
    }

    /**
     * Maps the SDK's own purpose enum onto the OMID one, and null falls back to OTHER.
     */
    fun toOmPurpose(purpose: VponAdRequest.FriendlyObstructionPurpose?): FriendlyObstructionPurpose {
        return when (purpose) {
            VponAdRequest.FriendlyObstructionPurpose.VIDEO_CONTROLS -> {
                FriendlyObstructionPurpose.VIDEO_CONTROLS
            }
            VponAdRequest.FriendlyObstructionPurpose.CLOSE_AD -> {
                FriendlyObstructionPurpose.CLOSE_AD
            }
            VponAdRequest.FriendlyObstructionPurpose.NOT_VISIBLE -> {
                FriendlyObstructionPurpose.NOT_VISIBLE
            }
            VponAdRequest.FriendlyObstructionPurpose.OTHER -> {
                FriendlyObstructionPurpose.OTHER
            }
            else -> {
                FriendlyObstructionPurpose.OTHER
            }
        }
    }

    /**
     * Null passes, because OMID accepts a missing description. A non-null value must be at most 50
     * characters of letters, digits or spaces: "Close button" passes, while "close-btn" fails on
     * the hyphen and is replaced by null by the callers.
     */
    fun isValidDescription(description: String?): Boolean {
        if (description == null) {
            return true
        } else {
            if (description.length > 50 || !obstructionPattern.matcher(description)
                    .matches()
            ) {
                LogUtil.logger.error(
                    "AbsOmController",
                    "addFriendlyObstruction description format is illegal!!! description limit at 50 characters and characters contain only `A-z`,`0-9` or a space"
                )
                return false
            }
            return true
        }
    }

    /**
     * Creates a native OMID session using the bundled service script and the verification
     * resources, then registers the stored obstructions. The result is also kept in _adSession.
     */
    fun createNativeSession(
        verifications: List<Verification>?,
        isVideoAd: Boolean
    ): AdSession? {
        try {
            activateOmid()
            // Left null for display creatives, so only native video sessions get native-owned
            // media events.
            var videoEventsOwner: Owner? = null
            if (isVideoAd) {
                videoEventsOwner = Owner.NATIVE
            }
            LogUtil.logger.debug(
                "AbsOmController",
                "videoEventsOwner is null ? ${videoEventsOwner == null}"
            )
            _sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                if (isVideoAd) CreativeType.VIDEO else CreativeType.NATIVE_DISPLAY,
                ImpressionType.UNSPECIFIED,
                Owner.NATIVE,
                videoEventsOwner,
                false
            )
            val js = getServiceJs()
            val list = createVerificationScriptResources(verifications, isVideoAd)
            // Both the service script and at least one verification resource are needed; without
            // either, no session is created.
            if (list != null && js != null) {
                val adSessionContext =
                    AdSessionContext.createNativeAdSessionContext(
                        partner,
                        js,
                        list,
                        null,
                        null
                    )
                _adSession = AdSession.createAdSession(_sessionConfiguration, adSessionContext)
                // Descriptions that fail isValidDescription are dropped instead of stopping the
                // obstruction from being added.
                obstructViews?.forEach {
                    val description =
                        if (isValidDescription(it.description)) it.description else null
                    _adSession?.addFriendlyObstruction(it.obstructView, toOmPurpose(it.purpose), description)
                }
                return _adSession
            } else {
                LogUtil.logger.debug("AbsOmController", "getNativeSession return null")
                return null
            }
        } catch (ex: Exception) {
            return null
        }
    }

    override fun onUserInteraction(interactionType: InteractionType?) {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.adUserInteraction(interactionType)
        }
    }


    /**
     * Routes generic ad events to OMID actions; events other than these three are ignored.
     */
    override fun visit(type: AdEvent) {
        when (type) {
            AdEvent.AD_LOADED -> {
                // The session is started before sendAdLoaded runs.
                startAdSession()
                sendAdLoaded()
            }
            AdEvent.AD_IMPRESSION -> {
                doImpression()
            }
            AdEvent.AD_DESTROYED -> {
                finishAdSession()
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.resume()
        }
    }

    /**
     * Creates an HTML session bound to the given WebView and returns null for a null WebView or
     * any exception.
     */
    fun createWebViewSession(webView: WebView?, isVideoAd: Boolean): AdSession? {
        LogUtil.logger.debug("AbsOmController", "getWebViewAdSession invoked!!")
        LogUtil.logger.debug("AbsOmController", "webView is null ? ${webView == null}")
        if (webView == null) {
            LogUtil.logger.debug("AbsOmController", "getWebViewAdSession return null, webView null")
            return null
        }
        try {
            activateOmid()
            // For video, JavaScript owns both impressions and media events, so doImpression and
            // the playback callbacks here do nothing for such sessions.
            val creativeType =
                if (isVideoAd) CreativeType.DEFINED_BY_JAVASCRIPT else CreativeType.HTML_DISPLAY
            val impressionOwner = if (isVideoAd) Owner.JAVASCRIPT else Owner.NATIVE
            val videoEventsOwner = if (isVideoAd) Owner.JAVASCRIPT else Owner.NONE
            _sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                creativeType,
                ImpressionType.UNSPECIFIED,
                impressionOwner,
                videoEventsOwner,
                false
            )
            val adSessionContext: AdSessionContext =
                AdSessionContext.createHtmlAdSessionContext(partner, webView, null, null)
            val adSession: AdSession? =
                AdSession.createAdSession(_sessionConfiguration, adSessionContext)

            obstructViews?.forEach {
                val description =
                    if (isValidDescription(it.description)) it.description else null
                adSession?.addFriendlyObstruction(it.obstructView, toOmPurpose(it.purpose), description)
            }

            // The session is returned without being stored; setAdSession must be called before
            // start, finish, registerAdView or createAdEvents can act on it.
            return adSession
        } catch (ex: Exception) {
            return null
        }
    }

    override fun onPlayerStateChange(playerState: PlayerState?) {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.playerStateChange(playerState)
        }
    }

    /**
     * The listener passes a Long, which is converted to the Float that MediaEvents takes.
     */
    override fun onVolumeChange(volume: Long) {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.volumeChange(volume.toFloat())
        }
    }

    override fun onPause() {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.pause()
        }
    }

    /**
     * Passes the duration and volume straight to MediaEvents.start.
     */
    override fun onStart(duration: Float, volume: Float) {
        if (_isAdSessionFinished.not()) {
            mediaEvents?.start(duration, volume)
        }
    }
}
