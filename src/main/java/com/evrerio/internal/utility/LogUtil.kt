/*
 * Forwards log messages to android.util.Log: the object's two log overloads write at debug level,
 * while Logger writes warnings, info and verbose messages; one shared Logger instance is exposed
 * as logger.
 */
package com.evrerio.internal.utility

import android.util.Log

/**
 * The SDK's logging, written to android.util.Log.
 */
object LogUtil {
    val logger = Logger()

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun log(tag: String, msg: String, t: Throwable) {
        Log.d(tag, msg, t)
    }

    class Logger {
        fun logWarning(tag: String, msg: String, t: Throwable) {
            Log.w(tag, msg, t)
        }

        fun logInfo(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        fun logVerbose(tag: String, msg: String) {
            Log.v(tag, msg)
        }
    }
}
