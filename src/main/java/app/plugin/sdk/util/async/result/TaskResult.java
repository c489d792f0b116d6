/*
 * Plain holder of a task's outcome: whether it succeeded, and its message.
 */
package app.plugin.sdk.util.async.result;

/** The outcome of a plugin task handed to a PayListener. */
public final class TaskResult {
    public boolean success;
    public String message;
}
