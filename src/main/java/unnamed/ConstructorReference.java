/*
 * ClassReflector for a given class; construction may throw NoSuchMethodException.
 */
package unnamed;

public final class ConstructorReference extends ClassReflector {
    public ConstructorReference(Class cls) throws NoSuchMethodException {
        super(cls);
    }
}
