/*
 * Forwards an activity result, together with the stored activity, to one of two static handlers on
 * BaseActivity, picked by the mode fixed at construction. The untyped result is cast to
 * ActivityResult first, so any other object type fails with ClassCastException.
 */
package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;

public final class ActivityResultRouter implements ActivityResultCallback
{
      public final int mode;
      public final BaseActivity activity;

      public ActivityResultRouter(BaseActivity activity, int mode)
      {
            this.mode = mode;
            this.activity = activity;
      }

      @Override
      public final void onActivityResult(Object result)
      {
            switch (this.mode)
            {
                  case 0:
                  {
                        BaseActivity.onStoreInductionResult(this.activity, (ActivityResult)result);
                        break;
                  }
                  // Every mode other than 0 lands here, negative values included.
                  default:
                  {
                        BaseActivity.onMyListAddResult(this.activity, (ActivityResult)result);
                        break;
                  }
            }
      }
}
