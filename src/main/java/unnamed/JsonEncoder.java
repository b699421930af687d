/*
 * Streams objects out as JSON through an Android JsonWriter, acting both as the field sink that
 * object encoders write into (DataEncoder) and as the plain-value sink for value encoders
 * (ValueBuilder). encodeValue picks a form by type, and encodeField writes a field name before
 * delegating to it; both recurse for arrays, collections and maps. Registered ObjectEncoders run
 * between beginObject and endObject with this encoder passed back in, so their add calls become
 * fields of that object. The ignoreNullValues flag decides whether null fields are dropped or
 * written as JSON null.
 */
package unnamed;

import android.util.Base64;
import android.util.JsonWriter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class JsonEncoder implements DataEncoder, ValueBuilder {
    public final boolean active;
    public final JsonWriter jsonWriter;
    /**
     * Looked up by the value's exact runtime class, so a subclass of a registered class does not
     * match its entry.
     */
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    /**
     * Used only when no earlier branch of encodeValue matches; its output is wrapped in a JSON
     * object.
     */
    public final ObjectEncoder<Object> fallbackEncoder;
    public final boolean ignoreNullValues;

    public JsonEncoder(@NonNull Writer writer, @NonNull HashMap objectEncoderMap, @NonNull HashMap valueEncoderMap, FallbackObjectEncoder objectEncoder, boolean z) {
        this.active = true;
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoderMap;
        this.valueEncoders = valueEncoderMap;
        this.fallbackEncoder = objectEncoder;
        this.ignoreNullValues = z;
    }

    @Override // unnamed.DataEncoder
    @NonNull
    public final DataEncoder add(@NonNull FieldDescriptor fieldDescriptor, @Nullable Object obj) throws IOException {
        // Goes through encodeField, so with ignoreNullValues set, a null value writes neither the
        // name nor a value.
        encodeField(obj, fieldDescriptor.name);
        return this;
    }

    @Override // unnamed.ValueBuilder
    @NonNull
    public final ValueBuilder add(@Nullable String str) throws IOException {
        checkActive();
        this.jsonWriter.value(str);
        return this;
    }

    @Override // unnamed.ValueBuilder
    @NonNull
    public final ValueBuilder add(boolean z) throws IOException {
        checkActive();
        this.jsonWriter.value(z);
        return this;
    }

    @Override // unnamed.DataEncoder
    @NonNull
    public final DataEncoder add(@NonNull FieldDescriptor fieldDescriptor, boolean z) throws IOException {
        String str = fieldDescriptor.name;
        checkActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(str);
        checkActive();
        jsonWriter.value(z);
        return this;
    }

    @Override // unnamed.DataEncoder
    @NonNull
    public final DataEncoder add(@NonNull FieldDescriptor fieldDescriptor, int i) throws IOException {
        String str = fieldDescriptor.name;
        checkActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(str);
        checkActive();
        jsonWriter.value(i);
        return this;
    }

    @Override // unnamed.DataEncoder
    @NonNull
    public final DataEncoder add(@NonNull FieldDescriptor fieldDescriptor, double d) throws IOException {
        String str = fieldDescriptor.name;
        checkActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(str);
        checkActive();
        jsonWriter.value(d);
        return this;
    }

    @Override // unnamed.DataEncoder
    @NonNull
    public final DataEncoder add(@NonNull FieldDescriptor fieldDescriptor, long j) throws IOException {
        String str = fieldDescriptor.name;
        checkActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(str);
        checkActive();
        jsonWriter.value(j);
        return this;
    }

    /**
     * Checks run in a fixed order: null, Number, arrays, Collection, Map, registered object
     * encoders, registered value encoders, Enum, then the fallback. An earlier match wins, so a
     * Map class with its own object encoder is still written through the Map branch.
     */
    @NonNull
    public final JsonEncoder encodeValue(@Nullable Object obj) throws IOException {
        JsonWriter jsonWriter = this.jsonWriter;
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        }
        if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return this;
        }
        if (obj.getClass().isArray()) {
            // A byte array becomes one Base64 string rather than a JSON array of numbers; flag 2
            // is Base64.NO_WRAP, which keeps the string on one line.
            if (obj instanceof byte[]) {
                byte[] bArr = (byte[]) obj;
                checkActive();
                jsonWriter.value(Base64.encodeToString(bArr, 2));
                return this;
            }
            jsonWriter.beginArray();
            if (obj instanceof int[]) {
                for (int i3 : (int[]) obj) {
                    jsonWriter.value(i3);
                }
            } else if (obj instanceof long[]) {
                for (long j : (long[]) obj) {
                    checkActive();
                    jsonWriter.value(j);
                }
            } else if (obj instanceof double[]) {
                for (double d : (double[]) obj) {
                    jsonWriter.value(d);
                }
            } else if (obj instanceof boolean[]) {
                for (boolean z : (boolean[]) obj) {
                    jsonWriter.value(z);
                }
            } else if (obj instanceof Number[]) {
                for (Number number : (Number[]) obj) {
                    encodeValue(number);
                }
            } else {
                Object[] objArr = (Object[]) obj;
                for (Object obj2 : objArr) {
                    encodeValue(obj2);
                }
            }
            jsonWriter.endArray();
            return this;
        }
        if (obj instanceof Collection) {
            Collection collection = (Collection) obj;
            jsonWriter.beginArray();
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                encodeValue(it.next());
            }
            jsonWriter.endArray();
            return this;
        }
        // Each entry becomes a field named by its key and goes through encodeField, so null values
        // follow the ignoreNullValues rule.
        if (obj instanceof Map) {
            Map map = (Map) obj;
            jsonWriter.beginObject();
            Set<Map.Entry> entrySet = map.entrySet();
            for (Map.Entry entry : entrySet) {
                Object key = entry.getKey();
                // A non-String key makes the cast throw; that failure is rethrown as an
                // EncodingException naming the key and its class.
                try {
                    String str = (String) key;
                    encodeField(entry.getValue(), str);
                } catch (ClassCastException e) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            jsonWriter.endObject();
            return this;
        }
        ObjectEncoder objectEncoder = this.objectEncoders.get(obj.getClass());
        if (objectEncoder != null) {
            jsonWriter.beginObject();
            objectEncoder.encode(obj, this);
            jsonWriter.endObject();
            return this;
        }
        ValueEncoder valueEncoder = this.valueEncoders.get(obj.getClass());
        // A value encoder writes a bare value through the ValueBuilder methods and gets no
        // surrounding object.
        if (valueEncoder != null) {
            valueEncoder.encode(obj, this);
            return this;
        }
        if (obj instanceof Enum) {
            // A NumberedEnum is written as its number and any other enum as its constant name.
            if (obj instanceof NumberedEnum) {
                int number2 = ((NumberedEnum) obj).getNumber();
                checkActive();
                jsonWriter.value(number2);
                return this;
            }
            String strName = ((Enum) obj).name();
            checkActive();
            jsonWriter.value(strName);
            return this;
        }
        jsonWriter.beginObject();
        this.fallbackEncoder.encode(obj, this);
        jsonWriter.endObject();
        return this;
    }

    /**
     * With ignoreNullValues false, encodeField(null, "a") writes "a":null; with it true, the same
     * call writes nothing at all.
     */
    @NonNull
    public final JsonEncoder encodeField(@Nullable Object obj, @NonNull String str) throws IOException {
        if (this.ignoreNullValues) {
            if (obj == null) {
                return this;
            }
            checkActive();
            this.jsonWriter.name(str);
            return encodeValue(obj);
        }
        checkActive();
        this.jsonWriter.name(str);
        if (obj == null) {
            this.jsonWriter.nullValue();
            return this;
        }
        return encodeValue(obj);
    }

    /**
     * Calls Preconditions2.fail with a message about a stale context whenever active is false.
     */
    public final void checkActive() {
        if (!this.active) {
            Preconditions2.fail("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
