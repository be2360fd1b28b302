/*
 * Pairs an ad ID string with a limit-tracking flag.
 */
package com.evrerio.pojo

data class VponAdInfo(val adId: String, val isLimitTracking: Boolean) {}
