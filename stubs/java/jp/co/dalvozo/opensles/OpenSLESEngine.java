package jp.co.dalvozo.opensles;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OpenSL ES player of libmecl (OpenSLESPlayer's native methods), which can't be
 * had. It is plain Java: a test host forwards the natives here (see ShadowOpenSLESPlayer in the
 * tests). It keeps each player's state (data source, playing, position, playback rate in
 * thousandths between 500 and 2000) but decodes and plays no sound, so durations are 0.
 */
public final class OpenSLESEngine {
	public static final int MIN_RATE = 500;
	public static final int MAX_RATE = 2000;

	static final class Player {
		String dataSource;
		boolean playing;
		int position;
		int rate = 1000;
	}

	private static final Map<Long, Player> players = new HashMap<>();
	private static long nextHandle = 1;

	public static synchronized long createEngine() {
		return nextHandle++;
	}

	public static synchronized long createPlayer() {
		long h = nextHandle++;
		players.put(h, new Player());
		return h;
	}

	public static synchronized void releasePlayer(long h) {
		players.remove(h);
	}

	static synchronized Player player(long h) {
		Player p = players.get(h);
		return p != null ? p : new Player();
	}

	public static void setDataSource(long h, String path) {
		Player p = player(h);
		p.dataSource = path;
		p.position = 0;
	}

	public static void setPlaying(long h, boolean value) {
		player(h).playing = value && player(h).dataSource != null;
	}

	public static boolean getPlaying(long h) {
		return player(h).playing;
	}

	public static void setPosition(long h, int position) {
		player(h).position = Math.max(0, position);
	}

	public static int getPosition(long h) {
		return player(h).position;
	}

	public static void setPlaybackRate(long h, int value) {
		player(h).rate = Math.max(MIN_RATE, Math.min(MAX_RATE, value));
	}

	public static int getPlaybackRate(long h) {
		return player(h).rate;
	}
}
