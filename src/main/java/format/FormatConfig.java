package format;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * What the viewer shows and allows for the open book's format: the viewer version (splash and
 * engine check), the splash background, the help text, and whether search and sync are on (set
 * from the book meta). Formats without their own configuration have no version and no splash art.
 */
public class FormatConfig {
	public final Activity activity;
	/** The book can be searched. */
	public boolean searchable = false;
	/** Bookmarks and comments are synced with the server. */
	public boolean syncEnabled = false;

	public FormatConfig(Activity activity) {
		this.activity = activity;
	}

	public String getVersion() {
		return "";
	}

	public Drawable getSplashBackground() {
		return null;
	}

	public String getHelp() {
		return "";
	}
}
