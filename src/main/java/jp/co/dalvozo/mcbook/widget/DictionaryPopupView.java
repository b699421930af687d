/*
 * Popup that looks up a selected word and shows its article text in a WebView placed next to the
 * selection. showKeyword hides any current popup and records the anchor rectangle. It then either
 * reuses the cached HTML for the same word or starts a DictionaryDownloadTask, whose result
 * returns through lock.onCompleted, which strips markup into pageHtml. Both paths load about:blank
 * and set htmlPending; PopupWebViewClient loads pageHtml when that blank page finishes and fades
 * the popup in when the content finishes.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.Constants;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.MainActivity.MainActivityDictionaryListener;

import unnamed.DictionaryDownloadTask;
import unnamed.SearchUrlTemplates;

/**
 * 選択文字列に対して辞書を参照する際に表示するポップアップ
 */
public class DictionaryPopupView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

	public interface DictionaryPopupListener {
	}

	public DictionaryPopupListener listener = null;
	/**
	 * Height in pixels at the top of the visible window that the popup must stay below.
	 */
	public int toolbarHeight = 0;

	public final View popupView;
	/**
	 * keyword is the word being shown or fetched, while lastKeyword and pageHtml cache the last
	 * successful result.
	 */
	public String keyword = null;
	public String lastKeyword = null;
	public String pageHtml = null;
	public final Rect anchorRect = new Rect();
	public DictionaryDownloadTask extractTask = null;

	/**
	 * Set when a fade-out starts, so a showKeyword call while still invisible does not post
	 * another hide.
	 */
	public boolean fadingOut = false;
	/**
	 * True between loading about:blank and the page finish that loads pageHtml, which tells the
	 * blank page's finish apart from the content's finish.
	 */
	public boolean htmlPending = false;

	public DictionaryPopupView(Context context) {
		super(context);

		// The popup starts invisible and becomes visible only in onPageFinished, after content has
		// loaded.
		setVisibility(View.INVISIBLE);

		popupView = inflate(context, R.layout.mor_dictionary_popup, null);
		// Consuming touches on the popup keeps them from reaching the page beneath.
		popupView.setOnTouchListener(this);

		final View button;
		button = popupView.findViewById(R.id.mor_dictionary_popup_full_text);
		button.setOnClickListener(this);

		addView(popupView, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		final View view;
		view = popupView.findViewById(R.id.mor_dictionary_popup_webview);
		if (view instanceof WebView) {
			((WebView) view).setWebViewClient(new PopupWebViewClient());
		}
	}

	/**
	 * ポップアップの配置を変更する。
	 */
	public final void layoutPopup() {
		// 表示領域算出
		final Resources resources;
		final int popupWidth;
		final int popupHeight;
		final int popupMargin;
		resources = getResources();
		popupWidth = resources.getDimensionPixelSize(R.dimen.mor_dictionary_popup_width);
		popupHeight = resources.getDimensionPixelSize(R.dimen.mor_dictionary_popup_height);
		popupMargin = resources.getDimensionPixelSize(R.dimen.mor_dictionary_popup_margin);

		final RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		final Rect anchorRect;
		// The anchor is widened by popupMargin on every side so the popup keeps that gap from the
		// selection.
		anchorRect = new Rect(this.anchorRect.left - popupMargin, this.anchorRect.top - popupMargin,
				this.anchorRect.right + popupMargin, this.anchorRect.bottom + popupMargin);
		final Rect windowRect;
		windowRect = new Rect();
		getGlobalVisibleRect(windowRect);
		// The window top is moved down by the toolbar height so the popup is never placed under
		// the toolbar.
		windowRect.top += toolbarHeight;

		// First try: a popup above or below the selection. A break leaves this do-while(false) and
		// falls through to side placement.
		do {
			// 横長優先で表示
			if (anchorRect.centerY() < windowRect.centerY()) {
				// 下方に余裕があれば下へ表示
				if (windowRect.bottom - anchorRect.bottom < popupHeight) {
					// break横長
					break;
				}
				params.height = popupHeight;
				// The margin is measured from the parent top, so toolbarHeight is added back and
				// is also the minimum. For example, with window top 100 (toolbar included) and
				// anchor bottom 400, the margin is 400 − 100 + toolbarHeight.
				params.topMargin = Math.max(anchorRect.bottom - windowRect.top + toolbarHeight, toolbarHeight);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				// 上方に余裕があれば上へ表示
				if (anchorRect.top - windowRect.top < popupHeight) {
					// break横長
					break;
				}
				params.height = popupHeight;
				params.bottomMargin = Math.max(windowRect.bottom - anchorRect.top, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			// 幅が足りる場合のみ幅と左右位置を設定する
			if (popupWidth <= windowRect.width()) {
				params.width = popupWidth;
				if (anchorRect.centerX() < windowRect.centerX()) {
					// 左寄せ表示
					params.leftMargin = Math.max(anchorRect.centerX() - popupWidth / 2 - windowRect.left, 0);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					// 右寄せ表示
					params.rightMargin = Math.max(windowRect.right - (anchorRect.centerX() + popupWidth / 2), 0);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
			}
			popupView.setLayoutParams(params);
			return;
		} while (false);

		// 縦長優先
		do {
			if (windowRect.height() < popupHeight) {
				// 高さが足りなければ左右被りのみ
				break;
			}
			params.height = popupHeight;
			if (anchorRect.centerY() < windowRect.centerY()) {
				// 上方へ寄せ
				params.topMargin = Math.max(anchorRect.centerY() - popupHeight / 2 - windowRect.top + toolbarHeight, toolbarHeight);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				// 下方へ寄せ
				params.bottomMargin = Math.max(windowRect.bottom - (anchorRect.centerY() + popupHeight / 2), 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
		} while (false);
		params.width = popupWidth;
		// The popup goes on the side with more room: to the right of the selection when it lies in
		// the left half, otherwise to its left.
		if (anchorRect.centerX() < windowRect.centerX()) {
			// 選択範囲の右に表示
			params.leftMargin = anchorRect.right - windowRect.left;
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			// 選択範囲の左に表示
			params.rightMargin = windowRect.right - anchorRect.left;
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		popupView.setLayoutParams(params);
	}

	public void setDictionaryPopupListener(DictionaryPopupListener listener) {
		this.listener = listener;
	}

	public void setToolbarHeight(int toolbarHeight) {
		this.toolbarHeight = toolbarHeight;
	}

	public final void showKeyword(final String keyword, final Rect rect) {
		// The same keyword, including null twice, returns at once so repeated calls do not restart
		// the fetch.
		if (TextUtils.equals(this.keyword, keyword)) {
			return;
		}
		if (getVisibility() == VISIBLE) {
			setVisibility(INVISIBLE);
			fadingOut = true;
			final Animation animation;
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.mor_fade_out);
			animation.setAnimationListener(new DictionaryAnimationListener(this));
			startAnimation(animation);
		}
		else if (!fadingOut) {
			post(new DictionaryHideRunnable(this));
		}

		this.keyword = keyword;
		if (rect != null) {
			anchorRect.set(rect);
		}
		// The previous keyword's fetch is cancelled. onCompleted also checks for cancellation and
		// a matching title, so a late result is dropped.
		if (this.extractTask != null) {
			this.extractTask.cancel(true);
			this.extractTask = null;
		}
		// An empty or null keyword only hides the popup.
		if (!TextUtils.isEmpty(this.keyword)) {
			if (TextUtils.equals(this.keyword, this.lastKeyword)) {
				// キーワードが変わっていなければキャッシュしたものを表示する
				final String cachedKeyword;
				final String html;
				cachedKeyword = this.lastKeyword;
				html = this.pageHtml;
				this.lastKeyword = cachedKeyword;
				this.pageHtml = html;
				View view;
				view = findViewById(R.id.mor_dictionary_popup_keyword);
				if (view instanceof TextView) {
					((TextView)view).setText(cachedKeyword);
				}
				view = findViewById(R.id.mor_dictionary_popup_webview);
				if (view instanceof WebView) {
					((WebView)view).loadUrl("about:blank");
					htmlPending = true;
				}
			} else {
				final Locale locale = Constants.locale;
				// The keyword is appended as the titles parameter of the extract request.
				final String url = "https://ja.wikipedia.org/w/api.php?action=query&prop=extracts&format=xml&titles="
						+ this.keyword + "&redirects";
				this.extractTask = new DictionaryDownloadTask(url);
				this.extractTask.title = this.keyword;
				// The task reports back through lock.
				this.extractTask.listener = this.lock;
				this.extractTask.execute();
			}
		}
	}

	/**
	 * What the fetch task reports to: the popup it fills in.
	 */
	public class Listener {
		public final DictionaryPopupView owner = DictionaryPopupView.this;
	}

	public final Listener lock = new Listener() {
		/**
		 * HTML解析タスクのコールバック
		 * @param htmlSource HTMLソースコード
		 */
		void onCompleted(final String htmlSource) {
			final DictionaryDownloadTask task;
			task = extractTask;

			extractTask = null;
			// extractTask is cleared first; results from a cancelled task or for a keyword that
			// has since changed are then ignored.
			if (task.isCancelled() || !TextUtils.equals(keyword, task.title)) {
				return;
			}
			// A null source means the fetch failed. A toast is shown and keyword is cleared, so a
			// later showKeyword for the same word fetches again instead of returning early.
			if (htmlSource == null) {
				// エラー処理
				String msg;
				msg = getResources().getString(R.string.mor_error_dictionary_prepare);
				((MainActivityDictionaryListener)listener).activity.showToast(msg, null);

				// 表示キャンセル
				keyword = null;
			} else {
				// The strip runs in order: comments, jump-navigation divs, tables, reference
				// spans, classed spans and empty divs go first, and the br rules fold line breaks
				// into newlines. The br rules run last because the empty-div rule matches br tags
				// inside its own pattern.
				pageHtml = htmlSource.replaceAll(
						"<!--.+?-->", "") // コメント削除
						.replaceAll(
						"<div class=\"(?:.* )?mw-jump(?: .*)?\">.+?</div>", "") // 「案内」「検索」削除
						.replaceAll("<table class=\"(?:.* )?\">.+?</table>", "") // 表削除
						.replaceAll("<span class=\"(?:.* )?reference\">.+?<small>.+?</small></span>", "") // 参照個所削除
						.replaceAll("<span class=\"(?:.* )?\">.+?(?=<(?:div|ul|ol|h))", "<span>") // spanクラス削除
						.replaceAll("(?:<div class=\"(?:.* )?\">(?:\\s|(?:<br \\/>))*?</div>(?:\\s|(?:<br \\/>))*?)+(?=<(?:div|ul|ol|h))", "") // 空のdivタグを削除
						.replaceAll("<br \\/>\\s+(?=<(?:div|ul|ol|h))", "\n")
						.replaceAll("<br \\/>(?:\\s|(?:<br \\/>))*?", "\n") // 連続した改行文字は一つにまとめる
						.replaceAll("\\s?(?:(?:<br \\/>)|(?:<br>))\\s?", "\n") // 前後の改行文字は削除する
				;
				// lastKeyword is set only on success, so the cache path in showKeyword only ever
				// reuses fetched HTML.
				lastKeyword = keyword;
				final View view = findViewById(R.id.mor_dictionary_popup_webview);
				if (view instanceof WebView) {
					((WebView) view).loadUrl("about:blank");
					htmlPending = true;
				}
			}
		}
	};

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.mor_dictionary_popup_full_text:
				if (listener != null) {
					final String keyword = this.keyword;
					final MainActivity activity = ((MainActivityDictionaryListener)listener).activity;
					// 検索語の長さ制限
					if (keyword.length() > 100) {
						activity.showAlertDialog(activity.getString(R.string.mor_error_web_search_length, Integer.valueOf(100),
								Integer.valueOf(keyword.length())), R.string.mor_ok);
						break;
					}
					try {
						// The keyword is URL-encoded as UTF-8 into the second search URL template.
						activity.openUrl(String.format(SearchUrlTemplates.urlFormats[1], URLEncoder.encode(keyword, "UTF-8")));
					} catch (UnsupportedEncodingException e) {
						activity.showToast(activity.getString(R.string.mor_error_not_searchable), null);
					}
				}
			break;
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Touches are consumed so they do not reach the reading view below.
		return true;
	}

	public final class PopupWebViewClient extends WebViewClient {
		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Page finishes are ignored once the keyword has changed since the load, for example
			// after a failure cleared it or while a new fetch is running.
			if (TextUtils.equals(keyword, lastKeyword)) {
				// The first finish (about:blank) loads the HTML. The next finish, for the content,
				// makes the popup visible with a fade-in.
				if (htmlPending) {
					view.loadDataWithBaseURL(null, pageHtml, "text/html", "utf-8", null);
					htmlPending = false;
					return;
				}
				if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
					startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.mor_fade_in));
				}
			}
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link tapped in the popup is opened by the activity, and returning true keeps
			// the WebView from navigating.
			if (listener != null) {
				((MainActivityDictionaryListener)listener).activity.openUrl(url);
			}

			return true;
		}
	}
}
