/*
 * Handles a click on the message dialog's close control: saves HIDE to the setting when the box is
 * ticked, then dismisses the dialog and destroys its WebView.
 */
package jp.co.seldevex.dnpiv.activity;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import display.MessageDisplayState;
import displaymessage.DisplayMessageSetting;

/**
 * Close on the content's message: a ticked box keeps the message from showing again.
 */
public final class DisplayMessageCloseListener implements View.OnClickListener {
	public final CheckBox checkBox;
	public final DisplayMessageSetting setting;
	public final Dialog dialog;
	public final WebView webView;

	public DisplayMessageCloseListener(CheckBox checkBox, DisplayMessageSetting setting, Dialog dialog, WebView webView) {
		this.checkBox = checkBox;
		this.setting = setting;
		this.dialog = dialog;
		this.webView = webView;
	}

	@Override
	public final void onClick(View v) {
		// An unticked box saves nothing, so the stored state stays as it was.
		if (checkBox.isChecked()) {
			setting.save(MessageDisplayState.HIDE);
		}
		dialog.dismiss();
		// Destroyed after the dismiss, once the WebView is off screen; it must not be used after
		// this call.
		webView.destroy();
	}
}
