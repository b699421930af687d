/*
 * Packs a kind code with up to three arguments, so a single Runnable type can later call one of
 * several static helpers, chosen by kind in run. The general constructor takes kind as its third
 * parameter. The second constructor fixes kind 4, storing its AppSettings in third and its Handler
 * in second, which matches how case 4 unpacks them. Each case casts the stored objects to the
 * types its target needs, so a mismatch shows up as a ClassCastException only when run executes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.perf.session.gauges.GaugeManager;

import java.util.concurrent.ExecutorService;

public final class TaskDispatcher implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskDispatcher(java.lang.Object one, java.lang.Object two, int kind, java.lang.Object three) {
        this.kind = kind;
        this.first = one;
        this.second = two;
        this.third = three;
    }

    public TaskDispatcher(jp.co.seldevex.eps.ebook_app.android.view.NavigationDrawerView one, AppSettings two, Handler three) {
        this.kind = 4;
        this.first = one;
        this.third = two;
        this.second = three;
    }

    @Override
    public final void run() {
        // Case 5 reads the fields directly, but they are final, so it sees the same values as
        // these locals.
        int id = this.kind;
        Object three = this.third;
        Object two = this.second;
        Object one = this.first;
        switch (id) {
            case 0:
                jp.co.seldevex.eps.ebook_app.android.ArrangementActivity.callSyncAllLibraryWithHandler((jp.co.seldevex.eps.ebook_app.android.ArrangementActivity)one, (Handler) two, (int[]) three);
                break;
            case 1:
                jp.co.seldevex.eps.ebook_app.android.EBookShelfActivity.prepareStorageFolders((jp.co.seldevex.eps.ebook_app.android.EBookShelfActivity)one,(Context) two, (ExecutorService) three);
                break;
            case 2:
                IntentHandler.handleIntent((IntentHandler) one, (Intent) two, (TaskCompletionSource) three);
                break;
            case 3:
                GaugeManager.a((GaugeManager) one, (String) two, (Callback)three);
                break;
            case 4:
                jp.co.seldevex.eps.ebook_app.android.view.NavigationDrawerView.fetchLibraryBookCount((jp.co.seldevex.eps.ebook_app.android.view.NavigationDrawerView)one, (AppSettings)three, (Handler) two);
                break;
            case 5:
                SessionManager.c((SessionManager) this.first,(Context) this.second,(SessionEvent) this.third);
                break;
            // Any kind outside 0 to 5, negative values included, ends up here. A new PerfEvent
            // builder takes the second object as payload and is sent with the third object as
            // callback through the first.
            default:
                RequestSender sender = (RequestSender) one;
                Payload payload = (Payload) two;
                Callback callback = (Callback) three;
                PerfEvent.Builder newBuilder = PerfEvent.newBuilder();
                // Called before setPayload writes into the builder's message.
                newBuilder.ensureMutable();
                PerfEvent.setPayload(newBuilder.message, payload);
                sender.send(newBuilder, callback);
        }
    }
}
