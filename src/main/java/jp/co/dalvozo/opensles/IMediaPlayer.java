package jp.co.dalvozo.opensles;

/**
 * A media player in the shape of android.media.MediaPlayer, so that a player built on OpenSL ES
 * (with its playback rate control) can stand where a MediaPlayer would.
 */
public interface IMediaPlayer {
	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	int getCurrentPosition();
	int getDuration();
	float getMaxPlaybackRate();
	float getMinPlaybackRate();
	float getPlaybackRate();
	boolean isPlaying();
	void pause();
	void prepare();
	void release();
	void reset();
	void seekTo(int msec);
	void setDataSource(String path);
	void setOnCompletionListener(OnCompletionListener listener);
	void setOnErrorListener(OnErrorListener listener);
	void setPlaybackRate(float rate);
	void start();
	void stop();
}
