package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The READ_INFO_SYNC_STATE_TBL row of one book, keyed by account.first as user and
 * account.second as book.
 */
public final class SyncStateLookup {
    public final ReadInfoSync record;

    public SyncStateLookup(ReadInfoSync record) {
        this.record = record;
    }

    /**
     * Returns null when the book has no row yet.
     */
    public static SyncStateLookup find(SQLiteDatabase db, ProviderFactory account) {
        ArrayList rows = new SqlTable(db, 2).queryRows("", new String[]{(String) account.first, (String) account.second}, "");
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        return new SyncStateLookup((ReadInfoSync) rows.get(0));
    }
}
