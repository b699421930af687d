package jp.co.seldevex.eps.ebook_app.android.listener;

/**
 * キーボードの表示状態が変わったを監視するインターフェスです
 */
public interface KeyboardVisibilityListener {
    /**
     * キーボードの表示状態が変わったときに実行されるコールバックです
     *
     * @param isVisible true:キーボードが表示されたとき false:キーボードが非表示になったとき
     */
    void onVisibilityChanged(boolean isVisible);
}
