/*
 * A serializer that also exposes the serializers of its child elements as an array.
 */
package unnamed;

public interface ChildSerializerProvider<T> extends ResolvedValue<T> {
    ResolvedValue<?>[] childSerializers();
}
