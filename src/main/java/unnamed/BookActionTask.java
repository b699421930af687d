package unnamed;

import android.os.Handler;

import jp.co.seldevex.eps.ebook_app.android.BookActionListener;

/**
 * The work a BookActionListener runs off the main thread for one book: kind 0 moves the book to
 * its first page, then opens it on the handler's (main) thread.
 */
public final class BookActionTask implements Runnable {
    public final BookActionListener listener;
    public final BookItem book;
    public final int kind;
    public final Handler handler;

    public BookActionTask(BookActionListener listener, BookItem book, int kind, Handler handler) {
        this.listener = listener;
        this.book = book;
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            BookActionListener.runFirstPageActionFor(this.listener, this.book, this.handler);
        }
    }
}
