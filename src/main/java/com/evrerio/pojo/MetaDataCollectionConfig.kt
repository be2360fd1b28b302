/*
 * Holds a URL and an interval whose default, 3600 * 1000 ms, is one hour.
 */
package com.evrerio.pojo

data class MetaDataCollectionConfig(val url: String = "https://s-dsp.sdk.example/sdk_metadata", val interval: Long = 3600 * 1000)
