/*
 * Holds the single TaskRunner, built once when this class is first loaded.
 */
package app.task;

/** The one TaskRunner. */
final class TaskRunnerHolder {
    static final TaskRunner INSTANCE = new TaskRunner();

    private TaskRunnerHolder() {
    }
}
