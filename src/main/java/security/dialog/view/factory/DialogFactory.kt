/*
 * Builds a dialog without showing it; callers call show themselves.
 */
package security.dialog.view.factory

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

/**
 * The SDK's dialogs: the given view alone on a see-through window, without a title.
 */
object DialogFactory {
    fun createDialog(context: Context, view: View): Dialog {
        val dialog = Dialog(context)
        // requestWindowFeature has to come before setContentView; Android throws if a feature is
        // requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // With a transparent window background, only the content view's own drawing is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }
}
