/*
 * Progress-indicator spec holding a pixel width, a pixel height and a gravity as public fields;
 * its constructor only forwards the style arguments to the base spec.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Px;

public final class SizedView extends BaseProgressIndicatorSpec {

  @Px public int width;
  @Px public int height;

  public int gravity;

  public SizedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
    super(context, attrs, defStyleAttr, defStyle);
  }

  // Nothing further to apply for this spec.
  @Override
  public final void applySpec() {}
}
