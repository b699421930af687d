/*
 * Gives a FragmentActivity AppCompat features by routing content views, menus, titles and
 * lifecycle events through a lazily created AppCompatDelegate. Each lifecycle override calls the
 * framework and the delegate in the order AppCompatDelegate expects. It also adds helpers the
 * comment screens share: edge-to-edge padding, keyboard hiding followed by a delayed task, and
 * orientation taken from the intent. onCreate makes sure the shared AppSession has its syncState
 * object before any subclass uses it.
 */
package jp.co.dalvozo.mcbook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import unnamed.AnalyticsLogger;
import unnamed.DeviceUtils;

public class BaseActivity extends FragmentActivity implements AppCompatCallback {

    /**
     * Null until the first getDelegate call, so read it through getDelegate rather than directly.
     */
    public AppCompatDelegate delegate;

    // Pads the view by the system bar, cutout and IME insets on API 35 and later
    public void setInsets(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsPaddingListener());
        }
    }

    // Hides the soft keyboard and runs the task shortly afterwards
    public final void hideSoftInputThen(Runnable runnable) {
        // When nothing has focus, a new unattached View is used so there is still an object to ask
        // for a window token.
        View focus = getCurrentFocus();

        if (focus == null) {
            focus = new View(this);
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        // The task runs on the main thread at least 150 ms later, whatever thread called this.
        // Callers that finish the activity in the task therefore do so after the hide request was
        // sent.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 150);
    }

    @Override
    public final void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @NonNull
    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, this);
        }
        return delegate;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public final void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before super.onCreate inflates anything, or
        // AppCompat cannot substitute its own widgets. The delegate's onCreate also runs before
        // the framework's.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        AppSession session = AppSession.INSTANCE;
        // Created only while still null, so later activities reuse the first one. The save path in
        // CommentInputActivity can then call it without a null check.
        if (session.syncState == null) {
            session.syncState = new AnalyticsLogger(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public final void onSupportActionModeFinished(ActionMode mode) {}

    @Override
    public final void onSupportActionModeStarted(ActionMode mode) {}

    @Override
    public final void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Mirrors the window title onto the delegate so the support action bar shows it.
        getDelegate().setTitle(title);
    }

    @Nullable
    @Override
    public final ActionMode onWindowStartingSupportActionMode(@NonNull ActionMode.Callback callback) {
        // Returning null lets the delegate start its own action mode.
        return null;
    }

    @Override
    public final void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public final void supportInvalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    /**
     * Tablets always get SCREEN_ORIENTATION_UNSPECIFIED. Other devices use the
     * REQUESTED_ORIENTATION extra; when it is absent, the current requested orientation is set
     * again and stays unchanged. CommentViewActivity fills this extra from its own orientation
     * when it opens CommentInputActivity.
     */
    public final void applyRequestedOrientation(@NonNull Intent intent) {
        if (DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(
                    intent.getIntExtra(
                            "REQUESTED_ORIENTATION",
                            getRequestedOrientation()));
        }
    }
}
