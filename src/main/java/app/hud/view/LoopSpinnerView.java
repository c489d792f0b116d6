/*
 * Strokes an arc clockwise from the top, inset 4 px on every side so the 4 px stroke, centred on
 * its path, stays inside the view; progress 50 draws half a ring.
 */
package app.hud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A determinate HUD indicator: a ring filled to the progress (0..100). */
public final class LoopSpinnerView extends FractionIndicatorView {

    public LoopSpinnerView(Context context) {
        super(context);
    }

    @Override
    void drawFraction(Canvas canvas, float w, float h, float f) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawArc(4, 4, w - 4, h - 4, -90, 360 * f, false, paint);
    }
}
