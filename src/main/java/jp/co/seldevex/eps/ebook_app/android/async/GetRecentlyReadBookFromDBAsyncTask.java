/*
 * Looks up the most recently read book in the bookshelf database on a single-thread executor and
 * hands it to a listener on the main thread. The worker reads recent entries through
 * TableAccessor, resolves each one to a BookItem and stores it in the shared _book field. On
 * DataAccessException it posts an error dialog, shown only if the activity is still alive. After
 * the lookup or the handled exception, it posts the listener call with whatever _book holds, which
 * is null when nothing was resolved.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.AppSettings;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.BookItem;
import unnamed.DataAccessException;
import unnamed.DownloadUtil;
import unnamed.TableAccessor;

public class GetRecentlyReadBookFromDBAsyncTask extends AbstractProgressRunnableTask {
    private final WeakReference<Activity> _activityWeakReference;

    private final GetRecentlyReadBookFromDBListener _listener;
    private final Handler _mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Created per task in the constructor; execute submits one runnable and then shuts the
     * executor down, so each instance can run its work once and a second submit would be rejected.
     */
    ExecutorService _executorService;

    SQLiteDatabase db = null;
    /**
     * Written by the worker thread and read in the posted listener callback; stays null if no
     * recent book resolves.
     */
    BookItem _book = null;

    public interface GetRecentlyReadBookFromDBListener {
        void onCompleteRecentlyReadBook(BookItem book);
    }

    public GetRecentlyReadBookFromDBAsyncTask(Activity activity, GetRecentlyReadBookFromDBListener listener) {
        _activityWeakReference = new WeakReference<>(activity);
        _listener = listener;
        _executorService = Executors.newSingleThreadExecutor();
    }

    // DBを使って本棚の最近読んだ本を取得する。

    public final class LoadRecentlyReadRunnable implements Runnable {

        private LoadRecentlyReadRunnable() {
        }

        @Override
        public void run() {
            try {
                // The activity is held weakly and read again at each use.
                SQLiteOpenHelper dbHelper = BookDatabaseHelper.getInstance(_activityWeakReference.get());
                db = dbHelper.getReadableDatabase();

                AppSettings settings = AppSettings.getInstance(_activityWeakReference.get());
                // A memberStatus of 1 selects the "#Samples" shelf for the initial search; any
                // other value uses the user id as the shelf name.
                int mode = settings.memberStatus;
                String shelfName = mode == 1 ?
                        "#Samples" : settings.userId;

                TableAccessor accessor = new TableAccessor(db, 0);
                ArrayList<BookContentInfo> recentlyBooks = accessor.findRecentBooks(mode, shelfName);
                // _book is reassigned for each entry, so it ends as the lookup result for the last
                // one in the list.
                for (BookContentInfo bookInfo : recentlyBooks) {
                    // サンプルは別の本棚から選ぶ
                    if (bookInfo.freeSheet == 1) {
                        // Entries with freeSheet equal to 1 are looked up on the "#Samples" shelf.
                        shelfName = "#Samples";
                    }

                    _book = BookItem.findBook(_activityWeakReference.get(), shelfName, bookInfo.bookId);
                }
            } catch (DataAccessException de) {
                // 表面化する例外はエラーとしてユーザメッセージ表示
                _mainThreadHandler.post(() -> {
                    // 表示先の生存確認
                    if (_activityWeakReference.get() == null ||
                            _activityWeakReference.get().isFinishing()) {
                        // 生存しない場合は何もせずに終了
                        return;
                    }

                    // 表示時点の言語環境
                    String errorText = _activityWeakReference.get().getString(R.string.h_msg_err_unexpected);

                    // エラーメッセージ
                    errorText = (String) DownloadUtil.getErrorMessage(_activityWeakReference.get(), de.code, errorText)
                            .message;

                    // スタイルを設定してアラートダイアログ表示
                    AlertDialog.Builder builder = new AlertDialog.Builder(_activityWeakReference.get(), R.style.AlertDialogTheme);
                    // The message comes from DownloadUtil for the exception's code, with the
                    // generic unexpected-error string passed as its default.
                    builder.setMessage(errorText);
                    builder.setPositiveButton(android.R.string.ok, null);
                    // Not cancelable, so only the OK button, which has no listener and just
                    // dismisses the dialog, closes it.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                });
            }

            // Posted after the try/catch, so the listener is called even when a
            // DataAccessException was handled, and it runs after any error dialog post because
            // both go through the same main-thread queue.
            _mainThreadHandler.post(() -> {
                // メインスレッドへ移す
                if (_listener != null) {
                    _listener.onCompleteRecentlyReadBook(_book);
                }
            });
        }
    }

    public void execute() {
        try {
            setStatus(Status.RUNNING);
            _executorService.execute(new LoadRecentlyReadRunnable());
        } finally {
            setStatus(Status.FINISHED);

            if (_executorService != null) {
                // shutdown still lets the already submitted runnable run to completion but accepts
                // no later work.
                _executorService.shutdown();
            }
        }
    }
}
