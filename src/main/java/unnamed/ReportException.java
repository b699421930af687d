/*
 * Immutable value holding one exception of a crash report: its type, reason, stack frames, the
 * exception that caused it, and an overflow count. The getters return the stored values. equals
 * and hashCode both use all five fields, so equal objects hash alike.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public final class ReportException extends CrashlyticsReport.Session.Event.Application.Execution.Exception {
    public final CrashlyticsReport.Session.Event.Application.Execution.Exception causedBy;
    public final List<CrashlyticsReport.Session.Event.Application.Execution.Thread.Frame> frames;
    public final int overflowCount;
    public final String reason;
    public final String type;

    public ReportException(String type, String reason, List<CrashlyticsReport.Session.Event.Application.Execution.Thread.Frame> frames, CrashlyticsReport.Session.Event.Application.Execution.Exception causedBy, int overflowCount) {
        this.type = type;
        this.reason = reason;
        this.frames = frames;
        this.causedBy = causedBy;
        this.overflowCount = overflowCount;
    }

    @Override
    @Nullable
    public CrashlyticsReport.Session.Event.Application.Execution.Exception getCausedBy() {
        return this.causedBy;
    }

    @Override
    @NonNull
    public List<CrashlyticsReport.Session.Event.Application.Execution.Thread.Frame> getFrames() {
        return this.frames;
    }

    @Override
    public int getOverflowCount() {
        return this.overflowCount;
    }

    @Override
    @Nullable
    public String getReason() {
        return this.reason;
    }

    @Override
    @NonNull
    public String getType() {
        return this.type;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares through the getters, so it matches any implementation of the exception type,
        // not only this class. reason and causedBy may be null on either side.
        if (obj instanceof CrashlyticsReport.Session.Event.Application.Execution.Exception) {
            CrashlyticsReport.Session.Event.Application.Execution.Exception other = (CrashlyticsReport.Session.Event.Application.Execution.Exception) obj;
            if (this.type.equals(other.getType()) && ((this.reason != null ? this.reason.equals(other.getReason()) : other.getReason() == null) && this.frames.equals(other.getFrames()))) {
                CrashlyticsReport.Session.Event.Application.Execution.Exception cause = this.causedBy;
                if (cause != null ? cause.equals(other.getCausedBy()) : other.getCausedBy() == null) {
                    if (this.overflowCount != other.getOverflowCount()) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public int hashCode() {
        // Starts from type.hashCode() ^ 1000003. Each step multiplies by 1000003 and XORs in the
        // next field: reason, then frames, then causedBy, with a null counting as 0. overflowCount
        // is XORed in after the last multiply.
        return this.overflowCount ^ ((((((((this.type.hashCode() ^ 1000003) * 1000003) ^ (this.reason == null ? 0 : this.reason.hashCode())) * 1000003) ^ this.frames.hashCode()) * 1000003) ^ (this.causedBy == null ? 0 : this.causedBy.hashCode())) * 1000003);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Exception{type=");
        sb.append(this.type);
        sb.append(", reason=");
        sb.append(this.reason);
        sb.append(", frames=");
        sb.append(this.frames);
        sb.append(", causedBy=");
        sb.append(this.causedBy);
        sb.append(", overflowCount=");
        sb.append(this.overflowCount);
        sb.append("}");
        return sb.toString();
    }
}
