/*
 * Config wrapper that supplies the Firebase Performance trace sampling rate key, passing 0 to its
 * base; instance is a shared static slot.
 */
package unnamed;

public final class TraceSamplingConfig extends BaseWrapper
{
    public static TraceSamplingConfig instance;

    public TraceSamplingConfig()
    {
        super(0);
    }

    @Override
    public final String getConfigKey()
    {
        return "com.google.firebase.perf.TraceSamplingRate";
    }
}
