/*
 * Callback that passes the item of type T whose button was clicked.
 */
package jp.co.seldevex.eps.ebook_app.android.listener;

import androidx.annotation.NonNull;

/**
 * ボタンクリックを監視するインターフェスです
 */
public interface ButtonClickListener<T> {
    void onClickButton(@NonNull T selectedItem);
}
