/*
 * Provider whose first get calls each entry of providers once and collects the results into a
 * concurrent set. It then drops the providers and, on that call and every later one, returns an
 * unmodifiable view of the set.
 */
package unnamed;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SetProvider<T> implements Provider {
    public volatile Set<Provider<T>> providers;
    public volatile Set<T> instances;

    @Override
    public final Object get() {
        // Double-checked locking: because the fields are volatile, later calls skip the lock once
        // instances is set.
        if (this.instances == null) {
            synchronized (this) {
                if (this.instances == null) {
                    Set<T> set = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    synchronized (this) {
                        for (Provider<T> provider2 : this.providers) {
                            set.add(provider2.get());
                        }
                        this.providers = null;
                    }
                    this.instances = set;
                }
            }
        }
        return Collections.unmodifiableSet(this.instances);
    }

    public SetProvider() {
        throw null;
    }

    public SetProvider(int i) {
    }
}
