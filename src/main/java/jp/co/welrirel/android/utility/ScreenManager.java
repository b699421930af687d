/*
 * Keeps the screen bright with a wake lock for a bounded time, but only while the system
 * screen-off timeout is shorter than that time. Each acquireWakeLock call restarts the release
 * countdown on the handler, and releaseWakeLock drops the lock and cancels that countdown.
 */
package jp.co.welrirel.android.utility;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

public class ScreenManager {

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	private final Handler mHandler = new Handler();
	private static final String WAKE_LOCK_TAG = "SCREEN_TAG";
	/**
	 * Hold time in milliseconds, used both as the release delay and as the bound the system
	 * timeout is checked against.
	 */
	private static final int WAKE_LOCK_TIMEOUT = 300000;

	private final Runnable mWakeLockReleaseRunnable = new Runnable() {
		@Override
		public void run() {
			releaseWakeLock();
		}
	};

	public ScreenManager(Context context) {
		LogManager.debug("ScreenManager  create");

		mPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, WAKE_LOCK_TAG);
	}

	/**
	 * True only when the system timeout is strictly between 0 and the hold time: 60000 gives true,
	 * 300000 or more gives false, and the -1 default for an absent setting gives false.
	 */
	private boolean checkWakeLockAvailable(Context context) {
		LogManager.debug("checkWakeLockAvailable");

		int screenOffTime = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT,
				-1);

		LogManager.debug("checkWakeLockAvailable  screenOffTime:" + screenOffTime);

		if (screenOffTime > 0 && screenOffTime < WAKE_LOCK_TIMEOUT) {
			return true;
		}

		return false;
	}

	public void acquireWakeLock(Context context) {
		LogManager.debug("acquireWakeLock");

		if (checkWakeLockAvailable(context) == false) {
			return;
		}

		LogManager.debug("acquireWakeLock  check time OK");

		if (mWakeLock.isHeld() == false) {

			LogManager.debug("acquireWakeLock  acquire");

			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, WAKE_LOCK_TAG);
			mWakeLock.acquire();
		}

		// Removing first keeps at most one pending release, so a repeat call restarts the full
		// hold instead of leaving an earlier release queued.
		mHandler.removeCallbacks(mWakeLockReleaseRunnable);
		mHandler.postDelayed(mWakeLockReleaseRunnable, WAKE_LOCK_TIMEOUT);
	}

	public void releaseWakeLock() {
		LogManager.debug("releaseWakeLock");

		if (mWakeLock.isHeld()) {

			LogManager.debug("releaseWakeLock  release");

			mWakeLock.release();
		}

		mHandler.removeCallbacks(mWakeLockReleaseRunnable);
	}
}
