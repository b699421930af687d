/*
 * Holds one book of a series for a data-bound selection list: its ids, thumbnail, title, author
 * text and a selected flag, plus the image loader for the thumbnail attribute. All text fields
 * start empty.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import android.widget.ImageView;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.squareup.picasso.Picasso;

public final class NotPurchasedSeriesList extends BaseObservable {

    private String bookId;

    public final String getBookId() {
        return bookId;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    private String productId;

    public final String getProductId() {
        return productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    private String thumbnailPath;

    @Bindable
    public final String getThumbnailPath() {
        return thumbnailPath;
    }

    public final void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    private String bookTitle;

    @Bindable
    public final String getBookTitle() {
        return bookTitle;
    }

    public final void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    private String displayAuthor;

    @Bindable
    public final String getDisplayAuthor() {
        return displayAuthor;
    }

    public final void setDisplayAuthor(String displayAuthor) {
        this.displayAuthor = displayAuthor;
    }

    /**
     * Starts true from the constructor. NotPurchasedSeriesListViewModel sets it to false for each
     * row it builds, and reads it on a check-box click to decide whether to add or remove the
     * product id.
     */
    private boolean selectedFlag;

    @Bindable
    public final boolean getSelectedFlag() {
        return selectedFlag;
    }

    /**
     * No change notification is raised here, so a bound view does not refresh from this setter
     * alone.
     */
    public final void setSelectedFlag(boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    public static final class Companion {

        @BindingAdapter({"setThumbnailImage"})
        public final void setThumbnailImage(ImageView imageView, String thumbnailPath) {
            // Unlike the my-list adapter, there is no default image for an empty path. The path
            // goes to the loader as null when empty, which leaves the view without an image.
            Picasso.with(imageView.getContext())
                    .load(thumbnailPath == null || thumbnailPath.isEmpty() ? null : thumbnailPath)
                    .into(imageView);
        }

        private Companion() { }
    }

    public static final Companion Companion = new Companion();

    /**
     * Static entry point the binding framework calls for the attribute; it forwards to the
     * Companion instance.
     */
    @BindingAdapter({"setThumbnailImage"})
    public static final void setThumbnailImage(ImageView imageView, String thumbnailPath) {
        Companion.setThumbnailImage(imageView, thumbnailPath);
    }

    /**
     * Every string starts as empty rather than null, so the getters return non-null values until a
     * setter stores null.
     */
    public NotPurchasedSeriesList() {
        super();
        bookId = "";
        productId = "";
        this.thumbnailPath = "";
        this.bookTitle = "";
        this.displayAuthor = "";
        this.selectedFlag = true;
    }
}
