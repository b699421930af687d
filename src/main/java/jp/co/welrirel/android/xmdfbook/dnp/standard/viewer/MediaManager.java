/*
 * Turns byte arrays into named sound and movie entries, each backed by a temporary file written
 * through FileManager, and keeps them in two maps keyed by name. A sound gets a MediaPlayer built
 * from its temporary file and is played or paused by name. A movie gets only the file, whose path
 * getMovieFilePath returns. The delete methods stop and release players, remove the temporary
 * files and drop the map entries, and finalize runs both delete-all methods. The add methods
 * refuse a name already in their map and report each failure through LastErrorManager and a false
 * return.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.welrirel.xmdf.xmdfng.util.LastErrorManager;

/**
 * メディアを管理するクラス
 */
public class MediaManager {

	/** コンテキスト */
	protected Context context;

	/** サウンドデータのマップ */
	protected HashMap<String, MediaInfo> soundMap;

	/** ムービーデータのマップ */
	protected HashMap<String, MediaInfo> movieMap;

	/** 一時ファイル名の連番 */
	private static int tempFileSerial = 0;

	/**
	 * メディアの情報を保持するクラス
	 */
	public class MediaInfo implements MediaPlayer.OnCompletionListener {

		/** メディア名 */
		public String mediaName;

		/** 一時ファイル名 */
		public String tempFileName;

		/** mediaPlayer */
		public MediaPlayer mediaPlayer;

		/**
		 * コンストラクタ
		 * 
		 * @param soundName
		 *            サウンド名
		 * @param tempFileName
		 *            一時ファイル名
		 * @param mediaPlayer
		 *            メディアプレイヤー
		 */
		public MediaInfo(String soundName, String tempFileName,
				MediaPlayer mediaPlayer) {
			this.mediaName = soundName;
			this.tempFileName = tempFileName;
			this.mediaPlayer = mediaPlayer;
			if (this.mediaPlayer != null) {
				// Registers this entry as the completion listener, whose onCompletion does
				// nothing; movies pass a null player and skip this step.
				this.mediaPlayer.setOnCompletionListener(this);
			}
		}

		public void onCompletion(MediaPlayer mediaPlayer) {
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public MediaManager(Context context) {
		this.context = context;
		soundMap = new HashMap<String, MediaInfo>();
		movieMap = new HashMap<String, MediaInfo>();
	}

	/**
	 * デストラクタ
	 */
	public void finalize() {
		// Sounds are released before movies; both calls empty their maps, so later lookups by name
		// find nothing.
		deleteSoundAll();
		deleteMovieAll();
	}

	/**
	 * サウンドデータを追加する。
	 * 
	 * @param soundName
	 *            サウンド名
	 * @param data
	 *            サウンドデータのバイト配列
	 * @return true:成功 false:失敗
	 */
	public boolean addSound(String soundName, byte[] data) {
		try {
			// 既に同名のファイルが登録されていたら失敗
			if (soundMap.containsKey(soundName)) {
				// A repeated name fails before any file is written and leaves the existing entry
				// and its player as they were.
				LastErrorManager.setLastError(1, 775, 0);
				throw new Throwable("Existed same name.");
			}

			// 一時ファイル作成
			String tempFileName = (new SimpleDateFormat("yyyyMMdd-HHmmss.SS"))
					.format(new Date()) + "-" + (tempFileSerial++);
			// The temporary name is a timestamp plus a static counter shared by all instances, so
			// two sounds or movies added at the same instant still get distinct file names.
			if (FileManager.write(context, tempFileName, data,
					3) == false) {
				LastErrorManager.setLastError(1, 775, 1);
				throw new Throwable("Can't create temporary file.");
			}

			// メディアプレーヤー作成
			MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri
					.fromFile(FileManager.getFile(context, tempFileName)));
			if (mediaPlayer == null) {
				// The file just written is removed so that a failed player leaves no temporary
				// file behind.
				FileManager.getFile(context, tempFileName).delete();
				LastErrorManager.setLastError(1, 775, 2);
				throw new Throwable("Can't create MediaPlayer.");
			}

			// 追加
			MediaInfo mediaInfo = new MediaInfo(soundName, tempFileName,
					mediaPlayer);
			soundMap.put(mediaInfo.mediaName, mediaInfo);
		} catch (Throwable t) {
			// Every failure above ends up here, so this code is recorded after the step-specific
			// one.
			LastErrorManager.setLastError(1, 775, 3);
			return false;
		}

		return true;
	}

	/**
	 * ムービーデータを追加する。
	 * 
	 * @param movieName
	 *            ムービー名
	 * @param data
	 *            ムービーデータのバイト配列
	 * @return true:成功 false:失敗
	 */
	public boolean addMovieFile(String movieName, byte[] data) {
		try {
			// 既に同名のファイルが登録されていたら失敗
			if (movieMap.containsKey(movieName)) {
				LastErrorManager.setLastError(1, 775, 4);
				throw new Throwable("Existed same name.");
			}

			// 一時ファイル作成
			String tempFileName = (new SimpleDateFormat("yyyyMMdd-HHmmss.SS"))
					.format(new Date()) + "-" + (tempFileSerial++);
			if (FileManager.write(context, tempFileName, data,
					3) == false) {
				LastErrorManager.setLastError(1, 775, 5);
				throw new Throwable("Can't create temporary file.");
			}

			// 追加
			MediaInfo mediaInfo = new MediaInfo(movieName, tempFileName, null);
			movieMap.put(mediaInfo.mediaName, mediaInfo);
		} catch (Throwable t) {
			LastErrorManager.setLastError(1, 775, 6);
			return false;
		}

		return true;
	}

	/**
	 * サウンドデータを開放する。
	 * 
	 * @param soundName
	 *            サウンド名
	 */
	public void deleteSound(String soundName) {
		MediaInfo mediaInfo = soundMap.get(soundName);
		if (mediaInfo == null) {
			return;
		}

		// メディアを停止、解放
		try {
			// Errors from stop and release are ignored so that the temporary file is still removed
			// and the entry still dropped.
			mediaInfo.mediaPlayer.stop();
			mediaInfo.mediaPlayer.release();
		} catch (Exception e) {
		}

		// キャッシュファイル削除
		if (mediaInfo.tempFileName != null) {
			File tmpFile = FileManager.getFile(context, mediaInfo.tempFileName);
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		}
		soundMap.remove(soundName);
	}

	/**
	 * 全てのサウンドデータを開放する。
	 */
	public void deleteSoundAll() {
		Iterator<String> keyIterator = soundMap.keySet().iterator();
		String keySoundName;
		while (keyIterator.hasNext()) {
			keySoundName = keyIterator.next();
			MediaInfo mediaInfo = soundMap.get(keySoundName);
			if (mediaInfo == null) {
				continue;
			}

			// メディアを停止、解放
			try {
				mediaInfo.mediaPlayer.stop();
				mediaInfo.mediaPlayer.release();
			} catch (Exception e) {
			}

			// キャッシュファイル削除
			if (mediaInfo.tempFileName != null) {
				File tmpFile = FileManager.getFile(context,
						mediaInfo.tempFileName);
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			}
			// Removing through the iterator avoids the ConcurrentModificationException that
			// calling deleteSound inside this loop would cause, because deleteSound removes from
			// the map directly.
			keyIterator.remove();
		}
	}

	/**
	 * ムービーデータを開放する。
	 * 
	 * @param movieName
	 *            ムービー名
	 */
	public void deleteMovie(String movieName) {
		MediaInfo mediaInfo = movieMap.get(movieName);
		if (mediaInfo == null) {
			return;
		}

		// キャッシュファイル削除
		if (mediaInfo.tempFileName != null) {
			// Movies hold no player, so only the temporary file and the map entry are removed.
			File tmpFile = FileManager.getFile(context, mediaInfo.tempFileName);
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		}
		movieMap.remove(movieName);
	}

	/**
	 * 全てのムービーデータを開放する。
	 */
	public void deleteMovieAll() {
		// deleteMovie がマップから削除するため、キーの複製を走査する
		Iterator<String> keyIterator = new ArrayList<String>(movieMap.keySet()).iterator();
		while (keyIterator.hasNext()) {
			deleteMovie(keyIterator.next());
		}
	}

	/**
	 * ムービーデータの一時ファイルのパスを取得する。
	 * 
	 * @param movieName
	 *            ムービー名
	 * @return ファイルのパス
	 */
	public String getMovieFilePath(String movieName) {
		MediaInfo mediaInfo = movieMap.get(movieName);
		if (mediaInfo == null)
			return null;

		// An unknown name gives null. The path is built from tempFileName whether or not the file
		// still exists.
		return FileManager.getFile(context, mediaInfo.tempFileName).getPath();
	}

	/**
	 * メディアを指定のループ状態で再生する。
	 * 
	 * @param mediaName
	 *            メディア名
	 * @param repeatFlag
	 *            繰り返し再生フラグ
	 */
	public void playSound(String mediaName, boolean repeatFlag) {
		// メディアデータを取り出し
		MediaInfo mediaInfo = soundMap.get(mediaName);
		if (mediaInfo == null) {
			return;
		}

		// 再生
		mediaInfo.mediaPlayer.setLooping(repeatFlag);
		// Rewinding first makes every call start from the beginning, even after stopSound paused
		// the player midway. Unlike the stop and pause calls, these calls are not wrapped, so a
		// player error propagates to the caller.
		mediaInfo.mediaPlayer.seekTo(0);
		mediaInfo.mediaPlayer.start();
	}

	/**
	 * メディアを停止する。
	 * 
	 * @param mediaName
	 *            メディア名
	 */
	public void stopSound(String mediaName) {
		// メディアデータを取り出し
		MediaInfo mediaInfo = soundMap.get(mediaName);
		if (mediaInfo == null) {
			return;
		}

		try {
			// pause, not stop, keeps the player in a state where a later playSound can seek and
			// start it again without preparing it.
			mediaInfo.mediaPlayer.pause();
		} catch (Exception e) {
		}
	}

	/**
	 * 全てのメディアを停止する。
	 */
	public void stopSoundAll() {
		Iterator<String> keyIterator = soundMap.keySet().iterator();
		while (keyIterator.hasNext()) {
			// stopSound only reads the map, so the live key set can be iterated directly.
			stopSound(keyIterator.next());
		}
	}
}
