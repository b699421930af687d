/*
 * Dialog click listener that posts an empty message with a fixed code to a handler whenever a
 * button it is attached to is pressed.
 */
package jp.co.seldevex.dnpiv.activity;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * Messageを送信するダイアログ生成時に指定するリスナー。
 */
public final class SendMessageClickListener implements DialogInterface.OnClickListener {

    public final Handler handler;

    public final int what;

    /**
     * Messageを送信するリスナー。
     *
     * @param what Messageコード
     * @param handler Messageを取り扱うハンドラ
     */
    public SendMessageClickListener(int what, Handler handler) {
        this.handler = handler;
        this.what = what;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null handler turns the click into a no-op, so the dialog simply closes.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
