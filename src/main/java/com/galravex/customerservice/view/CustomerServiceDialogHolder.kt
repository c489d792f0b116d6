package com.galravex.customerservice.view

import android.app.Activity
import android.app.Dialog
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galravex.customerservice.R
import security.dialog.view.factory.DialogFactory

/**
 * 客服中心的对话框
 */
class CustomerServiceDialogHolder(context: Activity) : View.OnClickListener {

    var currentActivity: Activity? = null

    var dialogHolderCallback: DialogHolderCallback? = null

    private var dialogContextText: TextView?= null

    private var titleTv: TextView ?= null

    private var tvOk:TextView?=null

    private var tvCancel:TextView?=null

    var dialog: Dialog? = null

    init {
        currentActivity = context
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_customer_service, null)
        dialog = DialogFactory.createDialog(context, dialogView)

        titleTv = dialogView.findViewById(R.id.titleTv)

        dialogContextText = dialogView.findViewById(R.id.tv_msg)
        dialogContextText?.movementMethod = ScrollingMovementMethod.getInstance()

        tvOk = dialogView.findViewById(R.id.tv_ok)
        tvOk?.setOnClickListener(this)

        tvCancel= dialogView.findViewById(R.id.tv_cancel)
        tvCancel?.setOnClickListener(this)
    }

    fun setOKButtonDesc(okButtonDesc:String,cancelButtonDesc: String){
        tvOk?.text = okButtonDesc
        tvCancel?.text = cancelButtonDesc
    }

    /**
     * 对话框显示 这里只需要设置提示内容  标题 默认为提示
     */
    fun show(dialogContentStr: String, titleStr: String = "提示") {
        // Both checks compare with false, so a null activity also shows nothing. Showing a dialog
        // on a destroyed or finishing activity throws a window token error.
        if (currentActivity?.isDestroyed == false &&
            currentActivity?.isFinishing == false
        ) {
            dialogContextText?.text = dialogContentStr
            titleTv?.text = titleStr
            // Text is updated even when the dialog is already showing. Only the show call is
            // skipped, so a repeat call just refreshes the content.
            if (dialog?.isShowing == false) {
                dialog?.show()
            }
        }
    }

    /**
     * Same lifecycle guard as show, plus it only dismisses a dialog that is actually showing.
     */
    private fun dismiss(){
        if (currentActivity?.isDestroyed == false &&
            currentActivity?.isFinishing == false &&
            dialog?.isShowing == true
        ) {
            dialog?.dismiss()
        }
    }

    fun setContentMsgGravity(gravity: Int){
        dialogContextText?.gravity = gravity
    }

    fun setCanceledOnTouchOutside(cancelable: Boolean){
        // A single flag sets both back-key cancelling and outside-touch cancelling.
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_ok->{
                // The dialog is closed before the callback runs, so the callback sees it
                // dismissed. Clicks on other ids are ignored.
                dismiss()
                dialogHolderCallback?.onHandleCallback(true)
            }
            R.id.tv_cancel->{
                dismiss()
                dialogHolderCallback?.onHandleCallback(false)
            }
        }
    }

    interface DialogHolderCallback {
        fun onHandleCallback(isOkBtn: Boolean)
    }

}
