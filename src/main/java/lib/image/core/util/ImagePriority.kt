package lib.image.core.util

import com.bumptech.glide.util.Executors
import java.util.concurrent.Executor

object ImagePriority {
    /** Image loads are told on the main thread. */
    val callbackExecutor: Executor = Executors.mainThreadExecutor()
}
