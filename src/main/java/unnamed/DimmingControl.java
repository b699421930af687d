/*
 * Darkens a view with a translucent black background whose alpha falls as the reader brightness
 * setting rises.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

public final class DimmingControl {

  public SeekBar seekBar;
  public View view;

  public static void applyDimming(View view) {
    // Brightness 0 gives alpha 128, brightness 50 gives 128 - 64 = 64, and brightness 100 gives 0.
    final int alpha = 128 - (int)((float)(ReaderSettings.INSTANCE.brightness / 100.0) * 128);
    view.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
  }
}
