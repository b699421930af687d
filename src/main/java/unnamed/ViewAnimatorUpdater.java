/*
 * Sends each animation frame to a fixed set of views, calling one ViewUpdater on each view in
 * array order at every update. ofViews pairs the given views with an ErrorLogger built with 13 as
 * the updater.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * A special {@link android.animation.ValueAnimator.AnimatorUpdateListener} which applies the corresponding
 * {@link ViewUpdater} to each registered view.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ViewAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener
{
    @NonNull
    public final View[] views;
    @NonNull
    public final ViewUpdater updater;

    @SuppressLint("LambdaLast")
    public ViewAnimatorUpdater(@NonNull ViewUpdater updater, @NonNull View... views)
    {
        this.updater = updater;
        // The varargs array is stored as given, so later writes to a caller-supplied array change
        // which views are updated.
        this.views = views;
    }

    @NonNull
    public static ViewAnimatorUpdater ofViews(@NonNull View... views)
    {
        return new ViewAnimatorUpdater(new ErrorLogger(13), views);
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator valueAnimator)
    {
        View[] views = this.views;
        // Each view receives the same animator, so its current value is shared; an empty array
        // makes every update a no-op.
        int count = views.length;

        for (int i = 0; i < count; ++i)
        {
            View view = views[i];
            updater.onUpdate(valueAnimator, view);
        }
    }

    public interface ViewUpdater
    {
        /**
         * Called once per view on every animation update.
         */
        void onUpdate(@NonNull ValueAnimator animator, @NonNull View view);
    }
}
