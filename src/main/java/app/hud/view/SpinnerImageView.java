/*
 * Shows a 30 dp spinner bitmap and turns it in 30-degree steps. SpinnerRunnable advances the
 * rotation and posts itself again while the view is attached, and onDraw rotates the canvas by
 * that angle.
 */
package app.hud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alipay.sdk.app.PayResultActivity;

public final class SpinnerImageView extends ImageView implements ProgressSink {

    public SpinnerImageView(Context context) {
        super(context);
        setImageBitmap(Bitmap.createScaledBitmap(
                ((BitmapDrawable) PayResultActivity.Util.assetDrawable(
                        this.getContext(), "kprogresshud_spinner.png")).getBitmap(),
                PayResultActivity.Util.dpToPx(this.getContext(), 30.0F),
                PayResultActivity.Util.dpToPx(this.getContext(), 30.0F), true));
        frameDelay = 1000 / 12; // 12 frames per second
        spinRunnable = new SpinnerRunnable(this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Starts the frame loop; after detach the pending frame runs once more and does not post
        // again.
        post(spinRunnable);
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Rotates about the view's center, so the spinner turns in place.
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    public final void setSpeed(float speed) {
        // 1000 / 12 is integer 83, so speed 2 gives 41.5, truncated to 41 ms. Speed 0 gives
        // infinity, which casts to Integer.MAX_VALUE.
        frameDelay = (int) (1000 / 12 / speed);
    }

    public int frameDelay;
    public boolean attached;
    public float rotation;
    public Runnable spinRunnable;
}
