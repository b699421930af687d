/*
 * Turns a set of components into a space-separated list of name/version pairs once, at
 * construction. describe() appends the registry's current pairs to that text on every call,
 * wrapping the registry set while synchronized on the set itself.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class SetDescriptor implements Describable {

    public final String description;
    public final ComponentVersionRegistry registry;

    public SetDescriptor(Set<ComponentVersion> set, ComponentVersionRegistry registry) {
        this.description = joinDescriptors(set);
        this.registry = registry;
    }

    /**
     * Example: entries a/1 then b/2 give "a/1 b/2". A space goes only between entries, order
     * follows the set's iterator, and an empty set gives "".
     */
    public static String joinDescriptors(Set<ComponentVersion> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<ComponentVersion> it = set.iterator();
        while (it.hasNext()) {
            ComponentVersion next = it.next();
            sb.append(next.getName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public final String describe() {
        ComponentVersionRegistry registry = this.registry;
        Set set;
        synchronized (registry.versions) {
            set = Collections.unmodifiableSet(registry.versions);
        }
        // With no registered versions, the stored text is returned without a trailing space.
        if (set.isEmpty()) {
            return this.description;
        }
        StringBuilder sb = new StringBuilder().append(this.description).append(' ');
        Set registered;
        synchronized (registry.versions) {
            registered = Collections.unmodifiableSet(registry.versions);
        }
        return sb.append(joinDescriptors(registered)).toString();
    }
}
