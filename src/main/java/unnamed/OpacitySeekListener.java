/*
 * Maps seek bar progress to a translucent black background on the DimmingControl's view and saves
 * the final position to ReaderSettings when the touch ends.
 */
package unnamed;

import android.graphics.Color;
import android.widget.SeekBar;

public final class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final DimmingControl observer;

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        
    }
    
    public OpacitySeekListener(final DimmingControl dimmingControl) {
        this.observer = dimmingControl;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        final float brightness;
        // Progress is read on a 0 to 100 scale: 50 gives 0.5 and alpha 128 − 64 = 64. fromUser is
        // ignored, so programmatic changes redraw too.
        brightness = (float) (progress / 100.0);
        // black overlay: alpha 128 at progress 0, fully transparent at 100
        final int alpha;
        alpha = 128 - (int) (brightness * 128.0F);
        final int coloredValue;
        coloredValue = Color.argb(alpha, 0, 0, 0);
        this.observer.view.setBackgroundColor(coloredValue);
        return;
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        final int progress;
        // Stores the raw progress, not the derived alpha.
        if (seekBar != null) {
            progress = seekBar.getProgress();
            ReaderSettings.INSTANCE.brightness = progress;
        }
        return;
    }
}
