/*
 * Wraps a two-button confirmation dialog built from cp_dialog_restart_device. The constructor
 * creates and wires the dialog, show and dismiss toggle it, and only the OK button reaches the
 * registered callback, after the dialog has closed.
 */
package com.galravex.cloudphone.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galravex.cloudphone.R
import security.dialog.view.factory.DialogFactory

class RestartDeviceDialogHolder(context: Context?) : View.OnClickListener {

	var context: Context? = null
	var dialog: Dialog? = null
	var dialogHolderClickCallback: DialogHolderClickCallback? = null
	private val cancelTv: TextView
	private val okTv: TextView

	init {
		this.context = context
		val dialogView =
			LayoutInflater.from(context).inflate(R.layout.cp_dialog_restart_device, null)
		// Construction fails on a null context, so once init finishes the dialog field is set.
		dialog = DialogFactory.createDialog(this.context!!, dialogView!!)
		// Back press and outside taps are both off by default, so the two buttons are the only way
		// to close it until setCanceledOnTouchOutside(true) is called.
		dialog?.setCancelable(false)
		dialog?.setCanceledOnTouchOutside(false)

		//初始化控件
		cancelTv = dialogView.findViewById<TextView>(R.id.cancelTv)
		okTv = dialogView.findViewById<TextView>(R.id.okTv)
		//设置控件监听事件
		cancelTv.setOnClickListener(this@RestartDeviceDialogHolder)
		okTv.setOnClickListener(this@RestartDeviceDialogHolder)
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
			// Dismissal runs before the callback, so the callback sees a closed dialog.
			R.id.okTv -> {
				//关闭
				dismiss()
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
		// Both flags follow one argument, so true also lets the back key close the dialog, and
		// then no callback runs.
		dialog?.setCancelable(cancelable)
		dialog?.setCanceledOnTouchOutside(cancelable)
	}

	fun show() {
		//如果存在上下文并且dialog没有显示，则显示
		context?.let {
			// The isShowing check keeps a second show call on a visible dialog from doing
			// anything.
			if (dialog != null && !dialog?.isShowing!!) {
				dialog?.show()
			}
		}
	}
}
