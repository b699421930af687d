/*
 * Removes one book from one my-list on a worker thread and reports the outcome on the main thread.
 * execute shows the spinner, marks the task RUNNING and hands doInBackground to a fresh
 * single-thread executor. The result is posted through a main-looper Handler to onPostExecute,
 * which hides the spinner, marks the task FINISHED and calls the listener. Each posted callback
 * shuts its executor down after the executor's only job has finished.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BookItem;
import unnamed.MyList;

/**
 * マイリストからのコンテンツ削除非同期処理クラス
 */
public class MyListContentDeleteAsyncTask extends AbstractProgressRunnableTask {

    /**
     * Contextの弱参照
     */
    private final WeakReference<Context> _contextWeakReference;

    /**
     * コールバックリスナ
     */
    private final OnMyListContentDeleteListener _listener;


    public interface OnMyListContentDeleteListener {
        void onCompleteMyListContentDelete(int result, MyList myList, BookItem book);
    }

    /**
     * Carries the code returned by MyList.removeBook together with the list and the book. The list
     * is stored as myList.clone() and getMyList returns a further clone on each call, while the
     * book is passed through as given.
     */
    public static class MyListContentDeleteResult {
        private int _result;
        private MyList _myList = null;
        private BookItem _book = null;

        public MyListContentDeleteResult(int result, MyList myList, BookItem book) {
            _result = result;
            _myList = myList.clone();
            _book = book;
        }

        public int getResult() {
            return _result;
        }

        public MyList getMyList() {
            return _myList.clone();
        }

        public BookItem getBook() {
            return _book;
        }
    }

    /**
     * ハンドラ
     */
    private final Handler _handler;

    public MyListContentDeleteAsyncTask(Context context, OnMyListContentDeleteListener listener) {
        _contextWeakReference = new WeakReference(context);
        _listener = listener;
        _handler = new Handler(Looper.getMainLooper());
    }

    public void execute(final MyList myList, final BookItem book) {

        // A second execute while the first is still RUNNING is ignored, not queued. Once the
        // status is FINISHED, the same instance can be run again.
        if (getStatus() == Status.RUNNING) {
            return;
        }

        // バックグラウンド処理開始
        onPreExecute();

        // Each call creates its own executor. The captured task reference lets the lambdas reach
        // the private handler and the private methods.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final MyListContentDeleteAsyncTask task = this ;
        executor.execute(() -> {
            final MyListContentDeleteResult result;
            try {
                result = task.doInBackground(myList, book);
            } catch (Throwable e) {
                // On failure the failure handler is posted to the main thread and the worker
                // returns without rethrowing. onPostExecute is not called on this path.
                task._handler.post(() -> {
                    task.dismissProgressSpinner(task._contextWeakReference.get());
                    task.setStatus(Status.FINISHED);
                    executor.shutdown();
                });
                return;
            }
            task._handler.post(() -> {
                task.onPostExecute(result);
                executor.shutdown();
            });
        });
    }


    /**
     * Runs on the worker thread. The Context comes from the weak reference, can be null if it has
     * been collected, and is passed to removeBook as it is.
     */
    private MyListContentDeleteResult doInBackground(final MyList myList, final BookItem book) {
        final Context context = _contextWeakReference.get();
        int result = myList.removeBook(context, book);
        return new MyListContentDeleteResult(result, myList, book);
    }

    private void onPreExecute() {
        showProgressSpinner(_contextWeakReference.get());
        setStatus(Status.RUNNING);
    }

    private void onPostExecute(final MyListContentDeleteResult result) {
        // UIスレッドで実行される
        dismissProgressSpinner(_contextWeakReference.get());
        setStatus(Status.FINISHED);

        // A missing listener or a null result drops the outcome without a call. doInBackground
        // always returns a non-null result.
        if (_listener != null) {
            if (result != null) {
                _listener.onCompleteMyListContentDelete(
                        result.getResult(), result.getMyList(), result.getBook());
            }
        }
    }

}
