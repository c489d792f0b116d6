/*
 * Passes messages to android.util.Log at debug or info level only while debug is true; d behaves
 * the same as log.
 */
package sdk.storage

import android.util.Log

/** The cloud phone module's log, written while [debug] is on. */
object InnerLog {
    @JvmStatic
    var debug = false

    @JvmStatic
    fun log(tag: String, msg: String) {
        if (debug) Log.d(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) = log(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (debug) Log.i(tag, msg)
    }
}
