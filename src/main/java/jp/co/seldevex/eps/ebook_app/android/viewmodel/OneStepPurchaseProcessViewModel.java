/*
 * Forwards the outcomes of a one-step book purchase and of an ebook cancel from
 * OneStepPurchaseModel to the view. onCreate must run first: it stores the Context and the book id
 * and name that the two call methods pass to the model. Each call method starts the model request,
 * then subscribes to the model's matching result subjects and re-emits every value unchanged on
 * this class's own PublishSubjects, which the view reads through the getters. All those
 * subscriptions are held in one CompositeDisposable until viewModelDispose releases them.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import android.content.Context;

import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.model.OneStepPurchaseModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Pair;
import unnamed.ValueCallback2;

public final class OneStepPurchaseProcessViewModel {

    @NotNull
    private final PublishSubject<Map<String, String>> purchaseCompleteSubject = PublishSubject.create();

    @NotNull
    private final PublishSubject<Boolean> showCompleteDialogSubject = PublishSubject.create();

    @NotNull
    private final PublishSubject<Integer> showOneStepPurchaseErrorDialogSubject = PublishSubject.create();

    @NotNull
    private final PublishSubject<Pair<String, Integer>> showEbookCancelErrorDialogSubject = PublishSubject.create();

    /**
     * Set by onCreate and null until then; both call methods pass it to the model as is.
     */
    private Context _context;
    private String _bookId = "";
    private String _bookName = "";

    private final OneStepPurchaseModel _model = new OneStepPurchaseModel();
    private CompositeDisposable _compositeDisposable = new CompositeDisposable();


    /**
     * Starts the cancel in the model, then relays its completion flag to showCompleteDialogSubject
     * and its (String, Integer) error pairs to showEbookCancelErrorDialogSubject. Each call adds
     * two more subscriptions to the composite.
     */
    public final void callEbookCancel() {
        _model.ebookCancel(_context);
        ValueCallback2<Boolean> showEbookCancelCompleteDialogCallbackObserver = (new ValueCallback2<Boolean>() {
            @Override
            public void accept(Boolean complete) {
                getShowCompleteDialogSubject().onNext(complete);
            }
        });
        _compositeDisposable.add(_model.getShowEbookCancelCompleteDialogSubject().subscribe(showEbookCancelCompleteDialogCallbackObserver::accept));

        ValueCallback2<Pair<String, Integer>> showEbookCancelErrorDialogCallbackObserver = (new ValueCallback2<Pair<String, Integer>>() {
            @Override
            public void accept(Pair<String, Integer> error) {
                getShowEbookCancelErrorDialogSubject().onNext(error);
            }
        });
        _compositeDisposable.add(_model.getShowEbookCancelErrorDialogSubject().subscribe(showEbookCancelErrorDialogCallbackObserver::accept));
    }

    /**
     * Sends the stored Context, book id and name to the model, then relays its completion map to
     * purchaseCompleteSubject and its Integer error codes to
     * showOneStepPurchaseErrorDialogSubject; each call adds two subscriptions.
     */
    public final void callOneStepPurchase() {
        _model.oneStepPurchase(_context, _bookId, _bookName);
        ValueCallback2<Map<String, String>> purchaseCompleteCallbackObserver = (new ValueCallback2<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> it) {
                getPurchaseCompleteSubject().onNext(it);
            }
        });
        _compositeDisposable.add(_model.getPurchaseCompleteSubject().subscribe(purchaseCompleteCallbackObserver::accept));

        ValueCallback2<Integer> showOneStepPurchaseErrorDialogCallbackObserver = (new ValueCallback2<Integer>() {
            @Override
            public void accept(Integer error) {
                getShowOneStepPurchaseErrorDialogSubject().onNext(error);
            }
        });
        _compositeDisposable.add(_model.getShowOneStepPurchaseErrorDialogSubject().subscribe(showOneStepPurchaseErrorDialogCallbackObserver::accept));
    }


    @NotNull
    public final PublishSubject<Map<String, String>> getPurchaseCompleteSubject() {
        return purchaseCompleteSubject;
    }

    @NotNull
    public final PublishSubject<Boolean> getShowCompleteDialogSubject() {
        return showCompleteDialogSubject;
    }

    @NotNull
    public final PublishSubject<Pair<String, Integer>> getShowEbookCancelErrorDialogSubject() {
        return showEbookCancelErrorDialogSubject;
    }

    @NotNull
    public final PublishSubject<Integer> getShowOneStepPurchaseErrorDialogSubject() {
        return showOneStepPurchaseErrorDialogSubject;
    }

    // onCreateのタイミングでContextをViewModelに渡す
    public final void onCreate(@NotNull Context context, @Nullable String bookId, @Nullable String bookName) {
        _context = context;
        // The id and name are taken only together: if either is null, both keep their previous
        // values, which are empty strings on a first call, while the Context is still stored.
        if (bookId == null || bookName == null) {
            return;
        }
        _bookId = bookId;
        _bookName = bookName;
    }

    /**
     * Ends every relay subscription. A disposed CompositeDisposable also disposes anything added
     * to it later at once, so a call method run after this forwards nothing.
     */
    public final void viewModelDispose() {
        _compositeDisposable.dispose();
    }
}
