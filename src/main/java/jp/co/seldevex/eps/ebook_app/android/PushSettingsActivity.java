/*
 * Shows the push-notification settings screen: a switch that stores the on/off choice, plus a
 * hidden gesture that reveals the Firebase messaging token. Turning the switch saves the choice in
 * AppSettings and refreshes topic subscriptions. When memberStatus is 2, it also runs a
 * certification task. A quick burst of taps on empty space fetches the token asynchronously and
 * shows it in a dialog, and a long press on the token copies it to the clipboard. Back and toolbar
 * navigation close the screen unless a viewer is being launched.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

import jp.co.seldevex.eps.ebook_app.android.async.CertificationAsyncTask;

import unnamed.AppSettings;
import unnamed.BookshelfSync;
import unnamed.StringUtils;
import unnamed.TapDetector;

public class PushSettingsActivity extends BaseActivity {
    /**
     * Holds the timestamps of the most recent free-space taps, oldest first. It is created in
     * initialize, so onClickFreeSpace relies on initialize having run.
     */
    private TapDetector _hitDetector;

    private static final int CONTINUOUS_TAP_CNT = 5;
    private static final int CONTINUOUS_TAP_THRESHOLD_TIME = 2000;

    private static final String CLIPBOARD_DESCRIPTION_LABEL = "text_data";

    private final CompoundButton.OnCheckedChangeListener _pushCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppSettings appSettings = AppSettings.getInstance(PushSettingsActivity.this);

            // Checked is stored as 2 and unchecked as 1. initialize reads 2 back as checked.
            appSettings.pushNotification = (isChecked ? 2 : 1);
            appSettings.save();

            BookshelfSync.updateTopics(PushSettingsActivity.this);

            if (appSettings.memberStatus == 2) {
                // The completion callback is empty, so the result of the certification is not
                // acted on here.
                CertificationAsyncTask cat = new CertificationAsyncTask(PushSettingsActivity.this, new CertificationAsyncTask.OnCertificationListener() {
                    @Override
                    public void onCompleteCertification(CertificationAsyncTask.CertificationResult result) {
                    }
                });

                cat.setProgressVisible(true);

                cat.execute((Void) null);
            }
        }
    };

    /**
     * This static form is what TokenLongClickListener calls. It only forwards to the instance
     * method of the given activity.
     */
    public static void copyTextToClipboard(PushSettingsActivity context, String text) {
        context.copyClipboardText(text);
    }

    private void copyClipboardText(String text) {
        ClipData.Item clip = new ClipData.Item(text);
        // The token is placed on the clipboard as a single item labelled with the text/plain
        // MIME type.
        String[] mimeType = new String[1];
        mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
        ClipData cd = new ClipData(new ClipDescription(CLIPBOARD_DESCRIPTION_LABEL, mimeType), clip);

        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(cd);
    }

    private void initialize() {
        initializeToolbar();

        SwitchCompat switchCompat = (SwitchCompat)getAQuery().id(R.id.h_push_settings_push_check_view).getView();

        // The initial state is set before the listener is attached, so opening the screen does not
        // save settings, update topics or start certification.
        switchCompat.setChecked(AppSettings.getInstance(this).pushNotification == 2);
        switchCompat.setOnCheckedChangeListener(_pushCheckedChangeListener);

        // AQuery binds these clicks by method name through reflection, so onClickPush and
        // onClickFreeSpace must stay public with these names and a View parameter.
        getAQuery().id(R.id.h_push_settings_layout_push).clicked(this, "onClickPush");
        getAQuery().id(R.id.h_push_settings_layout_root).clicked(this, "onClickFreeSpace");

        _hitDetector = new TapDetector();

        onBackPressedCallback();
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar)getAQuery().id(R.id.h_toolbar).getView();

        setToolbar(toolbar);

        toolbar.setTitle(R.string.h_toolbar_title_push_settings);

        setToolbarNavigationType(2);

        // While a viewer is launching, taps on the navigation icon are ignored and the screen
        // stays open.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLaunchingViewer()) {
                    finish();
                }
            }
        });
    }

    /**
     * Registers the back-press handling with OnBackPressedDispatcher.
     */
    private void onBackPressedCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back presses are swallowed during a viewer launch, the same rule the toolbar
                // navigation follows.
                if (isLaunchingViewer()) {
                    return;
                }

                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    public final class TokenLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            TextView textView = (TextView)v;

            copyTextToClipboard(PushSettingsActivity.this, textView.getText().toString());

            Toast.makeText(PushSettingsActivity.this, getString(R.string.h_push_settings_copied_token_id), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    public void displayTokenId() {
        final PushSettingsActivity context = this;

        Task<String> task = FirebaseMessaging.getInstance().getToken();

        task.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed task or a blank token shows an explanatory dialog instead of the token.
                // getResult is read only after isSuccessful has been checked.
                if (!task.isSuccessful() || StringUtils.isBlank(task.getResult())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

                    builder.setTitle(R.string.h_push_settings_push_token);
                    builder.setMessage(R.string.h_push_settings_info_no_push_token);
                    builder.setPositiveButton(R.string.h_common_ok, null);
                    builder.setCancelable(false);
                    builder.setOnKeyListener(getKeyHookListener());

                    Dialog dialog = builder.create();

                    dialog.show();
                    return;
                }

                LayoutInflater inflater = LayoutInflater.from(context);
                // The dialog view is inflated with attachToRoot false, so it is added to the
                // dialog only through setView.
                View dialogView = inflater.inflate(R.layout.h_push_id_dialog, (ViewGroup)findViewById(R.id.h_push_id_root), false);

                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

                builder.setTitle(R.string.h_push_settings_push_token);
                builder.setView(dialogView);
                builder.setPositiveButton(R.string.h_common_ok, null);
                builder.setCancelable(false);
                builder.setOnKeyListener(getKeyHookListener());

                Dialog dialog = builder.create();

                AQuery aq = new AQuery(dialogView);
                TextView textView = aq.id(R.id.h_push_id_view).getTextView();

                textView.setText(task.getResult());
                // The dialog itself is not cancelable, so long-pressing the token is how it gets
                // copied out.
                textView.setOnLongClickListener(new TokenLongClickListener());

                dialog.show();
            }
        });
    }

    public void onClickFreeSpace(View view) {
        // shift the array
        System.arraycopy(this._hitDetector.tapTimes, 1, this._hitDetector.tapTimes, 0,
                this._hitDetector.tapTimes.length - 1);

        long time = SystemClock.uptimeMillis();

        // After the shift, the newest time goes in the last slot, so the first slot holds the tap
        // that came as many taps earlier as the array holds.
        this._hitDetector.tapTimes[this._hitDetector.tapTimes.length - 1] = time;

        // The burst counts when the oldest stored tap is within 2000 ms of now. For example, at
        // time 10000 an oldest tap of 8500 passes, because 8500 >= 8000, while 7900 fails.
        boolean isContinuousTap = this._hitDetector.tapTimes[0] >= time - CONTINUOUS_TAP_THRESHOLD_TIME;

        if (isContinuousTap) {
            // The times are cleared after a hit so that the next reveal needs a fresh full burst,
            // rather than one more tap.
            Arrays.fill(this._hitDetector.tapTimes, 0L);
        }

        if (isContinuousTap) {
            displayTokenId();
        }
    }

    public void onClickPush(View view) {
        SwitchCompat switchCompat = (SwitchCompat)getAQuery().id(R.id.h_push_settings_push_check_view).getView();

        // Flipping the switch through code fires _pushCheckedChangeListener, so tapping the row
        // saves the setting just as tapping the switch does.
        switchCompat.setChecked(!switchCompat.isChecked());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_push_settings);

        setCurrentActivityNumber(257);

        // Insets are applied before initialize, which then sets up the toolbar inside the same
        // layout.
        setInsets(findViewById(R.id.root_push_setting), findViewById(R.id.push_setting_status_bar_placeholder));
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen view is reported on every resume, including returns from other screens, not
        // only on creation.
        sendScreenTracker(getString(R.string.h_screen_name_push_settings));
    }
}
