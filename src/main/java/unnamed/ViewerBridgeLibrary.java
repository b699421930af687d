/*
 * Helpers for starting and completing continuations and for trimming stack traces. createAndInvoke
 * and startCoroutine pick a wrapper depending on whether the completion's context is
 * EmptyCoroutineContext.a. runCoroutine invokes a block and completes the scope once with the
 * block's result. requireSegment, recoverResult and isSuspended classify a value by comparing it
 * with BookViewerHelper.closedSentinel or checking for ExceptionalResult. The only static state is
 * NO_OWNER, which the static initializer sets once.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;

/**
 * Library internals (kotlinx.coroutines start and intercept helpers, channel segments, a mutex,
 * stack-trace trimming) that stood merged into ViewerBridge. They are kept here, out of the build,
 * so that ViewerBridge holds the IV viewer's adapter and the continuation table alone.
 */
@KeepForSdk
public class ViewerBridgeLibrary implements StackTraceTrimmer, PlatformSupplier {

    public static final AppConfig NO_OWNER;

    public static MutexLock createLock() {
        return new MutexLock(false);
    }

    /**
     * An empty context gets the restricted wrapper, and any other context is carried into a
     * WrapperContinuation; in both cases the block runs at once with obj as its receiver.
     */
    public static Object createAndInvoke(FoldFunction foldfunction, Object obj, Continuation2 c) {
        CoroutineContext context = c.getContext();
        if (context == EmptyCoroutineContext.a) {
            return foldfunction.invoke(obj, new RestrictedWrapperContinuation(c));
        }
        return foldfunction.invoke(obj, new WrapperContinuation(c, context));
    }

    /**
     * Any value other than closedSentinel is cast to ChannelSegment. The sentinel goes to
     * Preconditions2.fail, and if that call returns, the method returns null.
     */
    public static final ChannelSegment requireSegment(Object obj) {
        ChannelSegment segment = null;
        if (obj != BookViewerHelper.closedSentinel) {
            segment = (ChannelSegment) obj;
        } else {
            Preconditions2.fail("Does not contain segment");
        }
        return segment;
    }

    /**
     * The cause of an ExceptionalResult is passed through FailureUtils.wrap; every other value is
     * returned unchanged.
     */
    public static final Object recoverResult(Object obj) {
        if (obj instanceof ExceptionalResult) {
            return FailureUtils.wrap(((ExceptionalResult) obj).cause);
        }
        return obj;
    }

    public static final boolean isSuspended(Object obj) {
        return obj == BookViewerHelper.closedSentinel;
    }

    public static Continuation2 intercepted(Continuation2 c) {
        InterceptedContinuation continuationImpl;
        // Calling getClass throws NullPointerException right away when c is null.
        c.getClass();
        if (c instanceof InterceptedContinuation) {
            continuationImpl = (InterceptedContinuation) c;
        } else {
            continuationImpl = null;
        }
        // The method returns c itself when c is not an InterceptedContinuation or when its
        // intercepted() returns null.
        if (continuationImpl != null) {
            Continuation2 interceptedContinuation = continuationImpl.intercepted();
            if (interceptedContinuation != null) {
                return interceptedContinuation;
            }
            return c;
        }
        return c;
    }

    public static Continuation2 startCoroutine(Continuation2 receiver, Continuation2 completion, FoldFunction block) {
        Continuation2 continuation = null;
        block.getClass();
        // A BaseContinuation block builds its own continuation. Any other block is wrapped in a
        // lambda continuation, which is restricted when the completion's context is
        // EmptyCoroutineContext.a.
        if (block instanceof BaseContinuation) {
            continuation = ((BaseContinuation) block).create(receiver, completion);
        } else {
            CoroutineContext context = completion.getContext();
            if (context == EmptyCoroutineContext.a) {
                continuation = new RestrictedLambdaContinuation(completion, receiver, block);
            } else {
                continuation = new LambdaContinuation(completion, context, block, receiver);
            }
        }
        return continuation;
    }

    public static final Object runCoroutine(ScopeJob scope, ScopeJob receiver, FoldFunction foldfunction) {
        Object obj = null;
        try {
            try {
                if (!(foldfunction instanceof BaseContinuation)) {
                    obj = createAndInvoke(foldfunction, receiver, scope);
                } else {
                    TypeIntrinsics.a(2, foldfunction);
                    obj = foldfunction.invoke(receiver, scope);
                }
            } catch (Throwable th) {
                // A throw from the block becomes a failed result, so it takes the same completion
                // path as a normal value.
                obj = new ExceptionalResult(false, th);
            }
            Object obj2 = CoroutineSuspendedMarker.COROUTINE_SUSPENDED;
            if (obj != obj2) {
                Object state = scope.makeCompletingOnce(obj);
                // When the scope is still waiting for children, or the block suspended,
                // COROUTINE_SUSPENDED is returned. Otherwise a failed final state rethrows its
                // cause, and any other state is unboxed and returned.
                if (state != JobStateHelper.COMPLETING_WAITING_CHILDREN) {
                    if (state instanceof ExceptionalResult) {
                        throw ((ExceptionalResult) state).cause;
                    }
                    obj2 = JobStateHelper.unboxState(state);
                }
            }
            return obj2;
        } catch (Throwable th2) {
            // Every throwable, checked or not, leaves unchanged through rethrowUnchecked.
            throw rethrowUnchecked(th2);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // The cast to T lets a checked throwable escape without a throws clause. The method never
        // returns normally, so callers can write it as a throw.
        throw (T) th;
    }

    static {
        AppConfig owner = new AppConfig("NO_OWNER", 3);
        NO_OWNER = owner;
    }

    // Keeps the first and last 512 frames when the trace exceeds 1024 frames.
    @Override
    public StackTraceElement[] trimStackTrace(StackTraceElement[] elements) {
        int length = elements.length;
        if (length <= 1024) {
            return elements;
        }
        // For example, a 1500-frame trace keeps frames 0 to 511, followed by frames 988 to 1499.
        int half = 1024 / 2;
        StackTraceElement[] trimmed = new StackTraceElement[1024];
        System.arraycopy(elements, 0, trimmed, 0, half);
        System.arraycopy(elements, length - half, trimmed, half, half);
        return trimmed;
    }
}
