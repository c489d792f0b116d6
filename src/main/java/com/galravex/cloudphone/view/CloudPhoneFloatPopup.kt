/*
 * Shows a draggable floating ball as a PopupWindow over the current activity, with a tip bubble
 * beside it and an unread-count badge. Touches on the icon drive dragging, tapping and edge
 * snapping, and every move goes through updatePosition, which stores mShowX/mShowY, moves the
 * window and repositions the TipManager tip. After each interaction, sendMessage arms a delayed
 * handler message that collapses the ball half off-screen through displayHalf, while displayAll
 * and displaySelf slide it back to full view. show() reads the login result for config, icon and
 * badge, sets size and start position, then posts the actual showAtLocation and starts the
 * collapse timer. Taps open child popups, and several methods build analytics maps sent through
 * SDKCloudPhoneManager.eventDataReport.
 */
package com.galravex.cloudphone.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galravex.cloudphone.R
import com.galravex.cloudphone.SDKCloudPhoneManager
import com.galravex.cloudphone.callback.CloudExitGuideCallback
import com.galravex.cloudphone.util.CloudPhoneUrlConstant
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.util.GMToastUtils

import java.util.HashMap

import kotlin.math.abs

import sdk.cloud.core.report.ClickReportRequest
import sdk.common.util.DensityUtil
import sdk.storage.InnerLog
import sdk.storage.AppNameCache
import sdk.storage.CloudPhoneState

/**
 * Instances are meant to be reached through getInstance. A null activity argument makes init fall
 * back to the context holder's context, cast to Activity.
 */
class CloudPhoneFloatPopup(
    activity: Activity?
) : PopupWindow(), View.OnClickListener {

    companion object {
        private const val TAG = "SDKCloudPhone"
        /**
         * The single instance is kept here and cleared by release, so the next getInstance call
         * builds a fresh popup.
         */
        private var mFloatPop: CloudPhoneFloatPopup? = null
        private var currentActivity: Activity? = null

        /**
         * The activity is stored only when a new popup is created. Later calls with a different
         * activity return the existing instance and leave currentActivity unchanged.
         */
        @JvmStatic
        fun getInstance(currentActivity: Activity?): CloudPhoneFloatPopup {
            if (mFloatPop == null) {
                this.currentActivity = currentActivity
                mFloatPop = CloudPhoneFloatPopup(currentActivity)
            }
            return mFloatPop!!
        }

        /**
         * These child popups are created lazily on first use, reused afterwards, and nulled in
         * release.
         */
        private var mUserCloudPhonePop: UserCloudPhonePop? = null
        private var mUserCustomerPop: UserCustomerPop? = null
        private var mcloudsdkGuidePop: CloudsdkGuidePop? = null
        /**
         * Starts as 54dp in pixels, is replaced by the icon's measured width after layout, and is
         * set again by setFloatIconSize. Because it lives in the companion, its value outlives any
         * one instance.
         */
        @JvmField
        var mFloatIconSize = DensityUtil.dpToPx(54f)
    }

    /**
     * Duration in milliseconds shared by the slide, scale and alpha animations.
     */
    private val mAnimationTime = 200
    private var mDeviceRotation = 0
    /**
     * A flag only: showMenu sets it and hideMenu clears it. The touch handling reads it to decide
     * whether a press closes the menu.
     */
    private var menuIsShowing = false
    /**
     * Starts true, so the first collapse after show() also hides the tip shown there. After that,
     * it is true only while a tip was shown with followDismiss = true, and the handler resets it
     * once used.
     */
    private var isFollowFloatDismiss = true
    private var isShowAllFloatIcon = false
    /**
     * Set when a collapse animation starts and cleared when an expand starts. ACTION_DOWN reads it
     * to decide whether a press must first expand the ball.
     */
    private var mFloatPopDimiss = false
    /**
     * True while displayAll or displaySelf is sliding the ball out. ACTION_UP leaves menu opening
     * to displayAll's end listener while it is set.
     */
    private var mShowAnimationExecuting = false
    private var mAnimationExecuting = false
    /**
     * Collapse delay in milliseconds. sendMessage replaces it with a positive login-config value,
     * and that value then stays for later calls.
     */
    private var mFloatPopDismissTime = 3000
    /**
     * Reset on each ACTION_DOWN and set on ACTION_UP when no drag happened, so displayAll can open
     * the menu once its expand finishes.
     */
    private var mClickEvent = false
    private var mSafeAreaHeight = 0

    /**
     * Starts with defaults and is replaced in show() when the login result carries a float config.
     */
    @JvmField
    var floatConfig = FloatConfig()
    @JvmField
    var tipConfig: TipConfig? = null
    private val rootLayout: RelativeLayout
    private val mIvFloatIcon: ImageView
    private val msgSizeTv: TextView
    private var tipsLayout: RelativeLayout
    private var tipsTv: TextView
    private var closeTipIv: ImageView
    /**
     * Created in init from currentActivity. It follows the ball through updatePosition and is
     * hidden by hideTip.
     */
    private lateinit var tipManager: TipManager

    /**
     * A tap on the ball itself is handled in the touch listener set in setListener, which returns
     * true for every event, so the floatIv branch has nothing to do.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.floatIv -> {
            }
            // hideTipsView(true) asks for a re-snap after the tip fades. The user window then
            // opens and the click is reported with the tip button name.
            R.id.tipsTv -> {
                hideTipsView(true)
                showUserCloudPhoneWindow()
                clickPopReport("提示框")
            }
            R.id.closeTipIv -> {
                hideTipsView(true)
            }
        }

    }

    /**
     * Runs on the main looper, so the collapse animations start on the UI thread. Any message
     * collapses the ball; sendMessage only ever posts what = 0, and arg1/arg2 are not read here.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            hideMenu()
            displayHalf()
            // A tip shown with followDismiss = true is hidden together with the collapse, and the
            // flag resets so later collapses leave tips alone.
            if (isFollowFloatDismiss) {
                isFollowFloatDismiss = false
                hideTipsView(false)
            }
        }
    }

    /**
     * Kept so a later showTipsView can remove the pending auto-hide of an earlier tip.
     */
    private var hideTipsRunnable: Runnable? = null

    /**
     * Width and height are read once in init and are not refreshed afterwards.
     */
    private val mScreenWidth: Int
    private val mScreenHeight: Int
    /**
     * Left and top of the window in pixels, always measured from the left edge. updatePosition,
     * changeLocation and setInitialFloatPosition write them.
     */
    private var mShowX = 0
    private var mShowY = 80

    /**
     * Returns the width of the decor view's visible display frame, which can be narrower than the
     * full display when system UI takes space at the sides. currentActivity must already be set.
     */
    private fun getScreenWidthX(): Int {
        val rootView = currentActivity!!.window.decorView
        val outRect = Rect()
        rootView.getWindowVisibleDisplayFrame(outRect)
        return outRect.width()
    }

    /**
     * Slides the ball so only collapsedVisibleScale of the icon stays on screen on its current
     * side, then shrinks it. Example: with a width of 1080, an icon of 150 and a scale of 0.5, the
     * right-side target is 1080 - 75 = 1005 and the left-side target is -75, which only works
     * because clipping is disabled on the window.
     */
    private fun displayHalf() {
        val leftX = mShowX
        val animator: ValueAnimator
        // The side is chosen from the window's left x against half the width, not from the ball's
        // centre.
        val value = (if (leftX > mScreenWidth / 2) {
            mScreenWidth - mFloatIconSize * floatConfig.collapsedVisibleScale
        } else {
            -mFloatIconSize * (1.0f - floatConfig.collapsedVisibleScale)
        }).toInt()
        animator = ValueAnimator.ofInt(leftX, value)
        animator.duration = mAnimationTime.toLong()
        animator.addUpdateListener { animation ->
            val currentX = animation.animatedValue as Int
            updatePosition(currentX, mShowY)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Set at the start of the animation, so a press during the collapse already
                // expands the ball again.
                mFloatPopDimiss = true
                mAnimationExecuting = true
            }

            override fun onAnimationEnd(animation: Animator) {
                mAnimationExecuting = false
                // Shrinking waits for the slide to finish, so the two motions run in sequence.
                scaleBall(mIvFloatIcon, floatConfig.collapseScale, mAnimationTime.toLong())
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
        // 使用配置化的半隐藏状态透明度
        contentView.animate()
            .alpha(floatConfig.collapseAlpha)
            .setDuration(mAnimationTime.toLong())
            .start()
        // Set as soon as the animation starts, not when it ends.
        isShowAllFloatIcon = false
    }

    /**
     * 显示完整悬浮球
     */
    private fun displayAll() {
        // Expands the ball back to the edge it sits on. On the right, it uses rootLayout's full
        // width rather than the icon size, so any visible tip stays on screen.
        val leftX = mShowX
        val animator: ValueAnimator
        val value = if (leftX > mScreenWidth / 2) {
            mScreenWidth - rootLayout.width
        } else {
            0
        }

        animator = ValueAnimator.ofInt(leftX, value)
        animator.duration = mAnimationTime.toLong()
        animator.addUpdateListener { animation ->
            val currentX = animation.animatedValue as Int
            updatePosition(currentX, mShowY)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mFloatPopDimiss = false
                mShowAnimationExecuting = true
                mAnimationExecuting = true
            }

            override fun onAnimationEnd(animation: Animator) {
                mShowAnimationExecuting = false
                mAnimationExecuting = false
                // 动画结束后恢复到强调状态的大小
                scaleBall(mIvFloatIcon, floatConfig.highlightScale, mAnimationTime.toLong())
                // If the press expanded a collapsed ball and the finger lifted as a tap before
                // this ran, ACTION_UP skipped showMenu. The menu opens here instead, and the
                // collapse timer is re-armed.
                if (mClickEvent) {
                    showMenu()
                    sendMessage()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()

        // 使用配置化的强调状态透明度
        contentView.animate()
            .alpha(floatConfig.highlightAlpha)
            .setDuration(mAnimationTime.toLong())
            .start()

        isShowAllFloatIcon = true
    }

    /**
     * 显示完整悬浮球
     */
    private fun displaySelf() {
        // Same slide and fade as displayAll, but it ignores mClickEvent, marks the ball fully
        // shown only at the end, and always re-arms the collapse timer. Tips and the unread badge
        // use it.
        InnerLog.d(TAG, "rootLayout.getWidth()-${rootLayout.width}--${mFloatIconSize}")
        val leftX = mShowX
        val animator: ValueAnimator
        val value = if (leftX > mScreenWidth / 2) {
            mScreenWidth - rootLayout.width
        } else {
            0
        }
        animator = ValueAnimator.ofInt(leftX, value)
        animator.duration = mAnimationTime.toLong()
        animator.addUpdateListener { animation ->
            val currentX = animation.animatedValue as Int
            updatePosition(currentX, mShowY)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mFloatPopDimiss = false
                mShowAnimationExecuting = true
                mAnimationExecuting = true
            }

            override fun onAnimationEnd(animation: Animator) {
                mShowAnimationExecuting = false
                mAnimationExecuting = false
                isShowAllFloatIcon = true
                // 动画结束后恢复到强调状态的大小
                scaleBall(mIvFloatIcon, floatConfig.highlightScale, mAnimationTime.toLong())
                // Arms the collapse, so a ball revealed for a tip or badge folds away again after
                // the delay.
                sendMessage()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
        // 使用配置化的强调状态透明度
        contentView.animate()
            .alpha(floatConfig.highlightAlpha)
            .setDuration(mAnimationTime.toLong())
            .start()
    }

    /**
     * 拖拽判定阈值
     */
    private val mTouchSlop: Int
    /**
     * Installs the drag, tap and snap handling on the icon. Called once from init.
     */
    private fun setListener() {
        InnerLog.d(TAG, "mFloatIconSize=${mFloatIconSize}")

        // post runs after the first layout pass, so the measured pixel width replaces the 54dp
        // default.
        mIvFloatIcon.post {
            // 等待布局完成后获取实际尺寸
            mFloatIconSize = mIvFloatIcon.width
            InnerLog.d(TAG, "mFloatIconSize=-2-${mFloatIconSize}")
        }
        mIvFloatIcon.setOnTouchListener(object : View.OnTouchListener {
            // The fields below hold state for one gesture and are reset on each ACTION_DOWN.
            private var rawX = 0f
            private var rawY = 0f // 原始触摸坐标
            private var downRawX = 0f
            private var downRawY = 0f      // 按下时坐标
            private var prevRawX = 0f
            private var prevRawY = 0f      // 上一次事件坐标
            private var targetX = 0
            private var targetY = 0        // 新位置坐标
            private var wasMenuShowing = false // 记录菜单显示状态
            private var hasDragged = false    // 是否发生过拖动

            override fun onTouch(v: View, event: MotionEvent): Boolean {

                // 计算原始坐标
                rawX = event.rawX
                rawY = event.rawY

                when (event.action) {
                    // 按下事件
                    MotionEvent.ACTION_DOWN -> {
                        InnerLog.i(TAG, "action:ACTION_DOWN")

                        // 记录初始位置和状态
                        downRawX = event.rawX
                        downRawY = event.rawY
                        prevRawX = event.rawX  // 初始化上一次坐标
                        prevRawY = event.rawY

                        wasMenuShowing = false
                        mClickEvent = false
                        hasDragged = false  // 重置拖动标记

                        // Cancels a pending collapse while the finger is down. Each branch of
                        // ACTION_UP arms a new one.
                        removeAllMessages()

                        // 处理悬浮球显示状态
                        if (mFloatPopDimiss) {
                            // A collapsed ball expands on press. Otherwise an open menu flag is
                            // cleared and remembered, so the following tap does not reopen it.
                            displayAll()
                        } else if (menuIsShowing) {
                            wasMenuShowing = true
                            hideMenu()
                        }
                    }

                    // 移动事件
                    MotionEvent.ACTION_MOVE -> {

                        // 总移动距离检查
                        val totalDx = rawX - downRawX
                        val totalDy = rawY - downRawY

                        // 只有总移动超过阈值才认为是拖动
                        if (abs(totalDx) < mTouchSlop && abs(totalDy) < mTouchSlop) {
                            // 更新上一次坐标后继续
                            prevRawX = rawX
                            prevRawY = rawY
                            // Movement within the touch slop is consumed without moving the
                            // window. The previous point still advances, so the first real drag
                            // step measures only from the last event instead of jumping by the
                            // whole slop.
                            return true
                        }

                        // 计算相对位移
                        val dx = rawX - prevRawX
                        val dy = rawY - prevRawY

                        // 更新上一次坐标
                        prevRawX = rawX
                        prevRawY = rawY

                        // Once set, this stays true until the next ACTION_DOWN, even if the finger
                        // comes back inside the slop.
                        hasDragged = true

                        // 计算新位置
                        targetX = (mShowX + dx).toInt().clamp(0, mScreenWidth - v.width)
                        // The clamp uses the icon view's size, not the window's. Example: with a
                        // width of 1080 and an icon of 150, x stays within 0 to 930.
                        targetY = (mShowY + dy).toInt().clamp(0, mScreenHeight - v.height)


                        // 更新位置
                        updatePosition(targetX, targetY)
                    }


                    // Clears the menu flag and re-arms the collapse when the window reports a
                    // touch outside it.
                    MotionEvent.ACTION_OUTSIDE -> {
                        InnerLog.d(TAG, "ACTION_OUTSIDE")
                        if (menuIsShowing) {
                            wasMenuShowing = true
                            hideMenu()
                            sendMessage()
                        }
                    }

                    // 抬起事件
                    MotionEvent.ACTION_UP -> {
                        // A gesture with no drag counts as a tap and sets mClickEvent.
                        InnerLog.i(TAG, "action:ACTION_UP:$rawX,$rawY")
                        // 如果没有拖动，则判定为点击
                        if (!hasDragged) {
                            mClickEvent = true
                        }
                        // 点击处理逻辑
                        if (mClickEvent) {
                            // 上报点击悬浮球事件
                            clickPopReport("悬浮球")
                            // Sends a click request with an empty body, in addition to the
                            // analytics event above.
                            clickHoverBall()
                            // The menu opens here only if it was not open at press time and no
                            // expand is running. A running expand opens it from its end listener
                            // instead.
                            if (!wasMenuShowing && !mShowAnimationExecuting) {
                                showMenu()
                                sendMessage()
                            }
                            // A tap on an already open menu only closed the flag at ACTION_DOWN,
                            // so here it just restarts the collapse timer.
                            if (wasMenuShowing) {
                                sendMessage()
                            }
                        } else {
                            // 吸附到屏幕边缘
                            targetX = if (rawX < mScreenWidth / 2) 0 else mScreenWidth - v.width

                            InnerLog.d(
                                TAG,
                                "leftH-" + getLeftSafeHeight() + "-RH-" + getRightSafeHeight()
                            )
                            // snapToEdge picks the side from the ball's centre and then collapses.
                            // The timer armed next can fire a second collapse later.
                            snapToEdge()
                            sendMessage()
                        }
                    }
                }
                // Returning true for every event stops the view's own click handling from running.
                return true
            }

            // 辅助函数：限制值在指定范围内
            private fun Int.clamp(min: Int, max: Int): Int {
                // Example: 1200 clamped to 0..930 gives 930. If max is below min, min wins,
                // because max is applied last.
                return Math.max(min, Math.min(this, max))
            }
        })
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
     * is not found.
     */
    private fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            return context.resources.getDimensionPixelSize(resourceId)
        }
        return 0
    }

    /**
     * The order matters. currentActivity must be set before TipManager and getScreenWidthX use it,
     * and the views must be inflated before setListener attaches to them.
     */
    init {
        var act = activity
        if (act == null) {
            currentActivity = SDKContextHolder.getContext() as Activity
            act = SDKContextHolder.getContext() as Activity
        }
        // Uses currentActivity, which getInstance or the fallback above has set, rather than the
        // local act.
        tipManager = TipManager(currentActivity!!)

        mScreenHeight = act.resources.displayMetrics.heightPixels
        mScreenWidth = getScreenWidthX()

        val floatView = LayoutInflater.from(act).inflate(R.layout.cp_pop_sdk_float, null)
        rootLayout = floatView.findViewById(R.id.rootLayout)
        mIvFloatIcon = floatView.findViewById(R.id.floatIv)
        mIvFloatIcon.setOnClickListener(this)
        msgSizeTv = floatView.findViewById(R.id.msgSizeTv)

        tipsLayout = floatView.findViewById(R.id.tipsLayout)
        tipsTv = floatView.findViewById(R.id.tipsTv)
        tipsTv.setOnClickListener(this)
        closeTipIv = floatView.findViewById(R.id.closeTipIv)
        closeTipIv.setOnClickListener(this)

        contentView = floatView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not focusable, so keys and input stay with the activity. Disabled clipping lets the
        // window sit partly off-screen, as displayHalf's negative or overflowing x requires.
        isFocusable = false
        // A transparent background drawable is set explicitly for the popup.
        setBackgroundDrawable(ColorDrawable(0x00000000))
        isOutsideTouchable = false
        isClippingEnabled = false

        // 默认显示在左上角
        mShowX = 0
        mShowY = 80

        // The touch slop is used as the drag threshold.
        mTouchSlop = ViewConfiguration.get(act).scaledTouchSlop

        setListener()
        // Starts with the menu flag cleared.
        hideMenu()
    }

    /**
     * Cancels a pending collapse without scheduling a new one.
     */
    private fun removeAllMessages() {
        mHandler.removeMessages(0)
    }

    /**
     * Keeps at most one pending collapse: any earlier one is removed before the new one is posted.
     * Example: autoCollapseDelayMillis 5000 gives a 5 s delay, while null or 0 keeps the last
     * value, 3000 by default.
     */
    private fun sendMessage() {
        mHandler.removeMessages(0)
        val message = mHandler.obtainMessage()
        message.what = 0
        message.arg1 = mShowX
        message.arg2 = mShowY
        val loginResultBean = CloudPhoneState.loginResultBean
        if (null != loginResultBean && null != loginResultBean.floatConfig) {
            if (null != loginResultBean.floatConfig!!.autoCollapseDelayMillis && loginResultBean.floatConfig!!.autoCollapseDelayMillis!!.toInt() > 0) {                // 使用登录请求返回的悬浮球自动收起延时毫秒
                mFloatPopDismissTime = loginResultBean.floatConfig!!.autoCollapseDelayMillis!!.toInt()

                InnerLog.d(TAG, "mFloatPopDismissTime--$mFloatPopDismissTime")
            }
        }
        mHandler.sendMessageDelayed(message, mFloatPopDismissTime.toLong())

    }

    /**
     * Only clears the flag and does not dismiss any child popup.
     */
    fun hideMenu() {
        menuIsShowing = false
    }

    /**
     * The menu is the user cloud phone window. Note that showUserCloudPhoneWindow calls hideMenu,
     * so the flag is false again once this returns.
     */
    private fun showMenu() {
        this.menuIsShowing = true
        showUserCloudPhoneWindow()
    }

    fun refreshUserCloudPhonePop() {
        mUserCloudPhonePop?.loadUrl()
    }

    /**
     * Sends the ball display event. It returns silently when there is no login result or no
     * activity in CloudPhoneState.
     */
    private fun showPopReport() {
        val loginResult = CloudPhoneState.loginResultBean ?: return
        val context = CloudPhoneState.activity ?: return

        val hashMap = HashMap<String, String>()
        hashMap["user_id"] = SDKCloudPhoneManager.getUnknownStr(loginResult.uid)
        hashMap["user_name"] = SDKCloudPhoneManager.getUnknownStr(loginResult.username)
        hashMap["cloud_appid"] = SDKCloudPhoneManager.getUnknownStr(CloudPhoneState.cloudAppId)
        hashMap["role_game_id"] = SDKCloudPhoneManager.getUnknownStr(CloudPhoneState.gameId)

        // The app label is looked up once and cached in AppNameCache. The finally block stores a
        // fixed fallback label when the lookup throws or yields an empty name.
        var appName: String? = AppNameCache.appName
        if (TextUtils.isEmpty(appName)) {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getApplicationInfo(context.packageName, 0)
                AppNameCache.appName = packageManager.getApplicationLabel(packageInfo).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (TextUtils.isEmpty(AppNameCache.appName)) {
                    AppNameCache.appName = "未知"
                }
            }
            appName = AppNameCache.appName
        }

        hashMap["role_game_name"] = appName!!
        hashMap["source_platform"] = "cloudPhoneSDK"
        hashMap["display_condition"] = SDKCloudPhoneManager.sdkIconShowReportDesc

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
        // The first-show flag is per app, not per user. commit writes it synchronously, so only
        // the very first display is reported as first.
        val isFirstShow = sharedPreferences.getBoolean("KEY_SDK_FIRST_SHOW", true)
        if (isFirstShow) {
            hashMap["is_first"] = "是"
            val editor: SharedPreferences.Editor =
                context.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE).edit()
            editor.putBoolean("KEY_SDK_FIRST_SHOW", false)
            editor.commit()
        } else {
            hashMap["is_first"] = "否"
        }

        // Falls back to "-1" when there is no online-time data or pay tag.
        hashMap["user_pay_label"] = CloudPhoneState.onlineTime?.payTag ?: "-1"
        hashMap["sdk_client_version"] = "3.0.7"
        InnerLog.d(TAG, "showPopReport==$hashMap")
        SDKCloudPhoneManager.eventDataReport("c_hoverball_display", hashMap)
    }

    /**
     * Does nothing if the window is already showing, the activity is finishing or destroyed, or
     * config hides the ball. The whole body is wrapped so failures are only logged.
     */
    fun show() {
        try {
            if (isShowing) {
                return
            }
            if (currentActivity == null || currentActivity!!.isFinishing || currentActivity!!.isDestroyed) {
                InnerLog.i("SDKCloudPhone", "currentActivity ..  return")
                return
            }
            if (!floatPopConfigShow()) {
                return
            }
            val loginResult = CloudPhoneState.loginResultBean
            if (loginResult != null) {
                // Publishes the login H5 URL into CloudPhoneUrlConstant.h5Url.
                CloudPhoneUrlConstant.h5Url = loginResult.h5Url
                val unreadMsgNum = loginResult.unreadMsgNum
                // The badge is set only for a positive count. Otherwise its current visibility is
                // left as it was.
                if (unreadMsgNum != null && unreadMsgNum.toInt() > 0) {
                    msgSizeTv.visibility = View.VISIBLE
                    msgSizeTv.text = unreadMsgNum.toString()
                    showUnReadMsgReport()
                }

                // 从登录响应中获取配置化的悬浮球参数
                val floatConfigBean = loginResult.floatConfig
                if (floatConfigBean != null) {
                    // Config is replaced only when the login result has one. Without it, the
                    // previous or default FloatConfig stays in use.
                    floatConfig = FloatConfig.fromBean(floatConfigBean)

                    // 根据配置设置悬浮球图标URL
                    val iconUrl = floatConfigBean.iconUrl
                    // A non-empty icon URL is loaded with the bundled logo as placeholder, using
                    // the application context so the load is not tied to the activity's lifecycle.
                    // Otherwise the bundled logo is shown.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        val options = RequestOptions()
                            .placeholder(R.mipmap.cp_sdk_logo)
                        Glide.with(currentActivity!!.applicationContext)
                            .load(iconUrl)
                            .apply(options)
                            .into(mIvFloatIcon)
                    } else {
                        mIvFloatIcon.setImageResource(R.mipmap.cp_sdk_logo)
                    }
                } else {
                    mIvFloatIcon.setImageResource(R.mipmap.cp_sdk_logo)
                }
            }

            // 应用配置化的悬浮球尺寸
            setFloatIconSize(floatConfig.size)

            // 应用配置化的位置设置
            setInitialFloatPosition(
                touchFloatIconLeft = floatConfig.isLeft,
                touchFloatIconTop = floatConfig.position
            )

            // 显示悬浮窗
            val decorView = currentActivity!!.window.decorView
            // The size is applied before the position because setInitialFloatPosition reads
            // mFloatIconSize. Showing is posted to the decor view so it runs on the UI thread
            // after work already queued there.
            decorView.post(object : Runnable {
                override fun run() {
                    InnerLog.d(TAG, "kkkkk--$mShowX")
                    mFloatPopDimiss = false
                    // 使用配置化的透明度
                    contentView.alpha = floatConfig.highlightAlpha
                    try {
                        showAtLocation(decorView, Gravity.NO_GRAVITY, mShowX, mShowY)
                        // An empty string makes showTipsView use the default copy, and
                        // followDismiss = false gives the tip its own auto-hide timer.
                        showTipsView("", false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    isShowAllFloatIcon = true
                    // Starts the first auto-collapse countdown. It runs even if showAtLocation
                    // threw, because the catch above only logs.
                    sendMessage()
                }
            })
            // The display event is sent right away, before the posted runnable actually shows the
            // window.
            showPopReport()
        } catch (e: Exception) {
            InnerLog.d(TAG, "show-err-${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Only the exact value "1" hides the ball. Null or any other value lets it show.
     */
    private fun floatPopConfigShow(): Boolean {
        return if ("1" == CloudPhoneState.hideFloatPop) {
            InnerLog.d("SDKCloudPhone", "CloudPhoneSDKConstant hideFloatPop=1")
            false
        } else {
            true
        }
    }

    /**
     * Dismisses the cloud phone and customer popups. The guide popup is left open.
     */
    private fun dismissChildPop() {
        mUserCloudPhonePop?.dismissPopWindow()

        hideUserCenter()
        hideUserCustomer()

    }

    /**
     * For the right side, x is the distance from the right edge. Example: with a width of 1080, a
     * layout width of 200 and x = 20, mShowX becomes 860. The window is dismissed and shown again
     * instead of moved.
     */
    fun changeLocation(isLeft: Boolean, x: Int, y: Int) {
        InnerLog.d(TAG, "changeLocation--$isLeft-x-$x-y-$y")
        try {
            this.mShowX = x
            this.mShowY = y
            val decorView = currentActivity!!.window.decorView
            if (isLeft) {
                // The window is dismissed and shown again at the new place.
                dismiss()
                showAtLocation(decorView, Gravity.TOP or Gravity.LEFT, x, y)
            } else {
                dismiss()
                // x is taken from the right edge; the ball's x is kept from the left, as drags and
                // snapping update it.
                this.mShowX = mScreenWidth - rootLayout.width - x
                showAtLocation(decorView, Gravity.TOP or Gravity.LEFT, mShowX, y)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reuses one UserCloudPhonePop across calls and clears the menu flag and tip first.
     */
    fun showUserCloudPhoneWindow() {
        hideMenu()
        hideTip()
        if (mUserCloudPhonePop == null) {
            mUserCloudPhonePop = UserCloudPhonePop(currentActivity!!)
        }
        mUserCloudPhonePop!!.showPopWindow(currentActivity!!)
    }

    fun onHandleCustomerFullScreenExit() {
        mUserCloudPhonePop?.onHandleCustomerFullScreenExit()
    }
    /**
     * Builds a new popup on every call and does not store it, so release and dismissChildPop do
     * not reach it.
     */
    fun showUserCloudPhoneWindowNew() {
        hideMenu()
        hideTip()
        val userCloudPhone = UserCloudPhonePop(currentActivity!!)
        userCloudPhone.showPopWindow(currentActivity!!)
    }
    /**
     * The guide popup is created once, with the first callback. Later calls reuse it with a new
     * URL but keep that first callback.
     */
    fun showUserGuideWindow(h5Url: String, callback: CloudExitGuideCallback) {
        hideMenu()
        hideTip()
        if (mcloudsdkGuidePop == null) {
            mcloudsdkGuidePop = CloudsdkGuidePop(currentActivity!!,callback)
        }

        mcloudsdkGuidePop!!.showPopWindow(currentActivity!! ,h5Url)
    }

    fun closeGuidePop(){
        mcloudsdkGuidePop?.dismissPopWindow()
    }

    /**
     * Opens only when the login result has a non-empty customer H5 URL. Otherwise it shows a
     * toast.
     */
    fun showUserCustomerWindow() {
        if (null != CloudPhoneState.loginResultBean && !TextUtils.isEmpty(CloudPhoneState.loginResultBean?.h5CustomerUrl)) {
            hideMenu()
            hideTip()

            if (mUserCustomerPop == null) {
                mUserCustomerPop = UserCustomerPop(currentActivity!!)
            }
            mUserCustomerPop!!.showPopWindow(currentActivity!!)
        } else {
            GMToastUtils.showLength("未获取到H5客服链接")
        }
    }

    fun hideUserCustomer() {
        mUserCustomerPop?.dismissPopWindow()
    }

    fun hideUserCenter() {
    }

    fun hideTip() {
        tipManager.hideTip()
    }

    fun hideUnReadMsgView() {
        msgSizeTv.visibility = View.GONE
    }

    /**
     * Tears down the children and the window, cancels the pending collapse, and clears the
     * singleton so getInstance creates a new popup next time.
     */
    fun release() {
        dismissChildPop()
        dismiss()
        hideMenu()
        hideTip()
        mHandler.removeMessages(0)
        mUserCloudPhonePop = null
        mUserCustomerPop = null
        closeGuidePop()
        mcloudsdkGuidePop = null
        mFloatPop = null
    }


    /**
     * 配置化后的提示消息显示
     */
    fun showTipsView(tips: String?, followDismiss: Boolean = false) {
        // Does nothing unless the window is showing and SDKCloudPhoneManager allows the floating
        // popup.
        var finalTips = tips
        if (!this.isShowing) {
            InnerLog.d("SDKCloudPhone", "showTipsView:isShowing=false")
            return
        }

        // 如果传入的tips为空，使用配置中的默认提示
        if (finalTips.isNullOrEmpty()) {
            // A null or empty argument falls back to the configured default copy.
            finalTips = CloudPhoneState.tipsCopywriting
        }

        // 检查悬浮窗显示配置
        if (!SDKCloudPhoneManager.canShowFloatPop()) {
            return
        }

        InnerLog.d(TAG, "showTipsView")

        // With followDismiss = true, no auto-hide is scheduled, and the tip waits for the next
        // collapse message to hide it.
        isFollowFloatDismiss = followDismiss
        // An earlier tip's pending hide is dropped, so it can't hide this one early.
        tipsLayout.removeCallbacks(hideTipsRunnable)
        // 显示提示框
        tipsLayout.visibility = View.VISIBLE
        // Posted so displaySelf runs after the now-visible tip is laid out. On the right edge,
        // rootLayout's width then includes the tip and the ball slides far enough left to show it.
        tipsLayout.post {
            displaySelf()
        }

        // 设置动画
        tipsLayout.alpha = 0f
        // The tip starts 30 px to the left and transparent, then slides in and fades in over 300
        // ms.
        tipsLayout.translationX = -30f
        tipsLayout.animate()
            .translationX(0.0f)
            .alpha(1.0f)
            .setDuration(300)
            .withEndAction(object:Runnable{
                override fun run() {
                    InnerLog.d(TAG, "onAnimationEnd")
                    // 如果不是跟随悬浮窗消失的提示框，设置自动隐藏
                    if (!followDismiss) {
                        // The delay is in seconds, 5 when unset. Example: 8 becomes a postDelayed
                        // of 8000 ms.
                        val tipsDelaySeconds = CloudPhoneState.tipsDelaySeconds ?: 5 // 默认5秒
                        hideTipsRunnable = object:Runnable{
                            override fun run() {

                                InnerLog.d(TAG, "hideTipsView")
                                // 隐藏提示框
                                hideTipsView(false)
                            }
                        }
                        tipsLayout.postDelayed(hideTipsRunnable, tipsDelaySeconds * 1000L)
                    }
                }
            }).start()


        // 设置提示文本
        tipsTv.text = finalTips
        // Reports the text actually shown, after the default-copy fallback.
        showTipsReport(finalTips)

        // 更新显示次数
        CloudPhoneState.activity?.let { context ->
            val showTime = (CloudPhoneState.loginResultBean?.let { loginResult ->
                context.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
                    .getInt("KEY_FLOAT_SHOW_TIME${loginResult.uid}", 0)
            } ?: 0) + 1
            // The per-user show count is read plus one and written back with commit. Without a
            // login result, the read gives 1 and nothing is stored.
            CloudPhoneState.loginResultBean?.let { loginResult ->
                context.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE).edit()
                    .putInt("KEY_FLOAT_SHOW_TIME${loginResult.uid}", showTime).commit()
            }
        }
    }

    /**
     * Returns early when the tip is not shown, which also covers the window not showing. needSnap
     * re-snaps a right-side ball after the fade, because its x was set for the wider layout that
     * still held the tip.
     */
    private fun hideTipsView(needSnap:Boolean = false) {
        if (!tipsLayout.isShown) {
            return
        }

        tipsLayout.animate()
            .translationX(-30f)
            .alpha(0.0f)
            .setDuration(300)
            .withEndAction {
                tipsLayout.visibility = View.GONE
                if (needSnap && mShowX > mScreenWidth / 2) {
                    tipsLayout.post(object :Runnable{
                        override fun run() {
                            snapToEdge()
                        }
                    })
                }
            }
            .start()

    }

    /**
     * Reveals the full ball before showing the badge. A count of 0 or below is ignored and leaves
     * the badge as it was.
     */
    fun showUnReadMsgView(unreadMsgNum: Int) {
        if (!isShowing) {
            InnerLog.d("SDKCloudPhone", "showUnReadMsgView:isShowing=false")
            return
        }
        if (unreadMsgNum > 0) {
            displaySelf()
            msgSizeTv.visibility = View.VISIBLE
            msgSizeTv.text = unreadMsgNum.toString()
            showUnReadMsgReport()
        }
    }

    /**
     * Sends the badge display event, with the same early returns and app-name caching as
     * showPopReport.
     */
    private fun showUnReadMsgReport() {
        val loginResult = CloudPhoneState.loginResultBean ?: return
        val context = CloudPhoneState.activity ?: return

        val hashMap = hashMapOf<String, String>()
        hashMap["user_id"] = SDKCloudPhoneManager.getUnknownStr(loginResult.uid)
        hashMap["user_name"] = SDKCloudPhoneManager.getUnknownStr(loginResult.username)
        hashMap["cloud_appid"] = SDKCloudPhoneManager.getUnknownStr(CloudPhoneState.cloudAppId)
        hashMap["role_game_id"] = SDKCloudPhoneManager.getUnknownStr(CloudPhoneState.gameId)

        var appName: String? = AppNameCache.appName
        if (TextUtils.isEmpty(appName)) {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getApplicationInfo(context.packageName, 0)
                AppNameCache.appName = packageManager.getApplicationLabel(packageInfo).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (TextUtils.isEmpty(AppNameCache.appName)) {
                    AppNameCache.appName = "未知"
                }
            }
            appName = AppNameCache.appName
        }

        hashMap["role_game_name"] = appName!!
        hashMap["source_platform"] = "cloudPhoneSDK"
        hashMap["sdk_client_version"] = "3.0.7"

        SDKCloudPhoneManager.eventDataReport("c_redpoint_display", hashMap)
    }

    /**
     * Sends the tip display event with the shown text. getUnknownStr handles a missing text.
     */
    private fun showTipsReport(content: String?) {
        val loginResult = CloudPhoneState.loginResultBean ?: return
        val context = CloudPhoneState.activity ?: return
        val hashMap = HashMap<String, String>()
        hashMap["user_id"] = SDKCloudPhoneManager.getUnknownStr(loginResult.uid)
        hashMap["user_name"] = SDKCloudPhoneManager.getUnknownStr(loginResult.username)
        hashMap["cloud_appid"] = SDKCloudPhoneManager.getUnknownStr(CloudPhoneState.cloudAppId)

        var appName: String? = AppNameCache.appName
        if (TextUtils.isEmpty(appName)) {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getApplicationInfo(context.packageName, 0)
                val applicationLabel = packageManager.getApplicationLabel(packageInfo)
                AppNameCache.appName = applicationLabel.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (TextUtils.isEmpty(AppNameCache.appName)) {
                    AppNameCache.appName = "未知"
                }
            }
            appName = AppNameCache.appName
        }
        hashMap["role_game_name"] = appName!!
        hashMap["role_game_id"] = SDKCloudPhoneManager.getUnknownStr(CloudPhoneState.gameId)
        hashMap["source_platform"] = "cloudPhoneSDK"
        hashMap["user_pay_label"] = CloudPhoneState.onlineTime?.payTag ?: "-1"
        hashMap["sdk_client_version"] = "3.0.7"
        hashMap["tips_copywriting"] =
            SDKCloudPhoneManager.getUnknownStr(content)

        SDKCloudPhoneManager.eventDataReport("c_tipsbox_display", hashMap)
    }

    /**
     * Sends a button click event. When the tip is visible, the map also carries the configured
     * default copy, not the text currently displayed.
     */
    private fun clickPopReport(buttonName: String) {
        val loginResult = CloudPhoneState.loginResultBean ?: return
        val context = CloudPhoneState.activity ?: return

        val hashMap = hashMapOf<String, String>(
            "user_id" to SDKCloudPhoneManager.getUnknownStr(loginResult.uid),
            "user_name" to SDKCloudPhoneManager.getUnknownStr(loginResult.username),
            "cloud_appid" to SDKCloudPhoneManager.getUnknownStr(CloudPhoneState.cloudAppId)
        )

        var appName: String? = AppNameCache.appName
        if (TextUtils.isEmpty(appName)) {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getApplicationInfo(context.packageName, 0)
                AppNameCache.appName = packageManager.getApplicationLabel(packageInfo).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (TextUtils.isEmpty(AppNameCache.appName)) {
                    AppNameCache.appName = "未知"
                }
            }
            appName = AppNameCache.appName
        }

        hashMap.apply {
            put("role_game_name", appName!!)
            put("role_game_id", SDKCloudPhoneManager.getUnknownStr(CloudPhoneState.gameId))
            put("source_platform", "cloudPhoneSDK")
            put("page_name", "sdk游戏页面")
            put("button_name", buttonName)
            put("user_pay_label", CloudPhoneState.onlineTime?.payTag ?: "-1")
            put("sdk_client_version", "3.0.7")

            if (tipsLayout.isShown) {
                InnerLog.d(TAG, "tips_copywriting")
                put("tips_copywriting", SDKCloudPhoneManager.getUnknownStr(CloudPhoneState.tipsCopywriting))
            }
        }

        SDKCloudPhoneManager.eventDataReport("c_game_page_button_click", hashMap)
    }

    /**
     * Posts a click request with an empty parameter map.
     */
    private fun clickHoverBall() {
        val map = HashMap<String, Any>()
        ClickReportRequest().sendPostRequest(map)
    }

    /**
     * Scales around the view's pivot, so only the drawn size changes and not the layout size or
     * window position.
     */
    fun scaleBall(floatIv: View, scale: Float, duration: Long) {
        floatIv.animate()
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(duration)
            .start()
    }

    /**
     * Resizes the icon and fits the tip around it. Example: with a size of 150, the tip layout is
     * 150 + 155dp wide, its background is 150 + 145dp with a 75 px corner radius, and the text
     * starts 150 + 12dp from the left.
     */
    fun setFloatIconSize(size: Int) {
        val layoutParams = mIvFloatIcon.layoutParams
        layoutParams.width = size
        layoutParams.height = size
        mFloatIconSize = size
        mIvFloatIcon.layoutParams = layoutParams


        // 更新 tipsLayout 的尺寸
        val tipsLayoutParams = tipsLayout.layoutParams
        tipsLayoutParams.height = size
        tipsLayoutParams.width = size + DensityUtil.dpToPx(155f)
        tipsLayout.layoutParams = tipsLayoutParams

        // 更新提示背景 bgView 的尺寸
        val bgView = tipsLayout.findViewById<View>(R.id.bgView)
        val bgLayoutParams = bgView.layoutParams
        bgLayoutParams.height = size // bgView 高度 = size
        bgLayoutParams.width = size + DensityUtil.dpToPx(145f) // 宽度加 145dp

        bgView.layoutParams = bgLayoutParams

        val drawable = GradientDrawable().apply {
            setColor(Color.parseColor("#800F0F0F")) // 半透明背景色
            cornerRadius = size / 2f      // 圆角为尺寸的一半
            // The stroke width is 1 px, not 1 dp.
            setStroke(1, Color.parseColor("#1AFFFFFF")) // 半透明白色边框
        }
        bgView.background = drawable


        // 更新 tipsTv 的左边距，避免与圆角背景重叠
        val tipsTvLayoutParams = tipsTv.layoutParams
        val marginLayoutParams = tipsTvLayoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.leftMargin = size + DensityUtil.dpToPx(12f) // 增加12dp安全边距
        tipsTv.layoutParams = marginLayoutParams

    }


    /**
     * Marks the user cloud phone popup, if one exists, to reload.
     */
    fun setNeedReload() {
        mUserCloudPhonePop?.needReload = true
    }


    /**
     * 配置化后的位置设置
     */
    fun setInitialFloatPosition(
        touchFloatIconLeft: Boolean,
        touchFloatIconTop: Float
    ) {
        // 对垂直比例进行边界检查
        val safeTouchFloatIconTop = touchFloatIconTop.coerceIn(0.0f, 1.0f)

        // 根据目标侧确定最终的X坐标
        val finalX = if (touchFloatIconLeft) {
            // The left side uses x = 0. The right side subtracts only the icon size, not
            // rootLayout's width.
            0 // 悬浮球靠左
        } else {
            // 悬浮球靠右
            mScreenWidth - mFloatIconSize
        }

        // 根据屏幕高度和垂直比例计算Y坐标
        val finalY = ((mScreenHeight - mFloatIconSize) * safeTouchFloatIconTop).toInt()

        // --- 更新窗口内部状态 ---
        this.mShowX = finalX
        // The ratio is coerced into 0..1 before use. Example: with a height of 2340, an icon of
        // 150 and a ratio of 0.5, y = (2340 - 150) * 0.5 = 1095.
        this.mShowY = finalY

        InnerLog.d(TAG, "mShowX:$mShowX---mShowY:$mShowY")
    }

    /**
     * Called on every drag event and animation frame. update with -1, -1 keeps the window size,
     * and the tip goes on the left whenever x is at or below half the width.
     */
    fun updatePosition(x: Int, y: Int) {
        this.mShowX = x
        this.mShowY = y
        update(x, y, -1, -1)
        tipManager.updateTipPosition(
            x,
            y,
            x <= mScreenWidth / 2,
            mFloatIconSize
        )
    }

    /**
     * Returns the display cutout's right safe inset on API 28 and above, and 0 when there are no
     * insets, no cutout, or the system is older.
     */
    private fun getRightSafeHeight(): Int {
        var rightSafer = 0
        val decorView = currentActivity!!.window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val windowInsets = decorView.rootWindowInsets
            if (windowInsets != null) {
                val displayCutout = windowInsets.displayCutout
                if (displayCutout != null) {
                    rightSafer = displayCutout.safeInsetRight
                }
            }
        }
        return rightSafer
    }

    /**
     * Picks the side from the ball's centre. Example: with a width of 1080, an icon of 150 and x =
     * 500, the centre 575 is past 540, so the ball slides to 1080 - rootLayout.width. When the
     * slide ends, it collapses through displayHalf.
     */
    private fun snapToEdge() {
        val start = mShowX + mFloatIconSize / 2
        val targetX = if (start < mScreenWidth / 2) 0 else mScreenWidth - rootLayout.width
        val valueAnimator = ValueAnimator.ofInt(mShowX, targetX).apply {
            duration = mAnimationTime.toLong()
            addUpdateListener { animator ->
                val currentX = animator.animatedValue as Int
                updatePosition(currentX, mShowY)
            }
        }
        valueAnimator.start()
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                displayHalf()
            }
        })
    }

    /**
     * Returns the display cutout's left safe inset on API 28 and above, and 0 otherwise.
     */
    private fun getLeftSafeHeight(): Int {
        var leftSafer = 0
        val decorView = currentActivity!!.window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val windowInsets = decorView.rootWindowInsets
            if (windowInsets != null) {
                val displayCutout = windowInsets.displayCutout
                if (displayCutout != null) {
                    leftSafer = displayCutout.safeInsetLeft
                }
            }
        }
        return leftSafer
    }
}
