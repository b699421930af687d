package unnamed;

import android.util.Base64;
import android.util.JsonReader;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

import com.google.android.gms.internal.measurement.zzbk;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public final class SharedHelpers implements ReportJsonTransform.JsonDeserializer, Continuation, SuccessContinuation, ComponentProvider, Interpolator, ActivityResultHandler
{
    public static final int[] JSON_INDICES = {
        1, 2, 3, 4, 5, 6
    };

    public static int sumWithOffset(int offset, int calc, int extra, int base)
    {
        int value = CodedWriter.computeVarintSize(offset) + calc + extra + base;
        return value;
    }

    public static Object getValidated(zzbk bk, int index, List list, int key)
    {
        String name = bk.name();
        zzh.zza(name, index, list);
        return list.get(key);
    }

    public static String appendToString(Object sb, String str2)
    {
        StringBuilder b = new StringBuilder(str2);
        b.append(sb);
        return b.toString();
    }

    public static String concatStrings(String a, String b, String c)
    {
        return a + b + c;
    }

    public static void throwUnchecked(int code)
    {
        throw sneakyThrow(new DataAccessException(code));
    }

    public static void throwIndexError(int label, long dimensions)
    {
        throw new ArrayIndexOutOfBoundsException("Failed writing " + ((char) label) + " at index " + dimensions);
    }

    public static void applyAndClose(Clock2 clock, HttpMetric metric, HttpMetric loggedMetric)
    {
        long l0 = clock.elapsed();
        metric.setResponseTime(l0);
        MetricLogging.logError(loggedMetric);
    }

    public static void throwIoExceptionWithValue(Object o, String detail)
    {
        throw sneakyThrow(new IOException(new StringBuilder(detail).append(o).toString()));
    }

    public static void throwIoException(String str)
    {
        throw sneakyThrow(new IOException(str));
    }

    public static void throwIllegalArgumentWithFloat(String str, float value, Object a)
    {
        StringBuilder builder = new StringBuilder(str);
        builder.append(value);
        builder.append(a);
        throw new IllegalArgumentException(builder.toString());
    }

    public static void throwIllegalArgumentWithPair(String str, Object a, Object b)
    {
        StringBuilder builder = new StringBuilder(str);
        builder.append(a);
        builder.append(b);
        throw new IllegalArgumentException(builder.toString());
    }

    public static void throwIllegalArgumentWithTriple(String str, Object a, Object b, Object c)
    {
        StringBuilder builder = new StringBuilder(str);
        builder.append(a);
        builder.append(b);
        builder.append(c);
        throw new IllegalArgumentException(builder.toString());
    }

    public static void throwIllegalState(String str, Object a, Object b, Object c, Object d)
    {
        StringBuilder builder = new StringBuilder(str);
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        throw new IllegalStateException(builder.toString());
    }

    public static void throwRuntime(Throwable ex)
    {
        throw new RuntimeException(ex);
    }

    public static String concatAll(String str, String obj, String other)
    {
        return new StringBuilder(str).append(obj).append(other).toString();
    }

    public static void throwIllegalArgumentForKey(String str, Object value, Object key)
    {
        StringBuilder sb = new StringBuilder(str);
        sb.append(value);
        sb.append(" for key \"");
        sb.append(key);
        sb.append('"');
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIllegalStateWithPair(String str, Object a, Object b)
    {
        StringBuilder builder = new StringBuilder(str);
        builder.append(a);
        builder.append(b);
        throw new IllegalStateException(builder.toString());
    }

    public static void throwReflectionError(String str, Object a, Object b)
    {
        StringBuilder sb = new StringBuilder(str);
        sb.append(a);
        sb.append(b);
        throw new ReflectionException(sb.toString());
    }

    // Converts a 1-based value to a 0-based index; zero is not a valid value.
    public static int ordinalIndex(int value)
    {
        if (value == 0)
        {
            throw null;
        }
        return value - 1;
    }

    // Returns the first count entries of JSON_INDICES.
    public static int[] firstValues(int count)
    {
        int[] values = new int[count];
        System.arraycopy(JSON_INDICES, 0, values, 0, count);
        return values;
    }

    @Override
    public Object readFromJson(JsonReader reader) throws IOException {
        byte[] contents = null;
        String filename = null;
        reader.beginObject();
        for (; reader.hasNext();) {

            String name = reader.nextName();
            switch (name) {
                case "filename":
                    filename = reader.nextString();
                    if (filename == null) {
                        Preconditions2.fail("Null filename");
                        return null;
                    }
                    break;
                case "contents":
                    contents = Base64.decode(reader.nextString(), 2);
                    if (contents == null) {
                        Preconditions2.fail("Null contents");
                        return null;
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        if (filename != null && contents != null) {
            return new FileEntry(filename, contents);
        }
        StringBuilder missing = new StringBuilder();
        if (filename == null) {
            missing.append(" filename");
        }

        if (contents == null) {
            missing.append(" contents");
        }

        Preconditions2.failArgument(StringBuilders.join("Missing required properties:", missing));
        return null;
    }

    @Override
    public Object
    apply(Object obj)
    {
        Message message = (Message)obj;


        MessageEncoder encoder = TypeAdapterRegistry.REGISTRY;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            encoder.encode(message, stream);
        }
        catch (IOException e)
        {
            // ignored; the bytes written so far are returned
        }

        return stream.toByteArray();
    }

    @Override
    public Object getComponent(Owner owner)
    {
        Object component = TransportRegistrar.b(owner);
        return component;
    }

    @Override
    public float getInterpolation(float f0)
    {
        float v = Transition.c(f0);
        return v;
    }

    @Override
    public Task then(Object obj)
    {
        ConfigFetchHandler.FetchResponse fetchResponse = (ConfigFetchHandler.FetchResponse) obj;
        Task task = Tasks.forResult(null);
        return task;
    }

    @Override
    public Object then(Task task)
    {
        return -1;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
