/*
 * Holds the display state of one walkthrough page as observable ints that a layout binds to: three
 * image pages and a final privacy-policy page. A caller reads the page type from the fragment
 * arguments with getPageType, then either sets an image with displayImage or switches to the
 * policy layout with setVisibleLayout. On the policy page, onPageStarted and onPageFinished then
 * decide which of the progress indicator, the WebView or the empty state is shown. Agreeing to the
 * policy stores the current date string through AppSettings.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.ObservableInt;

import java.io.Serializable;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.AppSettings;
import unnamed.KindedJsonParser;
import unnamed.StringUtils;

public class WalkThroughViewModel {

    /**
     * Bundle key under which the fragment's PageType is stored, and from which getPageType reads
     * it back.
     */
    public static final String KEY_PAGE_TYPE = "key_page_type";

	// 画像レイアウト可否
	public final ObservableInt visibleImageLayout = new ObservableInt();
	// ライセンス規約(プライバシーポリシー)レイアウト可否
	public final ObservableInt visiblePrivacyPolicyLayout = new ObservableInt();
	// ライセンス規約(プライバシーポリシー)WebView可否
	public final ObservableInt visibleWebView = new ObservableInt();
	// プライバシーポリシー画面閲覧不可時
	public final ObservableInt visibleEmptyState = new ObservableInt();
	// プログレス可否
	public final ObservableInt visibleProgress = new ObservableInt();

	// 表示するイメージ画像
	public final ObservableInt pageImageResourceId = new ObservableInt();

	// ページ種別
	public enum PageType {
		// 1ページ目
		PAGE_1(0),
		// 2ページ目
		PAGE_2(1),
		// 3ページ目
		PAGE_3(2),
		// プライバシーポリシー
		PRIVACY_POLICY(3);

		/**
		 * Zero-based position of the page in the pager. isSelectedPagePrivacyPolicy compares a
		 * pager position against PRIVACY_POLICY's value of 3.
		 */
		private int page;

		/**
		 * constructor
         * @param page  page
		 */
        PageType(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }
	}

    /**
     * 表示中のページの種類を取得する.<br>
     * 不正なデータの場合、1ページ目の画面情報となる.
     *
     * @param arguments 引数(WalkThroughFragmentの引数)
     * @return 指定されたページ種別
     */
    public static PageType getPageType(Bundle arguments) {
        // デフォルト値は1ページ目
        PageType pageType = PageType.PAGE_1;
        // Only a null Bundle or a missing key falls back to PAGE_1. Any value stored under
        // KEY_PAGE_TYPE is cast to PageType, so it must have been written as one.
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable(KEY_PAGE_TYPE);
            if (serializable != null) {
                pageType = (PageType) serializable;
            }
        }
        return pageType;
    }

    /**
     * プライバシーポリシー同意日時を設定する.
     *
     * @param context 画面
     */
    public static void setAgreementDate(final Context context) {
        AppSettings settings = AppSettings.getInstance(context);
        String agreementDate = KindedJsonParser.currentDateString();
        // A null date from the parser is stored as an empty string rather than null, and save then
        // persists the field.
        settings.agreementDate = (agreementDate != null) ? agreementDate : "";
        settings.save();
    }

    /**
     * プライバシーポリシーWebViewの表示を設定する.
     *
     * @param loadSuccess true .. 成功/ false .. 失敗
     */
    private void setPrivacyPolicyWebViewVisibility(boolean loadSuccess) {
        // Exactly one of the WebView and the empty state ends up VISIBLE. The progress indicator
        // is hidden in both cases, which undoes what onPageStarted set.
        if (loadSuccess) {
            // WebView可視
            visibleWebView.set(View.VISIBLE);
            visibleEmptyState.set(View.GONE);
        } else {
            // Empty状態表示
            visibleWebView.set(View.GONE);
            visibleEmptyState.set(View.VISIBLE);
        }
        // プログレスは不可視に
        visibleProgress.set(View.GONE);
    }

    /**
     * ページごとの画像イメージを表示する.
     *
     * @param pageType ページ種別
     */
    public void displayImage(WalkThroughViewModel.PageType pageType) {
        // PRIVACY_POLICY has no case here, so on that page the image resource keeps its previous
        // value, which is 0 if it was never set.
        switch (pageType) {
            case PAGE_1:
                pageImageResourceId.set(R.drawable.h_wt_page_1);
                break;
            case PAGE_2:
                pageImageResourceId.set(R.drawable.h_wt_page_2);
                break;
            case PAGE_3:
                pageImageResourceId.set(R.drawable.h_wt_page_3);
                break;
        }
    }

    /**
     * 指定されたページがPrivacyPolicyかチェックする.
     *
     * @param position ページ位置
     * @param isAgreed 既に同意済みか
     * @return false..プライバシーポリシー以外 / true..プライバシーポリシー
     */
    public boolean isSelectedPagePrivacyPolicy(int position, boolean isAgreed) {

        // Agreed is true, it always display the last page.
        if(isAgreed){
            return true;
        }

        // If the transition is to the end page
        return position == PageType.PRIVACY_POLICY.getPage();
    }

    /**
     * PrivacyPolicyのWebViewの表示設定を行う.
     *
     * @param context コンテキスト
     * @param url url
     */
    public void onPageFinished(Context context, String url) {
        // WebView表示の成否をチェック
        if (StringUtils.equalsIgnoreCaseNonBlank(url, context.getString(R.string.h_url_error))) {
            // 読み込み失敗
            setPrivacyPolicyWebViewVisibility(false);
        } else {
            // 読み込み成功
            setPrivacyPolicyWebViewVisibility(true);
        }
    }

    /**
     * WebViewの読込開始時の表示／非表示制御を行う.
     */
    public void onPageStarted() {
        // 進行状況インディケータ表示
        visibleProgress.set(View.VISIBLE);
        // Webviewは非表示
        visibleWebView.set(View.GONE);
        // Empty状態非表示
        visibleEmptyState.set(View.GONE);
    }

    /**
     * PrivacyPolicyの画面を表示設定する.
     *
     * @param isAgreeView PrivacyPolicyを表示するか
     */
    public void setVisibleLayout(boolean isAgreeView) {
        // The image area and the policy layout exclude each other: true shows only the policy
        // layout, and false shows only the image layout.
        if (isAgreeView) {
            visibleImageLayout.set(View.GONE);
            // プライバシーポリシーのレイアウトを表示する。
            visiblePrivacyPolicyLayout.set(View.VISIBLE);
        } else {
            visibleImageLayout.set(View.VISIBLE);
            // プライバシーポリシーのレイアウトを非表示にする。
            visiblePrivacyPolicyLayout.set(View.GONE);
        }
    }

}
