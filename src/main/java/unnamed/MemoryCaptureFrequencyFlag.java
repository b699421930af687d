/*
 * Supplies the two lookup keys for one setting and passes 0 to BaseWrapper's constructor.
 */
package unnamed;

public final class MemoryCaptureFrequencyFlag extends BaseWrapper {
    /**
     * Starts as null and is not assigned in this class.
     */
    public static MemoryCaptureFrequencyFlag instance = null;

    public MemoryCaptureFrequencyFlag() {
        super(0);
    }

    @Override
    public final String getFirebaseKey() {
        return "com.google.firebase.perf.SessionsMemoryCaptureFrequencyBackgroundMs";
    }

    @Override
    public final String getRemoteConfigKey() {
        return "sessions_memory_capture_frequency_bg_ms";
    }
}
