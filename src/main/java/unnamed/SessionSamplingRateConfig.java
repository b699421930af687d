/*
 * Describes the session sampling rate setting by its cache key and metadata key strings, and
 * passes 0 to the base wrapper.
 */
package unnamed;

public final class SessionSamplingRateConfig extends BaseWrapper
{
    public static SessionSamplingRateConfig instance;

    public SessionSamplingRateConfig() {
        super(0);
    }

    @Override
    public final String getCacheKey() {
        return "com.google.firebase.perf.SessionSamplingRate";
    }

    @Override
    public final String getMetadataKey() {
        return "sessions_sampling_percentage";
    }
}
