/*
 * Defers a lookup: each call() asks the wrapped ComponentProvider2 for its "firebase" entry and
 * returns it unchanged.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ComponentCallable implements Callable {

    public final ComponentProvider2 provider;

    public ComponentCallable(ComponentProvider2 storageRegistrar) {
        provider = storageRegistrar;
    }

    @Override
    public final Object call() {
        return provider.get("firebase");
    }
}
