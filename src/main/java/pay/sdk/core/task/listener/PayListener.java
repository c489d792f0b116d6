/*
 * Has one method only, so a Java lambda can implement it.
 */
package pay.sdk.core.task.listener;

import app.plugin.sdk.util.async.result.TaskResult;

/** Told the outcome of a plugin task. */
public interface PayListener {
    void onResult(TaskResult result);
}
