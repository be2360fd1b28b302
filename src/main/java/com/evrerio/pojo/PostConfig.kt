/*
 * Groups a whitelist, an ad-choices list, optional viewability settings, and the app-detection,
 * metadata and Wi-Fi configs into one value.
 */
package com.evrerio.pojo

/**
 * Only viewabilityDetection may be null; every other part must be supplied.
 */
data class PostConfig(val whiteList: List<LicenseKeyWhiteList>,
                      val adChoicesInfoList: List<AdChoicesInfo>,
                      val viewabilityDetection: ViewabilityDetection?,
                      val appDetection: AppDetectionConfig,
                      val postData: MetaDataCollectionConfig,
                      val scanWifi: ScanWifiConfig) {

    companion object {

    }

}
