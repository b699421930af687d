/*
 * Single Runnable that dispatches on kind to one of eight small jobs, casting lhs and rhs to the
 * types that job expects. Each kind therefore has to be built with matching arguments, or run
 * throws ClassCastException. The jobs include handing a book item to
 * BaseActivity.preViewerOrDownload, delivering a one-shot provider result, and completing a future
 * from a Callable. Others forward an event to its handler, finish a scheduled job, and force a
 * transport send that then releases a latch.
 */
package unnamed;

import android.app.job.JobParameters;
import android.util.Log;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;

@SuppressWarnings ("all") final public class TaskRunnable implements Runnable {
    public final int kind;
    public final Object lhs;
    public final Object rhs;

    public TaskRunnable(int kind, Object lhs, Object rhs) {
        this.kind = kind;
        this.lhs = lhs;
        this.rhs = rhs;
    }

    @Override final public void run() {
        switch (kind) {
            case 0: {
                BaseActivity activity = (BaseActivity) lhs;
                BookItem bookItem = (BookItem) rhs;
                BaseActivity.preViewerOrDownload(activity, bookItem);
                break;
            }
            case 1: {
                ProviderSlot slot = (ProviderSlot) lhs;
                Provider2 result = (Provider2) rhs;
                // The slot accepts a result only while its state is UNSET. Under the slot's lock
                // the callback is taken and cleared and the state set to the result; the callback
                // then runs outside the lock. A second call reaches Preconditions2.fail.
                if (slot.state == ProviderSlot.UNSET) {
                    ResultCallbacks.ResultCallback callback;
                    synchronized (slot) {
                        callback = slot.callback;
                        slot.callback = null;
                        slot.state = result; // mark value was provided
                    }

                    callback.onResult(result);
                } else
                    Preconditions2.fail("provide() can be called only once.");
                break;
            }
            case 2:
                QueueHolder qh = (QueueHolder) lhs;
                // create may return null, in which case nothing is queued.
                QueueItem v = qh.create((Clock2) rhs);
                if (v != null)
                    qh.items.add(v);
                break;
            case 3: {
                SettingsApplier proc = (SettingsApplier) lhs;
                SettingsProvider provider = (SettingsProvider) rhs;
                proc.apply(provider);
                break;
            }
            case 4: {
                Callable c = (Callable) lhs;
                AbstractResolvableFuture inner = ((CallableFuture.FutureHolder) rhs).outer;
                try {
                    // The callable's value completes the future, and any Exception it throws
                    // completes it exceptionally instead; Errors still propagate out of run.
                    inner.set(c.call());
                } catch (Exception ex) {
                    inner.setException(ex);
                }
                break;
            }
            case 5: {
                Map.Entry handlerWithArgument = (Map.Entry) lhs;
                ListenerEvent e = (ListenerEvent) rhs;
                // The entry's key is the handler, and it is invoked with the event.
                EventHandler h = (EventHandler) handlerWithArgument.getKey();
                h.handle(e);
                break;
            }
            case 6: {
                JobInfoSchedulerService jis = (JobInfoSchedulerService) lhs;
                JobParameters params = (JobParameters) rhs;
                int unusedValue = JobInfoSchedulerService.a;
                // Passing false to jobFinished tells JobScheduler that the job needs no
                // reschedule.
                jis.jobFinished(params, false);
                break;
            }
            default: {
                TransportSender t = (TransportSender) lhs;
                CountDownLatch l = (CountDownLatch) rhs;
                try {
                    Transport<BookSyncData> u = t.transport;
                    Priority priority = Priority.HIGHEST;
                    // Only a TransportImpl can create the event, which is scheduled with argument
                    // 1 at HIGHEST priority. Any other transport only logs a warning, and only
                    // when WARN is loggable for the tag.
                    if (u instanceof TransportImpl) {
                        TransportEvent event = ((TransportImpl) u).factory.createEvent(priority);
                        SettingsProvider2.getInstance().scheduler.schedule(event, 1);
                    } else {
                        String tag = "TRuntime." + "ForcedSender";
                        if (Log.isLoggable(tag, Log.WARN))
                            Log.w(tag, String.format("Expected instance of `TransportImpl`, got `%s`.", u));
                    }
                } catch (Exception ignored) {}
                // The countdown runs after the try, so a waiting thread is released even when
                // scheduling throws an Exception.
                l.countDown();
                break;
            }
        }
    }

}
