/*
 * Works out the settings a book opens with and records them in three places: displaySettings for
 * viewer-wide options, bookSettings for per-content values, and layoutSettings holding those
 * values clamped to fixed ranges. applyBookSettings reads content defaults from the opened
 * session's ViewerInfo and migrates data left in old files into the database. It then layers
 * stored per-content rows, the common rows keyed by an empty content id, and an optional
 * MCBookViewerSetting over each other. meclSession must be set to an opened session first, since
 * the content defaults and position conversions come from it.
 */
package jp.co.dalvozo.mcbook;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.preferences.Bookmark;
import jp.co.dalvozo.mcbook.preferences.Highlighter;
import jp.co.dalvozo.mcbook.preferences.Marker;
import jp.co.dalvozo.mecl.ViewerInfo;

import unnamed.BookContext;
import unnamed.BookmarkDatabase;
import unnamed.CommonSettingsTable;
import unnamed.ContentLoader;
import unnamed.LoaderInfo;
import unnamed.ContentSettings;
import unnamed.ContentSettingsTable;
import unnamed.KindedJsonParser;
import unnamed.MarkerStore;
import unnamed.SearchUrlTemplates;
import unnamed.SheetParams;

public final class ViewerSettingsApplier {
    public BookContext bookCache = null;
    public AppConfig configReader = null;
    /**
     * Filled first from the content's ViewerInfo defaults, then overwritten at the end of
     * applyBookSettings with the clamped bookSettings values.
     */
    public SheetParams layoutSettings = new SheetParams();
    /**
     * Viewer-wide options; several fields are taken from the common row whenever that row loads.
     */
    public final ContentSettings displaySettings = new ContentSettings();
    /**
     * Per-content settings, stored in ContentSettingsTable under the content id.
     */
    public final SearchUrlTemplates bookSettings = new SearchUrlTemplates();
    /**
     * The common content settings row, stored under an empty content id and read by each
     * applyBookSettings call.
     */
    public final SearchUrlTemplates defaultBookSettings = new SearchUrlTemplates();
    /**
     * Must be set to an opened session before applyBookSettings.
     */
    public MeclSession meclSession = null;

    /**
     * Opens the mor_config raw resource for AppConfig; with a null context, AppConfig receives
     * null.
     */
    public ViewerSettingsApplier(Context context) {
        InputStream configFile = context != null ? context.getResources().openRawResource(R.raw.mor_config) : null;
        configReader = new AppConfig(configFile);
    }

    /**
     * Order matters: content defaults go into layoutSettings first, stored rows and the optional
     * mcSetting then refine bookSettings, and the last step copies bookSettings back into
     * layoutSettings with clamping. A null mcSetting skips only the override step.
     */
    public final void applyBookSettings(Context context, String contentPath, String contentId, MCBookViewerSetting mcSetting) {
        AppSession session = AppSession.INSTANCE;
        ViewerInfo viewerInfo = this.meclSession.getViewerInfo();
        // Results are discarded; BookmarkDatabase.database is read directly right after
        // getInstance(context).
        CommonSettingsTable.getInstance();
        BookmarkDatabase.getInstance(context);
        Cursor cursor = null;
        int count = 0;
        try {
            // Looks for the common row, whose _content_id is the empty string; the cursor is
            // closed on every path, including when the query throws.
            cursor = BookmarkDatabase.database.query("common_settings", null, "_content_id = \"\"", null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        // Create the default common settings row when it does not exist yet
        if ((cursor == null) || (count == 0)) {
            // A null cursor counts as no row; a non-null empty cursor is closed before the
            // defaults are saved.
            if (cursor != null) {
                cursor.close();
            }
            CommonSettingsTable.getInstance().save(context, "", new ContentSettings());
        } else {
            cursor.close();
        }
        // Replaces the session-wide loader for this content, its info built from the same
        // ViewerInfo.
        session.loader = new ContentLoader(contentPath);
        session.loader.info = new LoaderInfo(viewerInfo);
        // Only the file name keys the old files; for example "/books/sample.dat" gives
        // "sample.dat".
        String bookPath = new File(contentPath).getName();
        // Stored with every bookmark and marker written below.
        String contentDirName = viewerInfo.getContentDir(0);
        Object sessionObject = ContentUtil.loadObject(context, bookPath);
        // An old SerializableHolder under bookPath triggers a one-time reset: a bookmark at the
        // converted position of text position 0, fixed common and content settings for this
        // content, then deletion of the file. Because the file is deleted last, a failure in an
        // earlier step leaves it in place for the next call.
        if (sessionObject instanceof SerializableHolder) {
            int[] positions = meclSession.getV2TextPositionArray(new int[]{0});
            Bookmark defaultBookmark = new Bookmark();
            defaultBookmark.position = positions[0];
            BookmarkStore.addBookmark(context,  contentId, contentDirName, defaultBookmark);
            ContentSettings commonSettings = new ContentSettings();
            commonSettings.brightness = 128;
            commonSettings.sensor = false;
            commonSettings.orientation = 1;
            commonSettings.moveForwardByTap = true;
            commonSettings.verticalTapArea = null;
            commonSettings.horizontalTapArea = null;
            CommonSettingsTable.getInstance().delete(context, contentId);
            CommonSettingsTable.getInstance().save(context, contentId, commonSettings);
            SearchUrlTemplates layoutSettings = new SearchUrlTemplates();
            layoutSettings.characterSize = 0;
            layoutSettings.lineFeed = 0;
            layoutSettings.characterFeed = 0;
            layoutSettings.kanjiFont = 0;
            layoutSettings.kanaFont = 0;
            layoutSettings.textColor = 0;
            layoutSettings.direction = 0;
            layoutSettings.ruby = 1;
            layoutSettings.autoColumn = 1;
            layoutSettings.background = 0;
            layoutSettings.nega = false;
            layoutSettings.pageEffect = 1;
            layoutSettings.webSearch = 0;
            ContentSettingsTable.getInstance().delete(context, contentId);
            ContentSettingsTable.getInstance().save(context, contentId, layoutSettings);
            new File(context.getFilesDir(), bookPath).delete();
        }
        // Converts bookmarks stored in the old file format and removes the file
        String bookmarksFile = KindedJsonParser.concat(bookPath, "_bkf");
        Object bookmarkObject = ContentUtil.loadObject(context, bookmarksFile);
        // Each old LinkInfo becomes a Bookmark with position from page, label from target and both
        // dates set to now; positions are converted in one getV2TextPositionArray call whose
        // element i belongs to bookmark i. Existing bookmarks for the content are removed first,
        // and an empty old list still clears them and deletes the file.
        if (bookmarkObject instanceof ArrayList) {
            ArrayList<LinkInfo> oldBookmarks = (ArrayList) bookmarkObject;
            Bookmark[] newBookmarks = new Bookmark[oldBookmarks.size()];
            int[] positions = new int[oldBookmarks.size()];
            Iterator<LinkInfo> iterator = oldBookmarks.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                newBookmarks[index] = new Bookmark();
                LinkInfo oldBookmark = iterator.next();
                newBookmarks[index].position = oldBookmark.page;
                newBookmarks[index].label = Bookmark.copyString(oldBookmark.target);
                newBookmarks[index].updateDate = Bookmark.copyDate(new Date());
                newBookmarks[index].registrationDate = Bookmark.copyDate(new Date());
                positions[index] = newBookmarks[index].position;
                index++;
            }
            int[] convertedPositions = meclSession.getV2TextPositionArray(positions);
            BookmarkStore.removeAll(context, contentId, false);
            for (int i = 0; i < newBookmarks.length; i++) {
                newBookmarks[i].position = convertedPositions[i];
                BookmarkStore.addBookmark(context, contentId, contentDirName, newBookmarks[i]);
            }
            new File(context.getFilesDir(), bookmarksFile).delete();
        }
        // Converts markers stored in the old file format and removes the file
        String poingtersFile = KindedJsonParser.concat(bookPath, "_mkr");
        Object pointerObject = ContentUtil.loadObject(context, poingtersFile);
        // Marker positions are packed in pairs: marker i puts its start at index 2i and its end at
        // 2i+1, so markers (10,20) and (30,45) give [10,20,30,45], and the converted array is
        // unpacked the same way.
        if (pointerObject instanceof ArrayList) {
            ArrayList<Marker> oldPointers = (ArrayList) pointerObject;
            Highlighter[] newPointers = new Highlighter[oldPointers.size()];
            int[] positions = new int[oldPointers.size() * 2];
            Iterator<Marker> iterator = oldPointers.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                newPointers[index] = new Highlighter();
                Marker oldPointer = iterator.next();
                newPointers[index].startPosition = oldPointer.position;
                newPointers[index].endPosition = oldPointer.percentPosition;
                newPointers[index].setColor(oldPointer.color);
                newPointers[index].text = Highlighter.copyString(oldPointer.label);
                newPointers[index].updateDate = Highlighter.copyDate(new Date());
                // Migrated markers carry no registration date; only the update date is set to now.
                newPointers[index].registrationDate = null;
                positions[(index * 2)] = newPointers[index].startPosition;
                positions[(index * 2) + 1] = newPointers[index].endPosition;
                index++;
            }
            int[] convertedPositions = meclSession.getV2TextPositionArray(positions);
            int markerState = MarkerStore.NONE; // triggers MarkerStore class initialization
            BookmarkDatabase.getInstance(context);
            // All rows for this content are deleted from the markers table before the converted
            // markers are saved, so the old file's markers replace whatever the database held.
            BookmarkDatabase.database.delete("markers", "_content_id = ?", new String[]{String.valueOf(contentId)});
            for (int i = 0; i < newPointers.length; i++) {
                newPointers[i].startPosition = convertedPositions[i * 2];
                newPointers[i].endPosition = convertedPositions[(i * 2) + 1];
                MarkerStore.save(context, contentId, contentDirName, newPointers[i]);
            }
            new File(context.getFilesDir(), poingtersFile).delete();
        }
        // Any nonzero device rotation in the content defaults turns the sensor on.
        displaySettings.sensor = viewerInfo.getDeviceRotation() != 0;
        this.bookSettings.webSearch = viewerInfo.getSearchEngine();
        SheetParams layoutSettings = this.layoutSettings;
        layoutSettings.direction = viewerInfo.getDirection();
        layoutSettings.ruby = viewerInfo.getRuby();
        layoutSettings.autoColumn = viewerInfo.getDanNum();
        layoutSettings.kanjiFont = viewerInfo.getFontIdKanji();
        layoutSettings.kanaFont = viewerInfo.getFontIdKana();
        // Size, character feed and line feed are clamped to 50..360, 10..14 and 15..19; for
        // example a size of 400 becomes 360 and a line feed of 12 becomes 15.
        int charSize = viewerInfo.getCharSize();
        if (charSize < 50) {
            charSize = 50;
        } else if (charSize > 360) {
            charSize = 360;
        }
        layoutSettings.characterSize = charSize;
        int charFeed = viewerInfo.getCharFeed();
        if (charFeed < 10) {
            charFeed = 10;
        } else if (charFeed > 14) {
            charFeed = 14;
        }
        layoutSettings.characterFeed = charFeed;
        int lineFeed = viewerInfo.getLineFeed();
        if (lineFeed < 15) {
            lineFeed = 15;
        } else if (lineFeed > 19) {
            lineFeed = 19;
        }
        layoutSettings.lineFeed = lineFeed;
        layoutSettings.textColor = viewerInfo.getCharColor();
        // Background 4 is stored as background 0 with nega set, and any other number is kept with
        // nega cleared; the mcSetting step below maps 4 the same way.
        int bgImageNo = viewerInfo.getBackground();
        if (bgImageNo == 4) {
            layoutSettings.background = 0;
            layoutSettings.nega = true;
        } else {
            layoutSettings.background = bgImageNo;
            layoutSettings.nega = false;
        }
        layoutSettings.pageEffect = viewerInfo.getPageEffect();
        // Per-content display options fall back to the common row when this content has none.
        if (!CommonSettingsTable.getInstance().load(context, contentId, this.displaySettings)) {
            CommonSettingsTable.getInstance().load(context, "", this.displaySettings);
        }
        // When the common row loads, these fields come from it even if a per-content row was
        // loaded above, so they act as viewer-wide settings.
        ContentSettings defaultSettings = new ContentSettings();
        if (CommonSettingsTable.getInstance().load(context, "", defaultSettings)) {
            this.displaySettings.brightness = defaultSettings.brightness;
            this.displaySettings.volumeKeyControl = defaultSettings.volumeKeyControl;
            this.displaySettings.autoRotation = defaultSettings.autoRotation;
            this.displaySettings.showTocTitle = defaultSettings.showTocTitle;
            this.displaySettings.indexSortOrder = defaultSettings.indexSortOrder;
            this.displaySettings.initialFontSize = defaultSettings.initialFontSize;
            this.displaySettings.showNodo = defaultSettings.showNodo;
            this.displaySettings.showStatusBar = defaultSettings.showStatusBar;
            this.displaySettings.instructionHonto = defaultSettings.instructionHonto;
            this.displaySettings.moveForwardByTap = defaultSettings.moveForwardByTap;
        }
        // An initialFontSize of 0 counts as unset. It defaults to 100 on large screens and 80
        // otherwise.
        if (this.displaySettings.initialFontSize == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            boolean isLargeScreen = ContentUtil.isLargeScreen(displayMetrics.widthPixels, displayMetrics.xdpi, displayMetrics.heightPixels);
            ContentSettings contentSettings = this.displaySettings;
            if (isLargeScreen) {
                contentSettings.initialFontSize = 100;
            } else {
                contentSettings.initialFontSize = 80;
            }
        }
        // Without a stored row for this content, bookSettings starts from the content defaults via
        // ParamsCopier.copy, using the initial font size as its character size (100 or 80 when it
        // was unset).
        if (!ContentSettingsTable.getInstance().load(context, contentId, this.bookSettings)) {
            ParamsCopier.copy(this.layoutSettings, this.bookSettings);
            this.bookSettings.characterSize = this.displaySettings.initialFontSize;
        }
        // When the common content row loads, its values override the listed fields even for
        // content with its own row; character size is clamped to 50..360, so a stored 30 becomes
        // 50.
        if (ContentSettingsTable.getInstance().load(context, "", this.defaultBookSettings)) {
            SearchUrlTemplates defaults = this.defaultBookSettings;
            int defaultCharSize = defaults.characterSize;
            bookSettings.characterSize = defaultCharSize;
            if (defaultCharSize < 50) {
                bookSettings.characterSize = 50;
            } else if (defaultCharSize > 360) {
                bookSettings.characterSize = 360;
            }
            bookSettings.pageEffectName = defaults.pageEffectName;
            // Ruby is taken over only when the content allows ruby.
            if (viewerInfo.isRubyValidity()) {
                bookSettings.ruby = defaults.ruby;
            }
            // Only take over a background that this content allows
            if ((defaults.background == 0 && viewerInfo.isBgPlainValidity())
                    || (defaults.background == 4 && viewerInfo.isBgReverseValidity())
                    || (defaults.background == 1 && viewerInfo.isBgImage1Validity())
                    || (defaults.background == 2 && viewerInfo.isBgImage2Validity())
                    || (defaults.background == 3 && viewerInfo.isBgImage3Validity())) {
                bookSettings.background = defaults.background;
            }
            // A true nega is taken only when a reverse background is allowed; a false nega is
            // taken when any background kind is allowed.
            if (defaults.nega) {
                if (viewerInfo.isBgReverseValidity()) {
                    bookSettings.nega = defaults.nega;
                }
            } else if (viewerInfo.isBgPlainValidity() || viewerInfo.isBgReverseValidity() || viewerInfo.isBgImage1Validity()
                    || viewerInfo.isBgImage2Validity() || viewerInfo.isBgImage3Validity()) {
                bookSettings.nega = defaults.nega;
            }
            bookSettings.pageEffect = defaults.pageEffect;
            bookSettings.webSearch = defaults.webSearch;
            bookSettings.tapAreaRatio = defaults.tapAreaRatio;
            bookSettings.webDictionary = defaults.webDictionary;
            bookSettings.calcSpaceMultiplyingFactor = defaults.calcSpaceMultiplyingFactor;
            bookSettings.verticalPageTurning = defaults.verticalPageTurning;
        }
        // Explicit viewer settings override everything before them; each null field keeps the
        // earlier value.
        if (mcSetting != null) {
            Integer direction = mcSetting.compositionDirection;
            if (direction != null) {
                // Any nonzero direction becomes 1.
                bookSettings.direction = direction != 0 ? 1 : 0;
            }
            Boolean ruby = mcSetting.showRuby;
            if (ruby != null) {
                bookSettings.ruby = ruby ? 1 : 0;
            }
            Boolean autoColumn = mcSetting.autoColumns;
            if (autoColumn != null) {
                bookSettings.autoColumn = autoColumn ? 1 : 0;
            }
            Integer bgSetting = mcSetting.backgroundImageNumber;
            // The requested number is used only if the content allows it: 0 plain, 1 to 3 images,
            // 4 reverse, 5 custom; number 4 is stored as background 0 with nega set.
            if (bgSetting != null && ((bgSetting == 0 && viewerInfo.isBgPlainValidity()) || ((bgSetting == 1 && viewerInfo.isBgImage1Validity()) || ((bgSetting == 2 && viewerInfo.isBgImage2Validity()) || ((bgSetting == 3 && viewerInfo.isBgImage3Validity()) || ((bgSetting == 4 && viewerInfo.isBgReverseValidity()) || (bgSetting == 5 && viewerInfo.isBgCustomValidity()))))))) {
                if (mcSetting.backgroundImageNumber == 4) {
                    bookSettings.background = 0;
                    bookSettings.nega = true;
                } else {
                    bookSettings.background = mcSetting.backgroundImageNumber;
                    bookSettings.nega = false;
                }
            }
            Integer characterSize = mcSetting.characterSize;
            // The stored size is ten times this value: it is clamped to 5..16 and multiplied by
            // 10, so 20 becomes 160 and 4 becomes 50.
            if (characterSize != null) {
                if (characterSize < 5) {
                    characterSize = 5;
                } else if (characterSize > 16) {
                    characterSize = 16;
                }
                bookSettings.characterSize = characterSize * 10;
            }
            Float lineFeed2 = mcSetting.lineFeed;
            if (lineFeed2 != null) {
                // Feeds arrive as floats, scaled by 10 and rounded before clamping, so 1.75 gives
                // 18 and 2.5 gives 19.
                int lineFeedInt = Math.round(lineFeed2 * 10.0f);
                if (lineFeedInt < 15) {
                    lineFeedInt = 15;
                } else if (lineFeedInt > 19) {
                    lineFeedInt = 19;
                }
                bookSettings.lineFeed = lineFeedInt;
            }
            Float charFeedF = mcSetting.characterFeed;
            if (charFeedF != null) {
                int charFeedInt = Math.round(charFeedF * 10.0f);
                if (charFeedInt < 10) {
                    charFeedInt = 10;
                } else if (charFeedInt > 14) {
                    charFeedInt = 14;
                }
                bookSettings.characterFeed = charFeedInt;
            }
        }
        // The final copy into layoutSettings clamps again, since values loaded from storage may
        // lie outside the ranges; bookSettings itself keeps the unclamped values.
        SearchUrlTemplates bookSettings = this.bookSettings;
        SheetParams layoutSettings2 = this.layoutSettings;
        int charSize2 = bookSettings.characterSize;
        if (charSize2 < 50) {
            charSize2 = 50;
        } else if (charSize2 > 360) {
            charSize2 = 360;
        }
        layoutSettings2.characterSize = charSize2;
        int lineFeed3 = bookSettings.lineFeed;
        if (lineFeed3 < 15) {
            lineFeed3 = 15;
        } else if (lineFeed3 > 19) {
            lineFeed3 = 19;
        }
        layoutSettings2.lineFeed = lineFeed3;
        int charFeed2 = bookSettings.characterFeed;
        if (charFeed2 < 10) {
            charFeed2 = 10;
        } else if (charFeed2 > 14) {
            charFeed2 = 14;
        }
        layoutSettings2.characterFeed = charFeed2;
        layoutSettings2.kanjiFont = bookSettings.kanjiFont;
        layoutSettings2.kanaFont = bookSettings.kanaFont;
        layoutSettings2.textColor = bookSettings.textColor;
        layoutSettings2.direction = bookSettings.direction;
        layoutSettings2.ruby = bookSettings.ruby;
        layoutSettings2.autoColumn = bookSettings.autoColumn;
        layoutSettings2.background = bookSettings.background;
        layoutSettings2.nega = bookSettings.nega;
        layoutSettings2.pageEffect = bookSettings.pageEffect;
        layoutSettings2.pageEffectName = bookSettings.pageEffectName;
        // The space multiplying factor is clamped to 0.8..1.5, so 2.0 becomes 1.5 and 0.5 becomes
        // 0.8.
        double calcSpaceMultiplyingFactor = bookSettings.calcSpaceMultiplyingFactor;
        double fontScale = calcSpaceMultiplyingFactor < 0.8d ? 0.8d : calcSpaceMultiplyingFactor > 1.5d ? 1.5d : calcSpaceMultiplyingFactor;
        layoutSettings2.calcSpaceMultiplyingFactor = fontScale;
        layoutSettings2.verticalPageTurning = bookSettings.verticalPageTurning;
    }
}
