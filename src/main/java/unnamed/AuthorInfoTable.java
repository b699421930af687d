/*
 * Stores and reads author rows, keyed by book ID and author ID, in the SQLite table named in the
 * constructor. createTable and createIndex set up the table and its index on the kana name. insert
 * and update write one Author through a compiled statement. findByBookAndAuthor goes through
 * query, which builds a SELECT and hands the cursor to readRows to turn each row into an Author.
 * The schema and write methods log SQL failures instead of throwing them, while query lets them
 * reach its caller.
 */
package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public final class AuthorInfoTable extends DatabaseHelper {
    public AuthorInfoTable(SQLiteDatabase database) {
        super(database);
        // The inherited name field is the table name that every SQL string in this class is built
        // from, so it is set here before any other method can run.
        this.name = "AUTHORINFO_TBL";
    }

    /**
     * Needs the table to exist already, so it runs after createTable. A failure, such as an index
     * that already exists, is logged with a fixed code and not thrown.
     */
    public final void createIndex() {
        String sql = SqlBuilder.buildSql(new StringBuilder("CREATE INDEX INDEX_AUTHOR_01 ON "), this.name, "(AUTHOR_NAME_KANA)");
        try {
            this.database.execSQL(sql);
        } catch (SQLException e) {
            ErrorLogger.logErrorWithCode(e, -1876883967);
        } catch (Throwable th) {
            ErrorLogger.logErrorWithCode(th, -1876883966);
        }
    }

    /**
     * BOOK_ID and AUTHOR_ID form a composite primary key, so one author may appear under many
     * books but only once per book. There is no IF NOT EXISTS, so running this on an existing
     * table fails and the error is only logged.
     */
    public final void createTable() {
        String sql = SqlBuilder.buildSql(new StringBuilder("CREATE TABLE "), this.name, "(BOOK_ID TEXT NOT NULL,AUTHOR_ID TEXT NOT NULL,AUTHOR_NAME TEXT,AUTHOR_NAME_KANA TEXT,EXTENSION01 TEXT,EXTENSION02 TEXT,EXTENSION03 TEXT,EXTENSION04 TEXT,EXTENSION05 TEXT,PRIMARY KEY (BOOK_ID, AUTHOR_ID))");
        try {
            this.database.execSQL(sql);
        } catch (SQLException e) {
            ErrorLogger.logErrorWithCode(e, -1876885247);
        } catch (Throwable th) {
            ErrorLogger.logErrorWithCode(th, -1876885246);
        }
    }

    /**
     * Returns the first matching row, or null when none matches; since the pair is the primary
     * key, at most one row can match. Any exception from query is logged and also turned into
     * null, so null does not tell a missing row from a failed read.
     */
    public final Author findByBookAndAuthor(String bookId, String authorId) {
        ArrayList args = Preconditions2.listOf(bookId, authorId);
        try {
            ArrayList rows = query(" WHERE BOOK_ID=? AND AUTHOR_ID=? ", (String[]) args.toArray(new String[args.size()]), "");
            if (rows.isEmpty()) {
                return null;
            }
            return (Author) rows.get(0);
        } catch (SQLException e) {
            ErrorLogger.logErrorWithCode(e, -1876884991);
            return null;
        } catch (Throwable th) {
            ErrorLogger.logErrorWithCode(th, -1876884990);
            return null;
        }
    }

    public final ArrayList query(String whereClause, String[] selectionArgs, String suffix) {
        // The selected column names must match the names readRows looks up. Values reach the where
        // clause through selectionArgs placeholders; findByBookAndAuthor, for example, passes two
        // ? marks with two arguments.
        String sql = SqlBuilder.buildSelect(new StringBuilder("SELECT BOOK_ID, AUTHOR_ID, AUTHOR_NAME, AUTHOR_NAME_KANA, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05 FROM "), this.name, " ", whereClause, " ");
        Cursor cursor = null;
        ArrayList<Author> rows;
        try {
            cursor = this.database.rawQuery(sql, selectionArgs);
            rows = readRows(cursor);
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        return rows;
    }

    public final void insert(Author author) {
        SQLiteStatement statement = null;
        String sql = SqlBuilder.buildSql(new StringBuilder("INSERT INTO "), this.name, "(BOOK_ID, AUTHOR_ID, AUTHOR_NAME, AUTHOR_NAME_KANA, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");
        try {
            try {
                statement = this.database.compileStatement(sql);
                // Parameters bind by 1-based position in the column order of the INSERT text. A
                // key pair that already exists violates the primary key, and the resulting
                // SQLException is logged, not thrown.
                DatabaseHelper.bindStringOrEmpty(statement, 1, author.bookId);
                DatabaseHelper.bindStringOrEmpty(statement, 2, author.authorId);
                DatabaseHelper.bindStringOrEmpty(statement, 3, author.authorName);
                DatabaseHelper.bindStringOrEmpty(statement, 4, author.authorNameKana);
                DatabaseHelper.bindStringOrEmpty(statement, 5, author.extension01);
                DatabaseHelper.bindStringOrEmpty(statement, 6, author.extension02);
                DatabaseHelper.bindStringOrEmpty(statement, 7, author.extension03);
                DatabaseHelper.bindStringOrEmpty(statement, 8, author.extension04);
                DatabaseHelper.bindStringOrEmpty(statement, 9, author.extension05);
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logErrorWithCode(e, -1876884735);
        } catch (Throwable th) {
            ErrorLogger.logErrorWithCode(th, -1876884734);
        }
    }

    public final ArrayList<Author> readRows(Cursor cursor) {
        ArrayList<Author> list = ErrorLogger.createList(cursor);
        // Loops getCount times, reading the row at the cursor's current position and then
        // advancing, so the list keeps the cursor's row order. Columns are found by name, so each
        // must appear in the query's select list.
        for (int i = 0; i < cursor.getCount(); i++) {
            Author author = new Author();
            author.bookId = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
            author.authorId = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("AUTHOR_ID"));
            author.authorName = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("AUTHOR_NAME"));
            author.authorNameKana = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("AUTHOR_NAME_KANA"));
            author.extension01 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION01"));
            author.extension02 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION02"));
            author.extension03 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION03"));
            author.extension04 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION04"));
            author.extension05 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION05"));
            list.add(author);
            cursor.moveToNext();
        }
        return list;
    }

    public final void update(Author author) {
        SQLiteStatement statement = null;
        // The key pair is bound twice: as new values at positions 1 and 2, and in the WHERE clause
        // at 10 and 11. The key columns are therefore rewritten with their own values, and only
        // the other columns change. An Author whose pair has no row updates nothing and raises no
        // error.
        String sql = SqlBuilder.buildSql(new StringBuilder("UPDATE "), this.name, " SET BOOK_ID=?, AUTHOR_ID=?, AUTHOR_NAME=?, AUTHOR_NAME_KANA=?, EXTENSION01=?, EXTENSION02=?, EXTENSION03=?, EXTENSION04=?, EXTENSION05=? WHERE BOOK_ID=? AND AUTHOR_ID=?");
        try {
            try {
                statement = this.database.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(statement, 1, author.bookId);
                DatabaseHelper.bindStringOrEmpty(statement, 2, author.authorId);
                DatabaseHelper.bindStringOrEmpty(statement, 3, author.authorName);
                DatabaseHelper.bindStringOrEmpty(statement, 4, author.authorNameKana);
                DatabaseHelper.bindStringOrEmpty(statement, 5, author.extension01);
                DatabaseHelper.bindStringOrEmpty(statement, 6, author.extension02);
                DatabaseHelper.bindStringOrEmpty(statement, 7, author.extension03);
                DatabaseHelper.bindStringOrEmpty(statement, 8, author.extension04);
                DatabaseHelper.bindStringOrEmpty(statement, 9, author.extension05);
                DatabaseHelper.bindStringOrEmpty(statement, 10, author.bookId);
                DatabaseHelper.bindStringOrEmpty(statement, 11, author.authorId);
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logErrorWithCode(e, -1876884479);
        } catch (Throwable th) {
            ErrorLogger.logErrorWithCode(th, -1876884478);
        }
    }
}
