/*
 * Loads stored push notifications into a bound list and handles taps on them. onCreate stores the
 * Context and starts a load on the IO thread that reads up to a configured maximum number of
 * records. On the main thread it converts each record into a PushData row and sets the spinner and
 * empty state. Once the load completes, tablets click one row automatically: the row with the
 * given push id, or the first row when that id is blank. A click from the user or from that
 * automatic path selects only that row on tablets, clears its new-arrival flag and emits it on
 * _clickItemSubject.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.PublishSubject;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;

import unnamed.BookViewerHelper;
import unnamed.BookshelfSync;
import unnamed.DataAccessException;
import unnamed.PushMessage;
import unnamed.StringUtils;
import unnamed.ViewerBridge;

public class PushListViewModel implements ClickListener<PushListViewModel.PushData> {

    public final ObservableArrayList<PushData> _pushList = new ObservableArrayList<>();
    public final ObservableBoolean _isShowEmptyState = new ObservableBoolean(false);
    public final ObservableBoolean _isShowProgressSpinner = new ObservableBoolean(false);
    /**
     * Emits the error code of a failed load after ViewerBridge has handled it.
     */
    public final PublishSubject<Integer> _showDialogSubject = PublishSubject.create();
    public final PublishSubject<PushData> _clickItemSubject = PublishSubject.create();

    private Context _context;
    private boolean _isTablet = false;

    /**
     * Being private, this constructor leaves only the public one, so every instance gets an
     * explicit tablet flag.
     */
    private PushListViewModel() {
    }

    public PushListViewModel(boolean isTablet) {
        _isTablet = isTablet;
    }

    /**
     * pushId is used only after the load completes, to choose which row to click automatically on
     * tablets.
     */
    private void getLatestPushDataList(final String pushId) {
        _isShowProgressSpinner.set(true);
        ObservableOnSubscribe<List<PushMessage>> source = new ObservableOnSubscribe<List<PushMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PushMessage>> emitter) throws DataAccessException {
                // Runs on the IO thread; the record limit comes from an integer resource.
                List<PushMessage> messages = BookshelfSync.loadRecords(_context, _context.getResources().getInteger(R.integer.h_get_notification_max_count), true, true);
                emitter.onNext(messages);
                emitter.onComplete();
            }

        };

        Observable<List<PushMessage>> observable = Observable.create(source);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<PushMessage>>() {
            @Override
            public void onSubscribe(Disposable r) {
            }

            @Override
            public void onNext(List<PushMessage> list) {
                setPushData(list);

                // Only an empty result turns the empty state on; nothing in this class turns it
                // off again.
                if(list.size() == 0){
                    _isShowEmptyState.set(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof DataAccessException) {
                    int errorCode = ((DataAccessException) e).errorCode;
                    ViewerBridge.handleResultCode(errorCode, _context);
                    _showDialogSubject.onNext(errorCode);
                }
                // The spinner is hidden on every error, but a dialog is shown only for
                // DataAccessException.
                _isShowProgressSpinner.set(false);
            }

            @Override
            public void onComplete() {
                // Runs after onNext has filled the list, which the automatic tablet click needs in
                // order to find its row.
                performClickOnTablet(pushId);
                _isShowProgressSpinner.set(false);
            }
        });
    }

    /**
     * Returns the first row whose id matches under StringUtils.equalsIgnoreCaseNonBlank, or null
     * when none does.
     */
    private PushData getPushDataByPushId(String pushId) {
        PushData data = null;
        List<PushData> pushData = _pushList;
        if (pushData != null) {
            for (PushData push : pushData) {
                String id = push.getPushId();
                if(StringUtils.equalsIgnoreCaseNonBlank(id, pushId)){
                    data = push;
                    break;
                }
            }
        }
        return data;
    }

    /**
     * Sets the selected flag on every matching row and clears it on all others, so with unique ids
     * at most one row is selected.
     */
    private void selectOnlyData(String pushId) {
        List<PushData> pushData = _pushList;
        if (pushData != null) {
            for (PushData push : pushData) {
                String id = push.getPushId();
                if(StringUtils.equalsIgnoreCaseNonBlank(id, pushId)){
                    push.setSelected(true);
                } else {
                    push.setSelected(false);
                }
            }
        }
    }

    //PushList背景選択状態の切り替え
    @BindingAdapter("containerBackground")
    public static void setContainerBackground(View view, PushData item) {
        // Selected rows get a solid color and the others get the row selector drawable; item must
        // be non-null.
        if (item.isSelected()) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.h_push_list_selected));
        } else {
            view.setBackground(ResourcesCompat.getDrawable(view.getResources(), R.drawable.h_push_list_row_selector, null));
        }
    }

    /**
     * Builds all rows first, then appends them with one addAll so the bound list changes in a
     * single insertion. Rows already in _pushList are kept.
     */
    private void setPushData(List<PushMessage> entities) {
        List<PushData> pushData = new ArrayList<>();
        for (PushMessage entity : entities) {
            PushData push = new PushData();
            push.setPushId(entity.pushId);
            Date date = BookViewerHelper.parseDateTime(entity.deliveryDate);
            // A delivery date that BookViewerHelper cannot parse is shown as an empty string.
            if (date != null) {
                push.setDeliveryDate(BookViewerHelper.formatDate(date));
            } else {
                push.setDeliveryDate("");
            }
            push.setBody(entity.body);
            boolean bool = false;
            // Only a flag of exactly 1 marks the row as new; any other value, such as 0 or 2, does
            // not.
            if (entity.newArrivalFlag == 1) {
                bool = true;
            }
            push.setNewArrivals(bool);
            push.setDisplayUrl(entity.displayUrl);
            pushData.add(push);
        }
        _pushList.addAll(pushData);
    }

    @Override
    public void onClick(PushData item) {
        // Selection is tracked only on tablets.
        if (_isTablet) {
            selectOnlyData(item._pushId);
        }
        // The flag is cleared before the emit, so subscribers see the item as already read.
        item._isNewArrivals = false;
        _clickItemSubject.onNext(item);
    }

    // onCreateのタイミングでContextをViewModelに渡す
    public void onCreate(Context context, final String pushId) {
        _context = context;
        getLatestPushDataList(pushId);
    }

    public void performClickOnTablet(final String pushId) {
        // Does nothing on phones or when the list is empty.
        if (_isTablet && _pushList != null) {
            if (_pushList.size() == 0) {
                return;
            }

            PushData data;
            // A blank id picks the first row; an id with no matching row clicks nothing.
            if (StringUtils.isBlank(pushId)) {
                data = _pushList.get(0);
            } else {
                data = getPushDataByPushId(pushId);
            }

            if (data != null) {
                onClick(data);
            }
        }
    }

    /**
     * Row model for one notification. As a non-static inner class, each instance needs an
     * enclosing PushListViewModel, as in setPushData and clone.
     */
    public class PushData extends BaseObservable implements Cloneable {
        private String _pushId = "";
        private String _deliveryDate = "";
        private boolean _isNewArrivals = false;
        private String _body = "";
        private String _displayUrl = "";
        private boolean _isSelected = false;

        @Bindable
        public String getDeliveryDate() {
            return _deliveryDate;
        }

        @Bindable
        public String getBody() {
            return _body;
        }

        @Bindable
        public boolean isNewArrivals() {
            return _isNewArrivals;
        }

        public boolean isSelected() {
            return _isSelected;
        }

        public String getPushId() {
            return _pushId;
        }

        public String getDisplayUrl() {
            return _displayUrl;
        }

        public void setPushId(String pushId) {
            _pushId = pushId;
        }

        public void setDeliveryDate(String deliveryDate) {
            _deliveryDate = deliveryDate;
        }

        public void setNewArrivals(boolean newArrivals) {
            _isNewArrivals = newArrivals;
        }

        public void setBody(String body) {
            _body = body;
        }

        public void setDisplayUrl(String displayUrl) {
            _displayUrl = displayUrl;
        }

        public void setSelected(boolean selected) {
            _isSelected = selected;
        }

        @Override
        public final PushData clone() {
            try {
                // The class implements Cloneable, so Object.clone succeeds and returns a shallow
                // field-by-field copy; the catch exists only because the exception is checked.
                return (PushData) super.clone();
            } catch (CloneNotSupportedException e) {
                return new PushData();
            }
        }
    }

}
