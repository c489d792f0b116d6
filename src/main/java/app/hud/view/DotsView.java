/*
 * Draws a filled wedge clockwise from the top with sweep 360 times f, so progress 25 fills a
 * quarter of the view's bounds.
 */
package app.hud.view;

import android.content.Context;
import android.graphics.Canvas;

/** A determinate HUD indicator: a pie filled to the progress (0..100). */
public final class DotsView extends FractionIndicatorView {

    public DotsView(Context context) {
        super(context);
    }

    @Override
    void drawFraction(Canvas canvas, float w, float h, float f) {
        canvas.drawArc(0, 0, w, h, -90, 360 * f, true, paint);
    }
}
