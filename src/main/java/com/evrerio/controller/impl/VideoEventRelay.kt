/*
 * Relays video playback callbacks to an optional VideoEventListener and logs each one under a
 * single tag. Every callback except onReplay and performCallToAction passes its arguments on
 * unchanged; those two only log. The app id, the bundle id and the RetrofitClient are looked up
 * once, when the relay is built, from shared singletons obtained with the given context.
 */
package com.evrerio.controller.impl

import android.content.Context
import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.PlayerState
import com.evrerio.controller.AdEventListener
import com.evrerio.controller.NativeVideoListener
import com.evrerio.internal.module.RetrofitClient
import com.evrerio.internal.utility.LogUtil
import com.evrerio.internal.utility.VponDevice
import com.evrerio.vo.AdClickParams
import com.evrerio.webview.WebViewFactory

/**
 * videoEvents may be null, and then each callback only writes its log line.
 */
class VideoEventRelay(context: Context?, private val videoEvents: AdEventListener.VideoEventListener?, private val trackingData: AdClickParams) : NativeVideoListener {

    companion object {
        private const val LOG_TAG = "VponNativeVideoListenerImpl"
    }

    var appId:String
    var bundleId:String
    var moduleTracker:RetrofitClient

    /**
     * These lookups run once per relay, and the nullable context is passed straight to each
     * getInstance call.
     */
    init {
        appId = VponDevice.getInstance(context).getAppId()
        bundleId = VponDevice.getInstance(context).getBundleId()
        moduleTracker = RetrofitClient.get(WebViewFactory.getInstance(context))
    }

    override fun onPlayerStateChanged(playerState: PlayerState?) {
        LogUtil.debug(LOG_TAG,"onPlayerStateChanged:$playerState")
        videoEvents?.onPlayerStateChanged(playerState)
    }

    override fun onResume() {
        LogUtil.debug(LOG_TAG,"onResume")
        videoEvents?.onResume()
    }

    override fun onMidPoint() {
        LogUtil.debug(LOG_TAG,"onMidPoint")
        videoEvents?.onMidPoint()
    }

    override fun onComplete() {
        LogUtil.debug(LOG_TAG,"onComplete")
        videoEvents?.onComplete()
    }

    override fun onBufferFinished() {
       LogUtil.debug(LOG_TAG,"onBufferFinished")
        videoEvents?.onBufferFinished()
    }

    override fun onThirdQuartile() {
        LogUtil.debug(LOG_TAG,"onThirdQuartile")
        videoEvents?.onThirdQuartile()
    }

    override fun onBufferStart() {
        LogUtil.debug(LOG_TAG,"onBufferStart")
        videoEvents?.onBufferStart()
    }

    override fun onFirstQuartile() {
        LogUtil.debug(LOG_TAG,"onFirstQuartile")
        videoEvents?.onFirstQuartile()
    }

    /**
     * Replay and call-to-action reach no listener, so the log line is their only record.
     */
    override fun onReplay() {
        LogUtil.debug(LOG_TAG,"onReplay")
    }

    override fun performCallToAction() {
        LogUtil.debug(LOG_TAG,"performCallToAction")
    }

    /**
     * The volume is passed on as received, with no scaling or range check.
     */
    override fun onVolumeChange(mediaVolume: Long) {
        LogUtil.debug(LOG_TAG,"onVolumeChange")
        videoEvents?.onVolumeChange(mediaVolume)
    }

    override fun onPause() {
        LogUtil.debug(LOG_TAG,"onPause")
        videoEvents?.onPause()
    }

    override fun onStart(videoSetDuration: Float, videoSetVolume: Float) {
        LogUtil.debug(LOG_TAG,"onStart")
        videoEvents?.onStart(videoSetDuration, videoSetVolume)
    }

    override fun onAdUserInteraction(interactionType: InteractionType?) {
        LogUtil.debug(LOG_TAG,"onAdUserInteraction")
        videoEvents?.onAdUserInteraction(interactionType)
    }
}
