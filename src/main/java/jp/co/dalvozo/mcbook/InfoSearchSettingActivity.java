/*
 * Lets the user pick the web search engine with a radio group. The incoming WEB_SEARCH value
 * selects the initial button. Each later change writes 0 or 1 into one shared result intent and
 * sets it as a RESULT_OK result; if the choice never changes, no result is set and
 * InfoListActivity keeps its own value.
 */
package jp.co.dalvozo.mcbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;

import jp.co.seldevex.eps.ebook_app.android.R;

public class InfoSearchSettingActivity extends BaseActivity {

	/**
	 * One intent is reused for every change, so the last selection made before leaving is the one
	 * returned.
	 */
	public final Intent resultIntent;

	public RadioGroup searchRadioGroup;

	public InfoSearchSettingActivity() {
		resultIntent = new Intent();
		searchRadioGroup = null;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDelegate().setContentView(R.layout.mor_info_search_setting);

        View rootView = findViewById(R.id.root_mor_info_search_setting);
        setInsets(rootView);

		ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.mor_info_search_setting_title);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeActionContentDescription(R.string.mor_content_description_back);
		}

		searchRadioGroup = (RadioGroup) findViewById(R.id.mor_info_setting_rg_web_search);
        Intent intent = getIntent();
		if (intent != null) {
        	int wsGroupIndex = intent.getIntExtra("WEB_SEARCH", -1);
        	// Only 1 selects the Yahoo button; any other value, including the -1 default for a
        	// missing extra, selects Google.
        	if (wsGroupIndex != 1) {
        		searchRadioGroup.check(R.id.mor_info_setting_web_search_rb_google);
        	} else {
        		searchRadioGroup.check(R.id.mor_info_setting_web_search_rb_yahoo);
        	}
        	
        	applyRequestedOrientation(intent);
		}

        // Registered after the initial check, so the preset selection does not itself produce a
        // result.
        searchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
            	final RadioGroup rg = searchRadioGroup;
                int checkedRadioButtonId = rg.getCheckedRadioButtonId();
                // Google maps to 0 and Yahoo to 1, the same numbers read from the incoming extra.
                if (checkedRadioButtonId == R.id.mor_info_setting_web_search_rb_google) {
                	resultIntent.putExtra("WEB_SEARCH", 0);
                } else if (checkedRadioButtonId == R.id.mor_info_setting_web_search_rb_yahoo) {
                	resultIntent.putExtra("WEB_SEARCH", 1);
                }
                // Called on each change; if nothing changes, the activity finishes with the
                // default cancelled result.
                setResult(RESULT_OK, resultIntent);
            }
        });
	}

	@Override
	public final void onResume() {
		super.onResume();

		AppSession session = AppSession.INSTANCE;
		String label = getString(R.string.mor_fa_screen_of_search_setting);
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
