/*
 * Shows one book's detail page, starting from the BookItem passed in the "EXTRA_BOOK" intent extra
 * and refreshing it through DetailContentUpdateAsyncTask on every onResume. The task's result
 * comes back to onCompleteDetailContentUpdate, which writes the updated item back into the same
 * extra and passes it to DetailContentView. That extra is therefore the shared current state, read
 * by updateInfo and returned by finishActivity. onRead decides whether the book may be opened:
 * format checks first, then the registration prompt, then an optional Wi-Fi confirmation before
 * preViewer.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import jp.co.seldevex.eps.ebook_app.android.async.DetailContentUpdateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.view.DetailContentView;

import unnamed.PriceType;
import unnamed.SafeToast;
import unnamed.StringUtils;
import unnamed.BookItem;
import unnamed.AppSettings;
import unnamed.ThumbnailPaths;

/**
 * 書籍詳細ページの表示と閲覧を行う
 */
public class DetailContentActivity extends BaseDownloadActivity implements DetailContentUpdateAsyncTask.OnDetailContentUpdateListener, DetailContentView.OnDetailContentViewListener {
    /**
     * 書籍詳細ページ用View
     */
    private DetailContentView _view = null;

    /**
     * 書籍詳細情報更新AsyncTask
     */
    private DetailContentUpdateAsyncTask _updateTask = null;

    /**
     * 初期化
     */
    private void initialize() {
        // ツールバーの初期化
        this.initializeToolbar();

        // インテントから書籍情報を取り出す
        Intent intent = getIntent();
        // A missing extra gives null, and the activity finishes before the toolbar listener is the
        // only setup done and the view is never fetched.
        BookItem item = (BookItem) intent.getSerializableExtra("EXTRA_BOOK");

        // 項目の取り出しに失敗した場合は終了
        if (item == null) {
            finish();
            return;
        }

        // 書籍詳細ページ用Viewの取得
        _view = (DetailContentView) this.getAQuery().id(R.id.h_detail_content_layout_parent).getView();
        _view.initialize(this);

        onBackPressedCallback();
    }

    /**
     * ツールバーの初期化
     */
    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) this.getAQuery().id(R.id.h_toolbar).getView();

        this.setToolbar(toolbar);
        toolbar.setTitle(R.string.h_toolbar_title_detail);

        this.setToolbarNavigationType(2);
        // The navigation button and the back callback below follow the same rule: ignored while
        // isLaunchingViewer() is true, otherwise the activity ends with RESULT_OK.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ビューア起動中は戻る押下不可
                if (isLaunchingViewer()) {
                    return;
                }
                finishActivity(RESULT_OK);
            }
        });
    }

    /**
     * 戻る処理のコールバックを登録します。
     */
    private void onBackPressedCallback() {
        // Enabled from the start, and registered with this activity as lifecycle owner, so the
        // dispatcher drops it when the activity is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                //ビューア起動中は戻る押下不可
                if (isLaunchingViewer()) {
                    return;
                }
                finishActivity(RESULT_OK);
            }
        };

        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * 指定の書籍を閲覧するときに会員登録を促すか否か判定する
     *
     * @param item 登録要否を確認したい書籍
     * @return 会員登録を促す場合はtrue、促さない場合はfalse
     */
    private boolean shouldConfirmRegister(BookItem item) {
        // Free books never trigger the prompt; any other purchase type prompts unless memberStatus
        // is 2.
        if (item.getPurchaseType() == PriceType.FREE) {
            // 無料コンテンツの場合
            return false;
        }

        return AppSettings.getInstance(this).memberStatus != 2;
    }

    /**
     * 書籍情報を更新する
     */
    private void updateInfo() {
        Intent intent = getIntent();

        BookItem item = (BookItem) intent.getSerializableExtra("EXTRA_BOOK");

        // Only a task still RUNNING blocks a new one, so repeated resumes during a fetch do not
        // start parallel updates, while a finished task is simply replaced.
        if (_updateTask != null && _updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            // 既に動作中のタスクがある場合は何もしない
            return;
        }

        _updateTask = new DetailContentUpdateAsyncTask(this, this);

        // Parameters go to the task in the order bookId, then contentId.
        String[] params = {item.getBookId(), item.getContentId()};

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
        // the default serial executor.
        _updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void finishActivity(int result) {
        Intent intent = new Intent();
        // The result carries the current "EXTRA_BOOK", which is the refreshed item once an update
        // has completed, so the caller receives the latest book data rather than the item it
        // passed in.
        intent.putExtra("EXTRA_BOOK", getIntent().getSerializableExtra("EXTRA_BOOK"));
        setResult(result, intent);

        finish();
    }

    /**
     * 書籍詳細ページの表示情報更新完了時に呼び出される
     *
     * @param item 更新された書籍情報
     */
    @Override
    public void onCompleteDetailContentUpdate(BookItem item) {
        if (item == null) {
            // アイテムが取得できなかった場合
            finishActivity(RESULT_OK);
            return;
        }

        // Intentのデータを更新する
        getIntent().putExtra("EXTRA_BOOK", item);

        // サムネイルパスを取得
        ThumbnailPaths paths = new ThumbnailPaths(this);

        // 表示項目を更新する
        _view.setItem(item, paths);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h_activity_detail_content);
        setCurrentActivityNumber(9);

        setInsets(findViewById(R.id.root_detail_content), findViewById(R.id.detail_content_status_bar_placeholder));

        this.initialize();

        addAllowDownloadTarget(64);
    }

    /**
     * 閲覧ボタン押下時の処理
     *
     * @param item 閲覧対象の書籍データ
     */
    @Override
    public void onRead(BookItem item) {
        // Checks run in a fixed order. XMDF format ends the call first, so an XMDF book never
        // reaches the registration prompt: a purchased one gets a toast and any other gets an
        // alert.
        if (item.isXmdfFormat()) {
            // XMDF形式は閲覧不可
            if (item.getPurchaseType() == PriceType.PURCHASE) {
                SafeToast.show(this, 1, this.getString(R.string.h_msg_download_not_mounted_viewer_content));
                return;
            }
            showAlertMessage(this.getString(R.string.h_msg_download_not_mounted_viewer_content_free));
            return;
        }

        // 書籍の状況判定
        if (shouldConfirmRegister(item)) {
            // 登録確認を表示
            showAlertMessage(this.getString(R.string.h_msg_recommend_login_confirm));
            return;
        }

        // Example: for a non-XMDF DIVF4 book where shouldConfirmRegister is false and
        // shouldRecommendWifi is true, preViewer runs only when the dialog invokes the supplied
        // click listener. If shouldRecommendWifi is false, the same book goes straight to
        // preViewer.
        if (StringUtils.equalsIgnoreCaseNonBlank(item.getFormat(), "DIVF4") && shouldRecommendWifi(item)) {
            showWifiRecommendConfirmationDialog(item, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    preViewer(item);
                }
            }, null);
            return;
        }

        preViewer(item);
    }

    /**
     * 画面表示時の処理
     */
    @Override
    public void onResume() {
        // updateInfo runs on every resume, including the first one after onCreate, so the detail
        // view is refreshed each time the screen returns to the foreground.
        super.onResume();

        // 書籍情報の更新
        updateInfo();

        sendScreenTracker(this.getString(R.string.h_screen_name_detail_content));
    }
}
