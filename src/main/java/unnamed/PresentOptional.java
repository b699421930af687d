/*
 * An Optional that holds a value: get returns it and isPresent is always true. equals and hashCode
 * delegate to the wrapped value, so they require it to be non-null, while toString prints a null
 * value as "null".
 */
package unnamed;

public final class PresentOptional<T> extends OptionalBase<T> {
    public final T value;

    public PresentOptional(T t) {
        this.value = t;
    }

    @Override
    public final T get() {
        return this.value;
    }

    @Override
    public final boolean isPresent() {
        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PresentOptional) {
            return this.value.equals(((PresentOptional) obj).value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The constant offset keeps equal values giving equal hashes while shifting them away from
        // the bare value's hash.
        return this.value.hashCode() + 1502476572;
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.value);
        // The extra 13 covers the 12 characters of "Optional.of(" plus the closing ")".
        StringBuilder sb = new StringBuilder(valueOf.length() + 13);
        sb.append("Optional.of(").append(valueOf);
        sb.append(")");
        return sb.toString();
    }
}
