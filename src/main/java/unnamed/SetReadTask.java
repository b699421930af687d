package unnamed;

import java.util.concurrent.Callable;

import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SyncManager;

/**
 * Writes the reading status of the open XMDF book to the shelf's store, off the calling thread.
 */
public class SetReadTask implements Callable<Boolean> {

	private final VolumeRecord volume;
	private final int count;

	/**
	 * @param volume the reading status to write
	 * @param count how many times to try the write before giving up
	 */
	public SetReadTask(VolumeRecord volume, int count) {
		this.volume = volume;
		this.count = count;
	}

	@Override
	public Boolean call() {
		Boolean result = Boolean.FALSE;
		for (int i = 0; (i < count) && !result.booleanValue(); i++) {
			result = SyncManager.setBookRead(volume);
		}
		return result;
	}
}
