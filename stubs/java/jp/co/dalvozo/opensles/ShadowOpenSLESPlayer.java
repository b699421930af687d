/*
 * Forwards OpenSLESPlayer's static natives to OpenSLESEngine by handle, ignoring sdkVersion and
 * createPlayer2's arguments; the rate limits are the fixed MIN_RATE and MAX_RATE.
 */
package jp.co.dalvozo.opensles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for OpenSLESPlayer's natives in libmecl under Robolectric: forwards them to the plain
 * Java OpenSLESEngine (stubs/java). Natives not named here answer 0 / nothing.
 */
@Implements(OpenSLESPlayer.class)
public class ShadowOpenSLESPlayer {
	@Implementation
	protected static long createEngine(int sdkVersion) {
		return OpenSLESEngine.createEngine();
	}

	@Implementation
	protected static long createPlayer2(long handle, int kind) {
		return OpenSLESEngine.createPlayer();
	}

	@Implementation
	protected static void releasePlayer(long handle) {
		OpenSLESEngine.releasePlayer(handle);
	}

	@Implementation
	protected static int getPosition(long handle) {
		return OpenSLESEngine.getPosition(handle);
	}

	@Implementation
	protected static int getMaxPlaybackRate(long handle) {
		return OpenSLESEngine.MAX_RATE;
	}

	@Implementation
	protected static int getMinPlaybackRate(long handle) {
		return OpenSLESEngine.MIN_RATE;
	}

	@Implementation
	protected static int getPlaybackRate(long handle) {
		return OpenSLESEngine.getPlaybackRate(handle);
	}

	@Implementation
	protected static boolean getPlaying(long handle) {
		return OpenSLESEngine.getPlaying(handle);
	}

	@Implementation
	protected static void setDataSource(long handle, String path) {
		OpenSLESEngine.setDataSource(handle, path);
	}

	@Implementation
	protected static void setPlaying(long handle, boolean value) {
		OpenSLESEngine.setPlaying(handle, value);
	}

	@Implementation
	protected static void setPlaybackRate(long handle, int value) {
		OpenSLESEngine.setPlaybackRate(handle, value);
	}

	@Implementation
	protected static void setPosition(long handle, int position) {
		OpenSLESEngine.setPosition(handle, position);
	}
}
