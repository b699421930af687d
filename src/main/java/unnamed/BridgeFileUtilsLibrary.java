/*
 * Gathers unrelated helpers that share no state. It covers serializer lookup and class boxing,
 * JSON token names for messages, running a block under a swapped coroutine thread context,
 * awaiting a Play-services Task, and writing sorted byte keys as a trie of ints. Instances also
 * act as a platform supplier that builds a priority job-scheduler configuration, as an
 * elapsed-time clock, and as a collapser that shortens stack traces whose frames repeat in runs.
 * No method depends on an earlier call to another.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifBookInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;
import jp.co.dalvozo.mccimportepub.MCCImportEPUB;

/**
 * Library internals (kotlinx.serialization, kotlinx.coroutines and its Play-services await, okio, a
 * job scheduler, stack-trace collapsing) that stood merged into BridgeFileUtils. They are kept here,
 * out of the build, so that BridgeFileUtils holds the project's own file helpers alone.
 */
public class BridgeFileUtilsLibrary implements PlatformSupplier, ElapsedClock, StackTraceCollapser {
    /**
     * Shared zero-length result of toArrayOrEmpty, so callers never get null for a missing or
     * empty list.
     */
    public static final ElementList[] EMPTY_ITEMS = new ElementList[0];

    /**
     * Asks the polymorphic serializer for one that fits the runtime value; when it finds none,
     * SerializerErrors is given the value's class as an unregistered subtype.
     */
    public static final ValueSerializer findSerializerOrThrow(PolymorphicSerializerBase serializer, ValueEncoder encoder, Object value) {
        ValueSerializer found = serializer.findSerializer(encoder, value);
        if (found == null) {
            SerializerErrors.subtypeNotRegistered(value.getClass());
            throw null;
        }
        return found;
    }

    /** Maps a primitive class to its boxed counterpart. */
    public static final Class toObjectType(KotlinClass kotlinClass) {
        // Primitive classes are matched by name and swapped for their wrappers, so int.class gives
        // Integer.class; any other class is returned as it is.
        Class type = ((ClassContainer) kotlinClass).getJavaClass();
        if (type.isPrimitive()) {
            switch (type.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return type;
    }

    /**
     * Token codes become readable text for parse errors: 4 gives "comma ','". Codes with no case
     * here, such as 0, 3 or 11, read as "valid token".
     */
    public static final String describeToken(byte b) {
        if (b == 1) {
            return "quotation mark '\"'";
        }
        if (b == 2) {
            return "string escape sequence '\\'";
        }
        if (b == 4) {
            return "comma ','";
        }
        if (b == 5) {
            return "colon ':'";
        }
        if (b == 6) {
            return "start of the object '{'";
        }
        if (b == 7) {
            return "end of the object '}'";
        }
        if (b == 8) {
            return "start of the array '['";
        }
        if (b == 9) {
            return "end of the array ']'";
        }
        if (b == 10) {
            return "end of the input";
        }
        if (b == 127) {
            return "invalid token";
        }
        return "valid token";
    }

    public static final Object withCoroutineContext(ExecutionContext context, Object receiver, Object countOrElement, BinaryFunction block, SuspendFrame frame) {
        // updateContext installs the context's thread-local elements and returns what was there
        // before; the finally puts that back even when the block throws.
        Object oldState = ThreadContextHelper.updateContext(context, countOrElement);
        Object result;
        try {
            ContinuationWrapper wrapper = new ContinuationWrapper<>(frame, context);
            if (block == null) {
                result = CoroutineIntrinsics.invokeUninterceptedOrReturn(block, receiver, wrapper);
            } else {
                // The block must take two arguments, the receiver and the wrapper that carries the
                // frame and context.
                TypeChecks.checkFunctionArity(2, block);
                result = block.invoke(receiver, wrapper);
            }
        } finally {
            ThreadContextHelper.restoreContext(context, oldState);
        }
        return result;
    }

    public static final Object awaitTask(Task task, SuspendContinuation continuation) {
        try {
            // A finished task answers at once without a waiter. Its exception is checked before
            // cancellation, so a failed task reports its own error and not a
            // CancellationException.
            if (task.isComplete()) {
                Exception exception = task.getException();
                if (exception != null) {
                    throw exception;
                }
                if (task.isCanceled()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                }
                return task.getResult();
            }
            // An unfinished task gets a cancellable waiter around the intercepted continuation.
            // The listener is handed that waiter and runs on ImmediateExecutor, that is, on
            // whichever thread completes the task.
            CancellableWaiter waiter = new CancellableWaiter<>(1, CoroutineIntrinsics.intercepted(continuation));
            waiter.initCancellability();
            TaskCompletionListener listener = new TaskCompletionListener();
            listener.continuation = waiter;
            task.addOnCompleteListener(ImmediateExecutor.INSTANCE, listener);
            return waiter.awaitResult();
        } catch (Throwable t) {
            // Passes any throwable on unchanged, checked ones included, because the generic cast
            // is erased and nothing wraps it.
            throw rethrow(t);
        }
    }

    /** Serializes the sorted keys in [start, end) as a trie node into the buffer. */
    public static void writeTrieNode(long nodeOffset, Buffer2 out, int depth, ArrayList keys, int start, int end, ArrayList values) {
        // The range must be non-empty, and every key in it must be at least depth bytes long. Both
        // are checked before anything is written.
        if (start < end) {
            for (int index = start; index < end; index++) {
                if (((ByteKey) keys.get(index)).length() < depth) {
                    ErrorLogger.fail("Failed requirement.");
                    return;
                }
            }
            ByteKey first = (ByteKey) keys.get(start);
            ByteKey last = (ByteKey) keys.get(end - 1);
            int prefixValue;
            // A first key that ends exactly at depth holds this node's own value and leaves the
            // range; otherwise the node's value is -1.
            if (depth == first.length()) {
                prefixValue = ((Number) values.get(start)).intValue();
                start++;
                first = (ByteKey) keys.get(start);
            } else {
                prefixValue = -1;
            }
            // The keys differ at depth, so this is a branch node: branchCount, the node value, one
            // distinct byte per branch, one entry per branch, then the children. Positions are
            // counted in 4-byte ints, so with out empty, nodeOffset 0 and 3 branches the children
            // start at int 2 + 3 * 2 = 8.
            if (first.byteAt(depth) != last.byteAt(depth)) {
                // Distinct bytes are counted as changes between sorted neighbours: bytes a, a, b,
                // c give 3 branches.
                int branchCount = 1;
                for (int index = start + 1; index < end; index++) {
                    if (((ByteKey) keys.get(index - 1)).byteAt(depth) != ((ByteKey) keys.get(index)).byteAt(depth)) {
                        branchCount++;
                    }
                }
                long childOffset = out.size / 4L + nodeOffset + 2L + branchCount * 2;
                out.writeInt(branchCount);
                out.writeInt(prefixValue);
                for (int index = start; index < end; index++) {
                    byte value = ((ByteKey) keys.get(index)).byteAt(depth);
                    if (index == start || value != ((ByteKey) keys.get(index - 1)).byteAt(depth)) {
                        out.writeInt(value & 0xff);
                    }
                }
                Buffer2 children = new Buffer2();
                int rangeEnd;
                for (; start < end; start = rangeEnd) {
                    byte value = ((ByteKey) keys.get(start)).byteAt(depth);
                    // Extends the run [start, rangeEnd) of keys that share this byte.
                    int next = rangeEnd = start + 1;
                    while (true) {
                        if (rangeEnd >= end) {
                            rangeEnd = end;
                            break;
                        }
                        if (value != ((ByteKey) keys.get(rangeEnd)).byteAt(depth)) {
                            break;
                        }
                        rangeEnd++;
                    }
                    // A lone key that ends right after this byte stores its value inline. Any
                    // other run stores the child's absolute int position, negated, and writes the
                    // child into the children buffer at that point.
                    if (next == rangeEnd && depth + 1 == ((ByteKey) keys.get(start)).length()) {
                        out.writeInt(((Number) values.get(start)).intValue());
                    } else {
                        out.writeInt((int) (children.size / 4L + childOffset) * -1);
                        writeTrieNode(childOffset, children, depth + 1, keys, start, rangeEnd, values);
                    }
                }
                // Children follow all entries, which is where childOffset placed them.
                out.writeAll(children);
                return;
            }
            // All keys share the byte at depth, so this is a prefix node: -prefixLength, the node
            // value, the prefix bytes, then one entry. Its negative count sets it apart from a
            // branch node's positive one. For keys "abc" and "abd" at depth 0, the prefix is "ab"
            // (length 2) and the child branches on c and d at depth 2.
            int min = Math.min(first.length(), last.length());
            int prefixLength = 0;
            for (int index = depth; index < min && first.byteAt(index) == last.byteAt(index); index++) {
                prefixLength++;
            }
            long childOffset = out.size / 4L + nodeOffset + 2L + prefixLength + 1L;
            out.writeInt(-prefixLength);
            out.writeInt(prefixValue);
            int prefixEnd = depth + prefixLength;
            for (; depth < prefixEnd; depth++) {
                out.writeInt(first.byteAt(depth) & 0xff);
            }
            // A single remaining key must end exactly at the prefix end, and its value becomes the
            // entry.
            if (start + 1 == end) {
                if (prefixEnd == ((ByteKey) keys.get(start)).length()) {
                    out.writeInt(((Number) values.get(start)).intValue());
                    return;
                }
                Preconditions2.illegalState("Check failed.");
                return;
            }
            Buffer2 children = new Buffer2();
            out.writeInt((int) (children.size / 4L + childOffset) * -1);
            writeTrieNode(childOffset, children, prefixEnd, keys, start, end, values);
            out.writeAll(children);
            return;
        }
        ErrorLogger.fail("Failed requirement.");
    }

    public static final Set toSet(ElementList list) {
        // A StringSetProvider already holds its names; any other list is walked by index, and
        // duplicate names merge in the set.
        if (list instanceof StringSetProvider) {
            return ((StringSetProvider) list).names();
        }
        HashSet set = new HashSet<>(list.elementCount());
        int count = list.elementCount();
        for (int i = 0; i < count; i++) {
            set.add(list.elementName(i));
        }
        return set;
    }

    public static final byte lookupCharCode(char c) {
        // Only chars below '~' are looked up in CharTable.CODES; '~' and everything above give 0.
        if (c < '~') {
            return CharTable.CODES[c];
        }
        return 0;
    }

    public static final ElementList[] toArrayOrEmpty(List list) {
        // Null and empty lists both end at EMPTY_ITEMS.
        if (list == null || list.isEmpty()) {
            list = null;
        }
        if (list != null) {
            ElementList[] items = (ElementList[]) list.toArray(new ElementList[0]);
            if (items != null) {
                return items;
            }
        }
        return EMPTY_ITEMS;
    }

    @Override
    public long getElapsedTime() {
        // Milliseconds since boot, deep sleep included, unaffected by changes to the wall clock.
        return SystemClock.elapsedRealtime();
    }

    /** Collapses repeated runs of frames, keeping at most ten copies of each repeated segment. */
    @Override
    public StackTraceElement[] collapseRepeatedFrames(StackTraceElement[] array) {
        // The map remembers the last index at which each frame started a segment. When a frame
        // reappears d frames later and the d frames from there equal the d before, one more copy
        // of that run has been found. For A B A B A B the run A B is found at index 2 and again at
        // 4.
        HashMap map = new HashMap<>();
        StackTraceElement[] collapsed = new StackTraceElement[array.length];
        int count = 0;
        int repetitions = 1;
        int last;
        for (int index = 0; index < array.length; index = last + 1) {
            StackTraceElement element = array[index];
            Integer previous = (Integer) map.get(element);
            segment: {
                if (previous != null) {
                    int previousIndex = previous;
                    int distance = index - previousIndex;
                    if (index + distance <= array.length) {
                        int offset = 0;
                        while (true) {
                            if (offset >= distance) {
                                int segmentLength = index - previous.intValue();
                                // The first copy counts as 1, so copies are written only while the
                                // count is below 10; later copies are skipped whole.
                                if (repetitions < 10) {
                                    System.arraycopy(array, index, collapsed, count, segmentLength);
                                    count += segmentLength;
                                    repetitions++;
                                }
                                // last is set to the final index of the matched run, so the loop
                                // resumes just after it.
                                segmentLength--;
                                last = segmentLength + index;
                                break segment;
                            }
                            if (!array[previousIndex + offset].equals(array[index + offset])) {
                                break;
                            }
                            offset++;
                        }
                    }
                }
                // A frame with no repeat is copied on its own, and the run count starts again at
                // 1.
                collapsed[count] = array[index];
                count++;
                repetitions = 1;
                last = index;
            }
            map.put(element, index);
        }
        StackTraceElement[] result = new StackTraceElement[count];
        System.arraycopy(collapsed, 0, result, 0, count);
        // When nothing was dropped, the original array is returned and the trimmed copy is
        // discarded.
        if (count < array.length) {
            return result;
        }
        return array;
    }

    @Override
    public Object get() {
        // Configures the job scheduler's priorities. DEFAULT gets 30000 ms, HIGHEST gets 1000 ms,
        // and VERY_LOW gets 86400000 ms (one day) and requires the device to be idle. Each also
        // carries 86400000 ms as its second value.
        NetUtils factory = new NetUtils();
        HashMap map = new HashMap<>();
        Set empty = Collections.EMPTY_SET;
        if (empty != null) {
            PriorityConfig defaultConfig = new PriorityConfig(30000L, 86400000L, empty);
            map.put(Priority2.DEFAULT, defaultConfig);
            if (empty != null) {
                PriorityConfig highestConfig = new PriorityConfig(1000L, 86400000L, empty);
                map.put(Priority2.HIGHEST, highestConfig);
                if (empty != null) {
                    JobFlags.JobFlag[] flags = {JobFlags.JobFlag.DEVICE_IDLE};
                    Set unmodifiableSet = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(flags)));
                    if (unmodifiableSet != null) {
                        PriorityConfig veryLowConfig = new PriorityConfig(86400000L, 86400000L, unmodifiableSet);
                        map.put(Priority2.VERY_LOW, veryLowConfig);
                        // Every Priority2 value must have a configuration before the scheduler is
                        // built; otherwise this fails with illegalState.
                        if (map.keySet().size() >= Priority2.values().length) {
                            new HashMap<>();
                            return new PriorityScheduler(factory, map);
                        }
                        Preconditions2.illegalState("Not all priorities have been configured");
                        return null;
                    }
                    Preconditions2.nullPointer("Null flags");
                    return null;
                }
                Preconditions2.nullPointer("Null flags");
                return null;
            }
            Preconditions2.nullPointer("Null flags");
            return null;
        }
        Preconditions2.nullPointer("Null flags");
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
