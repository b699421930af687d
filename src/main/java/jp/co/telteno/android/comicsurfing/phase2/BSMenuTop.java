/*
 * Settings screen activity that shows sound, vibration and backlight choices stored in the default
 * shared preferences, plus entries that open About and Help. onCreate loads the choice lists from
 * resource strings into m_settingsMap, then initUI binds the views and calls setUIValue for each
 * key to draw the summary text and checkbox state. Each tap goes through eventStart, which either
 * flips a boolean preference or opens a single-choice dialog for sound, saves with commit, and
 * redraws through setUIValue. Result codes from About and Help are forwarded to this activity's
 * caller in onActivityResult, and m_fclickable blocks taps from a sub-activity launch until the
 * next onResume.
 */
package jp.co.telteno.android.comicsurfing.phase2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.HashMap;
import java.util.Map;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.comicsurfing.BSReader;
import jp.co.telteno.android.comicsurfing.menu.MenuAbout;
import jp.co.telteno.android.comicsurfing.menu.MenuHelp;
import jp.co.seldevex.eps.ebook_app.android.R;

public class BSMenuTop extends ComponentActivity{
    /**
     * Keys of the inner per-setting map; SETTINGS_KEY_VALUES holds stored preference values and
     * SETTINGS_KEY_ENTRIES holds the matching display texts at the same index.
     */
    private static final String         SETTINGS_KEY_VALUES = "values";
    private static final String         SETTINGS_KEY_ENTRIES = "entries";
    private static final int            REQUEST_CODE = 0;
    /**
     * Maps a preference key to its inner map; only "sound_setting" has a values array, while
     * vibration and backlight carry entries only.
     */
    private Map<String,Map<String, String[]>>   m_settingsMap = null;
    /**
     * Prefix placed in front of every summary text shown under a setting.
     */
    private String                      m_summaryBase = null;
    private MenuModel                   m_menuModel;
    private MenuInflater                m_memuInflater = null;
    private SharedPreferences           sharedPref = null;
    private TextView                    soundSummary = null;
    private TextView                    vibrationSummary = null;
    private TextView                    backlightSummary = null;
    private CheckBox                    vibrationCheckBox = null;
    private CheckBox                    backlightCheckBox = null;
    private AlertDialog                 m_alertDialog = null;
    /**
     * Stays false until onResume and is cleared when About or Help is launched, so further taps
     * are ignored until this screen is back in front.
     */
    private boolean                     m_fclickable = false;

    /**
     * A null array leaves its key out, so a later get for that key returns null.
     */
    private Map<String, String[]> createSettingMap(String[] ent, String[] val ) {
        Map<String, String[]> mapSettings =new HashMap<String, String[]>();
        if ( ent != null ) {
            mapSettings.put( SETTINGS_KEY_ENTRIES, ent );
        }
        if ( val != null ) {
            mapSettings.put( SETTINGS_KEY_VALUES, val );
        }
        return mapSettings;
    }

    public static SharedPreferences getSharedPref(BSMenuTop bsMenuTop){
        return bsMenuTop.sharedPref;
    }

    /**
     * Redraws the sound summary after the dialog stores a new choice.
     */
    public static void refreshSoundSummary(BSMenuTop bsMenuTop){
        bsMenuTop.setUIValue("sound_setting");
    }

    private void initSettings(){
        m_settingsMap = new HashMap<String, Map<String,String[]>>();
        String soundEntries[] = ResourceString.getResStringList( ResString.SETTINGS_SOUND_DIALOG_LIST );
        String soundValues[] = ResourceString.getResStringList( ResString.SETTINGS_SOUND_VALUE_LIST );

        m_settingsMap.put("sound_setting", createSettingMap( soundEntries, soundValues ));
        // Vibration and backlight share one list: setUIValue shows entry 0 when the preference is
        // true and entry 1 when it is false.
        m_settingsMap.put("vibration_setting",createSettingMap(ResourceString.getResStringList(ResString.SETTINGS_NOW_VALUE_LIST),null));
        m_settingsMap.put("backlight_setting",createSettingMap(ResourceString.getResStringList(ResString.SETTINGS_NOW_VALUE_LIST),null));

        m_summaryBase = ResourceString.getResString( ResString.SETTINGS_NOW_VALUE );
    }

    private void initUI(){
        soundSummary = (TextView) findViewById(R.id.sound_setting_summary);
        vibrationSummary = (TextView) findViewById(R.id.vibration_setting_summary);
        backlightSummary = (TextView) findViewById(R.id.backlight_setting_summary);
        vibrationCheckBox = (CheckBox) findViewById(R.id.vibration_check);
        backlightCheckBox = (CheckBox) findViewById(R.id.backlight_check);

        setUIValue("sound_setting");
        setUIValue("vibration_setting");
        setUIValue("backlight_setting");
    }

    /**
     * Lets eventStart ignore taps while the sound dialog is open.
     */
    private boolean isShowing(){
        if( m_alertDialog == null ) return false;
        return m_alertDialog.isShowing();
    }

    private void setInsets(View view) {
        // Only on API 35 and above is a listener installed; it pads the root view by the system
        // bar and display cutout insets and returns CONSUMED so child views get no further insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
           ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                @Override
                @NonNull
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                   Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                   v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                   return WindowInsetsCompat.CONSUMED;
                }
            });
        }
    }

    /**
     * Any key other than the three handled ones does nothing, because settingMap is only read
     * inside the matching branches.
     */
    private void setUIValue(String key){
        Map<String, String[]> settingMap = m_settingsMap.get(key);

        if( key.equals("sound_setting") ){
            String summary = null;
            // When nothing is stored yet, the first value counts as selected.
            String defVal = settingMap.get(SETTINGS_KEY_VALUES)[0];
            String value = sharedPref.getString(key,defVal);
            // Linear search for the stored value; if it matches no value, summary stays null and
            // string concatenation shows the base text followed by "null".
            for( int i = 0; i < settingMap.get(SETTINGS_KEY_VALUES).length; i++ ){
                String str = settingMap.get(SETTINGS_KEY_VALUES)[i];
                if( str.equals(value) ){
                    summary = settingMap.get(SETTINGS_KEY_ENTRIES)[i];
                    break;
                }
            }

            soundSummary.setText( m_summaryBase + summary );
        } else if( key.equals("vibration_setting") ){
            // An unset preference reads as true, so it shows entry 0 and a checked box.
            boolean value = sharedPref.getBoolean(key,true);
            String summary = value ? settingMap.get(SETTINGS_KEY_ENTRIES)[0] : settingMap.get(SETTINGS_KEY_ENTRIES)[1];
            vibrationSummary.setText( m_summaryBase + summary );
            vibrationCheckBox.setChecked(value);
        } else if( key.equals("backlight_setting") ){
            boolean value = sharedPref.getBoolean(key,true);
            String summary = value ? settingMap.get(SETTINGS_KEY_ENTRIES)[0] : settingMap.get(SETTINGS_KEY_ENTRIES)[1];
            backlightSummary.setText( m_summaryBase + summary );
            backlightCheckBox.setChecked(value);
        }
    }


    /**
     * setup OnBackPressedCallback
     */
    private void setupOnBackPressedCallback(){
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back returns result code 11 to the caller and closes this screen.
                setResult(11);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    private void startBacklightSetting(){
        // The checkbox mirrors the stored value after setUIValue, so the inverse is written, and
        // redrawing flips the box; commit writes before returning.
        boolean backlight = backlightCheckBox.isChecked();
        sharedPref.edit().putBoolean("backlight_setting", !backlight).commit();
        setUIValue("backlight_setting");
    }

    private void startSoundSetting(){
        String key= "sound_setting";
        final Map<String, String[]> settings = m_settingsMap.get(key);
        String defVal = settings.get(SETTINGS_KEY_VALUES)[0];
        // Stays 0, the first item, when the stored value matches no entry in the values list.
        int checked = 0;

        String value = sharedPref.getString(key,defVal);

        for( int i = 0; i < settings.get(SETTINGS_KEY_VALUES).length; i++ ){
            String str = settings.get(SETTINGS_KEY_VALUES)[i];
            if( str.equals(value) ){
                checked = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Items come from the same resource list as the sound entries, so the chosen index lines
        // up with the values array.
        final String[] items = ResourceString.getResStringList( ResString.SETTINGS_SOUND_DIALOG_LIST );
        builder.setTitle( ResourceString.getResString(ResString.SETTINGS_SOUND_TILTE) );
        builder.setSingleChoiceItems(items,checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final DialogInterface _dialog = dialog;
                // Dismissal is posted to a Handler on the current thread's looper, so it runs
                // after this click callback returns.
                Handler handler = new Handler();
                handler.post(new Runnable(){
                    @Override
                    public void run(){
                        _dialog.dismiss();
                    }
                });

                // The index selects the value to store; picking the third item stores values[2].
                sharedPref.edit().putString("sound_setting", settings.get(SETTINGS_KEY_VALUES)[which]).commit();

                BSMenuTop.refreshSoundSummary(BSMenuTop.this);
            }
        });

        // Kept in a field so isShowing can block other taps while the dialog is open.
        m_alertDialog = builder.create();
        m_alertDialog.show();
    }

    private void startVibrationSetting(){
        String key= "vibration_setting";
        boolean vibrate = vibrationCheckBox.isChecked();
        sharedPref.edit().putBoolean(key, !vibrate).commit();
        setUIValue("vibration_setting");
    }

    public void eventStart( View v ) {
        // Taps are dropped before onResume, after a sub-activity launch, or while the sound dialog
        // is showing.
        if( !m_fclickable ) return;
        if( isShowing() ) return;

        int id = v.getId();
        if( id == R.id.sound_setting_main ) {
            startSoundSetting();
        } else if( id == R.id.vibration_setting_main ) {
            startVibrationSetting();
        } else if( id == R.id.backlight_setting_main ) {
            startBacklightSetting();
        } else if( id == R.id.bsr_about_main ) {       // call About
            // Cleared before launching so a second tap cannot start another sub-activity; onResume
            // sets it again when this screen returns.
            m_fclickable = false;
            Intent about = new Intent(this, MenuAbout.class);
            about.putExtra("MENU_DATA", m_menuModel);
            startActivityForResult(about, REQUEST_CODE);
        } else if( id == R.id.bsr_help_main ) {        // call Help
            m_fclickable = false;
            Intent help = new Intent(this, MenuHelp.class);
            help.putExtra("MENU_DATA", m_menuModel);
            startActivityForResult(help, REQUEST_CODE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 8 are passed through with their data and close this screen; any other code
        // sets result -1 and keeps the screen open.
        switch(resultCode) {
            case 1:
                setResult( resultCode, data );
                finish();
                break;

            case 8:
                setResult( resultCode, data );
                finish();
                break;

            default:
                setResult( -1, data );
                break;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // When finishIfReboot returns true, the rest of the setup is skipped.
        if( BSReader.finishIfReboot( this ) ) { return; }

        // setup OnBackPressedCallback
        setupOnBackPressedCallback();

        // No Title
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // requestWindowFeature has to run before setContentView, so this order must stay.
        setContentView( R.layout.v_c_bsr_preference_view );
        View root_view = this.findViewById(R.id.root_v_c_bsr_preference_view);
        setInsets(root_view);
        // Needs the launching intent to carry extras with "MENU_DATA"; the model is handed on to
        // About and Help.
        m_menuModel = (MenuModel)getIntent().getExtras().get("MENU_DATA");

        // Must be set before initUI, since setUIValue reads preferences through it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        initSettings();
        initUI();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);

        // Compares the item id with the menu resource id; on a match, code 8 and the model go back
        // to the caller and this screen closes.
        if( item.getItemId() == R.menu.v_c_bsr_option_menu_list) {  // From Option Menu
            Intent back = new Intent();
            back.putExtra("MENU_DATA", m_menuModel);
            setResult(8, back);
            finish();
        }

        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on each return to the foreground, including after About or Help finish.
        m_fclickable = true;
    }
}
