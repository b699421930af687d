/*
 * Hosts a search screen over the library. Text typed into the toolbar SearchView, or spoken
 * through SpeechRecognizer and written into that field as partial results, starts a
 * ContentSearchAsyncTask; its result arrives in onCompleteContentSearch and fills the
 * LibraryLineAdapter. The tsundoku button instead runs an empty-word search with target 2 rather
 * than target 1, and _condition remembers which kind ran last so redisplayList can repeat it after
 * status changes, deletions or syncs. Results are matched against the download service's item map
 * so that onProgressDownload can update the rows of books being downloaded. Long-press context
 * menus drive reading-status, store, detail, my-list, download and delete actions.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.Manifest;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.async.ContentDeleteAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.ContentSearchAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryBaseAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryLineAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.view.ILibraryListListener;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.AppSettings;
import unnamed.BaseDownloadTask;
import unnamed.BookItem;
import unnamed.BridgeFileUtils;
import unnamed.DownloadContentInfo;
import unnamed.DownloadState;
import unnamed.DownloadStatus;
import unnamed.DownloadUtil;
import unnamed.FormatHelper;
import com.google.firebase.perf.FirebasePerformance;
import unnamed.PriceType;
import unnamed.ReadStatus;
import unnamed.SafeToast;
import unnamed.DeviceUtils;
import unnamed.StringUtils;
import unnamed.ThumbnailDownloadManager;
import unnamed.ContentDeleteDialogHandler;

/**
 * Registers itself as the listener for the search field, list taps, search and delete task
 * results, touches, list row callbacks and speech recognition, so most behaviour enters through
 * the overridden callbacks below.
 */
public class SearchActivity extends BaseDownloadActivity
        implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
        ContentSearchAsyncTask.OnContentSearchListener, View.OnTouchListener,
        ContentDeleteAsyncTask.OnContentDeleteListener, ILibraryListListener,
        RecognitionListener {

    private SearchView _searchView = null;

    private ListView _listView = null;

    private LibraryLineAdapter _adapterLine = null;

    /**
     * Only the most recent search task is kept; cancelSearchAsync cancels it before a new one is
     * created.
     */
    private ContentSearchAsyncTask _searchTask = null;

    private ThumbnailDownloadManager _thumbnailDownloadManager = new ThumbnailDownloadManager();

    private ContentDeleteAsyncTask _deleteContentTask = null;

    /**
     * Condition of the last search started. redisplayList and onCompleteContentSearch read its
     * target (1 for a word search, 2 for the empty-word listing), so both expect a search to have
     * run first.
     */
    private ContentSearchAsyncTask.ContentSearchCondition _condition = null;

    /**
     * Stays 0 unless startContentDownloadTimingTracker started a trace on its latest call;
     * endContentDownloadTimingTracker only stops the trace when this is non-zero.
     */
    private long _startTime = 0;

    private Trace _contentsDownloadTrace;

    /**
     * Set when changeFinishedReadingStatus starts an automatic sync and cleared by
     * completeDownloadReadingInfo, which ignores completions while it is false.
     */
    private boolean _isSyncForUpdateFinishedReadingStatus = false;

    private Toolbar _toolbar = null;

    /**
     * Non-null only while a recognition session exists; the menu listener uses this to choose
     * between stopping and starting.
     */
    private SpeechRecognizer _mRecorder;

    /**
     * Looked up on the first non-empty partial result; stopRecording reads it to tell whether
     * speech produced any text.
     */
    private TextView _mSearchTextView;
    
    private static final int PERMISSION_RECORD_AUDIO = 1;

    private static final int START_VIEWER_DELAY = 1000;

    /**
     * Large enough that the SearchView is not narrowed by its default maximum width and can fill
     * the toolbar.
     */
    private static final int SEARCH_VIEW_MAX_WIDTH = 10000;

    /**
     * Becomes true once any partial result arrives in a session; startRecording resets it.
     */
    private boolean _isSpeeched = false;

    private ContentDeleteDialogHandler _contentDeleteDialogHandler = new ContentDeleteDialogHandler();

    /**
     * Passed to the search task as its isTsundoku argument; set by the tsundoku button and reset
     * by every word search.
     */
    private Boolean _isBookUnread = false;

    /**
     * The voice search item acts as a toggle: an existing recognizer is stopped, and otherwise a
     * session is started.
     */
    private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.h_action_menu_search_voice_search_button) {
                // Triggers the permission request if needed; the result is discarded here because
                // startRecording checks again before creating a recognizer.
                ensureRecordable(SearchActivity.this);
                if (getRecorder(SearchActivity.this) != null) {
                    stopRecording();
                } else {
                    startRecording();
                }
                return true;
            } else {
                return false;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h_activity_search);

        _mRecorder = null;

        // 当画面の識別番号を設定
        setCurrentActivityNumber(24);

        // inset設定
        setInsets(findViewById(R.id.h_search_root), findViewById(R.id.search_status_bar_placeholder));

        // dl allow設定
        addAllowDownloadTarget(8, 512);

        _contentDeleteDialogHandler.setActivity(this);

        initialize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 23) {
            searchContentAsync("", 2, _isBookUnread);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        DownloadServiceFacade2.bindActivity(null);
        DownloadServiceFacade2.bindActivity(this);

        _thumbnailDownloadManager.task.listener = this;

        if (_searchView != null) {
            String currentWord = _searchView.getQuery().toString();
            if (StringUtils.isBlank(currentWord) == false) {
                searchByWord(currentWord);
            }
        }

        sendScreenTracker(getString(R.string.h_screen_name_search));

        _contentDeleteDialogHandler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        _thumbnailDownloadManager.cancelAll();
        _thumbnailDownloadManager.task.listener = null;

        // スレッド終了待ちメッセージ抑止
        _contentDeleteDialogHandler.paused = true;
    }

    @Override
    public void onDestroy() {

        if (_mRecorder != null) {
            _mRecorder.cancel();
            _mRecorder.destroy();
            _mRecorder = null;
        }

        if (_adapterLine != null) {
            _adapterLine.clear();
        }

        if (_listView != null) {
            _listView.setAdapter(null);
        }

        _contentDeleteDialogHandler.setActivity(null);

        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LibraryItem item = _adapterLine.getItem(info.position);
        BookItem book = item.getBook();

        // 自動削除済みの作品にはコンテキストメニューを表示しない
        if (book != null && book.book.count == 1 && !isAutoDeletedBook(item.getBook())) {
            MenuInflater inflater = getMenuInflater();
            if (book.isPreviewEpub()) {
                inflater.inflate(R.menu.h_context_menu_epub_import, menu);
                setContextMenuItemForImportedBook(menu, book);
            } else {
                inflater.inflate(R.menu.h_context_menu_library, menu);
                setContextMenuItem(menu, book);
            }
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v,
                               int position, long id) {

        // リストビューにフォーカスを当てる
        findViewById(R.id.h_search_list_view).requestFocus();

        if (isAutoDeletedBook(_adapterLine.getItem(position).getBook())) {
            showAlertMessage(getString(R.string.h_msg_fail_delete_free_content));
            return;
        }
        executeContentByTap(_adapterLine.getItem(position));
    }

    @Override
    public void onLauncherResult(int requestCode, int resultCode, Intent data) {
        super.onLauncherResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        // リストアイテムの取得
        LibraryItem currentItem = _adapterLine.getItem(info.position);

        if (executeContextMenu(item, currentItem)) {
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onProgressDownload(int percent, jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask.DownloadProgress progress) {
        if (percent == 8) {
            String contentId = progress.summary;
            DownloadState state = progress.item;

            LibraryItem currentItem = getDownloadingLibraryItem(contentId);
            if (currentItem == null) {
                return;
            }

            setDownloadState(progress.summary, state);

            if (isChangeDownloadState(progress.summary)) {
                changeLibraryDownloadState(currentItem, progress, _adapterLine);
                setDownloadStateOld(progress.summary, state);
            }
            currentItem.setDownloadProgress(progress.percent);
            currentItem.setDownloadedFileCount(progress.offset);
        } else {
            super.onProgressDownload(percent, progress);
        }
    }

    @Override
    public void onCompleteDownload(int result, BaseDownloadTask.TaskState taskState) {
        super.onCompleteDownload(result, taskState);

        switch (result) {
            case 512:
                completeChangeStatus(taskState);
                break;
            case 32:
                completeDownloadReadingInfo(taskState);
                break;
            default:
                break;

        }
    }

    @Override
    public void reDownload() {
        BookItem book = (BookItem) getIntent().getSerializableExtra("EXTRA_READ_BOOK");
        book.removeFromLibrary(this, null);
        LibraryItem item = null;
        if (_adapterLine != null) {
            item = _adapterLine.getItem(book.getContentId());
        }
        if (item != null) {
            downloadContent(item, AppSettings.getInstance(this));
        } else {
            contentInfoDownload(book.getContentId(),
                    book.getPurchaseType(),
                    8,
                    0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int count = grantResults.length;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        if (StringUtils.isBlank(query)) {
            invisibleSearchViewCloseButton();
            getAQuery().id(R.id.h_search_tsundoku).getView().setVisibility(View.VISIBLE);
        } else {
            visibleSearchViewCloseButton();
            getAQuery().id(R.id.h_search_tsundoku).getView().setVisibility(View.GONE);
        }

        searchByWord(query);

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideKeyboard();
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
            default:
                break;
        }
        return false;
    }

    // リスナ実装メソッド
    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    public static void ensureRecordable(SearchActivity activity) {
        // Static entry point used by the menu listener; it discards checkRecordable's result.
        activity.checkRecordable();
    }

    /**
     * Returns false without asking for permission when the device has no recognition service. When
     * permission is missing, it requests it and returns false, so the user must press the voice
     * item again after granting it.
     */
    private boolean checkRecordable() {
        if (!SpeechRecognizer.isRecognitionAvailable(getApplicationContext())) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)  != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, PERMISSION_RECORD_AUDIO);
            return false;
        }
        return true;
    }

    @Override
    public void onEndOfSpeech () {
        stopRecording();
    }

    @Override
    public void onError (int error) {
        stopRecording();
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_SERVER:
            case SpeechRecognizer.ERROR_CLIENT:
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                Snackbar.make(_searchView, R.string.h_msg_voice_search_get_result_err, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                Snackbar.make(_searchView, R.string.h_msg_voice_search_no_match_result, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                Snackbar.make(_searchView, R.string.h_msg_voice_search_no_input, Snackbar.LENGTH_SHORT).show();
                break;

            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                Snackbar.make(_searchView, R.string.h_msg_voice_search_no_permission_err, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                Snackbar.make(_searchView, R.string.h_msg_voice_search_network_err, Snackbar.LENGTH_SHORT).show();
                break;
        }
    }
    
    @Override
    public void onBeginningOfSpeech () {

    }

    @Override
    public void onEvent (int eventType, Bundle params) {

    }

    @Override
    public void onPartialResults (Bundle partialResults) {
        List<String> result = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String word = result.get(0);
        if (word.length() > 0) {
            _mSearchTextView = _searchView.findViewById(R.id.search_src_text);
            _mSearchTextView.setText(word);
        }
        _isSpeeched = true;
    }

    @Override
    public void onReadyForSpeech (Bundle params) {

    }

    @Override
    public void onResults (Bundle results) {

    }

    @Override
    public void onRmsChanged (float rmsdB) {

    }

    public void startRecording() {
        // The voice item (menu item 0) is disabled during setup and re-enabled at the end. A
        // recognizer is created only when none exists and checkRecordable passes. Partial results
        // are requested so that onPartialResults can fill the field. When the device is offline,
        // the new recognizer is torn down at once through stopRecording, which also shows the
        // offline message.
        _toolbar.getMenu().getItem(0).setEnabled(false);
        _isSpeeched = false;
        if (_mRecorder == null && checkRecordable()) {
            Snackbar.make(_searchView, R.string.h_msg_voice_search_recording, Snackbar.LENGTH_INDEFINITE).show();
            _mRecorder = SpeechRecognizer.createSpeechRecognizer(this);
            _mRecorder.setRecognitionListener(this);
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            // オフラインの場合は録音を開始しない
            if (!DeviceUtils.isNetworkAvailable(this)) {
                stopRecording();
                return;
            }
            _mRecorder.startListening(intent);
        }
        _toolbar.getMenu().getItem(0).setEnabled(true);
    }

    public void stopRecording() {
        // Teardown happens only while recording is still permitted. The message is chosen in
        // order: offline error first; otherwise the end message when the session produced
        // non-empty text; otherwise a prompt to speak, which also makes the voice item visible
        // again. For example, speaking "abc" while online leaves text in the field and _isSpeeched
        // true, giving the end message.
        if (_mRecorder != null && checkRecordable()) {
            _mRecorder.stopListening();
            _mRecorder.cancel();
            _mRecorder.destroy();
            _mRecorder = null;
        }
        _toolbar.getMenu().getItem(0).setEnabled(true);
        if (!DeviceUtils.isNetworkAvailable(this)) {
            Snackbar.make(_searchView, R.string.h_msg_voice_search_offline_err, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (_mSearchTextView != null && !_mSearchTextView.getText().toString().equals("") && _isSpeeched) {
            Snackbar.make(_searchView, R.string.h_msg_voice_search_end, Snackbar.LENGTH_SHORT).show();
            return;
        }
        Snackbar.make(_searchView, R.string.h_msg_voice_search_input_voice, Snackbar.LENGTH_SHORT).show();
        _toolbar.getMenu().getItem(0).setVisible(true);
    }

    public void onClickSearchTsundoku(View v) {

        _isBookUnread = true;

        getAQuery().id(R.id.h_search_tsundoku).getView().setVisibility(View.GONE);

        searchContentAsync("", 2, _isBookUnread);

        sendEventTracker(getString(R.string.h_event_content_type_search_tsundoku), getString(R.string.h_event_item_id_search_tsundoku));
    }

    /**
     * 無償作品で、表示中の情報ではダウンロード済みだが、
     * 保存されている情報では未ダウンロードになっているかを判定する。
     * @param currentBook 表示中ブックアイテム
     * @return 自動削除されている場合のみtrue、それ以外false
     */
    private boolean isAutoDeletedBook(BookItem currentBook) {

        // Only free books are checked. The row's in-memory status is compared with the record
        // reloaded by findBook: a row showing DOWNLOADED whose stored status is NOT returns true.
        // A missing stored record, or a paid book, returns false.
        if (currentBook.getPurchaseType() == PriceType.FREE) {
            // フリー作品の場合、保存されている状態を確認する
            BookItem defaultBook = BookItem.findBook(this, currentBook.getBookId(), currentBook.getContentId());
            if (defaultBook != null
                    && currentBook.getDownloadStatus() != DownloadStatus.NOT
                    && defaultBook.getDownloadStatus() == DownloadStatus.NOT) {
                return true;
            }
        }

        return false;
    }

    private void setFinishedReadingStatusText(MenuItem item, BookItem currentBook) {

        // The title offers the opposite of the current status: READ books get the set-unread
        // action, and every other status gets set-read.
        if (StringUtils.isBlank(currentBook.book.labeledCount.inputDate)) {
            item.setTitle(R.string.h_context_set_read);

            // uidを持たない作品は選択不可にする
            item.setEnabled(false);
        } else if (currentBook.getReadStatus() == ReadStatus.READ) {
            item.setTitle(R.string.h_context_set_unread);
        } else {
            item.setTitle(R.string.h_context_set_read);
        }
    }

    private void changeFinishedReadingStatus(BookItem currentBook) {
        // The note is saved and the list redisplayed at once. If autoSyncReadingInfo starts a
        // sync, the flag set here lets completeDownloadReadingInfo handle its completion later.
        updateFinishedReadingStatus(currentBook);
        redisplayList();

        if (autoSyncReadingInfo(currentBook, false)) {
            // 自動同期実行中を示すフラグを設定
            _isSyncForUpdateFinishedReadingStatus = true;
        }
    }

    private void updateFinishedReadingStatus(BookItem currentBook) {
        // Marking unread saves 0 with the first page position of the book's format; marking read
        // saves 1 with an empty string.
        if (currentBook.getReadStatus() == ReadStatus.READ) {

            // 未読にする
            currentBook.saveNote(
                    this,
                    0,
                    FormatHelper.getFirstPagePosition(currentBook.getFormat()));

        } else {
            // 読了にする
            currentBook.saveNote(this, 1, "");
        }
    }

    private void completeDownloadReadingInfo(BaseDownloadTask.TaskState taskState) {

        // 同期フラグがtrueのときのみ処理する
        if (!_isSyncForUpdateFinishedReadingStatus) {
            return;
        }

        // 同期フラグをfalseに
        _isSyncForUpdateFinishedReadingStatus = false;

        if (taskState.priority != 0) {
            // 読書情報取得に失敗した場合、メッセージを表示
            String mes = (String) DownloadUtil.getErrorMessage(this, taskState.priority, getString(R.string.h_msg_fail_sync_reading_info)).message;
            showAlertMessage(mes);
            return;
        }

        redisplayList();
    }

    private void invisibleSearchViewCloseButton() {
        // The button is hidden by an empty drawable and disabled, rather than by changing its
        // visibility. The voice item (menu item 0) is shown in its place, so the two never appear
        // together. The toolbar menu must already be inflated.
        ImageView imageView = (ImageView) _searchView.findViewById(R.id.search_close_btn);

        if (imageView != null) {
            // 非表示にする
            imageView.setImageResource(R.drawable.h_empty);
            imageView.setEnabled(false);

            _toolbar.getMenu().getItem(0).setVisible(true);
        }
    }

    private void visibleSearchViewCloseButton() {
        // Restores the close icon and hides the voice item while there is text to clear.
        ImageView imageView = (ImageView) _searchView.findViewById(R.id.search_close_btn);

        if (imageView != null) {

            imageView.setImageResource(R.drawable.h_close_icon_vector);
            imageView.setEnabled(true);

            _toolbar.getMenu().getItem(0).setVisible(false);
        }
    }

    private void initialize() {

        // ツールバー設定
        initializeToolbar();

        // リスト設定
        initializeListView();

        // 検索後のキーボードの干渉を防ぐ
        getAQuery().id(R.id.h_search_root).getView().setOnTouchListener(this);

        // 積読ボタン
        getAQuery().id(R.id.h_search_tsundoku).clicked(this, "onClickSearchTsundoku");

        _thumbnailDownloadManager.init(this, this);
    }

    private void initializeListView() {
        // The adapter starts empty and receives rows in showItemList. registerForContextMenu makes
        // long presses reach onCreateContextMenu.
        _listView = getAQuery().id(R.id.h_search_list_view).getListView();

        _adapterLine = new LibraryLineAdapter(this.getApplicationContext(),
                new ArrayList<LibraryItem>(), this);

        _listView.setOnItemClickListener(this);
        _listView.setOnTouchListener(this);
        _listView.setAdapter(_adapterLine);

        registerForContextMenu(_listView);
    }

    private void initializeToolbar() {
        // The menu is inflated and its listener attached before setSearchView, whose close-button
        // handling changes menu item 0. The navigation button closes the screen unless a viewer
        // launch is in progress.
        _toolbar = (Toolbar)getAQuery().id(R.id.h_toolbar_search).getView();
        setToolbar(_toolbar);
        _toolbar.setContentInsetsRelative(0, 0);
        _toolbar.inflateMenu(R.menu.h_action_menu_search);
        _toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);
        setToolbarNavigationType(2);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isLaunchingViewer()) {
                    finish();
                }
            }
        });
        setSearchView();
    }

    private void setSearchView() {
        // The query listener is registered only after the text is cleared and styled, so setup
        // does not trigger a search. setIconified(false) shows the field expanded from the start,
        // and the IME flags keep the keyboard from switching to its full-screen extract mode.
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        _searchView = (SearchView) findViewById(R.id.h_action_menu_search_search_view);
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        _searchView.setSearchableInfo(info);

        TextView searchText = (TextView) _searchView.findViewById(R.id.search_src_text);
        if(null != searchText) {
            searchText.setText("");
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.h_library_edit_search_text_size));
            searchText.setTextColor(getResources().getColor(android.R.color.white));
            searchText.setHintTextColor(getResources().getColor(R.color.h_search_view_search_hint_text));
        }

        invisibleSearchViewCloseButton();


        _searchView.setIconified(false);
        _searchView.setMaxWidth(SEARCH_VIEW_MAX_WIDTH);
        _searchView.setQueryHint(getString(R.string.h_search_search_hint));
        _searchView.requestFocus();
        _searchView.setOnQueryTextListener(this);
        _searchView.setSubmitButtonEnabled(false);
        _searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NONE);

    }

    private void showItemList(ArrayList<LibraryItem> itemList) {
        // The adapter is emptied first so rows from an earlier search never mix with new ones; an
        // empty list switches to the empty-state view.
        _adapterLine.clear();
        _adapterLine.setEditingFlag(false);

        for (LibraryItem item : itemList) {
            _adapterLine.add(item);
        }

        showEmptyState(itemList.size() == 0);
    }

    private void showEmptyState(boolean flag) {

        if (flag) {
            getAQuery().id(R.id.h_search_normal_state).getView().setVisibility(View.INVISIBLE);
            getAQuery().id(R.id.h_search_empty_state).getView().setVisibility(View.VISIBLE);
        } else {
            getAQuery().id(R.id.h_search_normal_state).getView().setVisibility(View.VISIBLE);
            getAQuery().id(R.id.h_search_empty_state).getView().setVisibility(View.INVISIBLE);
        }
    }

    private void cancelSearchAsync() {

        if (_searchTask != null) {
            _searchTask.cancel(true);
        }
    }

    private void searchContentAsync(String word, int searchTarget, Boolean isTsundoku) {
        // Cancels the running search and thumbnail downloads and clears the downloading map,
        // because onCompleteContentSearch rebuilds that map from the new results. The filter is
        // read from the EXTRA_FILTER_CONDITION extra on every call, so every search uses the
        // filter the screen was opened with.
        cancelSearchAsync();

        _condition = new ContentSearchAsyncTask.ContentSearchCondition();
        _condition.setSearchString(word);
        _condition.setSearchTarget(searchTarget);
        FilterCondition filterCondition = (FilterCondition) getIntent().getSerializableExtra("EXTRA_FILTER_CONDITION");
        _condition.setFilterCondition(filterCondition);

        _thumbnailDownloadManager.cancelAll();

        clearDownloadingInfo();

        _searchTask = new ContentSearchAsyncTask(this, this, isTsundoku);

        // The thread pool executor lets the new search start without waiting behind a cancelled
        // one on AsyncTask's default serial executor.
        _searchTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new ContentSearchAsyncTask.ContentSearchCondition[]{_condition});
    }

    private void searchByWord(String word) {
        // The argument _isBookUnread = false both resets the unread flag and passes false. A blank
        // word does not search: the running search is cancelled, the list emptied and the normal
        // state shown instead of the empty state, so clearing the field leaves no rows and no
        // empty-state view.
        if (StringUtils.isBlank(word) == false) {
            searchContentAsync(word, 1, _isBookUnread = false);
        } else {
            cancelSearchAsync();
            _adapterLine.clear();
            showEmptyState(false);
        }
    }

    private void clearDownloadingInfo() {
        // onCompleteContentSearch repopulates this map after every search.
        getDownloadingItemMap().clear();
    }

    private LibraryItem getDownloadingLibraryItem(String contentId) {
        return getDownloadingItemMap().get(contentId);
    }

    private void setDownloadingInfo(Map<String, DownloadContentInfo> downloadingItemMap, LibraryItem item, String currentDownloadContentId) {
        // Only books present in the service's map are registered. The one matching the current
        // download key (case-insensitive, non-blank) gets state 3, and the rest get state 4.
        // onProgressDownload looks items up in the activity map, which is keyed by content id.
        String contentId = item.getBook().getContentId();
        if (downloadingItemMap.containsKey(contentId)) {
            if (StringUtils.equalsIgnoreCaseNonBlank(contentId, currentDownloadContentId)) {
                item.setDownloadState(3);
            } else {
                item.setDownloadState(4);
            }
            getDownloadingItemMap().put(contentId, item);
        }
    }

    /**
     * コンテキストメニューの項目アイテムを設定する
     */
    private void setContextMenuItem(ContextMenu menu, BookItem currentBook) {

        // Delete-cloud stays visible only for non-free books whose purchaseFlag is 0.
        // Delete-device is hidden when the status is NOT, and download is hidden when it is
        // DOWNLOADED, so any other status shows both.
        MenuItem finishedReadStatusItem = menu.findItem(R.id.h_context_menu_library_finished_reading_status);
        setFinishedReadingStatusText(finishedReadStatusItem, currentBook);

        // 無償作品の場合、ストア誘導の文言を変え、マイリスト追加とクラウド削除を非表示にする
        if (currentBook.getPurchaseType() == PriceType.FREE) {
            menu.findItem(R.id.h_context_menu_library_store_induction).setTitle(getString(R.string.h_context_store_induction_free));
            menu.findItem(R.id.h_context_menu_library_add_mylist).setVisible(false);
            menu.findItem(R.id.h_context_menu_library_delete_cloud).setVisible(false);
        } else {
            menu.findItem(R.id.h_context_menu_library_store_induction).setTitle(getString(R.string.h_context_store_induction_not_free));
        }

        // マイリストからの削除は表示しない
        menu.findItem(R.id.h_context_menu_library_delete_mylist).setVisible(false);

        // ダウンロードしていない場合は端末からの削除を非表示にする。
        if (currentBook.getDownloadStatus() == DownloadStatus.NOT) {
            menu.findItem(R.id.h_context_menu_library_delete_device).setVisible(false);
        }
        // ダウンロード済みの場合はダウンロード項目を非表示にする。
        else if (currentBook.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
            menu.findItem(R.id.h_context_menu_library_download).setVisible(false);
        }

        if (currentBook.book.content.purchaseFlag == 0) {
            return;
        }

        // dlModeが0以外の場合はクラウドからの削除を非表示にする
        menu.findItem(R.id.h_context_menu_library_delete_cloud).setVisible(false);
    }

    /**
     * コンテキストメニューの項目アイテムを設定する。Epub取込用
     */
    private void setContextMenuItemForImportedBook(ContextMenu menu, BookItem currentBook) {
        // The EPUB import menu only needs its reading-status title adjusted.
        MenuItem finishedReadStatusItem = menu.findItem(R.id.h_context_menu_epub_finished_reading_status);
        setFinishedReadingStatusText(finishedReadStatusItem, currentBook);
    }

    private void startContentDownloadTimingTracker(LibraryItem currentItem) {
        // _startTime is reset first, so endContentDownloadTimingTracker stops a trace only if the
        // latest call here started it. A trace starts only when no bytes are downloaded yet and no
        // trace is active; it records the file size as a metric and the format as an attribute.
        _startTime = 0;
        // コンテンツのダウンロードタイミングを計測する
        if (currentItem.getBook().getDownloadedSize() == 0 && _contentsDownloadTrace == null) {

            _startTime = System.currentTimeMillis();

            _contentsDownloadTrace = FirebasePerformance.getInstance().newTrace(getString(R.string.h_content_download_custom_trace_name));

            _contentsDownloadTrace.start();

            _contentsDownloadTrace.incrementMetric(getString(R.string.h_content_download_file_size), currentItem.getBook().getFileSize());

            _contentsDownloadTrace.putAttribute(getString(R.string.h_content_download_format), currentItem.getBook().getFormat());
        }
    }

    private void endContentDownloadTimingTracker() {

        if (_startTime != 0 && _contentsDownloadTrace != null) {
            _contentsDownloadTrace.stop();
            _contentsDownloadTrace = null;
        }

    }

    private void changeLibraryDownloadState(LibraryItem currentItem, jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask.DownloadProgress progress, LibraryBaseAdapter adapter) {

        String contentId = progress.summary;

        // ダウンロード状態の順序値で分岐する
        switch (progress.item.ordinal()) {
            case 1:
                currentItem.setDownloadState(2);
                break;

            case 2:
                // 計測スタート
                startContentDownloadTimingTracker(currentItem);

                currentItem.getBook().refreshStatus(getApplicationContext());
                currentItem.setDownloadState(3);
                break;

            case 3:
                endContentDownloadTimingTracker();
                break;

            case 4:
                currentItem.getBook().refreshStatus(getApplicationContext());
                currentItem.setDownloadState(1);
                getDownloadingItemMap().remove(contentId);
                break;

            case 5:
                if (_contentsDownloadTrace != null) {
                    _contentsDownloadTrace = null;
                }

                currentItem.getBook().refreshStatus(getApplicationContext());

                if (currentItem.getBook().getDownloadStatus() == DownloadStatus.DOWNLOADED) {
                    currentItem.setDownloadState(1);
                } else {
                    currentItem.setDownloadState(5);
                }
                getDownloadingItemMap().remove(contentId);
                break;

            case 6:
                if (_contentsDownloadTrace != null) {
                    _contentsDownloadTrace = null;
                }
                currentItem.getBook().refreshStatus(getApplicationContext());
                currentItem.setDownloadState(1);
                getDownloadingItemMap().remove(contentId);

                String alertMessage = getContentDownloadFailMessage(progress.retries, contentId, null);
                // checkAlertMessage decides between a dialog and a short toast for the same
                // failure message.
                if(checkAlertMessage(alertMessage)) {
                    showAlertMessage(alertMessage);
                } else {
                    SafeToast.show(this, 1, alertMessage);
                }
                break;

            default:
                break;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private void completeChangeStatus(BaseDownloadTask.TaskState taskState) {
        // The spinner shown when the cloud delete was confirmed is dismissed here. A failure
        // message appears unless the task was paused, and the list is redisplayed in either case.
        dismissProgressSpinner();

        if (taskState.priority != 0 && !taskState.paused) {

            String mes = (String) DownloadUtil.getErrorMessage(this, taskState.priority, getString(R.string.h_msg_library_fail_delete_cloud)).message;

            showAlertMessage(mes);
        }

        redisplayList();
    }

    /**
     * コンテキストメニューで選択された処理を実行する
     *
     * @return 実行した場合はtrue、そうでない場合はfalse
     */
    private boolean executeContextMenu(MenuItem menuItem, LibraryItem currentItem) {
        if (menuItem.getItemId() == R.id.h_context_menu_library_finished_reading_status
                || menuItem.getItemId() == R.id.h_context_menu_epub_finished_reading_status) {

            changeFinishedReadingStatus(currentItem.getBook());

            return true;
        }
        if (menuItem.getItemId() == R.id.h_context_menu_library_store_induction) {

            showStoreInduction(currentItem);

            return true;
        }
        if (menuItem.getItemId() == R.id.h_context_menu_library_detail
                || menuItem.getItemId() == R.id.h_context_menu_epub_detail) {

            showDetailContent(currentItem);

            return true;
        }
        if (menuItem.getItemId() == R.id.h_context_menu_library_add_mylist) {

            // マイリスト追加サマリを表示させる
            showAddToMyListSummary(currentItem);
            return true;
        }
        if (menuItem.getItemId() == R.id.h_context_menu_library_download) {

            download(currentItem);

            return true;
        }
        if (menuItem.getItemId() == R.id.h_context_menu_library_delete_device) {

            deleteDevice(currentItem);

            return true;
        }
        if (menuItem.getItemId() == R.id.h_context_menu_library_delete_cloud) {

            deleteCloud(currentItem);

            return true;
        }

        if (menuItem.getItemId() == R.id.h_context_menu_epub_delete_record) {

            deleteImportedEpubBook(currentItem);

            return true;
        }
        return false;
    }

    /**
     * 端末上のコンテンツを削除する
     *
     * @param currentItem 選択アイテムから取得したLibraryItem
     */
    private void deleteDevice(LibraryItem currentItem) {

        if (StringUtils.isBlank(currentItem.getBook().getPreviewPath())) {
            deleteDeviceContent(currentItem.getBook());
        } else {
            deleteDeviceContentWithConfirm(currentItem.getBook());
        }
    }

    /**
     * クラウド上のコンテンツを削除する
     *
     * @param currentItem 選択アイテムから取得したLibraryItem
     */
    private void deleteCloud(LibraryItem currentItem) {
        deleteCloudContentWithConfirm(currentItem.getBook());
    }

    /**
     * 取り込んだEPUBを削除する
     *
     * @param currentItem 選択アイテムから取得したLibraryItem
     */
    private void deleteImportedEpubBook(LibraryItem currentItem) {
        deleteImportEpubWithConfirm(currentItem.getBook());
    }

    private void deleteCloudContentWithConfirm(final BookItem currentBook) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.h_title_library_delete_cloud_confirm));
        builder.setMessage(getString(R.string.h_msg_library_delete_cloud_confirm, currentBook.getTitle()));

        builder.setPositiveButton(getString(R.string.h_common_do_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showProgressSpinner();

                        DownloadContentInfo info = new DownloadContentInfo();
                        info.accountId = currentBook.getBookId();
                        info.contentId = currentBook.getContentId();
                        info.filePath = currentBook.getFilePath();
                        info.licensePath = currentBook.getLicensePath();
                        info.mode = 1;

                        DownloadServiceFacade.stopCurrentTask();
                        DownloadServiceFacade.startTask(512, SearchActivity.this);
                        DownloadServiceFacade.attachDownloadListener(SearchActivity.this);
                        DownloadServiceFacade.attachListener(info);
                        DownloadServiceFacade.getCurrentTaskStatus();
                    }
                });

        builder.setNegativeButton(getString(R.string.h_common_cancel), null);

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    private void deleteDeviceContentWithConfirm(final BookItem currentBook) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.h_msg_library_delete_device_confirm_contain_download_limit, currentBook.getTitle()));

        builder.setPositiveButton(getString(R.string.h_common_do_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteDeviceContentOf(SearchActivity.this, currentBook);
                    }
                });

        builder.setNegativeButton(getString(R.string.h_common_cancel), null);

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void deleteImportEpubWithConfirm(final BookItem currentBook) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.h_msg_library_delete_epub_book_confirm, currentBook.getTitle()));

        builder.setPositiveButton(getString(R.string.h_common_do_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (_deleteContentTask != null && _deleteContentTask.getStatus() == AsyncTask.Status.RUNNING) {
                            return;
                        }

                        _deleteContentTask = new ContentDeleteAsyncTask(SearchActivity.this, SearchActivity.this, _contentDeleteDialogHandler);

                        _deleteContentTask.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new BookItem[]{currentBook});
                    }
                });

        builder.setNegativeButton(getString(R.string.h_common_cancel), null);

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    public void onCancelContentDownload(LibraryItem libraryItem) {
        cancelDownloadContent(libraryItem);
    }

    private void showAddToMyListSummary(LibraryItem currentItem) {

        // マイリストまとめ表示を起動
        Intent i = new Intent(this, MyListAddActivity.class);
        i.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        i.putExtra("EXTRA_BOOK", currentItem.getBook());
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);

        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * 書籍詳細表示を起動する
     *
     * @param currentItem 選択アイテム
     */
    private void showDetailContent(LibraryItem currentItem) {

        // 詳細表示を起動
        Intent i = new Intent(this, DetailContentActivity.class);
        // Uses the same extras, flag and task stop as showAddToMyListSummary.
        i.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        i.putExtra("EXTRA_BOOK", currentItem.getBook());
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);

        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * ストア誘導を実行する
     */
    private void showStoreInduction(LibraryItem currentItem) {

        // Free books in the web build open StoreActivity at the book's purchase URL. Otherwise,
        // member status 1 shows the login guide, 2 runs storeInduction and any other status does
        // nothing. Paid books always go to storeInduction.
        BookItem book = currentItem.getBook();

        PriceType type = book.getPurchaseType();

        AppSettings appSettings = AppSettings.getInstance(this);

        if (type == PriceType.FREE) {
            if (EBookShelfApplication.isAppForWeb()) {

                Intent store = new Intent(this, StoreActivity.class);
                store.putExtra("EXTRA_URL", book.book.content.purchaseUrl);
                startActivity(store);

            } else { // 通常アプリ

                if (appSettings.memberStatus == 1) {
                    showLoginGuidDialog();
                } else if (appSettings.memberStatus == 2) {
                    storeInduction(book);
                }
            }
            return;
        }

        storeInduction(book);
    }

    /**
     * Static accessors give code holding an instance access to the private delete and recognizer
     * state.
     */
    public static ContentDeleteDialogHandler getContentDeleteDialogHandler(SearchActivity activity) {
        return activity._contentDeleteDialogHandler;
    }

    public static ContentDeleteAsyncTask getDeleteContentTask(SearchActivity activity) {
        return activity._deleteContentTask;
    }

    public static SpeechRecognizer getRecorder(SearchActivity activity) {
        return activity._mRecorder;
    }

    public static void setDeleteContentTask(SearchActivity activity, ContentDeleteAsyncTask task) {
        activity._deleteContentTask = task;
    }

    public static void deleteDeviceContentOf(SearchActivity activity, BookItem currentBook) {
        activity.deleteDeviceContent(currentBook);
    }

    /**
     * While a delete task is RUNNING, new requests return silently. Otherwise a new task runs on
     * the thread pool with this activity as its listener.
     */
    private void deleteDeviceContent(BookItem currentBook) {
        if (_deleteContentTask != null && _deleteContentTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        _deleteContentTask = new ContentDeleteAsyncTask(SearchActivity.this, SearchActivity.this, _contentDeleteDialogHandler);

        _deleteContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BookItem[]{currentBook});
    }

    @Override
    public void onCompleteContentDelete(int errorNo, BookItem currentBook) {
        if (errorNo != 0) {

            String mes = (String) DownloadUtil.getErrorMessage(this, errorNo, getString(R.string.h_msg_library_fail_delete_device)).message;

            showAlertMessage(mes);

        } else {
            redisplayList();
        }
    }

    private void redisplayList() {

        // 再描画する
        if (_searchView != null) {
            if (_condition.getSearchTarget() == 1) {
                searchByWord(_searchView.getQuery().toString());
            } else {
                searchContentAsync("", 2, _isBookUnread);
            }
        }
    }

    @Override
    public void browseLimitOverError(final BookItem limitBook, final int errorType) {

        final String message = (String) DownloadUtil.getLimitOverMessage(this, getString(R.string.h_msg_library_delete_limit_over_confirm), errorType, limitBook.getContentId()).message;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.h_common_do_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (_deleteContentTask != null && _deleteContentTask.getStatus() == AsyncTask.Status.RUNNING) {
                            return;
                        }

                        _deleteContentTask = new ContentDeleteAsyncTask(SearchActivity.this, SearchActivity.this, _contentDeleteDialogHandler);

                        _deleteContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BookItem[]{limitBook});
                    }
                });

        builder.setNegativeButton(getString(R.string.h_common_cancel), null);

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    @Override
    public void onCompleteContentSearch(ArrayList<LibraryItem> itemList) {

        Map<String, DownloadContentInfo> downloadingItemMap = DownloadServiceFacade2.getItemMap();
        String currentDownloadContentId = DownloadServiceFacade2.getCurrentKey();

        Boolean isCacheContentExists = BridgeFileUtils.hasCacheDirectory(this.getApplicationContext());
        for (LibraryItem item : itemList) {
            // 書籍の本体のみを対象に進行中のダウンロード処理を確認
            if (item.getBook().book.count == 1) {
                // 進行中のダウンロード処理に含まれていたら、画面のデータ保持リストに追加する
                setDownloadingInfo(downloadingItemMap, item, currentDownloadContentId);
            }

            if (isCacheContentExists) {
                // サムネイルをローカルに取得する
                _thumbnailDownloadManager.enqueue(item.getBook());
            }
        }

        showItemList(itemList);

        if (_condition.getSearchTarget() == 2) {
            // リストビューにフォーカスを当てる
            findViewById(R.id.h_search_list_view).requestFocus();
        }
    }
}
