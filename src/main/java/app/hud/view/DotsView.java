package app.hud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A determinate HUD indicator: a pie filled to the progress (0..100). */
public final class DotsView extends android.view.View implements ProgressIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public DotsView(Context context) {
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
        drawDotsView(canvas, w, h, progress / 100f);
    }

    private void drawDotsView(Canvas canvas, float w, float h, float f) {
        canvas.drawArc(0, 0, w, h, -90, 360 * f, true, paint);
    }
}
