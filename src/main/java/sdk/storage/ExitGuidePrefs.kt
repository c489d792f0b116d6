/*
 * Reads and writes a per-user integer for the exit guide in the xqhy_cp_SDK preferences, keyed by
 * the logged-in uid.
 */
package sdk.storage

import android.content.Context

object ExitGuidePrefs {


    fun getShowTime(context: Context): Int {
        // Without a login result the read returns 0 and the write does nothing, so no value is
        // stored under a key lacking the uid.
        return if (CloudPhoneState.loginResultBean != null)
            context.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
                .getInt("KEY_SDK_EXIT_GUIDE" + (CloudPhoneState.loginResultBean?.uid), 0)
        else {
            InnerLog.log("SDKCloudPhone", "getShowTime")
            0
        }
    }

    fun setShowTime(context: Context, value: Int) {
        if (CloudPhoneState.loginResultBean != null) {
            val editor = context.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE).edit()
            editor.putInt("KEY_SDK_EXIT_GUIDE" + (CloudPhoneState.loginResultBean?.uid), value)
            editor.commit()
            InnerLog.log("SDKCloudPhone", "setShowTime:$value")
        }
    }
}
