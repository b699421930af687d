package compat;

import java.lang.reflect.Method;

/**
 * Lets the viewer reach the platform's non-SDK display APIs (API 28+) by exempting all of them
 * through dalvik.system.VMRuntime. Throws IllegalStateException when the runtime refuses.
 */
public final class HiddenApiCompat {
	private HiddenApiCompat() {
	}

	public static void enable() {
		try {
			Class<?> runtimeClass = Class.forName("dalvik.system.VMRuntime");
			Method getRuntime = runtimeClass.getDeclaredMethod("getRuntime");
			Method setExemptions = runtimeClass.getDeclaredMethod("setHiddenApiExemptions", String[].class);
			Object runtime = getRuntime.invoke(null);
			setExemptions.invoke(runtime, (Object) new String[] {"L"});
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}
}
