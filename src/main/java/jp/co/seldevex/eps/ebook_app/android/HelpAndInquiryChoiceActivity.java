/*
 * Offers a choice between help and inquiry screens: the help entry opens OnlinePageActivity with
 * this screen's number and a type extra, and the inquiry entry passes a contact-form URL from
 * resources to startActivityStore. Each tap also sends an analytics event with a shared content
 * type and an entry-specific item id.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public class HelpAndInquiryChoiceActivity
	extends BaseActivity
{

	private View.OnClickListener							_finishClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Taps are ignored while isLaunchingViewer returns true.
				if (isLaunchingViewer()) {
					return;
				}

				finish();
			}
		};

	private void initialize()
	{
		initializeToolbar();

		getAQuery().id(R.id.h_move_help_text).getTextView()
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showHelp();
				sendEventTracker(getResources().getString(R.string.h_event_content_type_choice_help_inquiry), getResources().getString(R.string.h_event_item_id_choice_help));
			}
		});

		getAQuery().id(R.id.h_move_inquiry_text).getTextView()
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showInquiry();
				sendEventTracker(getResources().getString(R.string.h_event_content_type_choice_help_inquiry), getResources().getString(R.string.h_event_item_id_choice_inquiry));
			}
		});

	}

	private void initializeToolbar()
	{
		Toolbar toolbar = (Toolbar)getAQuery().id(R.id.h_toolbar).getView();
		setToolbar(toolbar);
		toolbar.setTitle(R.string.h_toolbar_title_choice_help_inquiry);
		setToolbarNavigationType(2);
		toolbar.setNavigationOnClickListener(_finishClickListener);

	}

	/**
	 * ヘルプ画面に遷移
	 */
	private void showHelp()
	{
		Intent intent = new Intent(this, OnlinePageActivity.class);
		// Passes the number that onCreate set with setCurrentActivityNumber.
		intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
		intent.putExtra("EXTRA_TYPE", 1);
		// Brings an existing OnlinePageActivity in the task to the front instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * お問い合わせ画面に遷移
	 */
	private void showInquiry()
	{
		String url = getString(R.string.h_url_contact_form);
		startActivityStore(url);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-applies orientation after every configuration change, as onCreate does on first
		// start.
		configureScreenOrientation();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.h_navigation_drawer_help_inquiry_choice);

		setCurrentActivityNumber(42);

		setInsets(findViewById(R.id.root_navigation_help_choice), findViewById(R.id.navigation_help_choice_status_bar_placeholder));

		configureScreenOrientation();

		initialize();

	}


	@Override
	public void onLauncherResult(int request, int result, Intent data)
	{
		// Only delegates to the base class; no request is handled here.
		super.onLauncherResult(request, result, data);

	}

	@Override
	public void onResume()
	{

		super.onResume();

		sendScreenTracker(getString(R.string.h_screen_name_choice_help_inquiry));

	}

	/**
	 * These static triggers run the same navigation as the two entries but send no analytics
	 * event.
	 */
	public static void triggerShowHelp(HelpAndInquiryChoiceActivity activity) {
		activity.showHelp();
	}

	public static void triggerShowInquiry(HelpAndInquiryChoiceActivity activity) {
		activity.showInquiry();
	}

}
