/*
 * Mutable holder for a single nullable Animator, read and replaced through its public field.
 */
package unnamed;

import android.animation.Animator;

import androidx.annotation.Nullable;

public final class AnimatorHolder {
    @Nullable
    public Animator animator;
}
