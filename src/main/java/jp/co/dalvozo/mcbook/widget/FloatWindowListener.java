/*
 * Event listener for FloatWindowView that holds its controller and declares no methods of its own.
 */
package jp.co.dalvozo.mcbook.widget;

public final class FloatWindowListener implements FloatWindowView.FloatWindowEventListener {
	public final FloatWindowController controller;

	public FloatWindowListener(FloatWindowController controller) {
		this.controller = controller;
	}
}
