/*
 * Shadows IndexActivity: index entries from the shared XmdfEngine go to createIndexCallback, and
 * index and marker jumps go to the engine.
 */
package jp.co.welrirel.xmdf.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.IndexActivity;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for libXmdfViewer's index natives, forwarded to XmdfEngine. The tab host is the one of
 * the activity's layout, as on a device.
 */
@Implements(IndexActivity.class)
public class ShadowIndexActivity extends org.robolectric.shadows.ShadowTabActivity {

	@RealObject
	private IndexActivity realActivity;

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	@Implementation
	@Override
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, realActivity).getTabHost();
	}

	@Implementation
	@Override
	protected TabWidget getTabWidget() {
		return reflector(TabActivityReflector.class, realActivity).getTabWidget();
	}

	@Implementation
	protected boolean jniCreateIndex() {
		return XmdfEngine.get().createIndex(new XmdfEngine.IndexEntries() {
			public void entry(int level, char[] name, int rate) {
				realActivity.createIndexCallback(level, name, rate);
			}
		});
	}

	@Implementation
	protected boolean jniIndexJump(int number) {
		return XmdfEngine.get().indexJump(number);
	}

	@Implementation
	protected boolean jniMarkerJump(long flowID, long flowIndex, long start, long end, String marker,
			long position, int r, int g, int b) {
		return XmdfEngine.get().jumpOffset(start);
	}
}
