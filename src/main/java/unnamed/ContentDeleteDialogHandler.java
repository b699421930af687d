package unnamed;

import android.content.Context;

/**
 * Keeps, for a shelf screen, the progress dialog of a running delete and whether the screen is
 * paused, so that ContentDeleteController reports its progress only to a live screen.
 */
public final class ContentDeleteDialogHandler {
	public Context activity;
	public boolean paused;
	public ProgressDialogFragment dialog;

	public void setActivity(Context activity) {
		this.activity = activity;
		if (activity == null)
			dialog = null;
	}

	public void resume() {
		paused = false;
	}
}
