/*
 * Once schedule is called, the task loops by itself: run reschedules after every attempt until
 * isEnabled answers false and run returns without scheduling. A start that throws is logged and
 * counted as a failure.
 */
package app.events

import org.json.JSONException
import java.util.concurrent.TimeUnit

/**
 * A task the host runs again and again on its worker: after a success it waits getWaitInterval() from
 * that run, after the n-th failure in a row getDelays()[n - 1] (the last one once they run out).
 * lastTime is when it last succeeded (0 = never).
 */
abstract class DelayTask(val host: Host, private var lastTime: Long) : Runnable {
    private var failures = 0

    abstract fun getWaitInterval(): Long

    abstract fun getDelays(): LongArray

    @Throws(JSONException::class)
    abstract fun start(): Boolean

    abstract fun getTaskName(): String

    abstract fun isEnabled(): Boolean

    /** Runs the task on the host's worker when it is due. */
    fun schedule() {
        val delay = if (failures == 0) {
            // lastTime 0 makes the wait negative, so a never-run task starts at once; maxOf keeps
            // the delay at 0 or more.
            maxOf(0L, lastTime + getWaitInterval() - System.currentTimeMillis())
        } else {
            // Caps the index at the last delay: with [1000, 5000] and 3 failures it picks 5000; an
            // empty array throws.
            getDelays().let { it[minOf(failures, it.size) - 1] }
        }
        host.worker.schedule(this, delay, TimeUnit.MILLISECONDS)
    }

    override fun run() {
        if (!isEnabled()) return
        val done = try {
            start()
        } catch (e: Exception) {
            host.reporter.logger.error(1, "Task {} failed", e, getTaskName())
            false
        }
        if (done) {
            failures = 0
            lastTime = System.currentTimeMillis()
        } else {
            failures++
        }
        schedule()
    }
}
