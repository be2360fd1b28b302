/*
 * Holds one ad request's settings in a mutable object. Most methods add to the sets, map and list
 * it owns; setContentData instead replaces the map's contents.
 */
package com.evrerio.vo

import android.location.Location
import android.view.View
import com.evrerio.ads.VponAdRequest
import com.evrerio.internal.utility.LogUtil
import com.evrerio.pojo.VponObstructView
import java.util.Date
import java.util.HashMap
import java.util.HashSet

class VponRequestParams {
    var location: Location? = null
    var date: Date? = null
    /**
     * A set, so a repeated ID is kept only once.
     */
    val testDeviceIds = HashSet<String>()
    val keywords = HashSet<String>()
    var gender = VponAdRequest.Gender.UNSPECIFIED
    var enabled = true
    var age = -1
    var yearOfBirth = -1
    var sourceId = "-1"
    var pageUrl = ""
    val contentData = HashMap<String, Any>()
    val obstructViews = mutableListOf<VponObstructView>()

    fun addTestDevice(testDevice: String) {
        testDeviceIds?.add(testDevice)
    }

    fun addTestDevices(testDevices: Set<String>?) {
        // A null argument throws NullPointerException at !!.
        testDeviceIds?.addAll(testDevices!!)
    }

    /**
     * Exact, case-sensitive match against IDs added earlier.
     */
    fun isTestDevice(deviceId: String): Boolean {
        return testDeviceIds?.contains(deviceId) ?: false
    }

    fun addKeyword(keyword: String) {
        keywords?.add(keyword)
    }

    fun addKeywords(keyWords: Set<String>?) {
        keywords?.addAll(keyWords!!)
    }

    fun setContentData(contentData: HashMap<String, Any>?) {
        // The map is cleared first, so a null argument throws at !! and leaves the map empty.
        this.contentData.clear()
        this.contentData.putAll(contentData!!)
    }

    fun putContentData(key: String, value: Any){
        // A value already stored under the key is overwritten.
        contentData.put(key, value)
    }

    fun addFriendlyObstruction(obstructView: View, purpose: VponAdRequest.FriendlyObstructionPurpose, description: String?){
        LogUtil.debug("VponRequestParams","addFriendlyObstruction, ${obstructView}, ${purpose}, ${description}")
        // A list, so the same view may be added more than once.
        obstructViews.add(VponObstructView(obstructView, purpose, description))
    }


}
