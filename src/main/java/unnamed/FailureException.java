package unnamed;

/**
 * Final subclass of BaseException2 that only forwards the message and optional cause to its
 * superclass.
 */
public final class FailureException extends BaseException2 {

	/**
	 * <p>
	 * Constructs a failure exception with the specified detail message.
	 * </p>
	 *
	 * @param message the detail message
	 */
	public FailureException(String message) {
		super(message);
	}

	/**
	 * <p>
	 * Constructs a failure exception with the specified detail message and
	 * cause.
	 * </p>
	 *
	 * @param message the detail message
	 * @param cause   the cause
	 */
	public FailureException(String message, Throwable cause) {
		super(message, cause);
	}
}
