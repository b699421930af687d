package jp.co.telteno.android.comicsurfing;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and never adds their indicators to the
 * TabWidget, which BSMenuListTab reads. These empty shadows take its place, so the real TabHost
 * and TabSpec code runs.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }

    /**
     * Robolectric's TabActivity shadow hands out a TabHost of its own that was never set up; the
     * real TabActivity hands out its layout's, set up with its activity manager, as on a device.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivityShadow extends ShadowActivityGroup {
    }

    /**
     * Runs a tab's activity inside the tab, as a device does: Robolectric's activity thread can't
     * start one there. The activity is a child of the tab activity (its finish finishes the
     * parent), and its life follows the parent's; one activity is resumed at a time.
     */
    @Implements(LocalActivityManager.class)
    public static class RealLocalActivityManagerShadow {
        @RealObject
        private LocalActivityManager real;
        private final LinkedHashMap<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
        private String currentId;
        private boolean resumed;
        private boolean stopped;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> child = children.get(id);
            ActivityController<? extends Activity> current = children.get(currentId);
            if (current != null && current != child && current.get().isResumed()) {
                current.pause();
            }
            if (child == null || !child.get().getIntent().filterEquals(intent)
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                if (child != null) {
                    destroyActivity(id, true);
                }
                Activity parent = ReflectionHelpers.getField(real, "mParent");
                child = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                        intent.getComponent().getClassName()), intent);
                ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
                ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
                Shadows.shadowOf(child.get()).setParent(parent);
                Shadows.shadowOf(child.get()).setIsTaskRoot(false); // a tab's activity is no task's root
                child.get().getWindow().setContainer(parent.getWindow());
                child.create().start().postCreate(null);
                children.put(id, child);
            }
            if (resumed && !child.get().isResumed()) {
                child.resume();
            }
            currentId = id;
            return child.get().getWindow();
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            ActivityController<? extends Activity> child = children.remove(id);
            if (child == null) {
                return null;
            }
            if (child.get().isResumed()) {
                child.pause();
            }
            if (!stopped) {
                child.stop();
            }
            child.destroy();
            if (id.equals(currentId)) {
                currentId = null;
            }
            return child.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return getActivity(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> child = id == null ? null : children.get(id);
            return child == null ? null : child.get();
        }

        @Implementation
        protected void dispatchResume() {
            if (stopped) {
                for (ActivityController<? extends Activity> child : children.values()) {
                    child.restart();
                }
                stopped = false;
            }
            resumed = true;
            ActivityController<? extends Activity> current = children.get(currentId);
            if (current != null && !current.get().isResumed()) {
                current.resume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            resumed = false;
            for (ActivityController<? extends Activity> child : children.values()) {
                if (child.get().isResumed()) {
                    child.pause();
                }
            }
        }

        @Implementation
        protected void dispatchStop() {
            for (ActivityController<? extends Activity> child : children.values()) {
                child.stop();
            }
            stopped = true;
        }

        @Implementation
        protected void removeAllActivities() {
            dispatchDestroy(true);
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (String id : children.keySet().toArray(new String[0])) {
                destroyActivity(id, finishing);
            }
        }
    }
}
