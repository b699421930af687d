/*
 * Caches the first result of a delegate Supplier and returns it on later calls.
 */
package unnamed;

import com.google.common.base.Supplier;

import java.io.Serializable;

public final class MemoizingSupplier<T> implements Supplier<T>, Serializable {
    public final Supplier<T> delegate;
    public transient volatile boolean initialized;
    public transient T value;

    public MemoizingSupplier(Supplier<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final T get() {
        // Double-checked locking: initialized is volatile and is written after value, so a thread
        // that sees true also sees value.
        if (!initialized)
        {
            synchronized (this)
            {
                if (!initialized)
                {
                    // If the delegate throws, initialized stays false and the next call retries;
                    // both fields are transient, so a deserialized copy calls the delegate again.
                    T t = delegate.get();
                    value = t;
                    initialized = true;
                    return t;
                }
            }
        }

        return value;
    }

    @Override
    public final String toString() {
        Object description;
        if (initialized)
        {
            description = "<supplier that returned " + value + ">";
        }
        else
        {
            description = delegate;
        }
        return "Suppliers.memoize(" + description + ")";
    }
}
