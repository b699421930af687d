/*
 * Provider that builds a new WorkInitializer on every get call. It fetches four dependencies at
 * that moment: an executor, an event store, a work scheduler and a listener. Because each call
 * asks the providers again, their own scoping decides whether those instances are shared.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class SchedulerFactory implements ValueSource2 {
    public final Provider<Executor> executorProvider;
    public final Provider<EventStore> backendProvider;
    public final ServiceClient parametersProvider;
    public final Provider<Listener> configProvider;

    public SchedulerFactory(Provider executorProvider, Provider backendProvider, ServiceClient parametersProvider, Provider configProvider) {
        this.executorProvider = executorProvider;
        this.backendProvider = backendProvider;
        this.parametersProvider = parametersProvider;
        this.configProvider = configProvider;
    }

    @Override
    public final Object get() {
        // The parametersProvider value is cast to WorkScheduler, so any other type throws
        // ClassCastException.
        return new WorkInitializer(this.executorProvider.get(), this.backendProvider.get(), (WorkScheduler) this.parametersProvider.get(), this.configProvider.get());
    }
}
