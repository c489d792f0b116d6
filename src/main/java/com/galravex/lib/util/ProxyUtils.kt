package com.galravex.lib.util

import android.content.Context

/**
 * Resource ids by name, in the app's package; 0 when there is none.
 */
object ProxyUtils {
    private fun id(context: Context?, name: String, type: String): Int =
        context?.resources?.getIdentifier(name, type, context.packageName) ?: 0

    @JvmStatic
    fun getControl(context: Context?, name: String) = id(context, name, "id")

    @JvmStatic
    fun getLayout(context: Context?, name: String) = id(context, name, "layout")

    @JvmStatic
    fun getString(context: Context?, name: String) = id(context, name, "string")

    @JvmStatic
    fun getDrawable(context: Context?, name: String) = id(context, name, "drawable")

    @JvmStatic
    fun getAnim(context: Context?, name: String) = id(context, name, "anim")

    @JvmStatic
    fun getColor(context: Context?, name: String) = id(context, name, "color")

    @JvmStatic
    fun getDimen(context: Context?, name: String) = id(context, name, "dimen")
}
