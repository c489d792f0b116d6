package com.galravex.login

import android.app.Activity
import sdk.login.core.widget.dialog.BasicDialogHolder

/** The account being logged off: OK logs in with one key again, this time cancelling the log-off. */
class LogOffDialogListener(private val activity: Activity) : BasicDialogHolder.BasicDialogCallback {
    override fun onHandleCallback(isOkBtn: Boolean) {
        if (isOkBtn) SDKLoginManager.quickLogin?.prefetchMobileNumber(YiDunPrefetchCallback(1, activity))
    }
}
