/*
 * Helpers for kotlin Result values: wrap wraps a non-null throwable as a Failure, and
 * throwIfFailure rethrows the stored exception when given a Failure.
 */
package unnamed;

import kotlin.Result;

import java.util.Objects;

public final class FailureUtils {
    public static final Result.Failure wrap(Throwable th) {
        Objects.requireNonNull(th);
        return new Result.Failure(th);
    }

    public static final void throwIfFailure(Object obj) {
        try {
            if (obj instanceof Result.Failure) {
                // Any value that is not a Failure passes with no effect.
                throw ((Result.Failure) obj).exception;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
