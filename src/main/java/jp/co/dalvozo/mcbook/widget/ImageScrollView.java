/*
 * Shows one bitmap in a FreeScrollView that the user can pan and zoom, and uses its callback to
 * close the SeparationImageView around it. setBitmap and setDefaultScale both work out the scroll
 * content size from the bitmap and sizeRatio, stretching only the width. onDraw paints the bitmap
 * with that same stretch at the current scale and scroll position. isScrollLocked, handleSingleTap
 * and notifyScrollChanged reach the MainActivity through the view's finishListener, fade out its
 * separationImageView and set view.closed so the close runs only once. notifyScrollChanged also
 * posts the view's captionUpdater on every scroll change while a callback is set.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.SeparationImageCallback;
import jp.co.dalvozo.mcbook.ZoomPopAnimationListener;
import jp.co.dalvozo.mcbook.sheet.SeparationImageView;
import jp.co.dalvozo.mcbook.sheet.SeparationImageView.ScrollCallbacks;

public class ImageScrollView extends FreeScrollView {
    /**
     * Reused by every onDraw call. Each one is reset or overwritten before use, so no drawing
     * state carries over from one frame to the next.
     */
    public final Paint paint = new Paint();
    public final Rect srcRect = new Rect();
    public final RectF dstRect = new RectF();

    /**
     * While this is null, the three scroll hooks do nothing and return false. Once it is set, it
     * must be a SeparationImageView.ScrollCallbacks, because every hook casts it to that type.
     */
    public ImageScrollViewCallback callback = null;
    public Bitmap bitmap = null;
    /**
     * defaultScale is the lowest zoom allowed and the divisor of sizeRatio. sizeRatio stretches
     * the bitmap's width only, both in the content size and in onDraw.
     */
    public float defaultScale = 1.0f;
    public float sizeRatio = 1.0f;

    // -------------------------------------------------------------------------
    // 定義
    // -------------------------------------------------------------------------
    public interface ImageScrollViewCallback {
    }

    // -------------------------------------------------------------------------
    // 初期化
    // -------------------------------------------------------------------------
    public ImageScrollView(Context context) {
        super(context);

        // Field initializers have run once super returns, so minScale is 1.0 here. Zoom therefore
        // runs from 1.0 to 3.0 in 4 stages until setDefaultScale replaces both limits.
        float maxScale = 3.0f;
        float minScale = defaultScale;
        int scaleStages = 4;

        setMaxScaleRate(maxScale);
        setMinScaleRate(minScale);
        setScaleStageCount(scaleStages);
    }

    // -------------------------------------------------------------------------
    // イベントの処理
    // -------------------------------------------------------------------------
    @Override
    public final boolean isScrollLocked() {
        if (callback != null) {
            // The view's finishListener must be a SeparationImageCallback, because its activity
            // field supplies the separationImageView to fade out.
            SeparationImageView view = ((ScrollCallbacks)callback).view;
            // Fades the zoom view out; the animation's end removes it.
            if (!view.closed) {
                MainActivity activity = ((SeparationImageCallback)view.finishListener).activity;
                View menuView = activity.separationImageView;
                if (menuView != null) {
                    menuView.setVisibility(View.INVISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.mor_fade_out);
                    animation.setAnimationListener(new ZoomPopAnimationListener(activity));
                    activity.separationImageView.startAnimation(animation);
                }
                // Set even when the zoom view is gone, so the close is attempted only once.
                view.closed = true;
            }
            // Scrolling is reported as locked whenever a callback is set, whether or not the zoom
            // view was showing.
            return true;
        }

        return false;
    }

    @Override
    public final boolean handleSingleTap() {
        // Same closing as isScrollLocked. The tap counts as handled whenever a callback is
        // set.
        if (callback != null) {
            SeparationImageView view = ((ScrollCallbacks)callback).view;
            // Fades the zoom view out; the animation's end removes it.
            if (!view.closed) {
                MainActivity activity = ((SeparationImageCallback)view.finishListener).activity;
                View menuView = activity.separationImageView;
                if (menuView != null) {
                    menuView.setVisibility(View.INVISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.mor_fade_out);
                    animation.setAnimationListener(new ZoomPopAnimationListener(activity));
                    activity.separationImageView.startAnimation(animation);
                }
                view.closed = true;
            }
            return true;
        }

        return false;
    }

    @Override
    public final void notifyScrollChanged(boolean neverReachedEnd) {
        if (callback != null) {
            ScrollCallbacks callbacks = (ScrollCallbacks)callback;
            if (neverReachedEnd) {
                SeparationImageView view = callbacks.view;
                // At or below the default scale the zoom view fades out and closes.
                if (view.viewMode != 0 && view.scrollView.getScale() / callbacks.view.scrollView.getDefaultScale() <= 1.0f) {
                    SeparationImageView targetView = callbacks.view;
                    if (!targetView.closed) {
                        MainActivity activity = ((SeparationImageCallback)targetView.finishListener).activity;
                        View menuView = activity.separationImageView;
                        if (menuView != null) {
                            menuView.setVisibility(View.INVISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.mor_fade_out);
                            animation.setAnimationListener(new ZoomPopAnimationListener(activity));
                            activity.separationImageView.startAnimation(animation);
                        }
                        targetView.closed = true;
                    }
                }
            }
            SeparationImageView view = callbacks.view;
            // The caption update is queued on the view rather than run here, and it is posted
            // whether or not the close above ran.
            view.post(view.captionUpdater);
        }
    }

    // -------------------------------------------------------------------------
    // アクセサ
    // -------------------------------------------------------------------------

    /**
     * このビューのビットマップを返します。
     *
     * @return このビューのビットマップ
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * ビットマップの縮尺が100%のときの縮小率を返します。
     *
     * @return ビットマップの縮尺が100%のときの縮小率
     */
    public float getDefaultScale() {
        return defaultScale;
    }

    // -------------------------------------------------------------------------
    // オーバーライド
    // -------------------------------------------------------------------------
    @Override
    public final void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // リソースの初期化
            paint.reset();

            // Filtering smooths the bitmap when dstRect scales it up or down.
            paint.setFilterBitmap(true);

            PointF scrollPos = getScrollPos();
            float scale = getScale();

            // ビットマップの描画
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // The source is always the whole bitmap. For example, a 400x300 bitmap with scale 2
            // and sizeRatio 1.5 gives a destination of 1200x600; a scroll position of (100, 50)
            // then moves it to (-100, -50, 1100, 550).
            srcRect.set(0, 0, width, height);
            dstRect.set(0.0f, 0.0f, width * scale * sizeRatio, height * scale);
            dstRect.offset(-scrollPos.x, -scrollPos.y);

            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }

        // The superclass draws after the bitmap, so anything it paints appears on top.
        super.onDraw(canvas);
    }

    // -------------------------------------------------------------------------
    // アクセサ
    // -------------------------------------------------------------------------

    /**
     * ビットマップを設定します。
     *
     * @param bitmap  描画する画像
     */
    public void setBitmap(Bitmap bitmap) {
        // ビットマップの設定
        this.bitmap = bitmap;

        // コンテンツサイズの設定
        if (bitmap != null) {
            // Only the width takes sizeRatio, which matches the stretch in onDraw. For example, a
            // 400x300 bitmap with sizeRatio 1.5 gets a 600x300 content size, centred at (300,
            // 150).
            int width = Math.round(bitmap.getWidth() * sizeRatio);
            int height = this.bitmap.getHeight();

            setContentSize(width, height);
            // Integer division rounds odd sizes down, so a width of 601 gives a centre x of 300.
            setCenter(width / 2, height / 2);
        }
    }

    /**
     * 拡大縮小率が100%のときのビットマップのサイズを設定します。
     *
     * @param width  拡大縮小率が100%のときの画像の幅
     * @param defaultScale 既定の拡大縮小率
     */
    public void setDefaultScale(float width, float defaultScale) {
        this.defaultScale = defaultScale;
        // For example, setDefaultScale(1.5f, 1.0f) gives sizeRatio 1.5 and a zoom range of 1.0 to
        // 3.0. The maximum is always three times the default.
        this.sizeRatio = width / this.defaultScale;

        setMaxScaleRate(defaultScale * 3.0f);
        setMinScaleRate(this.defaultScale);

        // If no bitmap is set yet, setBitmap uses the new sizeRatio later. Calling this before or
        // after setBitmap therefore gives the same content size.
        if (bitmap != null) {
            int fixedWidth = Math.round(this.bitmap.getWidth() * sizeRatio);
            int fixedHeight = this.bitmap.getHeight();

            setContentSize(fixedWidth, fixedHeight);
            setCenter(fixedWidth / 2, fixedHeight / 2);
        }
    }

    /**
     * 画像を表示するビューに対するコールバックを設定します。
     *
     * @param callback コールバック
     */
    public void setImageScrollViewCallback(ImageScrollViewCallback callback) {
        this.callback = callback;
    }
}
