/*
 * Starts SimpleVideoActivity with an ACTION_VIEW intent holding a video URI, and drives its
 * VideoView by calling the fake surface holder's callbacks directly. Playback runs on
 * ShadowMediaPlayer, whose media info provider, set in video(), gives any data source the
 * requested duration with no preparation delay. One test shows that a missing file brings up the
 * failure alert and that its OK button finishes the activity. Another shows that a plain path with
 * no scheme starts playing. The third shows that destroying and recreating the surface keeps
 * playing from at least the earlier position.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import jp.co.seldevex.eps.ebook_app.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleVideoActivityTest {
	@Test
	public void aVideoAnchorWhoseFileIsMissingReportsTheFailureAndCloses() {
		// Nothing creates this file, so opening it is expected to fail.
		Uri missing = Uri.fromFile(new File(System.getProperty("java.io.tmpdir"), "mcbook-missing-video.mp4"));
		SimpleVideoActivity activity = Robolectric.buildActivity(SimpleVideoActivity.class,
				new Intent(Intent.ACTION_VIEW, missing)).setup().get();

		// The holder belongs to the shadow of the activity's videoView, and its callbacks are the
		// ones that view registered.
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(activity.videoView).getFakeSurfaceHolder();
		surfaceCreated(holder);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.mor_alert_video_failed), Shadows.shadowOf(dialog).getMessage().toString());
		// Clicks the positive button, then idles the looper so that the dismissal and the finish
		// it triggers both run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aVideoAnchorsPlainPathPlaysTheVideo() throws Exception {
		// MainActivity hands the anchor's video over as a path parsed into a URI, with no scheme
		File video = video(5000);
		// Uri.parse of an absolute path gives a URI with no scheme, unlike Uri.fromFile in the
		// other tests.
		SimpleVideoActivity activity = Robolectric.buildActivity(SimpleVideoActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(video.getAbsolutePath()))).setup().get();

		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(activity.videoView).getFakeSurfaceHolder();
		surfaceCreated(holder);
		ShadowLooper.idleMainLooper();

		// A non-null player shows one was created once the surface existed.
		assertNotNull(activity.videoView.mediaPlayer);
		assertTrue(activity.videoView.isPlaying());
		video.delete();
	}

	@Test
	public void aVideoLeftForAnotherScreenGoesOnWhereItWas() throws Exception {
		// A 60-second length leaves room for the 5-second advance without reaching the end.
		File video = video(60000);
		SimpleVideoActivity activity = Robolectric.buildActivity(SimpleVideoActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(video))).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(activity.videoView).getFakeSurfaceHolder();
		surfaceCreated(holder);
		ShadowLooper.idleMainLooper();
		// Advancing the main looper's clock by 5 seconds moves the shadow player's position
		// forward, so the position should be at least 5000 ms.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		int position = activity.videoView.getCurrentPosition();
		assertTrue(position >= 5000);

		// another screen covers the video's window, then it shows again
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Tells every callback that the surface is gone, as when another screen covers the
			// window.
			callback.surfaceDestroyed(holder);
		}
		surfaceCreated(holder);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.videoView.isPlaying());
		// After the surface returns, playback must not restart behind the earlier position.
		assertTrue(activity.videoView.getCurrentPosition() >= position);
		video.delete();
	}

	/** A video file of the given length (ms) for the player. */
	private static File video(int duration) throws Exception {
		// createTempFile gives a unique name; the few bytes only make the file exist with content,
		// and the duration comes from the provider below.
		File video = File.createTempFile("mcbook-anchor", ".mp4");
		Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
		// The provider is static on ShadowMediaPlayer, so it applies to every data source until it
		// is replaced.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(duration, 0));
		return video;
	}

	/** The video's window shows: its surface is made. */
	private static void surfaceCreated(ShadowSurfaceView.FakeSurfaceHolder holder) {
		// Calls surfaceCreated on each registered callback, as the system would when the window
		// shows.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}
}
