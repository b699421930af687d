/*
 * Base for serializers of U that hold another serializer as delegate.
 */
package unnamed;

public abstract class DelegatingSerializer<T, U> extends Serializer<U> {
    public final Serializer delegate;

    public DelegatingSerializer(Serializer serializer) {
        this.delegate = serializer;
    }
}
