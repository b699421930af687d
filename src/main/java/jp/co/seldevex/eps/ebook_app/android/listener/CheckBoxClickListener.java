/*
 * Callback that passes the item of type T whose check box was clicked.
 */
package jp.co.seldevex.eps.ebook_app.android.listener;

import androidx.annotation.NonNull;

public interface CheckBoxClickListener<T> {
    void onClickCheckBox(@NonNull T selectedItem);
}
