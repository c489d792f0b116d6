/*
 * Wraps a loading dialog that has a spinning image and no background dim. The dialog, image and
 * animation are built once in init from the given context. show starts the animation only when the
 * dialog was not already showing, and dismiss clears it before hiding, so repeated calls in either
 * direction do nothing.
 */
package com.galravex.cloudphone.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.galravex.cloudphone.R
import security.dialog.view.factory.DialogFactory

class CPSDKLoadingDialogHolder(var context:Context?) {

    private var dialog: Dialog? = null
    private val loadingIv: ImageView
    private val loadingAnimation: Animation

    init {
        val content = LayoutInflater.from(context).inflate(R.layout.cp_dialog_loading, null)
        // context must be non-null here; the later null checks only matter if the public var is
        // cleared afterwards.
        dialog = DialogFactory.createDialog(context!!, content)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
        //设置背景透明
        dialog?.window?.setDimAmount(0f)

        loadingIv = content.findViewById(R.id.loadingIv)
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.cp_sdk_loading)
        loadingAnimation.interpolator = LinearInterpolator()
    }

    fun dismiss(){
        if (context != null && dialog != null){
            if (dialog?.isShowing == true){
                loadingIv.clearAnimation()
                dialog?.dismiss()
            }
        }
    }

    fun show(){
        if (context != null && dialog != null){
            if (dialog?.isShowing != true){
                dialog?.show()
                loadingIv.startAnimation(loadingAnimation)
            }

        }
    }

    /**
     * Sets back-button and outside-touch cancelling together, replacing the init defaults of true
     * and false.
     */
    fun setCanceledOnTouchOutside(cancelable: Boolean){
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

}
