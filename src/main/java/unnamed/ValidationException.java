/*
 * Exception carrying only a message, which it hands to BaseException.
 */
package unnamed;

public final class ValidationException extends BaseException {
      public ValidationException(String message) {
            super(message);
      }
}
