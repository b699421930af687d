/*
 * Bridges activity lifecycle callbacks to a Lifecycle tracker: a pause calls start and a resume
 * calls stop on the same tracker, while every other callback does nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    /**
     * Passed in by the creator and never replaced, so every activity's callbacks act on this one
     * tracker.
     */
    public final Lifecycle tracker;

    public ActivityLifecycleObserver(Lifecycle lifecycle) {
        this.tracker = lifecycle;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Pausing starts the tracker, so it runs from a pause until the next resume.
        this.tracker.start();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // A resume stops it again.
        this.tracker.stop();
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
