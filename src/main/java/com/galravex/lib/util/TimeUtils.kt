package com.galravex.lib.util

import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtils {
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    /** Both "yyyy-MM-dd HH:mm:ss": true when date is at most a day before now (false when it does not parse). */
    fun judgmentDate(date: String?, now: String): Boolean = try {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val age = format.parse(now)!!.time - format.parse(date ?: "")!!.time
        age in 0..DAY_MS
    } catch (e: Exception) {
        false
    }
}
