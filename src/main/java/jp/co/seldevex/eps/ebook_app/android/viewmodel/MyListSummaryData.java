/*
 * Holds the thumbnail path, title, book count and input date of one my-list for display through
 * data binding, and supplies the image loader for the thumbnail attribute. Each field starts as an
 * empty string or zero.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import android.widget.ImageView;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import jp.co.seldevex.eps.ebook_app.android.R;

import com.squareup.picasso.Picasso;

public final class MyListSummaryData extends BaseObservable {

    private String thumbnailPath = "";

    @Bindable
    public final String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * The setters raise no change notification; MyListSummaryViewModel fills every field before
     * adding the object to its bound list.
     */
    public final void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    private String myListTitle = "";

    @Bindable
    public final String getMyListTitle() {
        return myListTitle;
    }

    public final void setMyListTitle(String myListTitle) {
        this.myListTitle = myListTitle;
    }

    private int bookCount;

    @Bindable
    public final int getBookCount() {
        return bookCount;
    }

    public final void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    private String inputDate = "";

    public final String getInputDate() {
        return inputDate;
    }

    public final void setInputDate(String inputDate) {
        this.inputDate = inputDate;
    }

    public static final class Companion {

        @BindingAdapter({"setMyListThumbnailImage"})
        public final void setMyListThumbnailImage(ImageView imageView, String thumbnailPath) {
            // An empty path shows the bundled default thumbnail; any other value is passed to
            // Picasso as a path or URI string.
            if (thumbnailPath.equals("")) {
                Picasso.with(imageView.getContext()).load(R.drawable.h_default_thumbnail)
                        .into(imageView);
            } else {
                Picasso.with(imageView.getContext())
                        .load(thumbnailPath)
                        .into(imageView);
            }
        }

        private Companion() { }
    }

    public static final Companion Companion = new Companion();

    /**
     * Static entry point the binding framework calls for the attribute; it forwards to the
     * Companion instance.
     */
    @BindingAdapter({"setMyListThumbnailImage"})
    public static final void setMyListThumbnailImage(ImageView imageView, String thumbnailPath) {
        Companion.setMyListThumbnailImage(imageView, thumbnailPath);
    }
}
