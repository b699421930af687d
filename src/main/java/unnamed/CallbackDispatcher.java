/*
 * Routes many callback interfaces to one target object, and type chooses the handler wherever an
 * interface has more than one. Activity results go to a download, shelf, library, notification or
 * store screen helper. A successful task result either starts topic sync or goes to a remote
 * config helper, and a finished task counts down a latch. The remaining methods reschedule stored
 * work items, build a registrar service or forward toolbar clicks. Each method casts target to the
 * type it expects, so an instance serves only the callbacks that match its target.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.config.RemoteConfigManager;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import jp.co.seldevex.eps.ebook_app.android.BaseDownloadActivity;
import jp.co.seldevex.eps.ebook_app.android.ContinuationListActivity;
import jp.co.seldevex.eps.ebook_app.android.EBookShelfActivity;
import jp.co.seldevex.eps.ebook_app.android.LibraryParentActivity;
import jp.co.seldevex.eps.ebook_app.android.NotificationInfoFragment;
import jp.co.seldevex.eps.ebook_app.android.StoreActivity;

public final class CallbackDispatcher implements ActivityResultCallback, Toolbar.OnMenuItemClickListener, ActivityResultHandler, OnSuccessListener, Continuation, Synchronizer.Callback {
    /**
     * Chooses the branch in onActivityResult and onSuccess; the other methods ignore it.
     */
    public final int type;
    public final Object target;

    public CallbackDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Loads every stored work item and schedules each one again with the value 1, then returns
     * null.
     */
    @Override
    public Object registerAll() {
        WorkRestorer event = (WorkRestorer) target;
        Iterator it = event.store.loadAll().iterator();
        while (it.hasNext()) {
            event.scheduler.schedule((WorkItem) it.next(), 1);
        }
        return null;
    }

    /**
     * Target is the qualifier key used to look up the Executor passed to the service.
     */
    @Override
    public Object createService(Owner owner) {
        TypeKey key = (TypeKey) target;
        return new RegistrarService(owner.get(Context.class), owner.get(AppInstance.class).getPersistenceKey(), owner.getQualifiedProvider(TypeKey.of(DeferredService.class)), owner.getProvider(ServiceListener.class), (Executor) owner.getQualified(key));
    }

    @Override
    public void onActivityResult(Object result) {
        switch (this.type) {
            case 0:
                BaseDownloadActivity.dispatchDownloadResult((BaseDownloadActivity) target, (ActivityResult) result);
                break;


            case 3:
                EBookShelfActivity.dispatchWalkThroughResult((EBookShelfActivity) target, (ActivityResult) result);
                break;

            case 5:
                LibraryParentActivity.handleArrangementResult((LibraryParentActivity) target, (ActivityResult) result);
                break;

            case 6:
                NotificationInfoFragment.handleCouponResult((NotificationInfoFragment) this.target, (ActivityResult) result);
                break;

            // Any type without its own case, including 1, 2 and 4, lands here, so the target must
            // then be a StoreActivity.
            default:
                StoreActivity.onMemberRegisterDownloadErrorResult((StoreActivity) this.target, (ActivityResult) result);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return ContinuationListActivity.onMenuItemSelected((ContinuationListActivity) target, menuItem);
    }

    @Override
    public void onSuccess(Object obj) {
        switch (this.type) {
            case 4:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                TopicsSubscriber topicsSubscriber = (TopicsSubscriber) obj;
                // Topic sync starts only when f.a() on the messaging instance returns true;
                // otherwise the subscriber is left untouched.
                if (firebaseMessaging.f.a()) {
                    topicsSubscriber.startTopicsSync();
                }
                break;

            default:
                RemoteConfigManager.b((RemoteConfigManager) this.target, (Boolean) obj);
        }
    }

    /**
     * Counts the latch down whenever the task completes, successful or not, without reading its
     * result.
     */
    @Override
    public Object then(Task task) {
        ((CountDownLatch) this.target).countDown();
        return null;
    }
}
