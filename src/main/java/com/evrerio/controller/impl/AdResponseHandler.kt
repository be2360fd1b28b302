/*
 * Turns the reply to an ad request into either an ad or an error code, and passes the result to
 * the controller. onResponse reads the body text and hands the JSON to parseAdResponse. When the
 * resulting AdData reports success, it goes to deliverAd. Otherwise the server's error code is
 * mapped through toErrorCode and sent to deliverError. Transport failures, missing bodies and
 * parse exceptions also end in deliverError. With a null controller, both deliver methods do
 * nothing and the result is dropped.
 */
package com.evrerio.controller.impl

import com.evrerio.ads.VponAdRequest.VponErrorCode
import com.evrerio.controller.AdController
import com.evrerio.controller.AdListener
import com.evrerio.internal.utility.LogUtil
import com.evrerio.vo.AdData
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class AdResponseHandler(private val adController: AdController?) :
    AdListener.AdResponseCallback<AdData> {

    private val logTag: String = "AdnAdCallback"

    fun deliverAd(vponAdData: AdData) {
        adController?.onAdReceived(vponAdData)
    }

    fun deliverError(vponErrorCode: VponErrorCode) {
        adController?.onAdFailed(vponErrorCode)
    }

    /**
     * Every transport failure becomes NETWORK_ERROR; the throwable is neither logged nor
     * inspected.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        deliverError(VponErrorCode.NETWORK_ERROR)
    }

    @Throws(JSONException::class)
    fun parseAdResponse(content: JSONObject): AdData {
        // Any status other than exactly "SUCCESS", including a missing one, returns an AdData
        // holding only the timestamp, status, error code and message. The "ads" array is not read
        // in that case.
        if (content.optString("status") != "SUCCESS") {
            val errorData = AdData()
            errorData.setTimestamp(System.currentTimeMillis())
            errorData.setStatus(content.optString("status"))
            errorData.setErrorCode(content.optInt("errorCode"))
            errorData.setErrorMessage(content.optString("errorMessage"))
            return errorData
        }
        // Only the first ad entry is used. A missing or empty array throws, and onResponse reports
        // that as INTERNAL_ERROR.
        val adsArray = content.optJSONArray("ads") ?: throw JSONException("Missing 'ads' array")
        if (adsArray.length() == 0) {
            throw JSONException("'ads' array is empty")
        }
        val jsonObject = adsArray.getJSONObject(0)
        val vponAdData = AdData()
        vponAdData.setTimestamp(System.currentTimeMillis())
        // Any contentFormat other than exactly "adurl", including an absent one, is treated as
        // inline ADM markup.
        if (jsonObject.optString("contentFormat") == "adurl") {
            vponAdData.setContentFormat(AdData.AdSource.AD_URL)
            vponAdData.setAdUrl(jsonObject.optString("adurl"))
        } else {
            vponAdData.setContentFormat(AdData.AdSource.ADM)
            vponAdData.setAdm(jsonObject.optString("adm"))
        }

        vponAdData.setImpressionUrls(parseStringList(jsonObject, "impressionUrls"))
        vponAdData.setClickUrls(parseStringList(jsonObject, "clickUrls"))
        vponAdData.setOnShowUrls(parseStringList(jsonObject, "onshowUrls"))
        // reqId and status come from the outer response object, not from the ad entry.
        vponAdData.setReqId(content.optString("reqId"))
        vponAdData.setStatus(content.optString("status"))

        return vponAdData
    }

    /**
     * An absent or non-array key yields an empty list, so the setters never receive null.
     */
    private fun parseStringList(jsonObject: JSONObject, key: String): List<String> {
        val array = jsonObject.optJSONArray(key)
        return if (array != null) {
            toStringList(array)
        } else {
            ArrayList()
        }
    }

    private fun toStringList(array: JSONArray): List<String> {
        val list: MutableList<String> = ArrayList()
        for (i in 0 until array.length()) {
            val str: String? = array.optString(i)
            // Empty entries are dropped, so ["a", "", "b"] gives ["a", "b"] and the list can be
            // shorter than the array.
            if (!str.isNullOrEmpty()) {
                list.add(str)
            }
        }
        return list
    }

    override fun onResponse(
        call: Call<ResponseBody>,
        response: Response<ResponseBody>
    ) {
        LogUtil.logger.logDebug(logTag, "REQUEST-AD-RESPONSE")
        // string() consumes the body, so it is read only this once.
        val text = response.body()?.string()
        if (text != null) {
            try {
                val vponAdData = parseAdResponse(JSONObject(text))
                if (vponAdData.isSuccess()) {
                    deliverAd(vponAdData)
                    return
                } else {
                    LogUtil.logger.logErrorMessage(
                        "AD-REQ-RESPONSE",
                        "[${vponAdData.getErrorCode()}|${vponAdData.getErrorMessage()}|${vponAdData.getStatus()}]"
                    )
                    // The integer code is looked up as its decimal string: errorCode -5 becomes
                    // "-5", which maps to INVALID_REQUEST. A missing errorCode reads as 0, and "0"
                    // falls through to NETWORK_ERROR.
                    deliverError(toErrorCode("${vponAdData.getErrorCode()}"))
                }
            } catch (e: JSONException) {
                LogUtil.logger.logError(logTag, "Error parsing ad data", e)
                deliverError(VponErrorCode.INTERNAL_ERROR)
            } catch (e: Exception) {
                // Any other exception raised inside the try block is reported as INTERNAL_ERROR as
                // well.
                LogUtil.logger.logError(logTag, "An unexpected error occurred", e)
                deliverError(VponErrorCode.INTERNAL_ERROR)
            }
        } else {
            // A non-2xx reply has no body; it fails as a transport failure does.
            deliverError(VponErrorCode.NETWORK_ERROR)
        }
    }

    /**
     * A null or empty code maps to NETWORK_ERROR. The listed negative codes are grouped into
     * INTERNAL_ERROR, INVALID_REQUEST and NO_FILL. Every unlisted code, including positive ones,
     * also falls back to NETWORK_ERROR.
     */
    private fun toErrorCode(errorStatusCode: String?): VponErrorCode {
        return if (errorStatusCode == null || errorStatusCode.isEmpty()) {
            VponErrorCode.NETWORK_ERROR
        } else when (errorStatusCode) {
            "-1", "-4", "-12", "-101", "-102", "-112", "-113",
            "-114", "-115", "-116", "-117", "-123", "-124", "-199",
                -> VponErrorCode.INTERNAL_ERROR

            "-2", "-5", "-6", "-8", "-9", "-10", "-45", "-105", "-106",
            "-110", "-111", "-118", "-119", "-120", "-121", "-122",
                -> VponErrorCode.INVALID_REQUEST

            "-3", "-7", "-25", "-26", "-27", "-28", "-29", "-30",
            "-31", "-32", "-33", "-34", "-35", "-36", "-37", "-38",
            "-39", "-40", "-41", "-42", "-43", "-44", "-46", "-47",
                -> VponErrorCode.NO_FILL

            else -> VponErrorCode.NETWORK_ERROR
        }
    }
}
