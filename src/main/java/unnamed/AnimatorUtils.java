/*
 * Plays a list of animators together in an AnimatorSet and pads the set with a do-nothing animator
 * that lasts as long as the latest end time (start delay plus duration) among them, so the set
 * runs that long.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AnimatorUtils
{
	public static void playTogetherWithDelay(@NonNull AnimatorSet animatorset, @NonNull ArrayList arraylist)
	{
		int i = arraylist.size();
		long l = 0L;
		for(int j = 0; j < i; j++) {
			Animator animator = (Animator)arraylist.get(j);
			long startDelay = animator.getStartDelay();
			long duration = animator.getDuration();
			// For example, one animator with delay 100 and duration 200 and another with delay 0
			// and duration 250 give 300.
			l = Math.max(l, startDelay + duration);
		}

		// Placeholder animator that spans the longest child so the set lasts that long
		ValueAnimator valueanimator = ValueAnimator.ofInt(new int[] {
				0, 0
		});
		valueanimator.setDuration(l);
		// The padding animator is inserted into the caller's own list, which grows by one.
		arraylist.add(0, valueanimator);
		animatorset.playTogether(arraylist);
	}
}
