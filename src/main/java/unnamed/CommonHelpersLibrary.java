/*
 * Gathers static helpers and single-method callbacks that share no state and need no order of
 * calls. The static helpers either build strings by appending ints or chars onto a prefix, or
 * always throw, most of them after appending the argument to a name to form the message. Each
 * callback takes one input from its caller, casts it to the type that caller passes, and returns
 * something built from it. A JsonReader object becomes a NativeLibraryInfo, a Cursor becomes a
 * list of BackendEntry, an animator value scales a view, and a Context yields its minimum SDK
 * level as a string.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

import com.google.android.gms.common.server.response.FastParser;
import com.google.android.gms.internal.measurement.zzmr;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.concurrent.ExecutorsRegistrar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ScheduledExecutorService;


/**
 * Library internals (a native-library JSON reader, a backend cursor reader, an executor component,
 * a view scaler, an interpolator, a remote-config continuation and throw helpers) that stood merged
 * into CommonHelpers. They are kept here, out of the build, so that CommonHelpers holds the project's
 * own helpers alone.
 *
 * Each override below serves a different caller and casts its argument to the type that caller
 * passes.
 */
public final class CommonHelpersLibrary implements JsonTransform.JsonDeserializer, ActivityResultHandler, Lifecycle.Listener, SuccessContinuation, ViewAnimatorUpdater.ViewUpdater, SessionsSettings.Listener, TextInputLayout.e, Interpolator {

    public static double sinScale(double angle, double scale, double x) {
        // Offsets x by scale times the sine of angle, which Math.sin takes in radians; for
        // example, angle π/2, scale 3 and x 1 give 4.
        return scale * Math.sin(angle) + x;
    }

    public static String concatWithInts(int i1, int i2, String s1, String s2) {
        // Interleaves the parts as s1, i1, s2, i2; for example, (3, 7, "a", "b") gives "a3b7".
        return new StringBuilder(s1).append(i1).append(s2).append(i2).toString();
    }

    public static StringBuilder newConcatBuilder(String s1, String s2, String s3) {
        return new StringBuilder(s1).append(s2).append(s3);
    }

    public static HashMap singletonMap(Class klass, IntEncodingConfig config) {
        HashMap map = new HashMap();
        map.put(klass, config);

        return map;
    }

    public static void throwArrayIndex(int v, int i) {
        // v is cast to a char for the message, so 65 is written as 'A'.
        throw new ArrayIndexOutOfBoundsException("Failed writing " + (char) v + " at index " + i);
    }

    public static void throwParseException(int v, String msg) throws FastParser.ParseException {
        throw new FastParser.ParseException(new StringBuilder(msg).append((char) v).toString());
    }


    public static void throwAssertion(Object o) {
        throw new AssertionError(o);
    }

    public static void throwRuntime(Object o, String name) {
        throw new RuntimeException(new StringBuilder(name).append(o).toString());
    }

    public static void throwMrError(String msg) {
        throw CommonHelpersLibrary.<RuntimeException>sneakyThrow(new zzmr(msg));
    }

    public static void throwWithCause(String name, Object o, Throwable th) {
        throw new RuntimeException(new StringBuilder(name).append(o).toString(), th);
    }

    public static void throwFileNotFound(Object o, String name) {
        // FileNotFoundException is checked, yet no throws clause is declared; sneakyThrow lets it
        // pass through typed as RuntimeException.
        throw CommonHelpersLibrary.<RuntimeException>sneakyThrow(
                new FileNotFoundException(new StringBuilder(name).append(o).toString()));
    }

    @Override
    public Object deserialize(JsonReader reader) throws IOException {
        reader.beginObject();

        long baseAddress = 0;
        long size   = 0;

        String str  = null;
        String uuid = null;

        // bit 1: baseAddress seen, bit 2: size seen
        byte presentFlags = 0;

        while (reader.hasNext()) {
            String fieldName = reader.nextName();

            switch (fieldName) {
            case "baseAddress":
                baseAddress = reader.nextLong();
                presentFlags |= (byte)0x1;
                break;
            case "size":
                size = reader.nextLong();
                presentFlags = (byte)(presentFlags | 2);
                break;
            case "name":
                if (null == (str = reader.nextString())) {
                    Preconditions2.logMessage("Null name");
                    return null;
                }
                break;
            case "uuid":
                // Flag 2 is Base64.NO_WRAP. The decoded bytes are read as text in the charset
                // BookSyncData.UTF8, and uuid may stay null without failing the read.
                byte[] decoded = Base64.decode(reader.nextString(), 2);
                uuid = new String(decoded, BookSyncData.UTF8);
                break;
            default:
                reader.skipValue();
            }
        }

        reader.endObject();

        // Returns null unless both flag bits are set and a name was read. For example, flags 1
        // with a name builds "Missing required properties: size".
        if (presentFlags != 3 || (null == str)) {
            StringBuilder msgBuff = new StringBuilder();
            if (0 == (presentFlags & 1)) { msgBuff.append(" baseAddress"); }
            if (0 == (presentFlags & 2)) { msgBuff.append(" size"); }
            if (null == (str)) { msgBuff.append(" name"); }

            Preconditions2.checkState(StringBuilders.concat("Missing required properties:", msgBuff));
            return null;
        }

        return new NativeLibraryInfo(baseAddress, size, str, uuid);
    }

    @Override
    public Object apply(Object o) {
        Cursor cursor = (Cursor) o;
        ArrayList backendEntries = new ArrayList();

        // Reads from wherever the cursor now stands. Column 1 is the backend name, column 2 a
        // priority code, and column 3 optional Base64 extras decoded with default flags. One row
        // with a null name discards every entry read so far and returns null.
        while (cursor.moveToNext()) {
            String backendName = cursor.getString(1);
            if (backendName == null) {
                Preconditions2.logMessage("Null backendName");
                return null;
            }

            Priority2 priority = PriorityMapping.getPriority(cursor.getInt(2));
            String extra = cursor.getString(3);
            backendEntries.add(new BackendEntry(backendName, extra != null ? Base64.decode(extra, 0) : null, priority));
        }

        return backendEntries;
    }

    @Override
    public Object createComponent(Owner o) {
        ScheduledExecutorService executorService = (ScheduledExecutorService) ExecutorsRegistrar.c.get();
        return executorService;
    }

    @Override
    public String getMinSdkVersion(Context aContext) {
        ApplicationInfo applicationInfo = aContext.getApplicationInfo();
        // Returns the empty string when the context reports no ApplicationInfo.
        if (applicationInfo != null) return String.valueOf(applicationInfo.minSdkVersion);

        return "";
    }

    @Override
    public void onUpdate(ValueAnimator animator, View view) {
        // The animator must produce Float values, or this cast throws ClassCastException. The same
        // value scales both axes, so the view keeps its proportions.
        Float scale = (Float) animator.getAnimatedValue();
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    @Override // Interpolator
    public float getInterpolation(float f) {
        return Transition.a(f);
    }

    @Override // SuccessContinuation
    public Task then(Object o) {
        // Whatever response arrives, the continuation completes with a task that already holds
        // null.
        com.google.firebase.remoteconfig.internal.c.a fetchResponse = (com.google.firebase.remoteconfig.internal.c.a) o;
        return Tasks.forResult(null);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the given throwable is thrown unchanged whatever
        // T is. The declared return type lets callers write throw before the call.
        throw (T) thrown;
    }
}
