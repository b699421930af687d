package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.Viewer;

/**
 * The shelf's viewer for BOOK titles: starts LunaViewer on the content directory, with the
 * extras keyed by the vj_intent_dataname_* strings.
 */
public final class LunaViewerAdapter implements Viewer {
	private HashMap fontInfo;

	@Override
	public long showViewer(Context context, int requestCode, String contentPath, Map<String, Object> params) {
		Intent intent = new Intent(context, LunaViewer.class);
		intent.setData(Uri.fromFile(new File(contentPath)));
		putString(context, intent, R.string.vj_intent_dataname_shopid, params.get("shopID"));
		putString(context, intent, R.string.vj_intent_dataname_content_title, params.get("contentTitle"));
		putString(context, intent, R.string.vj_intent_dataname_content_author, params.get("contentAuthor"));
		putString(context, intent, R.string.vj_intent_dataname_content_publisher, params.get("contentPublisher"));
		putString(context, intent, R.string.vj_intent_dataname_cpmasterkey, params.get("masterKeyBook"));
		intent.putExtra(context.getString(R.string.vj_intent_dataname_nosync), Boolean.TRUE.equals(params.get("noSync")));
		((Activity) context).startActivityForResult(intent, requestCode);
		return 0;
	}

	private static void putString(Context context, Intent intent, int key, Object value) {
		if (value != null) {
			intent.putExtra(context.getString(key), value.toString());
		}
	}

	@Override
	public void setFontInfo(HashMap fontInfo) {
		this.fontInfo = fontInfo;
	}

	/** LunaViewer takes no close request from outside. */
	@Override
	public boolean handleClose(Context context, Intent closeIntent) {
		return false;
	}

	/**
	 * LunaViewer has no work to do on content outside its screen, so there is nothing to fail
	 * (MyNoteDetailUpdateAsyncTask reports a negative result as an error).
	 */
	@Override
	public int process(Context context, String contentPath, HashMap params) {
		return 0;
	}
}
