/*
 * Adapts registrar factory methods to InstanceFactory, choosing which one builds the instance by
 * an index fixed at construction and passing it the type key and owner.
 */
package unnamed;

import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

public final class RegistrarAdapter implements InstanceFactory {
    /**
     * Only 0 is special; every other value, negatives included, takes the default branch.
     */
    public final int registrarIndex;
    public final TypeKey typeKey;

    public RegistrarAdapter(TypeKey typeKey, int i) {
        this.registrarIndex = i;
        this.typeKey = typeKey;
    }

    @Override
    public final Object create(Owner owner) {
        // Index 0 builds through the performance registrar, anything else through remote config.
        switch(this.registrarIndex) {
        case 0: {
            return FirebasePerfRegistrar.b(this.typeKey, owner);
        }
        default: {
            return RemoteConfigRegistrar.a(this.typeKey, owner);
        }
        }
    }
}
