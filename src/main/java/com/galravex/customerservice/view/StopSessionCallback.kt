package com.galravex.customerservice.view

/** The stop-session confirm dialog's answer: OK ends the session in the page and closes the pop. */
internal class StopSessionCallback(
    private val mWebView: CustomerServiceWebView,
    private val pop: BasePopWindow
) : CustomerServiceDialogHolder.DialogHolderCallback {

    override fun onHandleCallback(isOkBtn: Boolean) {
        if (isOkBtn) {
            mWebView.evaluateJavascript("javascript:finallySession()", null)
            pop.dismiss()
        }
    }
}
