/*
 * Gives BaseWrapper, constructed with 0, the fixed fully qualified name of a background trace
 * event count.
 */
package unnamed;

public final class TraceEventCountBackground extends BaseWrapper {
    public static TraceEventCountBackground instance;

    public TraceEventCountBackground() {
        super(0);
    }

    @Override // unnamed.BaseWrapper
    public final String getEventName() {
        return "com.google.firebase.perf.TraceEventCountBackground";
    }
}
