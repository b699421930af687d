/*
 * Immutable record of a continuation's completed state: the resumed result, plus an optional
 * cancel handler, cancellation callback, idempotent-resume token and cancellation cause. The
 * masked constructor and copy choose, field by field, between defaults, originals and given
 * values. equals, hashCode and toString all cover the same five fields.
 */
package unnamed;

public final class CompletedContinuation<R> {
    public final R result;
    public final CancelHandler cancelHandler;
    public final Function3<Throwable, R, CoroutineContext, Unit> onCancellation;
    public final Object idempotentResume;
    public final Throwable cancelCause;

    /**
     * Mask bits select defaults: bit 2 nulls cancelHandler, bit 4 nulls onCancellation and bit 16
     * nulls cancelCause, while idempotentResume is always null here. For example, mask 22 (2+4+16)
     * yields a record that holds only the result.
     */
    public CompletedContinuation(Object result, CancelHandler cancelHandler, Function3 onCancellation, Throwable cancelCause, int mask) {
        this((R) result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation, null, (mask & 16) != 0 ? null : cancelCause);
    }

    /**
     * result, onCancellation and idempotentResume always come from original. A set bit 2 or 16
     * keeps the original handler or cause in place of the given argument, so mask 18 returns a
     * record equal to original.
     */
    public static CompletedContinuation copy(CompletedContinuation original, CancelHandler cancelHandler, Throwable cancelCause, int mask) {
        Object result = original.result;
        CancelHandler handler = (mask & 2) != 0 ? original.cancelHandler : cancelHandler;
        Function3 callback = original.onCancellation;
        Object idempotent = original.idempotentResume;
        Throwable cause = (mask & 16) != 0 ? original.cancelCause : cancelCause;
        return new CompletedContinuation(result, handler, callback, idempotent, cause);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CompletedContinuation)) {
            return false;
        }
        CompletedContinuation other = (CompletedContinuation) o;
        // Intrinsics.areEqual treats two nulls as equal, so records whose optional fields are all
        // null compare equal when their results match.
        if (!Intrinsics.areEqual(this.result, other.result)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cancelHandler, other.cancelHandler)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onCancellation, other.onCancellation)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.idempotentResume, other.idempotentResume)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cancelCause, other.cancelCause)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        R result = this.result;
        // Standard 31-multiplier combination in field order, with each null field contributing 0;
        // a record with every field null hashes to 0.
        int h = (result == null ? 0 : result.hashCode()) * 31;
        CancelHandler handler = this.cancelHandler;
        int h1 = (h + (handler == null ? 0 : handler.hashCode())) * 31;
        Function3<Throwable, R, CoroutineContext, Unit> callback = this.onCancellation;
        int h2 = (h1 + (callback == null ? 0 : callback.hashCode())) * 31;
        Object idempotent = this.idempotentResume;
        int h3 = (h2 + (idempotent == null ? 0 : idempotent.hashCode())) * 31;
        Throwable cause = this.cancelCause;
        return h3 + (cause != null ? cause.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ")";
    }

    public CompletedContinuation(R r, CancelHandler cancelHandler, Function3<? super Throwable, ? super R, ? super CoroutineContext, Unit> onCancellation, Object idempotentResume, Throwable cancelCause) {
        this.result = r;
        this.cancelHandler = cancelHandler;
        this.onCancellation = (Function3<Throwable, R, CoroutineContext, Unit>) onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }
}
