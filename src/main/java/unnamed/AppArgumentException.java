/*
 * An IllegalArgumentException subtype that carries a message and, optionally, a cause.
 */
package unnamed;

public class AppArgumentException extends IllegalArgumentException {
    public AppArgumentException(String message) {
        super(message);
    }

    public AppArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
