/*
 * Supplies settings objects built from the app context and the component's storage key and event
 * publisher.
 */
package unnamed;

import android.content.Context;

public final class ComponentProvider implements Provider2 {
    public final AppContainer component;
    public final Context context;

    public ComponentProvider(AppContainer component, Context context) {
        this.component = component;
        this.context = context;
    }

    @Override
    public final Object get() {
        // Nothing is cached, so each call returns a separate PersistedSettings instance.
        return new PersistedSettings(this.context, this.component.getStorageKey(), this.component.registry.get(EventPublisher.class));
    }
}
