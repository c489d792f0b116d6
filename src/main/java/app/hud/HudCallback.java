/*
 * show's Object result is left untyped; dismiss takes nothing back.
 */
package app.hud;

/** A loading view a request shows while it runs. */
public interface HudCallback {
    Object show();

    void dismiss();
}
