/*
 * Builds the summary list of a registered member's my-lists for a data-bound screen and reports
 * item clicks. The constructor checks the member status, and for a registered member it starts a
 * load. The load reads every my-list and its summary on an io thread, then on the main thread
 * replaces bindMyListSummary with one MyListSummaryData per list. isShowEmptyState is true when
 * the member is not registered, when no lists are found and when the load fails. A click on a row
 * is re-published on clickItemSubject.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import android.content.Context;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import unnamed.BookItem;
import unnamed.MyList;
import unnamed.AppSettings;

public final class MyListSummaryViewModel extends ViewModel implements ClickListener<MyListSummaryData> {

    private final ObservableArrayList<MyListSummaryData> bindMyListSummary = new ObservableArrayList();

    public final ObservableArrayList<MyListSummaryData> getBindMyListSummary() {
        return this.bindMyListSummary;
    }

    private final ObservableBoolean isShowEmptyState = new ObservableBoolean(false);

    public final ObservableBoolean isShowEmptyState() {
        return this.isShowEmptyState;
    }

    private Disposable getMyListSummaryDisposable;

    private final PublishSubject<MyListSummaryData> clickItemSubject
            = PublishSubject.create();

    public final PublishSubject<MyListSummaryData> getClickItemSubject() {
        return this.clickItemSubject;
    }

    private final ObservableBoolean isRegistered = new ObservableBoolean(false);

    public final ObservableBoolean isRegistered() {
        return this.isRegistered;
    }

    /**
     * Forwards the clicked row unchanged, so subscribers get the same object that sits in
     * bindMyListSummary.
     */
    public void onClick(MyListSummaryData accepted) {
        this.clickItemSubject.onNext(accepted);
    }

    private void cancelGetMyListSummary() {
        if (this.getMyListSummaryDisposable != null) {
            Disposable disposable = this.getMyListSummaryDisposable;
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    Disposable target = this.getMyListSummaryDisposable;
                    target.dispose();
                }
            }
        }
    }

    private final void getMyListSummary(Context context, FilterCondition filterCondition) {
        // Cancelling first means only the newest load's result reaches the list.
        this.cancelGetMyListSummary();
        ObservableOnSubscribe<ArrayList<MyListItem>> source = emitter -> collectMyListSummary(context, filterCondition, emitter);
        Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Observer<ArrayList<MyListItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        MyListSummaryViewModel.this.getMyListSummaryDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure leaves the rows from any earlier load in place and only shows
                        // the empty state.
                        MyListSummaryViewModel.this.isShowEmptyState().set(true);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ArrayList<MyListItem> list) {
                        if (list.size() > 0) {
                            MyListSummaryViewModel.this.setMyListSummary(list);
                            MyListSummaryViewModel.this.isShowEmptyState().set(false);
                        } else {
                            MyListSummaryViewModel.this.isShowEmptyState().set(true);
                        }
                    }
                });
    }

    private static final void collectMyListSummary(Context context, FilterCondition filterCondition, ObservableEmitter<ArrayList<MyListItem>> emitter) {
        ArrayList items = new ArrayList();

        try {
            MyList myList;
            MyListItem item;
            // The loop's update clause adds each item after its body has run, so every added item
            // already has its my-list attached.
            for (Iterator iterator = MyList.listMyLists(context).iterator();
                 iterator.hasNext();
                 items.add(item)) {
                myList = (MyList) iterator.next();
                item = new MyListItem();
                // The last argument is true only when the filter type is 2.
                BookItem.loadSummary(myList, context, filterCondition.getFilterType() == 2);
                item.setMyList(myList);
            }

            // The whole list is emitted once. On an exception nothing is emitted, and the
            // completion from finally is ignored after onError.
            emitter.onNext(items);
        } catch (Exception exception) {
            emitter.onError(exception);
        } finally {
            emitter.onComplete();
        }
    }

    /**
     * Clears the bound list before adding, so each load replaces the rows rather than appending;
     * the order follows listMyLists.
     */
    private final void setMyListSummary(ArrayList<MyListItem> myListItemList) {
        bindMyListSummary.clear();

        for (MyListItem myListItem : myListItemList) {
            final MyListSummaryData myListSummaryData = new MyListSummaryData();

            final String thumbnailPath = myListItem.getMyList().thumbnailPath;
            myListSummaryData.setThumbnailPath(thumbnailPath);

            final String myListName = myListItem.getMyList().info.listName;
            myListSummaryData.setMyListTitle(myListName);

            myListSummaryData.setBookCount(myListItem.getMyList().bookCount);

            final String updateDate = myListItem.getMyList().info.inputDate;
            myListSummaryData.setInputDate(updateDate);

            bindMyListSummary.add(myListSummaryData);
        }
    }

    public MyListSummaryViewModel(Context context, FilterCondition filterCondition) {
        AppSettings appSettings = AppSettings.getInstance(context);
        // Only member status 2 loads lists. Any other status shows the empty state without a
        // query, and isRegistered tells the view which case applies.
        if (appSettings.memberStatus == 2) {
            isRegistered.set(true);
            this.getMyListSummary(context, filterCondition);
        } else {
            isShowEmptyState.set(true);
            isRegistered.set(false);
        }

    }
}
