/*
 * Pairs an interval with a check count; neither has a default.
 */
package com.evrerio.pojo

data class ViewabilityDetection(val interval: Long, val checkCounts: Int)
