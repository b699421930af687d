/*
 * Drives the screen-effect panel. On attach it copies ReaderSettings.INSTANCE into the status-bar
 * checkbox and the rail-bar seek bar, then registers listeners that write user changes back. A
 * click on a row or its checkbox leaves the checkbox toggled and its check listener updates the
 * setting. The listener, which must be a PageViewActivity, is then told through
 * onScreenEffectSettingChanged with a flag naming the setting. updateOrientationViews reads
 * DeviceLayoutInfo and either enables the rotation row or hides it and shows a fixed-orientation
 * text. Toggle settings use 2 for on and 1 for off.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.common.BridgeDifferenceDefine;

import unnamed.DeviceLayoutInfo;
import unnamed.ReaderSettings;
import unnamed.RotateScreenCheckListener;

public final class ScreenEffectSettingMenuView extends LinearLayout implements View.OnClickListener {
    
    public static final int DEFAULT_MODE;
    static {
        DEFAULT_MODE = 0;
    }
    
    /**
     * Cast to PageViewActivity in every onClick branch, so it must be set to that activity through
     * setListener before any click arrives.
     */
    public ScreenEffectListener listener;
    /**
     * Seek bar range is 0 to 100, the same scale that is stored in railBarProgress.
     */
    public final int railBarMax = 100;
    /**
     * Copy of DeviceLayoutInfo's orientationMode from the last updateOrientationViews call. 3
     * means rotation can be chosen; 1 and 2 select the portrait and landscape texts.
     */
    public int orientation = 3;
    public final float disabledAlpha = 0.5f;
    public final float enabledAlpha = 1.0f;
    /**
     * Created once and attached again to the rotation checkbox on each updateOrientationViews call
     * in mode 3.
     */
    public final RotateScreenCheckListener rotateListener;
    
    public ScreenEffectSettingMenuView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.rotateListener = new RotateScreenCheckListener(this);
    }
    
    public final void bindViews() {
        ((ScreenEffectSettingMenuView) findViewById(R.id.v_dnpiv_screen_effect_setting_menu))
            .setOnClickListener( this );
        // 画面の輝度設定
        View brightnessSetting = (LinearLayout) findViewById(R.id.v_dnpiv_brightness_setting_layout);
        // onClick has no branch for this id or for the rail-bar layout id, so clicks on either row
        // fall through without effect.
        brightnessSetting.setEnabled( false );
        brightnessSetting.setOnClickListener( this );
        // ステータスバーの表示・非表示
        View statusLineView = findViewById(R.id.v_dnpiv_display_status_bar_layout);
        statusLineView.setOnClickListener( this );
        CheckBox statusLineCheck = (CheckBox) findViewById(R.id.v_dnpiv_checkbox_display_status_bar);
        statusLineCheck.setOnClickListener( this );
        // 格納された値に従って設定する
        ReaderSettings readerModeStruct = ReaderSettings.INSTANCE;
        // Any stored value other than 2 shows the box unchecked.
        if( 2 == readerModeStruct.statusBarDisplay ) {
            statusLineCheck.setChecked( true );
        } else {
            statusLineCheck.setChecked( false );
        }
        // Attached after setChecked so that the initial sync does not write back into
        // ReaderSettings.
        statusLineCheck.setOnCheckedChangeListener( new StatusBarCheckListener() );
        // 強調線の透過度調整
        View railBarTransparentSettingLayout = (LinearLayout)findViewById(R.id.v_dnpiv_rail_bar_trans_adjust_layout);
        railBarTransparentSettingLayout.setEnabled( false );
        railBarTransparentSettingLayout.setOnClickListener( this );
        // 強調線の透過度調整のシーク
        SeekBar railSeekBar = (SeekBar) findViewById(R.id.v_dnpiv_rail_bar_trans_seek_bar);
        railSeekBar.setMax( railBarMax );
        // レールバーの濃度の初期値を取得
        int railBarProgress = readerModeStruct.railBarProgress;
        railSeekBar.setProgress( railBarProgress );
        // The listener stores the position only when a drag ends.
        railSeekBar.setOnSeekBarChangeListener( new RailBarSeekListener() );
    }
    
    public final void updateOrientationViews() {
        orientation = DeviceLayoutInfo.getInstance().orientationMode;
        // In mode 3 the rotation row is live and the info text is hidden. Any other mode goes to
        // the info-text branch below and the rotation row is hidden.
        if( 3 == orientation ) {
            // 自由度モード
            // 画面の回転処理
            findViewById(R.id.v_dnpiv_rotate_screen_layout).setOnClickListener( this );
            CheckBox screenCheck = (CheckBox) findViewById(R.id.v_dnpiv_checkbox_rotate_screen);
            screenCheck.setOnClickListener( this );
            // 格納された値に従って設定する
            ReaderSettings readerModeStruct = ReaderSettings.INSTANCE;
            if( 2 == readerModeStruct.screenRotation ) {
                screenCheck.setChecked( true );
            } else {
                screenCheck.setChecked( false );
            }
            screenCheck.setOnCheckedChangeListener( rotateListener );
            LinearLayout screenModeInfo = ((LinearLayout) findViewById( R.id.v_dnpiv_rotate_screen_info ));
            screenModeInfo.setVisibility( View.GONE );

            View screenModeCheck = findViewById(R.id.v_dnpiv_checkbox_rotate_screen);
            View screenModeView = findViewById(R.id.v_dnpiv_rotate_screen_layout);
            View mirenderingNote = findViewById( R.id.v_dnpiv_device_orientation_description );
            // In a large-screen multi-window layout the rotation choice is dimmed to
            // disabledAlpha, stripped of click handling and explained by the note. Otherwise all
            // three are restored, so repeated calls follow changes in window mode.
            if( DeviceLayoutInfo.isLargeScreenMultiWindow( getContext() ) ) {   // マルチウィンドウ時
                if( null != screenModeCheck ) {
                    screenModeCheck.setEnabled( false );
                }
                if( null != screenModeView ) {
                    screenModeView.setEnabled( false );
                    screenModeView.setAlpha( disabledAlpha );   // 半透明に
                    screenModeView.setOnClickListener( null );
                }
                if( null != mirenderingNote ) {
                    mirenderingNote.setVisibility( View.VISIBLE );
                }
            } else {
                if( null != screenModeCheck ) {
                    screenModeCheck.setEnabled( true );
                    screenModeCheck.setOnClickListener( this );
                }
                if( null != screenModeView ) {
                    screenModeView.setEnabled( true );
                    screenModeView.setAlpha( enabledAlpha );
                    screenModeView.setOnClickListener( this );
                }
                if( null != mirenderingNote ) {
                    mirenderingNote.setVisibility( View.GONE );
                }
            }
            return;
        }

        TextView textView = (TextView) findViewById( R.id.v_dnpiv_rotate_screen_info_text );
        String orientationString = getContext().getString( R.string.v_dnpiv_screen_effect_orientation_portrait );
        // Example: orientation 2 outside multi-window shows the landscape text. Multi-window
        // always shows the description text, and a mode other than 1 or 2 keeps the portrait
        // default.
        if( DeviceLayoutInfo.isLargeScreenMultiWindow( getContext() ) ) {   // マルチウィンドウ時
            orientationString = getContext().getString( R.string.v_dnpiv_screen_effect_orientation_description );
        } else {
            switch( orientation ) {
                case 1:
                    orientationString = getContext().getString( R.string.v_dnpiv_screen_effect_orientation_portrait );
                    break;
                case 2:
                    orientationString = getContext().getString( R.string.v_dnpiv_screen_effect_orientation_landscape );
                    break;
            }
        }
        textView.setText( orientationString );

        // 回転設定のビューは消す
        ((LinearLayout) findViewById(R.id.v_dnpiv_rotate_screen_layout)).setVisibility( View.GONE );
    }
    
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding on every attach reapplies the stored settings each time the panel is added to a
        // window.
        bindViews();
    }
    
    @Override
    public final void onClick( View v ) {
        final int id = v.getId();
        // A click on the panel root hides it, and the activity's menu flag is cleared along with
        // the view so its state matches what is shown.
        if( id == R.id.v_dnpiv_screen_effect_setting_menu ) {
            // 画面効果設定Viewを消す
            PageViewActivity activity = (PageViewActivity) listener;
            activity.screenEffectSettingView.setVisibility( View.GONE );
            activity.menuShowing = false;
            activity.onMenuClosed();
            return;
        }
        // ステータスバー表示設定
        if( id == R.id.v_dnpiv_display_status_bar_layout ) {
            // チェックボックスの反転処理
            CheckBox check = (CheckBox) findViewById(R.id.v_dnpiv_checkbox_display_status_bar);
            // チェックボックス反転
            check.setChecked( !check.isChecked() );
            // データ処理
            ((PageViewActivity)listener).onScreenEffectSettingChanged( BridgeDifferenceDefine.ScreenEffectSetting.FLAG_STATUS_BAR_DISPLAY );
            return;
        }
        // ステータスバー 処理
        if( id == R.id.v_dnpiv_checkbox_display_status_bar ) {
            ((PageViewActivity)listener).onScreenEffectSettingChanged( BridgeDifferenceDefine.ScreenEffectSetting.FLAG_STATUS_BAR_DISPLAY );
            return;
        }
        // 画面固定 処理
        if( id == R.id.v_dnpiv_rotate_screen_layout ) {
            // A row click toggles the checkbox itself, which fires rotateListener, and then
            // notifies the activity with the orientation flag. The checkbox branches need no
            // toggle because a CheckBox flips itself, firing its check listener, before its click
            // listener runs.
            CheckBox check = (CheckBox) findViewById(R.id.v_dnpiv_checkbox_rotate_screen);
            check.setChecked( !check.isChecked() );
            ((PageViewActivity)listener).onScreenEffectSettingChanged( BridgeDifferenceDefine.ScreenEffectSetting.FLAG_SCREEN_ORIENTATION );
            return;
        }
        // 自由度チェックボタン
        if( id == R.id.v_dnpiv_checkbox_rotate_screen ) {
            ((PageViewActivity)listener).onScreenEffectSettingChanged( BridgeDifferenceDefine.ScreenEffectSetting.FLAG_SCREEN_ORIENTATION );
            return;
        }
    }
    
    public final void setListener( ScreenEffectListener ls) {
        this.listener = ls;
    }
    
    public interface ScreenEffectListener {
    }

    // ステータスバーのチェッククリック
    public static final class StatusBarCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public final void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
            // Maps the box to the 2/1 encoding that bindViews reads back.
            int val = ( isChecked )? 2 : 1;
            ReaderSettings.INSTANCE.statusBarDisplay = val;
        }
    }

    // 強調線シークバークリック
    public static final class RailBarSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
            // not implementation
        }

        @Override
        public final void onStartTrackingTouch( SeekBar seekBar ) {
            // not implementation
        }

        /**
         * Only the final position after a drag is stored, in the 0 to 100 range set from
         * railBarMax.
         */
        @Override
        public final void onStopTrackingTouch( SeekBar seekBar ) {
            if( null == seekBar ) return;

            // バーの濃さを数値化する
            ReaderSettings.INSTANCE.railBarProgress = seekBar.getProgress();
        }
    }
}
