/*
 * Backs the screen-settings panel with three toggles: spread display, scale keeping and high
 * quality. Each is stored in ReaderSettings.INSTANCE as 2 for on and 1 for off. On attach each
 * checkbox is set from its stored value and then given a check listener that writes changes back;
 * the quality listener also logs an analytics event. A row click toggles its checkbox, while a
 * checkbox click relies on its own toggle. Both then call onScreenSettingChanged on the listener,
 * which must be a PageViewActivity. A click on the panel root hides the panel and closes the menu.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.Objects;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.FaTrackerFactory;
import unnamed.ReaderSettings;
import unnamed.AnalyticsLogger;

public final class ScreenSettingMenuView extends LinearLayout implements View.OnClickListener {
    
    public static final int DEFAULT_MODE;
    static {
        DEFAULT_MODE = 0;
    }
    
    public ScreenSettingListener listener;
    /* - Analytics系 - */
    public final kotlin.Lazy<AnalyticsLogger> _faTracker;
    
    private AnalyticsLogger get_faTracker() { return _faTracker.getValue(); }
    
    public ScreenSettingMenuView( Context context, AttributeSet attrs) {
        super( context, attrs );
        /* - Analytics系 - */
        FaTrackerFactory faTrackerProvider = new FaTrackerFactory( context, 1 );
        this._faTracker = kotlin.LazyKt.lazy( faTrackerProvider );
    }
    
    public final void bindViews() {
        ((ScreenSettingMenuView)findViewById(R.id.v_dnpiv_screen_setting_menu))
            .setOnClickListener( this );
        // 見開き表示
        findViewById(R.id.v_dnpiv_spread_display_layout).setOnClickListener( this );
        CheckBox spreadCheck = (CheckBox) findViewById(R.id.v_dnpiv_checkbox_spread_display);
        spreadCheck.setOnClickListener( this );
        // 格納された値に従って設定する
        ReaderSettings readerModeStruct = ReaderSettings.INSTANCE;
        // The box is checked only when the stored value is 2. The check listener is attached after
        // setChecked, so this sync is not written back.
        if( 2 == readerModeStruct.spreadDisplay ) {
            spreadCheck.setChecked( true );
        } else {
            spreadCheck.setChecked( false );
        }
        spreadCheck.setOnCheckedChangeListener( new SpreadDisplayCheckListener() );
        // 倍率保持モード
        findViewById(R.id.v_dnpiv_scale_maintain_layout).setOnClickListener( this );
        CheckBox scaleLockCheck = (CheckBox) findViewById(R.id.v_dnpiv_checkbox_scale_maintain);
        scaleLockCheck.setOnClickListener( this );
        // 格納された値に従って設定する
        if( 2 == readerModeStruct.scaleMaintain ) {
            scaleLockCheck.setChecked( true );
        } else {
            scaleLockCheck.setChecked( false );
        }
        scaleLockCheck.setOnCheckedChangeListener( new ScaleMaintainCheckListener() );
        // 高画質モード
        findViewById(R.id.v_dnpiv_quality_layout).setOnClickListener( this );
        CheckBox qualityCheck = (CheckBox) findViewById(R.id.v_dnpiv_checkbox_quality);
        qualityCheck.setOnClickListener( this );
        // 格納された値に従って設定する
        if( 2 == readerModeStruct.imageQuality ) {
            qualityCheck.setChecked( true );
        } else {
            qualityCheck.setChecked( false );
        }
        // requireNonNull throws if the context is null. Each attach creates a new listener that
        // shares the one lazily built logger.
        qualityCheck.setOnCheckedChangeListener(
            new QualityCheckListener( Objects.requireNonNull(getContext()), get_faTracker() ) );
    }
    
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinding on each attach refreshes the boxes from the stored settings.
        bindViews();
    }
    
    @Override
    public final void onClick( View v ) {
        final int id = v.getId();
        if( id == R.id.v_dnpiv_screen_setting_menu ) {
            // 画面設定Viewを消す
            PageViewActivity activity = (PageViewActivity) listener;
            activity.screenSettingView.setVisibility( View.GONE );
            activity.menuShowing = false;
            activity.onMenuClosed();
            return;
        }
        // 見開き表示
        if( id == R.id.v_dnpiv_spread_display_layout ) {
            // チェックボックスの反転処理
            CheckBox check = (CheckBox) findViewById(R.id.v_dnpiv_checkbox_spread_display);
            // チェックボックス反転
            check.setChecked( !check.isChecked() );
            // データ処理
            ((PageViewActivity) listener).onScreenSettingChanged();
            return;
        }
        // 見開き表示
        if( id == R.id.v_dnpiv_checkbox_spread_display ) {
            ((PageViewActivity) listener).onScreenSettingChanged();
            return;
        }
        // 倍率保持モード
        if( id == R.id.v_dnpiv_scale_maintain_layout ) {
            // Flipping the box runs its check listener and updates ReaderSettings, so the setting
            // is already stored when onScreenSettingChanged is called.
            CheckBox check = (CheckBox) findViewById(R.id.v_dnpiv_checkbox_scale_maintain);
            check.setChecked( !check.isChecked() );
            ((PageViewActivity) listener).onScreenSettingChanged();
            return;
        }
        if( id == R.id.v_dnpiv_checkbox_scale_maintain ) {
            ((PageViewActivity) listener).onScreenSettingChanged();
            return;
        }
        // 高画質モード
        if( id == R.id.v_dnpiv_quality_layout ) {
            CheckBox check = (CheckBox) findViewById(R.id.v_dnpiv_checkbox_quality);
            check.setChecked( !check.isChecked() );
            ((PageViewActivity) listener).onScreenSettingChanged();
            return;
        }
        // A CheckBox flips itself before its click listener runs, so only the notification is
        // needed here.
        if( id == R.id.v_dnpiv_checkbox_quality ) {
            ((PageViewActivity) listener).onScreenSettingChanged();
        }
    }

    public final void setListener( ScreenSettingListener ls) {
        this.listener = ls;
    }
    public interface ScreenSettingListener {
    }

    // 高画質モードチェッククリック
    public static final class QualityCheckListener implements CompoundButton.OnCheckedChangeListener {
        
        public final Context context;
        public final AnalyticsLogger faTracker;
        
        public QualityCheckListener( Context context, AnalyticsLogger faTracker) {
            this.context = context;
            this.faTracker = faTracker;
        }
        
        @Override
        public final void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
            int val = ( isChecked )? 2 : 1;
            // The 2/1 value here is the one that bindViews reads back to check the box.
            ReaderSettings.INSTANCE.imageQuality = val;

            // Analytics Event
            String content = context.getString(R.string.v_dnpiv_event_content_type_iv_setting_state_high_quality );
            // Logged on every change, both on and off, with the same content string and an empty
            // second argument.
            faTracker.logContentSelected( content, "" );
        }
    }

    // 倍率保持モードチェッククリック
    public static final class ScaleMaintainCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public final void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
            int val = ( isChecked )? 2 : 1;
            ReaderSettings.INSTANCE.scaleMaintain = val;
        }
    }

    // 見開き表示チェッククリック
    public static final class SpreadDisplayCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public final void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
            int val = ( isChecked )? 2 : 1;
            ReaderSettings.INSTANCE.spreadDisplay = val;
        }
    }
}
