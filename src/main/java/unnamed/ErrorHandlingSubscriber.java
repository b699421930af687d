/*
 * Passes any error it receives to ErrorLog along with its context and always returns true from
 * onError.
 */
package unnamed;

public class ErrorHandlingSubscriber extends Subscriber<Unit> {
    @Override
    public final boolean onError(Throwable cause) {
        ErrorLog.log(this.context, cause);
        return true;
    }

    public ErrorHandlingSubscriber(CoroutineContext context, boolean timeSource) {
        super(context, timeSource);
    }
}
