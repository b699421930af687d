/*
 * Single callback class for several unrelated interfaces, holding two untyped values set once in
 * the constructor. Each method casts one and two to the types it needs, so an instance is only
 * usable through the method matching the pair it was built with; any other call fails with
 * ClassCastException. flushItems records events, and traceSection wraps a component factory in a
 * trace section. onResult forwards to the continuation-list view model. then(Task) handles a
 * completed connection task and always returns a completed null task. then(Object) replaces a
 * holder's cached task.
 */
package unnamed;

import android.os.Trace;
import android.util.Log;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;

import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationListViewModel;

public final class TaskContinuation implements ActivityResultHandler, SuccessContinuation, Continuation, ResultCallback3, Listener.Callback
{
    public final Object one;
    public final Object two;

    public TaskContinuation(Object one, Object two)
    {
        super();
        this.one = one;
        this.two = two;
    }

    @Override
    public final Object flushItems()
    {
        EventUploader uploader = (EventUploader) this.one;
        Iterable iterable = (Iterable) this.two;
        // Returns null because the interface needs a value and recording has no result.
        uploader.eventStore.recordEvents(iterable);
        return null;
    }

    @Override
    public final Object traceSection(Owner owner)
    {
        String sectionName = (String) this.one;
        ComponentEntry entry = (ComponentEntry) this.two;
        try {
            Trace.beginSection(sectionName);
            return entry.factory.create(owner);
        } finally {
            // Ending the section in finally keeps begin and end paired even when the factory
            // throws.
            Trace.endSection();
        }
    }

    @Override
    public void onResult(RequestState.Result result) {
        ContinuationListViewModel continuationListViewModel = (ContinuationListViewModel) this.one;
        ContinuationEntry continuationEntry = (ContinuationEntry) this.two;
        // All work happens in the view model's static method; this only unpacks the pair.
        ContinuationListViewModel.runDeleteContinuationList(continuationListViewModel, continuationEntry, result);
    }

    @Override
    public Object then(Task task) throws Exception {
        // Here one is the remote-config internal class d and two is a Task whose result is an
        // HttpURLConnection.
        com.google.firebase.remoteconfig.internal.d dVar = (com.google.firebase.remoteconfig.internal.d) this.one;
        Task task2 = (Task) this.two;
        Clock clock = dVar.p;
        boolean z = true;
        Integer statusCode = null;
        InputStream responseStream = null;
        InputStream errorStream = null;
        try {
            if (!task2.isSuccessful()) {
                // A failed task is turned into an IOException so it goes through the same catch as
                // stream errors.
                throw new IOException(task2.getException());
            }
            HttpURLConnection asyncConnection = (HttpURLConnection) task2.getResult();
            dVar.f = asyncConnection;
            responseStream = dVar.f.getInputStream();
            errorStream = dVar.f.getErrorStream();
            // statusCode stays null unless the response code was read, which the finally block
            // uses to tell a connection failure from an HTTP reply.
            statusCode = Integer.valueOf(dVar.f.getResponseCode());
            if (statusCode.intValue() == 200) {
                synchronized (dVar) {
                    dVar.c = 8;
                }
                dVar.q.e(0, com.google.firebase.remoteconfig.internal.e.f);
                (dVar.g = dVar.j(dVar.f)).c();
            }
        } catch (IOException ioException) {
            if (dVar.e) {
                synchronized (dVar) {
                    dVar.c = 8;
                }
            } else {
                Log.d("FirebaseRemoteConfig", "Exception connecting to real-time RC backend. Retrying the connection...", ioException);
            }
        } finally {
            dVar.b(responseStream, errorStream);
            synchronized (dVar) {
                dVar.b = false;
            }
            // For example, when the task failed, statusCode is null, so z stays true unless e is
            // set; k then gets the current time and h is called.
            if (dVar.e || (statusCode != null && !com.google.firebase.remoteconfig.internal.d.d(statusCode))) {
                z = false;
            }
            if (z) {
                dVar.k(new Date(clock.currentTimeMillis()));
            }
            if (!z && statusCode != null && statusCode.intValue() != 200) {
                String format = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d", statusCode);
                if (statusCode.intValue() == 403) {
                    // Reads the error stream of f, which must still be set here; it is cleared
                    // only after the finally block.
                    format = com.google.firebase.remoteconfig.internal.d.f(dVar.f.getErrorStream());
                }
                dVar.g(new CodedException(statusCode.intValue(), format, 0));
            } else {
                dVar.h();
            }
        }
        // Clearing f and g after the finally block means the 403 path above can still read the
        // connection.
        dVar.f = null;
        dVar.g = null;
        return Tasks.forResult(null);
    }

    @Override
    public Task then(Object obj) {
        ConfigCacheHolder cacheHolder = (ConfigCacheHolder) this.one;
        com.google.firebase.remoteconfig.internal.b cachedConfig = (com.google.firebase.remoteconfig.internal.b) this.two;
        Void unused = (Void) obj;
        synchronized (cacheHolder) {
            cacheHolder.cachedTask = Tasks.forResult(cachedConfig);
        }
        // The holder gets its own completed task and a second one is returned, both carrying the
        // same config.
        return Tasks.forResult(cachedConfig);
    }
}
