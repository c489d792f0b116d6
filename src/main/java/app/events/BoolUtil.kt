package app.events

import android.util.Log

/** Small helpers the AppLog events and the ad reporters share. */
object BoolUtil {
    @JvmStatic
    fun toInt(value: Boolean): Int = if (value) 1 else 0

    /** Logs msg when cond holds; answers cond. */
    @JvmStatic
    fun warnIfTrue(cond: Boolean, msg: String): Boolean {
        if (cond) Log.w("AppLog", msg)
        return cond
    }
}
