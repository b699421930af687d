/*
 * Wraps one ResultCallbacks instance in a final field set by the constructor.
 */
package unnamed;

public final class TaskHolder {
  public final ResultCallbacks<ResultCallback4> task;

  public TaskHolder(ResultCallbacks<ResultCallback4> task) {
    this.task = task;
  }
}
