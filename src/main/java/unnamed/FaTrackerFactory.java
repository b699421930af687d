package unnamed;

import android.content.Context;

import kotlin.jvm.functions.Function0;

/**
 * Makes the usage logger of a screen when it is first needed (for Kotlin's lazy).
 */
public final class FaTrackerFactory implements Function0<AnalyticsLogger> {
    public final Context context;
    public final int kind;

    public FaTrackerFactory(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public AnalyticsLogger invoke() {
        return new AnalyticsLogger(context);
    }
}
