/*
 * Implemented by FractionIndicatorView, which reads the value as 0 to 100.
 */
package app.hud.view;

/** An indicator that shows a progress value. */
public interface ProgressIndicator {
    void setProgress(int progress);
}
