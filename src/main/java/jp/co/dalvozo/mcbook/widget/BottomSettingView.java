/*
 * Builds and runs a settings sheet anchored to the bottom of the reading view. A main menu panel
 * has five entries, and each opens a sub-panel for screen layout, effects, fonts, colors or page
 * turning. Each sub-panel is inflated once, cached in its field, partly refreshed from the current
 * SheetParams, ContentSettings and SearchUrlTemplates every time it opens, and then shown through
 * showPanel, which keeps a single currentPanel child and swaps it with slide animations. User
 * edits come back through the radio, spinner and click callbacks implemented here; most of them
 * take sheet.getParams(), change one or more fields and hand the params to
 * SheetView.setParamsAndRedraw. ViewerInfo validity flags decide which controls are hidden or
 * disabled, and each spinner's labels are built in the same order as an OptionItem list, so one
 * position indexes both.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.AppSession;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mecl.ViewerInfo;

import unnamed.ContentSettings;
import unnamed.MCBookUtils;
import unnamed.PageController;
import unnamed.SearchUrlTemplates;
import unnamed.SheetParams;
import unnamed.SheetTapArea;

public class BottomSettingView extends FrameLayout implements
		View.OnTouchListener,
		View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener {
	
	//******************************************************************************
	// 	members
	//******************************************************************************

	public MainActivity				activity = null;
	/**
	 * Read for showStatusBar, autoRotation, showNodo, brightness, volumeKeyControl and
	 * moveForwardByTap when the effect and page-turning panels are built or refreshed. Like the
	 * other collaborator fields, it is dereferenced without null checks, so it must be assigned
	 * before any panel opens.
	 */
	public ContentSettings				settings = null;
	/**
	 * The layout radio writes direction here. The page-turning panel reads direction,
	 * verticalPageTurning and tapAreaRatio from this object.
	 */
	public SearchUrlTemplates			viewSettings = null;
	/**
	 * Its validity flags decide which rows are hidden, disabled or offered as options when each
	 * panel is first built. isBackgroundValidity is checked again every time updateColorSelection
	 * runs.
	 */
	public ViewerInfo					viewerInfo = null;
	/**
	 * Every change is pushed back by casting this to SheetView and calling setParamsAndRedraw, so
	 * the assigned object must be a SheetView or those casts throw ClassCastException.
	 */
	public PageController				sheet = null;
	/**
	 * Used only to fetch the ViewerInfo whose font list fills the kanji and kana spinners.
	 */
	public MeclSession					mainController = null;
	public SheetTapArea				displayHelper = null;
	/**
	 * Read only when the font panel is first inflated. If true, it hides the kana row and also the
	 * line feed and character spacing rows, so it has to be set before the font panel first opens.
	 */
	public boolean						kanaDisabled = false;
	
	/**
	 * The one sub-panel currently attached or being shown. showPanel hides and detaches the
	 * previous one before installing the next.
	 */
	public View						currentPanel = null;
	/**
	 * The panels stay null until first needed and are then inflated once and reused.
	 * updateColorSelection and updateFontSizeControls look up views in colorPanel and fontPanel,
	 * so they can run only after those panels exist.
	 */
	public View						mainPanel = null;
	public View						screenPanel = null;
	public View						effectPanel = null;
	public View						fontPanel = null;
	public View						colorPanel = null;
	public View						pageTurningPanel = null;
	
	/**
	 * Each list is cleared and rebuilt when its panel is first inflated. A spinner position is
	 * used directly as an index into the matching list, so its order must match the adapter's
	 * labels.
	 */
	public final ArrayList<OptionItem>	pageTurningOptions = new ArrayList<OptionItem>();
	public final ArrayList<OptionItem>	kanjiFonts = new ArrayList<OptionItem>();
	public final ArrayList<OptionItem>	kanaFonts = new ArrayList<OptionItem>();
	public final ArrayList<OptionItem>	backgroundOptions = new ArrayList<OptionItem>();
	/**
	 * updateColorSelection swaps the background spinner between these two adapters. Both are
	 * created together when the color panel is first built.
	 */
	public SettingAdapter				backgroundAdapter = null;
	public SettingAdapter				reverseAdapter = null;
	
	//MeclParams.lineFeed用シークバーの基準値.
	private static final int	LINE_FEED_BASE = 15;
	//MeclParams.characterFeed用シークバーの基準値.
	private static final int	CHAR_SPACING_BASE = 10;
	
	
	//タップ領域: SeekBar用最大値
	private static final int	TAP_AREA_MAX = 30;
	//タップ領域: パーセント値下限
	private static final int	TAP_AREA_MINPER = 10;
	
	
	//******************************************************************************
	//
	// BottomSettingView
	//
	// 概要
	//     基本設定の管理
	//
	//******************************************************************************
	public BottomSettingView(Context context) {
		// Only the FrameLayout is set up here. The public collaborator fields are assigned from
		// outside, and the panels are inflated later on demand.
		super(context);
	}
	
	//******************************************************************************
	// 	basic methods
	//******************************************************************************
	
	//各色選択状況に基づいて表示設定.----------------------------
	public final void updateColorSelection(boolean nega) {
		//白黒の選択.----------------------------------
		RadioGroup rdg = (RadioGroup)	colorPanel.findViewById(R.id.mor_rg_background_color);
		// Requires colorPanel to exist. It runs each time the color panel opens and after the
		// black/white radio changes, and it re-derives the spinner's adapter, selection and
		// enabled state from nega and the current params.
		if(nega){
			((AppCompatRadioButton)colorPanel.findViewById(R.id.mor_rb_background_color_black)).setChecked(true);
		} else {
			((AppCompatRadioButton)colorPanel.findViewById(R.id.mor_rb_background_color_white)).setChecked(true);
		}
		
		//リスナを設定.--------------------------
		rdg.setOnCheckedChangeListener(this);
		
		//各色選択状況の設定. 白黒反転時は選択不可.--------------------------
		Spinner spn = (Spinner)colorPanel.findViewById(R.id.mor_spinner_setting_display_color_background);
		TextView colorBgLabel = (TextView)colorPanel.findViewById(R.id.mor_setting_display_color_background_label);
		
		// In reversed (black) mode the background spinner shows only the single reverse label and
		// is locked. In normal mode it lists the real background options.
		boolean revEnabled = nega; 
		if(revEnabled)
		{
			// The listener is detached before the adapter swap so that nothing is routed to
			// onItemSelected. Its background branch would set nega back to false and undo the
			// reversal just applied.
			spn.setOnItemSelectedListener(null);
			spn.setAdapter(reverseAdapter);
			spn.setEnabled(false);
			colorBgLabel.setEnabled(false);
		} else {
			// Here the listener is attached before the adapter and selection are set. Any
			// resulting selection callback writes the matching background back with nega false,
			// which matches the white choice.
			spn.setOnItemSelectedListener(this);
			spn.setAdapter(backgroundAdapter);
			
			// Selects the first option whose value equals the current background. For example,
			// with options holding values 0, 2 and 5 and a background of 5, position 2 is
			// selected; if no option matches, the spinner keeps its previous or default position.
			int val =	sheet.getParams().background;
			final int cnt = backgroundOptions.size();
			for(int i=0; i<cnt; i++){
				OptionItem item = backgroundOptions.get(i);
				if(item.value == val) {
					spn.setSelection(i);
					break;
				}
			}
			
			// The enabled state is re-evaluated on every call. This also re-enables the spinner
			// that the reversed branch disabled, unless the viewer forbids background changes.
			if(viewerInfo.isBackgroundValidity() == true) {
				spn.setEnabled(true);	//背景色変更可能.
				colorBgLabel.setEnabled(true);
			} else {
				spn.setEnabled(false);
				colorBgLabel.setEnabled(false);
			}
		}
	}
	
	
	//メインパネルを初期化
	public final void inflateMainPanel() {
		// Inflates and wires the menu only on the first call and leaves it invisible. It does not
		// add the panel to this layout; showing it is left to the caller, for example through
		// showPanel.
		if(mainPanel == null) {
			mainPanel = View.inflate(getContext(), R.layout.mor_setting_display, null);
			mainPanel.setVisibility(INVISIBLE);
			mainPanel.setOnTouchListener(this);	//背後にタッチイベントを伝播しないためのダミー.
			
			//各メニュー操作.-----------------------
			View btn;
			// All five menu entries route into onClick, which tells them apart by view id.
			btn = mainPanel.findViewById(R.id.mor_menu_display_screen);
			btn.setOnClickListener(this);
			btn = mainPanel.findViewById(R.id.mor_menu_display_effect);
			btn.setOnClickListener(this);
			btn = mainPanel.findViewById(R.id.mor_menu_display_font);
			btn.setOnClickListener(this);
			btn = mainPanel.findViewById(R.id.mor_menu_display_color);
			btn.setOnClickListener(this);
			btn = mainPanel.findViewById(R.id.mor_menu_display_page_turning);
			btn.setOnClickListener(this);
		}
	}
	
	//******************************************************************************
	// 	implementation of OnTouchListener
	//******************************************************************************
	
	//******************************************************************************
	//
	// OnTouchListener.onTouch
	//
	// 概要
	//     タッチイベント（背後にタッチイベントを伝播しないためのダミー処理）
	//
	// 引数
	//     view  対象view
	//     event MotionEvent
	//
	// 戻り値
	//     true 処理完了を示す
	//
	//******************************************************************************
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return true;
	}
	
	//******************************************************************************
	// 	implementation of OnCheckedChangeListener
	//******************************************************************************
	
	//ラジオボタンチェック変更時に呼ばれる.
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Dispatches on the RadioGroup's id. Groups this class never registers on fall through all
		// branches and do nothing.
		int id = group.getId();
		
		if(id == R.id.mor_rg_layout_type)
		{	//A.表示画面/Screen > 横書き/縦書き.--------------------------------
			// Any checked id other than the horizontal button counts as vertical. The view settings'
			// and the sheet params' direction both use 1 for vertical.
			boolean val =  (checkedId != R.id.mor_rb_text_horizontal);
			viewSettings.direction = val ? 1 : 0;
			
			//紙面設定の上書き.-----------------------------
			SheetParams pm = sheet.getParams();
			pm.direction = val ? 1 : 0;
			((SheetView)sheet).setParamsAndRedraw(pm);
			
			
		} else if (id == R.id.mor_rg_margin)
		{	//A.表示画面/Screen > 配置間隔.-------------------------------------
			// Maps the margin buttons to factors narrow 0.8, medium 1.0 and wide 1.5, keeping 1.0
			// when none matches. Reopening the screen panel maps back with thresholds at 0.9 and
			// 1.25, so each of these three values restores its own button.
			double val = 1.0;	//0.8,1.0,1.5.
			if(checkedId == R.id.mor_rb_margin_narrow){
				val = 0.8;
			} else if(checkedId == R.id.mor_rb_margin_medium){
				val = 1.0;
			} else if(checkedId == R.id.mor_rb_margin_wide){
				val = 1.5;
			}
			
			//紙面設定の上書き.-----------------------------
			SheetParams pm = sheet.getParams();
			//下限は0.8,上限は1.5に合わせる.
			if(val < 0.8) {
				val = 0.8;
			} else if(val > 1.5) {
				val = 1.5;
			}
			// Clamped to the 0.8 to 1.5 range before it is stored in the params that are redrawn.
			pm.calcSpaceMultiplyingFactor = val;
			((SheetView)sheet).setParamsAndRedraw(pm);
			
		} else if(id == R.id.mor_rg_auto_column) {
			//A.表示画面/Screen > 自動段組み.----------------------------------
			boolean val = (checkedId == R.id.mor_rb_auto_column_on);
			
			//紙面設定の上書き.-----------------------------
			SheetParams pm = sheet.getParams();
			// Stored as an int flag, 1 for on and 0 for off. The screen panel treats any nonzero
			// value as on when it restores the radio.
			pm.autoColumn = val ? 1 : 0;
			((SheetView)sheet).setParamsAndRedraw(pm);
			
		} else if(id == R.id.mor_rg_show_ruby) {
			//A.表示画面/Screen > ルビ表示.------------------------------------
			boolean val = (checkedId == R.id.mor_rb_show_ruby_on);
			
			//紙面設定の上書き.-----------------------------
			SheetParams pm = sheet.getParams();
			pm.ruby = val ? 1 : 0;
			((SheetView)sheet).setParamsAndRedraw(pm);
			
		} else if(id == R.id.mor_rg_background_color) { //各色選択.
			//C.表示の色/Color > 白黒選択.--------------------------------------
			boolean val = (checkedId == R.id.mor_rb_background_color_black);
			
			// Choosing either color radio sets enabled to true and records nega. Choosing black
			// (nega true) leaves background untouched, so switching back to white restores the
			// previous background selection.
			SheetParams pm = sheet.getParams();
			pm.nega = val;
			pm.enabled = true;
			((SheetView)sheet).setParamsAndRedraw(pm);
			
			// Must run after the params are updated so the spinner swaps to the adapter that
			// matches the new mode.
			updateColorSelection(val);	//各色有効無効の設定.
		}
	}
	
	//******************************************************************************
	// 	implementation of OnItemSelectedListener
	//******************************************************************************
	
	//******************************************************************************
	//
	// OnItemSelectedListener.onItemSelected
	//
	// 概要
	//     スピナー設定
	//
	// 引数
	//     spinner  親AdapterView
	//     view     対象View
	//     position 位置
	//     id       対象アイテムID
	//
	// 戻り値
	//     なし
	//
	//******************************************************************************
	@Override
	public final void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
		// Each branch maps the spinner position through its own OptionItem list. The position
		// range checks reject AdapterView.INVALID_POSITION (-1) and any index past the list end.
		final int spinnerID = spinner.getId();
		
		if(spinnerID == R.id.mor_spinner_setting_display_page_turning_animation) { //ページ効果.
			//アニメーションの設定.------------------------
			if(position >= 0 && position < pageTurningOptions.size()) {
				OptionItem item = pageTurningOptions.get(position);
				// Position and value differ because the options are listed in the order 3, 1, 2,
				// 0. For example, position 0 yields pageEffect 3 and position 3 yields 0.
				int val = item.value;
				
				SheetParams pm = sheet.getParams();
				pm.pageEffect = val;	//モードを設定.
				((SheetView)sheet).setParamsAndRedraw(pm);
			}
			
		} else if(spinnerID == R.id.mor_spinner_setting_display_font_kanji) { //漢字フォント.
			if(position >= 0 && position < kanjiFonts.size()) {
				OptionItem item = kanjiFonts.get(position);
				int val = item.value;
				
				SheetParams pm = sheet.getParams();
				pm.kanjiFont = val;
				//特定のフォント名の場合のみ名前を保持する.
				String name = item.label;
				// The label is stored in pageEffectName only when it equals one of the three
				// listed labels exactly; any other kanji font sets that field to null.
				if (name != null
					&& (name.equals("秀英明朝 M")
						|| name.equals("リュウミン L")
						|| name.equals("中ゴシックBBB Med"))) {
					pm.pageEffectName = name;
				} else {
					pm.pageEffectName = null;
				}
				((SheetView)sheet).setParamsAndRedraw(pm);
			}
			
		} else if(spinnerID == R.id.mor_spinner_setting_display_font_kana) { //かなフォント.
			if(position >= 0 && position < kanaFonts.size()) {
				OptionItem item = kanaFonts.get(position);
				int val = item.value;
				
				SheetParams pm = sheet.getParams();
				// Position 0 is the leading "same as kanji" entry with value 0, so choosing it
				// stores kanaFont 0.
				pm.kanaFont = val;
				((SheetView)sheet).setParamsAndRedraw(pm);
			}
			
		} else if(spinnerID == R.id.mor_spinner_setting_display_color_background) { //背景色.
			if(position >= 0 && position < backgroundOptions.size()) {
				OptionItem item = backgroundOptions.get(position);
				int val = item.value;
				
				SheetParams pm = sheet.getParams();
				// Picking a background always leaves reversed mode, setting nega to false and
				// enabled to true.
				pm.background = val;
				pm.nega = false;
				pm.enabled = true;
				((SheetView)sheet).setParamsAndRedraw(pm);
			}
		}
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		//スピナーの設定をしない場合もあり、対応無し.
	}
	
	
	//******************************************************************************
	// 	implementation of OnClickListener
	//******************************************************************************
	//クリック
	@Override
	public final void onClick(View v) {
		// The five menu ids each open a panel. The display-settings link id launches the system
		// screen; any other id does nothing.
		final int id = v.getId();
		if(id == R.id.mor_menu_display_screen) {
			//A.表示画面/Screen.------------------------------------------------
			//-----------------------------------------------------------------
			
			//画面パネルを初期化.------------------
			if(this.screenPanel == null){
				// The validity checks below run only at inflation time, so a change in viewerInfo
				// after the first open is not reflected in this panel.
				this.screenPanel = View.inflate(getContext(), R.layout.mor_setting_display_screen, null);
				this.screenPanel.setVisibility(INVISIBLE);
				this.screenPanel.setOnTouchListener(this);	//背後にタッチイベントを伝播しないためのダミー.
				
				//各項目の設定を無効化.
				if (viewerInfo.isDirectionValidity() == false)
				{//表示方向無効.
					((AppCompatRadioButton)screenPanel.findViewById(R.id.mor_rb_text_horizontal)).setEnabled(false);
					((AppCompatRadioButton)screenPanel.findViewById(R.id.mor_rb_text_vertical)).setEnabled(false);
					screenPanel.findViewById(R.id.mor_setting_display_screen_direction_label).setEnabled(false);
				}

				if (viewerInfo.isRubyValidity() == false)
				{//ルビ無効.
					((AppCompatRadioButton)screenPanel.findViewById(R.id.mor_rb_show_ruby_on)).setEnabled(false);
					((AppCompatRadioButton)screenPanel.findViewById(R.id.mor_rb_show_ruby_off)).setEnabled(false);
					screenPanel.findViewById(R.id.mor_setting_display_screen_ruby_label).setEnabled(false);
				}
				
				if (viewerInfo.isAutoColumnValidity() == false)
				{//自動段組み無効.
					((AppCompatRadioButton)screenPanel.findViewById(R.id.mor_rb_auto_column_on)).setEnabled(false);
					((AppCompatRadioButton)screenPanel.findViewById(R.id.mor_rb_auto_column_off)).setEnabled(false);
					screenPanel.findViewById(R.id.mor_setting_display_screen_auto_column_label).setEnabled(false);
				}
			}//if(screenPanel == null).
			
			//各ボタンの選択状態.-------------------------------------------------------
			
			//リスナ設定前にチェック済み状態の更新.--
			RadioGroup rg;
			rg = (RadioGroup)screenPanel.findViewById(R.id.mor_rg_layout_type);
			// Each group's listener is detached while the radio is checked from the current
			// params, then reattached. Otherwise, merely reflecting the stored state would run
			// onCheckedChanged and force a redraw.
			rg.setOnCheckedChangeListener(null);
			if(sheet.getParams().direction == 1){
				rg.check(R.id.mor_rb_text_vertical);
			} else {
				rg.check(R.id.mor_rb_text_horizontal);
			}
			rg.setOnCheckedChangeListener(this);
			
			//配置間隔.
			rg = (RadioGroup) screenPanel.findViewById(R.id.mor_rg_margin);
			rg.setOnCheckedChangeListener(null);
			double mf = sheet.getParams().calcSpaceMultiplyingFactor;
			// Example: a factor of 0.8 selects narrow, 1.5 selects wide, and anything from 0.9 to
			// 1.25 inclusive, such as 1.0, selects medium.
			if(mf < 0.9){
				rg.check(R.id.mor_rb_margin_narrow);
			} else if(mf > 1.25){
				rg.check(R.id.mor_rb_margin_wide);
			} else {
				rg.check(R.id.mor_rb_margin_medium);
			}
			rg.setOnCheckedChangeListener(this);
			
			//ルビ表示.
			rg = (RadioGroup)screenPanel.findViewById(R.id.mor_rg_show_ruby);
			rg.setOnCheckedChangeListener(null);
			if(sheet.getParams().ruby != 0) {
				rg.check(R.id.mor_rb_show_ruby_on);
			} else {
				rg.check(R.id.mor_rb_show_ruby_off);
			}
			rg.setOnCheckedChangeListener(this);
			
			//自動段組み.
			rg = (RadioGroup)screenPanel.findViewById(R.id.mor_rg_auto_column);
			rg.setOnCheckedChangeListener(null);
			if(sheet.getParams().autoColumn != 0) {
				rg.check(R.id.mor_rb_auto_column_on);
			} else {
				rg.check(R.id.mor_rb_auto_column_off);
			}
			rg.setOnCheckedChangeListener(this);
			//----
			
			//パネルを表示.---
			showPanel(screenPanel, true);
			
			
			//アクセシビリティ(TalkBack)用に諸々予め設定.---------------------------------
			View targetView = screenPanel.findViewById(R.id.mor_setting_display_screen_title);
			// Posted rather than run directly, so it executes on a later pass of the UI thread
			// after showPanel has added and revealed the panel.
			post(new AccessibilityEventRunnable(targetView));
			
			
		} else if(id == R.id.mor_menu_display_effect) {
			//A.表示画面/Effect.--------------------------------------------------------
			//-----------------------------------------------------------------
			
			//効果パネルを初期化.------------------
			if (this.effectPanel == null) {
				// The toggles' checked state is read from settings only here, at first inflation;
				// later opens keep whatever state the views already hold.
				this.effectPanel = View.inflate(getContext(), R.layout.mor_setting_display_effect, null);
				this.effectPanel.setVisibility(INVISIBLE);
				this.effectPanel.setOnTouchListener(this);	//背後にタッチイベントを伝播しないためのダミー.
				
				//ステータスバー表示.
				View view = effectPanel.findViewById(R.id.mor_setting_display_effect_show_status_bar);
				if (view instanceof CheckedTextView) {
					CheckedTextView chkview = (CheckedTextView) view;
					
					chkview.setChecked(settings.showStatusBar);
					chkview.setOnClickListener(new StatusBarToggleListener(this));
				}
				
				//画面の自動回転.
				view = effectPanel.findViewById(R.id.mor_setting_display_effect_screen_auto_rotation);
				if (view instanceof CheckedTextView) {
					CheckedTextView chkview = (CheckedTextView) view;
					
					chkview.setChecked(settings.autoRotation);
					chkview.setOnClickListener(new OrientationToggleListener(this));
				}
				
				//ノド表示.
				view = effectPanel.findViewById(R.id.mor_setting_display_effect_show_nodo);
				if (view instanceof CheckedTextView) {
					CheckedTextView chkview = (CheckedTextView) view;
					
					chkview.setChecked(settings.showNodo);
					chkview.setOnClickListener(new ToggleCheckListener(this));
				}
				
				//明るさ: シークバー.
				SeekBar seek = (SeekBar)effectPanel.findViewById(R.id.mor_sb_brightness);
				seek.setOnSeekBarChangeListener(new ContextSeekBarListener(this));
				seek.setEnabled(false);
				seek.setEnabled(true);
				
				//端末のディスプレイ設定へのリンク.
				TextView text = (TextView)effectPanel.findViewById(R.id.mor_setting_display_link);
				text.setOnClickListener(this);
				
				// The link row is shown only when at least one activity resolves the
				// display-settings intent. The click handler still catches
				// ActivityNotFoundException as a fallback.
				Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
				if (getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0)
					text.setVisibility(View.VISIBLE);
				else
					text.setVisibility(View.GONE);
			}
			
			//端末の状態によって自動回転の項目を無効化し、説明文を表示する.
			View autoRotaItem = effectPanel.findViewById(R.id.mor_setting_display_effect_screen_auto_rotation);
			View autoRotaDesc = effectPanel.findViewById(R.id.mor_setting_display_effect_auto_rotation_description);
			View autoRotaLayout = effectPanel.findViewById(R.id.mor_setting_display_effect_screen_auto_rotation_layout);
			// Checked on every open, not only at inflation, because the restriction depends on the
			// current device state. The views are null-checked since the layout may omit them.
			if (MCBookUtils.isAutoRotationRestricted(activity)) {
 				if (autoRotaItem != null)
					autoRotaItem.setEnabled(false);
 				if (autoRotaLayout != null)
					autoRotaLayout.setEnabled(false);
 				if (autoRotaDesc != null)
					autoRotaDesc.setVisibility(View.VISIBLE);
			} else {
 				if (autoRotaItem != null)
					autoRotaItem.setEnabled(true);
 				if (autoRotaLayout != null)
					autoRotaLayout.setEnabled(true);
 				if (autoRotaDesc != null)
					autoRotaDesc.setVisibility(View.GONE);
			}
			
			//各項目を更新.---
			SeekBar seek = (SeekBar)effectPanel.findViewById(R.id.mor_sb_brightness);
			// The brightness bar is refreshed from settings each time the panel opens.
			seek.setProgress(settings.brightness);
			
			//パネルを表示
			showPanel(effectPanel, true);
			
			//アクセシビリティ(TalkBack)用に諸々予め設定.---------------------------------
			View targetView = effectPanel.findViewById(R.id.mor_setting_display_effect_title);
			post(new AccessibilityEventRunnable(targetView));
			
		} else if(id == R.id.mor_menu_display_font) {
			//A.表示画面/Font.----------------------------------------------------------
			//-----------------------------------------------------------------
			
			//フォントパネルを初期化---------------
			if(this.fontPanel == null){
				this.fontPanel = View.inflate(getContext(), R.layout.mor_setting_display_font, null);
				this.fontPanel.setVisibility(INVISIBLE);
				this.fontPanel.setOnTouchListener(this);	//背後にタッチイベントを伝播しないためのダミー.
				
				//選択可能リスト: 漢字.
				kanjiFonts.clear();
				// Both lists are rebuilt from scratch, so the spinner positions set up below line
				// up with fresh indexes.
				kanaFonts.clear();
				
				//漢字と同じフォント保存用.---------------
				String name = "漢字と同じフォント";
				String str = name;
				// The kana list always starts with this "same as kanji" entry, value 0, so the
				// real kana fonts begin at position 1.
				kanaFonts.add(new OptionItem(str,0));
				
				//フォント情報の取得	
				ViewerInfo viewerinfo = mainController.getViewerInfo();
				// Fonts of type 0 go to the kanji list and fonts of type 1 to the kana list; any
				// other type is ignored. Each option's value is the font number, not its index.
				int fontcnt			 =	viewerinfo.getFontCount();
				//フォント情報を取得
				for (int fontno = 0; fontno < fontcnt; fontno++) 
				{
					ViewerInfo.ViewerFontInfo fontinfo = viewerinfo.getFontInfo(fontno);
					//漢字フォント.------------
					if (fontinfo.getFontType() == 0) 
					{	
						//設定に追加.
						kanjiFonts.add(new OptionItem(fontinfo.getFontLabel(),fontinfo.getFontNo()));	
					}
					//かなフォント.	
					if (fontinfo.getFontType() == 1) 
					{
						//設定に追加.
						kanaFonts.add(new OptionItem(fontinfo.getFontLabel(),fontinfo.getFontNo()));
					}
				}
				
				
				Spinner spn = (Spinner)fontPanel.findViewById(R.id.mor_spinner_setting_display_font_kanji);
				// With fewer than two choices there is nothing to switch to, so the spinner and
				// its label are disabled and each label gets the "not changeable" suffix. Because
				// the kana list always has the leading entry, a single kana font still gives two
				// entries and stays enabled.
				boolean enabled = kanjiFonts.size() >= 2;
				
				if(!enabled) { //変更不可.
					spn.setEnabled(false);
					fontPanel.findViewById(R.id.mor_setting_display_font_kanji_label).setEnabled(false);
				}
				
				
				// Labels are added in list order, keeping adapter positions aligned with
				// kanjiFonts for onItemSelected.
				SettingAdapter adp = new SettingAdapter(getContext(), R.layout.mor_setting_display_spinner_item);
				for(OptionItem item : kanjiFonts) {
					if(enabled) { //そのまま.
						adp.items.add(item.label);
					} else { //変更不可表示付加.
						adp.items.add(item.label + " (変更不可)");
					}
				}
				spn.setAdapter(adp);
				spn.setOnItemSelectedListener(this);
				
				//選択可能リスト：かな.-----------------------
				spn = (Spinner) fontPanel.findViewById(R.id.mor_spinner_setting_display_font_kana);
				enabled = kanaFonts.size() >= 2;
				
				if (!enabled) { //変更不可.
					spn.setEnabled(false);
					fontPanel.findViewById(R.id.mor_setting_display_font_kana_label).setEnabled(false);
				}
				adp = new SettingAdapter(getContext(), R.layout.mor_setting_display_spinner_item);
				for (OptionItem item : kanaFonts) {
					if (enabled) { //そのまま.
						adp.items.add(item.label);
					} else { //変更不可表示付加.
						adp.items.add(item.label + " (変更不可)");
					}
				}
				spn.setAdapter(adp);
				spn.setOnItemSelectedListener(this);
				
				// Hides the kana row and its separator. The line feed and character spacing rows
				// below are also hidden under this flag.
				if(kanaDisabled)
				{
					View view;
					view = fontPanel.findViewById(R.id.mor_setting_display_font_kana);
					view.setVisibility(View.GONE);
					view = fontPanel.findViewById(R.id.mor_setting_display_font_kana_separator);
					view.setVisibility(View.GONE);
				}
				
				//フォントサイズ -/+ボタン.----
				final ImageButton minusBtn = (ImageButton)fontPanel.findViewById(R.id.mor_btn_font_size_minus);
				minusBtn.setOnClickListener(new DecrementClickListener(this));
				final ImageButton plusBtn = (ImageButton)fontPanel.findViewById(R.id.mor_btn_font_size_plus);
				plusBtn.setOnClickListener(new IncrementClickListener(this));
				
				//行送り: SeekBarの設定.
				SeekBar seek = (SeekBar)fontPanel.findViewById(R.id.mor_sb_line_feed);
				seek.setOnSeekBarChangeListener(new ParamsSeekBarListener(this));
				seek.setEnabled(false);
				seek.setEnabled(true);
				
				// The line feed row is hidden when the viewer reports it invalid or when kana is
				// disabled. The seek bar is still wired either way.
				if (viewerInfo.isGyookuriValidity() != true || kanaDisabled)
				{
					fontPanel.findViewById(R.id.mor_setting_display_font_line_feed_layout).setVisibility(View.GONE);
					fontPanel.findViewById(R.id.mor_setting_display_font_line_feed_separator).setVisibility(View.GONE);
				}
				
				//文字送り: SeekBarの設定.
				seek = (SeekBar)fontPanel.findViewById(R.id.mor_sb_char_spacing);
				seek.setOnSeekBarChangeListener(new FontSizeSeekListener(this));
				seek.setEnabled(false);
				seek.setEnabled(true);
				
				if(viewerInfo.isJiokuriValidity() != true || kanaDisabled)
				{
					fontPanel.findViewById(R.id.mor_setting_display_font_char_spacing_layout).setVisibility(View.GONE);
					fontPanel.findViewById(R.id.mor_setting_display_font_char_spacing_separator).setVisibility(View.GONE);
				}
			}
			
			//選択状態の更新.-----------------------------------------------------------
			
			//各項目の設定を更新.-------
			final SheetParams pm = sheet.getParams();
			// Selection uses the current params, while the size control below uses
			// getModifiedParams.
			int kanjiFont = pm.kanjiFont;
			int kanaFont = pm.kanaFont;
			
			//漢字フォント未設定時は0を選択状態にする.
			if(kanjiFont < 0) {
				kanjiFont = 0;
			}
			
			//スピナーの選択状態を設定.
			Spinner spn;
			final int kanjiFontCnt = kanjiFonts.size();
			spn = (Spinner)fontPanel.findViewById(R.id.mor_spinner_setting_display_font_kanji);
			// Looks for the first option whose value equals the font number. If none matches, for
			// example a kana font missing from the list, the spinner keeps its previous position.
			for(int i=0; i<kanjiFontCnt; i++) {
				OptionItem item = kanjiFonts.get(i);
				if(item.value == kanjiFont) {
					spn.setSelection(i);
					break;
				}
			}
			
			final int kanaFontCnt = kanaFonts.size();
			spn = (Spinner)fontPanel.findViewById(R.id.mor_spinner_setting_display_font_kana);
			for(int i=0; i<kanaFontCnt; i++) {
				OptionItem item = kanaFonts.get(i);
				if(item.value == kanaFont) {
					spn.setSelection(i);
					break;
				}
			}
			
			//フォントサイズ設定値の反映.
			final SheetParams pnew = sheet.getModifiedParams();
			final int fontSize  = pnew.nearestSizeIndex();
			updateFontSizeControls(fontSize);
			
			//行送り量.
			SeekBar seek = (SeekBar)fontPanel.findViewById(R.id.mor_sb_line_feed);
			// Progress stores the offset from the base, so a lineFeed of 20 shows as progress 5. A
			// value below 15 would be negative and is clamped to 0 by the seek bar.
			seek.setProgress(pm.lineFeed - LINE_FEED_BASE);
			
			//文字送り値.--------
			seek = (SeekBar)fontPanel.findViewById(R.id.mor_sb_char_spacing);
			// Same offset scheme with base 10: a characterFeed of 12 shows as progress 2.
			seek.setProgress(pm.characterFeed - CHAR_SPACING_BASE);
			
			//パネルを表示.----------------------------------------------------------
			showPanel(fontPanel, true);
			
			//アクセシビリティ(TalkBack)用に諸々予め設定.---------------------------------
			View targetView = fontPanel.findViewById(R.id.mor_setting_display_font_title);
			post(new AccessibilityEventRunnable(targetView));
			
		} else if(id == R.id.mor_menu_display_color){
			//B.表示の色/Color.---------------------------------------------------------
			//-----------------------------------------------------------------
			//色パネルを初期化.-------------------
			if(this.colorPanel == null) {
				//Viewを設定.
				this.colorPanel = View.inflate(getContext(), R.layout.mor_setting_display_color, null);
				this.colorPanel.setVisibility(INVISIBLE);
				this.colorPanel.setOnTouchListener(this);	//背後にタッチイベントを伝播しないためのダミー.
				// True when at least one background choice exists. If none does, the white radio
				// is hidden below; the black radio is hidden when reversal is not valid.
				boolean enabled = viewerInfo.isBgPlainValidity() == true
								|| viewerInfo.isBgImage1Validity() == true
								|| viewerInfo.isBgImage2Validity() == true
								|| viewerInfo.isBgImage3Validity() == true
								|| viewerInfo.isBgCustomValidity() == true;
				
				//白黒選択の設定.
				if (viewerInfo.isBgReverseValidity() != true)
					((AppCompatRadioButton)colorPanel.findViewById(R.id.mor_rb_background_color_black)).setVisibility(View.GONE);
				if (enabled == false)
					((AppCompatRadioButton)colorPanel.findViewById(R.id.mor_rb_background_color_white)).setVisibility(View.GONE);
				
				
				//背景の選択肢を作成.
				backgroundOptions.clear();
				// Option values are fixed per kind: plain 0, images 1 to 3, custom 5. The spinner
				// position is mapped back to these values in onItemSelected.
				if (viewerInfo.isBgPlainValidity() == true)
				{	//ベタ塗り.
					String name = getResources().getString(R.string.mor_setting_background_none);
					backgroundOptions.add(new OptionItem(name, 0));
				}
				// Display numbers count only the enabled images. For example, if image 1 is off
				// but image 2 and custom are on, they are labelled with numbers 1 and 2 while
				// storing values 2 and 5.
				int bgNumber = 1;	//表示用の背景番号.
				if (viewerInfo.isBgImage1Validity() == true) 
				{	//背景1.
					String name = getResources().getString(R.string.mor_setting_background_format, bgNumber);
					backgroundOptions.add(new OptionItem(name, 1));
					bgNumber++;
				}
				if (viewerInfo.isBgImage2Validity() == true)
				{	//背景2.
					String name = getResources().getString(R.string.mor_setting_background_format, bgNumber);
					backgroundOptions.add(new OptionItem(name, 2));
					bgNumber++;
				}
				if (viewerInfo.isBgImage3Validity() == true)
				{	//背景3.
					String name = getResources().getString(R.string.mor_setting_background_format, bgNumber);
					backgroundOptions.add(new OptionItem(name, 3));
					bgNumber++;
				}
				if (viewerInfo.isBgCustomValidity() == true)
				{	//カスタム背景.
					String name = getResources().getString(R.string.mor_setting_background_format, bgNumber);
					backgroundOptions.add(new OptionItem(name, 5));
				}
				
				//各色のスピナーを生成, 基本色.
				Spinner spn = (Spinner)colorPanel.findViewById(R.id.mor_spinner_setting_display_color_background);
				backgroundAdapter = new SettingAdapter(getContext(), R.layout.mor_setting_display_spinner_item);
				for(OptionItem item : backgroundOptions) {
					backgroundAdapter.items.add(item.label);
				}
				
				//白黒反転.
				reverseAdapter = new SettingAdapter(getContext(), R.layout.mor_setting_display_spinner_item);
				// The reverse adapter has this one label and no OptionItem entry. While it is
				// installed, the spinner is disabled and has no listener, so its position is never
				// mapped.
				String name = getResources().getString(R.string.mor_setting_background_reverse);
				reverseAdapter.items.add(name);
				
				
				spn.setOnItemSelectedListener(this);
				// Disables the labels, radio group and spinner when no background change is
				// allowed. updateColorSelection, called right after, applies the same check again
				// to the spinner and its label.
				if (viewerInfo.isBackgroundValidity() == true)
				{ //背景色は変更できる
					spn.setEnabled(true);
				}
				else
				{ //背景色は全て無効.
					colorPanel.findViewById(R.id.mor_setting_display_color_bgcolor_label).setEnabled(false);
					colorPanel.findViewById(R.id.mor_setting_display_color_background_label).setEnabled(false);
					colorPanel.findViewById(R.id.mor_rg_background_color).setEnabled(false);
					spn.setEnabled(false);
				}
				
			}
			//-------------------------------------------------------
			
			//状態を維持.---------------------------------------------
			//反転.
			SheetParams pm = this.sheet.getParams();
			// Re-synced on every open so the radio, the adapter choice and the spinner selection
			// reflect the params as they are now.
			updateColorSelection(pm.nega);
			
			//ナイトモードの設定.
			View view = colorPanel.findViewById(R.id.mor_setting_display_color_night_mode);
			if(view instanceof CheckedTextView){
				CheckedTextView checkView = (CheckedTextView)view;
				Context context = getContext();
				// The night mode check mark is read from shared preferences each time the panel
				// opens, defaulting to false when the key is absent.
				boolean dpClicked = context.getSharedPreferences("MCBook_Pref", Context.MODE_PRIVATE)
						.getBoolean("PREF_KEY_NIGHT_MODE", false);
				checkView.setChecked(dpClicked);
				checkView.setOnClickListener(new NightModeClickListener(this, context));
			}
			
			//パネルを表示.------------
			showPanel(colorPanel, true);
			
			//アクセシビリティ(TalkBack)用に諸々予め設定.---------------------------------
			View targetView = colorPanel.findViewById(R.id.mor_setting_display_color_title);
			post(new AccessibilityEventRunnable(targetView));
			
			
		} else if(id == R.id.mor_menu_display_page_turning) {
			//ページめくり設定.-------------------------
			//-----------------------------------------------------
			
			//アニメーション設定パネルを初期化.--------
			if(this.pageTurningPanel == null) {
				//ビュー.
				this.pageTurningPanel = View.inflate(getContext(), R.layout.mor_setting_page_turning, null);
				this.pageTurningPanel.setVisibility(INVISIBLE);
				this.pageTurningPanel.setOnTouchListener(this);	//背後にタッチイベントを伝播しないためのダミー.
				
				Spinner spn = (Spinner)pageTurningPanel.findViewById(R.id.mor_spinner_setting_display_page_turning_animation);
				
				//選択可能リスト: (3, 1, 2, 0の順).
				pageTurningOptions.clear();
				// The list order defines the spinner positions, 3D, slide, fade and none.
				// onItemSelected relies on this list to turn a position back into a value.
				int value = 0;
				String name;
				
				//3D回転.
				name = getResources().getString(R.string.mor_setting_display_page_turning_animation_3d);
				value = 3;
				pageTurningOptions.add(new OptionItem(name, value));
				
				//スライド.
				name = getResources().getString(R.string.mor_setting_display_page_turning_animation_slide);
				value = 1;
				pageTurningOptions.add(new OptionItem(name, value));
				//フェード.
				name = getResources().getString(R.string.mor_setting_display_page_turning_animation_fade);
				value = 2;
				pageTurningOptions.add(new OptionItem(name, value));
				//なし.
				name = getResources().getString(R.string.mor_setting_display_page_turning_animation_none);
				value = 0;
				pageTurningOptions.add(new OptionItem(name, value));
				
				//リスト作成.
				SettingAdapter adp = new SettingAdapter(getContext(), R.layout.mor_setting_display_spinner_item);
				for(OptionItem item : pageTurningOptions) {
					adp.items.add(item.label);
				}
				spn.setAdapter(adp);
				
				//選択の設定.
				SheetParams pm = this.sheet.getParams();
				// The spinner is set to the stored pageEffect only when the panel is first built;
				// later opens do not re-sync it. For example, pageEffect 2 (fade) selects position
				// 2, and 0 (none) selects position 3.
				int mode = pm.pageEffect;
				final int cnt = pageTurningOptions.size();	//リストの要素数.
				for(int i=0; i<cnt; i++) {
					OptionItem item = pageTurningOptions.get(i);
					if(item.value == mode) {
						spn.setSelection(i);
						break;
					}
				}
				spn.setOnItemSelectedListener(this);	//[ドロップダウンリストによる選択]時のリスナ.
				
				
				
				//縦方向ページめくり.
				View vertical = pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_vertical);
				if (vertical instanceof CheckedTextView)
				{
					CheckedTextView chkview = (CheckedTextView) vertical;
					// The current state is reported through logContentSelected as a category and
					// action pair, on or off, when the panel is first built rather than when the
					// toggle is changed.
					chkview.setChecked(viewSettings.verticalPageTurning);
					if (viewSettings.verticalPageTurning)
					{
						String category		= activity.getString(R.string.mor_fa_content_setting_vertical_page_turning);
						String action       = activity.getString(R.string.mor_fa_id_vertical_page_turning_on);
						AppSession.INSTANCE.syncState.logContentSelected(category, action);
					}
					else
					{
						String category		= activity.getString(R.string.mor_fa_content_setting_vertical_page_turning);
						String action       = activity.getString(R.string.mor_fa_id_vertical_page_turning_off);
						AppSession.INSTANCE.syncState.logContentSelected(category, action);
					}
					
				}
				//ラベルを含む領域のクリックで切り替える.
				vertical = pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_vertical_layout);
				if(vertical != null) {
					// The whole row is clickable, so tapping the label also reaches the toggle
					// listener.
					vertical.setOnClickListener(new VerticalTurningClickListener(this));
				}
				
				//ボリュームキーコントロール
				View view = pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_screen_volume_key_control);
				if (view instanceof CheckedTextView)
				{
					CheckedTextView chkview = (CheckedTextView) view;
					chkview.setChecked(settings.volumeKeyControl);
					chkview.setOnClickListener(new SettingToggleListener(this));
				}
				
				//左右タップ領域で進む設定.
				view = pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_move_forward_by_left_and_right_tap_area);
				if (view instanceof CheckedTextView)
				{
					CheckedTextView chkview = (CheckedTextView) view;
					chkview.setChecked(settings.moveForwardByTap);
					if (settings.moveForwardByTap)
					{
										String category			= activity.getString(R.string.mor_fa_content_setting_page_turning_forward_by_left_and_right_tap_area);
										String action			= activity.getString(R.string.mor_fa_id_page_turning_forward_by_left_and_right_tap_area_on);
										AppSession.INSTANCE.syncState.logContentSelected(category, action);
					}
					else
					{
										String category			= activity.getString(R.string.mor_fa_content_setting_page_turning_forward_by_left_and_right_tap_area);
										String action			= activity.getString(R.string.mor_fa_id_page_turning_forward_by_left_and_right_tap_area_off);
										AppSession.INSTANCE.syncState.logContentSelected(category, action);
					}
					
				}
				
				//タップ領域設定の行全体のクリック.
				view = pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_move_forward_by_left_and_right_tap_area_layout);
				if (view != null) {
					view.setOnClickListener(new PageTurningTapAreaListener(this)); 
				}
				
				//タップ領域 SeekBarの設定.
				SeekBar seek = (SeekBar)pageTurningPanel.findViewById(R.id.mor_sb_tap_area);
				// Progress runs 0 to 30 and is offset by TAP_AREA_MINPER, so the bar covers tap
				// area ratios 10 to 40.
				seek.setMax(TAP_AREA_MAX);
				seek.setOnSeekBarChangeListener(new TapAreaRatioSeekListener(this));
				seek.setEnabled(false);
				seek.setEnabled(true);
				
				
			}//if(this.pageTurningPanel == null).
			
			
			//横書き/縦書きの設定によって有効/無効を切り替え
			View vertical = pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_vertical);
			View verticalLayout = pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_vertical_layout);
			// Vertical page turning can be toggled only in horizontal layout (direction 0). In
			// vertical layout the row is disabled but keeps its checked state.
			if (viewSettings.direction == 0) // 横書きの場合のみ
			{
				if (vertical != null)
					vertical.setEnabled(true);
				if (verticalLayout != null)
					verticalLayout.setEnabled(true);
			}
			else
			{
				if (vertical != null)
					vertical.setEnabled(false);
				if (verticalLayout != null)
					verticalLayout.setEnabled(false);
			}
			

			// Called each time the panel opens, because direction may have changed since the
			// panel was built.
			updatePageTurningEnabled();
			
			//タップ領域.
			SeekBar tapArearas = (SeekBar)pageTurningPanel.findViewById(R.id.mor_sb_tap_area);
			// Example: a tapAreaRatio of 25 gives progress 15. A ratio under 10 gives a negative
			// value, which the seek bar clamps to 0.
			int areaRatio = viewSettings.tapAreaRatio - TAP_AREA_MINPER;
			tapArearas.setProgress(areaRatio);
			
			//表示.------------------------------------------------------------------------
			showPanel(pageTurningPanel, true);
			
			//アクセシビリティ(TalkBack)用に諸々予め設定.---------------------------------
			View targetView = pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_title);
			post(new AccessibilityEventRunnable(targetView));
			
			
		} else if(id == R.id.mor_setting_display_link) { //端末のディスプレイ設定.
			// Opens the system display settings. If no activity can handle the intent, the
			// exception is swallowed and nothing happens.
			try {
				Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				//NOP.
			}
		}
	}//onClick().
	
	//フォントサイズのグレーアウト状態を更新.
	public final void updateFontSizeControls(int fontSize)
	{
		// fontSize is an index into SheetParams.sizes. At index 0 only plus is enabled, and at the
		// last index only minus is enabled. Requires fontPanel to exist.
		final ImageButton minusBtn = (ImageButton)fontPanel.findViewById(R.id.mor_btn_font_size_minus);
		minusBtn.setEnabled(fontSize > 0);
		final ImageButton plusBtn = (ImageButton)fontPanel.findViewById(R.id.mor_btn_font_size_plus);
		plusBtn.setEnabled(fontSize < SheetParams.sizes.length - 1);
		
		final FontSizeIndicatorView fontSizeIndicator = (FontSizeIndicatorView)fontPanel.findViewById(R.id.mor_font_size_indicator);
		// The indicator gets the number of sizes as its maximum and the zero-based index as its
		// current value.
		fontSizeIndicator.setMaxValue(SheetParams.sizes.length);
		fontSizeIndicator.setCurrentValue(fontSize);
	}
	
	//******************************************************************************
	// 	others
	//******************************************************************************
	public final void showPanel(View panel, boolean anim) {
		// Sets up the next panel. If the old panel is visible and anim is set, it slides out and
		// is handed to a RemoveViewOnAnimationEnd listener; otherwise it is removed at once.
		// Either way, the old panel is marked invisible and the field is cleared.
		if(this.currentPanel != null) {
			if(anim && this.currentPanel.isShown()) {
				//現在のパネルをアニメーションで隠す.---
				final View srcPanel = currentPanel;
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mor_bottom_slide_out);
				// The listener is given the old panel in srcPanel because currentPanel is
				// reassigned below before the animation ends.
				animation.setAnimationListener(new RemoveViewOnAnimationEnd(this, srcPanel));
				
				//アニメーション開始設定.
				this.currentPanel.startAnimation(animation);
				
			} else {
				// Removing the view here means the getParent check below re-adds it when the same
				// panel is shown again.
				removeView(this.currentPanel);
			}
			
			this.currentPanel.setVisibility(INVISIBLE);
			this.currentPanel = null;
		}
		
		this.currentPanel = panel;
		// The panel is added at the bottom with full width and wrapped height only when it has no
		// parent. A panel still attached, such as one sliding out, is reused without being added
		// twice.
		if(this.currentPanel.getParent() == null) {
			LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT
					);
			lp.gravity = Gravity.BOTTOM;
			addView(this.currentPanel, lp);
		}
		
		//アニメーション設定.-------------------------
		if(anim && !this.currentPanel.isShown()) {
			// The slide-in plays only when the panel is not already on screen, so showing an
			// already visible panel without the old-panel branch does not replay it.
			final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mor_bottom_slide_in);
			
			this.currentPanel.startAnimation(animation);
		}
		//パネルを表示.-------------------------------------------------------
		this.currentPanel.setVisibility(View.VISIBLE);
	}
	
	public final void updatePageTurningEnabled()
	{
		// Disables the animation label and spinner only when the layout is horizontal (direction
		// 0) and vertical page turning is on; in every other case they are enabled. The checks are
		// null-guarded in case the layout lacks those views.
		View vertical = pageTurningPanel.findViewById(R.id.mor_spinner_setting_display_page_turning_animation_label);
		View verticalSpinner = pageTurningPanel.findViewById(R.id.mor_spinner_setting_display_page_turning_animation);
		if (viewSettings.direction == 0 && viewSettings.verticalPageTurning == true) // 横書きで縦方向ページめくりの場合はアニメーション設定を無効にする
		{
			if (vertical != null)
				vertical.setEnabled(false);
			if (verticalSpinner != null)
				verticalSpinner.setEnabled(false);
		}
		else
		{
			if (vertical != null)
				vertical.setEnabled(true);
			if (verticalSpinner != null)
				verticalSpinner.setEnabled(true);
		}
	}
	
	//******************************************************************************
	// 	class SettingAdapter
	//******************************************************************************
	public static final class SettingAdapter extends BaseAdapter {
		/**
		 * A minimal spinner adapter that serves only display strings. Each caller keeps its own
		 * OptionItem list in the same order and uses the selected position to index it.
		 */
		public final Context			context;
		public final int				layoutResId;
		public final ArrayList<String>	items = new ArrayList<String>();
		
		public SettingAdapter(Context c, int layoutResId) {
			this.context = c;
			this.layoutResId = layoutResId;
		}
		
		@Override
		public final int getCount() {
			return this.items.size();
		}
		
		@Override
		public final Object getItem(int position) {
			// Items are not exposed through getItem or getItemId; positions are resolved against
			// the parallel OptionItem lists instead.
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}
		
		@Override
		public final View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused and new ones are inflated without a parent. The label is
			// set only if the layout's root is a TextView.
			View v = convertView;
			if(v == null) {
				v = View.inflate(context, this.layoutResId, null);
			}
			
			if(v instanceof TextView) {
				String str = this.items.get(position);
				((TextView)v).setText(str);
			}
			
			return v;
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if(v == null) {
				v = View.inflate(context, this.layoutResId, null);
			}
			
			if(v instanceof TextView) {
				String str = this.items.get(position);
				((TextView)v).setText(str);
			}
			
			return v;
		}
	}//class SettingAdapter()
	
	//設定オプション用データ
	public final class OptionItem {
		/**
		 * A non-static inner class, so an instance needs an enclosing BottomSettingView. value is
		 * what gets written into the params, and label is the text placed in the matching adapter
		 * position.
		 */
		public final int	value;	//設定値.
		public final String	label;	//ラベル.
		
		public OptionItem(String name, int val) {
			this.value = val;
			this.label = name;
		}
	}
}
