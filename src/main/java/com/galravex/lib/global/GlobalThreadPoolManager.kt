/*
 * Runs database work one task at a time on a single named worker thread and delivers each result
 * or exception to the main thread through a Handler. executeDbTask wraps the caller's lambda with
 * timing logs and exception handling. It rebuilds the executor if exit() has shut it down, then
 * queues the wrapped task. Callbacks run on the main thread inside their own try/catch, so a
 * throwing callback is logged instead of propagating. exit() stops the pool, waiting a bounded
 * time for queued work.
 */
package com.galravex.lib.global

import android.os.Handler
import android.os.Looper
import com.galravex.lib.util.log.GMLogUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object GlobalThreadPoolManager {

    private const val TAG = "GlobalThreadPoolManager"

    @Volatile
    private var executorDbRef: ExecutorService = createSingleDbExecutor()

    private val mainHandler = Handler(Looper.getMainLooper())

    private fun createSingleDbExecutor(): ExecutorService {
        // corePoolSize=1, maxPoolSize=1, keepAliveTime=60秒
        val executor = ThreadPoolExecutor(
            1, 1, 60L, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            object : ThreadFactory {
                override fun newThread(r: Runnable): Thread = Thread(r, TAG)
            },
            ThreadPoolExecutor.CallerRunsPolicy()
        )
        // After 60 idle seconds the only thread ends, and the next execute starts a new one, so an
        // idle pool keeps no thread alive.
        executor.allowCoreThreadTimeOut(true)
        // This handler is the one in effect. A rejected task logs a warning and then runs
        // synchronously on the submitting thread, including its timing and callback posting.
        // Because the queue is unbounded, a running pool queues tasks instead of rejecting them.
        executor.rejectedExecutionHandler = RejectedExecutionHandler { r, _ ->
            // 任务被拒绝时，降级到调用线程处理
            GMLogUtils.w(TAG, "任务被拒绝执行，尝试在调用线程运行")
            r.run()
        }
        return executor
    }


    /**
     * 提交数据库任务。
     * 底层是 ExecutorService 的串行队列。
     *
     * @param taskName 任务名称（用于日志）
     * @param task 任务逻辑，在IO线程执行，返回结果 T
     * @param callback 成功回调，在主线程执行
     * @param errorCallback 错误回调，在主线程执行
     */
    fun <T> executeDbTask(
        taskName: String = "Unknown",
        task: () -> T,
        callback: ((T) -> Unit)? = null,
        errorCallback: ((Exception) -> Unit)? = null
    ) {

        // Only Exception is caught, so an Error thrown by task escapes the wrapper and neither
        // callback is posted.
        val wrappedTask = Runnable {
            val currentThreadName = Thread.currentThread().name
            val start = System.currentTimeMillis()
            GMLogUtils.d(TAG, "[$currentThreadName] >>> 任务开始 [$taskName]")
            try {
                // 1. 在工作线程（Single线程）中执行耗时逻辑
                val result = task()

                // The cost covers only task(), not the later main-thread callback.
                val cost = System.currentTimeMillis() - start
                GMLogUtils.d(TAG, "[$currentThreadName] <<< 任务完成 [$taskName]，耗时: $cost ms")

                // 2. 成功：回调主线程
                callback?.let { cb ->
                    mainHandler.post {
                        try {
                            cb(result)
                        } catch (e: Exception) {
                            GMLogUtils.e(
                                TAG,
                                "[$currentThreadName] 任务[$taskName] 的主线程回调发生异常:$e"
                            )
                        }
                    }
                }

            } catch (e: Exception) {
                // 3. 失败：直接走错误分支，回调主线程
                errorCallback?.let { ecb ->
                    mainHandler.post {
                        try {
                            ecb(e)
                        } catch (ex: Exception) {
                            GMLogUtils.e(
                                TAG,
                                "[$currentThreadName] 任务[$taskName] 的主线程回调发生异常:$ex"
                            )
                        }
                    }
                }
            }
        }

        // 防御性检查：如果executorDbRef已被关闭，尝试重建
        var executor = executorDbRef
        // After exit(), the next submission builds a fresh executor, so callers never need to
        // reinitialise the pool themselves.
        if (executor.isShutdown) {
            GMLogUtils.w(TAG, "检测到线程池已关闭，正在重建...")
            executor = createSingleDbExecutor()
            executorDbRef = executor
        }

        try {
            // execute 会自动将 wrappedTask 放入队列等待
            executor.execute(wrappedTask)
        } catch (e: RejectedExecutionException) {
            GMLogUtils.e(TAG, "任务提交失败: $taskName:$e")
            // This post calls errorCallback directly, without the try/catch that the wrapped task
            // uses.
            errorCallback?.let { mainHandler.post { it(e) } }
        }
    }

    /**
     * Blocks the caller for up to 5 seconds while queued tasks drain, then interrupts whatever is
     * still running. If the wait itself is interrupted, it forces shutdown and restores the
     * interrupt flag.
     */
    fun exit() {
        executorDbRef.shutdown()
        try {
            if (!executorDbRef.awaitTermination(5, TimeUnit.SECONDS)) {
                executorDbRef.shutdownNow()
            }
        } catch (e: InterruptedException) {
            executorDbRef.shutdownNow()
            Thread.currentThread().interrupt()
        }

        GMLogUtils.d(TAG, "executorDbRef 线程池: 关闭")
    }

}
