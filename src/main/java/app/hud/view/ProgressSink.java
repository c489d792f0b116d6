/*
 * Speed-driven counterpart of ProgressIndicator; this interface fixes no unit.
 */
package app.hud.view;

/** An indicator that animates at a speed. */
public interface ProgressSink {
    void setSpeed(float speed);
}
