package jp.co.telteno.android.comicsurfing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts BSReader on a test book with the extras BookViewerHelper.showViewer sends, and runs the
 * UI thread (looper and canvas drawing) while the reader's own thread works.
 */
final class BSReaderTestSupport {

    private BSReaderTestSupport() {
    }

    static File book(String name) throws Exception {
        return new File(BSReaderTestSupport.class.getClassLoader()
                .getResource("bsreader/" + name + "/face.bin").toURI()).getParentFile();
    }

    static Intent viewerIntent(String bookName) throws Exception {
        return new Intent("android.intent.action.VIEW")
                .setClassName(RuntimeEnvironment.getApplication(), BSReader.class.getName())
                .putExtra("content_path", book(bookName).getPath())
                .putExtra("shopID", "shop1").putExtra("contentTitle", "Test Book")
                .putExtra("contentAuthor", "Author").putExtra("contentPublisher", "Publisher")
                .putExtra("noSync", (Boolean) null).putExtra("viewerFormat", "BSF")
                .putExtra("viewerTitle", "Test Book").putExtra("bookId", "book1");
    }

    private static android.app.Application lastTest;

    static ActivityController<BSReader> launch(String bookName) throws Exception {
        // the shelf database helper is a process-wide singleton: each test starts on its own database
        if (RuntimeEnvironment.getApplication() != lastTest) {
            lastTest = RuntimeEnvironment.getApplication();
            unnamed.BookDatabaseHelper.instance = null;
        }
        return Robolectric.buildActivity(BSReader.class, viewerIntent(bookName)).setup();
    }

    /** Leaves the reader with back, as a user would, and waits until its thread has ended. */
    static void close(ActivityController<BSReader> reader) throws Exception {
        if (reader == null || BSReader.getCanvas(reader.get()) == null) {
            return;
        }
        BSReader viewer = reader.get();
        BSCanvas canvas = BSReader.getCanvas(viewer);
        Thread runner = canvas.m_runner;
        // back closes an open main menu first, then leaves the reader
        for (int i = 0; i < 3 && !viewer.isFinishing(); i++) {
            viewer.getOnBackPressedDispatcher().onBackPressed();
            settle(canvas, 400);
        }
        pump(canvas, () -> viewer.isFinishing() && (runner == null || !runner.isAlive()));
        reader.pause().stop().destroy();
    }

    /** The top of the canvas' proc stack: 3 comic panels, 4 scrolling comic, 22 text. */
    static int proc(BSCanvas canvas) {
        return canvas.getProcStack(canvas.getProcSP() - 1);
    }

    static boolean viewing(BSCanvas canvas, int proc) {
        return canvas.getProcSP() > 0 && proc(canvas) == proc && canvas.isProcLoop(canvas.getProcSP() - 1);
    }

    /** A finger tap; the gesture is reported once the double-tap time has passed. */
    static void tap(BSCanvas canvas, float x, float y) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle(canvas, 400);
    }

    private static android.view.MotionEvent twoFingers(long down, long t, int action, float y, float gap) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -gap : gap);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return android.view.MotionEvent.obtain(down, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers moving apart (spread above 1) or together. */
    static void pinch(BSCanvas canvas, float spread) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        float gap = 40;
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 160 - gap, 240, 0));
        canvas.dispatchTouchEvent(twoFingers(t, t + 10, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240, gap));
        for (int i = 1; i <= 5; i++) {
            canvas.dispatchTouchEvent(twoFingers(t, t + 10 + 20 * i, android.view.MotionEvent.ACTION_MOVE, 240, gap + (spread - 1) * gap * i / 5));
            settle(canvas, 40);
        }
        canvas.dispatchTouchEvent(twoFingers(t, t + 200, android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240, gap * spread));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, 160 - gap * spread, 240, 0));
        settle(canvas, 400);
    }

    /** Runs the UI thread for ms milliseconds of looper time. */
    static void settle(BSCanvas canvas, int ms) throws Exception {
        int[] left = {ms / 40};
        pump(canvas, () -> --left[0] < 0);
    }

    /** Runs the main looper and draws the canvas until done holds (at most 60 s). */
    static boolean pump(BSCanvas canvas, BooleanSupplier done) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.MILLISECONDS);
            if (canvas.isUpdate()) {
                canvas.draw(new Canvas(bmp));
            }
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
