/*
 * A Retrofit callback that only logs how a request ended. The status code is logged at info level
 * when debug is set and at verbose level otherwise, and failures are logged as warnings.
 */
package com.evrerio.controller.impl

import com.evrerio.internal.utility.LogUtil
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ResponseLogCallback(
    private val tag: String,
    private val debug: Boolean
) : Callback<ResponseBody> {

    companion object;

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // A failure whose message is null is not logged at all.
        t.message?.let { LogUtil.logger.logWarning(tag, it, t) }
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        val msg = "response.code : ${response.code()}"
        if (debug) {
            LogUtil.logger.logInfo(tag, msg)
        } else {
            LogUtil.logger.logVerbose(tag, msg)
        }
    }
}
