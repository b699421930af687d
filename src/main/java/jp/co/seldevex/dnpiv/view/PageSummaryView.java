/*
 * One page-thumbnail cell in a page summary list. bindViews must run first: it looks up the child
 * views and sizes the cell from a given width, and the other methods use those fields without null
 * checks. setItem resets the cell for a CommentItem and shows the progress spinner until setImage
 * supplies the bitmap. It shows the bookmark and comment icons when LinkAreaUtils finds records
 * for the item's offset key, and a null item hides every overlay.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookmarkRecord;
import unnamed.BookViewerHelper;
import unnamed.CommentItem;
import unnamed.DatabaseUtils;
import unnamed.LinkAreaUtils;
import unnamed.Mark;
import unnamed.Size;
import viewercommon.CommonUtils;

public class PageSummaryView extends LinearLayout {

    public FrameLayout rowLayout = null;
    public ImageView thumbnailView = null;
    public ProgressBar progress = null;
    public ImageView bookmarkIcon = null;
    public ImageView commentIcon = null;
    public FrameLayout currentFrame = null;

    public PageSummaryView(Context context) {
        super(context);
    }

    public PageSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setBookmarkIcon(String key) {
        // Only the first record is used. A null or empty list clears the icon's bitmap and sets it
        // GONE; otherwise the icon comes from the bookmark's position passed with 2.
        List<BookmarkRecord> bookmarks = LinkAreaUtils.findBookmarks(key);

        BookmarkRecord bookmark = null;
        if (null != bookmarks && bookmarks.size() > 0) {
            bookmark = bookmarks.get(0);
        }

        if (null == bookmark) {
            this.bookmarkIcon.setImageBitmap(null);
            this.bookmarkIcon.setVisibility(GONE);
        } else {
            this.bookmarkIcon.setImageResource(CommonUtils.getBookmarkIcon(bookmark.data.position, 2));
            this.bookmarkIcon.setVisibility(VISIBLE);
        }
    }

    private void setCommentIcon(String key) {
        // Same pattern as the bookmark icon: only the first mark counts, and its pageCount with 2
        // selects the resource.
        List<Mark> marks = LinkAreaUtils.findMarks(key);
        Mark mark = null;
        if (null != marks && marks.size() > 0) {
            mark = marks.get(0);
        }
        if (null == mark) {
            this.commentIcon.setImageBitmap(null);
            this.commentIcon.setVisibility(GONE);
        } else {
            this.commentIcon.setImageResource(BookViewerHelper.lookupCommentValue(mark.data.pageCount, 2));
            this.commentIcon.setVisibility(VISIBLE);
        }
    }

    private void setLayoutSize(int horizontalSize) {
        // 1ページ分のレイアウトのサイズを決定する
        ViewGroup.LayoutParams rowParams = this.rowLayout.getLayoutParams();
        final int side = this.getResources().getDimensionPixelSize(R.dimen.h_dnpiv_page_summary_padding_side);
        final int sizeW = horizontalSize - (side * 2);
        final int sizeH = (int) (sizeW * 1.44);
        rowParams.width = sizeW;
        rowParams.height = sizeH;
        rowLayout.setLayoutParams(rowParams);

        ViewGroup.LayoutParams progressParams = this.progress.getLayoutParams();
        final int wh = (int) (sizeW / 5.0);
        progressParams.width = wh;
        progressParams.height = wh;
        this.progress.setLayoutParams(progressParams);

        ViewGroup.LayoutParams commentParams = this.commentIcon.getLayoutParams();
        commentParams.width = wh;
        commentParams.height = (int) (sizeH / 8.0);
        this.commentIcon.setLayoutParams(commentParams);

        ViewGroup.LayoutParams bookmarkParams = this.bookmarkIcon.getLayoutParams();
        bookmarkParams.width = wh;
        bookmarkParams.height = commentParams.height;
        this.bookmarkIcon.setLayoutParams(bookmarkParams);
    }

    public final void bindViews(final int horizontalSize) {
        this.rowLayout = this.findViewById(R.id.v_dnpiv_page_summary_row_layout_parent);
        this.thumbnailView = this.findViewById(R.id.v_dnpiv_page_summary_row_thumbnail_view);
        this.progress = this.findViewById(R.id.v_dnpiv_page_summary_row_progress);
        this.bookmarkIcon = this.findViewById(R.id.v_dnpiv_page_summary_row_bookmark_icon);
        this.commentIcon = this.findViewById(R.id.v_dnpiv_page_summary_row_comment_icon);
        this.currentFrame = this.findViewById(R.id.v_dnpiv_page_summary_row_current_frame);
        this.setLayoutSize(horizontalSize);
    }

    public Size getThumbnailSize() {
        // Reads the row's laid-out size, which stays 0x0 until a layout pass applies the sizes
        // that setLayoutSize requested.
        return new Size(this.rowLayout.getWidth(), this.rowLayout.getHeight());
    }

    public void setImage(Bitmap thumbnail) {
        this.thumbnailView.setImageBitmap(thumbnail);
        this.progress.setVisibility(GONE);
    }

    public void setInvisibleIcon() {
        // Hides the spinner and every overlay, but leaves the thumbnail image as it is.
        this.progress.setVisibility(GONE);
        this.bookmarkIcon.setImageBitmap(null);
        this.bookmarkIcon.setVisibility(GONE);
        this.commentIcon.setImageBitmap(null);
        this.commentIcon.setVisibility(GONE);
        this.currentFrame.setVisibility(GONE);
    }

    public void setItem(CommentItem item) {
        this.setFocusable(false);
        // Clears the earlier background and bitmap first, so no old image remains while the
        // spinner shows for the new item.
        this.thumbnailView.setBackground(null);
        this.thumbnailView.setImageBitmap(null);
        if (item == null) {
            this.setInvisibleIcon();
        } else {
            String key = item.offset;
            this.progress.setVisibility(VISIBLE);
            this.setBookmarkIcon(key);
            this.setCommentIcon(key);
            // The frame marking the current page follows the item's selected flag.
            if (item.selected) {
                this.currentFrame.setVisibility(VISIBLE);
            } else {
                this.currentFrame.setVisibility(GONE);
            }
        }
    }
}
