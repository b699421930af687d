/*
 * Carries an error code as a ReasonBase, passing the code unchanged to the superclass.
 */
package unnamed;

public final class ErrorReason extends ReasonBase {

    public ErrorReason(final String errorCode) {
        super(errorCode);
    }
}
