/*
 * A java.util.logging Handler that writes records to Android Logcat. It maps the record level to a
 * Logcat priority and takes the tag from LogTagRegistry, or else from the logger name cut to
 * Logcat's 23-character tag limit. It appends any stack trace and prints the text one line at a
 * time, in pieces of at most 4000 characters. Nothing is buffered, so close and flush do nothing.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class LogcatHandler extends Handler {
    public static final LogcatHandler INSTANCE = new LogcatHandler();

    @Override // java.util.logging.Handler
    public final void publish(LogRecord logRecord) {
        int priority;
        CopyOnWriteArraySet<Logger> copyOnWriteArraySet = LogTagRegistry.loggers;
        String loggerName = logRecord.getLoggerName();
        // Levels above INFO map to Log.WARN (5), INFO itself maps to Log.INFO (4), and lower
        // levels map to Log.DEBUG (3). For example, SEVERE gives 5 and FINE gives 3.
        if (logRecord.getLevel().intValue() > Level.INFO.intValue()) {
            priority = 5;
        } else if (logRecord.getLevel().intValue() == Level.INFO.intValue()) {
            priority = 4;
        } else {
            priority = 3;
        }
        String message = logRecord.getMessage();
        Throwable thrown = logRecord.getThrown();
        String tag = LogTagRegistry.tags.get(loggerName);
        if (tag == null) {
            tag = StringTruncator.truncate(23, loggerName);
        }
        // The stack trace string is built only after this check passes, so a suppressed record
        // costs no formatting.
        if (Log.isLoggable(tag, priority)) {
            if (thrown != null) {
                message = message + '\n' + Log.getStackTraceString(thrown);
            }
            // Logcat truncates long entries, so print line by line in chunks of at most 4000 chars
            int length = message.length();
            // An empty message never enters the loop, so nothing is printed.
            int i = 0;
            while (i < length) {
                // Finds the next newline at or after i. A result of -1 means the last line runs to
                // the end of the text.
                int lineEnd = StringUtils3.indexOfChar$default(message, '\n', i, 4);
                if (lineEnd == -1) {
                    lineEnd = length;
                }
                while (true) {
                    // A 9000-character line prints as [i, i+4000), [i+4000, i+8000) and [i+8000,
                    // lineEnd). An empty line between two newlines prints as an empty string.
                    int min = Math.min(lineEnd, i + 4000);
                    String substring = message.substring(i, min);
                    Log.println(priority, tag, substring);
                    if (min >= lineEnd) {
                        // Adding 1 moves past the newline, so the newline itself is never printed.
                        i = min + 1;
                        break;
                    }
                    i = min;
                }
            }
        }
    }

    @Override // java.util.logging.Handler
    public final void close() {
    }

    @Override // java.util.logging.Handler
    public final void flush() {
    }
}
