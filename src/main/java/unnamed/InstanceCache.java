package unnamed;

import android.content.Context;

import androidx.annotation.GuardedBy;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

/**
 * Holds a map of cached instances together with the provider of {@link AnalyticsLogger2}.
 */
public final class InstanceCache {
    public final Provider2<AnalyticsLogger2> provider;

    /**
     * Read and change only while holding this instance's monitor.
     */
    @GuardedBy("this")
    public final HashMap instances = new HashMap();

    /**
     * otherwise = 3 means package-private outside tests. The context is not kept.
     */
    @VisibleForTesting(otherwise = 3)
    public InstanceCache(Context context, Provider2<AnalyticsLogger2> provider) {
        this.provider = provider;
    }
}
