package app.hud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A determinate HUD indicator: a ring filled to the progress (0..100). */
public final class LoopSpinnerView extends android.view.View implements ProgressIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public LoopSpinnerView(Context context) {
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
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        drawLoopSpinnerView(canvas, w, h, progress / 100f);
    }

    private void drawLoopSpinnerView(Canvas canvas, float w, float h, float f) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawArc(4, 4, w - 4, h - 4, -90, 360 * f, false, paint);
    }
}
