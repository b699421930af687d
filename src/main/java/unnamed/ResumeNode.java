/*
 * When onCancelled is called, this node reads its job's current state and resumes the stored
 * waiter with it. A CompletedFailure state resumes with its cause wrapped as a failure; any other
 * state is first unboxed with BookUtil.unboxState. isCompleted always returns false.
 */
package unnamed;

public final class ResumeNode<T> extends JobSupportNode {
    public final TaskSupport.ResumeWaiter continuation;

    public ResumeNode(TaskSupport.ResumeWaiter continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onCancelled(Throwable th) {
        TaskSupport job = getJob();
        Object stateInternal = TaskSupport.STATE_UPDATER.get(job);
        ResumeTarget target = this.continuation;
        if (stateInternal instanceof CompletedFailure) {
            target.resumeWith(FailureUtils.wrap(((CompletedFailure) stateInternal).cause));
        } else {
            target.resumeWith(BookUtil.unboxState(stateInternal));
        }
    }

    @Override
    public final boolean isCompleted() {
        return false;
    }
}
