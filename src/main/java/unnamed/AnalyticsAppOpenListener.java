/*
 * Forwards each app-open callback to the wrapped AnalyticsAppOpenListener logger, calling logEvent
 * with the fixed strings "clx" and "_ae" and passing the bundle unchanged, null included.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AnalyticsAppOpenListener implements AnalyticsListener {

    @NonNull
    public final AnalyticsLogger2 logger;

    public AnalyticsAppOpenListener(@NonNull AnalyticsLogger2 appMeasurementSdk) {
        logger = appMeasurementSdk;
    }

    @Override
    public final void onAppOpen(@Nullable Bundle bundle) {
        logger.logEvent("clx", "_ae", bundle);
    }
}
