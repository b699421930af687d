/*
 * Migration step that adds three columns to the events table: pseudonymous_id as text, plus clear
 * and encrypted experiment-id blobs.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public final class EventColumnsMigration implements Migations.Migation {
    @Override
    public final void apply(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE events ADD COLUMN pseudonymous_id TEXT");
        db.execSQL("ALTER TABLE events ADD COLUMN experiment_ids_clear_blob BLOB");
        db.execSQL("ALTER TABLE events ADD COLUMN experiment_ids_encrypted_blob BLOB");
    }
}
