/*
 * Callback that passes the clicked item of type T to the receiver.
 */
package jp.co.seldevex.eps.ebook_app.android.listener;

import androidx.annotation.NonNull;

public interface ClickListener<T> {
    void onClick(@NonNull T selectedBook);
}
