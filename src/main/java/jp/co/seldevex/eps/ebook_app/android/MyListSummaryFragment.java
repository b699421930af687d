/*
 * Shows the my-list summary view and passes taps on its items to the host. onCreateView takes the
 * filter condition from the fragment arguments or, failing that, from the app's library filter
 * condition. initializeBinding then builds the view model with that condition, inflates the layout
 * and subscribes to the view model's click subject. Each click goes on to the OnItemClickListener,
 * usually set in onAttach. The subscription is cleared when the view is destroyed and the
 * composite is disposed when the fragment is destroyed.
 */
package jp.co.seldevex.eps.ebook_app.android;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import jp.co.seldevex.eps.ebook_app.android.databinding.FragmentMylistSummaryBinding;
import jp.co.seldevex.eps.ebook_app.android.fragment.BaseFragment;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ValueCallback2;

/**
 *
 * マイリスト画面のサマリー
 *
 */
public final class MyListSummaryFragment extends BaseFragment {
    /**
     * Bundle key that newInstance writes and onCreateView reads. The Companion repeats the same
     * text as a literal, so both must change together.
     */
    private static final String ARG_FILTER_CONDITION = "ARG_FILTER_CONDITION";
    /**
     * Set in onCreateView before the view model is built. getFilterCondition throws while this is
     * still null.
     */
    public FilterCondition filterCondition;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public MyListSummaryViewModel viewModel;

    private FragmentMylistSummaryBinding dataBinding;

    /**
     * Holds the click subscription. It is cleared with each view and disposed once with the
     * fragment.
     */
    private CompositeDisposable _compositeDisposable = new CompositeDisposable();

    /**
     * Edits the current condition object in place rather than replacing it. That object is the one
     * given to the view model, unless setFilterCondition has replaced it since. Calls made before
     * onCreateView has set a condition are ignored instead of throwing.
     */
    public final void changeFilterType(int filterType) {
        if (this.filterCondition == null) {
            return;
        }

        final FilterCondition condition = getFilterCondition();
        condition.setFilterType(filterType);
    }

    public OnItemClickListener itemClickListener;

    /**
     * Needs filterCondition to be set first, because the view model is built from
     * getFilterCondition(). With no context it returns before inflating, which leaves dataBinding
     * null, and onCreateView checks for that.
     */
    private final void initializeBinding(LayoutInflater inflater, ViewGroup group) {
        Context context = this.getContext();
        if (context == null) {
            return;
        }

        this.setViewModel(new MyListSummaryViewModel(context, this.getFilterCondition()));
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_mylist_summary, group, false);

        FragmentMylistSummaryBinding summaryBinding = (FragmentMylistSummaryBinding) binding;
        this.dataBinding = summaryBinding;
        summaryBinding.setViewModel(getViewModel());
        // Taps in the list view go to the view model as its item click listener. The subject below
        // is where the fragment receives clicks from the view model.
        summaryBinding.myListSummaryView.setOnItemClickListener(getViewModel());
        PublishSubject clickItemSubject = this.getViewModel().getClickItemSubject();
        // Forwards item clicks from the view model to the attached listener
        ValueCallback2 clickConsumer = new ValueCallback2() {
            public final void accept(MyListSummaryData data) {
                // Throws if no listener was ever set. A host that does not implement
                // OnItemClickListener therefore needs setItemClickListener called before the first
                // click.
                MyListSummaryFragment.OnItemClickListener listener = MyListSummaryFragment.this.getItemClickListener();
                listener.onItemClick(data);
            }

            @Override
            public void accept(Object data) {
                // Untyped entry used by the subscription. It casts each emitted item to
                // MyListSummaryData, so the subject must carry only that type.
                this.accept((MyListSummaryData) data);
            }
        };
        Disposable observer = clickItemSubject.subscribe(clickConsumer::accept);
        // Held in the composite so onDestroyView() ends the subscription.
        this._compositeDisposable.add(observer);
        this.getViewModel();
    }

    /**
     * Static shortcut, so callers need not go through Companion.
     */
    public static final MyListSummaryFragment newInstance(FilterCondition filterCondition) {
        return Companion.newInstance(filterCondition);
    }

    public final FilterCondition getFilterCondition() {
        FilterCondition filterCondition = this.filterCondition;
        if (filterCondition == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filterCondition");
            throw null;
        }
        return filterCondition;
    }

    public final void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    public final OnItemClickListener getItemClickListener() {
        OnItemClickListener itemClickListener = this.itemClickListener;
        if (itemClickListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemClickListener");
            throw null;
        }
        return itemClickListener;
    }

    public final void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public final MyListSummaryViewModel getViewModel() {
        MyListSummaryViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        return viewModel;
    }

    public final void setViewModel(MyListSummaryViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context that implements the interface becomes the listener. Otherwise the
        // listener stays unset here.
        if (context instanceof OnItemClickListener) {
            this.setItemClickListener((OnItemClickListener) context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arg = this.getArguments();
        if (arg != null) {
            Serializable sCondition = arg.getSerializable(ARG_FILTER_CONDITION);
            // A stored value of any other type is ignored, and the fallback below then applies.
            if (sCondition != null && sCondition instanceof FilterCondition) {
                this.setFilterCondition((FilterCondition) sCondition);
            }
        }

        // Fallback when the arguments gave no condition. It requires the host activity to be a
        // BaseActivity.
        if (filterCondition == null) {
            FragmentActivity activity = getActivity();
            BaseActivity baseActivity = (BaseActivity) activity;
            FilterCondition libraryCondition = baseActivity.getApp().getLibraryFilterCondition();
            setFilterCondition(libraryCondition);
        }

        initializeBinding(inflater, container);

        ViewDataBinding binding = this.dataBinding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dataBinding");
            throw null;
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() rather than dispose() keeps the composite usable, so a recreated view can add
        // its new subscription.
        this._compositeDisposable.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose(), the composite disposes anything added to it later, so no subscription
        // outlives the fragment.
        this._compositeDisposable.dispose();
    }

    public static final class Companion {
        public final MyListSummaryFragment newInstance(FilterCondition filterCondition) {
            MyListSummaryFragment fragment = new MyListSummaryFragment();
            Bundle bundle = new Bundle();
            // A null condition is stored as well. onCreateView then finds nothing and uses the
            // activity fallback.
            bundle.putSerializable("ARG_FILTER_CONDITION", filterCondition);
            fragment.setArguments(bundle);
            return fragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Receives the summary item behind each tap. It is taken from the host activity in onAttach or
     * set directly.
     */
    public interface OnItemClickListener {
        void onItemClick(MyListSummaryData data);
    }
}
