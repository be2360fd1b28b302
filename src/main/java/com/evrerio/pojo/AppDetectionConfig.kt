/*
 * Holds an endpoint and an interval whose default is one day in milliseconds.
 */
package com.evrerio.pojo

data class AppDetectionConfig(val url: String = "https://bts.sdk.example/appd/v2", val interval: Long = 24 * 60 * 60 * 1000)
