/*
 * Plays a clip through the legacy player from 5000 ms in, then checks that it reports playing and
 * that its position is that offset.
 */
package jp.co.dalvozo.mcbook.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Clips played through the OpenSL ES player (its natives answered by the stand-in engine). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayLegacyTest {
	@Test
	public void aClipContinuedPartWayStartsAtItsOffset() {
		MediaPlayLegacy media = new MediaPlayLegacy(RuntimeEnvironment.getApplication());
		// The position must read 5000 at once, before any looper time passes, so it reflects the
		// requested start.
		media.play("/clip.mp3", 5000, false, -1);
		assertTrue(media.isPlaying());
		assertEquals(5000, media.getCurrentPosition());
	}
}
