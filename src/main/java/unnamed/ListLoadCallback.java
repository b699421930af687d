/*
 * Adapts a BiConsumer of a list and a throwable into a BaseActivity.postSyncFailure call, passing
 * the throwable first, then the list and the stored activity.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;

public final class ListLoadCallback implements BiConsumer {

    public final BaseActivity activity;

    public ListLoadCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        ArrayList list = (ArrayList) obj;
        BaseActivity.postSyncFailure((Throwable) obj2, list, this.activity);
    }
}
