/*
 * Applies a fetched typeface to a TextPaint's measurement state through a TextAppearance, then
 * passes the outcome on to a wrapped callback. Failures leave the paint alone and are forwarded
 * with the same reason code.
 */
package unnamed;

import com.google.android.material.resources.TextAppearance;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;

public final class TextViewFontCallback extends FontRequestCallback {
    public final TextAppearance fontApplier;
    public final FontRequestCallback delegate;
    public final Context context;
    public final TextPaint textPaint;

    public TextViewFontCallback(final TextAppearance fontApplier, final Context context, final TextPaint textPaint, final FontRequestCallback delegate) {
        this.fontApplier = fontApplier;
        this.context = context;
        this.textPaint = textPaint;
        this.delegate = delegate;
    }

    @Override
    public void onRequestFailed(int n) {
        delegate.onRequestFailed(n);
    }

    @Override
    public void onFontRetrieved(@NonNull Typeface typeface, boolean cached) {
        final Context context = this.context;
        final TextPaint textPaint = this.textPaint;
        // The paint is updated before the delegate is told, so the delegate already sees the new
        // typeface measurements.
        fontApplier.updateTextPaintMeasureState(context, textPaint, typeface);
        delegate.onFontRetrieved(typeface, cached);
    }
}
