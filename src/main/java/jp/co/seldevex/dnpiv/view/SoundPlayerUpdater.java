/*
 * A refresh loop for the sound player view that reposts itself to the player's handler every 300
 * ms, whichever branch runs. While the player is active or loading, it positions the page
 * activity's player layout and shows the player. It also swaps the play/pause icon and updates the
 * seek bar and time labels. Otherwise it hides the player and its rate menu and puts the playback
 * rate back to 1.0.
 */
package jp.co.seldevex.dnpiv.view;

import android.view.View;

import java.util.Locale;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.DeviceLayoutInfo;
import unnamed.PageViewSoundPlayerCallback;
import unnamed.ReaderSettings;

public final class SoundPlayerUpdater implements Runnable {
    public final SoundPlayerView player;

    public SoundPlayerUpdater(final SoundPlayerView player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.player.active || this.player.loading) {
            if (this.player.positionCallback != null) {
                // The position callback must be a PageViewSoundPlayerCallback, because its
                // activity is read directly.
                final PageViewSoundPlayerCallback callback = (PageViewSoundPlayerCallback)this.player.positionCallback;
                final PageViewActivity activity = callback.activity;
                if (activity.soundPlayerLayout != null) {
                    // The layout gets no offset when the orientation setting is not 2 and the
                    // activity is not in multi-window, or whenever it is full screen. In every
                    // other case it is pushed down by the device's top inset.
                    if (ReaderSettings.INSTANCE.orientation != 2 && !activity.isInMultiWindowMode() || activity.isFullScreenMode()) {
                        activity.soundPlayerLayout.setTranslationY(0.0f);
                    }
                    else {
                        final int topInset = DeviceLayoutInfo.getInstance().topInset;
                        activity.soundPlayerLayout.setTranslationY(topInset);
                    }
                }
            }
            this.player.setVisibility(View.VISIBLE);
            if (this.player.player.isPlaying()) {
                this.player.playButton.setImageDrawable(this.player.getResources().getDrawable(R.drawable.v_dnpiv_button_pause_selector));
            }
            else {
                this.player.playButton.setImageDrawable(this.player.getResources().getDrawable(R.drawable.v_dnpiv_button_play_selector));
            }
            // Times are whole seconds from milliseconds, or 0 without a MediaPlayer, and the
            // position is clamped to the duration. Example: duration 125400 ms and position 126000
            // ms give 125 and 126, so value is 125 and both labels read "2:05".
            final int seconds = ((this.player.player.mediaPlayer != null) ? this.player.player.mediaPlayer.getDuration() : 0) / 1000;
            final int seconds2 = ((this.player.player.mediaPlayer != null) ? this.player.player.mediaPlayer.getCurrentPosition() : 0) / 1000;
            final int value = (seconds2 > seconds) ? seconds : seconds2;
            this.player.seekBar.setMax(seconds);
            this.player.seekBar.setProgress(value);
            this.player.currentPositionView.setText((CharSequence)String.format(Locale.JAPAN, "%d:%02d", value / 60, value % 60));
            this.player.durationView.setText((CharSequence)String.format(Locale.JAPAN, "%d:%02d", seconds / 60, seconds % 60));
        }
        else {
            // Leaving playback also resets the rate to 1.0 and refreshes its label text.
            this.player.setVisibility(View.INVISIBLE);
            this.player.rateMenu.setVisibility(View.INVISIBLE);
            final SoundPlayerView player = this.player;
            player.playbackRate = 1.0f;
            player.updateRateText();
        }
        this.player.handler.postDelayed((Runnable)this, 300L);
    }
}
