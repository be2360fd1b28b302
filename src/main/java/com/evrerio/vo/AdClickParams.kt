/*
 * Parses a URL once at construction and copies four of its query parameters into mutable fields.
 */
package com.evrerio.vo

import android.net.Uri

class AdClickParams(url: String) {

    var uid: String? = null

    var ad: String? = null

    var vidTid: String? = null

    var eventId: String? = null

    init {
        // Each field stays null when its parameter is absent from the URL.
        val uri = Uri.parse(url)
        uid = uri.getQueryParameter("uid")
        ad = uri.getQueryParameter("ad")
        vidTid = uri.getQueryParameter("vid_tid")
        eventId = uri.getQueryParameter("e")
    }
}
