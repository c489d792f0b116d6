/*
 * Shows a centred notice about the cloud operating environment with two actions: one exits the
 * game and one jumps to another page. Each action is reported through
 * CloudGameFailedConfigCallback after the popup is dismissed. The constructor inflates the layout,
 * caches its views and wires both click handlers. show then fills in the texts, including a
 * duration formatted as days, hours and minutes, and displays the window. Both handlers do nothing
 * while CloudFeatureFlags.isEnabled() returns true.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import com.galravex.cloudphone.R
import com.galravex.cloudphone.callback.CloudGameFailedConfigCallback

import sdk.storage.CloudFeatureFlags
import sdk.storage.InnerLog

class CloudGameFailedConfigurationPop(
    var activity: Activity,
    var cloudGameFailedConfigCallback: CloudGameFailedConfigCallback
) :
    BasePopWindow() {
    private lateinit var tv_title: TextView
    private lateinit var tv_game_failed_reason: TextView
    private lateinit var tv_not_yet_experienced: TextView
    private lateinit var tv_experienced: TextView
    private lateinit var tv_welfare: TextView
    private lateinit var ll_welfare: LinearLayout
    private lateinit var rl_experienced: RelativeLayout
    private lateinit var iv_gift: ImageView

    init {
        initView()
    }

    /**
     * Outside touches and focus are both turned off, so touching outside does not close the popup
     * and key input stays with the activity underneath.
     */
    private fun initView() {
        //设置裁剪
        this.isClippingEnabled = true
        //设置动画
        this.animationStyle = R.style.cpBasicDialogAnim
        //设置popWindow外部是否可触摸
        this.isOutsideTouchable = false
        //设置popWindow弹出窗体是否可聚焦
        this.isFocusable = false
        //设置宽度
        this.width = FrameLayout.LayoutParams.MATCH_PARENT
        this.contentView =
            LayoutInflater.from(activity).inflate(R.layout.cp_pop_game_failed_configuration, null)
        tv_title = contentView.findViewById<TextView>(R.id.tv_title)
        tv_game_failed_reason = contentView.findViewById<TextView>(R.id.tv_game_failed_reason)
        tv_game_failed_reason = contentView.findViewById<TextView>(R.id.tv_game_failed_reason)
        tv_not_yet_experienced =
            contentView.findViewById<TextView>(R.id.tv_not_yet_experienced)
        tv_experienced = contentView.findViewById<TextView>(R.id.tv_experienced)
        tv_welfare = contentView.findViewById<TextView>(R.id.tv_welfare)
        ll_welfare = contentView.findViewById<LinearLayout>(R.id.ll_welfare)
        rl_experienced = contentView.findViewById<RelativeLayout>(R.id.rl_experienced)
        iv_gift = contentView.findViewById<ImageView>(R.id.iv_gift)
        tv_not_yet_experienced.setOnClickListener {
            // Clicks are ignored while the flag is on; otherwise the popup is dismissed first and
            // exitGame is called after.
            if (CloudFeatureFlags.isEnabled()) {
                return@setOnClickListener
            }
            dismissPopWindow()
            cloudGameFailedConfigCallback.exitGame()
        }
        rl_experienced.setOnClickListener {
            if (CloudFeatureFlags.isEnabled()) {
                return@setOnClickListener
            }
            // The box's current laid-out size is captured so that hiding tv_experienced below does
            // not collapse it; that size is pinned into its layout params and the loading GIF
            // fills the same area.
            mWidth = rl_experienced.width
            mHeight = rl_experienced.height
            InnerLog.log("SDKCloudPhone", "mWidth:$mWidth--mHeight:$mHeight")
            tv_experienced.visibility = View.GONE
            val layoutParams = rl_experienced.layoutParams
            layoutParams.width = mWidth
            layoutParams.height = mHeight
            rl_experienced.layoutParams = layoutParams
            iv_gift.visibility = View.VISIBLE
            // Glide is given the application context, not the activity.
            activity.applicationContext.let {
                Glide.with(it).asGif().load(R.drawable.cp_cloud_loading)
                    .into(iv_gift)
            }
            // The popup is dismissed right after the GIF load starts, and jumpToPage is called
            // afterwards.
            dismissPopWindow()
            cloudGameFailedConfigCallback.jumpToPage()
        }
    }

    /**
     * These initialisers run after the init block and reset both fields to 0, which is harmless
     * because the fields are only written inside the click listener, after construction.
     */
    private var mHeight = 0
    private var mWidth = 0

    /**
     * A call while the popup is already visible returns without touching the texts.
     */
    fun show(activity: Activity, message: String) {
        if (isShowing) {
            return
        }
        tv_title.text = activity.getString(R.string.cloud_operating_environment)
        tv_game_failed_reason.text =
            activity.getString(R.string.cloud_operating_environment_reminder)
        //将时长格式化为 天/时/分
        val durationMillis = 1200000L
        val totalMinutes = durationMillis / 60000
        val totalHours = durationMillis / 3600000
        val days = durationMillis / 86400000
        // The remainders reduce the totals to the hour-of-day and minute-of-hour parts; for
        // example, 90000000 ms would give days 1, hours 25 % 24 = 1 and minutes 1500 % 60 = 0, so
        // "1天1时0分".
        val hours = totalHours % 24
        val minutes = totalMinutes % 60
        val duration = buildString {
            if (days > 0L) {
                append("${days}天")
            }
            if (hours > 0L || days > 0L) {
                append("${hours}时")
            }
            append("${minutes}分")
        }
        // The duration is appended straight after the localised go-to-app string, with no
        // separator.
        tv_experienced.text = activity.getString(R.string.cloud_go_to_app) + duration
        tv_welfare.text = "专属福利"
        // The popup is shown centred over the activity's decor view only after all texts are set.
        this.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
    }
}
