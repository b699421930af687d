/*
 * Serves two roles chosen by the constructor. Built with an app-open listener, it logs an "_ae"
 * event and blocks the caller until onEvent sees the same event or 500 ms pass, and the latch
 * field carries the wait between the two methods. Built from three providers, get() builds a
 * DataStore when kind is 1 and a DataStoreRepository for any other kind, creating a new object on
 * each call.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.datastore.core.DataStore;
import androidx.datastore.core.DataStoreFactory;
import androidx.datastore.core.MultiProcessDataStoreFactory;
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AnalyticsEventBridge implements EventReceiver, AnalyticsListener, Supplier2 {
    public final int kind;
    /**
     * Monitor for logToAnalyticsAndAwait in the listener form; in the provider form it holds a
     * provider read by get().
     */
    public final Object lock;
    public final Object analytics;
    /**
     * In the listener form this is a CountDownLatch only while a wait is in progress and null
     * otherwise; in the provider form it is the third provider.
     */
    public Object latch;

    public AnalyticsEventBridge(ViewOverlayProvider viewOverlayProvider, InstanceProvider provider, InstanceProvider provider2, int i) {
        this.kind = i;
        this.analytics = viewOverlayProvider;
        this.lock = provider;
        this.latch = provider2;
    }

    public AnalyticsEventBridge(AnalyticsAppOpenListener analyticsAppOpenListener) {
        this.kind = 0;
        this.lock = new Object();
        this.analytics = analyticsAppOpenListener;
    }

    /**
     * Releases a pending wait only for events named "_ae"; with no wait in progress every event is
     * ignored.
     */
    @Override
    public void onEvent(@NonNull String name, @NonNull Bundle params) {
        CountDownLatch countDownLatch = (CountDownLatch) this.latch;
        if (countDownLatch != null && "_ae".equals(name)) {
            countDownLatch.countDown();
        }
    }

    @Override
    public void logToAnalyticsAndAwait(@Nullable Bundle params) {
        synchronized (this.lock) {
            BookViewerHelper.INSTANCE.logVerbose("Logging event _ae to Firebase Analytics with params " + params);
            // Created before onAppOpen so that a callback arriving synchronously during that call
            // still counts it down.
            this.latch = new CountDownLatch(1);
            ((AnalyticsAppOpenListener) this.analytics).onAppOpen(params);
            BookViewerHelper.INSTANCE.logVerbose("Awaiting app exception callback from Analytics...");
            try {
                // Gives up after 500 ms; either way the caller continues, and only the log level
                // differs.
                if (((CountDownLatch) this.latch).await(500L, TimeUnit.MILLISECONDS)) {
                    BookViewerHelper.INSTANCE.logVerbose("App exception callback received from Analytics listener.");
                } else {
                    BookViewerHelper.INSTANCE.logWarning("Timeout exceeded while awaiting app exception callback from Analytics listener.", null);
                }
            } catch (InterruptedException e) {
                Log.e("FirebaseCrashlytics", "Interrupted while awaiting app exception callback from Analytics listener.", null);
            }
            // Cleared so that "_ae" events arriving after the wait are ignored.
            this.latch = null;
        }
    }

    @Override
    public final Object get() {
        int i = this.kind;
        Object obj = this.lock;
        Object obj2 = this.analytics;
        switch (i) {
            case 1:
                Context context = (Context) ((ViewOverlayProvider) obj2).target;
                CoroutineContext coroutineContext = (CoroutineContext) ((Provider) obj).get();
                StoreSerializer serializer = (StoreSerializer) ((InstanceProvider) this.latch).get();
                // getClass() throws NullPointerException if a provider returned null, so the
                // method fails before any store is built.
                context.getClass();
                coroutineContext.getClass();
                serializer.getClass();
                ReplaceFileCorruptionHandler handler = new ReplaceFileCorruptionHandler<>(new CorruptionFallback(serializer));
                StoreScope scope = ScopeFactory.create(coroutineContext);
                DataStoreFileProducer fileProducer = new DataStoreFileProducer(context);
                EmptyList weakMemoryCacheCompat = EmptyList.INSTANCE;
                boolean sharedCounterLoaded;
                try {
                    // The multi-process factory is used only if the native shared counter library
                    // loads; on link or security errors the single-process factory is used.
                    System.loadLibrary("datastore_shared_counter");
                    sharedCounterLoaded = true;
                } catch (UnsatisfiedLinkError | SecurityException e) {
                    sharedCounterLoaded = false;
                }
                DataStore store;
                if (sharedCounterLoaded) {
                    store = MultiProcessDataStoreFactory.INSTANCE.create(serializer, handler, weakMemoryCacheCompat, scope, fileProducer);
                } else {
                    store = DataStoreFactory.INSTANCE.create(serializer, handler, weakMemoryCacheCompat, scope, fileProducer);
                }
                if (store == null) {
                    Preconditions2.checkNotNullResult("Cannot return null from a non-@Nullable @Provides method");
                    return null;
                }
                return store;
            default:
                // Here analytics supplies the coroutine context, lock the StoreConfig and latch
                // the DataStore.
                CoroutineContext coroutineContext2 = (CoroutineContext) ((Provider) obj2).get();
                StoreConfig config = (StoreConfig) ((Provider) obj).get();
                DataStore dataStore = (DataStore) ((InstanceProvider) this.latch).get();
                return new DataStoreRepository(coroutineContext2, config, dataStore);
        }
    }
}
