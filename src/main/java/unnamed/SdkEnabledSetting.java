/*
 * BaseWrapper setting read from the preference key com.google.firebase.perf.SdkEnabled,
 * constructed with 0, with a static instance field.
 */
package unnamed;

public final class SdkEnabledSetting extends BaseWrapper {
    public static SdkEnabledSetting instance;

    public SdkEnabledSetting() {
        super(0);
    }

    @Override
    public final String getPreferenceKey() {
        return "com.google.firebase.perf.SdkEnabled";
    }
}
