/*
 * Shows the push notification list. The string stored under TARGET_PUSH_ID in the arguments is
 * passed, with the application context, to a PushListViewModel as its device token. The host
 * activity must implement OnItemClickListener. Error message ids from the view model become
 * alerts, and clicked items are forwarded to the host before the card list is redrawn.
 */
package jp.co.seldevex.eps.ebook_app.android;

import io.reactivex.disposables.CompositeDisposable;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import jp.co.seldevex.eps.ebook_app.android.databinding.FragmentNotificationListBinding;
import jp.co.seldevex.eps.ebook_app.android.fragment.BaseFragment;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel;

import unnamed.DeviceUtils;

public class NotificationListFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the host context; a host that does not implement the interface
     * makes that cast throw ClassCastException.
     */
    private OnItemClickListener _itemClickListener;

    /**
     * お知らせ一覧
     */
    public final static String TAG_NOTIFICATION_LIST = "TAG_NOTIFICATION_LIST";
    /**
     * The value stored under this key is read back as the device token in onCreateView.
     */
    private final static String TARGET_PUSH_ID = "TARGET_PUSH_ID";

    private FragmentNotificationListBinding _dataBinding;
    private PushListViewModel _viewModel;
    private CompositeDisposable _compositeDisposable = new CompositeDisposable();

    /**
     * Constructor
     */
    public NotificationListFragment() {
    }

    /**
     * お知らせ一覧画面の作成
     *
     * @param pushId
     * @return
     */
    public static NotificationListFragment newInstance(String pushId) {
        final NotificationListFragment fragment = new NotificationListFragment();
        final Bundle args = new Bundle();

        args.putString(TARGET_PUSH_ID, pushId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * お知らせ一覧画面Track
     */
    private void notificationListTracker() {
        // Logs the list screen view and a selected-content event for opening the list; called from
        // onResume on every resume.
        BaseActivity activity = (BaseActivity) getActivity();
        EBookShelfApplication application = (EBookShelfApplication) getActivity().getApplication();

        if (activity != null) {
            activity.sendScreenTracker(getString(R.string.h_screen_name_push_list));
        }

        // Click Notification Track
        application.getFATracker().logContentSelected(
                getString(R.string.h_event_content_type_notification),
                getString(R.string.h_event_item_id_show_notification_list));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        _itemClickListener = (OnItemClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays empty when there are no arguments. If arguments exist but lack the key,
        // Bundle.getString returns null and that is passed on.
        String deviceToken = "";

        if (getArguments() != null) {
            deviceToken = getArguments().getString(TARGET_PUSH_ID);
        }

        initializeBinding(inflater, container, deviceToken);

        return _dataBinding.getRoot();
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        // お知らせ一覧画面Track
        notificationListTracker();
    }

    private void initializeBinding(LayoutInflater inflater, ViewGroup container, String deviceToken) {
        boolean isTablet = DeviceUtils.isTablet(getActivity());
        _viewModel = new PushListViewModel(isTablet);
        _dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_notification_list, container, false);
        _dataBinding.setViewModel(_viewModel);
        // Card clicks go to the view model, which republishes them through _clickItemSubject.
        _dataBinding.cardViewPush.setOnItemClickListener(_viewModel);

        _compositeDisposable.add(
                _viewModel._showDialogSubject.subscribe(messageId -> {
                    // The host activity turns the emitted message id into the alert text.
                    showAlertMessage(((BaseActivity) getActivity()).getServerErrorMessage(messageId, null));
                })
        );

        _compositeDisposable.add(
                _viewModel._clickItemSubject.subscribe(data -> {
                    if (_itemClickListener != null) {
                        _itemClickListener.onItemClick(data);
                    }
                    _dataBinding.cardViewPush.notifyDataSetChanged();
                })
        );

        // Loading starts after both subscriptions exist, so events the view model emits while
        // loading reach them.
        _viewModel.onCreate(getActivity().getApplicationContext(), deviceToken);
    }

    @Override
    public void onDestroyView() {
        // Clearing here ends the view's subscriptions but leaves the container usable; the dispose
        // in onDestroy ends it for good.
        super.onDestroyView();
        _compositeDisposable.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _compositeDisposable.dispose();
    }

    /**
     * お知らせ一覧画面のインターフェース
     */
    public interface OnItemClickListener {
        void onItemClick(PushListViewModel.PushData pushData);
    }
}
