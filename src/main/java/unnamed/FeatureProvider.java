/*
 * Builds a new SettingsProvider2 on each get, pairing fresh NetUtils and BridgeFileUtils with
 * values pulled from three injected providers.
 */
package unnamed;

public final class FeatureProvider implements ValueSource2 {
    public final ProviderFactory appProvider;
    public final StoreProvider storeProvider;
    public final SchedulerFactory sessionProvider;

    public FeatureProvider(ProviderFactory appProvider, StoreProvider storeProvider, SchedulerFactory sessionProvider) {
        this.appProvider = appProvider;
        this.storeProvider = storeProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public final Object get() {
        // Each provider's result is cast to the type the constructor needs; a provider returning
        // another type fails here with ClassCastException.
        return new SettingsProvider2(
                new NetUtils(),
                new BridgeFileUtils(),
                (ResultCallback) this.appProvider.get(),
                (StoreRepository) this.storeProvider.get(),
                (Scheduler) this.sessionProvider.get());
    }
}
