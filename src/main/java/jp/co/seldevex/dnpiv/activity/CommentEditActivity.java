/*
 * Lets the user write or edit the one comment tied to the book location given by the "offset"
 * intent extra. onCreate reads the intent, fills the page labels, preloads the first existing
 * comment at that offset, and wires up the toolbar and the text watcher. Saving either rewrites
 * that existing comment or inserts a new one into the store held by PageCacheUpdater.INSTANCE. It
 * then mirrors the change into the comment cache's list and key map so the two stay in step.
 * Dialog results and save errors come back through ActivityHandler, which closes the screen.
 */
package jp.co.seldevex.dnpiv.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

import unnamed.BlockIndex;
import unnamed.BookViewerHelper;
import unnamed.BookshelfStore;
import unnamed.BridgeFileUtils;
import unnamed.CommentComparator;
import unnamed.BackPressCallback;
import unnamed.DatabaseUtils;
import unnamed.EntryRecord;
import unnamed.LinkAreaUtils;
import unnamed.Mark;
import unnamed.NavigationClickListener;
import unnamed.PageCacheUpdater;
import unnamed.PushResponseParser;
import unnamed.StringUtils;

public class CommentEditActivity extends BaseViewerActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Location key from the intent. It is also the lookup key for existing comments and is copied
     * into a new comment's name and author.
     */
    public String                          offset = null;
    public int                             percent = 0;
    /**
     * Maximum comment length in characters; the intent extra "limitOfCommentLength" overrides the
     * default of 140.
     */
    public int                             commentLimit = 140;
    public String                          viewerFormat = "";
    public EditText                        commentEdit = null;
    /**
     * Text loaded at startup, or "" when the offset had no comment; handleCancel compares against
     * it to decide whether to ask before discarding.
     */
    public String                          originalComment = "";
    public final CommentEditActivity.ActivityHandler  handler = new CommentEditActivity.ActivityHandler(this);
    public Toolbar                         toolbar = null;

    /**
     * Re-evaluates the save item on every edit, so it is disabled whenever the field is blank.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSaveMenuState();
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Save handler. errno stays 0 on success, and any nonzero value shows an error dialog instead
     * of closing the screen.
     */
    public final Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final int id = item.getItemId();
            if (id == R.id.v_dnpiv_toolbar_menu_comment_save) {
                int errno = 0;

                // 本文に入力された文字数を取得
                final String contentText = commentEdit.getText().toString();
                // The length is sent to the tracker before the limit check, so oversized attempts
                // are recorded too.
                final int commentTextLength = contentText.length();
                // イベント送信
                sendEventTracker(getString(R.string.v_dnpiv_event_content_type_iv_comment_save), String.valueOf(commentTextLength));

                // 限界文字数のチェック
                if (commentTextLength > commentLimit) {
                    // 文字数オーバー警告
                    showMessageDialog(
                            getString(R.string.v_dnpiv_comment_warn_size_over, String.valueOf(commentLimit)));
                    // Over the limit the screen stays open and nothing is stored; with the default
                    // 140, a 141-character text only shows the warning.
                    return true;
                }

                // コメントリストを取得
                final ArrayList<Mark> commentList = LinkAreaUtils.findByOffset(offset);
                // A non-empty result means editing, and only the first mark at this offset is
                // changed; an empty result builds a new mark.
                if (commentList.size() != 0) {
                    // 編集時：先頭のコメントを更新
                    final Mark mark = commentList.get(0);
                    // The comment text is kept in the data's isbn field, the same field onCreate
                    // reads back into the editor.
                    mark.data.isbn = contentText;

                    // ローカルDB＋インデックスキャッシュに保存
                    final BookshelfStore store = PageCacheUpdater.INSTANCE.store;
                    if (store != null) {
                        // A null from updateEntry, or a missing store, counts as a failed update
                        // and sets the update error code.
                        final Mark record = store.updateEntry(mark);
                        if (record != null) {
                            final PushResponseParser cache = PageCacheUpdater.INSTANCE.cache;
                            if (cache != null) {
                                final BlockIndex index = (BlockIndex) cache.commentCache;
                                // The cached index holds each mark both in index.list and in a map
                                // bucket under keyOf. Both must change together or the two views
                                // disagree.
                                final String key = BlockIndex.keyOf(record);
                                final HashMap map = (HashMap) index.map;
                                // When the key is absent from the map, the cache is left as it is,
                                // yet the save still counts as successful.
                                if (map.containsKey(key)) {
                                    // インデックス内の同じキーのコメントを置き換える
                                    final ArrayList entries = (ArrayList) map.get(key);
                                    ((ArrayList) index.list).remove(entries.get(0));
                                    ((ArrayList) index.list).add(record);
                                    // The bucket is cut down to the updated record alone and
                                    // stored again under the same key.
                                    entries.clear();
                                    entries.add(record);
                                    map.remove(key);
                                    map.put(key, entries);
                                }
                            }
                            errno = 0;
                        } else errno = 0x00424006;
                    } else errno = 0x00424006;
                } else {
                    // 新規入力時：コメントリストをソート
                    PageCacheUpdater updater = PageCacheUpdater.INSTANCE;
                    PushResponseParser cache = updater.cache;
                    BlockIndex index = (BlockIndex) cache.commentCache;
                    // The cached list is sorted with CommentComparator before the colour is
                    // picked. A ConcurrentModificationException during the sort is swallowed and
                    // saving carries on.
                    try {
                        CommentComparator comparator = new CommentComparator(index, 2);
                        Collections.sort((ArrayList) index.list, comparator);
                    } catch (ConcurrentModificationException e) {
                        // ソート中の変更は無視する
                    }

                    // sortKeyが最大のコメントの次の配色を使う
                    int pageNo = BookViewerHelper.commentColorTable[0][0];

                    // sortKeyが最大のコメントを探す
                    final ArrayList<Mark> bookmarkList = ((BlockIndex) cache.commentCache).list;
                    // With no cached comments, the colour stays at the first row of
                    // commentColorTable.
                    if (bookmarkList.size() != 0) {
                        Mark maxBookmark = null;
                        for (final Mark bookmark : bookmarkList) {
                            if (maxBookmark == null) {
                                maxBookmark = bookmark;
                            }
                            // Keeps the mark whose updateDate is greatest under compareNullSafe;
                            // on ties the earlier mark stays.
                            if (StringUtils.compareNullSafe(maxBookmark.data.updateDate, bookmark.data.updateDate) < 0) {
                                maxBookmark = bookmark;
                            }
                        }
                        int maxPage = maxBookmark.data.pageCount;
                        // Takes the row after the one matching the latest mark's value, wrapping
                        // with %10: a match in row 3 gives row 4, and a match in row 9 gives row
                        // 0. With no match the first row's value stays, and if several rows match,
                        // the last one wins.
                        for (int i=0; i<10; i++) {
                            if (BookViewerHelper.commentColorTable[i][0] == maxPage) {
                                pageNo = BookViewerHelper.commentColorTable[(i+1)%10][0];
                            }
                        }
                    }

                    // コメントを作成
                    String name = offset;
                    String author = offset;

                    // Formats "DIVF2" and "EPUB2IV" (case-insensitive) both map to type DIVF2; any
                    // other value, including the default "", gives DIVF4.
                    final String type = StringUtils.equalsIgnoreCaseNonBlank("DIVF2", viewerFormat)
                            || StringUtils.equalsIgnoreCaseNonBlank("EPUB2IV", viewerFormat) ? "DIVF2" : "DIVF4";

                    final Mark mark = new Mark();
                    final EntryRecord record = mark.data;
                    record.name = name;                         // offset
                    record.author = author;                     // offset
                    // The numeric id carries the percent extra, which is 0 when the intent had
                    // none.
                    mark.setNumericId(percent);                 // Extra.percent
                    record.isbn = contentText;
                    // pageCount receives the colour-table value chosen above.
                    record.pageCount = pageNo;
                    record.contentType = type;

                    // ローカルDB＋インデックスキャッシュに保存
                    final BookshelfStore store = PageCacheUpdater.INSTANCE.store;
                    if (store != null) {
                        // A null from insertEntry, or a missing store, sets the insert error code.
                        final Mark newRecord = store.insertEntry(mark);
                        if (newRecord != null) {
                            final PushResponseParser cache2 = PageCacheUpdater.INSTANCE.cache;
                            if (cache2 != null) {
                                final BlockIndex index2 = (BlockIndex) cache2.commentCache;
                                ((ArrayList) index2.list).add(newRecord);
                                // The new record joins index.list and the map bucket for its key,
                                // and a bucket is created when the key is new; put re-stores an
                                // existing bucket unchanged.
                                final String key = BlockIndex.keyOf(newRecord);
                                final HashMap map = (HashMap) index2.map;
                                final ArrayList entries;
                                if (map.containsKey(key)) {
                                    entries = (ArrayList) map.get(key);
                                    entries.add(newRecord);
                                } else {
                                    entries = new ArrayList<>();
                                    entries.add(newRecord);
                                }
                                map.put(key, entries);
                            }
                            errno = 0;
                        } else errno = 0x00424005;
                    } else errno = 0x00424005;
                }

                // On success the screen closes. On failure the dialog is tied to handler with code
                // 4098, and that code makes the handler finish the activity.
                if (errno == 0) {
                    finish();
                } else {
                    showMessageDialogWithHandler(
                            DatabaseUtils.buildErrorMessage(CommentEditActivity.this, errno, getResources().getString(R.string.v_dnpiv_comment_err_save)),
                            4098, handler);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Leaves at once when the text equals the loaded comment or both are blank, so "" against "  "
     * counts as unchanged; otherwise it asks for confirmation through the handler.
     */
    public static void handleCancel(CommentEditActivity activity) {
        final String commentText = activity.commentEdit.getText().toString();
        if (activity.originalComment.equals(commentText)
                || (StringUtils.isBlank(activity.originalComment) && StringUtils.isBlank(commentText))) {
            activity.finish();
        } else {
            // 確認ダイアログ表示
            final String message = activity.getString(R.string.v_dnpiv_comment_cancel_confirm);
            activity.showYesNoDialog(activity.handler, message);
        }
    }

    /**
     * Needs toolbar assigned and its menu inflated first, since findItem must return the save
     * item.
     */
    public final void updateSaveMenuState() {
        final MenuItem item = toolbar.getMenu().findItem(R.id.v_dnpiv_toolbar_menu_comment_save);
        if (StringUtils.isBlank(commentEdit.getText().toString())) {
            item.setEnabled(false);
        } else {
            item.setEnabled(true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.v_dnpiv_comment_edit);

        // レイアウトにウィンドウインセットを反映
        setInsets(findViewById(R.id.root_iv_comment_edit));

        // 戻るボタン処理設定
        final BackPressCallback callback = new BackPressCallback(this, 0);
        getOnBackPressedDispatcher().addCallback(this, callback);

        // インテントからデータ取得
        final Intent intent = getIntent();
        this.offset = intent.getStringExtra("offset");
        this.percent = intent.getIntExtra("percent", 0);
        this.commentLimit = intent.getIntExtra("limitOfCommentLength", 140);
        // A null viewerFormat becomes "" so the type check on save has a string to compare.
        this.viewerFormat = intent.getStringExtra("viewerFormat");
        if (this.viewerFormat == null)
            this.viewerFormat = "";

        // ソフトキーボード表示時に画面をリサイズする
        final Window win = getWindow();
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // ページ情報
        final TextView page = findViewById(R.id.v_dnpiv_comment_edit_page);
        StringEx pageStr = new StringEx();
        // convertOffsetToPage writes the page label for offset into pageStr.
        BridgeFileUtils.convertOffsetToPage(this.offset, pageStr);
        final Resources resources = getResources();
        page.setText(resources.getString(
                R.string.v_dnpiv_page, pageStr.get()));

        // コンテンツタイトル
        final TextView contentTitle = findViewById(R.id.v_dnpiv_comment_edit_content_title);
        final String title = intent.getStringExtra("contentTitle");
        contentTitle.setText(StringUtils.isBlank(title) ? "" : title);

        // ページタイトル
        final TextView pageTitle = findViewById(R.id.v_dnpiv_comment_edit_page_title);
        StringEx pageTitleStr = new StringEx();
        int nativeError = BridgeFileUtils.getPageTitle(this.offset, pageTitleStr);
        // A nonzero native result leaves the page title empty rather than showing whatever
        // pageTitleStr held.
        if (nativeError != 0) {
            pageTitleStr.set("");
        }
        pageTitle.setText(pageTitleStr.get());

        // コメント編集テキストフィールド
        commentEdit = findViewById(R.id.v_dnpiv_comment_edit_comment);
        final ArrayList<Mark> commentList = LinkAreaUtils.findByOffset(offset);
        // When a comment already exists, the cursor goes to its end and its text becomes
        // originalComment.
        if (commentList.size() > 0) {
            // 編集の場合、編集テキストフィールドにコメントを表示
            final Mark mark = commentList.get(0);
            String comment = mark.data.isbn;
            if (StringUtils.isBlank(comment)) {
                comment = "";
            }
            commentEdit.setText(comment);
            commentEdit.setSelection(comment.length());
            originalComment = comment;
        }
        // The watcher is added after setText, so the preload does not call updateSaveMenuState
        // before toolbar is assigned.
        commentEdit.addTextChangedListener(textWatcher);

        // toolbar
        toolbar = findViewById(R.id.v_dnpiv_toolbar);
        toolbar.setTitle(R.string.v_dnpiv_comment_edit_title);
        toolbar.setNavigationIcon(R.drawable.v_dnpiv_menu_home);
        toolbar.inflateMenu(R.menu.v_dnpiv_toolbar_menu_comment_edit);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
        // Sets the starting state: disabled for a new comment, enabled when a non-blank one was
        // loaded.
        updateSaveMenuState();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // ActivityがOSによってkillされた場合、コメント編集画面は閉じることとする
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reports this screen to the tracker on every resume.
        sendScreenTracker(getString(R.string.v_dnpiv_screen_name_comment_edit));
    }

    public static final class ActivityHandler extends Handler {

        /**
         * Held weakly so a pending message does not keep a finished activity alive; messages that
         * arrive after it is collected are dropped.
         */
        public final WeakReference<CommentEditActivity> activityRef;

        public ActivityHandler(CommentEditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        // メッセージを受け取るメソッド
        @Override
        public void handleMessage(Message msg) {
            final CommentEditActivity activity = activityRef.get();
            try {
                if (activity == null) {
                    return;
                }
                // Codes 4096 and 4098 close the screen, and any other code is ignored.
                if (msg.what == 4096
                        || msg.what == 4098) {
                    activity.finish();
                }
            } catch (Throwable e) {
                // Any failure during handling shows an unexpected-error dialog that again posts
                // 4098 back here.
                final int errno = 0x004203ff;
                final String errorMessage = activity.getResources().getString(R.string.v_dnpiv_ui_err_unexpected_failed);
                activity.showMessageDialogWithHandler(DatabaseUtils.buildErrorMessage(activity, errno, errorMessage),
                        4098, activity.handler);
            }
        }
    }

}
