/*
 * Holds one interval whose default, 30 * 60 * 1000 ms, is thirty minutes.
 */
package com.evrerio.pojo

data class ScanWifiConfig(val interval: Long = 30 * 60 * 1000)
