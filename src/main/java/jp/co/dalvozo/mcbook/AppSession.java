/*
 * Holds one shared set of the app's service objects in the static INSTANCE. Every field starts
 * null and is public so other code can assign it.
 */
package jp.co.dalvozo.mcbook;

import unnamed.AnalyticsLogger;
import unnamed.BookContext;
import unnamed.ContentLoader;

public final class AppSession {
	
	// Singleton object
	public static final AppSession INSTANCE = new AppSession();
	
	public ContentLoader loader;
	public BookContext reader;
	public MeclSession store;
	public AnalyticsLogger syncState;
	
    public AppSession() {
        this.loader = null;
        this.reader = null;
        this.store = null;
        this.syncState = null;
    }
}
