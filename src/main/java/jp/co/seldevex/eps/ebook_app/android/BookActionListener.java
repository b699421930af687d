/*
 * Dialog click handler that runs a book action for the stored book on a new thread. A main-looper
 * Handler is passed into the task so the work can return to the UI thread. The first-page path
 * resets the book and then posts a DispatchTask with code 2 through that handler.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import unnamed.BookActionTask;
import unnamed.BookItem;
import unnamed.DispatchTask;

public class BookActionListener
implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final BookItem book;

    public BookActionListener(final BaseActivity activity, final BookItem book) {
        this.activity = activity;
        this.book = book;
    }

    /**
     * Static wrappers that let outside tasks call the private actions of a given listener.
     */
    public static void runFirstPageActionFor(final BookActionListener onClickListener, final BookItem book, final Handler handler) {
        onClickListener.runFirstPageAction(book, handler);
    }

    public static void runViewerActionFor(final BookActionListener onClickListener, final BookItem book) {
        onClickListener.runViewerAction(book);
    }

    private void runViewerAction(final BookItem book) {
        BaseActivity.executeViewerFor(this.activity, book);
    }

    /**
     * Runs on the caller's thread. The follow-up DispatchTask is queued on the handler's thread
     * instead.
     */
    private void runFirstPageAction(final BookItem book, final Handler handler) {
        BaseActivity.updateToFirstPageFor(this.activity, book);
        handler.post(new DispatchTask(2, this, book));
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        final Looper mainLooper = Looper.getMainLooper();
        final Handler handler = new Handler(mainLooper);
        final BookItem book = this.book;
        // 別スレッドで処理し、完了後にメインスレッドへ戻す
        final BookActionTask task = new BookActionTask(this, book, 0, handler);
        new Thread(task).start();
    }
}
