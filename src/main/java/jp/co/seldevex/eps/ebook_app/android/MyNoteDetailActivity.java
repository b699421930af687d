/*
 * Shows the reading notes of one book, taken from the "EXTRA_BOOK" intent extra, as a list under a
 * header with reading progress and last reading date, and opens the book at the tapped entry.
 * onCreate builds the toolbar and list, then either leaves loading to autoSyncReadingInfo or
 * starts MyNoteDetailUpdateAsyncTask, whose callback onCompleteMyNoteDetailUpdate fills the header
 * and replaces the adapter. The sort choice is read from the application at start, written back on
 * pause and on state save, and re-applied locally from the sort dialog. Returning from request 23
 * or finishing a type 32 download cancels any running load and starts a fresh one.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.async.MyNoteDetailUpdateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.MyNoteDetailAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.ReadingInfoItem;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.BaseDownloadTask;
import unnamed.BookItem;
import unnamed.BookshelfStore;
import unnamed.DownloadStatus;
import unnamed.PriceType;
import unnamed.ProviderFactory;
import unnamed.StringUtils;
import unnamed.VolumeRecord;

/**
  * 「マイノート」詳細画面。
  */
public class MyNoteDetailActivity extends BaseDownloadActivity implements MyNoteDetailUpdateAsyncTask.OnMyNoteDetailUpdateListener, AdapterView.OnItemClickListener {
    private ListView _listView = null;
    private View _header = null;
    private MyNoteDetailAdapter _adapter = null;
    /**
     * Last list handed to showItemList, so each new sort starts from the order currently shown
     * rather than from the loaded order.
     */
    private ArrayList<ReadingInfoItem> _itemList = new ArrayList<>();
    /**
     * Index into the h_sort_my_note_detail string array; it is the pre-checked choice in the sort
     * dialog, the key for ReadingInfoItem.sort and an argument of every update task.
     */
    private int _sortType = 0;
    /**
     * ListView position (the header counts as 0) recorded only when scrolling stops; setSelection
     * restores it after the adapter is rebuilt, and a new sort resets it to 0.
     */
    private int _currentTopPosition = 0;
    /**
     * At most one load is tracked; updateInfo refuses to start another while this one is RUNNING.
     */
    private MyNoteDetailUpdateAsyncTask _updateTask = null;

    // =========================================================================
    // 初期化系
    // =========================================================================
    /**
      * 最初に実行されるメソッド。
      */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 各種初期化処理
        setContentView(R.layout.h_activity_my_note_detail);
        setCurrentActivityNumber(34);
        setInsets(findViewById(R.id.root_mynote_detail), findViewById(R.id.mynote_detail_status_bar_placeholder));
        initialize();
        // Only when autoSyncReadingInfo returns false does this method start the load itself.
        BookItem book = (BookItem) getIntent().getSerializableExtra("EXTRA_BOOK");
        if (!autoSyncReadingInfo(book, false)) {
            updateInfo(book);
        }
    }

    private void initialize() {
        // ツールバーの初期化
        initializeToolbar();

        // リストビューとヘッダーの設定
        _listView = this.getAQuery().id(R.id.h_my_note_detail_list_view).getListView();
        // Inflated without a parent and added as non-selectable, so it takes list position 0 and
        // every note is shifted by the header count.
        _header = this.getLayoutInflater().inflate(R.layout.h_my_note_detail_header, null);
        _listView.addHeaderView(_header, null, false);
        _listView.setOnItemClickListener(this);
        _listView.setOnScrollListener(_onListViewScrollListener);

        // その他の初期化
        _sortType = this.getApp().getMyNoteDetailSort();

        // 戻るボタン処理用OnBackPressedCallback追加
        onBackPressedCallback();
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();

        // ツールバーのタイトル設定
        setToolbar(toolbar);
        // The intent must carry EXTRA_BOOK; without it getTitle fails on a null reference.
        BookItem book = (BookItem) this.getIntent().getSerializableExtra("EXTRA_BOOK");
        toolbar.setTitle(book.getTitle());

        // ツールバーメニュー設定
        toolbar.inflateMenu(R.menu.h_action_menu_my_note_detail);
        toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);

        // ツールバーの左端のナビゲーションアイコン設定
        setToolbarNavigationType(2);
        // ツールバーの左端のナビゲーションアイコン
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ビューア起動中でないなら閉じる
                if (!isLaunchingViewer()) {
                    finishActivity(RESULT_OK);
                }
            }
        });
    }

    /**
      * 戻るボタン処理の登録
      */
    private void onBackPressedCallback() {
        // Created enabled and registered with this activity as lifecycle owner, so every back
        // press goes through here and the dispatcher removes it when the activity is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // ビューア起動中なら何もしない
                if (MyNoteDetailActivity.this.isLaunchingViewer()) {
                    return;
                }
                // Finishing through finishActivity rather than finish returns the book extra to
                // the caller.
                MyNoteDetailActivity.this.finishActivity(RESULT_OK);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    // =========================================================================
    // ライフサイクル系
    // =========================================================================
    /**
      * この画面の活動を破棄する 【オーバーライド】
      */
    @Override
    public void onDestroy() {
        // The adapter is emptied and detached, and any running load cancelled, before the base
        // class tears down, so a late task callback finds no list to fill.
        if (_adapter != null) {
            _adapter.clear();
        }
        if (_listView != null) {
            _listView.setAdapter(null);
        }
        cancelUpdateInfo();
        super.onDestroy();
    }

    /**
      * この画面の活動を再開する 【オーバーライド】
      */
    @Override
    public void onResume() {
        super.onResume();

        // 画面計測
        sendScreenTracker(getString(R.string.h_screen_name_my_note_detail));
    }

    /**
      * 他の画面に移動するときはソート情報を保持しておく 【オーバーライド】
      */
    @Override
    public void onPause() {
        super.onPause();
        // Keeps the current sort in the application so the next opening of this screen starts with
        // it.
        getApp().setMyNoteDetailSort(_sortType);
    }

    /**
      * 他の画面に移動するときはソート情報を保持しておく 【オーバーライド】
      */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        getApp().setMyNoteDetailSort(_sortType);
    }

    // =========================================================================
    // 実装インタフェースのイベント処理系
    // =========================================================================
    /**
     * リストビューでのアイテムのクリックのイベント処理
     *
     * @param parent リストビュー
     * @param view アイテム
     * @param position アイテムの位置
     * @param id アイテムのID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ヘッダー部分はクリックしないようにする。
        if (position == 0) {
            // Position 0 is the header, which is also registered as non-selectable.
            return;
        }

        // アダプターからアイテムを取得して選択処理を行う。
        position -= _listView.getHeaderViewsCount();
        ReadingInfoItem item = _adapter.getItem(position);

        this.selectItem(item);
    }

    /**
      * 他の画面から制御が戻ったときの処理 【オーバーライド】
      */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        // 戻ってきた場合は情報を再取得する
        case 23:
            BookItem book = (BookItem) getIntent().getSerializableExtra("EXTRA_BOOK");
            // Cancelling first matters: updateInfo skips when a task is RUNNING, so without it the
            // reload could be silently dropped.
            cancelUpdateInfo();
            updateInfo(book);
            break;
        }
    }

    /**
     * ダウンロード完了時の処理 【オーバーライド】
     *
     * @param taskType ダウンロードのタイプ
     * @param result タスクの処理結果
     */
    @Override
    public void onCompleteDownload(int taskType, @NonNull BaseDownloadTask.TaskState result) {
        super.onCompleteDownload(taskType, result);

        // Only task type 32 triggers a reload; other types get just the base class handling.
        switch (taskType) {
        // 対象のダウンロード完了時は情報を再取得する
        case 32:
            BookItem book = (BookItem) getIntent().getSerializableExtra("EXTRA_BOOK");
            cancelUpdateInfo();
            updateInfo(book);
            break;
        }
    }

    /**
      * マイノート画面アップデート完了時の処理
      *
      * @param latestReadPage: 読み進めたページ
      * @param lastReadingDate: 最終読書日時
      * @param infoItemList: 読書情報リスト
     */
    @Override
    public void onCompleteMyNoteDetailUpdate(int latestReadPage, String lastReadingDate, @NonNull ArrayList<ReadingInfoItem> infoItemList) {
        // 読み進めたページの値を調整
        if (latestReadPage <= 0) {
            latestReadPage = 0;
        } else if (latestReadPage >= 99) {
            latestReadPage = 100;
        }
        // ヘッダーの「読み進めたページ」の設定
        TextView progressText = _header.findViewById(R.id.h_my_note_detail_header_reading_progress);
        progressText.setText(String.valueOf(latestReadPage));

        // ヘッダーの「最終読書日時」の設定
        TextView dateText = _header.findViewById(R.id.h_my_note_detail_header_reading_date);
        dateText.setText(lastReadingDate);

        // マイノート詳細リストの表示
        showItemList(infoItemList);
    }

    // =========================================================================
    // その他のイベント処理系
    // =========================================================================
    /**
      * ツールバーメニューのアクションアイテムの設定
      */
    private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            // Returns true only for the sort item; every other id is reported as unhandled.
            if (itemId == R.id.h_action_menu_my_note_detail_sort) {
                // ソートアイテムのクリック
                showSortMenu();
                return true;
            }
            return false;
        }
    };

    /**
      * リストビューのスクロールリスナの設定
      */
    private final AbsListView.OnScrollListener _onListViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the idle state records the position, so intermediate scroll positions never
            // overwrite it.
            if (scrollState == SCROLL_STATE_IDLE) {
                int p = _listView.getFirstVisiblePosition();
                _currentTopPosition = p;
            }
        }
        // 空メソッド
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * The reading position is saved first so that whichever of the three launch branches runs
     * opens the book at the chosen note.
     */
    private void selectItem(@NonNull ReadingInfoItem item) {
        // 対象の書籍データ
        final BookItem book = (BookItem) this.getIntent().getSerializableExtra("EXTRA_BOOK");

        // 読書位置更新
        updateReadingPos(book, item);

        // ビューア起動の際のファイルのダウンロードステータスの状態をチェック 【ダウンロード済みかどうか】
        if (book.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
            // ダウンロード済の本を開く

            // プレビュー起動
            preViewer(book);

            // イベントトラッキング送信
            sendEventTrackerMyNote(book, item);

            // WiFi推奨警告が不要な場合
        } else if (!shouldRecommendWifi(book)) {
            // ビューア起動
            executeContent(book);

            // イベントトラッキング送信
            sendEventTrackerMyNote(book, item);

            // WiFi推奨警告を出すcase
        } else {
            // WiFi接続推奨時確認ダイアログの表示
            confirmExecutionUsingWifi(book, item);
        }
    }

    private void confirmExecutionUsingWifi(@NonNull final BookItem book, @NonNull final ReadingInfoItem item) {
        // Launch and tracking happen only inside the supplied listener, that is only when the
        // dialog invokes it; nothing is launched otherwise.
        showWifiRecommendConfirmationDialog(book,
                false,
                new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ビューア起動
                        executeContent(book);

                        // イベントトラッキング送信
                        sendEventTrackerMyNote(book, item);
                    }
                },
                null);
    }

    // =========================================================================
    // プライベートメソッド系
    // =========================================================================
    /**
     * リストを表示する
     *
     * @param itemList 表示するリスト
     */
    private void showItemList(@NonNull ArrayList<ReadingInfoItem> itemList) {
        // The shown list becomes the base for the next sort.
        _itemList = itemList;

        // The old adapter is cleared before a new one replaces it; the new one uses the
        // application context, not this activity.
        if (_adapter != null) {
            _adapter.clear();
            _adapter = null;
        }
        _adapter = new MyNoteDetailAdapter(getApplicationContext(), itemList);
        _listView.setAdapter(_adapter);

        // 最後見ていた項目があるならそこまでスクロールする
        setSelection();
    }

    /**
      * ソート選択肢の表示
      */
    private void showSortMenu() {

        // The order of these strings must match the sort-type indices used by ReadingInfoItem.sort
        // and the update task.
        String[] items = getResources().getStringArray(R.array.h_sort_my_note_detail);

        // ダイアログの生成
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogRadioButtonTheme);
        builder.setTitle(getString(R.string.h_sort_title));
        builder.setSingleChoiceItems(items, _sortType, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The chosen row index becomes the sort type; sorting is done locally on
                // _itemList, with no reload from the task.
                _sortType = item;
                // 表示位置を先頭に戻す
                _currentTopPosition = 0;
                // リストをソート
                ArrayList<ReadingInfoItem> sortedList = ReadingInfoItem.sort(_itemList, _sortType);
                showItemList(sortedList);

                // ダイアログを閉じる
                dialog.dismiss();
            }
        });

        // ダイアログの表示
        AlertDialog alert = builder.create();
        // Touching outside closes the dialog and leaves the sort unchanged.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
      * 最後に表示していた位置を選択する
      */
    private void setSelection() {
        int selectionItem;
        // Falls back to the top when the saved position is not below the item count, e.g. a saved
        // 12 with 5 items selects 0.
        if (_adapter != null && _currentTopPosition < _adapter.getCount()) {
            selectionItem = _currentTopPosition;
        } else {
            selectionItem = 0;
        }
        if (_listView != null) {
            _listView.setSelection(selectionItem);
        }
    }


    // =========================================================================
    // APIアクセス系
    // =========================================================================

    /**
      * 情報更新開始時処理
      *
     * @param book 更新対象の本
     */
    private void updateInfo(@NonNull BookItem book) {
        // A task that is pending or finished is replaced; only a RUNNING one blocks a new load.
        if (_updateTask != null && _updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        _updateTask = new MyNoteDetailUpdateAsyncTask(this, this);
        // Runs on the thread pool so it is not queued behind other AsyncTasks on the default
        // serial executor; the current sort is sent so results arrive already ordered.
        _updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book, _sortType);
    }

    private void cancelUpdateInfo() {
        if (_updateTask != null) {
            // Interrupts the task if it is running and drops the reference, so the next updateInfo
            // always creates a new task.
            _updateTask.cancel(true);
            _updateTask = null;
        }
    }


    /**
      * 読書位置の更新
      *
      * @param book: 対象の本
      * @param item: リストの項目
      */
    private void updateReadingPos(@NonNull BookItem book, @NonNull ReadingInfoItem item) {
        BookshelfStore bookshelfStore = new BookshelfStore(this);
        String storeId = book.getBookId();
        String bookshelfId = book.getContentId();
        String hash = book.getHashKey();
        String previewHash = book.book.content.deviceType;
        String contentFormat = book.getFormat();
        PriceType priceType = book.getPurchaseType();
        ProviderFactory provider = new ProviderFactory();
        // The ProviderFactory slots carry the book identity that loadVolume uses to find the
        // stored volume.
        provider.first = storeId;
        provider.second = bookshelfId;
        provider.third = previewHash;
        provider.fourth = contentFormat;
        provider.fifth = priceType;
        bookshelfStore.contentInfo = provider;
        // loadVolume gives null only on a failure; for a book with no stored volume it gives an empty one, which
        // updateVolume inserts.
        VolumeRecord volume = bookshelfStore.loadVolume();
        if (volume != null) {
            String offset = item.getOffset();
            // Stores the note's offset and percent as the volume's reading position.
            volume.setData(offset);
            volume.setPercent(item.getPercentPos());
            // 別スレッドで保存する
            Thread thread = new Thread(() -> bookshelfStore.updateVolume(volume));
            thread.start();
        }
    }

    /**
      * イベントトラッキング送信
      *
      * @param book: 対象の本
     * @param item: リストの項目
     */
    private void sendEventTrackerMyNote(@NonNull BookItem book, @NonNull ReadingInfoItem item) {
        String bookId = "";
        int type = item.getType();
        // Types 1, 2 and 3 map to the bookmark, marker and comment event ids; any other type sends
        // an empty id.
        switch(type) {
            case 1:
                bookId = getString(R.string.h_event_item_id_start_bookmark);
                break;
            case 2:
                bookId = getString(R.string.h_event_item_id_start_marker);
                break;
            case 3:
                bookId = getString(R.string.h_event_item_id_start_comment);
                break;
        }
        // The event name joins the my-note content type and the book format, e.g. format DIVF4
        // gives "<content type>_DIVF4".
        String eventName = getString(R.string.h_event_content_type_my_note) + "_" + book.getFormat();
        sendEventTracker(eventName, bookId);
    }

    private void executeContent(@NonNull BookItem book) {
        String format = book.getFormat();
        // DIVF4 (case-insensitive, non-blank) opens in the preview viewer even when not
        // downloaded; other formats stop any running download and start a type 8 download of this
        // content.
        if (StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF4")) {
            // プレビュー起動
            preViewer(book);
        } else {
            // ダウンロードタスクが走ってるなら止める
            if (DownloadServiceFacade2.isCurrentTaskRunning()) {
                DownloadServiceFacade2.stopCurrentTask();
            }
            // ダウンロード開始
            int downLoadType = 8;
            contentDownload(downLoadType, book.getContentId(), book.getPurchaseType());
        }
    }

    @Override
    public void finishActivity(int result) {
        // 呼び出し元に本の情報を返して閉じる
        Intent rtn = new Intent();
        // Returns the same book extra it received, with the given result code.
        rtn.putExtra("EXTRA_BOOK", getIntent().getSerializableExtra("EXTRA_BOOK"));
        setResult(result, rtn);
        finish();
    }
}
