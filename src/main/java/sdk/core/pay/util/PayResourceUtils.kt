/*
 * getString turns the name into a resource id through ProxyUtils and reads the text from the
 * context. bindClick adapts a lambda to a click listener.
 */
package sdk.core.pay.util

import android.content.Context
import android.view.View
import com.galravex.lib.util.ProxyUtils

/** The pay screens' strings by resource name, and their click binding. */
object PayResourceUtils {
    @JvmStatic
    fun getString(context: Context, name: String): String = context.getString(ProxyUtils.getString(context, name))

    fun bindClick(view: View, action: () -> Unit) {
        view.setOnClickListener { action() }
    }
}
