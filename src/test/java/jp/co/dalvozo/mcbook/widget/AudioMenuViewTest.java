/*
 * Opens a packed book in MainActivity, registers a 60-second clip with Robolectric's media player,
 * starts it and checks that the audio menu shows. The menu's buttons are then tapped as a finger
 * would tap them, through the window's touch dispatch rather than performClick, so layout and hit
 * testing take part. Tapping the rate button and then plus makes the label read x1.1 and the
 * player's rate 1.1. Collapse then hides the expanded layout, and expand shows it again.
 */
package jp.co.dalvozo.mcbook.widget;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

/** The audio menu shown while a page's audio plays: its buttons answer a finger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioMenuViewTest {
	/** A finger's tap on the window at the middle of the menu's view, once it is laid out. */
	static void tap(MainActivity activity, int id) {
		// Lets pending layout run so the view has a position and size before its centre is
		// computed.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View view = activity.audioMenuView.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre in window coordinates: a 100 x 40 view at (200, 500) gives (250, 520), and
		// the window routes the touch to whatever view lies there.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart at the same point make a tap, well short of a long press and
		// with no movement.
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs what the tap posted before the caller makes its assertions.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void theRateAndCollapseButtonsDoWhatTheyShow() throws Exception {
		MainActivity activity = OpenedBook.open(OpenedBook.pack()).get();
		// the first-launch guide over the page (shown until closed once) is closed first, as a user closes it
		View guide = activity.findViewById(R.id.mor_first_launch_close);
		// findViewById gives null when the guide is not in the layout, so it is closed only when
		// present.
		if (guide != null) {
			guide.performClick();
		}
		String clip = new File(activity.getFilesDir(), "clip.mp3").getPath();
		// Gives ShadowMediaPlayer a 60000 ms duration for this path; without registered info the
		// shadow cannot prepare the source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
		activity.mediaPlayer.play(clip, 0, false, -1);
		// Lets the start of playback reach the menu before its visibility is checked.
		ShadowLooper.idleMainLooper();
		AudioMenuView menu = activity.audioMenuView;
		assertEquals(View.VISIBLE, menu.getVisibility());

		tap(activity, R.id.mor_btn_audio_menu_rate);
		tap(activity, R.id.mor_btn_audio_menu_rate_plus);
		assertEquals("x1.1", ((TextView) menu.findViewById(R.id.mor_btn_audio_menu_rate)).getText().toString());
		assertEquals(1.1f, activity.mediaPlayer.getPlaybackRate(), 0.001f);

		tap(activity, R.id.mor_btn_audio_menu_collapse);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.mor_layout_audio_menu_expand).getVisibility());
		tap(activity, R.id.mor_btn_audio_menu_expand);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mor_layout_audio_menu_expand).getVisibility());
	}
}
