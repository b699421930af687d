/*
 * Wraps a native audio player behind IMediaPlayer, driving it through static native methods keyed
 * by long handles. One native engine is shared by every instance and counted under the class lock,
 * while each instance owns a native player that stop and reset replace with a fresh one. The
 * native side reports events through the public on* methods registered by setCallback; these post
 * their work to the handler and call the matching native handler under the instance lock. A stall
 * check, rescheduled after each prefetch notification, switches a URI player that plays without
 * any buffer-queue callback to the buffer-queue kind and restarts it.
 */
package jp.co.dalvozo.opensles;

import android.os.Build;
import android.os.Handler;

public class OpenSLESPlayer implements IMediaPlayer {

	/**
	 * Bits OR'ed into prefetchFlags by onURIPlayerPrefetchCallback; releaseNativePlayer waits when
	 * either is still missing after start.
	 */
	private static final int FLAGS_PREFETCH   = (1 << 0);
	private static final int FLAGS_ANNOUNCE   = (1 << 1);

	/**
	 * Engine shared by all instances; zero means none exists, and engineUserCount tracks how many
	 * instances hold it.
	 */
	private static long engineHandle    = 0;
	private static int  engineUserCount = 0;

	static {
		// A load failure is ignored here, so it shows up later as an UnsatisfiedLinkError from the
		// first native call.
		try {
			System.loadLibrary("mecl");
		} catch (UnsatisfiedLinkError e) {
		}
	}

	/**
	 * Bound to the looper of the constructing thread; every posted callback runs there.
	 */
	private final Handler handler = new Handler();

	private long    playerHandle = 0;
	private String  dataSource   = null;
	private int     playerKind   = 0; // 0:URI_PLAYER, 1: BUFFER_QUEUE_PLAYER
	/**
	 * Stored in thousandths, so 1.0x is 1000 and 1.5x is 1500.
	 */
	private int     playbackRate = 1000;
	private boolean seekPending  = false;
	/**
	 * -1 means no seek is waiting; only set while seekPending is true.
	 */
	private int     pendingSeekPosition = -1;

	private boolean bufferQueued  = false;
	private int     prefetchFlags = 0;
	private boolean started       = false;
	private boolean waitingForRelease = false;
	private boolean engineUser        = false;

	private OnCompletionListener completionListener = null;
	private OnErrorListener      errorListener      = null;

	/**
	 * Resumes playback 50 ms after the last seek callback; onURIPlayerSeekCallback removes it
	 * before reposting, so a burst of seeks resumes once.
	 */
	private final Runnable seekRunnable = new Runnable() {
		public void run() {
			synchronized (OpenSLESPlayer.this) {
				if (playerHandle != 0) {
					setPlaying(playerHandle, true);
				}
			}
		}
	};

	private Runnable stallCheckRunnable = new Runnable() {
		@Override
		public void run() {
			boolean playing = isPlaying();
			// Only a URI player that reports playing with no buffer-queue callback 500 ms after
			// its last prefetch notice is switched.
			if (playerKind == 0 && !bufferQueued && dataSource != null && playing) {
				playerKind = 1; // BUFFER_QUEUE_PLAYER
				// Clearing started before stop lets releaseNativePlayer skip its 200 ms wait; stop
				// then recreates the player with kind 1 and keeps dataSource, so prepare and start
				// reuse it.
				prefetchFlags = 0;
				started = false;
				stop();
				prepare();
				start();
			}
		}
	};

	public OpenSLESPlayer() {
		synchronized (OpenSLESPlayer.class) {
			if (engineHandle == 0) {
				engineHandle = createEngine(Build.VERSION.SDK_INT);
				engineUserCount = 0;
			}
			// The user count is increased even if no player was created, so release still balances
			// it.
			playerHandle = createPlayer2(engineHandle, playerKind);
			if (playerHandle != 0) {
				setCallback(playerHandle, this);
			}
			++engineUserCount;
			engineUser = true;
		}
	}

	/**
	 * Callers must hold the instance lock because wait needs the monitor; all callers are
	 * synchronized.
	 */
	private void releaseNativePlayer() {
		if (playerHandle != 0) {
			if (started && ((prefetchFlags & FLAGS_PREFETCH) == 0 || (prefetchFlags & FLAGS_ANNOUNCE) == 0)) {
				// Wait briefly for pending prefetch notifications before releasing.
				waitingForRelease = true;
				try {
					// The wait gives up the monitor for up to 200 ms; prefetch callbacks during it
					// only update prefetchFlags. An interrupt just ends the wait early.
					wait(200);
				} catch (InterruptedException e) {
				}
				waitingForRelease = false;
			}
			releasePlayer(playerHandle);
		}
	}

	@Override
	public synchronized int getCurrentPosition() {
		if (playerHandle != 0) {
			return getPosition(playerHandle);
		} else {
			return 0;
		}
	}

	@Override
	public synchronized int getDuration() {
		if (playerHandle != 0) {
			return getDuration(playerHandle);
		} else {
			return 0;
		}
	}

	@Override
	public synchronized float getMaxPlaybackRate() {
		final int rate = (playerHandle != 0) ? getMaxPlaybackRate(playerHandle) : 1000;
		// Native rates are in thousandths: 500 becomes 0.5f; with no player the result is 1.0f.
		return (float) rate / (float) 1000;
	}

	@Override
	public synchronized float getMinPlaybackRate() {
		final int rate = (playerHandle != 0) ? getMinPlaybackRate(playerHandle) : 1000;
		return (float) rate / (float) 1000;
	}

	@Override
	public synchronized float getPlaybackRate() {
		final int rate = (playerHandle != 0) ? getPlaybackRate(playerHandle) : 1000;
		return (float) rate / (float) 1000;
	}

	public int getPlayerKind() {
		return playerKind;
	}

	@Override
	public synchronized boolean isPlaying() {
		if (playerHandle != 0) {
			return getPlaying(playerHandle);
		} else {
			return false;
		}
	}

	public void onBufferQueuePlayerBufferQueueCallback() {
		handler.post(new Runnable() {
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					if (playerHandle != 0) {
						onBufferQueuePlayerBufferQueueCallback(playerHandle);
					}
				}
			}
		});
	}

	/**
	 * The listener runs 100 ms later and sets seekPending so a seekTo after completion is
	 * remembered for start; the stall check is cancelled at once.
	 */
	public void onCompletion() {
		handler.postDelayed(new Runnable() {
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					seekPending = true;
					pendingSeekPosition = -1;
					if (completionListener != null) {
						completionListener.onCompletion(OpenSLESPlayer.this);
					}
				}
			}
		}, 100);
		handler.removeCallbacks(stallCheckRunnable);
	}

	public void onError(final int what, final int extra) {
		handler.post(new Runnable() {
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					if (errorListener != null) {
						errorListener.onError(OpenSLESPlayer.this, what, extra);
					}
				}
			}
		});
		handler.removeCallbacks(stallCheckRunnable);
	}

	public void onURIPlayerBufferQueueCallback() {
		// Set on the calling thread before posting, so a stall check already queued sees it.
		bufferQueued = true;
		handler.post(new Runnable() {
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					if (playerHandle != 0) {
						onURIPlayerBufferQueueCallback(playerHandle);
					}
				}
			}
		});
	}

	public void onURIPlayerPlayCallback(final int event) {
		handler.post(new Runnable() {
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					if (playerHandle != 0) {
						onURIPlayerPlayCallback(playerHandle, event);
					}
				}
			}
		});
	}

	public void onURIPlayerPrefetchCallback(final int flags) {
		// Flags accumulate even while waiting for release, which releaseNativePlayer's condition
		// relies on.
		prefetchFlags |= flags;

		// Ignore prefetch notifications while waiting for the player to be released.
		if (waitingForRelease) {
			return;
		}

		handler.post(new Runnable() {
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					if (playerHandle != 0) {
						// The stored rate is reapplied on every prefetch notice.
						setPlaybackRate(playerHandle, playbackRate);
						onURIPlayerPrefetchCallback(playerHandle, flags);
					}

					handler.removeCallbacks(stallCheckRunnable);
					handler.postDelayed(stallCheckRunnable, 500);
				}
			}
		});
	}

	public void onURIPlayerSeekCallback(int offset, int size) {
		handler.removeCallbacks(seekRunnable);
		handler.postDelayed(seekRunnable, 50);
	}

	@Override
	public synchronized void pause() {
		if (playerHandle != 0) {
			setPlaying(playerHandle, false);
		}
	}

	@Override
	public synchronized void prepare() {
		// Without a player this does nothing; with one and no source it throws.
		if (playerHandle != 0) {
			final String dataSource = this.dataSource;
			if (dataSource != null) {
				seekPending = false;
				setDataSource(playerHandle, dataSource);
			} else {
				throw new IllegalStateException();
			}
		}
	}

	@Override
	public synchronized void release() {
		setSource(null);
		if (playerHandle != 0) {
			releaseNativePlayer();
			playerHandle = 0;
		}
		synchronized (OpenSLESPlayer.class) {
			// engineUser makes a repeated release decrement the count only once; the engine is
			// freed when the count reaches zero.
			if (engineUser) {
				engineUser = false;
				--engineUserCount;
			}
			if (engineHandle != 0 && engineUserCount <= 0) {
				releaseEngine(engineHandle);
				engineHandle = 0;
			}
		}
	}

	@Override
	public synchronized void reset() {
		// Clearing the source also resets playerKind to 0, so the new player is always the URI
		// kind.
		setSource(null);
		if (playerHandle != 0 && engineHandle != 0) {
			releaseNativePlayer();
			playerHandle = 0;
			playerHandle = createPlayer2(engineHandle, playerKind);
			if (playerHandle != 0) {
				setCallback(playerHandle, this);
			}
		}
	}

	@Override
	public synchronized void seekTo(int msec) {
		if (playerHandle != 0) {
			// After completion the position is also kept so start can reapply it.
			if (seekPending) {
				pendingSeekPosition = msec;
			}
			setPosition(playerHandle, msec);
		}
	}

	@Override
	public synchronized void setDataSource(String path) {
		if (dataSource == null) {
			stop();
			setSource("file://" + path);
		} else {
			throw new IllegalStateException();
		}
	}

	@Override
	public synchronized void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public synchronized void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public synchronized void setPlaybackRate(float rate) {
		if (playerHandle != 0) {
			// For example 1.25f gives 1250; the value is stored only when a player exists.
			playbackRate = Math.round(rate * (float) 1000);
			setPlaybackRate(playerHandle, playbackRate);
		}
	}

	@Override
	public synchronized void start() {
		if (playerHandle != 0) {
			// A seek remembered after completion is applied once, then cleared.
			if (seekPending && pendingSeekPosition >= 0) {
				setPosition(playerHandle, pendingSeekPosition);
				pendingSeekPosition = -1;
			}
			setPlaying(playerHandle, true);
			started = true;
		}
	}

	@Override
	public synchronized void stop() {
		// Replaces the native player with one of the current playerKind but keeps dataSource, so
		// prepare can follow.
		if (playerHandle != 0 && engineHandle != 0) {
			releaseNativePlayer();
			playerHandle = 0;
			playerHandle = createPlayer2(engineHandle, playerKind);
			if (playerHandle != 0) {
				setCallback(playerHandle, this);
				handler.removeCallbacks(stallCheckRunnable);
			}
		}
	}

	private native static void setCallback(long playerHandle, OpenSLESPlayer player);
	private native static long createEngine(int sdkVersion);
	private native static void releaseEngine(long handle);
	private native static long createPlayer2(long handle, int kind);
	private native static void releasePlayer(long handle);
	private native static int getDuration(long playerHandle);
	private native static int getPosition(long playerHandle);
	private native static int getMaxPlaybackRate(long playerHandle);
	private native static int getMinPlaybackRate(long playerHandle);
	private native static int getPlaybackRate(long playerHandle);
	private native static boolean getPlaying(long playerHandle);
	private native static void setDataSource(long handle, String path);
	private native static void setPlaying(long playerHandle, boolean value);
	private native static void setPlaybackRate(long playerHandle, int value);
	private native static void setPosition(long playerHandle, int position);
	private native static void onURIPlayerPlayCallback(long playerHandle, int onset);
	private native static void onURIPlayerBufferQueueCallback(long playerHandle);
	private native static void onURIPlayerPrefetchCallback(long playerHandle, int status);
	private native static void onBufferQueuePlayerBufferQueueCallback(long playerHandle);

	/**
	 * Resets everything tied to one source; a new source always starts as a URI player.
	 */
	private void setSource(String dataSource) {
		this.dataSource = dataSource;
		this.playerKind = 0;
		this.bufferQueued = false;
		this.prefetchFlags = 0;
		this.started = false;
		handler.removeCallbacks(stallCheckRunnable);
	}

}
