/*
 * Wraps one of six deferred actions behind one Runnable: the int kind picks the branch in run, and
 * payload and target hold the two operands, which that branch casts to its own types. The
 * DispatchQueue constructor fixes kind to 1; the three-argument constructor takes any kind.
 */
package unnamed;

import android.os.Handler;

import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;

import com.google.android.gms.tasks.TaskCompletionSource;

import jp.co.seldevex.eps.ebook_app.android.LibraryChildActivity;

public final class ActionRunnable implements Runnable {
    /**
     * Values 0 to 4 each select their own case in run; any other value falls to the default,
     * result-collecting branch.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    public ActionRunnable(DispatchQueue target, Runnable payload) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Nothing checks that kind matches the operand types, so a mismatched pair fails with
     * ClassCastException only when run executes.
     */
    public ActionRunnable(int i, Object payload, Object target) {
        this.kind = i;
        this.payload = payload;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        Object obj2 = this.payload;
        switch (i) {
            case 0:
                Runnable runnable = (Runnable) obj2;
                CompletableTask.TaskCompleter taskCompleter = (CompletableTask.TaskCompleter) obj;
                try {
                    runnable.run();
                    return;
                } catch (Exception e) {
                    taskCompleter.owner.setException(e);
                    throw e;
                }
            case 1:
                DispatchQueue.a((DispatchQueue) obj, (Runnable) obj2);
                return;
            case 2:
                FragmentStrictMode.a((String) obj2, (Violation) obj);
                return;
            case 3:
                ResultSupplier resultSupplier = (ResultSupplier) obj2;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj;
                try {
                    taskCompletionSource.setResult(resultSupplier.compute());
                    return;
                } catch (Exception e2) {
                    taskCompletionSource.setException(e2);
                    return;
                }
            case 4:
                LibraryChildActivity.postNewArrivalsFlagCheck((LibraryChildActivity) obj2, (Handler) obj);
                return;
            default:
                ResultCollector resultCollector = (ResultCollector) obj2;
                CollectedItem item = resultCollector.createItem((Clock2) obj);
                // A null item from createItem is dropped, so the collector's list grows only by
                // non-null items.
                if (item != null) {
                    resultCollector.items.add(item);
                    return;
                }
                return;
        }
    }
}
