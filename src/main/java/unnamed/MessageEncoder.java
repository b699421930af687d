/*
 * Encodes an object into a byte stream. It looks up the encoder registered for the object's class
 * and hands it a ProtobufDataWriter built over the stream, both encoder maps and the fallback
 * handler.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class MessageEncoder {
    public final HashMap encoders;
    public final HashMap valueEncoders;
    public final TypeEncoder<Object> fallbackEncoder;

    public MessageEncoder(HashMap hashMap, HashMap hashMap2, MissingEncoderHandler missingEncoderHandler) {
        this.encoders = hashMap;
        this.valueEncoders = hashMap2;
        this.fallbackEncoder = missingEncoderHandler;
    }

    public final void encode(@NonNull Object obj, @NonNull ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        ProtobufDataWriter writer = new ProtobufDataWriter(byteArrayOutputStream, this.encoders, this.valueEncoders, this.fallbackEncoder);
        // A null object writes nothing, even though the writer has already been built.
        if (obj == null) {
            return;
        }
        // The lookup uses the exact runtime class, so a subclass with no entry of its own throws
        // EncoderException even when its parent is registered.
        EncoderBase encoder = (TypeEncoder) this.encoders.get(obj.getClass());
        if (encoder == null) {
            throw new EncoderException("No encoder for " + String.valueOf(obj.getClass()));
        }
        encoder.encode(obj, writer);
    }

    public static final class EncoderConfig implements SelfTyped<EncoderConfig> {
        public static final MissingEncoderHandler DEFAULT_ENCODER = new MissingEncoderHandler();
    }
}
