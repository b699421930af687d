package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a download task works, so the transfer goes on with the screen off.
 * acquire and release pair up around the task's work; a release without a hold does nothing.
 */
public final class ResourceGuard {

	private final PowerManager.WakeLock wakeLock;

	public ResourceGuard(Context context) {
		PowerManager powerManager = (context == null) ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = (powerManager == null) ? null : powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ebook:download");
		if (wakeLock != null) {
			wakeLock.setReferenceCounted(false);
		}
	}

	public void acquire() {
		if (wakeLock != null) {
			wakeLock.acquire();
		}
	}

	public void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
