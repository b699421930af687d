/*
 * Timer callback: each run clears the last error, passes itself to DependManager.setTimer with 50,
 * then calls jniExecTimerEvent.
 */
package unnamed;

import jp.co.welrirel.android.xmdfbook.dnp.standard.depend.DependManager;
import jp.co.welrirel.xmdf.xmdfng.util.LastErrorManager;

public class DependTimerTask implements Runnable {

	@Override
	public void run() {
		LastErrorManager.clear();
		DependManager.instance().setTimer(this, 50);
		DependManager.instance().jniExecTimerEvent();
	}
}
