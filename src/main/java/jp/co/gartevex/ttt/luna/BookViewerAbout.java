/*
 * An about screen that inflates the vj_about layout and writes a fixed core version string into
 * its core-version text view. onStart only calls up to Activity.
 */
package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.Tlog;

/**
 * ビューワのアプリ情報画面
 */
public class BookViewerAbout extends Activity {
  private static Tlog log = new Tlog("BookViewerAbout");

  /**
   * コンストラクタ
   */
  public BookViewerAbout() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.vj_about);
    TextView t = (TextView)this.findViewById(R.id.vj_TextViewCoreVersion);
    // The text is a constant literal and is not read from the core library at run time.
    t.setText("Core7 20120918-1");
  }

  /**
   * 表示開始時
   */
  @Override
  public void onStart() {
    super.onStart();
  }
}
