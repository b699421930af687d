/*
 * Shows the books of one series as selectable rows, lets the user pick several and sends their
 * product ids to an add-to-cart handler. onCreate must run first: it stores the Context, disables
 * the cart button and shows the spinner. getBooksOfSelectedSeries then queries the series on the
 * calling thread, replaces the bound rows and hides the spinner. Check-box clicks keep
 * selectedProductIdList in step with each row's flag, which in turn enables the cart button.
 * onClickAddCartButton publishes the ids as a query string together with a formatted usage text.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import io.reactivex.subjects.PublishSubject;
import android.content.Context;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.listener.CheckBoxClickListener;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;

import unnamed.ContentType;
import unnamed.ReadStatus;
import unnamed.BookItem;
import unnamed.BookListRequest;
import unnamed.AppSettings;
import kotlin.Pair;

public final class NotPurchasedSeriesListViewModel implements ClickListener<NotPurchasedSeriesList>, CheckBoxClickListener<NotPurchasedSeriesList> {

    private Context _context;

    private final ObservableArrayList<NotPurchasedSeriesList> bindNotPurchasedSeriesList
            = new ObservableArrayList();

    public final ObservableArrayList<NotPurchasedSeriesList> getBindNotPurchasedSeriesList() {
        return bindNotPurchasedSeriesList;
    }

    private final PublishSubject<String> clickListSubject
            = PublishSubject.create();

    public final PublishSubject<String> getClickListSubject() {
        return clickListSubject;
    }

    private final PublishSubject<Pair<String, String>> clickAddCartSubject
            = PublishSubject.create();

    public final PublishSubject<Pair<String, String>> getClickAddCartSubject() {
        return clickAddCartSubject;
    }

    private final ObservableBoolean isClickableAddCartButton = new ObservableBoolean(false);

    public final ObservableBoolean isClickableAddCartButton() {
        return isClickableAddCartButton;
    }

    private final ObservableBoolean isShowEmptyState = new ObservableBoolean(false);

    public final ObservableBoolean isShowEmptyState() {
        return isShowEmptyState;
    }

    private final ObservableBoolean isShowProgressSpinner = new ObservableBoolean(false);

    public final ObservableBoolean isShowProgressSpinner() {
        return isShowProgressSpinner;
    }

    /**
     * Holds product ids in the order they were selected; ArrayList allows duplicates, and remove
     * drops only the first match.
     */
    private final ArrayList<String> selectedProductIdList = new ArrayList<>();

    public void onClick(NotPurchasedSeriesList notPurchasedSeriesList) {
        // A null row is ignored; otherwise the row's book id, not its product id, is published.
        if (notPurchasedSeriesList != null) {
            String bookId = notPurchasedSeriesList.getBookId();
            clickListSubject.onNext(bookId);
        }
    }

    public void onCreate(Context context) {
        _context = context;
        isClickableAddCartButton.set(false);
        isShowProgressSpinner.set(true);
    }

    private BookListRequest createCondition(String seriesKey) {
        AppSettings appSettings = AppSettings.getInstance(_context);
        BookListRequest request = new BookListRequest();
        request.userId = appSettings.userId;
        request.seriesKey = seriesKey;
        request.genre = ContentType.NON;
        request.readingProgressState = ReadStatus.NON;
        // Purchased and unpurchased books are both requested, with cloud set and ascending order.
        request.limit = 0;
        request.sortOrder = "ASC ";
        request.onlyPurchased = false;
        request.cloud = true;
        return request;
    }

    private final void createShowBookList(ArrayList<BookItem> bookList) {
        bindNotPurchasedSeriesList.clear();
        final ArrayList<NotPurchasedSeriesList> setList = new ArrayList<>();
        for (final BookItem book : bookList) {

            // Rows whose version kind is 2 are skipped, so the empty state depends on the count
            // left after this filter.
            if (book.getVersionKind() == 2) {
                continue;
            }
            final NotPurchasedSeriesList item = new NotPurchasedSeriesList();

            final String contentId = book.getContentId();
            item.setBookId(contentId);

            final String productId = book.book.content.productId;
            item.setProductId(productId);

            final String thumbnailPath = book.book.content.thumbnailUrl;
            item.setThumbnailPath(thumbnailPath);

            final String title = book.getTitle();
            item.setBookTitle(title);

            final String directory = book.getDirectory();
            item.setDisplayAuthor(directory);

            // Every new row starts unselected, overriding the constructor's true.
            item.setSelectedFlag(false);

            setList.add(item);
        }
        // Adding all rows in one call gives bound views a single insert notification instead of
        // one per row.
        this.bindNotPurchasedSeriesList.addAll(setList);
        this.switchShowContents(this.bindNotPurchasedSeriesList.size() <= 0);
    }

    public final void getBooksOfSelectedSeries(String seriesKey) {
        BookListRequest request = this.createCondition(seriesKey);
        // This query runs on the caller's thread, not on a scheduler.
        ArrayList<BookItem> bookList = BookItem.listFilteredBySeriesKana(this._context, request);
        this.createShowBookList(bookList);
    }

    public void onClickCheckBox(NotPurchasedSeriesList notPurchasedSeriesList) {
        // The flag is read as already holding the new state: true adds the product id, false
        // removes it. Example: checking rows A and B, then unchecking A, leaves [B] and the button
        // enabled.
        boolean selected = notPurchasedSeriesList.getSelectedFlag();
        if (selected) {
            this.selectedProductIdList.add(notPurchasedSeriesList.getProductId());
        } else {
            this.selectedProductIdList.remove(notPurchasedSeriesList.getProductId());
        }

        if (this.selectedProductIdList.size() > 0) {
            this.isClickableAddCartButton.set(true);
        } else {
            this.isClickableAddCartButton.set(false);
        }

    }

    public final void onClickAddCartButton() {
        String productIdsForApi = "";
        int i = 0;

        for (String id : this.selectedProductIdList) {
            // Example: ids A and B give "prdid[0]=A&prdid[1]=B". The ampersand goes only between
            // entries, and an empty selection gives an empty string.
            productIdsForApi = productIdsForApi + "prdid[" + i + "]=" + id;
            if (i < this.selectedProductIdList.size() - 1) {
                productIdsForApi = productIdsForApi + "&";
            }
            i++;
        }
        PublishSubject<Pair<String, String>> subject = this.clickAddCartSubject;
        // The usage text is the formatted string resource, with the number of selected ids as its
        // argument.
        String usage = _context.getString(R.string.h_event_item_id_not_purchased_series_list_add_cart_usage, this.selectedProductIdList.size());
        subject.onNext(new Pair<>(productIdsForApi, usage));
    }

    public final void switchShowContents(boolean isEmpty) {
        isShowProgressSpinner.set(false);
        isShowEmptyState.set(isEmpty);
    }
}
