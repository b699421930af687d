/*
 * Runs the account withdrawal screen: the layout is bound to a WithdrawalViewModel, and its three
 * subjects are subscribed so the activity logs a usage event, opens SettingsActivity on completion
 * and shows a server error alert on failure. All subscriptions go into one CompositeDisposable
 * that is disposed in onDestroy. The toolbar's navigation button closes the screen unless a viewer
 * is launching.
 */
package jp.co.seldevex.eps.ebook_app.android;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.databinding.HActivityWithdrawalBinding;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WithdrawalViewModel;

import unnamed.ValueCallback2;
import kotlin.Pair;

public final class WithdrawalActivity extends BaseActivity {
    // 内部変数
    private final WithdrawalViewModel viewModel = new WithdrawalViewModel();
    // 購読の一括解除用
    private CompositeDisposable _compositeDisposable = new CompositeDisposable();

    public static void onToolbarNavigate(WithdrawalActivity self, View view) {
        handleToolbarNavigate(self, view);
    }

    //
    // Initialize
    //

    private final void initialBinding() {
        final ViewDataBinding binding = DataBindingUtil.setContentView(this, R.layout.h_activity_withdrawal);
        ((HActivityWithdrawalBinding) binding).setViewModel(viewModel);

        // The emitted Boolean is ignored; every emission sends the usage event.
        PublishSubject<Boolean> observable = viewModel.isSendEventTrackerForUsage();
        ValueCallback2<Boolean> onSend = result -> {
            sendEventTracker(getString(R.string.h_event_content_type_withdrawal),
                    getString(R.string.h_event_item_id_withdrawal));
        };
        Disposable observer = observable.subscribe(onSend::accept);
        _compositeDisposable.add(observer);

        // The same local variables are reused for the completion subject, which opens
        // SettingsActivity on each emission.
        observable = viewModel.getWithdrawalCompleteSubject();
        onSend = result -> {
            launchSettingsActivity();
        };
        observer = observable.subscribe(onSend::accept);
        _compositeDisposable.add(observer);

        // Both parts of the pair are passed to getServerErrorMessage, and the resulting text is
        // shown in an alert.
        PublishSubject<Pair<Integer, String>> failureObservable = viewModel.getWithdrawalFailureSubject();
        ValueCallback2<Pair<Integer, String>> onError = pair -> {
            var message = getServerErrorMessage(pair.getFirst(), pair.getSecond());
            showAlertMessage(message);
        };
        Disposable e = failureObservable.subscribe(onError::accept);
        _compositeDisposable.add(e);

        // Runs after all three subscriptions exist, because a PublishSubject does not replay
        // values emitted before subscribing.
        viewModel.onCreate(this);
    }

    private final void initialize() {
        initialBinding();

        setInsets(findViewById(R.id.root_withdrawal), findViewById(R.id.withdrawal_status_bar_placeholder));

        initializeToolbar();
    }

    private final void initializeToolbar() {
        WithdrawalActivity _this = this;
        View v = _this.getAQuery().id(R.id.h_toolbar).getView();
        Toolbar toolbar = (Toolbar) v;
        _this.setToolbar(toolbar);
        toolbar.setTitle(R.string.h_toolbar_title_withdrawal);
        _this.setToolbarNavigationType(2);
        // Navigation clicks pass through the static onToolbarNavigate to handleToolbarNavigate.
        toolbar.setNavigationOnClickListener(view -> onToolbarNavigate(_this, view));
    }

    private static final void handleToolbarNavigate(WithdrawalActivity self, View view) {
        // ビューア起動中は閉じない
        if (self.isLaunchingViewer()) {
            return;
        }
        self.finish();
    }

    private final void launchSettingsActivity() {
        final Intent intent = new Intent(this, SettingsActivity.class);
        // The activity number set in onCreate (51) is passed to SettingsActivity as
        // "EXTRA_ACTIVITY".
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        startActivity(intent);
    }

    //
    // Override Activity
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h_activity_withdrawal);
        setCurrentActivityNumber(51);

        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposed after super.onDestroy, which ends all three subscriptions at once.
        _compositeDisposable.dispose();
    }
}
