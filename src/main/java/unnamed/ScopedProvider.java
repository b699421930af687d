/*
 * Wraps a provider so that its first result is created once and then returned on every later call.
 * get uses double-checked locking on the volatile instance field, with UNINITIALIZED marking "not
 * yet created". of returns providers that are already scoped unchanged instead of adding a second
 * caching layer.
 */
package unnamed;

import javax.inject.Provider;

public final class ScopedProvider<T> implements Provider<T> {
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider factory;
    public volatile Object instance;

    public static Provider of(Provider supplier2) {
        if ((Object) supplier2 instanceof ScopedProvider) {
            return supplier2;
        }
        ScopedProvider provider = new ScopedProvider<>();
        provider.instance = UNINITIALIZED;
        provider.factory = supplier2;
        return provider;
    }

    @Override
    public final T get() {
        T t = (T) this.instance;
        Object obj = UNINITIALIZED;
        if (t == obj) {
            synchronized (this) {
                T t2 = (T) this.instance;
                if (t2 == obj) {
                    t2 = (T) this.factory.get();
                    // Re-read because the factory may have called get() on this same provider; the
                    // lock is reentrant, so that inner call could already have stored a value. The
                    // same object is accepted; a different one throws.
                    Object current = this.instance;
                    if (current != obj && current != t2) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + t2 + ". This is likely due to a circular dependency.");
                    }
                    this.instance = t2;
                    // After the value is stored the factory is never read again, so dropping it
                    // lets its object graph be collected.
                    this.factory = null;
                }
                t = t2;
            }
        }
        return t;
    }
}
