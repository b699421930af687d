package unnamed;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class BookContentDao extends DbAccess {

    public BookContentDao(SQLiteDatabase db) {
        super(db);
    }

    // Throws any Throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so the original Throwable propagates unchanged; the
        // return type lets callers write throw rethrow$(e).
        throw (T) thrown;
    }

    public static final class WhereEx {
        public StringBuilder selection = new StringBuilder();
        public final ArrayList args;

        public WhereEx(StringBuilder selection, ArrayList args) {
            new ArrayList<>();
            this.selection = selection;
            this.args = args;
        }
    }

}
