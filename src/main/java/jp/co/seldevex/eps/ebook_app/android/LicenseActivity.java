/*
 * Shows the bundled Android license text on its own screen. onCreate sets the layout, activity
 * number and insets, then initialize sets up the toolbar and fills the license text view with what
 * getLicense reads from the raw resource. onResume reports the screen view each time the screen
 * comes to the front.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseActivity extends BaseActivity
{
	/**
	 * Reads the raw license text line by line and ends each line with a newline. Any
	 * failure is swallowed, so the result is whatever was read before it, possibly empty.
	 */
	private String getLicense()
	{
		StringBuilder builder = new StringBuilder();
		InputStream is = null;
		BufferedReader br = null;
		try
		{
			is = getResources().openRawResource(R.raw.android_license);
			// The resource is decoded as UTF-8. Line breaks are rebuilt as '\n' because readLine
			// strips the original terminators.
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = br.readLine();
			while (line != null) {
				builder.append(line);
				builder.append('\n');
				line = br.readLine();
			}
		} catch (Throwable e) {
			//nop
		} finally {
			if (is != null) {
				// Each stream is closed in its own try, so a failing close on one still lets the
				// other close.
				try { is.close(); } catch (IOException e) { /* nop */ }
			}
			if (br != null) {
				try { br.close(); } catch (IOException e) { /* nop */ }
			}
		}
		return builder.toString();
	}

	private void initialize()
	{
		initializeToolbar();
		getAQuery().id(R.id.h_license_view).text(getLicense());
	}

	private void initializeToolbar()
	{
		Toolbar bar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
		setToolbar(bar);
		bar.setTitle(R.string.h_toolbar_title_license);
		setToolbarNavigationType(2);
		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar's navigation button closes the screen only while isLaunchingViewer
				// is false.
				if (!isLaunchingViewer()) finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h_activity_license);
		setCurrentActivityNumber(17);
		setInsets(findViewById(R.id.root_license), findViewById(R.id.license_status_bar_placeholder));
		initialize();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		sendScreenTracker(getString(R.string.h_screen_name_license));
	}
}
