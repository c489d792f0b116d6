/*
 * Advances the spinner one 30-degree step and schedules the next frame while it stays attached.
 */
package app.hud.view;

public final class SpinnerRunnable implements Runnable {
    @Override
    public final void run() {
        SpinnerImageView spinnerImageView = owner;
        float f = spinnerImageView.rotation + 30;
        spinnerImageView.rotation = f;
        // Keeps the angle within 0 to 360: for example, 330 + 30 = 360 wraps to 0.
        if (!(f < 360)) {
            spinnerImageView.rotation = f - 360;
        }
        spinnerImageView.invalidate();
        if (owner.attached) {
            owner.postDelayed(this, owner.frameDelay);
        }
    }

    public SpinnerRunnable(SpinnerImageView imageView) {
        this.owner = imageView;
    }

    public final SpinnerImageView owner;
}
