/*
 * Displays a book's title, author and publisher from the launching intent's extras, with an up
 * arrow that closes the screen, and logs a screen view each time it resumes.
 */
package jp.co.dalvozo.mcbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * Read-only screen showing the title, author and publisher passed as extras under the
 * jp.co.dalvozo.mcbook.intent.extra.* keys.
 */
public class InfoBookActivity extends BaseActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set through the AppCompat delegate, whose support action bar is fetched
		// below.
		getDelegate().setContentView(R.layout.mor_info_book);

        View rootView = findViewById(R.id.root_mor_info_book);
        setInsets(rootView);

		ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.mor_info_book_title);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeActionContentDescription(R.string.mor_content_description_back);
		}

		String title = null;
		String author = null;
		String publisher = null;
		Intent intent = getIntent();
		// With no intent, all three values stay null and no requested orientation is applied.
		if (intent != null) {
			title = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.TITLE");
			author = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.AUTHOR");
			publisher = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.PUBLISHER");
			
	        applyRequestedOrientation(intent);
		}

		View bookTitle = findViewById(R.id.mor_info_book_tv_title);
		// Each field is written only when the view with that id is a TextView; a null title
		// becomes the placeholder "タイトル", and a missing author or publisher leaves just the label,
		// e.g. "著者名 ： ".
		if (bookTitle instanceof TextView) {
			((TextView) bookTitle).setText(title == null ? "タイトル" : title);
		}
		View bookAuthor = findViewById(R.id.mor_info_book_tv_author);
		if (bookAuthor instanceof TextView) {
			((TextView) bookAuthor).setText("著者名 ： " + (author == null ? "" : author));
		}
		View bookPublisher = findViewById(R.id.mor_info_book_tv_publisher);
		if (bookPublisher instanceof TextView) {
			((TextView) bookPublisher).setText("出版社 ： " + (publisher == null ? "" : publisher));
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		AppSession session = AppSession.INSTANCE;
		String label = getString(R.string.mor_fa_screen_of_book_info);
		// Runs on every resume, so returning to this screen from another one logs the view again.
		session.syncState.logScreenView(label);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and just closes this
		// screen; other items go to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
