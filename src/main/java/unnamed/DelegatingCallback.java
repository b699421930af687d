/*
 * One adapter class that serves as several unrelated callbacks, each forwarding to backingState.
 * Each method casts backingState to the one type it needs, so an instance works only through the
 * interface that matches the object it was built with; any other call fails with
 * ClassCastException. source matters only to onActivityResult, where it picks which screen
 * receives the result.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.util.Supplier;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.search.SearchView;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfActivity;
import jp.co.seldevex.eps.ebook_app.android.LibraryParentActivity;
import jp.co.seldevex.eps.ebook_app.android.NotificationInfoFragment;
import jp.co.seldevex.eps.ebook_app.android.StoreActivity;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationListViewModel;

public final class DelegatingCallback implements ActivityResultHandler, EmitterSource, ActivityResultCallback,
        ResultCallbacks.ResultCallback, OnApplyWindowInsetsListener, Supplier {
    public final int source;
    public final Object backingState;

    public DelegatingCallback(final Object target, final int source) {
        this.source = source;
        backingState = target;
    }

    @Override
    public Object create(final ComponentLookup lookup) {
        // The lookup is ignored and the held object is returned as is.
        return backingState;
    }

    @Override
    public void onResult(final Provider2 provider2) {
        // The subscriber is registered with the object from provider2 first, then a debug-level
        // (3) message is logged when the FirebaseCrashlytics tag allows it.
        final RolloutsSubscriber crashlyticsRolloutsStateSubscriber = (RolloutsSubscriber) backingState;
        final ResultCallback4 legacySessionUpdater = (ResultCallback4) provider2.get();
        legacySessionUpdater.onResult(crashlyticsRolloutsStateSubscriber);
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null);
        }
    }

    @Override
    public Object get() {
        // Boxes the held ViewConfiguration's scaled minimum fling velocity as an Integer.
        return ((ViewConfiguration) backingState).getScaledMinimumFlingVelocity();
    }

    @Override
    public void onActivityResult(final Object result) {
        final ActivityResult it = (ActivityResult) result;
        // Values 2, 3 and 4 select their own screens; every other value, including 0 and 1, routes
        // to StoreActivity.
        switch (source) {
            case 2:
                EBookShelfActivity.dispatchStartupPopupResult((EBookShelfActivity) backingState, it);
                break;
            case 3:
                LibraryParentActivity.handleLibraryChildResult((LibraryParentActivity) backingState, it);
                break;
            case 4:
                NotificationInfoFragment.handleCampaignResult((NotificationInfoFragment) backingState, it);
                break;
            default:
                StoreActivity.onMemberRegisterResumeResult((StoreActivity) backingState, it);
                break;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat windowInsetsCompat) {
        // The insets are passed to SearchView.e with the held SearchView and returned unchanged,
        // so this listener consumes none of them.
        SearchView.e((SearchView) backingState, windowInsetsCompat);
        return windowInsetsCompat;
    }

    @Override
    public void subscribe(final Subscriber subscriber) {
        // The subscriber must be a CreatedSource.Emitter, which is handed to the view model's
        // database read.
        ContinuationListViewModel.runGetContinuationListFromDB((ContinuationListViewModel) backingState, (CreatedSource.Emitter) subscriber);
    }
}
