/*
 * Defines a cancellation callback that receives the cancelling Throwable. The nested wrapper
 * adapts a ValueMapper from Throwable to Unit by invoking it with the cause and discarding the
 * Unit result.
 */
package unnamed;

public interface CancelHandler extends CancelHandlerBase {
    void onCancel(Throwable cause);

    final class UserSupplied implements CancelHandler {
        public final ValueMapper<Throwable, Unit> handler;

        public UserSupplied(ValueMapper<? super Throwable, Unit> handler) {
            // The unchecked cast narrows the wildcard so invoke takes a Throwable, which any
            // mapper of a Throwable supertype accepts.
            this.handler = (ValueMapper<Throwable, Unit>) handler;
        }

        @Override
        public final void onCancel(Throwable cause) {
            handler.invoke(cause);
        }

        @Override
        public final String toString() {
            // Shows the handler's simple class name and NetUtilsLibrary.hexAddress of this wrapper, not
            // of the handler.
            return "CancelHandler.UserSupplied["
                    + handler.getClass().getSimpleName()
                    + "@"
                    + NetUtilsLibrary.hexAddress(this)
                    + ']';
        }
    }
}
