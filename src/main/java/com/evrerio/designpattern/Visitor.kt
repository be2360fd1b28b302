/*
 * Declares one callback that takes an AdEvent.AdEventType, for visitor-style handling of each
 * event type.
 */
package com.evrerio.designpattern

interface Visitor {
    fun visit(type: AdEvent.AdEventType)
}
