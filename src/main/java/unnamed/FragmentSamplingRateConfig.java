/*
 * Configuration flag for the fragment sampling percentage that supplies its remote key and its
 * full flag name.
 */
package unnamed;

public final class FragmentSamplingRateConfig extends BaseWrapper {
    public static FragmentSamplingRateConfig INSTANCE;

    @Override
    public final String getFlagKey() {
        return "fragment_sampling_percentage";
    }

    @Override
    public final String getFlagName() {
        return "com.google.firebase.perf.FragmentSamplingRate";
    }

    public FragmentSamplingRateConfig() {
        super(0);
    }
}
