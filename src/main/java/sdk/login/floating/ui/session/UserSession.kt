/*
 * A single PopupWindow whose whole content is one TextView labelled with the saved username;
 * tapping it calls SDKLoginManager.gameAccount with currentActivity. getInstance builds the window
 * lazily on the SDK context, update reloads the label from shared preferences before relaying the
 * window, and clear hides it and drops the instance. SessionPostTask shows the window over a decor
 * view only when that view is attached to a window.
 */
package sdk.login.floating.ui.session

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager

/**
 * The floating account window over the game while an account is logged in: it shows the account and
 * opens the account centre when tapped. The login module shows it when the game comes to the front and
 * hides it when the game goes to the back; a logout clears it.
 */
class UserSession private constructor(context: Context) :
    PopupWindow(TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    /**
     * The constructor always hands PopupWindow a TextView, so this cast holds.
     */
    private val label = contentView as TextView

    init {
        label.id = ProxyUtils.getControl(context, "tv_float_account")
        label.setBackgroundResource(ProxyUtils.getDrawable(context, "xqhy_float_session_bg"))
        label.setTextColor(context.getColor(ProxyUtils.getColor(context, "xqhy_float_session_text")))
        label.setPadding(24, 12, 24, 12)
        // currentActivity is read at tap time, so the tap uses whichever activity was stored last;
        // it must be set before the first tap.
        label.setOnClickListener { SDKLoginManager.gameAccount(currentActivity) }
    }

    /** Shows the account logged in now. */
    override fun update() {
        // An absent username shows as empty text.
        label.text = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            .getString("username", "")
        super.update()
    }

    fun hide() {
        if (isShowing) dismiss()
    }

    /** Gone for good: the next getInstance makes a new window. */
    fun clear() {
        hide()
        instance = null
    }

    companion object {
        /** the activity the window shows over (the game's, set each time it resumes) */
        lateinit var currentActivity: Activity
        private var instance: UserSession? = null

        @JvmStatic
        fun getInstance(): UserSession = instance ?: UserSession(SDKContextHolder.getContext()).also { instance = it }
    }
}

/** Shows the session window at the top left of decorView once the view is laid out. */
class SessionPostTask(private val session: UserSession, private val decorView: View) : Runnable {
    override fun run() {
        // Without a window token the decor view isn't attached and the popup can't be placed; the
        // isShowing check keeps repeated runs from showing it twice.
        if (!session.isShowing && decorView.windowToken != null) {
            // The y offset is a quarter of the view's height: a 1920 px tall decor view puts the
            // window 480 px from the top.
            session.showAtLocation(decorView, Gravity.TOP or Gravity.START, 0, decorView.height / 4)
        }
    }
}
