/*
 * Supplies three web resources from a PreferenceStore cache: mraidJs, openMeasurementJs and
 * nativeVideoHtml, each refreshed at most once a day. Each getter compares the stored last-check
 * time with the current time. When a day or more has passed, or no time is stored, it starts a
 * thread whose runnable downloads the resource through InitChecker.fetchContent. Only a non-empty
 * download causes the runnable to save both the timestamp and the content. The openMeasurementJs
 * and nativeVideoHtml getters then return the cached copy if there is one, else a bundled asset;
 * mraidJs downloads on the caller's thread whenever it is stale or uncached. Because the timestamp
 * is written only on success, a failed download leaves the resource stale, and the next call tries
 * again.
 */
package com.evrerio.internal.utility

import android.content.Context
import com.evrerio.internal.utility.repository.PreferenceStore
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ResourcesHelper(context: Context?) {
    /**
     * Runs on its own thread; only IOException is caught, and an empty or null body leaves the
     * cache untouched, so the resource stays stale.
     */
    private inner class UpdateOmJsRunnable(private val jsUrl: String) : Runnable {
        private val tag: String = "UpdateOmJsRunnable"

        override fun run() {
            try {
                val bodyResponse = InitChecker.fetchContent(contextRef.get(), jsUrl)

                if (bodyResponse != null && bodyResponse.length > 0) {
                    // The timestamp is saved before the content. The getters use the cache only
                    // when the timestamp is non-zero and the content is non-empty, so a cache that
                    // holds just the timestamp still falls back.
                    PreferenceStore.save(
                        "_vpon_0pen_measurement",
                        "_vpon_JS_last_check_time",
                        System.currentTimeMillis()
                    )
                    PreferenceStore.save("_vpon_0pen_measurement", "_vpon_Js", bodyResponse)
                    LogUtil.log(tag, "------> Om serviceJs updated!!")
                }
            } catch (e: IOException) {
            }
        }
    }

    private inner class UpdateMraidJsRunnable(private val jsUrl: String) : Runnable {
        private val tag: String = "UpdateMraidJsRunnable"

        override fun run() {
            try {
                val bodyResponse = InitChecker.fetchContent(contextRef.get(), jsUrl)

                if (bodyResponse != null && bodyResponse.length > 0) {
                    // Same key names as the openMeasurementJs runnable but a different group, so
                    // the two timestamps and contents never overwrite each other.
                    PreferenceStore.save(
                        "_vp0n_mraid",
                        "_vpon_JS_last_check_time",
                        System.currentTimeMillis()
                    )
                    PreferenceStore.save("_vp0n_mraid", "_vpon_Js", bodyResponse)
                    LogUtil.log(tag, "------> Mraid serviceJs updated!!")
                }
            } catch (e: IOException) {
            }
        }
    }

    private inner class UpdateNativeVideoHtmlRunnable(private val htmlUrl: String) : Runnable {
        private val tag: String = "UpdateNativeVideoHtmlRunnable"

        override fun run() {
            try {
                var bodyResponse = InitChecker.fetchContent(contextRef.get(), htmlUrl)
                LogUtil.log(tag, "bodyResponse.body.string : $bodyResponse")

                if (bodyResponse != null && bodyResponse.length > 0) {
                    // Shares its group with openMeasurementJs but uses its own keys, so each
                    // resource keeps a separate refresh time.
                    PreferenceStore.save(
                        "_vpon_0pen_measurement",
                        "_vpon_native_video_html_last_check_time",
                        System.currentTimeMillis()
                    )
                    PreferenceStore.save("_vpon_0pen_measurement", "_vpon_native_video_html", bodyResponse)
                    LogUtil.log(tag, "------> htmlContent updated!!")
                }
            } catch (e: IOException) {
            }
        }
    }

    /**
     * A cleared or null Context makes contextRef.get() return null, and that null is what
     * InitChecker receives.
     */
    private var contextRef: WeakReference<Context?>

    init {
        if (context != null) {
            contextRef = WeakReference<Context?>(context)
        } else {
            contextRef = WeakReference<Context?>(null)
        }
    }

    /**
     * Declared to throw IOException, for Java callers, because InitChecker.fetchContent is called
     * directly on the caller's thread.
     */
    @get:Throws(IOException::class)
    val mraidJs: String?
        get() {
            LogUtil.log("ResourcesHelper", "getMraidJsResource invoked!!")
            var serviceJs: String? = ""

            // When stale, this starts a background refresh and also downloads on the caller's
            // thread. Its network wait is therefore the caller's wait, and two requests go out for
            // the same script.
            if (isMraidJsStale()) {
                // get the latest js
                val timeStamp = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
                    .format(Calendar.getInstance().getTime())
                // The yyyyMMdd query changes once per calendar day, so the background request URL
                // differs from day to day.
                val jsUrl =
                    "https://m.adsdk.example/sdk/a-mraid3.js" + "?" + timeStamp
                val updateMraidJs = Thread(UpdateMraidJsRunnable(jsUrl))
                updateMraidJs.start()
                // This download is returned but not stored; only the background runnable writes
                // the cache.
                return InitChecker.fetchContent(
                    contextRef.get(), "https://m.adsdk.example/sdk/a-mraid3.js"
                )
            } else {
                LogUtil.error(
                    "ResourcesHelper",
                    "getMraidJsResource.doesn't need update this time"
                )
                val lastTimeMark = PreferenceStore.load(
                    "_vp0n_mraid", "_vpon_JS_last_check_time",
                    0L
                )
                LogUtil.log(
                    "ResourcesHelper",
                    "getMraidJsResource.lastTimeMark : $lastTimeMark"
                )
                serviceJs = PreferenceStore.load(
                    "_vp0n_mraid", "_vpon_Js",
                    ""
                ) ?: ""
                LogUtil.log("ResourcesHelper", "getMraidJsResource.serviceJs : $serviceJs")
                // A zero timestamp or empty content counts as uncached and leads to a synchronous
                // download instead.
                if (lastTimeMark != 0L && serviceJs.length > 0) {
                    LogUtil.log("ResourcesHelper", "------> getMraidJsResource from sharedPreference")
                    return serviceJs
                } else {
                    return InitChecker.fetchContent(
                        contextRef.get(), "https://m.adsdk.example/sdk/a-mraid3.js"
                    )
                }
            }
        }

    /**
     * Never waits on the network. A refresh started here runs in the background, and its result
     * becomes visible only on a later call once the runnable has saved it. On the very first call
     * the timestamp is 0, so a refresh starts and the bundled asset is returned.
     */
    val openMeasurementJs: String?
        get() {
            LogUtil.log("ResourcesHelper", "getOpenMeasurementServiceResource invoked!!")
            var serviceJs: String? = ""

            // Staleness only decides whether to start a refresh; the cache is read below either
            // way.
            if (isOmJsStale()) {
                // get the latest js
                val jsUrl = "https://m.adcdn.example/om/omsdk-latest.js"
                val updateOmJs = Thread(UpdateOmJsRunnable(jsUrl))
                updateOmJs.start()
            } else {
                LogUtil.error(
                    "ResourcesHelper",
                    "getOpenMeasurementServiceResource.doesn't need update this time"
                )
            }

            val lastTimeMark = PreferenceStore.load(
                "_vpon_0pen_measurement",
                "_vpon_JS_last_check_time", 0L
            )
            LogUtil.log(
                "ResourcesHelper",
                "getOpenMeasurementServiceResource.lastTimeMark : $lastTimeMark"
            )
            // grab the service js from sharedPreference
            serviceJs = PreferenceStore.load(
                "_vpon_0pen_measurement",
                "_vpon_Js", ""
            ) ?: ""
            LogUtil.log("ResourcesHelper", "getOpenMeasurementServiceResource.serviceJs : $serviceJs")
            // A cached copy is served even when stale, until a refresh succeeds; the asset is the
            // fallback only when nothing usable is stored.
            if (lastTimeMark != 0L && serviceJs.length > 0) {
                LogUtil.log(
                    "ResourcesHelper",
                    "------> getOpenMeasurementServiceResource from sharedPreference"
                )
                return serviceJs
            } else {
                return InitChecker.readAssetFile(contextRef.get(), "vpon_omsdk-v1.js")
            }
        }

    /**
     * Follows the same pattern as openMeasurementJs, with its own timestamp key and the asset
     * vpon_native_video.html as the fallback.
     */
    val nativeVideoHtml: String?
        get() {
            LogUtil.log("ResourcesHelper", "getNativeVideoHtmlResource invoked!!")
            val htmlContentUrl = "https://m.adsdk.example/tpl/nativead-video-tpl-v2.html"
            var htmlContent: String? = ""

            if (isNativeVideoHtmlStale()) {
                // get the latest html
                val updateNativeVideoHtml = Thread(UpdateNativeVideoHtmlRunnable(htmlContentUrl))
                updateNativeVideoHtml.start()
            } else {
                LogUtil.error(
                    "ResourcesHelper",
                    "getNativeVideoHtmlResource.doesn't need update this time"
                )
            }

            // checking the previous recorded timestamp
            val lastTimeMark = PreferenceStore.load(
                "_vpon_0pen_measurement",
                "_vpon_native_video_html_last_check_time", 0L
            )
            LogUtil.log(
                "ResourcesHelper",
                "getNativeVideoHtmlResource.lastTimeMark : $lastTimeMark"
            )

            htmlContent = PreferenceStore.load(
                "_vpon_0pen_measurement",
                "_vpon_native_video_html", ""
            ) ?: ""
            LogUtil.log("ResourcesHelper", "getNativeVideoHtmlResource.htmlResource : $htmlContent")
            // The same two conditions as the other getters: a recorded timestamp and non-empty
            // content.
            if (lastTimeMark != 0L && htmlContent.length > 0) {
                LogUtil.log(
                    "ResourcesHelper",
                    "------> getNativeVideoHtmlResource from sharedPreference"
                )
                return htmlContent
            } else {
                return InitChecker.readAssetFile(contextRef.get(), "vpon_native_video.html")
            }
        }

    /**
     * A missing timestamp loads as 0, so now minus 0 far exceeds a day and the result is true. A
     * save 23 hours ago gives 82,800,000, which is below 86,400,000, so the result is false. If
     * the clock moves back before the stored time, the difference is negative and the result stays
     * false.
     */
    fun isMraidJsStale(): Boolean {
        val lastTimeMark = PreferenceStore.load(
            "_vp0n_mraid", "_vpon_JS_last_check_time",
            0L
        )
        LogUtil.log(
            "ResourcesHelper",
            "Mraid js-lastTimeMark : " + lastTimeMark
        )
        val now = System.currentTimeMillis()

        return now - lastTimeMark >= MILLIS_OF_DAY // needUpdate
    }

    /**
     * Same rule as isMraidJsStale, applied to the native video HTML timestamp.
     */
    fun isNativeVideoHtmlStale(): Boolean {
        val lastTimeMark = PreferenceStore.load(
            "_vpon_0pen_measurement",
            "_vpon_native_video_html_last_check_time", 0L
        )
        LogUtil.log(
            "ResourcesHelper",
            "native-video-html-lastTimeMark : " + lastTimeMark
        )

        val now = System.currentTimeMillis()
        return now - lastTimeMark >= MILLIS_OF_DAY // needUpdate
    }

    /**
     * Same rule again, using the timestamp that UpdateOmJsRunnable saves.
     */
    fun isOmJsStale(): Boolean {
        val lastTimeMark = PreferenceStore.load(
            "_vpon_0pen_measurement",
            "_vpon_JS_last_check_time", 0L
        )
        LogUtil.log(
            "ResourcesHelper",
            "OM js-lastTimeMark : " + lastTimeMark
        )
        val now = System.currentTimeMillis()

        return now - lastTimeMark >= MILLIS_OF_DAY // needUpdate
    }

    companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms; the Int is widened to Long when subtracted from or
         * compared with the Long timestamps.
         */
        private const val MILLIS_OF_DAY = 86400000
    }
}
