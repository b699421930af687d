/*
 * Click listener tied to one TabListActivity; a click on any view it is attached to finishes that
 * activity.
 */
package unnamed;

import android.view.View;

import jp.co.seldevex.dnpiv.activity.TabListActivity;

/**
 * 押下時にタブ一覧画面を閉じるリスナ
 */
public final class TabListCloseListener implements View.OnClickListener {
    public final TabListActivity activity;

    public TabListCloseListener(TabListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
