/*
 * Holds the statistics module's shared constants; the set is read-only and fixed once loaded.
 */
package com.galravex.statistics.constant

object Constant {
    /** Events sent at once; all others are stored and uploaded in batches. */
    val BASIC_TYPES: Set<String> = setOf("device_login", "oaid_error", "game_duration", "app_duration")
}
