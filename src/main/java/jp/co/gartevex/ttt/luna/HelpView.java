/*
 * A help screen that fills the activity with a single WebView and loads a bundled HTML guide from
 * the app assets. DataStore.comicmode decides whether the comic or the text viewer guide is
 * loaded. A back-press callback registered in onCreate walks back through the WebView's history
 * first and closes the activity only once no earlier page is left.
 */
package jp.co.gartevex.ttt.luna;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.Tlog;

/**
 * ヘルプ画面（ユーザーズガイド等をビューワアプリ内で表示する）
 */
public class HelpView extends ComponentActivity {
  private static Tlog log = new Tlog("HelpView");

  private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
  private WebView webview;

  /**
   * Static accessor the anonymous back-press callback uses to reach the activity's WebView.
   */
  private static WebView getWebView(HelpView activity) { return activity.webview; }

  private void setupOnBackPressedCallback() {
    OnBackPressedCallback callback
            = new OnBackPressedCallback(true /* enabled by default */) {
      @Override
      public void handleOnBackPressed() {

        // Links followed inside the guide build WebView history. Back steps through it and
        // finishes the activity only when the history is empty.
        if( getWebView(HelpView.this).canGoBack() ){
          //webviewで何か表示されてるときは１ページ戻る
          getWebView(HelpView.this).goBack();
        }else {
          HelpView.this.finish();
        }
      }
    };
    // Registered with this activity as lifecycle owner, so the callback is active only while the
    // activity is started.
    getOnBackPressedDispatcher().addCallback(this, callback);
  }

  /**
   * コンストラクタ
   */
  public HelpView() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupOnBackPressedCallback();

    this.webview = new WebView(this);
    this.webview.setId(R.id.vj_wv_how_to_use);
    this.setContentView(this.webview, new ViewGroup.LayoutParams(WC, WC));

    // Looks up the view just added by its ID, which yields the same WebView created above.
    this.webview = (WebView) this.findViewById(R.id.vj_wv_how_to_use);

    String filename;

    // The comic flag picks which of the two bundled guides is loaded, each from an index.html
    // under android_asset.
    if (DataStore.comicmode) {
      filename = "file:///android_asset/Comic_Viewer/index.html";
    } else {
      filename = "file:///android_asset/Text_Viewer/index.html";
    }

    webview.loadUrl(filename);
  }

  /**
   * 表示開始時
   */
  @Override
  public void onStart() {
    super.onStart();
  }
}
