/*
 * Provides a full-text search screen over the open book, using the MeclSession held in AppSession.
 * Submitting a query calls searchFullText twice: first with null arrays to get the hit count, then
 * with arrays of that size to collect start and end text positions. These become SearchHit entries
 * in the shared results list, which SearchResultAdapter renders as a page label, a percent
 * position and an alt-text marker. Tapping a hit returns its range through finishWithResult;
 * backing out returns -1, -1 with the current query. Voice input feeds partial recognition results
 * into the SearchView as submitted queries, which re-runs the search.
 */
package jp.co.dalvozo.mcbook;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mecl.MeCL;

import unnamed.BookContext;
import unnamed.DeviceUtils;
import unnamed.FontSettings;
import unnamed.PageIndex;

/*
 * 本文検索に使用するクラス
 */
public class SearchTextActivity extends BaseActivity implements RecognitionListener {

    /**
     * Taken once from AppSession.INSTANCE.store in onCreate. When it is null, submitting a
     * query runs no search and sets no adapter.
     */
    public MeclSession searcher = null;

    /**
     * Comes from the CONTENT_SIZE extra (default 1) and is the denominator for each hit's percent
     * position in the adapter.
     */
    public int contentSize = 0;
    /**
     * Seeded from the SEARCH_WARD extra, then overwritten on every text change, submit and
     * collapse; it is what the caller gets back.
     */
    public String searchWord = "";
    public SearchView searchView = null;

    /**
     * Its adapter reads the results list, so a list position is also an index into results.
     */
    public ListView resultList;

    /**
     * Visible only while the query is empty; text changes toggle it.
     */
    public MenuItem voiceSearchItem;
    /**
     * Non-null means a recognition session exists; the voice button uses this to choose between
     * start and stop.
     */
    public SpeechRecognizer speechRecognizer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getDelegate().setContentView(R.layout.mor_search_text);
        setInsets(findViewById(R.id.mor_search_text_layout));

        speechRecognizer = null;

        final ActionBar actionBar = getDelegate().getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        }

        // Clears the fullscreen flag so the window shows the system bars while the search field
        // and keyboard are up.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        resultList = (ListView) findViewById(R.id.mor_search_text_results_list);
        resultList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Positions index results directly, because the adapter was built on that
                        // same list.
                        SearchHit hit = (SearchHit) results.get(position);
                        finishWithResult(hit.start, hit.end, searchWord);
                    }
                });

        Intent intent = getIntent();
        // Falls back to 1 when the extra is missing, which keeps the percent calculation's
        // denominator non-zero.
        this.contentSize = intent.getIntExtra(
                "CONTENT_SIZE",
                1);
        this.searchWord = intent
                .getStringExtra("SEARCH_WARD");

        applyRequestedOrientation(intent);

        // Read once here; a session stored in AppSession later is not picked up by this activity.
        searcher = AppSession.INSTANCE.store;

        // ハードウェア戻るボタンの動作
        final SearchBackCallback prevPageListener = new SearchBackCallback(this);
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, prevPageListener);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getDelegate().getMenuInflater().inflate(R.menu.mor_action_menu_search_text, menu);

        final MenuItem searchMenuItem = menu.findItem(R.id.mor_options_menu_search_view);

        // Buttons for searchView
        MenuItemCompat.setActionView(searchMenuItem, searchView = new SearchView(this, null, R.attr.searchViewStyle));
        // The field now holds the new SearchView, and it is set as the item's action view a second
        // time directly on the item.
        searchMenuItem.setActionView(searchView);

        // This local shadows the field, which is why the lines after it use this.searchView.
        View searchView = this.searchView.findViewById(R.id.search_src_text);
        if (searchView instanceof SearchView.SearchAutoComplete) {
            ((SearchView.SearchAutoComplete)searchView).setHintTextColor(Color.WHITE);
        }
        this.searchView.setIconifiedByDefault(true);
        // Expanding at once shows the query field as soon as the menu is built, instead of behind
        // an icon.
        MenuItemCompat.expandActionView(searchMenuItem);

        // Buttons for voiceSearch
        voiceSearchItem = menu.findItem(R.id.mor_options_menu_voice_search);
        voiceSearchItem.setVisible(true);
        voiceSearchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The return value is ignored here; when permission is missing this only starts
                // the system request, and startVoiceRecognition checks again before creating a
                // recognizer.
                ensureRecordPermission();
                if (speechRecognizer != null) {
                    stopVoiceRecognition();
                } else {
                    startVoiceRecognition();
                }
                return true;
            }
        });

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        this.searchView.setSearchableInfo(searchableInfo);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String keyword) {
                searchWord = keyword;
                if (searchWord != null && searchWord.length() != 0) {

                    // The adapter is detached before results is cleared, because the adapter holds
                    // that same list.
                    resultList.setAdapter(null);
                    results.clear();

                    if (searcher != null && searchWord != null
                            && searchWord.length() != 0) {
                        int count;
                        // A closed session counts as zero hits, which leads to the not-found
                        // dialog.
                        if (searcher.isOpened()) {
                            try {
                                // Passing null arrays returns only the number of matches; an
                                // IllegalStateException is treated as zero hits.
                                count = searcher.mecl.searchFullText(searchWord, null, null, true);
                            } catch (IllegalStateException ex) {
                                ex.printStackTrace();
                                count = 0;
                            }
                        } else {
                            count = 0;
                        }
                        if (count <= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SearchTextActivity.this);
                            builder.setMessage(getString(R.string.mor_search_text_message_not_found));
                            builder.setPositiveButton(R.string.mor_ok, null);
                            builder.show();
                        } else {
                            // Arrays are sized from the first pass, and the second pass with the
                            // same word fills them.
                            int starts[] = new int[count];
                            int ends[] = new int[count];
                            if (searcher.isOpened()) {
                                try {
                                    searcher.mecl.searchFullText(searchWord, starts, ends, true);
                                } catch (IllegalStateException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Example: count 2 yields hits (starts[0], ends[0]) and (starts[1],
                            // ends[1]) in the order the engine returned them.
                            for (int i = 0; i < count; ++i)
                                results.add(new SearchHit(starts[i], ends[i]));
                        }
                    }

                    // The adapter is set even when there are no hits, so a search with no matches
                    // shows an empty list instead of stale results.
                    if (searcher != null) {
                        ListAdapter adapter = new SearchResultAdapter(
                                SearchTextActivity.this, searcher,
                                contentSize, results);
                        resultList.setAdapter(adapter);

                        if (results.size() > 0 && SearchTextActivity.this.searchView != null) {
                            hideKeyboard();
                        }
                    }
                }

                // キーボードを閉じる
                hideKeyboard();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false lets the SearchView carry out its default handling, such as
                // suggestions, after this bookkeeping.
                searchWord = newText;

                // Hide first, then show again only for an empty query, so the voice button appears
                // only while there is nothing typed.
                voiceSearchItem.setVisible(false);
                if (searchWord == null || searchWord.length() == 0) {
                    voiceSearchItem.setVisible(true);
                }
                return false;
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the longer screen side so the field can span the full width in either orientation;
        // on a 1080×2400 screen it gets 2400.
        this.searchView.setMaxWidth(Math.max(metrics.widthPixels, metrics.heightPixels));

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the field ends the screen without a selection, returning -1, -1 and
                // the typed query; returning false suppresses the collapse itself.
                searchWord = SearchTextActivity.this.searchView.getQuery()
                        .toString();
                finishWithResult(-1, -1, searchWord);
                return false;
            }

        });

        this.searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // Submitting here runs the search straight away for the word passed in by the caller.
        this.searchView.setQuery(searchWord, true);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The Up button leaves like a collapse does: no hit range, but the current query is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (searchView != null) {
                    searchWord = searchView.getQuery().toString();
                }
                finishWithResult(-1, -1, searchWord);
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 検索キーは無視する
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Consuming the hardware search key keeps it from starting another search UI over this
            // one.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when recognition exists on the device and RECORD_AUDIO is already granted.
     * When permission is missing, it starts a request with code 1 and returns false. The result of
     * that request is only forwarded to super, so the user has to tap the voice button again once
     * access is granted.
     */
    public final boolean ensureRecordPermission() {

        if(!SpeechRecognizer.isRecognitionAvailable(getApplicationContext())) {
            // Speech Recognition is not available in the device.
            return false;
        }
        else if(ContextCompat.checkSelfPermission(SearchTextActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Speech Recognition is NO permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    1);
            return false;
        }

        // Speech Recognition is already available.
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Set by onPartialResults; stopVoiceRecognition reads it to choose between the finished
     * message and the prompt to speak again.
     */
    public boolean partialResultReceived = false;
    /**
     * Disables the voice item during setup and re-enables it at the end. A recognizer is created
     * only when none exists and permission is granted. Partial results are requested so that
     * onPartialResults can push text into the query while the user speaks.
     */
    public final void startVoiceRecognition() {
        voiceSearchItem.setEnabled(false);
        partialResultReceived = false;

        if (speechRecognizer == null && ensureRecordPermission()) {
            Snackbar.make(findViewById(R.id.mor_search_text_layout), R.string.mor_voice_search_recording_msg, Snackbar.LENGTH_INDEFINITE).show();

            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this); // Recognizer作成
            speechRecognizer.setRecognitionListener(this); // コールバックを登録

            // 音声認識 Intent インスタンス作成
            Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); // 自由に発話
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName()); // パッケージ情報
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

            // When DeviceUtils.isOffline returns false, the new recognizer is torn down by
            // stopVoiceRecognition before it listens; that method also re-enables the item and
            // shows its message.
            if (!DeviceUtils.isOffline(this)) {
                stopVoiceRecognition();
                return;
            }

            speechRecognizer.startListening(recognizerIntent); // 音声認識開始
        }
        voiceSearchItem.setEnabled(true);
    }

    /**
     * Releases the recognizer only when one exists and the permission check passes, then picks one
     * Snackbar. The offline-error text is shown when DeviceUtils.isOffline returns false. The end
     * text is shown when the query is non-empty and a partial result arrived. Otherwise the prompt
     * text is shown and the voice item becomes visible again.
     */
    public final void stopVoiceRecognition() {
        if(speechRecognizer != null && ensureRecordPermission()) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        voiceSearchItem.setEnabled(true);

        if (!DeviceUtils.isOffline(this)) {
            Snackbar.make(findViewById(R.id.mor_search_text_layout), R.string.mor_voice_search_offline_err_msg, Snackbar.LENGTH_SHORT).show();
        } else if (!searchView.getQuery().toString().equals("") && partialResultReceived) {
            Snackbar.make(findViewById(R.id.mor_search_text_layout), R.string.mor_voice_search_end_msg, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(findViewById(R.id.mor_search_text_layout), R.string.mor_voice_search_input_voice_msg, Snackbar.LENGTH_SHORT).show();
            voiceSearchItem.setVisible(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppSession.INSTANCE.syncState.logScreenView(
                getString(R.string.mor_fa_screen_of_search));
    }

    @Override
    public final void onDestroy() {
        // Releases the recognizer if a session was still open when the screen closes.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {

    }

    @Override
    public final void onBeginningOfSpeech() {

    }

    @Override
    public final void onRmsChanged(float rmsdB) {

    }

    @Override
    public final void onBufferReceived(byte[] buffer) {

    }

    @Override
    public final void onEndOfSpeech() {
        // End of speech closes the session; the query has already been set by partial results.
        stopVoiceRecognition();
    }

    @Override
    public final void onError(int error) {
        // The session is torn down before the message, so each error also ends recognition; codes
        // not listed show only the Snackbar from stopVoiceRecognition.
        stopVoiceRecognition();

        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_NETWORK:
                Snackbar.make(findViewById(R.id.mor_search_text_layout), R.string.mor_voice_search_network_err_msg, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_SERVER:
            case SpeechRecognizer.ERROR_CLIENT:
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                Snackbar.make(findViewById(R.id.mor_search_text_layout), R.string.mor_voice_search_get_result_err_msg, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                Snackbar.make(findViewById(R.id.mor_search_text_layout), R.string.mor_voice_search_no_input_msg, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                Snackbar.make(findViewById(R.id.mor_search_text_layout), R.string.mor_voice_search_no_match_result_msg, Snackbar.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:  // 端末が録音権限を持っていない
                Snackbar.make(findViewById(R.id.mor_search_text_layout), R.string.mor_voice_search_no_permission_err_msg, Snackbar.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    @Override
    public final void onResults(Bundle results) {

    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
        // Only the first candidate is used, and it is submitted, so every partial result runs a
        // fresh full-text search.
        ArrayList<String> recognitionResult = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (recognitionResult == null || recognitionResult.isEmpty()) return;
        String partialText = recognitionResult.get(0);
        if (partialText.length() > 0) searchView.setQuery(partialText, true);
        partialResultReceived = true;
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {

    }

    /**
     * Raw list of SearchHit that the adapter holds by reference, so clearing or filling it changes
     * what the list shows.
     */
    public final ArrayList results = new ArrayList();

    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * from.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Always reports RESULT_OK; a start and end of -1 mean that no hit was chosen. On Android 15
     * and later, finish runs through hideSoftInputThen instead of immediately.
     */
    public final void finishWithResult(int start, int end, String searchWord) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_SELECT_START",
                start);
        intent.putExtra(
                "RESULT_SELECT_END",
                end);
        intent.putExtra(
                "RESULT_SELECT_SEARCH_WORD",
                searchWord);
        setResult(RESULT_OK,
                intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            hideSoftInputThen(this::finish);
        } else {
            finish();
        }
    }

    /**
     * Renders each SearchHit as a row with a page label, a percent position and an alt-text
     * marker. The two page and font values are taken from AppSession's reader when the adapter is
     * built and stay null if there is none.
     */
    public static final class SearchResultAdapter extends BaseAdapter {

        public final Context context;
        public final MeclSession searcher;
        public final int contentSize;
        /**
         * The same list object as the activity's results, not a copy.
         */
        public final List<SearchHit> hits;

        public FontSettings pageSettings = null;
        public PageIndex fontSettings = null;

        public SearchResultAdapter(Context context, MeclSession searcher,
                int contentSize, ArrayList hits) {
            this.context = context;
            this.searcher = searcher;
            this.contentSize = contentSize;
            this.hits = hits;

            final BookContext bookContext = AppSession.INSTANCE.reader;
            if (bookContext != null) {
                pageSettings = bookContext.fontSettings;
                fontSettings = bookContext.pageIndex;
            }

        }

        @Override
        public int getCount() {
            return hits.size();
        }

        @Override
        public Object getItem(int position) {
            return hits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given and inflates a new one only on first use.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.mor_search_text_result_list_item, null);
            }

            SearchHit hit = hits.get(position);

            View view = convertView
                    .findViewById(R.id.mor_search_text_result_list_title);
            if (view instanceof TextView) {
                // Derives the page label from the hit's start position.
                String pageLabel = PageLabelResolver.pageLabel(
                        searcher, pageSettings, fontSettings, hit.start, false);
                ((TextView) view).setText(pageLabel);
            }

            view = convertView
                    .findViewById(R.id.mor_search_text_result_list_position);
            if (view instanceof TextView) {
                // Computes the percent position from the hit's start and the content size, for
                // example start 500 of 1000.
                String percent = PositionFormatter.getPercentText(
                        context, hit.start, contentSize);
                ((TextView) view).setText(percent);
            }

            view = convertView
                    .findViewById(R.id.mor_search_text_result_list_alt);
            if (view != null) {
                // 検索結果の範囲に画像の代替テキストが含まれるか
                boolean existAltInSentence = false;
                // The marker is shown when the hit range overlaps either an image command's text
                // range or its alt-text range. Example: a hit at 10..15 and an image command at
                // 14..20 overlap, because 15 >= 14 and 10 <= 20.
                MeCL.FindAlttextResult[] altResults = searcher.getFindAlttextResults();
                if (altResults != null) {
                    for (MeCL.FindAlttextResult altResult : altResults) {
                        if (altResult.targetCommandType == MeCL.FindAlttextResult.MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_IMG
                                && (hit.end >= altResult.targetCommandBeginTextNo && hit.start <= altResult.targetCommandEndTextNo
                                || hit.end >= altResult.alttextBeginTextNo && hit.start <= altResult.alttextEndTextNo)) {
                            existAltInSentence = true;
                            break;
                        }
                    }
                }
                // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or
                // not it shows.
                view.setVisibility(existAltInSentence ? View.VISIBLE : View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * An inner class, so each hit also keeps a reference to the activity that created it.
     */
    public final class SearchHit {
        public final int start;
        public final int end;

        public SearchHit(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
