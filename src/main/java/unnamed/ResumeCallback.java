/*
 * Closes its channel when the job ends. On failure the exception goes to the channel, and it is
 * reported to the context only when the channel refuses it and z is false.
 */
package unnamed;

public final class ResumeCallback<E> extends AbstractJob implements ResultHandler<E> {
    @Override
    public final void handleException(boolean z, Throwable th) {
        if (channel.closeOrCancel(false, th) || z) {
            return;
        }
        CoroutineExceptionHandling.report(context, th);
    }

    @Override
    public final void handleResult(Object obj) {
        channel.close(null);
    }

    public ResumeCallback(CoroutineContext coroutineContext, BufferedChannel bufferedChannel) {
        super(coroutineContext, bufferedChannel);
    }
}
