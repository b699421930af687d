/*
 * Reads one record from the bookmark database's contents table into a Content object. loadContent
 * queries by content ID and takes the first matching row. It fills the text, flag and date fields
 * column by column, then closes the cursor before returning.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;
import java.util.Locale;

import jp.co.dalvozo.mcbook.Constants;
import jp.co.dalvozo.mcbook.preferences.Content;

public final class ContentReader {
    public static final int defaultValue = 0;

    static {
        Uri.parse("content://jp.co.dalvozo.mcbook.provider/".concat("contents"));
    }

    /**
     * 指定されたコンテンツIDのコンテンツ情報を取得します。。
     * @param context BookmarkDatabaseを作成する為のContext
     * @param inContentId 取得対象のコンテンツID
     * @return コンテンツ情報
     */
    public static Content loadContent(Context context, String inContentId) {
        // Stays null when the query yields no cursor or no rows, and that null is what the caller
        // gets back in those cases.
        Content content = null;
        Locale locale = Constants.locale;
        String where = "_content_id = ?";
        // String.valueOf turns a null ID into the text "null", so the query then matches that
        // literal rather than failing.
        String[] whereArgs = new String[] { String.valueOf(inContentId) };
        // Called for its effect only. The return value is ignored, and the query goes through the
        // static database field.
        BookmarkDatabase.getInstance(context);
        Cursor cursor = BookmarkDatabase.database.query(
                "contents", null, where, whereArgs, null, null, null);
        if ( null == cursor ) {
            return content;
        }
        // An empty result still closes the cursor before returning null.
        if ( 0 == cursor.getCount() ) {
            cursor.close();
            return content;
        }
        // Only the first row is read, even if several rows share the ID.
        cursor.moveToFirst();
        content = new Content();
        // Each column is looked up by name; a missing column passes null to Content.copyString instead of
        // failing.
        int index = -1;
        // Revision
        content.revision = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_revision") ) ) ? cursor.getString(index) : null);
        // Title
        content.title = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_title") ) ) ? cursor.getString(index) : null);
        // TitleRuby
        content.titleReading = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_title_ruby") ) ) ? cursor.getString(index) : null);
        // Author1
        content.author = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_author1") ) ) ? cursor.getString(index) : null);
        // Author1Ruby
        content.authorReading = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_author1_ruby") ) ) ? cursor.getString(index) : null);
        // Author2
        content.author2 = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_author2") ) ) ? cursor.getString(index) : null);
        // Author2Ruby
        content.author2Reading = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_author2_ruby") ) ) ? cursor.getString(index) : null);
        // Publisher
        content.publisher = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_publisher") ) ) ? cursor.getString(index) : null);
        // PublisherRuby
        content.publisherReading = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_publisher_ruby") ) ) ? cursor.getString(index) : null);
        // Keyword
        content.keyword = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_keyword") ) ) ? cursor.getString(index) : null);
        // Target
        content.target = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_target") ) ) ? cursor.getString(index) : null);
        // Genre
        content.genre = Content.copyString(( 0 <= ( index = cursor.getColumnIndex("_genre") ) ) ? cursor.getString(index) : null);
        // Cover
        boolean cover = false;
        // A flag is true only for a stored 1. A 0, any other number, or a missing column all give
        // false.
        if ( 0 <= ( index = cursor.getColumnIndex("_cover") ) ) {
            cover = (cursor.getInt(index) == 1) ? true : false;
        }
        content.hasCover = cover;
        // Thumbnail
        boolean thumbnail = false;
        if ( 0 <= ( index = cursor.getColumnIndex("_thumbnail") ) ) {
            thumbnail = (cursor.getInt(index) == 1) ? true : false;
        }
        content.hasThumbnail = thumbnail;

        // A missing date column gives new Date(-1L), one millisecond before the Unix epoch, rather
        // than null.
        index = cursor.getColumnIndex("_update_date");
        content.updateDate = (Date) new Date(( 0 <= index ) ? cursor.getLong(index) : -1L).clone();
        index = cursor.getColumnIndex("_registration_date");
        content.registrationDate = (Date) new Date(( 0 <= index ) ? cursor.getLong(index) : -1L).clone();

        cursor.close();
        return content;
    }
}
