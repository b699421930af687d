package unnamed;

import com.google.firebase.components.ComponentRegistrar;

/**
 * Every get returns the same registrar given to the constructor.
 */
public final class ComponentRegistrarSupplier implements Provider2 {
    public final ComponentRegistrar registrar;

    @Override
    public final Object get() {
        return registrar;
    }

    public ComponentRegistrarSupplier(ComponentRegistrar cr) {
        this.registrar = cr;
    }
}
