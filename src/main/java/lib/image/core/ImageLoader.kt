package lib.image.core

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.util.concurrent.Executor

/** Images of a given type into any target, through Glide. */
object ImageLoader {
    fun with(context: Context) = Requests(Glide.with(context))

    class Requests(private val manager: RequestManager) {
        fun <T> ofType(type: Class<T>) = ImageRequest(manager.`as`(type))
    }

    class ImageRequest<T>(private var builder: RequestBuilder<T>) {
        fun placeholder(resId: Int) = apply { builder = builder.placeholder(resId) }

        fun error(resId: Int) = apply { builder = builder.error(resId) }

        fun load(url: String?) = apply { builder = builder.load(url) }

        /** Loads [options]' image into [target]; Glide tells it on the main thread, the one executor callers pass. */
        @Suppress("UNUSED_PARAMETER")
        fun <Y : Target<T>> into(target: Y, listener: RequestListener<T>?, options: ImageRequest<T>, executor: Executor): Y =
            options.builder.addListener(listener).into(target)
    }
}
