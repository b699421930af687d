/*
 * Keeps the app's account and setting values as one Serializable object per process, cached in a
 * static field and stored with Java object serialization in a file under the app's files
 * directory. getInstance reads the file on first use, falling back to a new object with the field
 * defaults when the file is missing or unreadable, and records the path so that save can write the
 * object back. Changing a field only reaches the file once save, persist or commit runs.
 * initialize drops the cache so the next getInstance reads the file again, and clone hands out a
 * copy with no path, whose save writes nothing.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's account and setting values, one instance per process, kept in a settings file in the
 * app's files directory. The file's existence tells a first start from later ones. Two-state
 * settings hold 1 (off / not registered) or 2 (on / registered).
 */
public final class AppSettings implements Serializable, Cloneable {

	/**
	 * The file is read back with readObject, so changing this value makes existing files fail to
	 * deserialize; read then logs the failure and returns defaults.
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = "AppSettings";
	private static final String SETTINGS_FILE = "app_settings.dat";

	private static AppSettings instance;

	/**
	 * Transient, so it is never written into the file; read sets it after deserializing, and an
	 * object built with new AppSettings() elsewhere keeps it null, so its save returns false.
	 */
	private transient String path;

	// account
	public int memberStatus = 1;
	public String userId = "";
	public String accountId = "";
	public String accountKey = "";
	public String appPassword = "";
	public String accessToken = "";
	public String token = "";
	public String nonce = "";
	public String appKey = "";
	public String appId = "";
	public String clientId = "";
	public String familyId = "";
	public String deviceId = "";
	public String deviceName = "";
	public String displayName = "";
	public String osVersion = "";
	public String userFlag = "";
	public String savedUserId = "";
	public String savedPassword = "";
	public String savedAccountId = "";
	public String savedAccountKey = "";
	public String savedDeviceId = "";
	public String updateDeviceId = "";
	public int forcedReleaseState = 1;
	public int counter;
	public int lastAuthError;
	public String sessionKey = "";
	public String sessionToken = "";

	// versions
	public String appVersion = "";
	public String appVersionCode = "";
	public String appVersionName = "";
	public String lastLaunchVersion = "";
	public String latestAppVersion = "";
	public String certifiedAppVersion = "";
	public String certifiedVersionCode = "";
	public String startupInfoUrl = "";
	public String agreementDate = "";
	public String browseLimitDate = "";
	public String syncDate = "";

	// shelf and storage
	public StorageType storageType = StorageType.USER_MEMORY;
	public String importFolder = "epub";
	public String sampleBookId = "";
	public int sampleType = 1;
	public int downloadMode = 0;
	public int downloadStorage = 1;
	public int bootMode = 1;
	public int viewMode = 1;
	public int serviceType = 1;
	public int thumbnailSize = 2;
	public int summarySetting = 1;
	public int seriesSetting = 1;
	public int seriesContinuationsSetting = 1;
	public int readingSyncSetting = 2;
	public int fullTextSearchState = 1;
	public int sendUsageHistorySetting = 2;
	public int pushNotification = 2;
	public int notificationSetting = 2;
	public int reviewDisplayKey = 1;
	public String settingsValue = "";
	public FontDisplayState fontDisplayState = FontDisplayState.UNHIDE;

	/** The settings of this process, read from the settings file on first use. */
	public static synchronized AppSettings getInstance(Context context) {
		// The method is synchronized, so two threads arriving on first use can't each read the
		// file and end up holding different instances.
		if (instance == null) {
			instance = read(getSettingsPath(context));
		}
		return instance;
	}

	public static AppSettings load(Context context) {
		return getInstance(context);
	}

	public static AppSettings get(Context context) {
		return getInstance(context);
	}

	public static AppSettings from(Context context) {
		return getInstance(context);
	}

	public static AppSettings fromContext(Context context) {
		return getInstance(context);
	}

	public static AppSettings getSettings(Context context) {
		return getInstance(context);
	}

	/** Drops the cached instance, so that the next getInstance reads the file again. */
	public static synchronized void initialize() {
		// Objects handed out before this keep their path, so their save still writes the same file
		// as the instance read next.
		instance = null;
	}

	public static void init() {
		initialize();
	}

	public static void refresh() {
		initialize();
	}

	public static String getSettingsPath(Context context) {
		// For example, this gives the filesDir path followed by /app_settings.dat.
		return new File(context.getFilesDir(), SETTINGS_FILE).getPath();
	}

	/** Marks the member as registered once the login screen has signed in. */
	public static void onLoggedIn(Context context) {
		AppSettings settings = getInstance(context);
		// The value 2 is the registered state; the boolean result of save is ignored here.
		settings.memberStatus = 2;
		settings.save();
	}

	private static AppSettings read(String path) {
		AppSettings settings = null;
		File file = new File(path);
		// Before the first save the file does not exist, so every read until then yields a fresh
		// default object.
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				settings = (AppSettings) in.readObject();
			} catch (Exception e) {
				// A failed read is logged and not thrown; the caller gets defaults with the path
				// set, and the next save overwrites the unreadable file.
				Log.w(TAG, "settings file unreadable", e);
			}
		}
		if (settings == null) {
			settings = new AppSettings();
		}
		settings.path = path;
		return settings;
	}

	/** Writes the settings file; false when it can't be written. */
	public synchronized boolean save() {
		// Only clones or objects not made by read reach this, with path null.
		if (path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			// The result of mkdirs is ignored; if the directory can't be made, opening the stream
			// throws and save returns false.
			parent.mkdirs();
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			// Every non-transient field's value must be serializable, or writeObject throws and
			// save returns false.
			out.writeObject(this);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "settings file not written", e);
			return false;
		}
	}

	public boolean persist() {
		return save();
	}

	public boolean commit() {
		return save();
	}

	/** Forgets the registration: the member becomes unregistered and the account values empty. */
	public void clearRegistration() {
		// Only these account fields are reset; deviceId, the saved values and all other settings
		// are kept.
		memberStatus = 1;
		userId = "";
		accountId = "";
		accountKey = "";
		appPassword = "";
		accessToken = "";
		token = "";
		sessionKey = "";
		sessionToken = "";
		save();
	}

	/** clearRegistration, returning 0 once the file is written and 1 otherwise. */
	public int clearAccount() {
		clearRegistration();
		// clearRegistration has already saved once, so this writes the file a second time and
		// reports only that write's result.
		return save() ? 0 : 1;
	}

	public void reset() {
		clearRegistration();
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String deviceId() {
		return deviceId;
	}

	public String getStoredDeviceId() {
		return deviceId;
	}

	public String getRegisteredDeviceId() {
		return deviceId;
	}

	public String getUserId() {
		return userId;
	}

	public StorageType getStorageType() {
		return storageType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String version) {
		appVersion = version;
	}

	public void setVersion(String version) {
		appVersion = version;
	}

	public void setLatestAppVersion(String version) {
		latestAppVersion = version;
	}

	public int getLastAuthError() {
		return lastAuthError;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	@Override
	public AppSettings clone() {
		try {
			// Object.clone copies each field's reference; the String fields can't change, so they
			// need no copying.
			AppSettings copy = (AppSettings) super.clone();
			// Clearing the path means saving the copy returns false instead of overwriting the
			// settings file.
			copy.path = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw this and the branch is
			// not expected to run.
			throw new AssertionError(e);
		}
	}
}
