/*
 * Settings hub reached from the viewer. It reads the font size, table-of-contents title flag,
 * search choices, book details and orientation from the launching intent. Tapping an entry opens
 * the book-info, usage or search-setting screen and forwards the orientation to it. Search choices
 * come back through onActivityResult with request code 100, while the table-of-contents title flag
 * is toggled in place. finish packs the current values into a RESULT_OK result, so any path that
 * calls finish carries them back to the caller.
 */
package jp.co.dalvozo.mcbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.app.ActionBar;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.ContentSettings;
import unnamed.SearchUrlTemplates;

public class InfoListActivity extends BaseActivity {

	/**
	 * onCreate fills these from the layout and attaches a click listener to each, so all three ids
	 * must be present in the layout.
	 */
	public View infoBookView;
	public View usageView;
	public View searchSettingView;
    public String bookTitle;
    public String bookAuthor;
    public String bookPublisher;

    /**
     * Hold the live values for this screen: onCreate fills them from the intent, the child screen
     * and the check box update them, and finish copies them out.
     */
    public final ContentSettings displaySettings = new ContentSettings();
    public final SearchUrlTemplates searchSettings = new SearchUrlTemplates();

	@Override
	public final void finish() {
		// Packing the extras in finish rather than in a button handler means the up arrow and any
		// other call to finish return them; initialFontSize passes through unchanged because no
		// control here edits it.
		Intent data = new Intent();
		data.putExtra("INITIAL_FONT_SIZE", displaySettings.initialFontSize);
		data.putExtra("SHOW_TOC_TITLE",    displaySettings.showTocTitle);
		
		data.putExtra("WEB_SEARCH",     searchSettings.webSearch);
		data.putExtra("WEB_DICTIONARY", searchSettings.webDictionary);
		
		data.putExtra("REQUESTED_ORIENTATION", this.getRequestedOrientation());
		this.setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 100 is the request code used when opening InfoSearchSettingActivity; a cancelled or
    	// empty result leaves the settings as they are.
    	if (requestCode == 100) {
    		if (resultCode == RESULT_OK && data != null) {
    			SearchUrlTemplates sut = searchSettings;
    			// -1 marks a missing value: a missing or negative extra keeps the current setting,
    			// so a result carrying only WEB_SEARCH=1 updates webSearch and leaves
    			// webDictionary alone.
    			int item = data.getIntExtra("WEB_SEARCH", -1);
    			if (item >= 0) {
    				sut.webSearch = item;
    			}
    			item = data.getIntExtra("WEB_DICTIONARY", -1);
    			if (item >= 0) {
                    sut.webDictionary = item;
    			}
    		}
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegate().setContentView(R.layout.mor_info_list_activity);

        View root = findViewById(R.id.root_mor_info_list);
        setInsets(root);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.mor_info_list_preference_title);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.mor_content_description_back);
        }
        
        searchSettingView = findViewById(R.id.mro_info_list_screen_search_setting);
        infoBookView =      findViewById(R.id.mro_info_list_screen_info_book);
        usageView =         findViewById(R.id.mor_info_list_screen_usage);
        
        Intent intent = getIntent();
        if (intent != null) {
			ContentSettings cs = displaySettings;
			// The defaults apply when an extra is missing: font size 100, and the
			// table-of-contents title shown.
			cs.initialFontSize = intent.getIntExtra("INITIAL_FONT_SIZE", 100);
			cs.showTocTitle = intent.getBooleanExtra("SHOW_TOC_TITLE", true);
			
			SearchUrlTemplates sut = searchSettings;
			int item = intent.getIntExtra("WEB_SEARCH", -1);
			if (item >= 0) {
				sut.webSearch = item;
			}
			item = intent.getIntExtra("WEB_DICTIONARY", -1);
			if (item >= 0) {
                sut.webDictionary = item;
			}
        	
            // Kept in fields because the book-info click listener forwards them later; null values
            // arrive at InfoBookActivity as missing extras, and it shows its placeholders.
            bookTitle = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.TITLE");
            bookAuthor = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.AUTHOR");
            bookPublisher = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.PUBLISHER");
            
            applyRequestedOrientation(intent);
        }

        infoBookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
        		Intent intent = new Intent();
        		intent.setClass(getBaseContext(), InfoBookActivity.class);
        		intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.TITLE", bookTitle);
        		intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.AUTHOR", bookAuthor);
        		intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.PUBLISHER", bookPublisher);

				// Each child screen gets this screen's requested orientation so it can apply the
				// same one.
				intent.putExtra("REQUESTED_ORIENTATION", getRequestedOrientation());
				
                startActivity(intent);
            }
        });
        
        usageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
        		Intent intent = new Intent();
        		intent.setClass(getBaseContext(), InfoUsageActivity.class);

				intent.putExtra("REQUESTED_ORIENTATION", getRequestedOrientation());
				
                startActivity(intent);
            }
        });

        searchSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
        		Intent intent = new Intent();
        		intent.setClass(getBaseContext(), InfoSearchSettingActivity.class);

        		SearchUrlTemplates sut = searchSettings;
        		intent.putExtra("WEB_SEARCH",     sut.webSearch);
        		intent.putExtra("WEB_DICTIONARY", sut.webDictionary);
        		
				intent.putExtra("REQUESTED_ORIENTATION", getRequestedOrientation());
				
    			// Started for a result with code 100 so that onActivityResult can pick up the new
    			// choice.
    			startActivityForResult(intent, 100);
            }
        });
        
        // Wired only when the view is a CheckedTextView; its check mark starts from showTocTitle.
        View checkedView = findViewById(R.id.mor_info_list_screen_show_toc_title);
        if (checkedView instanceof CheckedTextView) {
        	CheckedTextView ctv = (CheckedTextView) checkedView;
        	ctv.setChecked(displaySettings.showTocTitle);
        	ctv.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (v instanceof CheckedTextView) {
						CheckedTextView ctv = (CheckedTextView) v;
						// A CheckedTextView does not change its checked state on click by itself,
						// so the listener toggles it and copies the new state into displaySettings
						// for finish to return.
						ctv.toggle();
						displaySettings.showTocTitle = ctv.isChecked();
					}
				}
			});
        }
	}

	@Override
	public final void onResume() {
		super.onResume();

		AppSession session = AppSession.INSTANCE;
		String label = getString(R.string.mor_fa_screen_of_info);
		// Logged on every resume, including each return from a child screen.
		session.syncState.logScreenView(label);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
