/*
 * Forwards every click on the view it is attached to into the given PageViewActivity's
 * handleViewClick, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;

public final class ActivityClickListener implements View.OnClickListener
{
  public final PageViewActivity activity;

  public ActivityClickListener(PageViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
      activity.handleViewClick();
  }
}
