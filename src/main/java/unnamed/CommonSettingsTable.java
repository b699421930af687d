/*
 * Maps a ContentSettings object to and from one row of the common_settings table. toContentValues
 * writes every field, fromCursor fills an existing object from a cursor row, and addMissingColumns
 * upgrades an older table by adding any column listed in COLUMNS that the cursor lacks. Booleans
 * are stored as INTEGER 1 or 0, and the two tap-area int arrays as blobs with one byte per
 * element. Callers reach the shared instance through getInstance.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class CommonSettingsTable extends BaseWrapper {

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static CommonSettingsTable instance;

    public static final String TABLE_NAME = "common_settings";

    /**
     * The trailing comments give the Java type each column holds: booleans and ints are stored as
     * INTEGER, and the byte[] ones as blobs.
     */
    static final String COLUMN_VOLUME_KEY_CONTROL = "_volume_key_control";           // boolean
    static final String COLUMN_INITIAL_FONT_SIZE = "_initial_font_size";             // int
    static final String COLUMN_AUTO_ROTATION = "_auto_rotation";                     // boolean
    static final String COLUMN_SHOW_TOC_TITLE = "_show_toc_title";                   // boolean
    static final String COLUMN_INDEX_SORT_ORDER = "_index_sort_order";               // int
    static final String COLUMN_SHOW_NODO = "_show_nodo";                           // boolean
    static final String COLUMN_SHOW_STATUS_BAR = "_show_status_bar";                   // boolean
    static final String COLUMN_INSTRUCTION_HONTO = "_instruction_honto";               // boolean
    static final String COLUMN_MOVE_FORWARD_BY_TAP = "_move_forward_by_tap"; // boolean
    static final String COLUMN_VERTICAL_TAP_AREA = "_vertical_tap_area";           // byte[]
    static final String COLUMN_HORIZONTAL_TAP_AREA = "_horizontal_tap_area";       // byte[]

    /**
     * Only these nine columns can be added by addMissingColumns, each with its SQL type and
     * default; auto rotation, TOC title, nodo and instruction default to 1 (true). The tap-area,
     * _brightness, _sensor, _orientation and _content_id columns are not listed, so they must
     * already exist.
     */
    public static final BookmarkDatabase.ColumnDefinition[] COLUMNS = new BookmarkDatabase.ColumnDefinition[]{
        new BookmarkDatabase.ColumnDefinition(COLUMN_VOLUME_KEY_CONTROL, "INTEGER", "0"),
        new BookmarkDatabase.ColumnDefinition(COLUMN_INITIAL_FONT_SIZE, "INTEGER", "0"),
        new BookmarkDatabase.ColumnDefinition(COLUMN_AUTO_ROTATION, "INTEGER", "1"),
        new BookmarkDatabase.ColumnDefinition(COLUMN_SHOW_TOC_TITLE, "INTEGER", "1"),
        new BookmarkDatabase.ColumnDefinition(COLUMN_INDEX_SORT_ORDER, "INTEGER", "0"),
        new BookmarkDatabase.ColumnDefinition(COLUMN_SHOW_NODO, "INTEGER", "1"),
        new BookmarkDatabase.ColumnDefinition(COLUMN_SHOW_STATUS_BAR, "INTEGER", "0"),
        new BookmarkDatabase.ColumnDefinition(COLUMN_INSTRUCTION_HONTO, "INTEGER", "1"),
        new BookmarkDatabase.ColumnDefinition(COLUMN_MOVE_FORWARD_BY_TAP, "INTEGER", "0"),
    };

    static {
        // content URI of this table; the parsed value is not kept
        Uri.parse("content://jp.co.dalvozo.mcbook.provider/".concat(TABLE_NAME));
    }

    public static CommonSettingsTable getInstance() {
        if (instance == null) {
            instance = new CommonSettingsTable();
        }

        return instance;
    }

    @Override
    public final String getTableName() {
        return TABLE_NAME;
    }

    /**
     * obj must be a ContentSettings, or the cast throws ClassCastException; contentId is stored
     * under _content_id together with the settings.
     */
    @Override
    public final ContentValues toContentValues(Object obj, String contentId) {
        ContentValues cv = new ContentValues();

        ContentSettings contentSettings = (ContentSettings) obj;
        cv.put("_content_id", contentId);
        cv.put("_brightness", Integer.valueOf(contentSettings.brightness));
        // Each boolean is written as 1 for true and 0 for false, which matches the != 0 test in
        // fromCursor.
        cv.put("_sensor", Integer.valueOf(contentSettings.sensor ? 1 : 0));
        cv.put("_orientation", Integer.valueOf(contentSettings.orientation));

        cv.put(COLUMN_VOLUME_KEY_CONTROL, Integer.valueOf(contentSettings.volumeKeyControl ? 1 : 0));
        cv.put(COLUMN_AUTO_ROTATION, Integer.valueOf(contentSettings.autoRotation ? 1 : 0));
        cv.put(COLUMN_INITIAL_FONT_SIZE, Integer.valueOf(contentSettings.initialFontSize));
        cv.put(COLUMN_SHOW_TOC_TITLE, Integer.valueOf(contentSettings.showTocTitle ? 1 : 0));
        cv.put(COLUMN_INDEX_SORT_ORDER, Integer.valueOf(contentSettings.indexSortOrder));
        cv.put(COLUMN_SHOW_NODO, Integer.valueOf(contentSettings.showNodo ? 1 : 0));
        cv.put(COLUMN_SHOW_STATUS_BAR, Integer.valueOf(contentSettings.showStatusBar ? 1 : 0));
        cv.put(COLUMN_INSTRUCTION_HONTO, Integer.valueOf(contentSettings.instructionHonto ? 1 : 0));
        cv.put(COLUMN_MOVE_FORWARD_BY_TAP, Integer.valueOf(contentSettings.moveForwardByTap ? 1 : 0));

        // Each int is narrowed to a byte, keeping its low 8 bits; for example, 200 is stored as
        // -56 and reads back as -56, so only values from -128 to 127 survive the round trip. A
        // null array is stored as a null column value.
        final int[] verticalTapArea = contentSettings.verticalTapArea;
        byte[] byteArray = null;
        if (verticalTapArea != null) {
            int arrayLength = verticalTapArea.length;
            byteArray = new byte[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                byteArray[i] = (byte) verticalTapArea[i];
            }
        }
        cv.put(COLUMN_VERTICAL_TAP_AREA, byteArray);

        final int[] horizontalTapArea = contentSettings.horizontalTapArea;
        byteArray = null;
        if (horizontalTapArea != null) {
            int arrayLength = horizontalTapArea.length;
            byteArray = new byte[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                byteArray[i] = (byte) horizontalTapArea[i];
            }
        }
        cv.put(COLUMN_HORIZONTAL_TAP_AREA, byteArray);

        return cv;
    }

    /**
     * Fills the given object in place by looking each column up by name, so a cursor that lacks
     * some columns still works.
     */
    @Override
    public final void fromCursor(Cursor cursor, Object obj) {
        int[] verticalTapArea = null;

        ContentSettings contentSettings = (ContentSettings)obj;
        int index = -1;

        index = cursor.getColumnIndex("_brightness");
        // A missing column yields -1 for int fields; the same rule holds for orientation,
        // initialFontSize and indexSortOrder.
        contentSettings.brightness = index >= 0 ? cursor.getInt(index) : -1;

        index = cursor.getColumnIndex("_sensor");
        // For booleans, a missing column gives -1, and -1 != 0 makes the field true, not false.
        contentSettings.sensor = (index >= 0 ? cursor.getInt(index) : -1) != 0;

        index = cursor.getColumnIndex("_orientation");
        contentSettings.orientation = index >= 0 ? cursor.getInt(index) : -1;

        index = cursor.getColumnIndex(COLUMN_VOLUME_KEY_CONTROL);
        contentSettings.volumeKeyControl = (index >= 0 ? cursor.getInt(index) : -1) != 0;

        index = cursor.getColumnIndex(COLUMN_AUTO_ROTATION);
        contentSettings.autoRotation = (index >= 0 ? cursor.getInt(index) : -1) != 0;

        index = cursor.getColumnIndex(COLUMN_INITIAL_FONT_SIZE);
        contentSettings.initialFontSize = index >= 0 ? cursor.getInt(index) : -1;

        index = cursor.getColumnIndex(COLUMN_SHOW_TOC_TITLE);
        contentSettings.showTocTitle = (index >= 0 ? cursor.getInt(index) : -1) != 0;

        index = cursor.getColumnIndex(COLUMN_INDEX_SORT_ORDER);
        contentSettings.indexSortOrder = index >= 0 ? cursor.getInt(index) : -1;

        index = cursor.getColumnIndex(COLUMN_SHOW_NODO);
        contentSettings.showNodo = (index >= 0 ? cursor.getInt(index) : -1) != 0;

        index = cursor.getColumnIndex(COLUMN_SHOW_STATUS_BAR);
        contentSettings.showStatusBar = (index >= 0 ? cursor.getInt(index) : -1) != 0;

        index = cursor.getColumnIndex(COLUMN_INSTRUCTION_HONTO);
        contentSettings.instructionHonto = (index >= 0 ? cursor.getInt(index) : -1) != 0;

        index = cursor.getColumnIndex(COLUMN_MOVE_FORWARD_BY_TAP);
        contentSettings.moveForwardByTap = (index >= 0 ? cursor.getInt(index) : -1) != 0;

        index = cursor.getColumnIndex(COLUMN_VERTICAL_TAP_AREA);
        // A missing column or a NULL blob leaves the array null.
        byte[] byteArray = index >= 0 ? cursor.getBlob(index) : null;
        if (byteArray != null) {
            int arrayLength = byteArray.length;
            verticalTapArea = new int[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                // Each byte is widened with its sign, so a stored byte 0xC8 becomes -56, not 200.
                verticalTapArea[i] = (int) byteArray[i];
            }
        }

        int[] horizontalTapArea = null;
        index = cursor.getColumnIndex(COLUMN_HORIZONTAL_TAP_AREA);
        byteArray = index >= 0 ? cursor.getBlob(index) : null;
        if (byteArray != null) {
            int arrayLength = byteArray.length;
            horizontalTapArea = new int[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                horizontalTapArea[i] = (int) byteArray[i];
            }
        }

        // Both arrays are always replaced, so a null here clears any arrays the object held
        // before.
        contentSettings.verticalTapArea = verticalTapArea;
        contentSettings.horizontalTapArea = horizontalTapArea;
    }

    /**
     * The cursor is used only to check column names, so it must expose every table column; each
     * absent one is added through BookmarkDatabase.addColumn. For example, a cursor lacking
     * _show_nodo and _move_forward_by_tap leads to two addColumn calls and a return of true.
     */
    @Override
    public final boolean addMissingColumns(Context context, Cursor cursor) {
        boolean columnAdded = false;

        final BookmarkDatabase db = BookmarkDatabase.getInstance(context);
        for (int i = 0; i < COLUMNS.length; i++) {
            if (cursor.getColumnIndex(COLUMNS[i].name) < 0) {
                BookmarkDatabase.ColumnDefinition column = COLUMNS[i];
                db.addColumn(TABLE_NAME, column.name, column.type, column.defaultValue);
                columnAdded = true;
            }
        }

        return columnAdded;
    }

    public CommonSettingsTable() {
        super(0);
    }
}
