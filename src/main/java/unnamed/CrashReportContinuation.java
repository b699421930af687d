/*
 * Looks up one user's saved state through ReadingStateTable and wraps it; create returns null
 * rather than an instance when no state is found.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * The USER_STATE_TBL row of one user, held in target as a SettingsSnapshot.
 */
public final class CrashReportContinuation {
    public Object target;

    public CrashReportContinuation(final SettingsSnapshot snapshot) {
        new SettingsSnapshot();
        target = snapshot;
    }

    /**
     * The table is opened on the given database with 3 as its second argument, and s is the value
     * passed to findUserState.
     */
    public static CrashReportContinuation create(final SQLiteDatabase writableDatabase, final String s) {
        final ReadingStateTable permanentSettings = new ReadingStateTable(writableDatabase, 3);
        final SettingsSnapshot userState = permanentSettings.findUserState(s);
        if (userState == null) {
            return null;
        }
        return new CrashReportContinuation(userState);
    }

    public CrashReportContinuation() {
    }
}
