/*
 * Panel view that paints its own rounded background under its children, from the public
 * backgroundPaint and cornerRadius fields; a null paint draws none.
 */
package app.hud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/** The HUD's panel: a rounded rectangle in backgroundPaint behind its children. */
public final class HudContentLayout extends RelativeLayout {
    public Paint backgroundPaint;
    public float cornerRadius;
    private final RectF rect = new RectF();

    public HudContentLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this the background never appears.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundPaint != null) {
            rect.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
        }
        super.onDraw(canvas);
    }
}
