/*
 * Writes values in protobuf wire format to an output stream. The add methods route into
 * encodeField, which picks an encoding by the value's runtime type. Strings and byte arrays become
 * length-delimited fields, collections become repeated fields, and maps become repeated key/value
 * entry messages. Other objects go through a registered object encoder, a value encoder, or the
 * fallback encoder. Nested messages are encoded twice, once into a counting stream for their
 * length and once for real, so nested encoders must write the same bytes both times. The out field
 * is swapped during that first pass and the single context is reused, so one writer serves one
 * encoding at a time.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class ProtobufDataWriter implements DataEncoder {
  public static final MapEntryEncoder mapEntryEncoder;
  public static final FieldDescriptor keyDescriptor;
  public static final FieldDescriptor valueDescriptor;
  public static final Charset utf8Charset;
  /**
   * Current target stream; encodeNested points it at a counting stream during sizing and restores
   * it afterwards.
   */
  public OutputStream out;
  public final HashMap objectEncoders;
  public final HashMap valueEncoders;
  public final ObjectEncoder fallbackEncoder;
  /**
   * Shared by every value-encoder call; encodeField overwrites its fields before each use.
   */
  public final ValueEncoderContext context;

  /**
   * Callers shift the tag left by 3 and OR in the wire type, e.g. tag 3 with length-delimited type
   * 2 gives 3<<3|2 = 26. A descriptor without a Protobuf entry throws EncodingException.
   */
  public static int fieldTag(FieldDescriptor descriptor) {
    Protobuf protobufReflector = (Protobuf)descriptor.properties.get(Protobuf.class);
    if (protobufReflector == null) {
      throw new EncodingException("Field has no @Protobuf config");
    } else {
      return protobufReflector.tag();
    }
  }

  @Override
  @NonNull
  public final DataEncoder add(@NonNull FieldDescriptor descriptor, @Nullable Object value) throws IOException {
    // skipDefault is true here, so null, empty and zero values write nothing.
    this.encodeField(descriptor, value, true);
    return this;
  }

  public final void encodeField(@NonNull FieldDescriptor descriptor, @Nullable Object value, boolean skipDefault) throws IOException {
    if (value == null) {
      return;
    }

    // Branch order matters: Double and Float are tested before Number so they are not truncated
    // through longValue.
    if (value instanceof CharSequence) {
      CharSequence sequence = (CharSequence)value;
      if (skipDefault && sequence.length() == 0) {
        return;
      }

      this.writeVarint32(fieldTag(descriptor) << 3 | 2);
      byte[] bytes = sequence.toString().getBytes(utf8Charset);
      // The prefix is the UTF-8 byte count, not the char count, so "é" gets length 2.
      this.writeVarint32(bytes.length);
      this.out.write(bytes);
    } else if (value instanceof Collection) {
      Iterator i = ((Collection)value).iterator();

      while(i.hasNext()) {
        Object element = i.next();
        // Each element is written as another occurrence of the same field with skipDefault false,
        // so zero or empty elements are kept and the element count is preserved.
        this.encodeField(descriptor, element, false);
      }
    } else if (value instanceof Map) {
      Iterator i = ((Map)value).entrySet().iterator();

      while(i.hasNext()) {
        Entry entry = (Entry)i.next();
        // Each entry becomes a nested message under this field's tag; skipDefault false keeps
        // entries even when they encode to zero bytes.
        this.encodeNested(mapEntryEncoder, descriptor, entry, false);
      }
    } else if (value instanceof Double) {
      this.writeDoubleField(descriptor, (Double)value, skipDefault);
    } else if (value instanceof Float) {
      float val = (float)value;
      // -0.0F compares equal to 0.0F, so negative zero is skipped too when skipDefault is set.
      if (!skipDefault || val != 0.0F) {
        this.writeVarint32(fieldTag(descriptor) << 3 | 5);
        this.out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(val).array());
      }
    } else if (value instanceof Number) {
      // Any other Number goes through longValue, so non-integral Number types lose their fraction.
      this.writeLongField(descriptor, ((Number)value).longValue(), skipDefault);
    } else if (value instanceof Boolean) {
      boolean val = (Boolean)value;
      this.writeIntField(descriptor, val ? 1 : 0, skipDefault);
    } else if (value instanceof byte[]) {
      byte[] bytes = (byte[])value;
      if (!skipDefault || bytes.length != 0) {
        this.writeVarint32(fieldTag(descriptor) << 3 | 2);
        this.writeVarint32(bytes.length);
        this.out.write(bytes);
      }
    } else {
      // Lookup is by exact class, so a subclass of a registered type does not match.
      ObjectEncoder objectEncoder = (ObjectEncoder)this.objectEncoders.get(value.getClass());
      if (objectEncoder != null) {
        this.encodeNested(objectEncoder, descriptor, value, skipDefault);
      } else {
        ValueEncoder valueEncoder = (ValueEncoder)this.valueEncoders.get(value.getClass());
        if (valueEncoder != null) {
          ValueEncoderContext context = this.context;
          context.inline = false;
          context.descriptor = descriptor;
          context.skipDefaults = skipDefault;
          valueEncoder.encode(value, context);
        } else if (value instanceof NumberHolder) {
          // skipDefault is passed as true whatever the caller's flag, so a zero number or an
          // ordinal of 0 is omitted.
          this.writeIntField(descriptor, ((NumberHolder)value).getNumber(), true);
        } else if (value instanceof Enum) {
          this.writeIntField(descriptor, ((Enum)value).ordinal(), true);
        } else {
          this.encodeNested(this.fallbackEncoder, descriptor, value, skipDefault);
        }
      }
    }
  }

  public final void encodeNested(ObjectEncoder encoder, FieldDescriptor descriptor, Object value, boolean skipDefault) throws IOException {
    // The nested message is encoded once into a counting stream to learn its length,
    // then written again after the length prefix.
    CountingOutputStream output = new CountingOutputStream();
    output.count = 0L;
    long size;

    // The first pass only measures: the encoder writes into the counting stream and out is
    // restored in finally even if the encoder throws.
    try {
      OutputStream originalOut = this.out;
      this.out = output;

      try {
        encoder.encode(value, this);
      } finally {
        this.out = originalOut;
      }

      size = output.count;
    } catch (Throwable error) {
      // On failure the counting stream is still closed; a close error is attached as suppressed so
      // the encoder's error is rethrown.
      try {
        output.close();
      } catch (Throwable closeError) {
        error.addSuppressed(closeError);
      }

      throw error;
    }

    output.close();
    // With skipDefault, a nested message that encodes to zero bytes is omitted entirely, tag
    // included.
    if (!skipDefault || size != 0L) {
      this.writeVarint32(fieldTag(descriptor) << 3 | 2);
      this.writeVarint64(size);
      // The second pass writes to the real stream and must match the measured size, or the length
      // prefix will be wrong.
      encoder.encode(value, this);
    }
  }

  @Override
  @NonNull
  public final DataEncoder addBool(@NonNull FieldDescriptor descriptor, boolean value) throws IOException {
    this.writeIntField(descriptor, value ? 1 : 0, true);
    return this;
  }

  @Override
  @NonNull
  public final DataEncoder addInt32(@NonNull FieldDescriptor descriptor, int value) throws IOException {
    this.writeIntField(descriptor, value, true);
    return this;
  }

  @Override
  @NonNull
  public final DataEncoder addDouble(@NonNull FieldDescriptor descriptor, double value) throws IOException {
    this.writeDoubleField(descriptor, value, true);
    return this;
  }

  @Override
  @NonNull
  public final DataEncoder addInt64(@NonNull FieldDescriptor descriptor, long value) throws IOException {
    this.writeLongField(descriptor, value, true);
    return this;
  }

  public final void writeIntField(@NonNull FieldDescriptor descriptor, int value, boolean skipDefault) throws IOException {
    if (!skipDefault || value != 0) {
      Protobuf protobufReflector = (Protobuf)descriptor.properties.get(Protobuf.class);
      if (protobufReflector == null) {
        throw new EncodingException("Field has no @Protobuf config");
      } else {
        // 0: plain varint, 1: zigzag varint, 2: fixed 32-bit
        switch (protobufReflector.intEncoding().ordinal()) {
          case 0:
            // Wire type 0 (varint) needs no OR, so the tag shifted by 3 is the whole key.
            this.writeVarint32(protobufReflector.tag() << 3);
            // A negative int is written as its 32-bit pattern and takes five bytes.
            this.writeVarint32(value);
            break;
          case 1:
            this.writeVarint32(protobufReflector.tag() << 3);
            // Zigzag maps small magnitudes to small codes: 0→0, -1→1, 1→2, -2→3.
            this.writeVarint32(value << 1 ^ value >> 31);
            break;
          case 2:
            this.writeVarint32(protobufReflector.tag() << 3 | 5);
            // Wire type 5 is four little-endian bytes.
            this.out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
        }
      }
    }
  }

  public final void writeDoubleField(@NonNull FieldDescriptor descriptor, double value, boolean skipDefault) throws IOException {
    if (!skipDefault || value != 0.0D) {
      // Wire type 1 is eight little-endian bytes.
      this.writeVarint32(fieldTag(descriptor) << 3 | 1);
      this.out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array());
    }
  }

  public final void writeLongField(@NonNull FieldDescriptor descriptor, long value, boolean skipDefault) throws IOException {
    if (!skipDefault || value != 0L) {
      Protobuf protobufReflector = (Protobuf)descriptor.properties.get(Protobuf.class);
      if (protobufReflector == null) {
        throw new EncodingException("Field has no @Protobuf config");
      } else {
        // 0: plain varint, 1: zigzag varint, 2: fixed 64-bit
        switch (protobufReflector.intEncoding().ordinal()) {
          case 0:
            this.writeVarint32(protobufReflector.tag() << 3);
            // A negative long takes ten bytes, e.g. -1L.
            this.writeVarint64(value);
            break;
          case 1:
            this.writeVarint32(protobufReflector.tag() << 3);
            // 64-bit zigzag: -1L→1, 1L→2.
            this.writeVarint64(value >> 63 ^ value << 1);
            break;
          case 2:
            this.writeVarint32(protobufReflector.tag() << 3 | 1);
            this.out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array());
        }
      }
    }
  }

  /**
   * Emits seven low bits per byte, setting 0x80 while more bytes follow. The unsigned shift lets
   * negatives finish. Example: 300 gives 0xAC then 0x02.
   */
  public final void writeVarint32(int value) throws IOException {
    while((value & -128) != 0L) {
      this.out.write(value & 127 | 128);
      value >>>= 7;
    }

    this.out.write(value & 127);
  }

  /**
   * Same scheme as writeVarint32 but over 64 bits, so at most ten bytes.
   */
  public final void writeVarint64(long value) throws IOException {
    while(true) {
      if ((value & -128L) != 0L) {
        this.out.write((int)value & 127 | 128);
        value >>>= 7;
        continue;
      }

      this.out.write((int)value & 127);
      return;
    }
  }

  static {
    // The config objects are stored under the Protobuf.class key, where fieldTag and the int and
    // long writers look them up for map entry keys and values.
    HashMap map = CommonHelpers.singletonMap(Protobuf.class, new IntEncodingConfig(1));
    keyDescriptor = new FieldDescriptor("key", Preconditions2.unmodifiableMap(map));
    HashMap map1 = CommonHelpers.singletonMap(Protobuf.class, new IntEncodingConfig(2));
    valueDescriptor = new FieldDescriptor("value", Preconditions2.unmodifiableMap(map1));
    mapEntryEncoder = new MapEntryEncoder();
    utf8Charset = Charset.forName("UTF-8");
  }

  public ProtobufDataWriter(ByteArrayOutputStream output, HashMap objectEncoders, HashMap valueEncoders, ObjectEncoder fallbackEncoder) {
    // The context keeps a reference to this writer, so value encoders write through the same out
    // stream.
    this.context = new ValueEncoderContext(this);
    this.out = output;
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }
}
