/*
 * Measures play time with the monotonic clock, which ignores wall-clock changes, and hands each
 * finished count to a Handler. The receiver tells the counts apart by saveKey.
 */
package com.galravex.statistics.util

import android.os.Handler
import android.os.SystemClock

/**
 * Counts the seconds between startTimer and pauseTimer / stopTimer and tells the handler each count
 * as Message(what = 1, arg1 = saveKey, arg2 = seconds); the count starts from [seconds].
 */
class DurationTimer(private val handler: Handler, private val saveKey: Int, private var seconds: Int) {
    private var running = false
    private var startedAt = 0L

    fun startTimer() {
        if (!running) {
            // A second start while already running keeps the first start time.
            running = true
            startedAt = SystemClock.elapsedRealtime()
        }
    }

    fun pauseTimer() {
        if (running) {
            running = false
            // Example: seconds 30, then paused 95.9 s after starting, gives 30 + 95 = 125;
            // fractions of a second are dropped.
            val count = seconds + ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt()
            // Cleared so the next run does not add the starting seconds again.
            seconds = 0
            handler.sendMessage(handler.obtainMessage(1, saveKey, count))
        }
    }

    fun stopTimer() = pauseTimer()
}
