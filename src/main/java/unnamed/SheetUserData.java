package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.dalvozo.mcbook.OuterActivityHolder;
import jp.co.dalvozo.mcbook.OuterActivityRef;
import jp.co.dalvozo.mcbook.preferences.Bookmark;
import jp.co.dalvozo.mcbook.preferences.Highlighter;
import jp.co.dalvozo.mecl.SheetDrawUtils;
import jp.co.dalvozo.mecl.SheetInfo;

/**
 * The reader's own marks on a sheet, drawn by SheetView: highlighters (markers) in their colour under
 * the text, and over it the bookmark ribbon in the top right corner (tap area 4, where a bookmark is
 * added) and a comment mark at the end of each commented highlighter. For the displayed sheet it keeps
 * the rectangles of the markers (markerRects, for a long press) and of the comment marks
 * (markerLayout, for a tap). Stored positions are those of the book: a sheet's text numbers plus
 * sectionOffset.
 */
public final class SheetUserData {
    public final Context context;
    public final MeclSession session;
    public final int sectionOffset;
    /** gives the highlighter and bookmark lists (the activity's) */
    public OuterActivityHolder holderCallback;
    /** acts on a highlighter picked on the sheet */
    public OuterActivityRef refCallback;
    public final HashMap<Rect, Highlighter> markerRects = new HashMap<>();
    public HashMap<Rect, Highlighter> markerLayout = new HashMap<>();
    public SheetInfo sheet;
    public final Paint paint = new Paint();

    public SheetUserData(Context context, MeclSession session, int sectionOffset) {
        this.context = context;
        this.session = session;
        this.sectionOffset = sectionOffset;
    }

    public void setSheet(SheetInfo info) {
        this.sheet = info;
        this.markerRects.clear();
    }

    private List<Highlighter> highlighters() {
        MainActivity activity = this.holderCallback != null ? this.holderCallback.activity : null;
        return activity != null ? activity.highlighters : null;
    }

    /** The rectangles of the highlighter on the sheet, in the sheet's coordinates; null when it is not there. */
    private Rect[] rectsOf(SheetInfo info, Highlighter highlighter) {
        int start = Math.min(highlighter.startPosition, highlighter.endPosition) - this.sectionOffset;
        int end = Math.max(highlighter.startPosition, highlighter.endPosition) - this.sectionOffset;
        if (end < info.getTopTextNo() || start > info.getLastTextNo()) {
            return null;
        }
        return this.session.getTextRects(info.getSheetNo(), start, end, null);
    }

    /** The comment marks of the sheet: where each commented highlighter's mark is drawn. */
    private HashMap<Rect, Highlighter> commentMarks(SheetInfo info) {
        HashMap<Rect, Highlighter> marks = new HashMap<>();
        List<Highlighter> list = highlighters();
        if (list == null || info == null) {
            return marks;
        }
        for (Highlighter highlighter : new ArrayList<>(list)) {
            if (highlighter.comment == null || highlighter.comment.length() == 0) {
                continue;
            }
            Rect[] rects = rectsOf(info, highlighter);
            if (rects == null || rects.length == 0) {
                continue;
            }
            // The mark sits at the top right corner of the highlighter's last character.
            Drawable icon = commentIcon(highlighter.color);
            Rect last = rects[rects.length - 1];
            int w = icon != null ? icon.getIntrinsicWidth() : last.width();
            int h = icon != null ? icon.getIntrinsicHeight() : last.height();
            marks.put(new Rect(last.right - w / 2, last.top - h / 2, last.right + w - w / 2, last.top + h - h / 2), highlighter);
        }
        return marks;
    }

    /**
     * Lays out the displayed sheet: fills markerRects with every marker rectangle and returns the
     * comment marks.
     */
    public HashMap<Rect, Highlighter> layoutMarkers(SheetInfo info, int width, int height, SheetParams params) {
        this.markerRects.clear();
        List<Highlighter> list = highlighters();
        if (list != null && info != null) {
            for (Highlighter highlighter : new ArrayList<>(list)) {
                Rect[] rects = rectsOf(info, highlighter);
                if (rects != null) {
                    for (Rect rect : rects) {
                        this.markerRects.put(rect, highlighter);
                    }
                }
            }
        }
        return commentMarks(info);
    }

    /** The index in the highlighter list of the highlighter whose comment mark holds the point, or -1. */
    public int findCommentMarker(float x, float y) {
        List<Highlighter> list = highlighters();
        if (list == null || this.markerLayout == null) {
            return -1;
        }
        for (Rect rect : this.markerLayout.keySet()) {
            if (rect.contains((int) x, (int) y)) {
                return list.indexOf(this.markerLayout.get(rect));
            }
        }
        return -1;
    }

    /** Paints each highlighter of the sheet under its text, half transparent in its colour. */
    public void drawUnderlay(Canvas canvas, SheetInfo info, SheetParams params, SheetDrawUtils.SheetDrawParams drawParams) {
        List<Highlighter> list = highlighters();
        if (list == null) {
            return;
        }
        this.paint.reset();
        this.paint.setStyle(Paint.Style.FILL);
        for (Highlighter highlighter : new ArrayList<>(list)) {
            Rect[] rects = rectsOf(info, highlighter);
            if (rects == null) {
                continue;
            }
            this.paint.setColor(0xFF000000 | highlighter.color);
            this.paint.setAlpha(params != null && params.nega ? 128 : 96);
            for (Rect rect : rects) {
                canvas.drawRect(drawParams.getDrawPositionX(rect.left), drawParams.getDrawPositionY(rect.top),
                        drawParams.getDrawPositionX(rect.right), drawParams.getDrawPositionY(rect.bottom), this.paint);
            }
        }
    }

    /** Draws the bookmark ribbon of the sheet, if a bookmark lies in its text, and the comment marks. */
    public void drawOverlay(Canvas canvas, SheetInfo info, int width, int height, SheetParams params) {
        MainActivity activity = this.holderCallback != null ? this.holderCallback.activity : null;
        if (activity == null || info == null) {
            return;
        }
        ArrayList<Bookmark> bookmarks = activity.bookmarks;
        if (bookmarks != null) {
            for (Bookmark bookmark : new ArrayList<>(bookmarks)) {
                int position = bookmark.position - this.sectionOffset;
                if (position >= info.getTopTextNo() && position <= info.getLastTextNo()) {
                    Integer res = Bookmark.colorToMainIcon.get(bookmark.color);
                    Drawable icon = this.context.getDrawable(res != null ? res : Bookmark.mainBookmarkIcons[0]);
                    if (icon != null) {
                        int w = icon.getIntrinsicWidth();
                        icon.setBounds(width - w * 2, 0, width - w, icon.getIntrinsicHeight());
                        icon.draw(canvas);
                    }
                    break;
                }
            }
        }
        HashMap<Rect, Highlighter> marks = commentMarks(info);
        for (Rect rect : marks.keySet()) {
            Drawable icon = commentIcon(marks.get(rect).color);
            if (icon != null) {
                icon.setBounds(rect);
                icon.draw(canvas);
            }
        }
    }

    private Drawable commentIcon(int color) {
        Integer res = Highlighter.colorToMainCommentIcon.get(color);
        return this.context.getDrawable(res != null ? res : Highlighter.mainCommentIcons[0]);
    }
}
