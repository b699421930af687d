/*
 * Provider that returns, on every get call, the same ComponentRegistrar it was built with, so
 * nothing is created lazily.
 */
package unnamed;

import com.google.firebase.inject.Provider;

import com.google.firebase.components.ComponentRegistrar;

public final class ComponentRegistrarSupplier implements Provider {
    public final ComponentRegistrar registrar;

    @Override
    public final Object get() {
        return registrar;
    }

    public ComponentRegistrarSupplier(ComponentRegistrar cr) {
        this.registrar = cr;
    }
}
