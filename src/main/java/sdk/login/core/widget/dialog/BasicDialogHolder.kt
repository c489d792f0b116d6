/*
 * Wraps an inflated info layout in a DialogFactory dialog with a fixed title and two buttons. show
 * sets the message and opens the dialog, and either button closes it through close. Closing
 * dismisses the dialog first, then reports the button to callback, and only the OK button then
 * runs onConfirm.
 */
package sdk.login.core.widget.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.widget.TextView
import com.galravex.lib.util.ProxyUtils
import security.dialog.view.factory.DialogFactory

/** A message with OK and cancel; OK runs onConfirm, and callback hears which button was pressed. */
class BasicDialogHolder(private val activity: Activity) {
    interface BasicDialogCallback {
        fun onHandleCallback(isOkBtn: Boolean)
    }

    var callback: BasicDialogCallback? = null
    var onConfirm: (() -> Unit)? = null

    private val view = LayoutInflater.from(activity).inflate(ProxyUtils.getLayout(activity, "security_dialog_basic_info"), null)
    private val dialog = DialogFactory.createDialog(activity, view)
    private val message: TextView = view.findViewById(ProxyUtils.getControl(activity, "tv_msg"))

    init {
        val title: TextView = view.findViewById(ProxyUtils.getControl(activity, "titleTv"))
        val ok: TextView = view.findViewById(ProxyUtils.getControl(activity, "tv_ok"))
        val cancel: TextView = view.findViewById(ProxyUtils.getControl(activity, "tv_cancel"))
        title.text = "提示"
        ok.setOnClickListener { close(true) }
        cancel.setOnClickListener { close(false) }
    }

    fun show(msg: String) {
        // A finishing or destroyed activity has no window left to show over, so the message is
        // dropped.
        if (activity.isFinishing || activity.isDestroyed) return
        message.text = msg
        // A second show while the dialog is open only replaces the message text.
        if (!dialog.isShowing) dialog.show()
    }

    private fun close(isOkBtn: Boolean) {
        dialog.dismiss()
        callback?.onHandleCallback(isOkBtn)
        if (isOkBtn) onConfirm?.invoke()
    }
}
