package com.galravex.lib.util.log

import android.util.Log

/**
 * The SDK's log.
 */
object GMLogUtils {
    private const val TAG = "GMSDK"

    @JvmStatic
    fun d(msg: String?) = d(TAG, msg)

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        Log.w(tag, msg.toString())
    }

    @JvmStatic
    fun e(msg: String?) = e(TAG, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.toString())
    }

    /** A step of the SDK's own flow. */
    @JvmStatic
    fun sdkLog(msg: String?) = i(TAG, msg)

    /** A call the game made into the SDK. */
    @JvmStatic
    fun writeLog(msg: String?) = i("$TAG-call", msg)
}
