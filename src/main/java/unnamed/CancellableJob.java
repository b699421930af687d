/*
 * Extends g70 with one accessor that returns a CancellationException.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface CancellableJob extends g70 {
    CancellationException getCancellationException();
}
