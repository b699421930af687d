/*
 * Runs a full-text search over the open book on a worker thread and lists each hit, so the user
 * can jump to its page. The query comes from typing, from Enter, or from a speech recognizer that
 * writes partial hypotheses into the search field. startSearch cancels any running search, clears
 * the list and starts SearchRunnable, which walks the viewer engine's result cursor and posts
 * every hit to SearchHandler. That handler runs on the thread that created the activity, so all
 * list, dialog and footer changes happen there. The keyword and the listed rows are saved in
 * onPause and reloaded by onCreate and LoadDataRunnable, so reopening the screen shows the last
 * results without searching again.
 */
package jp.co.seldevex.dnpiv.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifSearchTextResultInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

import unnamed.Clearable;
import unnamed.CommentItem;
import unnamed.SearchBackPressCallback;
import unnamed.DatabaseUtils;
import unnamed.BridgeFileUtils;
import unnamed.DeviceLayoutInfo;
import unnamed.SearchNavigationListener;
import unnamed.SearchResultAdapter;
import unnamed.StringUtils;

/**
 * Acts as the SearchView query listener, the root view's touch listener and the recognizer's
 * listener, so all three kinds of callback share the fields below.
 */
public class SearchActivity extends BaseViewerActivity implements SearchView.OnQueryTextListener, View.OnTouchListener, RecognitionListener {
    public static final int ZERO = 0;

    public SearchView searchView  = null;
    public ListView listView      = null;
    public SearchResultAdapter resultAdapter = null;
    public View footerView        = null;

    /**
     * Set by stopSearchThread and cleared by startSearch on the UI thread, and read by
     * SearchRunnable on each loop pass; volatile makes the write visible to the worker without
     * locking.
     */
    public volatile boolean  searchCancelled = false;
    public volatile Thread searchThread;
    /**
     * Holds the lowercased query; SearchRunnable copies it once when it starts, so a later
     * assignment does not change a search already running.
     */
    public volatile String   searchQuery     = "";

    /**
     * Created while the activity is constructed on the main thread, so it uses that thread's
     * looper and every message posted from a worker thread is handled on the UI thread.
     */
    public final SearchHandler handler = new SearchHandler(this);
    public Toolbar toolbar             = null;
    public SpeechRecognizer speechRecognizer;
    /**
     * Written by onPartialResults and read by stopRecording, which uses this view and
     * hasPartialResult to decide whether a voice session produced text worth searching.
     */
    public TextView partialResultView; // partial result
    public boolean hasPartialResult    = false;

    public final LoadDataRunnable  loadDataRunnable  = new LoadDataRunnable();
    public final ItemClickListener itemClickListener = new ItemClickListener();
    public final SearchRunnable    searchRunnable    = new SearchRunnable();
    public final MenuClickListener menuClickListener = new MenuClickListener();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed at launch; message 16384, sent 500 ms later at the end of
        // onCreate, focuses the field and opens it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.v_dnpiv_search);
        setInsets(findViewById(R.id.v_dnpiv_search_root));

        SearchBackPressCallback callback = new SearchBackPressCallback(this);
        getOnBackPressedDispatcher().addCallback(this, callback);

        speechRecognizer = null;
        listView = findViewById(R.id.v_dnpiv_search_list_view);
        listView.setOnItemClickListener(itemClickListener);

        // The footer is added once and only toggled afterwards: startSearch shows it and message
        // 20480 hides it when a search ends.
        footerView = getLayoutInflater().inflate(R.layout.v_dnpiv_list_search_footer, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        SearchResultAdapter uiComponent = new SearchResultAdapter(this, new ArrayList<>(), getIntent().getStringExtra(
            "blankColor"));
        // キャッシュサイズはメモリクラス(MB)の約1/5
        int cacheSize = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 209715;
        uiComponent.cache = new Clearable.MemoryCache(cacheSize);
        resultAdapter = uiComponent;
        listView.setAdapter(resultAdapter);

        toolbar = findViewById(R.id.v_dnpiv_toolbar_search);
        toolbar.setNavigationIcon(R.drawable.v_dnpiv_menu_home);
        toolbar.inflateMenu(R.menu.v_dnpiv_action_menu_search);
        toolbar.setOnMenuItemClickListener(menuClickListener);
        toolbar.setNavigationOnClickListener(new SearchNavigationListener(this));

        toolbar.getMenu();

        searchView = findViewById(R.id.v_dnpiv_action_menu_search_search_view);
        SearchManager sm = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo si = sm.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(si);

        TextView editText = searchView.findViewById(R.id.search_src_text);

        if (editText != null) {
            editText.setTextSize(0, getResources().getDimension(R.dimen.v_dnpiv_search_edit_text_size));
            editText.setTextColor(getResources().getColor(R.color.v_dnpiv_search_bar_edit_text));
            editText.setHintTextColor(getResources().getColor(R.color.v_dnpiv_search_bar_hint_text));
        }
        invisibleSearchViewCloseButton();

        // Expanding the view and removing its width cap lets the field fill the toolbar; the
        // submit button stays off because searches start from Enter, the IME search action and
        // stopRecording.
        searchView.setIconified(false);
        searchView.setMaxWidth(10000);
        searchView.setQueryHint(getString(R.string.v_dnpiv_search));
        searchView.requestFocus();
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);

        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Restores the keyword saved by onPause; passing false only fills the field without
        // submitting, so no search runs and the earlier hits come back through LoadDataRunnable
        // instead.
        String keyword = getSharedPreferences("iv4_preference", Context.MODE_PRIVATE).getString("search_keyword", "");
        searchView.setQuery(keyword, false);

        handler.sendEmptyMessageDelayed(16384, 500);
        findViewById(R.id.v_dnpiv_search_root).setOnTouchListener(this);
        // Reads the saved results off the UI thread; the handler adds them to the adapter when
        // message 12288 arrives.
        new Thread(loadDataRunnable).start();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {

        // Enter starts a search only on key down, so one press searches once; the event is still
        // passed to filterKeyEvent, whose result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            startSearch(searchView.getQuery().toString());
        }
        return filterKeyEvent(event);
    }

    /**
     * Hides the search view close button and shows the voice search item.
     */
    public final void invisibleSearchViewCloseButton() {
        // The close button is blanked and disabled rather than removed; menu item 0 is treated as
        // the voice search item here and in the speech code, so the toolbar menu order matters.
        ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);

        if (closeBtn != null) {
            closeBtn.setImageResource(R.drawable.v_dnpiv_empty);
            closeBtn.setEnabled(false);
            MenuItem voiceSearchItem = toolbar.getMenu().getItem(0);
            voiceSearchItem.setVisible(true);
        }
    }

    /**
     * Blocks the calling thread until the current search finishes: SearchRunnable checks the flag
     * once per loop pass, so the wait covers the rest of that pass and endSearchText. A null
     * thread means nothing is running. An interrupt ends the wait early, but the reference is
     * still cleared.
     */
    public final void stopSearchThread() {

        if (searchThread == null) {
            return;
        }

        searchCancelled = true;
        try {
            searchThread.join();
        } catch (InterruptedException e) {
            // DO NOTHING
        }
        searchThread = null;
    }

    /**
     * A null query only hides the keyboard. Otherwise order matters: the old thread is joined
     * first so it posts nothing more, then any add-result and hide-footer messages it already
     * queued are removed, so stale hits and an early footer hide do not reach the new list.
     */
    public final void startSearch(String query) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();

        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (query != null) {
            query = query.toLowerCase(Locale.ENGLISH);
            stopSearchThread();
            handler.removeMessages(4096);
            handler.removeMessages(20480);
            if (resultAdapter != null) {
                resultAdapter.clear();
                resultAdapter.notifyDataSetChanged();
            }
            footerView.setVisibility(View.VISIBLE);

            searchQuery = query;

            // Cleared only after the old thread has been joined, so the old loop cannot see the
            // flag reset.
            searchCancelled = false;
            searchThread = new Thread(searchRunnable);
            searchThread.start();
        }
    }

    @Override
    public final void onDestroy() {

        // Releases the recognizer if a voice session is still open, then empties and detaches the
        // adapter; the rows were already written to file in onPause.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }

        if (resultAdapter != null) {
            resultAdapter.clear();
        }

        if (listView != null) {
            listView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onBeginningOfSpeech() {
        // DO NOTHING
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
        // DO NOTHING
    }

    @Override
    public final void onEndOfSpeech() {
        stopRecording();
    }

    @Override
    public final void onError(int error) {
        // stopRecording runs first: it releases the recognizer, re-enables the voice item and
        // makes its own status snackbar before the error-specific one is made; error codes not
        // listed add no message.
        stopRecording();
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_CLIENT:
            case SpeechRecognizer.ERROR_SERVER:
            case  SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                Snackbar.make(searchView, R.string.v_dnpiv_voice_search_get_result_err_msg, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                Snackbar.make(searchView, R.string.v_dnpiv_voice_search_no_permission_err_msg, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                Snackbar.make(searchView, R.string.v_dnpiv_voice_search_no_match_result_msg, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                Snackbar.make(searchView, R.string.v_dnpiv_voice_search_network_err_msg, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                Snackbar.make(searchView, R.string.v_dnpiv_voice_search_no_input_msg, Snackbar.LENGTH_SHORT).show();
                break;
            default:
                // DO NOTHING
                break;
        }
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
        // DO NOTHING
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
        // Takes the first hypothesis and writes it straight into the search field, so the field
        // text is what stopRecording later searches. hasPartialResult becomes true whenever a
        // non-empty list arrives, even if its first entry is empty.
        java.util.ArrayList<String> resultList = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (resultList == null || resultList.isEmpty()) {
            return;
        }
        String str = resultList.get(0);

        if (str.length() > 0) {
            partialResultView = searchView.findViewById(R.id.search_src_text);
            partialResultView.setText(str);
        }
        hasPartialResult = true;
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
        // DO NOTHING
    }

    @Override
    public final void onResults(Bundle results) {
        // DO NOTHING
    }

    @Override
    public final void onRmsChanged(float rmsDB) {
        // DO NOTHING
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Saves the field text and a fresh list of every adapter row; onCreate and
        // LoadDataRunnable read the same preference key and file, so both sides must stay in step.
        final String keyword = searchView.getQuery().toString();
        getSharedPreferences("iv4_preference", Context.MODE_PRIVATE).edit()
            .putString("search_keyword", keyword).apply();
        List<CommentItem> list = new ArrayList<>();
        for (int i = 0; i < resultAdapter.getCount(); i++) {
            list.add(resultAdapter.getItem(i));
        }
        BridgeFileUtils.writeObjectFile(list, BridgeFileUtils.getSearchResultPath(getApplicationContext()));
    }

    @Override
    public final boolean onQueryTextChange(String newText) {

        // Swaps the close button and the voice item: a blank field shows voice search and disables
        // clear, while any text shows clear and hides voice. Returning true tells SearchView the
        // change was handled here.
        if (StringUtils.isBlank(newText)) {
            invisibleSearchViewCloseButton();
        } else {
            ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);

            if (closeBtn != null) {
                closeBtn.setImageResource(R.drawable.v_action_search_close);
                closeBtn.setEnabled(true);
                MenuItem voiceSearchItem = toolbar.getMenu().getItem(0);
                voiceSearchItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i = ZERO; i < grantResults.length; i++) {
            // DO NOTHING
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored instance closes itself instead of rebuilding the screen from saved state.
        finish();
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        startSearch(query);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        sendScreenTracker(getString(R.string.v_dnpiv_screen_name_search));
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        // Root touches hide the keyboard on down and report a click on up; returning false leaves
        // the event to normal handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // キーボードを隠す
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();

                if (view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;

            case MotionEvent.ACTION_UP:
                v.performClick();
                break;

            default:
                // DO NOTHING
                break;
        }
        return false;
    }

    /**
     * Returns true only when recognition is available and RECORD_AUDIO is granted. When the
     * permission is missing, it also starts the system request with code 1 and returns false, so
     * each check can raise the permission dialog as a side effect.
     */
    public final boolean checkRecordable() {

        // 音声入力が利用可能かどうか
        if (!SpeechRecognizer.isRecognitionAvailable(getApplicationContext())) {
            // 音声入力は利用不可
            return false;
        }

        // RECORD_AUDIOのパーミッション処理
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
            return false;
        }
        return true;
    }

    public final void stopRecording() {

        // 録音終了処理
        if (speechRecognizer != null && checkRecordable()) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        toolbar.getMenu().getItem(0).setEnabled(true);
        // Being offline takes priority. Next, a session with no usable partial text asks the user
        // to speak and shows the voice item again. Only otherwise is the field searched; e.g. a
        // partial result "Cat" written by onPartialResults leads to startSearch("Cat"), which
        // searches "cat".
        if (!DeviceLayoutInfo.isNetworkConnected(this)) {
            Snackbar.make(searchView, R.string.v_dnpiv_voice_search_offline_err_msg, Snackbar.LENGTH_SHORT).show();
        } else if (partialResultView == null || partialResultView.getText().toString().equals("") || !hasPartialResult) {
            Snackbar.make(searchView, R.string.v_dnpiv_voice_search_input_voice_msg, Snackbar.LENGTH_SHORT).show();
            MenuItem voiceSearchItem = toolbar.getMenu().getItem(0);
            voiceSearchItem.setVisible(true);

        } else {
            Snackbar.make(searchView, R.string.v_dnpiv_voice_search_end_msg, Snackbar.LENGTH_SHORT).show();
            startSearch(searchView.getQuery().toString());
        }
    }

    /**
     * 音声検索を実行します。
     */
    private final class MenuClickListener implements Toolbar.OnMenuItemClickListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // The voice item works as a toggle: a live recognizer means a session is running, so
            // the tap stops it.
            if (item.getItemId() == R.id.v_dnpiv_action_menu_search_voice_search_button) {

                checkRecordable();

                if (speechRecognizer != null) {
                    stopRecording();
                    return true;
                }
                // Disabled while the session is set up; hasPartialResult is reset so text from an
                // earlier session does not count.
                toolbar.getMenu().getItem(0).setEnabled(false);
                hasPartialResult = false;
                if (speechRecognizer == null && checkRecordable()) {
                    Snackbar.make(searchView, R.string.v_dnpiv_voice_search_recording_msg, Snackbar.LENGTH_INDEFINITE).show();
                    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(SearchActivity.this);
                    speechRecognizer.setRecognitionListener(SearchActivity.this);
                    final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                    // Partial results are requested because onResults ignores the final result;
                    // only onPartialResults fills the field.
                    intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                    // The recognizer already exists at this point, so going offline hands it to
                    // stopRecording, which destroys it and shows the offline message.
                    if (!DeviceLayoutInfo.isNetworkConnected(SearchActivity.this)) {
                        stopRecording();
                        return true;
                    }
                    speechRecognizer.startListening(intent);
                }
                toolbar.getMenu().getItem(0).setEnabled(true);
                return true;
            }
            // Taps on other items are left unconsumed.
            return false;
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            if (resultAdapter != null) {
                CommentItem item = resultAdapter.getItem(position);

                if (item != null) {
                    // Stops the running search and closes the engine's search session before
                    // leaving, then opens the page view with the original extras plus the hit's
                    // offset; CLEAR_TOP clears any screens above an existing page view in the
                    // task, and finish() removes this screen.
                    stopSearchThread();
                    IDifViewer pvManager = DifViewerManager.getV2Instance();
                    pvManager.endSearchText();
                    Intent pageView = new Intent();
                    pageView.putExtras(getIntent().getExtras());
                    pageView.setClass(SearchActivity.this, PageViewActivity.class);
                    pageView.putExtra("offset", item.offset);
                    pageView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(pageView);
                    finish();
                }
            }
        }
    }

    /**
     * Follows the engine's cursor protocol: start the text search, then for each hit read the
     * current result, post it and move after it, and finally end the search. The loop stops on
     * cancellation, on any nonzero code, on a result with a blank offset, or when the move leaves
     * 0 in its byte. endSearchText runs however the loop stopped, but not when the start call
     * failed.
     */
    private final class SearchRunnable implements Runnable {
        @Override
        public void run() {
            String            error              = null;
            boolean           found              = false;
            List<Integer>     errorCodeList      = new ArrayList<>();
            // Read once, so the whole run uses one query even if startSearch assigns a new one
            // meanwhile.
            String            besideQuery        = searchQuery;

            IDifViewer pvManager = DifViewerManager.getV2Instance();
            int startResultCode = pvManager.startSearchText(besideQuery, 0);
            startResultCode = (startResultCode == 0) ? ZERO : startResultCode;

            if (startResultCode != 0) {
                errorCodeList.add(startResultCode);
            } else {
                DifSearchTextResultInfo currentResult;
                ByteEx moveResult;
                while (!searchCancelled) {
                    currentResult = new DifSearchTextResultInfo();
                    int currentResultCode = pvManager.getSearchTextCurrentResult(currentResult);
                    currentResultCode = (currentResultCode == 0) ? ZERO : currentResultCode;

                    if (currentResultCode != 0) {
                        errorCodeList.add(currentResultCode);
                        break;
                    }

                    if (StringUtils.isBlank(currentResult.getOffset())) {
                        break;
                    }
                    found = true;
                    // Each hit is posted as its own message, so rows appear while the search
                    // continues; the handler builds the row on the UI thread.
                    final Message message = handler.obtainMessage(4096, ZERO, ZERO, currentResult);
                    handler.sendMessage(message);

                    moveResult = new ByteEx();
                    int moveResultCode = pvManager.moveSearchTextCurrentAfter(moveResult);
                    moveResultCode = (moveResultCode == 0) ? ZERO : moveResultCode;

                    if (moveResultCode != 0) {
                        errorCodeList.add(moveResultCode);
                        break;
                    }

                    if (moveResult.get() == 0) {
                        break;
                    }
                }

                int endResultCode = pvManager.endSearchText();
                endResultCode = (endResultCode == 0) ? ZERO : endResultCode;

                if (endResultCode != 0) {
                    errorCodeList.add(endResultCode);
                }
            }

            // The no-result dialog appears only for a search that ran to completion with nothing
            // found; a cancelled or failed search shows none.
            if (!found && errorCodeList.isEmpty() && !searchCancelled) {
                handler.sendEmptyMessage(4097);
            }

            // Only the first error code is reported; e.g. a failed move followed by a failed
            // endSearchText shows the move's code.
            if (!errorCodeList.isEmpty()) {
                error                = String.valueOf(errorCodeList.get(0));
                final Message message = handler.obtainMessage(4098, Integer.parseInt(error), ZERO);
                handler.sendMessage(message);
            }
            // Sent in every outcome, so the footer shown by startSearch is always hidden again.
            handler.sendEmptyMessage(20480);

            // Wakes any thread waiting on the activity's monitor, but only when the search was not
            // cancelled.
            if (!searchCancelled) {
                synchronized (SearchActivity.this) {
                    SearchActivity.this.notifyAll();
                }
            }
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed activity alive;
     * messages that arrive after it is collected are dropped.
     */
    public static final class SearchHandler extends Handler {
        public final WeakReference<SearchActivity> activityRef;

        public SearchHandler(SearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            SearchActivity activity = activityRef.get();
            int           result;

            try {
                if (activity != null) {
                    switch (msg.what) {
                        // 検索結果の追加
                        case 4096:
                            addSearchResult(activity, (DifSearchTextResultInfo) msg.obj);
                            break;

                        // 検索結果なし
                        case 4097:
                            activity.showMessageDialog(activity.getString(R.string.v_dnpiv_search_non_result));
                            break;

                        // 検索エラー
                        case 4098:
                            result = msg.arg1;
                            activity.showMessageDialog(DatabaseUtils.buildErrorMessage(activity, result, activity.getString(R.string.v_dnpiv_search_err_text)));
                            break;

                        // フッターを隠す
                        case 20480:
                            activity.footerView.setVisibility(View.GONE);
                            break;

                        // 保存済みの検索結果を追加
                        case 12288:
                            // The unchecked cast depends on LoadDataRunnable posting a List of
                            // CommentItem; saved rows are appended after any rows already listed.
                            List<CommentItem> list = (List<CommentItem>) msg.obj;

                            if (list != null) {
                                for (CommentItem item : list) {
                                    activity.resultAdapter.add(item);
                                }
                                activity.resultAdapter.notifyDataSetChanged();
                            }
                            break;

                        // プログレス表示
                        case 8192:
                            activity.showProgress();
                            break;

                        // プログレス非表示
                        case 8193:

                            if (activity.progressDialog != null) {
                                activity.progressDialog.dismiss();
                                activity.progressDialog = null;
                            }
                            break;

                        // 検索欄にフォーカスしキーボードを表示
                        case 16384:

                            TextView editText = activity.searchView.findViewById(R.id.search_src_text);
                            editText.setFocusable(true);
                            editText.requestFocus();
                            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(editText, 0);
                            break;

                        // 画面終了
                        case 39321:
                            activity.finish();
                            break;

                        default:
                            // DO NOTHING
                            break;
                    }
                }
            } catch (Throwable e) {
                // Any exception while handling a message shows an unexpected-error dialog and
                // passes code 39321 with this handler, the code the switch above maps to finish().
                activity.showMessageDialogWithHandler(DatabaseUtils.buildErrorMessage(activity, 4327679,
                    activity.getResources().getString(R.string.v_dnpiv_ui_err_unexpected_failed)), 39321, activity.handler);
            }
        }
    }

    /**
     * Runs once per creation on its own thread. The progress show and hide messages bracket the
     * file read, and the hide is sent from finally so the dialog closes even if reading throws.
     * Because one looper handles the messages in order, the restored rows are added before the
     * progress closes. A null read result posts an empty list, which adds nothing.
     */
    private final class LoadDataRunnable implements Runnable {
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            handler.sendEmptyMessage(8192);
            try {
                final Context context = getApplicationContext();
                List<CommentItem> list = new ArrayList<>();
                Object searchResult = BridgeFileUtils.readObjectFile(BridgeFileUtils.getSearchResultPath(context));
                if (searchResult != null) {
                    list = (List<CommentItem>) searchResult;
                }
                final Message message = handler.obtainMessage(12288, list);
                handler.sendMessage(message);
            } finally {
                handler.sendEmptyMessage(8193);
            }
        }
    }

    /**
     * Builds one row from an engine result on the UI thread. The offset is converted to a page
     * label; any nonzero conversion code leaves the label empty instead of dropping the hit, so a
     * row can have text and an offset but no page number. Adding and notifying for each hit keeps
     * the list live during long searches.
     */
    public static void addSearchResult(SearchActivity self, DifSearchTextResultInfo resultInfo) {
        int           result;
        StringEx pageNumber = new StringEx();

        result = BridgeFileUtils.convertOffsetToPage(resultInfo.getOffset(), pageNumber);

        if (result != 0) {
            pageNumber.set("");
        }

        CommentItem searchResult = new CommentItem();

        searchResult.offset = resultInfo.getOffset();
        searchResult.title  = resultInfo.getTitleBuf();
        searchResult.pageNumber = pageNumber.get();
        searchResult.text   = resultInfo.getTextBuf();
        self.resultAdapter.add(searchResult);
        self.resultAdapter.notifyDataSetChanged();
    }
}
