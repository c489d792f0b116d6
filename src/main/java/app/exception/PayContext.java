/*
 * Holds a static Context, null until something assigns it.
 */
package app.exception;

import android.content.Context;

/** The context the plugin was called with. */
public final class PayContext {
    public static Context appContext;

    private PayContext() {
    }
}
