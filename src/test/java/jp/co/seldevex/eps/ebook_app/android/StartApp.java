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
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see the README): runs an activity of the manifest under Robolectric, prints its screen and
 * writes a PNG of it, then takes the steps given in -Dstart.steps, printing the screen after each. Activities that
 * the running one starts are started in turn; one that finishes hands its result back to the one below it.
 * Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private int shot;
    private Toast lastToast;

    @Test
    public void start() throws Exception {
        // the store's servers: the stand-in server on this machine that the h_url_* strings point at
        standin.StoreStandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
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
        System.out.println("starting " + cls.getName() + " " + intent.getExtras());
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.push(controller);
        requestCodes.push(requestCode);
        controller.setup();
        idle(0);
    }

    private void take(String step) throws Exception {
        System.out.println("> " + step);
        Activity activity = current();
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("click:")) {
            view(activity, arg).performClick();
        } else if (step.startsWith("type:")) {
            int eq = arg.indexOf('=');
            ((TextView) view(activity, arg.substring(0, eq))).setText(arg.substring(eq + 1));
        } else if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else if (step.startsWith("menu:")) {
            // an item of a screen's own toolbar (the shelf's screens use no action bar), else of the options menu
            androidx.appcompat.widget.Toolbar toolbar = toolbarWith(activity.getWindow().getDecorView(), id(activity, arg));
            if (toolbar != null) {
                toolbar.getMenu().performIdentifierAction(id(activity, arg), 0);
            } else {
                shadowOf(activity).clickMenuItem(id(activity, arg));
            }
        } else if (step.startsWith("wait:")) {
            idle(Long.parseLong(arg));
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        idle(0);
        follow();
    }

    /** Runs the main looper for the given time, letting background threads run meanwhile. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (millis > 0) {
                Thread.sleep(50);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Starts what the activities asked to start, and closes finished ones, handing their result down. */
    private void follow() throws Exception {
        while (true) {
            ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
            if (next != null) {
                launch(next.intent, next.requestCode);
                continue;
            }
            if (stack.size() > 1 && current().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                int requestCode = requestCodes.pop();
                ShadowActivity finished = shadowOf(done.get());
                done.stop().destroy();
                System.out.println("finished " + done.get().getClass().getName() + " result " + finished.getResultCode());
                if (requestCode >= 0) {
                    shadowOf(current()).receiveResult(new Intent().setComponent(done.get().getComponentName()),
                            finished.getResultCode(), finished.getResultIntent());
                }
                stack.peek().resume();
                idle(0);
                continue;
            }
            return;
        }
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

    private static View view(Activity activity, String name) {
        int id = id(activity, name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + name + " on the screen");
        }
        return view;
    }

    private void show(String label) throws Exception {
        Activity activity = current();
        StringBuilder out = new StringBuilder("=== " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing, result " + shadowOf(activity).getResultCode() + " "
                + shadowOf(activity).getResultIntent() + ")" : "") + " after: " + label + "\n");
        View decor = activity.getWindow().getDecorView();
        print(decor, 0, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("--- dialog\n");
            print(dialog.getWindow().getDecorView(), 0, out);
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            out.append("--- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
        File png = new File(System.getProperty("buildDir", "target") + "/start", String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
        png.getParentFile().mkdirs();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            if (dialog != null && dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f,
                        (decor.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("png: " + png.getAbsolutePath());
        }
    }

    /** One line a visible view: its class, id name and text, indented by depth. */
    private static void print(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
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
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, out);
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
