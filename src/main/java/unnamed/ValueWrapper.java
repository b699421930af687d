/*
 * Wraps a ValueSource so that equality and hashing follow the wrapped value.
 */
package unnamed;

public final class ValueWrapper extends ValueBase {
    public final ValueSource value;

    public ValueWrapper(ValueSource t) {
        super();
        // Dereferences t so that a null argument fails here with a NullPointerException.
        t.getClass();
        this.value = t;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ValueWrapper) {
            // Two wrappers are equal when Checks.areEqual holds for their wrapped values.
            return Checks.areEqual(((ValueWrapper) obj).value, this.value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
}
