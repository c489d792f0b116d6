/*
 * Copies ErrorHolder.reporter once at class load; a later reassignment of that field would not
 * reach INSTANCE.
 */
package app.plugin.sdk.manager.error;

import pay.sdk.core.manager.error.ErrorHolder;
import pay.sdk.core.manager.error.ErrorReporter;

/** The plugin's one error reporter under the name the checker uses. */
public final class ErrorHolderSingleton {
    public static final ErrorReporter INSTANCE = ErrorHolder.reporter;

    private ErrorHolderSingleton() {
    }
}
