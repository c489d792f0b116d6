/*
 * Plain constant list with no fields or behaviour of its own.
 */
package app.hud.view;

/** The HUD's indicator kinds. */
public enum HudStyle {
    SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE
}
