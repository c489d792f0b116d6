/*
 * All three names give the same result. Adding 0.5 rounds, e.g. 10 dp at density 2.75 gives 28 px.
 */
package sdk.common.util

import android.content.res.Resources

/** dp to pixels on this device's screen. */
object DensityUtil {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp(dp: Float): Int = dp2px(dp)

    @JvmStatic
    fun dpToPx(dp: Float): Int = dp2px(dp)
}
