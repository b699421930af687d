/*
 * A serializer for strings that hands values to the encoder's encodeString and reads them with the
 * decoder's decodeString, described by a primitive descriptor named kotlin.String of string kind.
 */
package unnamed;

public final class StringSerializer implements ResolvedValue<String> {
    public static final PrimitiveDescriptor DESCRIPTOR;
    public static final StringSerializer INSTANCE;

    @Override
    public final String deserialize(ValueDecoder decoder) {
        return decoder.decodeString();
    }

    @Override
    public final ElementList getDescriptor() {
        return StringSerializer.DESCRIPTOR;
    }

    @Override
    public final void serialize(ValueEncoder encoder, String value) {
        encoder.encodeString(value);
    }

    static {
        // The singleton and its descriptor are built once, when the class loads.
        INSTANCE = new StringSerializer();
        DESCRIPTOR = new PrimitiveDescriptor("kotlin.String", ValueKind.StringKind.INSTANCE);
    }
}
