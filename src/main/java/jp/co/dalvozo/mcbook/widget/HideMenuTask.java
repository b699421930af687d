/*
 * Collapses the given menu and clears its hideScheduled flag; AudioMenuView cancels it via
 * removeCallbacks.
 */
package jp.co.dalvozo.mcbook.widget;

public final class HideMenuTask implements Runnable {
	private final AudioMenuView menu;
	public HideMenuTask(AudioMenuView menu) {
		this.menu = menu;
	}
		
	@Override
	public final void run() {
		menu.collapse();
		menu.hideScheduled = false;
	}
}
