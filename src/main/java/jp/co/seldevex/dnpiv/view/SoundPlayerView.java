/*
 * Builds and runs the control bar of a sound player: a seek bar, play, stop, three-second rewind,
 * a playback-rate menu and a continuous-play toggle, all inflated from one layout. inflateLayout
 * must run before the click and rate handlers are used, since it creates the child views and
 * registers this object as their listener. Playback goes through the shared PageStateHolder in
 * player, which prepareSource locks while it decides whether to reuse or replace the current
 * source. Seeking from the bar and from the rewind button reaches the holder's MediaPlayer only
 * when it exists and is prepared.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BridgeFileUtils;
import unnamed.PageStateHolder;
import unnamed.StringUtils;

/**
 * SoundPlayer専用コンポーネント.<br>
 * 
 * <pre>
 * ・{@link LinearLayout} を継承しています．
 * </pre>
 */
public class SoundPlayerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener, PageStateHolder.Listener {

	/** リスナ */
	public Listener listener = null;
	/** メディアプレイヤー */
	public PageStateHolder player = null;
	/** ハンドラ */
	public Handler handler = null;
	public SoundPlayerUpdater host = null;
	/** シークバー要素 */
	public SeekBar seekBar = null;
	// 各ボタン要素
	public ImageButton playButton = null;
	public Button rateButton = null;
	/** 連続再生要素 */
	public ToggleButton continuousToggle = null;
	/** 現在位置 */
	public TextView currentPositionView = null;
	/** 全体時間 */
	public TextView durationView = null;
	/** 再生比率変更要素 */
	public LinearLayout rateMenu = null;
	/** 再生比率 */
	public float playbackRate = 1f;

	/** シークバーやボタン群の位置を調整する必要が出た場合に指定 */
	public ViewPositionAdjustmentCallback positionCallback = null;
	/** ロード中かどうか */
	public volatile boolean loading = false;

	public SoundPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 該当のオーディオデータをプレイヤーにセットします．<br>
	 * 現在と同じソースの場合は再設定せず，復元として扱います．<br>
	 * 
	 * @param url
	 *            コンテンツのURL
	 * @param fullPath
	 *            コンテンツのパス情報
	 * @return エラーコード（正常時は 0）
	 */
	public final int prepareSource(String url, String fullPath) {
		// player must be set before this is called, since it is used as the lock.
		int errorCode = 0;
		// Holding the lock on the holder keeps the comparison and the replacement of its source
		// fields together, as seen by other code that locks the same object.
		synchronized (player) {
			// 現在と引数の内容によって対応するかどうか
			boolean isSame = StringUtils.equalsIgnoreCaseNonBlank(player.source.url, url)
					&& StringUtils.equalsIgnoreCaseNonBlank(player.source.fullPath, fullPath);
			// A matching URL and path, compared by the case-ignoring helper, mark a restore and
			// keep the current source. Otherwise the old playback is stopped and released, the new
			// URL and path are stored, and dataSource is emptied.
			if (isSame) {
				// 同じソースの場合は復元フラグを立てる
				player.restoreNow = true;
			} else {
				// 引数が異なる場合は再度読込のために削除
				player.restoreNow = false;
				player.stop();
				player.release();
				player.source.url = url;
				player.source.fullPath = fullPath;
				player.source.dataSource = "";
			}
			// prepare runs only when BridgeFileUtils reports that dataSource does not exist, so a
			// restore whose data file is present skips it.
			if (!BridgeFileUtils.pathExists(player.source.dataSource)) {
				errorCode = player.prepare();
			}
		}
		// Only a non-zero error code clears loading; on success the flag is left as it was.
		if (errorCode != 0) {
			loading = false;
		}
		return errorCode;
	}

	/**
	 * 画面の再構成をするにあたってリスナ以外は保存を行います．
	 * 
	 * @param isRestore
	 *            保存情報の状態を復元
	 */
	public final void inflateLayout(boolean isRestore) {
		// 状態を一時的に保存しておく
		int nVisible = View.INVISIBLE;
		boolean isChecked = false;
		boolean isEnabled = false;
		// The rate-menu visibility and the toggle state are read before removeAllViews discards
		// the old views, so a restore can copy them onto the new ones. On first inflation the
		// fallbacks are INVISIBLE, unchecked and disabled.
		if (rateMenu != null) {
			nVisible = rateMenu.getVisibility();
		}
		if (continuousToggle != null) {
			isChecked = continuousToggle.isChecked();
			isEnabled = continuousToggle.isEnabled();
		}
		this.removeAllViews();
		View content = LayoutInflater.from(getContext()).inflate(R.layout.v_dnpiv_sound_player,
				this);
		// コンポーネント
		seekBar = (SeekBar) content.findViewById(R.id.v_dnpiv_sound_seek_bar);
		seekBar.setOnSeekBarChangeListener(this);
		playButton = (ImageButton) content.findViewById(R.id.v_dnpiv_sound_play_icon);
		playButton.setOnClickListener(this);
		rateButton = (Button) content.findViewById(R.id.v_dnpiv_sound_rate_button);
		rateButton.setOnClickListener(this);
		content.findViewById(R.id.v_dnpiv_sound_stop_icon).setOnClickListener(this);
		content.findViewById(R.id.v_dnpiv_sound_three_rewind_icon).setOnClickListener(this);
		content.findViewById(R.id.v_dnpiv_sound_rate_minus_icon).setOnClickListener(this);
		content.findViewById(R.id.v_dnpiv_sound_rate_plus_icon).setOnClickListener(this);
		content.findViewById(R.id.v_dnpiv_sound_rate_reset_button).setOnClickListener(this);
		currentPositionView = (TextView) content.findViewById(R.id.v_dnpiv_sound_current_position);
		durationView = (TextView) content.findViewById(R.id.v_dnpiv_sound_duration);
		rateMenu = (LinearLayout) findViewById(R.id.v_dnpiv_sound_rate_menu);
		continuousToggle = (ToggleButton) content
				.findViewById(R.id.v_dnpiv_sound_continuous_icon);
		continuousToggle.setOnClickListener(this);
		// 共通項目
		int nHeight = (int) getResources().getDimension(R.dimen.v_dnpiv_sound_player_height);
		// Width fills the parent and height comes from a dimension resource.
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, nHeight));
		if (isRestore) {
			rateMenu.setVisibility(nVisible);
			continuousToggle.setChecked(isChecked);
			continuousToggle.setEnabled(isEnabled);
		} else {
			// A fresh layout hides the rate menu and unchecks the toggle, but leaves its enabled
			// state as the layout defines it.
			rateMenu.setVisibility(View.INVISIBLE);
			continuousToggle.setChecked(false);
		}
		// 各テキスト
		updateRateText();
	}

	/**
	 * Shows the rate with one decimal followed by the unit string, e.g. 1.5 becomes "1.5" plus the
	 * unit. rateButton must already be inflated.
	 */
	public final void updateRateText() {
		String txt = String.format("%.1f", playbackRate)
				+ getResources().getString(R.string.v_dnpiv_sound_rate_unit);
		rateButton.setText(txt);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget
	 * .SeekBar )
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget
	 * .SeekBar )
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * 再生比率の変更など各種イベント処理.
	 */
	@Override
	public final void onClick(View view) {
		int viewId = view.getId();
		PageStateHolder player = this.player;
		if (viewId == R.id.v_dnpiv_sound_play_icon) {
			player.play();
		} else if (viewId == R.id.v_dnpiv_sound_stop_icon) {
			player.stop();
		} else if (viewId == R.id.v_dnpiv_sound_three_rewind_icon) {
			// Rewind moves back 3000 ms and never below 0: at 5200 ms it seeks to 2200, at 2500 ms
			// it seeks to 0.
			int current = 0;
			if (player.mediaPlayer != null) {
				current = player.mediaPlayer.getCurrentPosition();
			}
			int revised = 0;
			if (current > 3000) {
				revised = current - 3000;
			}
			// The seek is skipped unless the player exists and is prepared.
			if (player.mediaPlayer != null && player.prepared) {
				player.mediaPlayer.seekTo(revised);
			}
		} else if (viewId == R.id.v_dnpiv_sound_rate_button) {
			// The rate menu toggles between visible and invisible, with an animation in each
			// direction.
			if (rateMenu.getVisibility() == View.VISIBLE) {
				Animation anime = AnimationUtils.loadAnimation(getContext(),
						R.anim.v_dnpiv_navigation_out_invisible);
				rateMenu.startAnimation(anime);
				rateMenu.setVisibility(View.INVISIBLE);
			} else {
				Animation anime = AnimationUtils.loadAnimation(getContext(),
						R.anim.v_dnpiv_navigation_in_visible);
				rateMenu.startAnimation(anime);
				rateMenu.setVisibility(View.VISIBLE);
			}
		} else if (viewId == R.id.v_dnpiv_sound_rate_minus_icon) {
			// The rate goes down by 0.1 but never below 0.5: values above 0.6 are decreased and
			// anything else becomes 0.5, e.g. 0.6 becomes 0.5.
			playbackRate = playbackRate > 0.6f ? playbackRate - 0.1f : 0.5f;
			updateRateText();
		} else if (viewId == R.id.v_dnpiv_sound_rate_plus_icon) {
			// The rate goes up by 0.1 but never above 2.0: values below 1.9 are increased and
			// anything else becomes 2.0.
			playbackRate = playbackRate < 1.9f ? playbackRate + 0.1f : 2.0f;
			updateRateText();
		} else if (viewId == R.id.v_dnpiv_sound_rate_reset_button) {
			playbackRate = 1.0f;
			updateRateText();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar,
	 * int, boolean)
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek. Progress is taken as seconds and converted to milliseconds, e.g.
		// 42 seeks to 42000 ms, and only when the player is prepared.
		if (fromUser) {
			PageStateHolder player = this.player;
			int position = progress * 1000;
			if (player.mediaPlayer != null && player.prepared) {
				player.mediaPlayer.seekTo(position);
			}
		}
	}

	/**
	 * @param positionCallback
	 *            設定する positionCallback
	 */
	public void setViewPositionAdjustmentCallback(ViewPositionAdjustmentCallback positionCallback) {
		this.positionCallback = positionCallback;
	}

	/**
	 * リスナの設定.
	 * 
	 * @param listener
	 *            リスナ
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * リスナー.
	 */
	public interface Listener {
	}

	/**
	 * ポジション調整の必要が出た場合のコールバック.
	 */
	public interface ViewPositionAdjustmentCallback {
	}

}
