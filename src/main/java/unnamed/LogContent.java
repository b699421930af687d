/*
 * Value type holding one log line's text for a crash report event. Equality compares the text with
 * any other Log through getContent. hashCode and toString are derived from the same text.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class LogContent extends CrashReport.Session.Event.Log {
    public final String content;

    public LogContent(final String content) {
        this.content = content;
    }

    @Override
    @NonNull
    public final String getContent() {
        return this.content;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CrashReport.Session.Event.Log) {
            // content must be non-null, since equals and hashCode call methods on it.
            return this.content.equals(((CrashReport.Session.Event.Log) o).getContent());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (0xF4243 ^ this.content.hashCode());
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Log{content=");
        sb.append(this.content);
        sb.append("}");
        return sb.toString();
    }
}
