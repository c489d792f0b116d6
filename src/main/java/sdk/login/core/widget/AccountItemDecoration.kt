/*
 * Reserves a gap after every row of a RecyclerView and fills it with one fixed colour: below each
 * row when orientation is 1, to its right for any other value. getItemOffsets makes the space and
 * onDraw paints the same strip, so the two must agree on the edge and on sizePx.
 */
package sdk.login.core.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A divider of sizePx between the rows of a list (orientation 1 = vertical, else horizontal). */
class AccountItemDecoration(private val orientation: Int, private val sizePx: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = 0xFFE5E5E5.toInt() }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom or right edge gets sizePx, so the first row has no gap before it and the
        // last row still gets one after it.
        if (orientation == VERTICAL) outRect.set(0, 0, 0, sizePx) else outRect.set(0, 0, sizePx, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == VERTICAL) {
                // The rectangle covers exactly the space reserved above: a child whose bottom is
                // at 100 with sizePx 2 is painted from 100 to 102.
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + sizePx).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + sizePx).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }

    private companion object {
        const val VERTICAL = 1
    }
}
