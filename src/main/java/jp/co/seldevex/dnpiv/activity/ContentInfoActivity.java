/*
 * Shows the current book's title, author and publisher, all passed in as intent extras, on a
 * read-only screen with a close button in the toolbar. Missing or blank values are shown as empty,
 * and the author and publisher each appear after their resource label. The screen closes itself if
 * the system restores it.
 */
package jp.co.seldevex.dnpiv.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.ContentInfoCloseListener;
import unnamed.StringUtils;

public class ContentInfoActivity extends BaseViewerActivity {

    /**
     * Defaults to "" and stays non-null after onCreate, even when the intent lacks the extra.
     */
    public String contentTitle = "";
    public String contentAuthor = "";
    public String contentPublisher = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v_dnpiv_content_info);

        // レイアウトにウィンドウインセットを反映
        setInsets(findViewById(R.id.root_iv_content_info));

        // インテントからコンテンツ情報を取得
        final Intent intent = getIntent();
        // Without an intent, all three fields keep their "" defaults.
        if (intent != null) {
            contentTitle = intent.getStringExtra("contentTitle");
            if (contentTitle == null) {
                contentTitle = "";
            }
            contentAuthor = intent.getStringExtra("contentAuthor");
            if (contentAuthor == null) {
                contentAuthor = "";
            }
            contentPublisher = intent.getStringExtra("contentPublisher");
            if (contentPublisher == null) {
                contentPublisher = "";
            }
        }

        // set toolbar
        final Toolbar toolbar = findViewById(R.id.v_dnpiv_toolbar);
        toolbar.setTitle(R.string.v_dnpiv_content_info);
        toolbar.setNavigationIcon(R.drawable.v_dnpiv_menu_home);
        toolbar.setNavigationOnClickListener(new ContentInfoCloseListener(this));

        // set UI
        final TextView title = findViewById(R.id.v_dnpiv_content_info_title);
        final TextView author = findViewById(R.id.v_dnpiv_content_info_author);
        final TextView publisher = findViewById(R.id.v_dnpiv_content_info_publisher);

        // set Title String
        if (StringUtils.isBlank(contentTitle))
            contentTitle = "";
        // A title that is blank, such as whitespace only, has just been replaced with "", so only
        // real text is shown.
        title.setText(contentTitle);

        // set Author String
        if (StringUtils.isBlank(contentAuthor))
            contentAuthor = "";
        final Resources resources = getResources();
        // Label and value are joined with no separator, so a blank author leaves only the label.
        final String authorText = String.format("%1$s%2$s",
                resources.getString(R.string.v_dnpiv_label_author),
                contentAuthor);
        author.setText(authorText);

        // set Publisher String
        if (StringUtils.isBlank(contentPublisher))
            contentPublisher = "";
        final String publisherText = String.format("%1$s%2$s",
                resources.getString(R.string.v_dnpiv_label_publisher),
                contentPublisher);
        publisher.setText(publisherText);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // ActivityがOSによってkillされた場合、コンテンツ情報画面は閉じることとする
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The screen tracker fires on every resume, not only on creation.
        sendScreenTracker(getString(R.string.v_dnpiv_screen_name_content_info));
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes through filterKeyEvent, and its result replaces the default
        // dispatch.
        return filterKeyEvent(event);
    }

}
