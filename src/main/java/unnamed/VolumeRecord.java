package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

/**
 * Wraps the BOOK_READ_TBL row of one book (the last-read position), keyed by USER_ID and
 * BOOK_ID with account.first as user and account.second as book.
 */
public final class VolumeRecord {

    public final LabeledCount label;

    public VolumeRecord() {
        label = new LabeledCount();
    }

    public VolumeRecord(LabeledCount label) {
        this.label = label;
    }

    /**
     * The last-read position (the OFFSET column).
     */
    public String getData() {
        return label.label;
    }

    public void setData(String data) {
        label.label = data;
    }

    /**
     * Unparsable or missing text reads as 0.
     */
    public int getPercent() {
        int result = StringUtils.parseDecimalOrMinusOne(label.percentPos);
        if (result == -1) {
            result = 0;
        }
        return result;
    }

    public void setPercent(int percent) {
        label.percentPos = String.valueOf(percent);
    }

    /**
     * Returns the stored row, or an empty record (blank inputDate) when the book has none.
     */
    public static VolumeRecord find(SQLiteDatabase db, ProviderFactory account) {
        ArrayList list = new BookReadDao(db, 0).queryBooks(" WHERE USER_ID=? AND BOOK_ID=? ",
                new String[]{(String) account.first, (String) account.second}, "");
        if (list == null || list.isEmpty()) {
            return new VolumeRecord();
        }
        return new VolumeRecord((LabeledCount) list.get(0));
    }

    public static VolumeRecord insert(SQLiteDatabase db, ProviderFactory account, VolumeRecord volume) {
        Date date = new Date();
        LabeledCount row = volume.label;
        row.inputDate = BookViewerHelper.formatDateTimeMillis(date);
        row.userId = (String) account.first;
        row.bookId = (String) account.second;
        row.deviceType = (String) account.third;
        row.updateDate = BookViewerHelper.formatDateTime(date);
        row.syncDate = "";
        new BookReadDao(db, 0).insert(row);
        return volume;
    }

    /**
     * Removes the book's row; the volume only carries the key through account.
     */
    public static void delete(SQLiteDatabase db, ProviderFactory account, VolumeRecord volume) {
        new BookReadDao(db, 0).deleteByUserAndBook((String) account.first, (String) account.second);
    }

    public static VolumeRecord update(SQLiteDatabase db, ProviderFactory account, VolumeRecord volume) {
        LabeledCount row = volume.label;
        row.userId = (String) account.first;
        row.bookId = (String) account.second;
        row.updateDate = BookViewerHelper.formatDateTime(new Date());
        row.syncDate = "";
        new BookReadDao(db, 0).update(row);
        return volume;
    }
}
