/*
 * Names one Firebase Performance config flag, giving its qualified class name and its config key
 * string. The static instance field can hold a shared object of this class.
 */
package unnamed;

public final class SessionsCpuCaptureFrequencyForegroundMs extends BaseWrapper {
    public static SessionsCpuCaptureFrequencyForegroundMs instance;

    public SessionsCpuCaptureFrequencyForegroundMs() {
        super(0);
    }

    @Override
    public final String getClassName() {
        return "com.google.firebase.perf.SessionsCpuCaptureFrequencyForegroundMs";
    }

    @Override
    public final String getConfigKey() {
        return "sessions_cpu_capture_frequency_fg_ms";
    }
}
