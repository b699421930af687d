/*
 * Holds the formatted book name and amount text for a cancel dialog; onCreate fills both from
 * string resources, and the setters overwrite them directly.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import android.content.Context;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class EbookCancelDialogViewModel {
    private String _bookName = "";
    private String _amount = "";

    // region get/set field
    public final String get_bookName() {
        return this._bookName;
    }

    public final void set_bookName(String s) {
        this._bookName = s;
    }

    public final String get_amount() {
        return this._amount;
    }

    public final void set_amount(String s) {
        this._amount = s;
    }
    // endregion

    public final void onCreate(final Context context, final String bookName, final String amount) {
        // Both values are required, and if either is null, neither field changes and the earlier
        // or empty text stays.
        if(bookName != null && amount != null) {
            _bookName = context.getString(R.string.h_one_step_purchase_book_name, bookName);
            _amount = context.getString(R.string.h_amount_text, amount);
        }
    }
}
