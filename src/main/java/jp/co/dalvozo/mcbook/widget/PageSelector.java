/*
 * A SeekBar used as a page slider that can run in either direction. When direction is 1,
 * setDirection mirrors the whole view around its vertical axis and onCreateDrawableState adds
 * state_checked, so drawables can show direction-specific art. The page position reads and writes
 * the seek bar's progress directly.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

import jp.co.seldevex.eps.ebook_app.android.R;

public class PageSelector extends AppCompatSeekBar {
    // -------------------------------------------------------------------------
    // 定義
    // -------------------------------------------------------------------------
    public static final int[] checkedState = new int[] { android.R.attr.state_checked };

    /**
     * 0 is the default. Only the value 1 counts as reversed; any other value behaves like 0 in
     * both setDirection and onCreateDrawableState.
     */
    public int direction = 0;

    // -------------------------------------------------------------------------
    // 初期化
    // -------------------------------------------------------------------------
    public PageSelector(Context context) {
        this(context, null);
    }

    public PageSelector(Context context, AttributeSet attrs) {
        // The two shorter constructors end here, using the app's seekBarStyle attribute as the
        // default style.
        this(context, attrs, R.attr.seekBarStyle);
    }

    public PageSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Forces a software layer. If the method is missing at runtime, the NoSuchMethodError is
        // caught so construction still finishes, and the view keeps its default layer type.
        try {
            // View.LAYER_TYPE_SOFTWARE
            setLayerType(1, null);
        }
        catch (NoSuchMethodError e) {
        }
    }

    // -------------------------------------------------------------------------
    // アクセサ
    // -------------------------------------------------------------------------

    /**
     * スライダーの向きを返します。 <br>
     * 0 : 左から右に向かって値が大きくなります。 <br>
     * 1 : 右から左に向かって値が大きくなります。
     *
     * @return スライダーの向き
     * @see setDirection()
     */
    public int getDirection() {
        return direction;
    }

    /**
     * スライダーの現在位置を返します。
     *
     * @return スライダーの現在位置
     */
    public int getPagePosition() {
        // Mirroring does not change the progress value, only where it is drawn, so the same
        // position is returned in either direction.
        return getProgress();
    }

    // -------------------------------------------------------------------------
    // オーバーライド
    // -------------------------------------------------------------------------
    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // 状態を１つ追加するため+1
        final int[] states = super.onCreateDrawableState(extraSpace + 1);

        if (direction == 1) {
            View.mergeDrawableStates(states, checkedState);
        }

        return states;
    }

    // -------------------------------------------------------------------------
    // アクセサ
    // -------------------------------------------------------------------------

    /**
     * スライダーの向きを設定します。
     * スライダーの向きは遅延なく更新されます。
     *
     * @param direction スライダーの向き
     * @see getDirection()
     */
    public void setDirection(int direction) {
        this.direction = direction;

        if (direction == 1) {
            // A rotation of 180 degrees around Y flips the view horizontally, so the thumb moves
            // toward the left as progress grows.
            setRotationY(180.0f);
        }
        else {
            setRotationY(0.0f);
        }
    }

    /**
     * スライダーの現在位置を設定します。
     * スライダーの位置は遅延なく更新されます。
     *
     * @param position スライダーの現在位置
     * @see getPagePosition()
     */
    public void setPagePosition(int position) {
        setProgress(position);
    }
}
