/*
 * Toggles night mode from a checked text view. The new state is saved in private preferences, and
 * when the context is MainActivity the click also adds or removes a tinted overlay on the root
 * layout and logs the choice. The overlay is kept on the activity so that the off branch removes
 * the same view instance.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.AppSession;

public final class NightModeClickListener implements View.OnClickListener
{
	public final BottomSettingView settingView;
	public final Context context;

	public NightModeClickListener(BottomSettingView settingView, Context context)
	{
		this.settingView = settingView;
		this.context = context;
	}

	@Override
	public final void onClick(View v)
	{
		if (v instanceof CheckedTextView) {
			CheckedTextView checkedText = (CheckedTextView)v;
			checkedText.toggle();
			SharedPreferences.Editor editor = context.getSharedPreferences("MCBook_Pref", Context.MODE_PRIVATE).edit();
			editor.putBoolean("PREF_KEY_NIGHT_MODE", checkedText.isChecked());
			// apply writes asynchronously, so the click does not wait for the disk write.
			editor.apply();
			if (context instanceof MainActivity) {
				MainActivity activity = (MainActivity)context;
				int text_id = 0;
				if (checkedText.isChecked()) {
					text_id = R.string.mor_fa_id_color_night_mode_on;
					activity.nightModeOverlay = new View(activity);
					// Alpha 35 of 255 makes the overlay about 14% opaque, so content shows through
					// the tint; added last to the FrameLayout, it draws over the other children.
					activity.nightModeOverlay.setBackgroundColor(Color.argb(35, 235, 145, 85));
					((FrameLayout)activity.findViewById(R.id.mor_root_layout)).addView(activity.nightModeOverlay);
				}
				else {
					text_id = R.string.mor_fa_id_color_night_mode_off;
					((FrameLayout)activity.findViewById(R.id.mor_root_layout)).removeView(activity.nightModeOverlay);
				}
                AppSession.INSTANCE.syncState.logContentSelected(settingView.activity.getString(R.string.mor_fa_content_setting_color_night_mode), settingView.activity.getString(text_id));
			}
		}
	}
}
