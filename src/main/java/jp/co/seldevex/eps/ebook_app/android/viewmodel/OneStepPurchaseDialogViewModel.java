/*
 * Holds the book name shown in a one-step purchase dialog, formatted through a string resource in
 * onCreate.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import android.content.Context;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class OneStepPurchaseDialogViewModel {

    private String _bookName = "";

    public final String get_bookName() {
        return this._bookName;
    }

    public final void set_bookName(String bookName) {
        this._bookName = bookName;
    }

    public void onCreate(Context context, String bookName) {
        // A null name keeps the previous value, which starts empty.
        if (bookName != null) {
            String formattedName = context.getString(R.string.h_one_step_purchase_book_name, bookName);
            this._bookName = formattedName;
        }

    }
}
