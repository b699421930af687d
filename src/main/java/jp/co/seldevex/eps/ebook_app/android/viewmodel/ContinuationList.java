/*
 * Data-binding model for one book entry, holding its id, series id and index, title, authors,
 * sales start date, thumbnail path and a new-arrival flag. Every string starts empty and the flag
 * starts true. The title, thumbnail path, authors, sales date and flag getters are @Bindable,
 * while the setters only store values and raise no change notification. Thumbnails are loaded by a
 * static binding adapter that delegates to the single Companion instance, which passes the path to
 * Picasso.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import android.widget.ImageView;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.squareup.picasso.Picasso;

public final class ContinuationList extends BaseObservable {

    /**
     * 書籍ID
     */
    private String bookId = "";

    /**
     * サムネイルパス
     */
    private String thumbnailPath = "";

    /**
     * シリーズID
     */
    private String seriesId = "";

    /**
     * シリーズインデックス
     */
    private String indexOfSeries = "";

    /**
     * 書籍名
     */
    private String bookTitle = "";

    /**
     *  著者名
     */
    private String displayAuthors = "";

    /**
     *  発売日
     */
    private String salesStartDate = "";

    /**
     *  新着フラグ
     *  default -> new
     */
    private boolean newArrivalFlag = true;

    public ContinuationList () {
        super();
    }

    /**
     * The only Companion instance, because its constructor is private.
     */
    public static final Companion Companion = new Companion();

    /**
     * Handles the setThumbnailImage attribute in layouts. An empty imagePath goes to the loader
     * as null, which leaves the view without an image.
     */
    @BindingAdapter("setThumbnailImage")
    public static final void setThumbnailImage(ImageView imageView, String imagePath) {
        Companion.setThumbnailImage(imageView, imagePath);
    }

    @Bindable
    public final String getBookTitle() {
        return bookTitle;
    }

    public final void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public final String getBookId() {
        return bookId;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public final String getSeriesId() {
        return seriesId;
    }

    public final void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public final String getIndexOfSeries() {
        return this.indexOfSeries;
    }

    public final void setIndexOfSeries(String indexOfSeries) {
        this.indexOfSeries = indexOfSeries;
    }

    @Bindable
    public final String getThumbnailPath() {
        return thumbnailPath;
    }

    public final void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Bindable
    public final String getDisplayAuthors() {
        return this.displayAuthors;
    }

    public final void setDisplayAuthors(String displayAuthors) {
        this.displayAuthors = displayAuthors;
    }

    public final void setSalesStartDate(String salesStartDate) {
        this.salesStartDate = salesStartDate;
    }

    @Bindable
    public final String getSalesStartDate() {
        return this.salesStartDate;
    }

    public final void setNewArrivalFlag(boolean newArrivalFlag) {
        this.newArrivalFlag = newArrivalFlag;
    }

    @Bindable
    public final boolean getNewArrivalFlag() {
        return this.newArrivalFlag;
    }

    public static final class Companion {

        @BindingAdapter({"setThumbnailImage"})
        public final void setThumbnailImage(ImageView imageView, String imagePath) {
            // Null and empty paths both reach the loader as null, which leaves the view without an
            // image; any other string goes to Picasso unchanged.
            Picasso.with(imageView.getContext())
                    .load(imagePath == null || imagePath.isEmpty() ? null : imagePath)
                    .into(imageView);
        }

        private Companion() {
        }
    }
}
