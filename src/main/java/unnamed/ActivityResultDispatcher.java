/*
 * Routes an activity result to one of two static handlers on BaseActivity, chosen by the kind
 * given at construction, and passes along the activity it was built with.
 */
package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;

public final class ActivityResultDispatcher implements ActivityResultCallback {
    public final int kind;
    public final BaseActivity activity;

    public ActivityResultDispatcher(BaseActivity baseActivity, int kind) {
        this.kind = kind;
        this.activity = baseActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // Kind 0 goes to onRegisterResult, and every other value, not only 1, goes to
        // onFontGuideResult.
        switch (this.kind) {
            case 0:
                BaseActivity.onRegisterResult(this.activity, (ActivityResult) obj);
                return;
            default:
                BaseActivity.onFontGuideResult(this.activity, (ActivityResult) obj);
                return;
        }
    }
}
