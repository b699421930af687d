package rich;

import android.content.Context;

/**
 * The movie of a movie link that the viewer plays next. Lock on the manager while changing it.
 */
public final class MovieManager {
	public final Context context;
	public String moviePath = "";

	public MovieManager(Context context) {
		this.context = context;
	}

	public final synchronized void reset() {
		moviePath = "";
	}
}
