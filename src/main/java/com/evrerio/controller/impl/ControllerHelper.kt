/*
 * Exposes AbsVponAdController's controller lookup, and the pause, resume, destroy and viewable
 * time of PausableAdController, through parameters typed as AdListener.
 */
package com.evrerio.controller.impl

import com.evrerio.controller.AdListener

class ControllerHelper {
    companion object HelperCompanion {
        fun findController(txId: String?): AdListener<*>? {
            return AbsVponAdController.findController(txId)
        }
        /**
         * Each cast throws ClassCastException when the listener is not a PausableAdController.
         */
        fun getViewableTime(vponAdController: AdListener<*>): Double {
            return (vponAdController as PausableAdController).viewableTime
        }
        fun pauseController(vponAdController: AdListener<*>) {
            (vponAdController as PausableAdController).pause()
        }
        fun resumeController(vponAdController: AdListener<*>) {
            (vponAdController as PausableAdController).resume()
        }

        /**
         * A null argument is skipped; only a non-null listener that is not pausable throws.
         */
        fun destroyController(vponAdController: AdListener<*>?) {
            (vponAdController as PausableAdController?)?.destroy()
        }

    }
}
