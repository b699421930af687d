/*
 * Serves two unrelated callbacks, and which one is used decides what its two fields hold. As a
 * cancel listener it casts them to an Animator and an Operation and passes both to
 * DefaultSpecialEffectsController.e. As a Task continuation it treats them as a TaskStore and a
 * String key. It removes the key from taskStore.b while holding the TaskStore's monitor, then
 * returns the task unchanged.
 */
package unnamed;

import android.animation.Animator;

import androidx.core.os.CancellationSignal;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.SpecialEffectsController;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class EffectCancelListener implements CancellationSignal.OnCancelListener, Continuation {
    public final Object animator;
    public final Object operation;

    public EffectCancelListener(Object obj, Object obj2) {
        this.animator = obj;
        this.operation = obj2;
    }

    @Override
    public final void onCancel() {
        DefaultSpecialEffectsController.e((Animator) this.animator, (SpecialEffectsController.Operation) this.operation);
    }

    @Override
    public final Object then(Task task) {
        TaskStore taskStore = (TaskStore) this.animator;
        String str = (String) this.operation;
        synchronized (taskStore) {
            taskStore.b.remove(str);
        }
        return task;
    }
}
