/*
 * Fills an 8 px band centred vertically, from the left edge to w times f, so progress 30 covers
 * 30% of the width.
 */
package app.hud.view;

import android.content.Context;
import android.graphics.Canvas;

/** A determinate HUD indicator: a bar filled to the progress (0..100). */
public final class ProgressBarView extends FractionIndicatorView {

    public ProgressBarView(Context context) {
        super(context);
    }

    @Override
    void drawFraction(Canvas canvas, float w, float h, float f) {
        canvas.drawRect(0, h / 2 - 4, w * f, h / 2 + 4, paint);
    }
}
