/*
 * Progress indicator spec whose validation, in animation mode 0 only, logs a warning for rounded
 * track corners or for fewer than three indicator colors.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

public final class ContiguousIndicator extends BaseProgressIndicatorSpec {
    public int animationMode;
    public int spacing;
    public boolean roundedCorners;

    public ContiguousIndicator(Context ctx, AttributeSet attrs, int defaultBase, int defaultStyleRes) {
        super(ctx, attrs, defaultBase, defaultStyleRes);
    }

    @Override // unnamed.BaseProgressIndicatorSpec
    public final void validateSpec() {
        int colorCount = this.animationMode;
        if (colorCount == 0) {
            int trackFlags = this.trackCornerRadius;
            // With a positive corner radius the color count is never consulted, so only the corner
            // warning is logged. For example, radius 4 with two colors logs one warning. Nothing
            // is changed or thrown.
            int availableColors = (trackFlags > 0) ? 0 : this.indicatorColors.length;
            if (trackFlags > 0) {
                ErrorLogger.warn("Rounded corners are not supported in contiguous indeterminate animation.");
            } else if (availableColors < 3) {
                ErrorLogger.warn("Contiguous indeterminate animation must be used with 3 or more indicator colors.");
            }
        }
    }
}
