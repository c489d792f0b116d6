/*
 * Base for the determinate indicators: setProgress stores the value and invalidates, and onDraw
 * turns it into f = progress / 100 and hands the view's size to drawFraction, where subclasses
 * draw with the inherited white anti-aliased paint.
 */
package app.hud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A determinate HUD indicator drawn to its progress (0..100); subclasses draw the fraction. */
abstract class FractionIndicatorView extends android.view.View implements ProgressIndicator {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    FractionIndicatorView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Always 40 dp square, whatever the parent offers; at density 2.0 that is 80 px.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFraction(canvas, getWidth(), getHeight(), progress / 100f);
    }

    abstract void drawFraction(Canvas canvas, float w, float h, float f);
}
