/*
 * Caches the width and ascent of a text measured with its own paint. It measures again only after
 * a style change or a font callback marks the cache dirty. applyStyle pushes a font applier's
 * state onto the paint, and the weakly held Callback is told to invalidate so its owner can
 * redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.lang.ref.WeakReference;

/**
 * テキストの文字幅とアセントの情報を保持する。
 * 文字列の幅はPaint.measureText()の結果を必要なタイミングで保持しておき、毎回計算をしない
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TextWidthMeasurer {
    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final FontLoadCallback fontCallback = new FontLoadCallback() {
        @Override
        public final void onLoaded(@NonNull Typeface typeface, boolean a) {
            // Only a load whose flag is false invalidates the cache; a true flag leaves the cached
            // width as it is.
            if (!a) {
                TextWidthMeasurer.this.dirty = true;
                Callback callback = (Callback) TextWidthMeasurer.this.callback.get();
                if (callback != null) {
                    callback.onInvalidate();
                }
            }
        }

        @Override
        public final void onFailed(int i2) {
            TextWidthMeasurer.this.dirty = true;
            Callback callback = (Callback) TextWidthMeasurer.this.callback.get();
            if (callback != null) {
                callback.onInvalidate();
            }
        }
    };
    public boolean dirty = true;

    @Nullable
    public FontApplier style = null;
    public float width = 0.0f;
    public float ascent = 0.0f;
    @Nullable
    public WeakReference<Callback> callback = new WeakReference<>(null);

    public interface Callback {
        @NonNull
        int[] getState();

        void onInvalidate();

        boolean onStateChange(int[] iArr);
    }

    public TextWidthMeasurer(@Nullable Callback callback) {
        this.callback = new WeakReference<>(callback);
    }

    public final void measure(String text) {
        // Null text gives width and ascent of 0. The ascent is stored as a positive value because
        // font metrics report it as a negative offset above the baseline.
        this.width = text == null ? 0.0f : this.paint.measureText((CharSequence) text, 0, text.length());
        this.ascent = text == null ? 0.0f : Math.abs(this.paint.getFontMetrics().ascent);
        this.dirty = false;
    }

    public final void applyStyle(@Nullable FontApplier fontApplicator, Context context) {
        // Reapplying the same applier does nothing. A null applier clears the style and notifies
        // the callback, but leaves dirty and the paint unchanged.
        if (this.style != fontApplicator) {
            this.style = fontApplicator;
            WeakReference<Callback> weakReference = this.callback;
            if (fontApplicator != null) {
                TextPaint textPaint = this.paint;
                FontLoadCallback fontRequestCallback = this.fontCallback;
                fontApplicator.applyMeasureState(context, textPaint, fontRequestCallback);
                Callback callback = weakReference.get();
                if (callback != null) {
                    // The owner's drawable state is copied onto the paint between the measure step
                    // and the draw step.
                    textPaint.drawableState = callback.getState();
                }
                fontApplicator.applyDrawState(context, textPaint, fontRequestCallback);
                this.dirty = true;
            }
            Callback callback2 = weakReference.get();
            if (callback2 != null) {
                callback2.onInvalidate();
                callback2.onStateChange(callback2.getState());
            }
        }
    }

    public final float getTextWidth(String text) {
        // The cache is not keyed on the text: while it is clean, any text returns the last
        // measured width, so a text change needs dirty set first.
        if (!this.dirty) {
            return this.width;
        }
        measure(text);
        return this.width;
    }
}
