/*
 * Adapts one stored target object to many callback interfaces: each interface method casts target
 * to the type it expects and forwards to a handler there, so an instance only works through the
 * methods matching the object it was built with. The kind field is read only by onActivityResult,
 * which picks among activity and fragment result handlers. onSuccess builds a new instance of kind
 * 5 around the same messaging object, so it can chain itself across successive results.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import jp.co.seldevex.eps.ebook_app.android.ArrangementParentActivity;
import jp.co.seldevex.eps.ebook_app.android.BaseActivity;
import jp.co.seldevex.eps.ebook_app.android.EBookShelfActivity;
import jp.co.seldevex.eps.ebook_app.android.NotificationInfoFragment;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationListViewModel;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WithdrawalViewModel;

import org.json.JSONArray;
import org.json.JSONException;

public final class CallbackDispatcher2
    implements ListenerHost, ActivityResultCallback, EmitterSource, OnSuccessListener, Continuation,
               InputConnectionCompat.OnCommitContentListener,
               Interpolator, Listener.Action, ResultCallback3
{

    /**
     * kind selects a branch in onActivityResult; target is what every callback casts and acts on,
     * so a mismatched target fails with ClassCastException when called.
     */
    public CallbackDispatcher2(Object obj, int i)
    {
        kind = i;
        target = obj;
    }

    public Object get()
    {
        return ((EventStore)target).cleanUp();
    }

    public void addListener(StringCallback statscallback)
    {
        ListenerHolder holder = (ListenerHolder)target;
        // The holder's lock keeps the placeholder check and both adds consistent with respect to
        // the current delegate.
        synchronized (holder) {

            // Listeners added before the real delegate is available are remembered
            if (holder.delegate instanceof PlaceholderDelegate)
                holder.pendingListeners.add(statscallback);
            // The listener goes to the current delegate in both cases, so while a placeholder is
            // installed it is both recorded in pendingListeners and passed to the placeholder.
            holder.delegate.addListener(statscallback);
        }
    }

    public void onResult(CompletableFromSource.CallbackEmitter callbackemitter)
    {
        WithdrawalViewModel.runWithdrawal((WithdrawalViewModel)target, callbackemitter);
    }

    public float getInterpolation(float f)
    {
        return Transition.d((String)target, f);
    }

    public void onActivityResult(Object obj)
    {
        // Kinds 1, 2 and 4 have their own handlers; any other value, including 0 and 3, falls to
        // the member coupon handler in default.
        switch (kind)
        {
        default:
            NotificationInfoFragment.handleMemberCouponResult((NotificationInfoFragment)target, (ActivityResult)obj);
            break;

        case 1: // '\001'
            ArrangementParentActivity.handleLauncherResult((ArrangementParentActivity)target, (ActivityResult)obj);
            break;

        case 2: // '\002'
            BaseActivity.onHelpResult((BaseActivity)target, (ActivityResult)obj);
            break;

        case 4: // '\004'
            EBookShelfActivity.dispatchSchemeResult((EBookShelfActivity)target, (ActivityResult)obj);
            break;
        }
    }

    public boolean onCommitContent(InputContentInfoCompat inputcontentinfocompat, int i, Bundle bundle)
    {
        return InputConnectionCompat.a((View)target, inputcontentinfocompat, i, bundle);
    }

    public void onSuccess(Object obj)
    {
        FirebaseMessaging firebasemessaging = (FirebaseMessaging)target;
        CloudMessage cloudmessage = (CloudMessage)obj;
        // A null message ends the chain: nothing is handled and no further listener is registered.
        // Otherwise the message's intent is handled first, then a new kind 5 dispatcher on the
        // same messaging object listens for the next proxied notification data, so this method
        // runs again for each result until one is null.
        if (cloudmessage != null)
        {
            NotificationIntentHandler.handle(cloudmessage.getIntent());
            firebasemessaging.d.c.getProxiedNotificationData().addOnSuccessListener(firebasemessaging.g, new CallbackDispatcher2(firebasemessaging, 5));
        }
    }

    public void subscribe(Subscriber subscriber)
    {
        ContinuationListViewModel.runGetAllContinuationList((ContinuationListViewModel)target, (CreatedObservable.Emitter)subscriber);
    }

    /**
     * Runs after the activation task and returns true when it succeeded, false otherwise, boxed as
     * the continuation's result.
     */
    public Object then(Task task)
    {
        boolean flag;
        flag = true;
        RemoteConfigActivator activator = (RemoteConfigActivator)target;
        if(task.isSuccessful()) {
            ConfigCache cache = activator.activatedCache;
            synchronized (cache)
            {
                // The cached task becomes an already completed task with a null result; the
                // storage file is deleted afterwards under the storage's own lock, and the two
                // locks are taken one after the other, never nested.
                cache.cachedTask = Tasks.forResult(null);
            }
            ConfigStorage storage = cache.storage;
            synchronized (storage)
            {
                storage.context.deleteFile(storage.fileName);
            }
            com.google.firebase.remoteconfig.internal.b container = (com.google.firebase.remoteconfig.internal.b)task.getResult();
            // A null result is only logged; the method still returns true because the task itself
            // succeeded.
            if (container == null) {
                Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.");
            } else
            {
                JSONArray jsonarray1 = container.d;
                ExperimentRecorder recorder = activator.experimentRecorder;
                // Experiments are replaced only when a recorder exists; a parse or update failure
                // is logged and does not stop rollout publishing below.
                if (recorder != null)
                {
                    try
                    {
                        recorder.replaceExperiments(RemoteConfigActivator.parseExperiments(jsonarray1));
                    }
                    catch (JSONException jsonexception)
                    {
                        Log.e("FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.", jsonexception);
                    }
                    catch (ExperimentException experimentexception)
                    {
                        Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", experimentexception);
                    }
                }
                RolloutsPublisher publisher = activator.rolloutsPublisher;
                try
                {
                    // One DispatchTask of kind 7 per subscriber is queued on the publisher's
                    // executor, all sharing the same state; if creating the state throws, no
                    // subscriber is notified.
                    RolloutsState state = publisher.stateFactory.create(container);
                    for (ResultCallback2 resultcallback2 : publisher.subscribers)
                        publisher.executor.execute(new DispatchTask(7, resultcallback2, state));

                }
                catch (ConfigFetchException configfetchexception)
                {
                    Log.w("FirebaseRemoteConfig", "Exception publishing RolloutsState to subscribers. Continuing to listen for changes.", configfetchexception);
                }
            }
        } else {
            flag = false;
        }
        return flag;
    }

    public final int kind;
    public final Object target;
}
