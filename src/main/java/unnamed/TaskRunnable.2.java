/*
 * Runnable whose action is chosen by kind, with owner, payload and callback cast to the types that
 * kind needs. Kind 0 wraps the payload runnable and the queue entry in a Task2 and gives it to the
 * owner's executor. Any other kind builds a PerfEvent carrying the payload SamplingConfig and
 * sends it, with the callback, through the owner RequestSender.
 */
package unnamed;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object callback;

    public TaskRunnable(Object owner, Object payload, int kind, Object callback) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ExecutorWrapper executorWrapper = (ExecutorWrapper) owner;
                executorWrapper.executor.execute(new Task2(1, (Runnable) payload, (TaskQueue.Entry) callback));
                break;
            default:
                RequestSender requestSender = (RequestSender) owner;
                SamplingConfig samplingConfig = (SamplingConfig) payload;
                Callback executionCallback = (Callback) callback;
                PerfEvent.Builder perfEventBuilder = PerfEvent.newBuilder();
                // copyOnWrite runs before the builder's instance is set directly in the next step.
                perfEventBuilder.copyOnWrite();
                PerfEvent.setSamplingConfig(perfEventBuilder.instance, samplingConfig);
                requestSender.send(perfEventBuilder, executionCallback);
                break;
        }
    }
}
