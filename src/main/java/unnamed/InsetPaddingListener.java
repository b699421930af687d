package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetPaddingListener implements OnApplyWindowInsetsListener
{
  public final int extraHeight;
  public final View targetView;
  public final int paddingTop;

  public InsetPaddingListener(int extraHeight, View targetView, int paddingTop)
  {
    this.extraHeight = extraHeight;
    this.targetView = targetView;
    this.paddingTop = paddingTop;
  }

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowinsetscompat)
  {
    Insets insets = windowinsetscompat.getInsets(WindowInsetsCompat.Type.systemBars());
    int i = insets.top;

    View view = this.targetView;
    int l = extraHeight;
    // A negative extra height leaves the height alone; otherwise the height becomes the top inset
    // plus the extra, so an inset of 24 and an extra of 56 give 80.
    if (l >= 0)
    {
      int height = i + l;
      view.getLayoutParams().height = height;
      // Setting the same params again makes the view request a layout with the changed height.
      view.setLayoutParams(view.getLayoutParams());
    }

    // Top padding is rebuilt from the stored base rather than the current padding, so repeated
    // inset passes do not accumulate.
    view.setPadding(view.getPaddingLeft(), i + paddingTop, view.getPaddingRight(), view.getPaddingBottom());
    return windowinsetscompat;
  }
}
