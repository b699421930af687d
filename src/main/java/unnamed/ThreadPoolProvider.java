/*
 * Returns an object chosen by kind. For 0 it builds a new ExecutorWrapper around a fresh fixed
 * thread pool and a scheduled executor taken from ExecutorsRegistrar; for any other kind it
 * returns GaugeManager.b(). Each get call with kind 0 creates a new pool.
 */
package unnamed;

import android.os.StrictMode;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.perf.session.gauges.GaugeManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

// ---------------------------------------------------------------------------
// ThreadPoolProvider : 種別に応じたインスタンスを提供する
// ---------------------------------------------------------------------------
public final class ThreadPoolProvider implements Provider2 {

    public final int kind;

    public ThreadPoolProvider(int kind){
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch(kind){
            case 0:
                LazyValue<ScheduledExecutorService> registrar = ExecutorsRegistrar.a;
                // The pool always has at least two threads: one processor gives 2, eight give 8.
                int numThreads = Math.max(2, Runtime.getRuntime().availableProcessors());
                // Threads of the pool run under a StrictMode policy that detects all violations
                // and only logs them.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build();
                ExecutorService executor = Executors.newFixedThreadPool(numThreads, new StrictThreadFactory("Firebase Lite",0,policy));
                ScheduledExecutorService scheduledExecutor = ExecutorsRegistrar.d.get();
                return new ExecutorWrapper(executor, scheduledExecutor);
            default:
                return GaugeManager.b();
        }
    }
}
