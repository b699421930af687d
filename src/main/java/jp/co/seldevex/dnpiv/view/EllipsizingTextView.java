/*
 * A TextView that does its own end-of-text truncation with "..." at word boundaries. onTextChanged
 * stores any externally set text as fullText and marks it dirty. onDraw then lays fullText out at
 * the current width, trims it to maxLines, and writes the short text back under the settingText
 * guard. It notifies EllipsizeListeners when the ellipsized state flips. setMaxLines and
 * setLineSpacing are overridden so the measuring layout uses the same spacing and limit as the
 * TextView.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.Preconditions2;

public class EllipsizingTextView extends TextView {
    /**
     * Notified only when the ellipsized state changes, not on every redraw.
     */
    public final ArrayList<EllipsizeListener> listeners = new ArrayList<>();
    public String fullText;
    public int maxLines;
    public float lineSpacingMultiplier = 1.0f;
    public float lineSpacingExtra = 0.0f;
    /**
     * True only while onDraw writes back the truncated text, so onTextChanged does not replace
     * fullText with it.
     */
    public boolean settingText;
    public boolean ellipsized;
    /**
     * Set by text and maxLines changes and cleared once onDraw has processed fullText, so an
     * unchanged view skips the layout work.
     */
    public boolean needsEllipsize;
    private boolean maxLinesSet;

    public EllipsizingTextView(final Context context) {
        super(context);
        this.applyDefaults();
    }
    public EllipsizingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.applyDefaults();
    }
    public EllipsizingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.applyDefaults();
    }

    // ---------------------------------- implementations

    private void applyDefaults() {
        // Fields without initializers keep values that setMaxLines set during the super
        // constructor, for example from XML, so -1 (no limit) applies only when that never
        // happened.
        if (!this.maxLinesSet) {
            this.maxLines = -1;
        }
    }

    public final StaticLayout buildLayout(final String text) {
        final TextPaint pt = this.getPaint();
        // Uses the current width minus horizontal padding, so the result is right only after
        // layout has sized the view.
        final int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        return new StaticLayout(text, pt, width, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, false);
    }

    @Override
    public int getMaxLines() {
        return this.maxLines;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        if (this.needsEllipsize) {
            // Turns off TextView's built-in ellipsizing through super, because this class's own
            // setEllipsize ignores every call.
            super.setEllipsize(null);

            String workText = this.fullText;
            boolean ellipsized = false;
            if (workText != null) {
                final int maxLines = this.getMaxLines();
                // -1 means no limit: fullText is written back unchanged and ellipsized stays
                // false.
                if (maxLines != -1) {
                    final StaticLayout layout = buildLayout(workText);
                    final int lineCount = layout.getLineCount();
                    if (lineCount > maxLines) {
                        // lineEnd is the offset just past the last line that fits. Cutting one
                        // character earlier and trimming gives the first candidate, and the loop
                        // drops trailing words until the candidate plus "..." fits. Example:
                        // maxLines 2 and text wrapping to 3 lines shortens word by word until the
                        // "..." form takes 2 lines.
                        final int lineEnd = layout.getLineEnd(maxLines - 1);
                        // Trim off the part at the end that doesn't fit. We do this instead of using
                        // maxLines so that it trims at a word boundary.
                        workText = this.fullText;
                        workText = workText.substring(0, lineEnd - 1).trim();
                        while (true) {
                            final StaticLayout tmp = this.buildLayout(workText + "...");
                            if (tmp.getLineCount() <= maxLines) {
                                break;
                            }

                            final int lastSpace = workText.lastIndexOf(' ');
                            // With no space left the loop stops even if the text still overflows,
                            // so one long word can go past maxLines.
                            if (lastSpace == -1) {
                                break;
                            }

                            workText = workText.substring(0, lastSpace);
                        }
                        workText = Preconditions2.concat(workText, "...");
                        ellipsized = true;
                    }
                }
                // Comparing first skips setText when nothing changed, which avoids a needless text
                // change and another layout and draw.
                if (!workText.equals(this.getText())) {
                    this.settingText = true;
                    try {
                        this.setText(workText);
                    } finally {
                        this.settingText = false;
                    }
                }
                this.needsEllipsize = false;

                // Listeners fire only on a transition, such as a resize or new text that makes
                // truncation start or stop.
                if (ellipsized != this.ellipsized) {
                    this.ellipsized = ellipsized;
                    for (final EllipsizeListener listener : this.listeners) {
                        listener.onEllipsizeChanged();
                    }
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public final void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Text from anywhere except onDraw's write-back becomes the new full text and is truncated
        // again on the next draw.
        if (!this.settingText) { // changed by user
            this.fullText = text.toString();
            this.needsEllipsize = true;
        }
    }

    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        // we do our own ellipsizing, so ignore
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        this.maxLinesSet = true;
        // Marks the text dirty so the next draw truncates it again to the new limit.
        this.needsEllipsize = true;
    }

    // ---------------------------------- public interfaces

    public interface EllipsizeListener {
        void onEllipsizeChanged();
    }
}
