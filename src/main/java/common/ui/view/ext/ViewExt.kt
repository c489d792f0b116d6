/*
 * Click helpers that wrap a no-argument lambda as an OnClickListener.
 */
package common.ui.view.ext

import android.view.View
import androidx.constraintlayout.widget.Group

fun View.setClickAction(action: () -> Unit) = setOnClickListener { action() }

/** On a Group the listener goes to each view the group holds (a Group itself takes no touches). */
fun View.setClickListener(action: () -> Unit) {
    if (this is Group) {
        // Ids are looked up from rootView, and an id that is not found is skipped silently.
        referencedIds.forEach { rootView.findViewById<View>(it)?.setOnClickListener { action() } }
    } else {
        setOnClickListener { action() }
    }
}
