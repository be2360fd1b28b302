package com.evrerio.webview.client

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.evrerio.ads.VponAdRequest
import com.evrerio.controller.AdController
import com.evrerio.controller.AdController.ControllerListener
import com.evrerio.internal.utility.LogUtil
import com.evrerio.internal.utility.ResourcesHelper
import com.evrerio.vo.AdData

import java.io.IOException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Custom WebViewClient for handling events such as page loading, errors, and resource interception.
 * This client bridges the communication between the WebView and the AdController to manage ad state and MRAID functionality.
 */
class VponWebViewClient(
    private val adController: AdController  // Controller to manage ad state and behavior
) : WebViewClient() {

    /** Listener for WebView state changes (start, finish, timeout) */
    private val listener: ControllerListener

    /** Flag to track if the MRAID script has been loaded. */
    private var mraidLoaded: Boolean = false

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var timeoutJob: Job? = null

    /**
     * Atomic flag to track whether a timeout has been handled.
     */
    private val timeoutHandled: AtomicBoolean = AtomicBoolean(false)
    // Initialize the listener on creation
    init {
        listener = adController.controllerListener
    }

    /**
     * Called when a resource is loaded in the WebView.
     * @param view The WebView that is loading the resource.
     * @param url The URL of the resource being loaded.
     */
    override fun onLoadResource(view: WebView?, url: String) {
        super.onLoadResource(view, url)
        LogUtil.logger.debug(TAG, "onLoadResource($url)")
    }

    /**
     * Notifies the listener when a page has finished loading.
     * @param view The WebView that has finished loading the page.
     * @param url The URL of the page that finished loading.
     */
    override fun onPageFinished(view: WebView, url: String?) {
        LogUtil.logger.debug(TAG, "onPageFinished($url) invoked!!")

        super.onPageFinished(view, url)

        val adData = adController.adData
        // 1. ADM ads report the finished page immediately.
        if (adData?.adSource == AdData.AdSource.ADM) {
            listener.onPageFinished(view)
            return
        }

        // 2. Check for null variables
        // If the AdData or the target AdUrl is missing, we cannot verify the page state.
        val targetUrl = adData?.adUrl
        if (targetUrl == null) {
            LogUtil.logger.debug(TAG, "getAdData or getAdUrl is null, WebViewStateListener.onPageFinished skipped")
            return
        }
        
        val currentUrl = view.url
        
        // 3. Both the view's URL and the finished URL must be set, and the finished URL must contain https.
        val isHttpsAndValid = if (!currentUrl.isNullOrEmpty()) {
            (!url.isNullOrEmpty() && url.contains("https")) 
        } else {
            false
        }

        if (isHttpsAndValid) {
             // Only the ad URL itself counts as the finished page
            if (targetUrl == url) {
                 timeoutJob?.cancel()
                 if (!timeoutHandled.getAndSet(true)) {
                     listener.onPageFinished(view)
                 }
             }
        } else {
             LogUtil.logger.debug(TAG, "Invalid url or url doesn't contain https, WebViewStateListener.onPageFinished skipped")
        }
    }

    /**
     * Called when a page starts loading, triggering the listener's `onPageStarted` method.
     * @param view The WebView that is loading the page.
     * @param url The URL of the page being loaded.
     * @param favicon The favicon for the page (if any).
     */
    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        LogUtil.logger.debug(TAG, "onPageStarted($url) invoked!!")

        super.onPageStarted(view, url, favicon)
        // Notify listener when the page starts loading
        val adData = adController.adData

        val isAdmMode = adData?.adSource == AdData.AdSource.ADM

        if (url != ABOUT_BLANK || isAdmMode) {
            view?.let {
                listener.onPageStarted(it)
            }

            if (isAdmMode) {
                return
            }

            // Reset handling flag on new page start
            timeoutHandled.set(false)
            
            timeoutJob?.cancel()
            timeoutJob = scope.launch {
                // Report a timeout if the page hasn't finished within 3 seconds
                delay(3000L)
                if (!timeoutHandled.getAndSet(true)) {
                    LogUtil.logger.debug(TAG, "onPageStarted load page timeout")
                    view?.let {
                        listener.onPageTimeout(it)
                    }
                }
            }
        }
    }

    /**
     * Handles errors when loading resources.
     * @param view The WebView that encountered the error.
     * @param errorCode The error code.
     * @param description The description of the error.
     * @param failingUrl The URL of the failing resource.
     */
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        LogUtil.logger.debug(TAG, "onReceivedError: $description")

        notifyFailure(failingUrl)
    }

    /**
     * Intercepts resource requests so that mraid.js can be served from the SDK's local copy.
     * @param view The WebView making the request.
     * @param request The WebResourceRequest object containing the URL.
     * @return The mraid.js response, or null if the request isn't handled.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val path = request.url?.lastPathSegment

        if (path != null) {
            // Inject mraid.js if necessary
            return buildMraidResponse(path)
        }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Determines whether to override URL loading based on whether the mraid.js script is loaded.
     * If mraid.js is loaded, normal WebView behavior proceeds. Otherwise, URLs are forwarded to external resources.
     * @param view The WebView handling the request.
     * @param request The WebResourceRequest containing the URL.
     * @return True if the URL was handled; false otherwise.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        LogUtil.logger.debug(TAG, "shouldOverrideUrlLoading: ${request?.url}")

        // If mraid.js is loaded, proceed with normal behavior
        return if (mraidLoaded) {
            LogUtil.logger.debug(TAG, "mraid.js is loaded, overriding URL loading.")
            super.shouldOverrideUrlLoading(view, request)
        } else {
            // Handle the navigation as an ad click without a touch position
            adController.setClickPosition("-1", "-1")
            adController.handleAdClick()

            // Forward the URL for external resources (e.g., browser or in-app handling)
            adController.openUrl(request?.url.toString())
            true
        }
    }

    /**
     * Loads the local mraid.js file.
     * @return InputStream containing the content of mraid.js.
     */
    private fun loadMraidStream(): InputStream? {
        return try {
            val resourcesHelper = ResourcesHelper(adController.context)
            val mraidScript = resourcesHelper.getMraidJs()
            mraidScript?.toByteArray()?.inputStream()
        } catch (exception: IOException) {
            LogUtil.logger.error(TAG, "Error getting MRAID resources: ${exception.message}", exception)
            null
        }
    }

    private fun notifyFailure(failingUrl: String) {
        val adData = adController.adData

        // Check if the failed URL matches the current AdData URL
        val adUrl = adData?.adUrl
        if (adUrl == failingUrl) {
            timeoutJob?.cancel()
            // Use atomic flag if value is true, it's getAndSet(true) return true, then skipping
            if (!timeoutHandled.getAndSet(true)) {
                adController.onAdFailedToLoad(VponAdRequest.VponErrorCode.NETWORK_ERROR)
            }
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest, 
        error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)

        LogUtil.logger.debug(TAG, "onReceivedError errorCode: ${error.errorCode}, description: ${error.description}")

        // Check if current AdData failing url matches current AdData url
        val failingUrl = request.url.toString()
        notifyFailure(failingUrl)
    }

    /**
     * Builds a WebResourceResponse for mraid.js if necessary.
     * This method simulates the MRAID bridge between the WebView and the SDK.
     * @param path The requested resource path.
     * @return The WebResourceResponse or null if the path isn't handled.
     */
    private fun buildMraidResponse(path: String): WebResourceResponse? {
        LogUtil.logger.debug(TAG, ">>>>>>> shouldInterceptRequest $path")

        return if (MRAID_JS == path) {
            LogUtil.logger.debug(TAG, "include mraid.js")
            mraidLoaded = true
            adController.setMraidEnabled(true)
            WebResourceResponse(TEXT_HTML, UTF_8, loadMraidStream())
        } else {
            null
        }
    }

    companion object {
        private const val TAG = "VponWebViewClient"
        private const val ABOUT_BLANK = "about:blank"
        private const val MRAID_JS = "mraid.js"
        private const val TEXT_HTML = "text/html"
        private const val UTF_8 = "UTF-8"
    }
}
