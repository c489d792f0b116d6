/*
 * Runs a second-granularity timer in which one daemon thread increments a logical tick each
 * second. On each tick it takes due tasks from a priority queue ordered by target tick and posts
 * their actions to the main thread. taskMap, keyed by tag, records live tasks, while the queue is
 * cleaned lazily through each task's cancelled flag. After an action runs, handleTaskCompletion
 * re-queues periodic tasks or drops one-shot ones, and it stops the ticker once the map is empty;
 * a new registration restarts it. The tick count survives stops and resets only in exit().
 */
package com.galravex.lib.global

import android.os.Handler
import android.os.Looper
import com.galravex.lib.util.log.GMLogUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 全局秒级定时器管理类
 */
object GlobalTimerManager {
    const val TAG = "GlobalTimerManager"

    // 内部任务数据类
    private data class Task(
        val taskTag: String,              // 任务名称
        val targetTick: Long,           // “第几秒”执行（绝对计数）
        val period: Long? = null,       // null=一次性；非null=周期任务（秒）
        val action: () -> Unit          // 任务逻辑
    ) : Comparable<Task> {
        /**
         * Written by cancelTask on any thread and read by the scheduler and main threads.
         */
        @Volatile
        var isCancelled: Boolean = false // 是否已取消

        // 按 targetTick 小的优先
        override fun compareTo(other: Task): Int = targetTick.compareTo(other.targetTick)
    }

    // 全局状态
    private val mainHandler = Handler(Looper.getMainLooper())
    private var scheduler: ScheduledExecutorService? = null
    private var scheduledFuture: ScheduledFuture<*>? = null

    // 无界优先队列：按截止“秒”排序（头部是最近要执行的）
    private val taskQueue = PriorityBlockingQueue<Task>()

    // 快速查询/替换任务的映射表（线程安全）
    private val taskMap = ConcurrentHashMap<String, Task>()

    // 全局秒计数（1秒 = 1 tick）
    @Volatile
    private var currentTick: Long = 0L

    /**
     * 初始化调度器（单线程）
     */
    private fun initScheduler() {
        // Recreates the executor after exit() has shut it down and set it to null.
        if (scheduler == null || scheduler!!.isShutdown) {
            scheduler = Executors.newSingleThreadScheduledExecutor { r ->
                Thread(r, TAG).apply {
                    isDaemon = true // 守护线程，不影响进程退出
                }
            }
        }
    }

    /**
     * 启动 ticker（每秒调度一次）；仅在有任务时调用，避免空转
     */
    private fun startTicker() {
        initScheduler()
        // Returns early while a live schedule exists, so repeated registrations never stack
        // several fixed-rate tickers.
        if (scheduledFuture != null && !scheduledFuture!!.isCancelled && scheduler?.isShutdown == false) return
        try {
            // 固定速率：每秒一次
            scheduledFuture =
                scheduler?.scheduleAtFixedRate({ tick() }, 0, 1, TimeUnit.SECONDS)
        } catch (e: RejectedExecutionException) {
            GMLogUtils.e(TAG, "定时器启动失败: ${e.message}")
        }
    }

    /**
     * 停止 ticker（任务全部完成/取消后调用）
     */
    private fun stopTicker() {
        // cancel(false) lets a tick already in progress finish.
        scheduledFuture?.cancel(false)
        scheduledFuture = null
    }

    /**
     * 每秒 Tick：比较逻辑秒，取出到期任务并在主线程执行
     */
    private fun tick() {
        try {
            currentTick++

            // 取出所有到期任务，交给主线程执行
            while (taskQueue.isNotEmpty()) {
                val task = taskQueue.peek() ?: break
                // The head has the smallest target, so stopping at the first future task leaves
                // every later entry pending.
                if (task.targetTick > currentTick) break // 队头未到期

                taskQueue.poll() // 取出一个到期任务
                // Cancelled entries are discarded here, which is where the lazy cleanup happens.
                if (task.isCancelled) continue

                mainHandler.post {
                    try {
                        // Checked again because cancelTask may run between posting and execution.
                        if (!task.isCancelled) {
                            task.action() // 业务逻辑建议尽快返回
                        }
                    } catch (e: Throwable) {
                        GMLogUtils.e(
                            TAG,
                            "Task execution error: ${task.taskTag}--$e"
                        )
                    } finally {
                        // Runs in finally so that a throwing action is still re-queued or removed.
                        handleTaskCompletion(task)
                    }
                }
            }
        } catch (e: Exception) {
            GMLogUtils.e(TAG, "Tick error:$e")
        }
    }

    /**
     * 任务执行后：一次性任务移除；周期任务重新排队
     */
    @Synchronized
    private fun handleTaskCompletion(task: Task) {
        if (task.isCancelled) return

        if (task.period != null) {
            // 周期任务：下一次目标 = now + period，并重新入队
            val nextTask = task.copy(targetTick = currentTick + task.period)
            taskMap[nextTask.taskTag] = nextTask
            taskQueue.offer(nextTask)
        } else {
            // 一次性任务：移除映射表
            taskMap.remove(task.taskTag)
        }

        // 若无任务，停止 ticker，避免空转
        if (taskMap.isEmpty()) {
            stopTicker()
        }
    }

    /**
     * 添加一次性任务（延迟单位：秒）
     */
    fun addTimeTask(taskTag: String, delaySeconds: Long, action: () -> Unit) {
        // The delay is turned into an absolute tick; a delay of 0 fires on the next tick.
        registerTask(Task(taskTag, currentTick + delaySeconds, null, action))
    }

    /**
     * 添加周期性任务（initialDelay/period 单位秒）
     */
    fun addPeriodicTask(taskTag: String, initialDelay: Long, period: Long, action: () -> Unit) {
        registerTask(Task(taskTag, currentTick + initialDelay, period, action))
    }

    /** 统一注册任务（内部使用，减少重复挂载 ticker） */
    @Synchronized
    private fun registerTask(task: Task) {
        // A duplicate tag is ignored with a warning and the original task is kept. To replace a
        // task, cancel it first.
        if (taskMap.putIfAbsent(task.taskTag, task) == null) {
            taskQueue.offer(task)
            GMLogUtils.sdkLog("GlobalTimerManager 注册任务: ${task.taskTag}, 周期: ${task.period}s")
            startTicker()
        } else {
            GMLogUtils.w(TAG, "任务 [${task.taskTag}] 已存在")
        }
    }

    /**
     * 取消任务（标记 + 从映射移除；队列中惰性清理）
     */
    @Synchronized
    fun cancelTask(taskTag: String) {
        // The queued instance stays in the queue until its target tick, when tick() discards it.
        val task = taskMap.remove(taskTag)
        if (task != null) {
            task.isCancelled = true
            GMLogUtils.sdkLog("GlobalTimerManager 取消任务: $taskTag")
        }
        if (taskMap.isEmpty()) {
            stopTicker()
        }
    }

    /**
     * 查询任务是否已调度
     */
    fun isTaskScheduled(taskTag: String): Boolean = taskMap.containsKey(taskTag)

    /**
     * 销毁
     */
    fun exit() {
        stopTicker()
        scheduler?.shutdown()
        scheduler = null

        taskQueue.clear()
        taskMap.clear()

        currentTick = 0L
        // Drops actions already posted but not yet run, so due tasks are skipped.
        mainHandler.removeCallbacksAndMessages(null)

        GMLogUtils.sdkLog("GlobalTimerManager 已销毁")
    }
}
