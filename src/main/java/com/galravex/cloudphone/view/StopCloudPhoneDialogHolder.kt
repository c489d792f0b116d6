/*
 * Shows the stop-cloud-phone confirmation dialog, built and wired like the restart dialog but with
 * an extra checkbox. Pressing OK closes the dialog, stores a flag in private SharedPreferences
 * when the box is ticked, and then calls the registered callback. Cancel only closes it. This
 * class only writes the flag and never clears it.
 */
package com.galravex.cloudphone.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.galravex.cloudphone.R
import security.dialog.view.factory.DialogFactory

class StopCloudPhoneDialogHolder(context: Context?) : View.OnClickListener {

	var context: Context? = null
	var dialog: Dialog? = null
	var dialogHolderClickCallback: DialogHolderClickCallback? = null
	private val cancelTv: TextView
	private val okTv: TextView
	private val promptCheck: CheckBox

	init {
		this.context = context
		val dialogView =
			LayoutInflater.from(context).inflate(R.layout.cp_dialog_stop_cloudphone, null)
		dialog = DialogFactory.createDialog(this.context!!, dialogView!!)
		dialog?.setCancelable(false)
		dialog?.setCanceledOnTouchOutside(false)

		//初始化控件
		cancelTv = dialogView.findViewById<TextView>(R.id.cancelTv)
		okTv = dialogView.findViewById<TextView>(R.id.okTv)
		// The checkbox is read only when OK is pressed, so cancelling ignores its state.
		promptCheck = dialogView.findViewById<CheckBox>(R.id.promptCheck)
		//设置控件监听事件
		cancelTv.setOnClickListener(this@StopCloudPhoneDialogHolder)
		okTv.setOnClickListener(this@StopCloudPhoneDialogHolder)
	}

	fun dismiss() {
		//如果存在上下文并且dialog显示，则关闭
		context?.let {
			// This does nothing when context is null or the dialog is already hidden.
			if (dialog != null && dialog?.isShowing!!) {
				dialog?.dismiss()
			}
		}
	}

	//实现View.OnClickListener接口，设置监听事件
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.cancelTv -> {
				//关闭
				dismiss()
			}
			R.id.okTv -> {
                //关闭
                dismiss()
                //如果勾选了check，保存勾选状态
                if (promptCheck.isChecked) {
                    context?.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
                        ?.run {
                            edit().run {
                                putInt("xqhy_check_state", 1)
                                // commit writes synchronously before the callback runs, so code
                                // reacting to the callback can already read xqhy_check_state as 1.
                                commit()
                            }

                        }
                }
                //回调执行点击事件
                dialogHolderClickCallback?.onHandleClick()
            }
        }
    }

    /**
     * 弹窗点击回调接口
     */
    interface DialogHolderClickCallback {
        /**
         * 点击回调函数
         */
        fun onHandleClick()
    }

    /**
     * 设置对话框点击外面是否可关闭
     *
     * @param cancelable true：点击外面可以关闭；false：不能关闭
     */
    fun setCanceledOnTouchOutside(cancelable: Boolean) {
        // Passing true also enables back-key cancel, which closes the dialog without saving the
        // checkbox or calling back.
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    fun show() {
        //如果存在上下文并且dialog没有显示，则显示
        context?.let {
            if (dialog != null && !dialog?.isShowing!!) {
                dialog?.show()
            }
        }
    }
}
