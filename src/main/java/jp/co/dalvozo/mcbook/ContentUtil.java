/*
 * Static helpers for a book's stored records and for screen measures. The save path merges viewer
 * metadata into the Content loaded by id and upserts a row in the contents table. The delete path
 * removes that content's rows from several stores, then rewrites the remaining bookmarks and
 * highlights through a BookshelfStore. Other helpers read one serialized object from a private
 * file, pick font numbers for SheetParams from the viewer's font list, and derive a dpi and a
 * large-screen test from display metrics.
 */
package jp.co.dalvozo.mcbook;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import jp.co.dalvozo.mcbook.preferences.Content;
import jp.co.dalvozo.mecl.ViewerInfo;

import unnamed.MarkerStore;
import unnamed.ContentSettingsTable;
import unnamed.BookmarkRecord;
import unnamed.Mark;
import unnamed.ContentReader;
import unnamed.SheetParams;
import unnamed.BookmarkDatabase;
import unnamed.BookshelfStore;
import unnamed.CommonSettingsTable;

public final class ContentUtil {
  /**
   * Metadata fields are replaced only when viewerInfo is non-null; the revision is always
   * replaced.
   */
  public static void saveContentInfo(Context context, ViewerInfo viewerInfo, String contentId, String revision) {
    Content content = ContentReader.loadContent(context, contentId);
    if (content == null) {
      content = new Content();
    }

    if (viewerInfo != null) {
      content.title = Content.copyString(viewerInfo.getBIContentName());
      content.titleReading = Content.copyString(viewerInfo.getBIContentKana());
      content.author = Content.copyString(viewerInfo.getBIAuthor1());
      content.authorReading = Content.copyString(viewerInfo.getBIAuthorKana1());
      content.author2 = Content.copyString(viewerInfo.getBIAuthor2());
      content.author2Reading = Content.copyString(viewerInfo.getBIAuthorKana2());
      content.publisher = Content.copyString(viewerInfo.getBIPublisher());
      content.publisherReading = Content.copyString(viewerInfo.getBIPublisherKana());
      content.keyword = Content.copyString(viewerInfo.getBIKeyWord());
      content.target = Content.copyString(viewerInfo.getBITarget());
      content.genre = Content.copyString(viewerInfo.getBIGenre());
      // Both flags are false when the viewer string is null or empty.
      content.hasCover = !TextUtils.isEmpty(viewerInfo.getBICover());
      content.hasThumbnail = !TextUtils.isEmpty(viewerInfo.getBICoverThumbnail());
    }
    content.revision = Content.copyString(revision);

    ContentValues cv = new ContentValues();

    cv.put("_content_id", contentId);
    cv.put("_revision", Content.copyString(content.revision));
    cv.put("_title", Content.copyString(content.title));
    cv.put("_title_ruby", Content.copyString(content.titleReading));
    cv.put("_author1", Content.copyString(content.author));
    cv.put("_author1_ruby", Content.copyString(content.authorReading));
    cv.put("_author2", Content.copyString(content.author2));
    cv.put("_author2_ruby", Content.copyString(content.author2Reading));
    cv.put("_publisher", Content.copyString(content.publisher));
    cv.put("_publisher_ruby", Content.copyString(content.publisherReading));
    cv.put("_keyword", Content.copyString(content.keyword));
    cv.put("_target", Content.copyString(content.target));
    cv.put("_genre", Content.copyString(content.genre));
    cv.put("_cover", content.hasCover);
    cv.put("_thumbnail", content.hasThumbnail);

    // 更新日は更新する
    Date date = new Date();
    long updateDate = date.getTime();
    cv.put("_update_date", updateDate);

    // Called before BookmarkDatabase.database is read; its return value is ignored.
    BookmarkDatabase.getInstance(context);
    String where = "_content_id = ?";
    String[] whereArgs = new String[] { contentId };
    // update returns the matched row count, and 0 means no row exists yet. The insert then adds a
    // registration date equal to the update date, so the registration date is set only on the
    // first save.
    if (BookmarkDatabase.database.update("contents", cv, where, whereArgs) == 0) {
      long registrationDate = date.getTime();
      cv.put("_registration_date", registrationDate);
      BookmarkDatabase.database.insert("contents", null, cv);
    }
  }
  
  /**
   * Deletes the content row, both settings rows, bookmarks and marker rows for contentId, then
   * writes each non-null bookmark and highlight left in the store back through updateBookmark and
   * updateEntry.
   */
  public static void deleteContent(Context activity, String dirname, String contentId) {
    String contentWhere = "_content_id = ?";
    BookmarkDatabase.getInstance(activity);
    BookmarkDatabase.database.delete("contents", contentWhere, new String[] { contentId });
    CommonSettingsTable.getInstance().delete(activity, contentId);
    ContentSettingsTable.getInstance().delete(activity, contentId);

    BookshelfStore bookshelfStore = new BookshelfStore(activity);
    bookshelfStore.setContent(dirname);

    BookmarkStore.removeAll(activity, contentId, true);

    BookmarkStore.saveLastPosition(activity, dirname, contentId);

    ArrayList<BookmarkRecord> bookmarks = bookshelfStore.loadBookmarks();
    if (bookmarks != null) {
      for (int i = 0; i < bookmarks.size(); i++) {
        BookmarkRecord bookmark2 = bookmarks.get(i);
        if (bookmark2 != null) {
          bookshelfStore.updateBookmark(bookmark2);
        }
      }
    }

    // A new store bound to the same dirname serves the marker and highlight pass.
    bookshelfStore = new BookshelfStore(activity);
    bookshelfStore.setContent(dirname);

    String markerWhere = "_content_id = ?";
    BookmarkDatabase.getInstance(activity);
    BookmarkDatabase.database.delete("markers", markerWhere, new String[] { contentId });

    // the marks are cached statically and loaded on first use
    if (HighlightDao.highlights == null) {
      HighlightDao.highlights = bookshelfStore.loadEntries();
    }
    ArrayList<Mark> highlights = HighlightDao.highlights;
    if (highlights != null) {
      for (int i = 0, size = highlights.size(); i < size; i++) {
        Mark target = highlights.get(i);
        if (target != null) {
          bookshelfStore.updateEntry(target);
        }
      }
      // Clearing instead of nulling keeps the static list non-null, so the null check above will
      // not reload it later.
      highlights.clear();
    }
  }

  /**
   * Returns null for a missing file, a corrupt stream, an I/O error or an unknown class; otherwise
   * returns the first object in the file.
   */
  public static Object loadObject(Context context, String fileName) {
    Object obj = null;

    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try {
      fis = context.openFileInput(fileName);
      ois = new ObjectInputStream(fis);
      obj = ois.readObject();
    }
    catch (StreamCorruptedException e) {
    }
    catch (FileNotFoundException e) {
    }
    catch (IOException e) {
    }
    catch (ClassNotFoundException e) {
    }
    finally {
      try {
        if (ois != null) {
          ois.close();
        }
        if (fis != null) {
          fis.close();
        }
      }
      catch (IOException e) {
      }
    }

    return obj;
  }

  /**
   * Kanji takes the first type-0 font, replaced by one that equals the requested kanji number. For
   * example, with type-0 fonts 3, 5 and 7 and a request of 5, it ends at 5; with a request of 9,
   * it ends at 3. Kana stays 0 unless a type-1 font equals the request.
   */
  public static void resolveFontNumbers(ViewerInfo viewerInfo, SheetParams sheetParams) {
    int kanjiFont = 0;
    int kanaFont = 0;

    int fontCount = viewerInfo.getFontCount();
    for (int i = 0; i < fontCount; i++) {
      ViewerInfo.ViewerFontInfo fontInfo = viewerInfo.getFontInfo(i);
      if (fontInfo.getFontType() == 0) {
        if (fontInfo.getFontNo() == sheetParams.kanjiFont || kanjiFont == 0) {
          kanjiFont = fontInfo.getFontNo();
        }
      }
      else if (fontInfo.getFontType() == 1) {
        if (fontInfo.getFontNo() == sheetParams.kanaFont) {
          kanaFont = fontInfo.getFontNo();
        }
      }
    }

    // The first type-0 font with a matching label overrides kanji. If kana equaled kanji at that
    // point (for example both 0), kana takes the same number; kanji 3 and kana 0 with a match on 8
    // give kanji 8 and kana 0.
    String fontLabel = sheetParams.fontLabel;
    if (fontLabel != null) {
      for (int i = 0; i < fontCount; i++) {
        ViewerInfo.ViewerFontInfo fontInfo = viewerInfo.getFontInfo(i);
        if (fontInfo.getFontType() == 0 && fontLabel.equals(fontInfo.getFontLabel())) {
          if (kanaFont == kanjiFont) {
            kanaFont = fontInfo.getFontNo();
          }
          kanjiFont = fontInfo.getFontNo();
          break;
        }
      }
    }

    sheetParams.kanjiFont = kanjiFont;
    sheetParams.kanaFont = kanaFont;
  }

  public static int getScreenDpi(Context activity) {
    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    int xdpi = Math.round(metrics.xdpi);
    // For example, xdpi 320.5 and densityDpi 320 give about 0.0016, so 321 is returned. xdpi 160
    // and densityDpi 320 give 0.5, so 320 is returned.
    float prop = Math.abs(metrics.xdpi / metrics.densityDpi - 1.0f);
    if (prop > 0.3f) {
      return metrics.densityDpi;
    }
    return xdpi;
  }

  public static boolean isLargeScreen(int sheetHeight, float sheetDpi, int appHeight) {
    int w = sheetHeight;
    int h = appHeight;
    // For example, 1920 and 1080 give a diagonal near 2202.9 pixels. At 320 dpi that is 6.88
    // inches, rounded to 6.9 and truncated to 6, so true; at 400 dpi it is 5.5, so false.
    float d = (float) Math.sqrt((float) Math.pow(w, 2) + (float) Math.pow(h, 2));
    float inch = d / sheetDpi;
    BigDecimal big = new BigDecimal(inch);
    // Rounding to one decimal before truncating lets 5.95 count as 6.
    big = big.setScale(1, BigDecimal.ROUND_HALF_UP);
    int cutIn = big.intValue();
    return cutIn >= 6;
  }
}
