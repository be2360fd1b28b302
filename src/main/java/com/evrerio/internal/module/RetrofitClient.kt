/*
 * Provides one shared HTTP client for plain GET requests by URL. It is built once through the
 * double-checked get and reused after that. The init block sets up one OkHttpClient and a Retrofit
 * service on top of it. That client has its own dispatcher limits, a connection pool, a user-agent
 * override, no redirects and fixed timeouts. Callers can fetch synchronously or enqueue through
 * Retrofit. They can also append query parameters and enqueue through OkHttp directly; that path
 * reads the body on OkHttp's thread and hands a rebuilt body to the Retrofit callback on the main
 * thread. Failures are logged and end in a null result or in no callback, never in a thrown
 * exception.
 */
package com.evrerio.internal.module

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.evrerio.internal.utility.LogUtil
import java.io.IOException
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

class RetrofitClient private constructor(userAgent: String) {
    private val apiService: ApiService
    /**
     * Shared by the Retrofit service and the query-parameter path, so both use the same
     * dispatcher, connection pool, user-agent interceptor and timeouts.
     */
    private val httpClient: OkHttpClient
    /**
     * Bound to the main looper; runOnMainThread uses it to deliver callbacks from the OkHttp path
     * on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // Replaces any user-agent header of outgoing requests with the given one
        val userAgentInterceptor = Interceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .removeHeader("user-agent")
                    .addHeader("user-agent", userAgent)
                    .build()
            )
        }
        // Caps concurrent enqueued calls at 64 overall and 15 per host; calls past either limit
        // wait in the dispatcher queue until a running call finishes. Calls made with execute() in
        // the synchronous overload are not held back by these limits.
        val dispatcher = Dispatcher()
        dispatcher.maxRequests = 64
        dispatcher.maxRequestsPerHost = 15
        // Keeps up to 20 idle connections for reuse and evicts any connection that has been idle
        // for 5 minutes.
        val connectionPool = ConnectionPool(20, 5L, TimeUnit.MINUTES)
        // With redirects off, a 3xx response reaches the caller as is instead of being followed;
        // timeouts are 10 s to connect, 12 s per read and 10 s per write.
        httpClient = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectionPool(connectionPool)
            .addInterceptor(userAgentInterceptor)
            .followRedirects(false)
            .retryOnConnectionFailure(true)
            .connectTimeout(10000L, TimeUnit.MILLISECONDS)
            .readTimeout(12000L, TimeUnit.MILLISECONDS)
            .writeTimeout(10000L, TimeUnit.MILLISECONDS)
            .hostnameVerifier(hostnameVerifier())
            .build()
        // Retrofit requires a base URL; fetch passes each URL through @Url, which replaces the
        // base when the URL is absolute and resolves against it when it is relative.
        apiService = Retrofit.Builder()
            .client(httpClient)
            .baseUrl("http://localhost/")
            .build()
            .create(ApiService::class.java)
        LogUtil.log(
            "RetrofitClient",
            "OkHttpClient configured - Pool: 20 idle, Dispatcher: 64 max (15 per host)"
        )
    }

    /**
     * Delegates every check to the platform's default HttpsURLConnection verifier, so hostname
     * checking gives the same result as that default.
     */
    private fun hostnameVerifier(): HostnameVerifier {
        return HostnameVerifier { hostname: String?, session: SSLSession? ->
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    /**
     * Blocks the calling thread until a response arrives or a timeout fires. Any Response is
     * returned, including non-2xx statuses. Null means the URL was empty or whitespace only, or an
     * exception was thrown, such as an I/O failure or a URL that cannot be parsed.
     */
    fun getResponse(url: String?): Response<ResponseBody>? {
        if (url != null && !url.isBlank()) {
            try {
                return apiService.fetch(url).execute()
            } catch (e: Exception) {
                LogUtil.log("RetrofitClient", "getResponse failed for URL: $url", e)
                return null
            }
        }
        LogUtil.log("RetrofitClient", "URL is null or empty")
        return null
    }

    private fun decodeUrl(url: String): String {
        return try {
            URLDecoder.decode(url, "UTF-8")
        } catch (e: Exception) {
            LogUtil.log("RetrofitClient", "Failed to decode URL: $url", e)
            url
        }
    }

    /**
     * Appends each pair through Uri.Builder, which encodes keys and values and keeps any query
     * already present; a base that already ends in ?a=1, given b to "x y", gains &b=x%20y. A null
     * or empty map returns the base unchanged, and pairs follow the map's iteration order.
     */
    private fun buildUrl(baseUrl: String, parameters: Map<String, String>?): String {
        if (parameters.isNullOrEmpty()) {
            return baseUrl
        }
        val builder = Uri.parse(baseUrl).buildUpon()
        for ((key, value) in parameters) {
            builder.appendQueryParameter(key, value)
        }
        return builder.build().toString()
    }

    /**
     * Runs the action at once when already on the main looper; otherwise it posts the action, so
     * it runs later from the main thread's queue.
     */
    private fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
            return
        }
        mainHandler.post { action() }
    }

    /**
     * Retrofit enqueues on the shared dispatcher and, with its default Android setup, calls the
     * callback on the main thread. If the URL is blank or enqueueing throws, the callback is never
     * called, so callers must not wait on it.
     */
    fun getResponse(url: String?, callback: Callback<ResponseBody>) {
        if (url != null && !url.isBlank()) {
            try {
                apiService.fetch(url).enqueue(callback)
                return
            } catch (e: Exception) {
                LogUtil.log("RetrofitClient", "getResponse failed for URL: $url", e)
                return
            }
        }
        LogUtil.log("RetrofitClient", "URL is null or empty")
    }

    /**
     * Bypasses Retrofit so query parameters can be added, and sends the GET through the shared
     * OkHttpClient; both outcomes reach the callback on the main thread. If the URL is blank or
     * something throws before enqueueing, only a log line results. One such case is a URL that the
     * Request builder rejects.
     */
    fun getResponse(url: String?, parameters: Map<String, String>?, callback: Callback<ResponseBody>) {
        if (url != null && !url.isBlank()) {
            try {
                val requestUrl = buildUrl(url, parameters)
                LogUtil.log("RetrofitClient", "Request URL: $requestUrl")
                val request = Request.Builder().url(requestUrl).get().build()
                httpClient.newCall(request).enqueue(object : okhttp3.Callback {
                    override fun onFailure(call: okhttp3.Call, e: IOException) {
                        // The Call handed to the callback is a wrapper from toRetrofitCall, not a
                        // call created by Retrofit.
                        runOnMainThread { callback.onFailure(toRetrofitCall(call), e) }
                    }

                    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                        // string() reads the whole body into memory and closes it; a read failure
                        // gives null, which becomes an empty body below.
                        val bodyString = try {
                            response.body()?.string()
                        } catch (e: Exception) {
                            LogUtil.log("RetrofitClient", "Failed to read response body", e)
                            null
                        }
                        // The body was consumed above, so hand a fresh copy to the callback
                        val responseBody = ResponseBody.create(
                            response.body()?.contentType(),
                            bodyString ?: ""
                        )
                        // Response.success builds a new 200 OK response around the body. The
                        // server's status code and headers are not carried over, so every reply,
                        // 4xx and 5xx included, reaches onResponse as a success.
                        runOnMainThread {
                            val success = Response.success(responseBody)
                            callback.onResponse(toRetrofitCall(call), success)
                        }
                    }
                })
                return
            } catch (e: Exception) {
                LogUtil.log("RetrofitClient", "getResponse failed for URL: $url", e)
                return
            }
        }
        LogUtil.log("RetrofitClient", "URL is null or empty")
    }

    /**
     * Same as the String overload, using the Uri's string form.
     */
    fun getResponse(uri: Uri, parameters: Map<String, String>?, callback: Callback<ResponseBody>) {
        getResponse(uri.toString(), parameters, callback)
    }

    // Wraps an OkHttp call for Retrofit callbacks; the wrapper itself cannot be executed or enqueued
    private fun toRetrofitCall(okHttpCall: okhttp3.Call): Call<ResponseBody> {
        return object : Call<ResponseBody> {
            override fun cancel() {
                okHttpCall.cancel()
            }

            override fun execute(): Response<ResponseBody> {
                throw UnsupportedOperationException()
            }

            override fun isCanceled(): Boolean {
                return okHttpCall.isCanceled()
            }

            override fun isExecuted(): Boolean {
                return okHttpCall.isExecuted()
            }

            override fun request(): Request {
                return okHttpCall.request()
            }

            override fun timeout(): Timeout {
                return okHttpCall.timeout()
            }

            /**
             * Clones the underlying OkHttp call and wraps the clone, so the copy has the same
             * limits as this wrapper.
             */
            override fun clone(): Call<ResponseBody> {
                return toRetrofitCall(okHttpCall.clone())
            }

            override fun enqueue(callback: Callback<ResponseBody>) {
            }
        }
    }

    /**
     * fetch sends a GET to whatever URL it is given and returns the raw ResponseBody without any
     * converter.
     */
    internal interface ApiService {
        @GET
        fun fetch(@Url url: String): retrofit2.Call<ResponseBody>
    }

    companion object {
        /**
         * Volatile so a thread that reads it outside the lock sees a fully built instance.
         */
        @Volatile
        private var instance: RetrofitClient? = null

        /**
         * Double-checked locking: the unlocked read serves the common case, and the second read
         * inside the lock stops two racing threads from building two clients. Only the call that
         * creates the instance uses its userAgent; later calls get the same client whatever
         * userAgent they pass.
         */
        fun get(userAgent: String): RetrofitClient {
            val client = instance
            if (client == null) {
                synchronized(this) {
                    var newClient = instance
                    if (newClient == null) {
                        newClient = RetrofitClient(userAgent)
                        instance = newClient
                        LogUtil.log("RetrofitClient", "Created RetrofitClient instance")
                    }
                    return newClient
                }
            }

            return client
        }
    }
}
