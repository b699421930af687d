/*
 * Copies a trace's frame counts into it as metrics and logs them at debug level.
 */
package unnamed;

import com.google.firebase.perf.metrics.Trace;

public final class ScreenTraceLogger {
    public static final PerfLogger logger = PerfLogger.getInstance();

    public static void putFrameMetrics(Trace trace, FrameMetrics metrics) {
        int i = metrics.totalFrames;
        int i2 = metrics.frozenFrames;
        int i3 = metrics.slowFrames;
        // Each count is stored only when positive, so zero counts leave no metric, while the log
        // line always shows all three values.
        if (i > 0) {
            trace.putMetric("_fr_tot", i);
        }
        if (i3 > 0) {
            trace.putMetric("_fr_slo", i3);
        }
        if (i2 > 0) {
            trace.putMetric("_fr_fzn", i2);
        }
        String str = "Screen trace: " + trace.d + " _fr_tot:" + metrics.totalFrames + " _fr_slo:" + i3 + " _fr_fzn:" + i2;
        logger.debug(str);
    }
}
