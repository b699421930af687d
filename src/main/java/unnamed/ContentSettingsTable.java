/*
 * Maps per-content reading settings between a SearchUrlTemplates object and rows of the
 * content_settings table. toContentValues writes every field under its column name along with the
 * content id passed in. fromCursor reads the fields back and substitutes a fallback when the
 * cursor lacks a column. addMissingColumns compares a cursor's columns with COLUMNS and adds each
 * absent one through BookmarkDatabase with its type and default. One shared instance comes from
 * getInstance.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import unnamed.BookmarkDatabase.ColumnDefinition;

public final class ContentSettingsTable extends BaseWrapper {

    /**
     * Shared instance, created by the first getInstance call and returned by every later one.
     */
    public static ContentSettingsTable instance = null;
    /**
     * Columns that addMissingColumns may add to an existing table, each as name, SQL type and
     * default text. For example, the tap area ratio defaults to "20" and the sheet margin to
     * "1.0", and the kanji font name has no default. The other columns that fromCursor reads are
     * not listed here, so addMissingColumns never adds them.
     */
    public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
        new ColumnDefinition("_marker_color", "INTEGER", Integer.toString(16493019)),
        new ColumnDefinition("_tap_area_ratio", "INTEGER", Integer.toString(20)),
        new ColumnDefinition("_web_dictionary", "INTEGER", Integer.toString(0)),
        new ColumnDefinition("_kanji_font_name", "STRING", null),
        new ColumnDefinition("_sheet_margin", "REAL", Double.toString(1.0)),
        new ColumnDefinition("_vertical_page_turning", "INTEGER", Integer.toString(0))
    };

    static {
        Uri.parse("content://jp.co.dalvozo.mcbook.provider/".concat("content_settings"));
    }

    public ContentSettingsTable() {
        super(0);
    }

    public static ContentSettingsTable getInstance() {
        if (instance == null) {
            instance = new ContentSettingsTable();
        }
        return instance;
    }

    /**
     * Returns true when at least one column was added, and false when the cursor already had every
     * entry of COLUMNS. Columns already present in the cursor are left untouched.
     */
    @Override
    public final boolean addMissingColumns(Context context, Cursor cursor) {
        BookmarkDatabase databaseInstance = BookmarkDatabase.getInstance(context);
        boolean z = false;
        int i = 0;
        while (i < COLUMNS.length) {
            // getColumnIndex returns -1 for a name the cursor lacks, which marks that column as
            // absent.
            if (cursor.getColumnIndex(COLUMNS[i].name) < 0) {
                z = true;
                databaseInstance.getClass();
                BookmarkDatabase.addColumn("content_settings", COLUMNS[i].name, COLUMNS[i].type, COLUMNS[i].defaultValue);
            }
            i++;
        }
        return z;
    }

    @Override
    public final String getTableName() {
        return "content_settings";
    }

    /**
     * Fills the SearchUrlTemplates passed as obj from the cursor's current row, and any other type
     * fails the cast. An absent integer column yields -1, an absent font name yields null and an
     * absent sheet margin yields 0.0. Booleans are true for any non-zero value.
     */
    @Override
    public final void fromCursor(Cursor cursor, Object obj) {
        SearchUrlTemplates settings = (SearchUrlTemplates) obj;
        int columnIndex = cursor.getColumnIndex("_font_size");
        settings.characterSize = columnIndex >= 0 ? cursor.getInt(columnIndex) : -1;
        int columnIndex2 = cursor.getColumnIndex("_line_feed");
        settings.lineFeed = columnIndex2 >= 0 ? cursor.getInt(columnIndex2) : -1;
        int columnIndex3 = cursor.getColumnIndex("_char_feed");
        settings.characterFeed = columnIndex3 >= 0 ? cursor.getInt(columnIndex3) : -1;
        int columnIndex4 = cursor.getColumnIndex("_kanji_font");
        settings.kanjiFont = columnIndex4 >= 0 ? cursor.getInt(columnIndex4) : -1;
        int columnIndex5 = cursor.getColumnIndex("_kana_font");
        settings.kanaFont = columnIndex5 >= 0 ? cursor.getInt(columnIndex5) : -1;
        int columnIndex6 = cursor.getColumnIndex("_text_color");
        settings.textColor = columnIndex6 >= 0 ? cursor.getInt(columnIndex6) : -1;
        int columnIndex7 = cursor.getColumnIndex("_direction");
        settings.direction = columnIndex7 >= 0 ? cursor.getInt(columnIndex7) : -1;
        int columnIndex8 = cursor.getColumnIndex("_ruby");
        settings.ruby = columnIndex8 >= 0 ? cursor.getInt(columnIndex8) : -1;
        int columnIndex9 = cursor.getColumnIndex("_column");
        settings.autoColumn = columnIndex9 >= 0 ? cursor.getInt(columnIndex9) : -1;
        int columnIndex10 = cursor.getColumnIndex("_background");
        settings.background = columnIndex10 >= 0 ? cursor.getInt(columnIndex10) : -1;
        int columnIndex11 = cursor.getColumnIndex("_negative_color");
        settings.nega = (columnIndex11 >= 0 ? cursor.getInt(columnIndex11) : -1) != 0;
        int columnIndex12 = cursor.getColumnIndex("_page_effect");
        settings.pageEffect = columnIndex12 >= 0 ? cursor.getInt(columnIndex12) : -1;
        int columnIndex13 = cursor.getColumnIndex("_search_engine");
        settings.webSearch = columnIndex13 >= 0 ? cursor.getInt(columnIndex13) : -1;
        int columnIndex14 = cursor.getColumnIndex("_marker_color");
        settings.markerColor = columnIndex14 >= 0 ? cursor.getInt(columnIndex14) : -1;
        int columnIndex15 = cursor.getColumnIndex("_tap_area_ratio");
        // An absent column gives -1, which the clamp below raises to 10; a stored 55 becomes 40,
        // and 25 passes through unchanged.
        int i = columnIndex15 >= 0 ? cursor.getInt(columnIndex15) : -1;
        // clamp the tap area ratio to 10..40
        settings.tapAreaRatio = i < 10 ? 10 : i > 40 ? 40 : i;
        int columnIndex16 = cursor.getColumnIndex("_web_dictionary");
        settings.webDictionary = columnIndex16 >= 0 ? cursor.getInt(columnIndex16) : -1;
        int columnIndex17 = cursor.getColumnIndex("_kanji_font_name");
        settings.kanjiFontName = columnIndex17 >= 0 ? cursor.getString(columnIndex17) : null;
        int columnIndex18 = cursor.getColumnIndex("_sheet_margin");
        settings.calcSpaceMultiplyingFactor = columnIndex18 >= 0 ? cursor.getDouble(columnIndex18) : 0.0d;
        int columnIndex19 = cursor.getColumnIndex("_vertical_page_turning");
        settings.verticalPageTurning = (columnIndex19 >= 0 ? cursor.getInt(columnIndex19) : -1) != 0;
    }

    /**
     * Builds one row for content id str that holds every field fromCursor reads plus _content_id.
     * Booleans become 1 or 0, and a null font name is put as null.
     */
    @Override
    public final ContentValues toContentValues(Object obj, String str) {
        SearchUrlTemplates settings = (SearchUrlTemplates) obj;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_content_id", str);
        contentValues.put("_font_size", Integer.valueOf(settings.characterSize));
        contentValues.put("_line_feed", Integer.valueOf(settings.lineFeed));
        contentValues.put("_char_feed", Integer.valueOf(settings.characterFeed));
        contentValues.put("_kanji_font", Integer.valueOf(settings.kanjiFont));
        contentValues.put("_kana_font", Integer.valueOf(settings.kanaFont));
        contentValues.put("_text_color", Integer.valueOf(settings.textColor));
        contentValues.put("_direction", Integer.valueOf(settings.direction));
        contentValues.put("_ruby", Integer.valueOf(settings.ruby));
        contentValues.put("_column", Integer.valueOf(settings.autoColumn));
        contentValues.put("_background", Integer.valueOf(settings.background));
        contentValues.put("_negative_color", Integer.valueOf(settings.nega ? 1 : 0));
        contentValues.put("_page_effect", Integer.valueOf(settings.pageEffect));
        contentValues.put("_search_engine", Integer.valueOf(settings.webSearch));
        contentValues.put("_marker_color", Integer.valueOf(settings.markerColor));
        contentValues.put("_tap_area_ratio", Integer.valueOf(settings.tapAreaRatio));
        contentValues.put("_web_dictionary", Integer.valueOf(settings.webDictionary));
        contentValues.put("_kanji_font_name", settings.kanjiFontName);
        contentValues.put("_sheet_margin", Double.valueOf(settings.calcSpaceMultiplyingFactor));
        contentValues.put("_vertical_page_turning", Integer.valueOf(settings.verticalPageTurning ? 1 : 0));
        return contentValues;
    }
}
