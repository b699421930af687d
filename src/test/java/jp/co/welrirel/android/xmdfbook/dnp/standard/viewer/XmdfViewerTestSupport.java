/*
 * Shared setup for the viewer tests. It copies the bundled sample book into a folder, starts
 * ViewerActivity on it and replays the surface-size callback by hand. It also provides main-looper
 * idling and synthetic taps that let queued work finish.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** Opens the test book in ViewerActivity, with the extras XmdfView reads. */
final class XmdfViewerTestSupport {

	private XmdfViewerTestSupport() {
	}

	static File copyBook(File dir) throws IOException {
		File book = new File(dir, "sample.zbf");
		// A missing resource yields a null stream and Files.copy throws. REPLACE_EXISTING lets a
		// second copy into the same folder overwrite sample.zbf.
		try (InputStream in = XmdfViewerTestSupport.class.getResourceAsStream("/welrirel/sample.zbf")) {
			Files.copy(in, book.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return book;
	}

	static ActivityController<ViewerActivity> open(File book) {
		// The orientation is fixed to portrait, and the font path sits beside the book file.
		Intent intent = new Intent().putExtra("contentPath", book.getAbsolutePath())
				.putExtra("MainFontFile", new File(book.getParentFile(), "font.ttf").getAbsolutePath())
				.putExtra("BookTitle", "Sample").putExtra("BookAuthor", "Author")
				.putExtra("BookPublisher", "Publisher").putExtra("Orientation", Configuration.ORIENTATION_PORTRAIT);
		ActivityController<ViewerActivity> controller = Robolectric.buildActivity(ViewerActivity.class, intent)
				.setup();
		ViewerActivity activity = controller.get();
		// The platform reports the surface size once the window is laid out.
		XmdfView view = XmdfView.instance(activity);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Each registered callback gets the activity's display size, so the view renders at the
		// size the tests tap against.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, activity.currentDisplayWidth,
					activity.currentDisplayHeight);
		}
		// Lets work posted from the surface callbacks run before the controller is returned.
		idle(100);
		return controller;
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock by millis, running each task that falls due in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// UP comes 50 ms after DOWN at the same point. The 800 ms idle lets delayed work the view
		// posts run before the caller checks.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(800);
	}
}
