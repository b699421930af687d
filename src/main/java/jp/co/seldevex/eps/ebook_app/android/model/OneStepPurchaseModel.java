/*
 * Runs a one-step purchase and a cancellation of an e-book order on the io scheduler and reports
 * results on the Android main thread through four PublishSubjects. A purchase result is turned
 * into a map of book and order values, which also records the order id; when the stream completes,
 * the map is emitted to purchase subscribers. ebookCancel reads that recorded order id, so a
 * cancel only reaches the server after a purchase result has arrived on the same instance.
 * DataAccessException failures go to ViewerBridge.handleResultCode and then to the matching error
 * subject, while other errors produce no emission.
 */
package jp.co.seldevex.eps.ebook_app.android.model;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import unnamed.DataAccessException;
import kotlin.collections.MapsKt;
import unnamed.OrderInfoData;
import unnamed.PurchaseResult;
import unnamed.ServerRequests;
import unnamed.StringUtils;
import kotlin.Pair;
import unnamed.ViewerBridge;

/**
 * ワンステップ購入と電子書籍版注文の取り消しを扱うモデルクラス
 */
public final class OneStepPurchaseModel {
    /**
     * Emits the bookId, bookName, userOrderId and amount map each time a purchase stream
     * completes.
     */
    public final PublishSubject<Map<String,String>> getPurchaseCompleteSubject() {
        return this.purchaseCompleteSubject;
    }

    public final PublishSubject<Boolean> getShowEbookCancelCompleteDialogSubject() {
        return this.showEbookCancelCompleteDialogSubject;
    }

    /**
     * Emits the DataAccessException result code of a failed purchase.
     */
    public final PublishSubject<Integer> getShowOneStepPurchaseErrorDialogSubject() {
        return this.showOneStepPurchaseErrorDialogSubject;
    }

    /**
     * Emits the order id that was being cancelled together with the failure's result code.
     */
    public final PublishSubject<Pair<String,Integer>> getShowEbookCancelErrorDialogSubject() {
        return this.showEbookCancelErrorDialogSubject;
    }

    /**
     * 電子書籍版の注文を取り消す
     * @param appContext コンテキスト
     */
    public final void ebookCancel(final Context appContext) {
        // getClass() on a null context throws NullPointerException here, before any work starts.
        appContext.getClass();

        // The lambda runs only when subscribed, and then on the io scheduler set below.
        Completable completableFromSource = Completable.create(emitter -> startEbookCancel(this, appContext, emitter));

        Scheduler scheduler = Schedulers.io();
        Objects.requireNonNull(scheduler, "scheduler is null");

        Completable subscribeOn = completableFromSource.subscribeOn(scheduler);
        Scheduler mainThreadScheduler = AndroidSchedulers.mainThread();

        // Results are delivered on the main thread, so subjects emit there.
        subscribeOn.observeOn(mainThreadScheduler).subscribe(new CompletableObserver() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                e.getClass();

                // Only DataAccessException is reported; any other error is dropped without
                // emitting.
                if (e instanceof DataAccessException) {

                    Context context = appContext;
                    final int resultCode = ((DataAccessException) e).resultCode;

                    ViewerBridge.handleResultCode(resultCode, context);

                    PublishSubject<Pair<String,Integer>> subject = OneStepPurchaseModel.this.getShowEbookCancelErrorDialogSubject();
                    // Uses the order id held at the time of the error, which is the one sent to
                    // the server.
                    final Pair<String,Integer> errorMessage = new Pair<>(
                            OneStepPurchaseModel.this._userOrderId,
                            resultCode
                    );

                    subject.onNext(errorMessage);
                }
            }

            @Override
            public void onComplete() {
                // キャンセル完了時
                OneStepPurchaseModel.this.getShowEbookCancelCompleteDialogSubject().onNext(true);
            }
        });

    }

    private final PublishSubject<Map<String,String>> purchaseCompleteSubject = PublishSubject.create();
    private final PublishSubject<Boolean> showEbookCancelCompleteDialogSubject = PublishSubject.create();
    private final PublishSubject<Integer> showOneStepPurchaseErrorDialogSubject = PublishSubject.create();
    private final PublishSubject<Pair<String,Integer>> showEbookCancelErrorDialogSubject = PublishSubject.create();
    /**
     * Only checked for null below; the requests themselves are static ServerRequests calls.
     */
    private final ServerRequests _manager = new ServerRequests();
    /**
     * Null until the first purchase result arrives; onComplete throws if it is still null.
     */
    private Map<String,String> _map;
    /**
     * Empty until a purchase result is processed, and then holds the last order's id.
     */
    private String _userOrderId = "";

    public static void startOneStepPurchase(OneStepPurchaseModel model, Context context, String str, ObservableEmitter<PurchaseResult> aVar) {
        runOneStepPurchase(model, context, str, aVar);
    }

    public static void startEbookCancel(OneStepPurchaseModel model, Context context, CompletableEmitter emitter) {
        runEbookCancel(model, context, emitter);
    }

    private static final void runEbookCancel(OneStepPurchaseModel model,Context context, CompletableEmitter emitter) {
        emitter.getClass();

        CompletableEmitter apply;

        try {
            // A blank order id fails at once with a fixed result code instead of calling the
            // server.
            if(StringUtils.isBlank(model._userOrderId)) {

                throw new DataAccessException(-1869217276);

            }

            ServerRequests serverRequests = model._manager;
            String userOrderId = model._userOrderId;

            serverRequests.getClass();
            ServerRequests.cancelEbook(context,userOrderId);

            // Completion is signalled only after the server call returns without throwing.
            emitter.onComplete();
        }
        catch (DataAccessException e) {
            apply = emitter;

            apply.onError(e);

        }
    }

    private static final void runOneStepPurchase(OneStepPurchaseModel oneStepPurchaseModel, Context context, String str, ObservableEmitter<PurchaseResult> subscriber) {
        subscriber.getClass();
        try {
            ServerRequests serverRequests = oneStepPurchaseModel._manager;

            serverRequests.getClass();
            PurchaseResult e = ServerRequests.oneStepPurchase(context,str);

            subscriber.onNext(e);
        }
        catch (DataAccessException e) {

            // After onError the emitter ignores the onComplete call in finally, so the observer
            // sees only the error.
            subscriber.onError(e);

        }
        catch (Exception e) {
            // 割り込みは無視し、それ以外は呼び出し元へ投げ直す
            if (!(e instanceof InterruptedException)) {
                // An InterruptedException is swallowed, and the finally block still completes the
                // stream without any result.
                throw e;
            }
        }
        finally {
            // On success the observer gets onNext followed by onComplete, which then reads the map
            // built in onNext.
            subscriber.onComplete();
        }
    }

    /**
     * Rebuilds the map for each order, so only the last order's values stay in _map and
     * _userOrderId; for orders A then B both hold B's data, and an empty order list leaves both
     * unchanged.
     */
    private final void setOneStepPurchaseDataMap(String bookId, String bookName, PurchaseResult purchaseResult) {

        ArrayList<OrderInfoData> orderInfos = purchaseResult.orderInfos;
        for (OrderInfoData orderInfoData : orderInfos) {
            Pair[] pairs = new Pair[4];

            Pair bookIdPair = new Pair("bookId",bookId);
            pairs[0] = bookIdPair;

            Pair bookNamePair = new Pair("bookName",bookName);
            pairs[1] = bookNamePair;

            _userOrderId = orderInfoData.userOrderId;

            Pair userOrderIdPair = new Pair("userOrderId", _userOrderId);
            pairs[2] = userOrderIdPair;

            Pair amountPair = new Pair("amount", orderInfoData.amount);
            pairs[3] = amountPair;

            // Insertion order keeps the keys as bookId, bookName, userOrderId, amount, and
            // mapCapacity sizes the table for four entries.
            Map map = new LinkedHashMap<>(MapsKt.mapCapacity(4));
            for (Pair pair : pairs) {
                map.put(pair.getFirst(), pair.getSecond());
            }
            _map = map;
        }
    }

    /**
     * ワンステップ購入を実行する
     */
    public final void oneStepPurchase(final Context appContext, final String bookId, final String bookName) {
        appContext.getClass();
        bookId.getClass();
        bookName.getClass();

        // Only bookId is sent with the request; bookName is used only in the completion map.
        final ObservableOnSubscribe<PurchaseResult> purchase = emitter -> startOneStepPurchase(this, appContext, bookId, emitter);
        Observable.create(purchase).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PurchaseResult>() {

            @Override
            public void onSubscribe(Disposable d) {
                d.getClass();
            }

            @Override
            public void onNext(PurchaseResult purchaseResult) {
                purchaseResult.getClass();

                // Runs on the main thread before onComplete, so _map is set by the time it is
                // read.
                OneStepPurchaseModel.this.setOneStepPurchaseDataMap(bookId, bookName,purchaseResult);
            }

            @Override
            public void onError(Throwable e) {
                e.getClass();

                if (e instanceof DataAccessException) {
                    Context context = appContext;
                    final int resultCode = ((DataAccessException) e).resultCode;

                    ViewerBridge.handleResultCode(resultCode, context);

                    OneStepPurchaseModel.this.getShowOneStepPurchaseErrorDialogSubject().onNext(resultCode);
                }
            }

            @Override
            public void onComplete() {
                // 購入完了時
                PublishSubject<Map<String,String>> subject = OneStepPurchaseModel.this.getPurchaseCompleteSubject();

                Map<String,String> map;

                map = _map;

                if(map != null) {
                    subject.onNext(map);
                }
                else{
                    // Kotlin's helper always throws, so a stream that completes with no result
                    // fails here and the trailing throw is never reached.
                    Intrinsics.throwUninitializedProperty("_map");

                    throw null;
                }
            }

        });

    }

}
