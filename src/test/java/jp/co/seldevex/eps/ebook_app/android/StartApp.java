package jp.co.seldevex.eps.ebook_app.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see the README): runs an activity of the manifest under Robolectric, prints its screen and
 * writes a PNG of it, then takes the steps given in -Dstart.steps, printing the screen after each. Activities that
 * the running one starts are started in turn; one that finishes hands its result back to the one below it.
 * Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the host's TabHost and TabActivity: the real ones run (Robolectric's shadow adds no tab to the TabWidget, and its
// TabActivity hands out a TabHost never set up), and a tab's activity runs inside its tab
@Config(shadows = {jp.co.telteno.android.comicsurfing.RealTabHostShadow.class,
        jp.co.telteno.android.comicsurfing.RealTabHostShadow.RealTabSpecShadow.class,
        jp.co.telteno.android.comicsurfing.RealTabHostShadow.RealTabActivityShadow.class,
        jp.co.telteno.android.comicsurfing.RealTabHostShadow.RealLocalActivityManagerShadow.class,
        StartApp.DeviceBackShadow.class})
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private int shot;
    private Bitmap frame;
    private Toast lastToast;
    private String lastToastText;
    /** The surfaces that the host has made, by their view. */
    private final java.util.Map<android.view.SurfaceView, Surface> surfaces = new java.util.IdentityHashMap<>();

    @Test
    public void start() throws Exception {
        // the store's servers: the stand-in server on this machine that the h_url_* strings point at
        standin.StoreStandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // the device, as a phone has it: an Android id and free storage (8 GB of 16); Robolectric's has neither
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("start.deviceId", "5a3c9e21f0b7d468"));
        ShadowStatFs.registerStats("/", 4 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
        // the app binds its download service; Robolectric makes no service on a bind, so the real one is handed over
        jp.co.seldevex.eps.ebook_app.service.DownloadService service =
                Robolectric.buildService(jp.co.seldevex.eps.ebook_app.service.DownloadService.class).create().get();
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(context, service.getClass()), new android.content.ComponentName(context, service.getClass()),
                service.onBind(null));
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name.startsWith(".") ? context.getPackageName() + name : name);
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            putExtra(intent, extra);
        }
        if (!System.getProperty("start.data", "").isEmpty()) {
            intent.setData(android.net.Uri.parse(System.getProperty("start.data")));
        }
        if (!System.getProperty("start.action", "").isEmpty()) {
            intent.setAction(System.getProperty("start.action"));
        }
        File[] oldShots = new File(System.getProperty("buildDir", "target") + "/start").listFiles();
        for (File png : oldShots != null ? oldShots : new File[0]) {
            png.delete();
        }
        System.out.println("application: " + context.getClass().getName());
        launch(intent, -1);
        if (stack.isEmpty()) {
            throw new IllegalStateException("not started: " + intent.getComponent());
        }
        // a screen that starts the next one by itself (the launcher) gets the time its background work takes
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end
                && shadowOf(current()).peekNextStartedActivityForResult() == null; ) {
            idle(100);
        }
        follow();
        show("start");
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (stack.size() == 1 && current().isFinishing()) {
                System.out.println("the app has closed: the steps end here");
                break;
            }
            if (!step.trim().isEmpty()) {
                take(step.trim());
                show(step.trim());
            }
        }
    }

    /** key=value puts a string; key:int=, key:long=, key:bool= put those types. */
    private static void putExtra(Intent intent, String extra) {
        int eq = extra.indexOf('=');
        if (eq < 0) {
            return;
        }
        String key = extra.substring(0, eq).trim();
        String value = extra.substring(eq + 1);
        if (key.endsWith(":int")) {
            intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
        } else if (key.endsWith(":long")) {
            intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
        } else if (key.endsWith(":bool")) {
            intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("not started (no activity of the build): " + intent);
            return;
        }
        if (reuse(cls, intent)) {
            return;
        }
        System.out.println("starting " + cls.getName() + " " + intent.getExtras());
        if (!stack.isEmpty()) {
            pause(stack.peek());
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty() && !translucent(controller.get())) { // the window below is hidden: its surfaces go
            dropSurfaces(current().getWindow().getDecorView());
        }
        stack.push(controller);
        requestCodes.push(requestCode);
        roots();
        int dialogs = ShadowDialog.getShownDialogs().size();
        controller.setup();
        // the top window has the focus, as on a device, unless a dialog it opened on its start holds it
        if (ShadowDialog.getShownDialogs().size() == dialogs) {
            controller.windowFocusChanged(true);
        }
        idle(0);
    }

    /**
     * An activity already in the stack that the intent's flags or the manifest's launch mode bring back, as a device
     * does: the launcher's start of the running app brings its task back as it stands; REORDER_TO_FRONT moves the
     * activity to the top, CLEAR_TOP and singleTask close what stands above it, singleTop and SINGLE_TOP take an
     * activity on top as it is; it gets the intent through onNewIntent. False when a new one starts.
     */
    private boolean reuse(Class<? extends Activity> cls, Intent intent) throws Exception {
        int flags = intent.getFlags();
        int mode = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).launchMode;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean singleTask = mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        ActivityController<? extends Activity> found = null;
        for (ActivityController<? extends Activity> controller : stack) { // from the top
            if (controller.get().getClass() == cls && !controller.get().isFinishing()) {
                found = controller;
                break;
            }
        }
        if (found == null) {
            return false;
        }
        if ((flags & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0 && found == stack.peekLast()) {
            System.out.println("brought the app's task back as it stands");
            return true;
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask) {
            while (stack.peek() != found) {
                current().finish();
                close(false);
            }
            if (!singleTop && !singleTask) { // a standard activity is closed too and starts again
                current().finish();
                close(false);
                return false;
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            pause(stack.peek());
            java.util.Iterator<ActivityController<? extends Activity>> controllers = stack.iterator();
            java.util.Iterator<Integer> codes = requestCodes.iterator();
            while (controllers.hasNext()) {
                int requestCode = codes.next();
                if (controllers.next() == found) {
                    controllers.remove();
                    codes.remove();
                    stack.push(found);
                    requestCodes.push(requestCode);
                    break;
                }
            }
            roots();
        } else if (!(singleTop && stack.peek() == found)) {
            return false;
        }
        System.out.println("brought back " + cls.getName() + " " + intent.getExtras());
        pause(found);
        found.newIntent(intent).resume().windowFocusChanged(true);
        idle(0);
        return true;
    }

    /**
     * Only the bottom of the stack is its task's root, as on a device: an activity that another one started is not
     * (isTaskRoot, moveTaskToBack; Robolectric counts every activity as a root).
     */
    private void roots() {
        for (ActivityController<? extends Activity> controller : stack) {
            shadowOf(controller.get()).setIsTaskRoot(controller == stack.peekLast());
        }
    }

    private static void pause(ActivityController<? extends Activity> controller) {
        if (controller.get().isResumed()) {
            controller.pause().windowFocusChanged(false);
        }
    }

    private void take(String step) throws Exception {
        System.out.println("> " + step);
        // a device's back (button or gesture) comes to an app that has not opted in to back callbacks as the back key
        step = step.equals("back") ? "key:KEYCODE_BACK" : step;
        Activity activity = current();
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("click:")) {
            view(activity, arg).performClick();
        } else if (step.startsWith("type:")) {
            int eq = arg.indexOf('=');
            ((TextView) view(activity, arg.substring(0, eq))).setText(arg.substring(eq + 1));
        } else if (step.startsWith("menu:")) {
            // an item of a screen's own toolbar (the shelf's screens use no action bar), else of the options menu
            androidx.appcompat.widget.Toolbar toolbar = toolbarWith(activity.getWindow().getDecorView(), id(activity, arg));
            if (toolbar != null) {
                toolbar.getMenu().performIdentifierAction(id(activity, arg), 0);
            } else {
                shadowOf(activity).clickMenuItem(id(activity, arg));
            }
        } else if (step.startsWith("wait:")) {
            // a screen started meanwhile comes at once, as on a device, and has the rest of the wait
            for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; follow()) {
                idle(50);
            }
        } else if (step.startsWith("longclick:")) {
            view(activity, arg).performLongClick();
        } else if (step.startsWith("item:") || step.startsWith("longitem:")) {
            int eq = arg.indexOf('=');
            View row = row(view(activity, arg.substring(0, eq)), Integer.parseInt(arg.substring(eq + 1)));
            android.graphics.Rect shown = new android.graphics.Rect();
            row.getGlobalVisibleRect(shown); // the part of the row that the list shows
            touch(row.getRootView(), step.startsWith("long") ? HELD : 0, 50, shown.exactCenterX(), shown.exactCenterY());
        } else if (step.startsWith("tap:") || step.startsWith("longpress:") || step.startsWith("swipe:")) {
            float[] p = points(arg);
            java.util.List<View> popups = popups(activity); // a pop-up window on top takes the touch
            View root = popups.isEmpty() ? activity.getWindow().getDecorView() : popups.get(0);
            // a long press is held still, then dragged if a second point is given (a text selection)
            touch(root, step.startsWith("long") ? HELD : 0, p.length > 2 ? 200 : 50, p);
        } else if (step.startsWith("doubletap:")) {
            float[] p = points(arg);
            press(activity.getWindow().getDecorView(), 0, 50, p);
            run(100); // the second tap comes within the double-tap time
            touch(activity.getWindow().getDecorView(), 0, 50, p);
        } else if (step.startsWith("link:")) {
            // a link that the user opens in another app (a browser), taken by the activity whose filter matches it
            Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE);
            android.content.pm.ResolveInfo taker = activity.getPackageManager().resolveActivity(link, 0);
            if (taker == null) {
                throw new IllegalArgumentException("no activity of the app takes " + arg);
            }
            launch(link.setClassName(activity, taker.activityInfo.name), -1);
        } else if (step.startsWith("copy:")) {
            // a file that the user copies onto the device (over USB), to a path under the app's external files
            int eq = arg.indexOf('=');
            File to = new File(activity.getExternalFilesDir(null), arg.substring(eq + 1));
            to.getParentFile().mkdirs();
            Files.copy(Paths.get(arg.substring(0, eq)), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else if (step.startsWith("key:")) {
            int code = KeyEvent.keyCodeFromString(arg);
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis(); // a key's event carries its time, as a device's does
                KeyEvent event = new KeyEvent(now, now, action, code, 0);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dispatchKeyEvent(event);
                } else {
                    activity.dispatchKeyEvent(event);
                }
            }
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        idle(0);
        // a dialog that held the focus hands it back to its window when it closes
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!current().hasWindowFocus() && !current().isFinishing() && (dialog == null || !dialog.isShowing())) {
            stack.peek().windowFocusChanged(true);
        }
        follow();
    }

    private static float[] points(String arg) {
        String[] parts = arg.split(",");
        float[] p = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            p[i] = Float.parseFloat(parts[i].trim());
        }
        return p;
    }

    /**
     * A finger on the window that holds root: down at the first point, held still for hold (HELD: a long press),
     * moved to the second point if given, up after millis more (a tap, or a swipe's or a drag's time), the clock
     * running meanwhile; then what the gesture posted (a single tap waits for the double-tap time) runs.
     */
    private void touch(View root, long hold, long millis, float... p) {
        press(root, hold, millis, p);
        run(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    /**
     * A long press's hold: as a user holds until the screen answers (the XMDF viewer's and the BS reader's long
     * press come after 1 s), past the system's long-press time and tap timeout (after which a list in a scrolling
     * container starts its long-press timer), and on while the screen looks as before the finger came, 2 s at most.
     */
    private static final long HELD = -1;

    private void press(View root, long hold, long millis, float... p) {
        long down = SystemClock.uptimeMillis();
        float toX = p.length > 2 ? p[2] : p[0], toY = p.length > 2 ? p[3] : p[1];
        Bitmap before = hold == HELD ? picture(current()) : null;
        // while the finger is on, a frame comes as the clock reaches it: Robolectric's own moves the clock 15 ms a
        // frame asked for, so an animation (the sync bar's fade) ran it past the long-press time before the finger rose
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        if (hold == HELD) {
            long held = ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100;
            run(held);
            for (; held < 2000 && shadowOf(current()).peekNextStartedActivityForResult() == null && before != null
                    && before.sameAs(picture(current())); held += 50) {
                run(50);
            }
        } else {
            run(hold);
        }
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            run(millis / steps);
            if (p.length > 2) {
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        p[0] + (toX - p[0]) * i / steps, p[1] + (toY - p[1]) * i / steps, 0));
            }
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
    }

    /**
     * The shown view of row n of a list or grid (an AdapterView or a RecyclerView), scrolled to first; waits up to
     * 10 s for the row, as a user waits for a list to fill.
     */
    private View row(View list, int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; idle(100)) {
            if (list instanceof AdapterView) {
                AdapterView<?> adapterView = (AdapterView<?>) list;
                if (n >= adapterView.getCount()) {
                    continue;
                }
                if (n < adapterView.getFirstVisiblePosition() || n > adapterView.getLastVisiblePosition()) {
                    adapterView.setSelection(n);
                    idle(0);
                }
                View row = adapterView.getChildAt(n - adapterView.getFirstVisiblePosition());
                if (row != null) {
                    return row;
                }
            } else if (list instanceof androidx.recyclerview.widget.RecyclerView) {
                androidx.recyclerview.widget.RecyclerView recycler = (androidx.recyclerview.widget.RecyclerView) list;
                recycler.scrollToPosition(n);
                idle(0);
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(n);
                if (holder != null) {
                    return holder.itemView;
                }
            }
        }
        throw new IllegalArgumentException("no row " + n + " shown in " + list);
    }

    /**
     * Moves the clock by millis in 10 ms frames, running what falls due in each; at most 500 tasks a frame, so that
     * a view that reposts itself at once (a Gallery's scroll) can't hold the run.
     */
    private static void run(long millis) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long left = millis; ; left -= 10) {
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (left <= 0) {
                return;
            }
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(10, left)));
        }
    }

    /**
     * Runs the main looper for the given time, letting background threads run meanwhile, and draws a frame of the
     * screen after each 50 ms, as a device draws (the BS reader's canvas goes on only once drawn).
     */
    private void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            run(50);
            View decor = stack.isEmpty() ? null : current().getWindow().getDecorView();
            if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
                makeSurfaces(decor);
                if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                    frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                }
                decor.draw(new Canvas(frame));
            }
            if (millis > 0) {
                Thread.sleep(50);
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * A device's surface, which Robolectric's holder lacks: lockCanvas draws on a bitmap of the view's size, which the
     * PNG shows where the view is.
     */
    private static final class Surface extends org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder {
        final Bitmap bitmap;

        Surface(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(android.graphics.Rect dirty) {
            Canvas canvas = new Canvas(bitmap);
            if (dirty != null) {
                canvas.clipRect(dirty);
            }
            return canvas;
        }

        @Override
        public android.graphics.Rect getSurfaceFrame() {
            return new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * A shown SurfaceView gets its surface, as on a device once its window is laid out (created, then changed to the
     * view's size; a new one when that size changes); Robolectric's never gets one.
     */
    private void makeSurfaces(View view) {
        if (view instanceof android.view.SurfaceView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            android.view.SurfaceView surfaceView = (android.view.SurfaceView) view;
            Surface old = surfaces.get(surfaceView);
            if (old != null && old.bitmap.getWidth() == view.getWidth() && old.bitmap.getHeight() == view.getHeight()) {
                return;
            }
            Surface surface = new Surface(view.getWidth(), view.getHeight());
            surfaces.put(surfaceView, surface);
            for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(surface);
                callback.surfaceChanged(surface, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                makeSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The surfaces of a window that another covers are destroyed, as on a device; they come again when it shows. */
    private void dropSurfaces(View decor) {
        for (java.util.Iterator<java.util.Map.Entry<android.view.SurfaceView, Surface>> it = surfaces.entrySet().iterator(); it.hasNext(); ) {
            java.util.Map.Entry<android.view.SurfaceView, Surface> entry = it.next();
            android.view.SurfaceView view = entry.getKey();
            Surface surface = entry.getValue();
            if (view.getRootView() == decor) {
                it.remove();
                for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceDestroyed(surface);
                }
            }
        }
    }

    /**
     * Draws the window's surfaces into its picture as a device composes them: the window has a hole where a
     * SurfaceView is, so the surface covers what the window drew there before the view, and the views after it (the
     * later siblings of it and of its parents) draw over it.
     */
    private void drawSurfaces(View decor, Canvas canvas) {
        for (java.util.Map.Entry<android.view.SurfaceView, Surface> surface : surfaces.entrySet()) {
            View view = surface.getKey();
            if (view.getRootView() != decor || !view.isShown()) {
                continue;
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            canvas.drawBitmap(surface.getValue().bitmap, at[0], at[1], null);
            for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
                ViewGroup parent = (ViewGroup) child.getParent();
                for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                    View above = parent.getChildAt(i);
                    if (above.getVisibility() == View.VISIBLE) {
                        above.getLocationInWindow(at);
                        canvas.save();
                        canvas.translate(at[0] - above.getScrollX(), at[1] - above.getScrollY());
                        above.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
    }

    /** Whether the activity's window is translucent (its theme's windowIsTranslucent): the one below shows through. */
    private static boolean translucent(Activity activity) {
        android.content.res.TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    /** Starts what the activities asked to start, and closes finished ones, handing their result down. */
    private void follow() throws Exception {
        while (true) {
            // Robolectric hands the newest start first: a device starts them in the order they were asked for
            Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(current()).getNextStartedActivityForResult()) != null; ) {
                started.push(next);
            }
            for (ShadowActivity.IntentForResult next : started) {
                launch(next.intent, next.requestCode);
            }
            if (!started.isEmpty()) {
                continue;
            }
            // an activity run inside a tab that finishes finishes its tab activity, as on a device (Robolectric's
            // finish doesn't tell the parent)
            Activity child = current() instanceof android.app.ActivityGroup
                    ? ((android.app.ActivityGroup) current()).getLocalActivityManager().getCurrentActivity() : null;
            if (child != null && child.isFinishing() && !current().isFinishing()) {
                current().finishFromChild(child);
            }
            if (stack.size() > 1 && current().isFinishing()) {
                close(true);
                continue;
            }
            return;
        }
    }

    /** Closes the finished top activity, handing its result to the one below, which comes back if resume. */
    private void close(boolean resume) throws Exception {
        ActivityController<? extends Activity> done = stack.pop();
        int requestCode = requestCodes.pop();
        ShadowActivity finished = shadowOf(done.get());
        pause(done);
        dropSurfaces(done.get().getWindow().getDecorView());
        done.stop().destroy();
        System.out.println("finished " + done.get().getClass().getName() + " result " + finished.getResultCode());
        if (requestCode >= 0) {
            // the intent it was started with (a viewer's carries an action, which the match compares)
            shadowOf(current()).receiveResult(done.get().getIntent(), finished.getResultCode(), finished.getResultIntent());
        }
        if (resume) {
            stack.peek().resume().windowFocusChanged(true);
        }
        idle(0);
    }

    private static androidx.appcompat.widget.Toolbar toolbarWith(View view, int itemId) {
        if (view instanceof androidx.appcompat.widget.Toolbar && ((androidx.appcompat.widget.Toolbar) view).getMenu().findItem(itemId) != null) {
            return (androidx.appcompat.widget.Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.appcompat.widget.Toolbar found = toolbarWith(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int id(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + name);
        }
        return id;
    }

    /**
     * The shown pop-up windows (a popup menu, a context menu held on a point, a spinner's list) of the screen or of
     * its showing dialog, the last opened first.
     */
    private static java.util.List<View> popups(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        java.util.List<android.os.IBinder> tokens = java.util.Arrays.asList(activity.getWindow().getDecorView().getWindowToken(),
                dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView().getWindowToken() : null);
        java.util.List<View> popups = new java.util.ArrayList<>();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown() && root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) {
                android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) root.getLayoutParams();
                if (params.type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && params.type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW && params.token != null
                        && tokens.contains(params.token)) {
                    popups.add(0, root);
                }
            }
        }
        return popups;
    }

    /**
     * The showing dialog, printed and drawn centred over the screen; a dialog attached to the window (a context menu
     * held on no point) is one of the pop-up windows instead.
     */
    private static Dialog shownDialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !popups(activity).contains(dialog.getWindow().getDecorView())
                ? dialog : null;
    }

    private static View view(Activity activity, String name) {
        int id = id(activity, name);
        View view = null;
        for (View popup : popups(activity)) {
            view = view != null ? view : popup.findViewById(id);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(id);
        }
        if (view == null) {
            view = find(activity.getWindow().getDecorView(), id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + name + " on the screen");
        }
        return view;
    }

    /** The view with that id under root, in the window of an activity run inside a tab too (findViewById skips it). */
    private static View find(View root, int id) {
        View found = root.findViewById(id);
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), id);
        }
        return found;
    }

    private void show(String label) throws Exception {
        Activity activity = current();
        StringBuilder out = new StringBuilder("=== " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing, result " + shadowOf(activity).getResultCode() + " "
                + shadowOf(activity).getResultIntent() + ")" : "") + " after: " + label + "\n");
        View decor = activity.getWindow().getDecorView();
        print(decor, 0, out);
        // a translucent window shows the one below it through, as on a device
        Activity under = translucent(activity) && stack.size() > 1 ? new java.util.ArrayList<>(stack).get(1).get() : null;
        View below = under != null ? under.getWindow().getDecorView() : null;
        if (below != null) {
            out.append("--- below it: ").append(under.getClass().getName()).append('\n');
            print(below, 0, out);
        }
        Dialog dialog = shownDialog(activity);
        if (dialog != null) {
            out.append("--- dialog\n");
            print(dialog.getWindow().getDecorView(), 0, out);
        }
        for (View popup : popups(activity)) {
            out.append("--- pop-up window\n");
            print(popup, 0, out);
        }
        // a new toast, or one that the app shows again with other text
        if (ShadowToast.getLatestToast() != null && (ShadowToast.getLatestToast() != lastToast
                || !ShadowToast.getTextOfLatestToast().equals(lastToastText))) {
            lastToast = ShadowToast.getLatestToast();
            lastToastText = ShadowToast.getTextOfLatestToast();
            out.append("--- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
        File png = new File(System.getProperty("buildDir", "target") + "/start", String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
        png.getParentFile().mkdirs();
        Bitmap bitmap = picture(activity);
        if (bitmap != null) {
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("png: " + png.getAbsolutePath());
        }
    }

    /**
     * The screen as a device shows it: the window (over the one below if translucent) with its surfaces, a showing
     * dialog and the pop-up windows; null while the window has no size.
     */
    private Bitmap picture(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Activity under = translucent(activity) && stack.size() > 1 ? new java.util.ArrayList<>(stack).get(1).get() : null;
        View below = under != null ? under.getWindow().getDecorView() : null;
        Dialog dialog = shownDialog(activity);
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            if (below != null) {
                below.draw(new Canvas(bitmap));
                drawSurfaces(below, new Canvas(bitmap));
            }
            decor.draw(new Canvas(bitmap));
            drawSurfaces(decor, new Canvas(bitmap));
            if (dialog != null) {
                View dialogView = dialog.getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f,
                        (decor.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            java.util.List<View> popups = popups(activity);
            java.util.Collections.reverse(popups);
            for (View popup : popups) {
                int[] at = new int[2];
                popup.getLocationOnScreen(at);
                Canvas canvas = new Canvas(bitmap);
                // kept on the screen, as a device's window manager keeps a pop-up window (Robolectric's doesn't)
                canvas.translate(Math.max(0, Math.min(at[0], decor.getWidth() - popup.getWidth())),
                        Math.max(0, Math.min(at[1], decor.getHeight() - popup.getHeight())));
                popup.draw(canvas);
            }
            return bitmap;
        }
        return null;
    }

    /** One line a visible view: its class, place in the window and size (px), id name and text, indented by depth. */
    private static void print(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName())
                .append(" @").append(at[0]).append(',').append(at[1]).append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(" \"").append(text.getText()).append('"');
            if (text.getText().length() == 0 && text.getHint() != null) {
                out.append(" hint \"").append(text.getHint()).append('"');
            }
        } else if (view.getContentDescription() != null) {
            out.append(" [").append(view.getContentDescription()).append(']');
        }
        if (!view.isEnabled()) {
            out.append(" (disabled)");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren(); // a removed view's fade-out, which the host never steps, isn't drawn
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /**
     * Back as a device (API 31+) takes it: the screen's back callbacks, else an activity that is not its task's root
     * closes through finishAfterTransition, so through its own finish() (which may set its result), posted as the
     * system's answer is; a task's root is finished as Robolectric does (the app closes). Robolectric's
     * Activity.onBackPressed marks any activity finished without its finish(). It shadows ComponentActivity, whose
     * onBackPressed runs the callbacks, then Activity's (ShadowActivity's, which calls this one on these activities);
     * a shadow of Activity would clash with the tab activities' shadows.
     */
    @Implements(androidx.activity.ComponentActivity.class)
    public static class DeviceBackShadow extends ShadowActivity {
        @Implementation
        @Override
        protected void onBackPressed() {
            androidx.activity.OnBackPressedDispatcher dispatcher = ((androidx.activity.ComponentActivity) realActivity).getOnBackPressedDispatcher();
            if (dispatcher.hasEnabledCallbacks()) {
                dispatcher.onBackPressed();
            } else if (isTaskRoot()) {
                super.onBackPressed();
            } else {
                new android.os.Handler(Looper.getMainLooper()).post(realActivity::finishAfterTransition);
            }
        }
    }

    /**
     * Robolectric's runner, with the manifest's application class; while that class is not in the build yet,
     * android.app.Application instead (said on the output).
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, Runner::globalConfig).build());
        }

        private static Config globalConfig() {
            String app = manifestApplication();
            if (app != null) {
                try {
                    Class.forName(app);
                } catch (ClassNotFoundException e) {
                    System.out.println("the manifest's application " + app + " is not in the build: using "
                            + Application.class.getName());
                    return new Config.Builder().setApplication(Application.class).build();
                }
            }
            return new Config.Builder().build();
        }

        private static String manifestApplication() {
            try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
                Properties props = new Properties();
                props.load(in);
                String manifest = new String(Files.readAllBytes(Paths.get(props.getProperty("android_merged_manifest"))),
                        StandardCharsets.UTF_8);
                Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                Matcher app = Pattern.compile("<application[^>]*?android:name=\"([^\"]+)\"").matcher(manifest);
                if (!pkg.find() || !app.find()) {
                    return null;
                }
                return app.group(1).startsWith(".") ? pkg.group(1) + app.group(1) : app.group(1);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
