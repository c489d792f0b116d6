/*
 * Stateless helpers the AppLog code calls from Java through JvmStatic; warnIfTrue returns its
 * condition so a check and its warning fit in one if-test, and isValid rejects the string "0" as
 * well as null or empty ids.
 */
package app.events

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.json.JSONObject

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

    /** Copies every key of src into dst. */
    @JvmStatic
    fun copyJson(dst: JSONObject, src: JSONObject?) {
        // Shallow copy: nested objects are shared, keys already in dst are overwritten, and a null
        // src copies nothing.
        src?.keys()?.forEach { dst.put(it, src.opt(it)) }
    }

    @JvmStatic
    fun isNotEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = a == b

    /** An id the server really gave: not empty, not "0". */
    @JvmStatic
    fun isValid(id: String?): Boolean = !id.isNullOrEmpty() && id != "0"

    /** Ends the transaction of db, if it was opened. */
    @JvmStatic
    fun endTransaction(db: SQLiteDatabase?) {
        // Any failure is logged, never rethrown, so callers can use this inside a finally block.
        try {
            db?.endTransaction()
        } catch (e: Exception) {
            Log.w("AppLog", "endTransaction failed", e)
        }
    }

    @JvmStatic
    fun numericValues(): List<Number> = emptyList()

    @JvmStatic
    fun featureNames(): List<String> = emptyList()

    @JvmStatic
    fun keyList(): List<String> = emptyList()
}
