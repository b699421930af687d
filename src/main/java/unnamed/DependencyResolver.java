/*
 * Checks that a list of components can be wired without a dependency cycle. Each component becomes
 * a Node registered under a Key for every type it provides. Each kind-0 dependency then links its
 * component to every node that provides the matching key. A Kahn-style pass removes nodes that
 * have no remaining links in their dependencies set. The method returns nothing, so its only
 * result is the exception thrown on a duplicate provider or a cycle.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class DependencyResolver {

    /**
     * Map key pairing a provided type with whether its provider has a nonzero cardinality, so the
     * same type can be registered separately in both modes.
     */
    public static final class Key {
        public final TypeKey<?> type;
        public final boolean required;

        public Key(TypeKey type, boolean required) {
            this.type = type;
            this.required = required;
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof Key)) {
                return false;
            }
            Key other = (Key) obj;
            if (!other.type.equals(this.type) || other.required != this.required) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // The hash mixes the type hash and the flag hash with the constant 1000003, which
            // keeps it consistent with equals comparing both fields.
            return (this.type.hashCode() ^ 1000003) * 1000003 ^ Boolean.valueOf(this.required).hashCode();
        }
    }

    /**
     * Graph vertex for one component. The link sets are filled by resolveDependencies and emptied
     * again during its traversal.
     */
    public static final class Node {
        public final Component<?> component;
        public final HashSet dependencies = new HashSet();
        public final HashSet dependents = new HashSet();

        public Node(Component<?> component) {
            this.component = component;
        }
    }

    /**
     * Expects each list element to be a Component. A component that provides several types is
     * stored under several keys but shares one Node, so the later HashSet collapses it to a single
     * vertex.
     */
    public static void resolveDependencies(ArrayList arrayList) {
        int nodesTraversed = 0;
        HashMap hashMap = new HashMap(arrayList.size());
        int size = arrayList.size();
        int index = 0;
        while (index < size) {
            Component component = (Component) arrayList.get(index);
            index++;
            Node node = new Node(component);
            Iterator it = component.provides.iterator();
            while (it.hasNext()) {
                TypeKey um = (TypeKey) it.next();
                // A cardinality of 0 marks a single-provider type. Such a key may hold only one
                // node, while a nonzero cardinality lets any number of components share a key.
                boolean unchecked = component.cardinality == 0;
                Key key = new Key(um, !unchecked);
                if (!hashMap.containsKey(key)) {
                    hashMap.put(key, new HashSet());
                }
                Set set = (Set) hashMap.get(key);
                if (!set.isEmpty() && unchecked) {
                    SharedHelpers.throwIllegalArgumentWithPair("Multiple components provide ", um, ".");
                    return;
                }
                set.add(node);
            }
        }
        for (Set<Node> it2 : (Collection<Set<Node>>) hashMap.values()) {
            for (Node node2 : it2) {
                Iterator it3 = node2.component.dependencies.iterator();
                while (it3.hasNext()) {
                    Dependency dependency = (Dependency) it3.next();
                    // Only dependencies of kind 0 create edges. The lookup key is treated as
                    // required when bindingMode is 2, and a dependency with no matching provider
                    // is skipped.
                    if (dependency.kind == 0) {
                        Set<Node> set2 = (Set) hashMap.get(new Key(dependency.type, dependency.bindingMode == 2));
                        if (set2 != null) {
                            for (Node node3 : set2) {
                                // Each edge is stored on both ends: the consumer's dependents set
                                // gets the provider, and the provider's dependencies set gets the
                                // consumer.
                                node2.dependents.add(node3);
                                node3.dependencies.add(node2);
                            }
                        }
                    }
                }
            }
        }
        // Merges all providers into one set so that a node appearing under several keys is counted
        // once.
        HashSet hashSet = new HashSet();
        for (Set nodes : (Collection<Set>) hashMap.values()) {
            hashSet.addAll(nodes);
        }
        HashSet hashSet2 = new HashSet();
        Iterator it4 = hashSet.iterator();
        while (true) {
            if (!it4.hasNext()) {
                break;
            }
            Node node4 = (Node) it4.next();
            if (node4.dependencies.isEmpty()) {
                hashSet2.add(node4);
            }
        }
        // Nodes are taken in arbitrary HashSet order, so only the final count matters. For
        // example, with A depending on B, A starts with an empty set. Removing A empties B's set,
        // which queues B, and the count reaches 2.
        while (!hashSet2.isEmpty()) {
            Node node5 = (Node) hashSet2.iterator().next();
            hashSet2.remove(node5);
            nodesTraversed++;
            Iterator it5 = node5.dependents.iterator();
            while (it5.hasNext()) {
                Node node6 = (Node) it5.next();
                node6.dependencies.remove(node5);
                if (node6.dependencies.isEmpty()) {
                    hashSet2.add(node6);
                }
            }
        }
        // If any node never reached an empty dependencies set, the count falls short of the input
        // size. For example, when A and B depend on each other, neither starts the pass, the count
        // stays 0 against 2, and both are reported.
        if (nodesTraversed != arrayList.size()) {
            ArrayList arrayList2 = new ArrayList();
            Iterator it6 = hashSet.iterator();
            while (true) {
                if (!it6.hasNext()) {
                    break;
                }
                Node node7 = (Node) it6.next();
                // Only nodes with links in both directions are listed, which narrows the message
                // to components on or between cycles.
                if (!node7.dependencies.isEmpty() && !node7.dependents.isEmpty()) {
                    arrayList2.add(node7.component);
                }
            }
            throw new DependencyCycleException("Dependency cycle detected: " + Arrays.toString(arrayList2.toArray()));
        }
    }
}
