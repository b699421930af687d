/*
 * Base for converting values to and from JSON strings. It holds a configuration, a converter and
 * an object cache, and DEFAULT is built from a fresh config and the empty module. fromJson decodes
 * one value from the whole string, then requires that nothing but whitespace follows. toJson
 * encodes into a string builder whose char buffer is taken from a shared pool when one is
 * available. It calls the builder's release in a finally block, so that runs even when encoding
 * throws.
 */
package unnamed;

public abstract class JsonCodec {
    public static final DefaultJsonCodec DEFAULT = new DefaultJsonCodec(new JsonConfig(), EmptyModule.INSTANCE);

    public final JsonConfig factory;
    public final BaseWrapper converter;
    public final ObjectCache scratchPool;

    public JsonCodec(JsonConfig factory, BaseWrapper converter) {
        this.factory = factory;
        this.converter = converter;
        this.scratchPool = new ObjectCache();
    }

    public final Object fromJson(final ResolvedValue decoder, final String json) {
        final StringLexer lexer = new StringLexer(json);
        // Decoding starts in object write mode, using the descriptor from the value passed in.
        final Object result = new JsonDecoder(this, WriteMode.OBJ, lexer, decoder.getDescriptor()).decodeSerializableValue(decoder);
        int position = lexer.position;
        String source;
        byte tokenClass;
        // skip trailing whitespace and read the class of the next token
        while (true) {
            source = lexer.source;
            // Position -1, or a position past the end, means the input is used up. The lexer moves
            // to the end, and token class 10 stands for end of input.
            if (position == -1 || position >= source.length()) {
                lexer.position = source.length();
                tokenClass = 10;
                break;
            }
            final int next = position + 1;
            final char ch = source.charAt(position);
            // The first non-space, non-tab, non-newline character is consumed and mapped to its
            // token class; anything but 10 is an error.
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') {
                lexer.position = next;
                tokenClass = CharMappings.charToTokenClass(ch);
                break;
            }
            position = next;
        }
        // token class 10 marks the end of the input
        if (tokenClass != 10) {
            // The character shown is the one just consumed, at position - 1. throw null ends the
            // branch; should fail return, it raises a NullPointerException.
            StringLexer.fail(lexer, "Expected EOF after parsing, but had " + source.charAt(lexer.position - 1) + " instead", 0, 6);
            throw null;
        }
        return result;
    }

    public final String toJson(final ResolvedValue encoder, final Object value) {
        final JsonStringBuilder builder = new JsonStringBuilder(0);
        final CharArrayPool pool = CharArrayPool.INSTANCE;
        char[] buffer;
        // arrays and charsTotal are shared, so the pool is locked while the last array is taken
        // and its length is subtracted from the total.
        synchronized (pool) {
            final ObjectDeque arrays = pool.arrays;
            final boolean empty = arrays.isEmpty();
            buffer = null;
            final char[] pooled = (char[]) (empty ? null : arrays.removeLast());
            if (pooled != null) {
                pool.charsTotal -= pooled.length;
                buffer = pooled;
            }
        }
        // When the pool is empty, a new 128-char buffer is used instead.
        builder.array = buffer == null ? new char[128] : buffer;
        try {
            final WriteMode mode = WriteMode.OBJ;
            // One encoder slot per WriteMode entry.
            final JsonEncoder[] encoders = new JsonEncoder[WriteMode.ENTRIES.getSize()];
            final JsonComposer composer = new JsonComposer(builder);
            new JsonEncoder(composer, this, mode, encoders).encodeSerializableValue(encoder, value);
            return builder.toString();
        } finally {
            builder.release();
        }
    }

    public static final class DefaultJsonCodec extends JsonCodec {
        public DefaultJsonCodec(JsonConfig factory, BaseWrapper converter) {
            super(factory, converter);
        }
    }
}
