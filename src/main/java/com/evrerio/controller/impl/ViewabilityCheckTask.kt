package com.evrerio.controller.impl

import com.evrerio.internal.utility.LogUtil
import com.evrerio.vo.AdData
import java.util.Collections
import java.util.Locale
import java.util.TimerTask

class ViewabilityCheckTask(isFollowMrcRule:Boolean, val controller: AbsVponAdController<*>): TimerTask() {
    var runCount = 0
    /**
     * Without MRC, one tick above 50% completes the check. Ticks at or below 50% are not counted,
     * so the checkCount samples need not be consecutive.
     */
    val maxChecks = if(isFollowMrcRule) controller.checkCount else 1// MRC rule: visibility >50% for checkCount checks
    val viewableSamples = ArrayList<Int>()

    override fun run() {
        LogUtil.debug("AbsVponAdController","doViewabilityCheck.run(${String.format(Locale.TAIWAN,"%.2f",controller.viewablePercent)}%:$runCount) invoked")

        if(50.0 < controller.viewablePercent) {
            // Samples are truncated, so 73.9% is stored as 73.
            if(maxChecks > runCount) { viewableSamples.add(controller.viewablePercent.toInt()) }
            ++runCount
        }

        // The task cancels itself here, so this block runs at most once. Final viewability is the
        // last sample taken.
        if(maxChecks == runCount) {
            cancel()
            if (controller.getAdData() is AdData) {
                synchronized(controller.ctrlLock) {
                    (controller.getAdData() as AdData).setMaxViewability(Collections.max(viewableSamples))
                    (controller.getAdData() as AdData).setFinalViewability(viewableSamples[viewableSamples.size-1])
                }
            }
            if(controller.playing){
                synchronized(controller.ctrlLock) { controller.onAdImpression() }
            }else{
                // block until waitLock is notified, then count the impression
                synchronized(controller.waitLock){ try{ controller.waitLock.wait(); synchronized(controller.ctrlLock){ controller.onAdImpression() }
                }catch (ex:InterruptedException){}}
            }
        }
    }
}
