/*
 * Gathers Firebase, Crashlytics and protobuf callbacks into one object, plus static helpers that
 * throw exceptions with composed messages. The int kind, fixed at construction, picks the branch
 * in createComponent and in then(Task); readBuildInfo, apply, onFailure, getInterpolation and
 * then(Object) behave the same for every kind. readBuildInfo turns one JSON object into a
 * BuildIdMappingForArch, and apply turns a message into a byte array of exactly its computed size.
 */
package unnamed;

import android.os.Bundle;
import android.util.JsonReader;
import android.util.Log;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.fragment.app.Fragment;

import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Library internals (Firebase component registrars, Crashlytics settings and build-id reading,
 * Firebase Messaging's token reply, protobuf serialization, constraint-layout easing, and the
 * failure helpers they throw through) that stood merged into KindedJsonParser. They are kept here,
 * out of the build, so that KindedJsonParser holds the project's own string and list helpers alone.
 *
 * One object serves several callback interfaces; kind picks the branch in createComponent and
 * then(Task), and the other methods ignore it.
 */
public final class KindedJsonParserLibrary implements CrashReportTransform.JsonDeserializer, Continuation, OnFailureListener, ActivityResultHandler, SuccessContinuation, ValueTransformer, Interpolator {
    /**
     * Kind 11 sends createComponent to the installations registrar, and kind 9 makes then(Task)
     * answer 403 at once; every other value takes the default branches.
     */
    public final int kind;

    /**
     * The tag is not read: this object always gets kind 14, which takes the default branch of both
     * switches.
     */
    public KindedJsonParserLibrary(ComponentTag tag) {
        this(14);
    }

    /**
     * Returns the first value from SharedHelpers.copyPrefix(4) that decrementNonZero maps onto i.
     * For example, a value of 3 becomes 2, so i = 2 returns 3. A value of 0 stays 0. When no value
     * matches, the result is 1.
     */
    public static final int resolveSetting(int i) {
        for (int i2 : SharedHelpers.copyPrefix(4)) {
            if (i == ErrorLogger.decrementNonZero(i2)) {
                return i2;
            }
        }
        return 1;
    }

    /**
     * Passes 1 through 4 back unchanged; any other value throws, and throw null raises a
     * NullPointerException.
     */
    public static final int normalizeCode(int i) {
        if (i != 1 && i != 2 && i != 3 && i != 4) {
            throw null;
        }
        return i;
    }

    public static final void unsupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * The first argument is printed as a character: 65 appears as 'A'.
     */
    public static final void failWrite(int i, int i2) {
        throw new ArrayIndexOutOfBoundsException("Failed writing " + ((char) i) + " at index " + i2);
    }

    public static final void failNullSubfield(int i, Object obj) {
        throw new IllegalStateException("Source subfield " + i + " is present but null: " + obj);
    }

    public static final void failAlreadyAttached(Fragment fragment, String str) {
        throw new IllegalStateException(str.concat(fragment.toString()) + " is already attached to a FragmentManager.");
    }

    public static final void logError(zzic service, String str) {
        service.zzaV().zze().zza(str);
    }

    public static final void failIllegalArgument(Object obj, String str) {
        throw new IllegalArgumentException(str.concat(String.valueOf(obj)));
    }

    public static final void failIllegalStateValues(String str, Object obj, Object obj2, Object obj3) {
        throw new IllegalStateException(str + obj + obj2 + obj3);
    }

    /**
     * The int given to the StringBuilder constructor sets only its capacity, so i2 is the only
     * number that appears in the message.
     */
    public static final void failNegativeSize(int i, int i2) {
        throw new IllegalStateException(new StringBuilder(i).append((Object) "serialized size must be non-negative, was ").append(i2).toString());
    }

    public static final void failStateTrimmed(Object obj, String str) {
        throw new IllegalStateException(str.concat(String.valueOf(obj)).toString());
    }

    public static final void failStateMessage(Object obj, String str) {
        CharSequence message = str.concat(String.valueOf(obj));
        throw new IllegalStateException(message.toString());
    }

    public static final void failIllegalStateMessage(Object obj, String str) {
        throw new IllegalStateException(str.concat(String.valueOf(obj)));
    }

    /**
     * Reads exactly one JSON object and skips names it does not know. A repeated name keeps its
     * last value. A null string for a required field goes to Preconditions2.failNull and returns
     * null.
     */
    @Override
    public Object readBuildInfo(JsonReader jsonReader) throws IOException {
        String buildId = null;
        String libraryName = null;
        String arch = null;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            name.getClass();
            switch (name) {
                case "libraryName":
                    libraryName = jsonReader.nextString();
                    if (libraryName == null) {
                        Preconditions2.failNull("Null libraryName");
                        return null;
                    }
                    break;
                case "buildId":
                    buildId = jsonReader.nextString();
                    if (buildId == null) {
                        Preconditions2.failNull("Null buildId");
                        return null;
                    }
                    break;
                case "arch":
                    arch = jsonReader.nextString();
                    if (arch == null) {
                        Preconditions2.failNull("Null arch");
                        return null;
                    }
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        // All three fields present gives the mapping. Otherwise each missing name is appended
        // after a space, in the order arch, libraryName, buildId; missing arch and buildId gives
        // "Missing required properties: arch buildId".
        if (arch != null && libraryName != null && buildId != null) {
            return new BuildIdMappingForArch(arch, libraryName, buildId);
        }
        StringBuilder sb = new StringBuilder();
        if (arch == null) {
            sb.append(" arch");
        }
        if (libraryName == null) {
            sb.append(" libraryName");
        }
        if (buildId == null) {
            sb.append(" buildId");
        }
        Preconditions2.failMissing(StringBuilders.concatWithBuilder("Missing required properties:", sb));
        return null;
    }

    @Override
    public Object apply(Object obj) {
        // The argument must be a PerfEvent, or the cast throws ClassCastException before the try
        // block is reached.
        ItemHolder message = (PerfEvent) obj;
        message.getClass();
        try {
            int size = message.computeSize(null);
            // The buffer is sized from computeSize, so the encoder needs the same size that
            // computeSize reported.
            byte[] bytes = new byte[size];
            Logger logger = CodedOutputStream.logger;
            CodedOutputStream.ArrayEncoder encoder = new CodedOutputStream.ArrayEncoder(bytes, size);
            message.writeTo(encoder);
            // Space left over means writeTo wrote fewer bytes than computeSize promised. Returning
            // the array would hand back zero bytes at its end, so this throws instead.
            if (encoder.spaceLeft() != 0) {
                throw new IllegalStateException("Did not write as much data as expected.");
            }
            return bytes;
        } catch (IOException e) {
            ErrorLogger.logError("Serializing " + message.getClass().getName() + " to a byte array threw an IOException (should never happen).", e);
            return null;
        }
    }

    @Override
    public Object createComponent(Owner owner) {
        switch (this.kind) {
            case 11:
                return FirebaseInstallationsRegistrar.a(owner);
            default:
                return TransportRegistrar.c(owner);
        }
    }

    @Override
    public float getInterpolation(float f) {
        return Transition.e(f);
    }

    @Override
    public void onFailure(Exception exc) {
        // Logs under the FirebaseCrashlytics tag and rethrows nothing, so the failed fetch ends
        // here.
        Log.e("FirebaseCrashlytics", "Error fetching settings.", exc);
    }

    @Override
    public Object then(Task task) {
        switch (this.kind) {
            case 9:
                return 403;
            default:
                // getResult(IOException.class) rethrows a failed task's IOException as itself. A
                // null bundle, or one with no recognised key, ends in SERVICE_NOT_AVAILABLE.
                Bundle bundle = (Bundle) task.getResult(IOException.class);
                String result = null;
                if (bundle != null) {
                    // Keys are checked in a fixed order: registration_id wins over unregistered,
                    // which wins over error. A bundle carrying both an id and an error still
                    // returns the id.
                    String registrationId = bundle.getString("registration_id");
                    if (registrationId != null) {
                        return registrationId;
                    }
                    String unregistered = bundle.getString("unregistered");
                    if (unregistered != null) {
                        return unregistered;
                    }
                    String error = bundle.getString("error");
                    // "RST" becomes INSTANCE_ID_RESET, and any other error text is thrown as it
                    // stands. Only a bundle with none of the three keys is logged, with a fresh
                    // Throwable for its stack.
                    if ("RST".equals(error)) {
                        SharedHelpers.throwIoException("INSTANCE_ID_RESET");
                    } else {
                        if (error != null) {
                            SharedHelpers.throwIoException(error);
                            return result;
                        }
                        Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                        SharedHelpers.throwIoException("SERVICE_NOT_AVAILABLE");
                    }
                } else {
                    SharedHelpers.throwIoException("SERVICE_NOT_AVAILABLE");
                }
                return result;
        }
    }

    /**
     * The only constructor that stores kind; the ComponentTag constructor delegates here with 14.
     */
    public KindedJsonParserLibrary(int i) {
        this.kind = i;
    }

    @Override
    public Task then(Object obj) {
        // The response is cast but not read: the returned task is already complete, with a null
        // result.
        com.google.firebase.remoteconfig.internal.b response = (com.google.firebase.remoteconfig.internal.b) obj;
        return Tasks.forResult(null);
    }
}
