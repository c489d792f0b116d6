/*
 * A single-method contract, so a lambda can implement it.
 */
package app.plugin.sdk.exception.funcode;

/** Where a funcode request is sent. */
public interface TaskProcessor {
    String url();
}
