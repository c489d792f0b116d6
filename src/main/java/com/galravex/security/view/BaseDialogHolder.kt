/*
 * Wraps a message dialog built from the layout security_dialog_basic_info. init inflates the
 * layout and looks up the title, message, OK and cancel views by name through ProxyUtils. It also
 * registers itself as the click listener for both buttons. show fills in the texts and displays
 * the dialog. A button click dismisses the dialog and then tells dialogHolderCallback which button
 * was pressed. show and dismiss do nothing once the owning activity is destroyed or finishing.
 */
package com.galravex.security.view

import android.app.Activity
import android.app.Dialog
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.galravex.lib.util.ProxyUtils
import com.galravex.security.R

import security.dialog.view.factory.DialogFactory

/**
 * 弹窗基类
 */
class BaseDialogHolder(context: Activity) : View.OnClickListener {
    var currentActivity: Activity? = null
    var dialog: Dialog? = null
    private var titleTv: TextView? = null
    /**
     * 弹窗内容
     */
    private var dialogContentText: TextView? = null
    /**
     * 确定按钮
     */
    private var tvOk: TextView? = null
    /**
     * 取消按钮
     */
    private var tvCancel: TextView? = null


    var dialogHolderCallback: DialogHolderCallback? = null

    interface DialogHolderCallback {

        fun onHandleCallback(isOkBtn: Boolean)
    }

    init {
        currentActivity = context
        val contentView =
            LayoutInflater.from(context).inflate(
                ProxyUtils.getLayout(currentActivity, "security_dialog_basic_info"),
                null
            )
        dialog = DialogFactory.createDialog(context, contentView)
        titleTv = contentView.findViewById(ProxyUtils.getControl(currentActivity, "titleTv"))
        dialogContentText = contentView.findViewById(ProxyUtils.getControl(currentActivity, "tv_msg"))
        // Lets a long message scroll inside its TextView instead of being cut off.
        dialogContentText?.movementMethod = ScrollingMovementMethod.getInstance()
        tvOk = contentView.findViewById(ProxyUtils.getControl(currentActivity, "tv_ok"))
        tvOk?.setOnClickListener(this)
        tvCancel = contentView.findViewById(ProxyUtils.getControl(currentActivity, "tv_cancel"))
        tvCancel?.setOnClickListener(this)
    }



    /**
     * Each call replaces both texts. The title falls back to "提示" when no title is passed.
     */
    fun show(dialogContentStr: String, titleStr: String = "提示") {
        // Skips a window operation on an activity that is gone or closing.
        if (currentActivity == null || currentActivity?.isDestroyed!! || currentActivity?.isFinishing!!) {
            return
        }

        dialogContentText?.text = dialogContentStr

        titleTv?.text = titleStr

        // A null dialog gives null == false, which is false, so nothing is shown.
        if (dialog?.isShowing == false) {
            dialog?.show()
        }
    }


    fun dismiss() {
        if (currentActivity == null || currentActivity?.isDestroyed!! || currentActivity?.isFinishing!!) {
            return
        }

        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }


    /**
     * One flag controls both the back key and touches outside the dialog.
     */
    fun setCanceledOnTouchOutside(cancelable: Boolean) {
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    /**
     * 设置内容信息的对齐方式
     */
    fun setContentMsgGravity(gravity: Int) {
        dialogContentText?.gravity = gravity
    }

    fun setOKButtonDesc(okButtonDesc: String, cancelButtonDesc: String) {
        tvOk?.text = okButtonDesc
        tvCancel?.text = cancelButtonDesc
    }




    override fun onClick(v: View?) {
        // The clicked view's id is checked against the R.id values, not the ids found through
        // ProxyUtils.
        when (v?.id) {
            R.id.tv_ok -> {
                // The dialog is dismissed before the callback runs, so a callback that calls show
                // again leaves it visible.
                dismiss()
                dialogHolderCallback?.onHandleCallback(true)
            }
            R.id.tv_cancel -> {
                dismiss()
                dialogHolderCallback?.onHandleCallback(false)
            }
        }
    }
}
