/*
 * Value object that pairs a user agent string with a list of used dates. It exposes them through
 * HeartBeatResult's b() and a() accessors and compares by both fields against any HeartBeatResult.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AutoValueHeartBeatResult extends HeartBeatResult {
    public final String userAgent;
    public final ArrayList usedDates;

    public AutoValueHeartBeatResult(String userAgent, ArrayList usedDates) {
        // A null userAgent is rejected through ErrorUtils.fail. usedDates is stored as given
        // without a check, and equals and hashCode call methods on it, so it must be set.
        if (userAgent == null) {
            ErrorUtils.fail("Null userAgent");
            throw null;
        }
        this.userAgent = userAgent;
        this.usedDates = usedDates;
    }

    @Override
    public final List<String> a() {
        return this.usedDates;
    }

    @Override
    public final String b() {
        return this.userAgent;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof HeartBeatResult) {
            HeartBeatResult heartBeatResult = (HeartBeatResult) obj;
            if (this.userAgent.equals(heartBeatResult.b()) && this.usedDates.equals(heartBeatResult.a())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ((this.userAgent.hashCode() ^ 1000003) * 1000003) ^ this.usedDates.hashCode();
    }

    @Override
    public final String toString() {
        return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
    }
}
