/*
 * Pairs a bid string with a percentage stored as a Double.
 */
package com.evrerio.pojo

data class LicenseKeyWhiteList(val bid: String, val percentage: Double)
