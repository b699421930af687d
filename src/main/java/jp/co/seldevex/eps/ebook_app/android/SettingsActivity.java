/*
 * Runs the settings screen of the e-book app. Each settings row is bound to a click handler, and
 * every resume copies the stored AppSettings values into switches and labels. Switch changes are
 * written straight back to AppSettings, where 2 means on and 1 means off. Login, member
 * registration and EPUB import run as child activities through result launchers, and their
 * callbacks refresh the account rows and set result flags; logout, font deletion and
 * unpurchased-content deletion run as background tasks. Three fields (summary update, count of
 * books to update, recommend view) build up during the visit and are packed into the result intent
 * by finishActivity.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask;
import jp.co.seldevex.eps.ebook_app.android.async.FontDeleteAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.NotPurchasedContentDeleteAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.ReleaseAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.SaveSettingAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.SaveItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

import unnamed.AppSettings;
import unnamed.BaseDownloadTask;
import unnamed.BookUtil;
import unnamed.BridgeFileUtils;
import unnamed.ContentIntegrity;
import unnamed.DataAccessException;
import unnamed.DeviceUtils;
import unnamed.DownloadParams;
import unnamed.DownloadUtil;
import unnamed.NetUtils;
import unnamed.SettingsSnapshot;
import unnamed.StorageType;
import unnamed.HttpClientFactory;
import unnamed.StringUtils;

/**
 * 設定画面です。
 */
public class SettingsActivity extends BaseDownloadActivity implements ReleaseAsyncTask.OnReleaseListener, FontDeleteAsyncTask.OnFontDeleteListener {
    /** ストレージのリムーバブル判定に失敗した場合のイベントラベル */
    private static final String EVENT_LABEL_STORAGE_ERROR = ",error ";

    /** リムーバブルストレージの場合のイベントラベル */
    private static final String EVENT_LABEL_STORAGE_REMOVABLE = ",removable ";

    /** 解除タスク */
    private ReleaseAsyncTask _releaseTask = null;

    /** フォント削除タスク */
    private FontDeleteAsyncTask _deleteFontTask = null;

    /** 未購入コンテンツ削除タスク */
    private NotPurchasedContentDeleteAsyncTask _notPurchasedContentDeleteAsyncTask = null;

    /** サマリ更新フラグ */
    private boolean _isUpdateSummary = false;

    /** アップデートする本の数 */
    private int _updateContentCount = 0;

    /** おすすめ本表示フラグ */
    private boolean _shouldShowRecommendView = false;

    /** 登録アクティビティ起動結果ランチャー */
    private final ActivityResultLauncher<Intent> _registerActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleRegisterActivityResult);

    /** EPUBファイル取込アクティビティ起動結果ランチャー */
    private final ActivityResultLauncher<Intent> _epubImportActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleEpubImportActivityResult);

    /** login/registerアクティビティ起動結果ランチャー */
    private final ActivityResultLauncher<Intent> _memberRegisterActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleMemberRegisterActivityResult);

    /** 同期切替ボタン _リスナー */
    private final CompoundButton.OnCheckedChangeListener _syncCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Writes 2 for on and 1 for off and saves on every call. Unlike the other switch listeners
        // it does not skip an unchanged value, and it leaves the summary-update flag untouched.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final AppSettings settings = AppSettings.getInstance(SettingsActivity.this);
            // Only the values 2 and 1 are ever written here; setSync later treats any value other
            // than 2 as off.
            settings.readingSyncSetting = isChecked ? 2 : 1;
            settings.save();
        }
    };

    /** サマリ切替ボタン _リスナー */
    private final CompoundButton.OnCheckedChangeListener _summaryCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final AppSettings settings = AppSettings.getInstance(SettingsActivity.this);
            final int newValue = isChecked ? 2 : 1;
            // This early return matters because setSummary in onResume calls setChecked.
            // CompoundButton only calls this listener when the checked state really changes, and
            // when that happens during a refresh the stored value already matches, so nothing is
            // saved or flagged.
            if (settings.summarySetting == newValue) {
                // 値変更なし
                return;
            }

            // 設定値の変更
            settings.summarySetting = newValue;
            // The flag is set only after a real change, but it is never cleared. Example: toggling
            // on, then off, then on again sets it three times, so EXTRA_UPDATE_SUMMARY is still
            // reported true even though the final value equals the starting one.
            settings.save();

            // サマリ反映
            _isUpdateSummary = true;
        }
    };

    /** 連載作品の続き表示切替ボタン _リスナー */
    private final CompoundButton.OnCheckedChangeListener _seriesContinuationsCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        // Behaves like the summary listener, with one extra step when the option is switched off.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final AppSettings settings = AppSettings.getInstance(SettingsActivity.this);
            final int newValue = isChecked ? 2 : 1;
            if (settings.seriesContinuationsSetting == newValue) {
                /* 値変更なし */
                return;
            }

            // 設定値の変更
            settings.seriesContinuationsSetting = newValue;
            settings.save();

            // Turning the option off (1) starts a background deletion of unpurchased content;
            // turning it on (2) deletes nothing.
            if (newValue == 1) {
                /* 未購入コンテンツ削除 */
                if (_notPurchasedContentDeleteAsyncTask == null
                        || _notPurchasedContentDeleteAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                    // A new task is created only when none exists or the previous one is no longer
                    // RUNNING, so repeated toggles during a deletion start no second task. The
                    // task gets the application context, not this activity, so its work is not
                    // tied to this screen's lifetime.
                    _notPurchasedContentDeleteAsyncTask = new NotPurchasedContentDeleteAsyncTask(
                            SettingsActivity.this.getApplicationContext(), null);
                    // THREAD_POOL_EXECUTOR lets the deletion run in parallel instead of queueing
                    // behind other AsyncTasks on the default serial executor.
                    _notPurchasedContentDeleteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                }
            }
            // サマリ反映
            _isUpdateSummary = true;
        }
    };

    /** サムネイルのサイズ切替ボタン _リスナー */
    private final CompoundButton.OnCheckedChangeListener _thumbnailSizeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final AppSettings settings = AppSettings.getInstance(SettingsActivity.this);
            final int newValue = isChecked ? 2 : 1;
            // Uses the same unchanged-value guard as the summary switch. A real change also sets
            // the summary-update flag so the caller refreshes.
            if (settings.thumbnailSize == newValue) {
                /* 値変更なし */
                return;
            }

            // 設定値の変更
            settings.thumbnailSize = newValue;
            settings.save();

            // サマリ反映
            _isUpdateSummary = true;
        }
    };

    /** 利用履歴送信切替 _リスナー */
    private final CompoundButton.OnCheckedChangeListener _sendUsageHistoryCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final AppSettings appSettings = AppSettings.getInstance(SettingsActivity.this);
            final int newValue = isChecked ? 2 : 1;
            // Saves only on a real change and, unlike the display options, does not set the
            // summary-update flag.
            if (appSettings.sendUsageHistorySetting == newValue) {
                /* 値変更なし */
                return;
            }
            appSettings.sendUsageHistorySetting = newValue;
            appSettings.save();
        }
    };

    /**
     * EPUBファイル取込の起動結果を処理します。
     *
     * @param result 起動結果
     */
    private void finishEpubFileImport(final int result) {
        // Result codes 1 and 2 both count as a finished import and only mark the summary for
        // refresh. Any other code, including Activity.RESULT_CANCELED (0), changes nothing.
        switch (result) {
            case 1:
            case 2:
                afterImport();
                break;
            default:
                break;
        }
    }

    /**
     * フォント削除後の処理を行います。
     *
     * @param isEpubFont EPUB用フォントの場合{@code true}
     */
    private void afterFontDeleted(final boolean isEpubFont) {
        // Each font kind refreshes only its own row. The EPUB font row disappears once its files
        // are gone, and the regular font row switches back to its download title.
        if (isEpubFont) {
            setEpubFontLayout();
        } else {
            setFontLayout();
        }
    }

    /**
     * 取り込み完了後の処理を行います。
     */
    private void afterImport() {
        // Only sets the flag. The caller learns about the import when this screen closes through
        // finishActivity.
        _isUpdateSummary = true;
    }

    /**
     * 登録完了後の処理を行います。
     */
    private void afterRegister(@Nullable final Intent intent) {
        // Runs after a successful login or registration. The layout setters below re-read
        // memberStatus, so the rows match the new account state.
        _isUpdateSummary = true;

        /*
         * アカウントレイアウト設定
         */
        setAccountLayout();

        /*
         * 同期日表示設定
         */
        setLastSyncDate();

        setAccountManagementLayout();

        // The count of books to update comes from the child's result. With a null intent or no
        // extra it falls back to 0, and finishActivity later passes it on as
        // EXTRA_UPDATE_CONTENT_NUM.
        _updateContentCount = intent != null ? intent.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0) : 0;

        // Clears the application's closed-context-menu-hint flag after each account change;
        // afterRelease does the same.
        getApp().setClosedContextMenuHint(false);
    }

    /**
     * 解除完了後の処理を行います。
     */
    private void afterRelease() {
        // Mirrors afterRegister for the logged-out state. setLastSyncDate now shows the empty-date
        // text, because isRegistered returns false.
        _isUpdateSummary = true;

        /*
         * アカウントレイアウト設定
         */
        setAccountLayout();

        /*
         * 同期日表示設定
         */
        setLastSyncDate();

        setAccountManagementLayout();

        // After logout no update count is reported, so finishActivity sends 0.
        _updateContentCount = 0;

        getApp().setClosedContextMenuHint(false);

        /* ブート情報をログアウト状態に更新 */
        setBootInfo(3, "", "");
        // カスタムディメンション(ログイン状態)
        String type = getString(R.string.h_custom_login_type_name);
        String value = getString(R.string.h_custom_login_type_value_not_login);
        // Sends the login-type custom dimension with the not-logged-in value.
        sendCustomDimension(type, value);
    }

    /**
     * 登録後の起動結果を処理します。
     *
     * @param result 起動結果
     */
    private void finishRegister(final int result, @Nullable final Intent intent) {
        // Result 1 means registration finished. The account state is refreshed, then the EPUB
        // import opens if the returned intent carries EXTRA_IS_SHOW_EPUB_IMPORT. isShowEpubImport
        // reads the returned data, not the intent this screen sent.
        if (result == 1) {
            afterRegister(intent);
            if (isShowEpubImport(intent)) {
                showEpubImport();
            }
            return;
        }

        // Result 3 hands off to the member registration screen and forwards the EPUB-import flag,
        // so finishMemberRegister can continue to the import afterwards. Any other result is
        // ignored.
        if (result == 3) {
            // Skipped when the activity is destroyed or finishing, so no child is started for a
            // screen that is going away.
            if (!(isDestroyed() || isFinishing())) {
                final Intent memberRegisterIntent = new Intent(SettingsActivity.this, MemberRegisterActivity.class);
                memberRegisterIntent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
                memberRegisterIntent.putExtra("EXTRA_IS_SHOW_EPUB_IMPORT", isShowEpubImport(intent));
                memberRegisterIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                _memberRegisterActivityResultLauncher.launch(memberRegisterIntent);
            }
        }

    }

    /**
     * 設定画面を終了します。
     */
    private void finishSettingActivity() {
        // A registered user returns to the caller with RESULT_OK and the collected flags. An
        // unregistered user is sent to the library screen instead, so those flags are not
        // delivered as a result.
        if (isRegistered()) {
            finishActivity(Activity.RESULT_OK);
            return;
        }
        // The filter condition is preset to the library view before it is passed as an extra.
        final FilterCondition filterCondition = new FilterCondition();
        filterCondition.setLibraryCondition();
        final Intent intent = new Intent(this, LibraryParentActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_FILTER_CONDITION", filterCondition);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing library activity forward instead of
        // stacking a new one, and finish then removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * フォント削除を行います。
     *
     * @param isEpubFont EPUB用フォントの場合{@code true}
     */
    private void fontDelete(final boolean isEpubFont) {
        // Only asks for confirmation. The deletion starts in the positive button handler, and its
        // outcome comes back through onCompleteFontDelete.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        // ダイアログメッセージ
        if (isEpubFont) {
            builder.setMessage(getString(R.string.h_msg_epub_font_delete_confirm));
        } else {
            builder.setMessage(getString(R.string.h_msg_font_delete_confirm));
        }

        // ボタン
        builder.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // A second confirmation is ignored while the task held in _deleteFontTask is still
                // RUNNING.
                if (_deleteFontTask != null && _deleteFontTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING) {
                    return;
                }

                _deleteFontTask = new FontDeleteAsyncTask(SettingsActivity.this, SettingsActivity.this);
                // The EPUB flag is passed as the task argument; onCompleteFontDelete treats
                // FontDeleteResult.isImport as that same flag when choosing which row to refresh.
                _deleteFontTask.execute(isEpubFont);
            }
        });
        builder.setNegativeButton(getString(R.string.h_common_cancel), null);

        // ダイアログ
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 会員登録画面を表示します。
     */
    private void showRegister(final boolean isShowEpubImport) {
        // The guard matters because this can be reached from a dialog button, which may fire after
        // the activity has started finishing.
        if (isDestroyed() || isFinishing()) {
            /*
             * アクティビティ終了
             */
            return;
        }

        // アクティビティ処理
        final Intent intent = new Intent(SettingsActivity.this, RegisterActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        // True only when called from the EPUB-import login dialog; the plain register row passes
        // false.
        intent.putExtra("EXTRA_IS_SHOW_EPUB_IMPORT", isShowEpubImport);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The outcome arrives in handleRegisterActivityResult, then goes to finishRegister.
        _registerActivityResultLauncher.launch(intent);
    }

    /**
     * サービスに登録済みかどうかチェックします。
     *
     * @return 登録済みの場合{@code true}
     */
    private boolean isRegistered() {
        // memberStatus 2 is the only value treated as logged in. The account rows, account
        // management, sync date, screen exit and EPUB import check all depend on it.
        return AppSettings.getInstance(this).memberStatus == 2;
    }

    /**
     * EPUB取り込み画面表示フラグを返します。
     *
     * @param intent 起動インテント
     * @return 表示する場合{@code true}
     */
    private boolean isShowEpubImport(final Intent intent) {
        // A null intent counts as no import request.
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("EXTRA_IS_SHOW_EPUB_IMPORT", false);
    }

    /**
     * EPUB取り込み画面の表示
     */
    private void showEpubImport() {
        if (isDestroyed() || isFinishing()) {
            /*
             * アクティビティ終了
             */
            return;
        }

        // The outcome returns through handleEpubImportActivityResult to finishEpubFileImport.
        final Intent intent = new Intent(SettingsActivity.this, EpubImportActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        _epubImportActivityResultLauncher.launch(intent);
    }

    /**
     * EPUB取り込みが対応していない場合のダイアログ表示
     */
    private void showEpubImportNotSupportDialog() {
        // This dialog has only an OK button, and it just closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // ダイアログメッセージ
        builder.setMessage(getString(R.string.h_msg_settings_epub_import_not_support));

        // ボタン
        builder.setNegativeButton(getString(R.string.h_common_ok), null);

        // ダイアログ
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * EPUB取り込み未登録ダイアログ表示
     */
    private void showEpubImportRegisterDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // ダイアログメッセージ
        builder.setMessage(getString(R.string.h_msg_settings_epub_import_login));

        // ボタン
        builder.setPositiveButton(getString(R.string.h_common_login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Passing true means that after a successful login finishRegister opens the import
                // screen, provided the returned intent carries the flag.
                showRegister(true);
            }
        });
        builder.setNegativeButton(getString(R.string.h_common_cancel), null);

        // ダイアログ
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 端末の外部ファイルディレクトリのパスを連結して取得します。
     *
     * @return パス文字列
     */
    private String getFilesPathForFA() {
        // Builds a diagnostic string for the storage analytics event from the app's external files
        // directories.
        StringBuilder sb;
        // getExternalFilesDirs returns one entry per storage volume; an entry is null when that
        // volume is not currently available.
        File[] paths = getApplicationContext().getExternalFilesDirs(null);
        // With no entries the empty string is returned, and sendEventTrackerSdCardPath then leaves
        // this part out.
        if (paths == null || paths.length == 0) {
            return "";
        }
        sb = new StringBuilder();
        // The label describes the primary external storage only, not each directory listed after
        // it.
        if (Environment.isExternalStorageRemovable()) {
            // リムーバブルの場合
            sb.append(" [Removable]:");
        } else {
            sb.append(" [NotRemovable]:");
        }
        // Every entry, null or blank included, is followed by a comma. Example: a primary
        // directory plus an unmounted card gives " [NotRemovable]:<primary path>,<no-sdcard
        // text>,".
        for (File path : paths) {
            if (path == null) {
                sb.append(getString(R.string.h_event_item_id_no_sdcard_path));
            } else {
                String pathStr = path.getPath();
                // A blank path adds nothing but still gets its comma.
                if (!StringUtils.isBlank(pathStr)) {
                    sb.append(pathStr);
                }
            }
            // カンマで文字列を連結する
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 解除メッセージ表示
     *
     * @param result    結果
     * @param exception 例外
     * @return 解除メッセージ
     */
    private String getReleaseMessage(final int result, DataAccessException exception) {
        // 下位12ビットを取得
        int resultCode = result & 0xfff;
        // resultCode holds only the low 12 bits of result; for example, any result whose low bits
        // are 0x126 gives 294. The outer switch tests the full value, and the auth branch tests
        // the low bits.
        String resultMessage;
        // The first four cases match exact full result values, and each picks its own message
        // resource. Every path builds the final text from DownloadUtil.getErrorMessage or
        // getExceptionMessage, passing that resource string.
        switch (result) {
            case -1873804543:
                resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_network_off)).message;
                break;
            case -1873804542:
                resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_network_outer)).message;
                break;
            case -1870593790:
                resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_connect)).message;
                break;
            case -1869479423:
                // When the task captured an exception, the message comes from the exception
                // instead of from the result code.
                if (exception == null) {
                    resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_user_auth_rel)).message;
                } else {
                    resultMessage = (String) DownloadUtil.getExceptionMessage(SettingsActivity.this, getString(R.string.h_msg_fail_user_auth_rel), exception, "").message;
                }
                break;
            default:
                // The low 12 bits are written out in hexadecimal, and that digit string is read
                // back as a decimal number for the HTTP-status message. Example: resultCode 0x404
                // (1028) becomes "404", then the number 404.
                if (DownloadUtil.isHttpStatusError(result)) {
                    String hex = Integer.toHexString(resultCode);
                    resultMessage = String.format(getString(R.string.h_msg_fail_http_status), StringUtils.parseDecimalOrMinusOne(hex));
                } else if (DownloadUtil.isAuthError(result)) {
                    // Among auth errors, only low bits 294 select the over-authorisation text. The
                    // values 257, 273, 289, 292, 293, 305 and any other value use the user-auth
                    // release text.
                    if (resultCode == 257) {
                        resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_user_auth_rel)).message;
                    } else if (resultCode == 273) {
                        resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_user_auth_rel)).message;
                    } else if (resultCode == 289) {
                        resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_user_auth_rel)).message;
                    } else if (resultCode == 292) {
                        resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_user_auth_rel)).message;
                    } else if (resultCode == 293) {
                        resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_user_auth_rel)).message;
                    } else if (resultCode == 305) {
                        resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_user_auth_rel)).message;
                    } else if (resultCode == 294) {
                        resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_over_auth)).message;
                    } else {
                        resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_user_auth_rel)).message;
                    }
                } else {
                    // Results that are neither HTTP-status nor auth errors also fall back to the
                    // user-auth release text.
                    resultMessage = (String) DownloadUtil.getErrorMessage(SettingsActivity.this, result, getString(R.string.h_msg_fail_user_auth_rel)).message;
                }
                break;
        }
        return resultMessage;
    }

    /**
     * 会員登録画面結果の処理。
     *
     * @param result アクティビティ結果
     */
    private void handleRegisterActivityResult(ActivityResult result) {
        // Results without a data intent are dropped whatever their code, so a child that finishes
        // without returning data leaves this screen unchanged.
        int resultCode = result.getResultCode();
        final Intent intent = result.getData();

        if (intent != null) {
            finishRegister(resultCode, intent);
        }
    }

    /**
     * EPUBファイル取込画面からの起動結果を処理します。
     *
     * @param result アクティビティ結果
     */
    private void handleEpubImportActivityResult(ActivityResult result) {
        // Only the result code matters here; the returned data is not read.
        finishEpubFileImport(result.getResultCode());
    }

    /**
     * 会員登録又はログイン画面からの起動結果を処理します。
     *
     * @param result アクティビティ結果
     */
    private void handleMemberRegisterActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        final Intent intent = result.getData();
        // As with the register result, a missing data intent means the outcome is ignored.
        if (intent != null) {
            finishMemberRegister(resultCode, intent);
        }
    }

    /**
     * 会員登録又はログイン後の起動結果を処理します。
     *
     * @param result アクティビティ結果
     */
    private void finishMemberRegister(final int result, @Nullable final Intent intent) {
        // Only result 1 counts. A cancellation or any other code leaves the rows as they are until
        // the next onResume.
        if (result != 1) {
            return;
        }

        afterRegister(intent);
        if (isShowEpubImport(intent)) {
            showEpubImport();
            return;
        }
        // Without the import follow-up this screen closes at once with RESULT_OK and
        // EXTRA_SHOW_RECOMMEND_VIEW set to true in the result.
        _shouldShowRecommendView = true;
        finishActivity(Activity.RESULT_OK);
    }

    /**
     * 同期日を表示します(UIスレッドで実行)。
     *
     * @param lastSyncDate 同期日表示文字列
     */
    private void setSyncDateTextOnUi(String lastSyncDate) {
        // Touches a view, so it must run on the main thread; loadLastSyncDateInBackground posts it
        // there.
        getAQuery().id(R.id.h_settings_sync_date_value_view).text(lastSyncDate);
    }

    /**
     * 同期日を取得して表示を依頼します(バックグラウンドスレッドで実行)。
     *
     * @param post UIスレッドのHandler
     */
    private void loadLastSyncDateInBackground(Handler post) {
        // Starts from an empty string, so an unregistered user, a null snapshot or a blank stored
        // date all end in the h_settings_sync_date_empty text.
        String lastSyncDate = "";
        if (isRegistered()) {
            // BookUtil.getSettings runs off the main thread here, on the thread created by
            // setLastSyncDate, which starts a new thread on each call (onResume, afterRegister,
            // afterRelease).
            SettingsSnapshot snapshot = BookUtil.getSettings(SettingsActivity.this);
            if (snapshot != null) {
                lastSyncDate = snapshot.displayLastSyncDate;
            }
        }
        if (StringUtils.isBlank(lastSyncDate)) {
            lastSyncDate = getString(R.string.h_settings_sync_date_empty);
        }
        // Copied into an effectively final local because the lambda cannot capture the reassigned
        // lastSyncDate.
        String finalLastSyncDate = lastSyncDate;
        post.post(() -> setSyncDateTextOnUi(finalLastSyncDate));
    }

    /**
     * 同期日を表示します。
     */
    private void setLastSyncDate() {
        // UI更新はメインスレッドで行うため、ハンドラを使う
        final Handler handler = new Handler(Looper.getMainLooper());
        // 同期日の取得は別スレッドで行う
        new Thread(() -> loadLastSyncDateInBackground(handler)).start();
    }

    /**
     * バージョンを表示します。
     */
    private void setVersion() {
        // The version label is refreshed on each resume from the installed package's version name.
        getAQuery().id(R.id.h_settings_version_value_view)
                .text(DeviceUtils.getAppVersionName(SettingsActivity.this));
    }

    /**
     * 戻るボタンの処理を設定します。
     */
    private void onBackPressedCallback() {
        // Registered with this activity as lifecycle owner, so the dispatcher uses the callback
        // only while the activity is at least started and drops it when the activity is destroyed.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A back press is swallowed while a viewer is being launched. Otherwise it takes
                // the same exit as the toolbar navigation icon.
                if (isLaunchingViewer()) {
                    return;
                }
                finishSettingActivity();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * アカウントレイアウトを設定します。
     */
    private void setAccountLayout() {
        // アカウントレイアウト
        if (isRegistered()) {
            // ログイン済み
            getAQuery().id(R.id.h_settings_layout_register).getView().setVisibility(View.GONE);
            // Exactly one of the register and release rows is visible, depending on isRegistered.
            getAQuery().id(R.id.h_settings_layout_release).getView().setVisibility(View.VISIBLE);
        } else {
            // ログイン未
            getAQuery().id(R.id.h_settings_layout_register).getView().setVisibility(View.VISIBLE);
            getAQuery().id(R.id.h_settings_layout_release).getView().setVisibility(View.GONE);
        }
    }

    /**
     * アカウント管理レイアウトを設定します。
     */
    private void setAccountManagementLayout() {
        // The web app build always hides account management; other builds show it only when logged
        // in.
        if (!EBookShelfApplication.isAppForWeb()) {
            // ログイン済み
            if (isRegistered()) {
                getAQuery().id(R.id.h_settings_layout_section_account_management).getView().setVisibility(View.VISIBLE);
            } else {
                // ログイン未済
                getAQuery().id(R.id.h_settings_layout_section_account_management).getView().setVisibility(View.GONE);
            }
        }
        else {
            // Web用アプリの場合は表示しない
            getAQuery().id(R.id.h_settings_layout_section_account_management).getView().setVisibility(View.GONE);
        }
    }

    /**
     * 同期レイアウトを設定します。
     */
    private void setSync() {
        final AppSettings settings = AppSettings.getInstance(this);
        final SwitchCompat compat = (SwitchCompat) getAQuery().id(R.id.h_settings_sync_check_view).getView();
        // Stored value 2 checks the switch, and any other value leaves it unchecked. setChecked
        // fires _syncCheckedChangeListener only if the state changes, and that listener then saves
        // the same value back.
        if (settings.readingSyncSetting == 2) {
            // 同期する
            compat.setChecked(true);
        } else {
            // 同期しない
            compat.setChecked(false);
        }
    }

    /**
     * サマリレイアウトを設定します。
     */
    private void setSummary() {
        final AppSettings settings = AppSettings.getInstance(this);
        final SwitchCompat compat = (SwitchCompat) getAQuery().id(R.id.h_settings_summary_check_view).getView();
        // A refresh that changes the switch state calls _summaryCheckedChangeListener, which
        // returns early because the stored value already matches.
        if (settings.summarySetting == 2) {
            // 表示する
            compat.setChecked(true);
        } else {
            // 表示しない
            compat.setChecked(false);
        }
    }

    /**
     * 連載作品の続き表示の設定状態を表示します。
     */
    private void setSeriesContinuations() {
        final AppSettings settings = AppSettings.getInstance(this);
        final SwitchCompat compat = (SwitchCompat) getAQuery().id(R.id.h_settings_series_continuations_check_view).getView();
        // Same pattern for the series option; its listener's early return keeps this refresh from
        // starting a deletion.
        if (settings.seriesContinuationsSetting == 2) {
            // 表示する
            compat.setChecked(true);
        } else {
            // 表示しない
            compat.setChecked(false);
        }
    }

    /**
     * サムネイルのサイズの設定状態を表示します。
     */
    private void setThumbnailSize() {
        final AppSettings settings = AppSettings.getInstance(this);
        final SwitchCompat compat = (SwitchCompat) getAQuery().id(R.id.h_settings_thumbnail_size_check_view).getView();
        // Same pattern for thumbnail size: 2 is on, and any other value is off.
        if (settings.thumbnailSize == 2) {
            // オン
            compat.setChecked(true);
        } else {
            // オフ
            compat.setChecked(false);
        }
    }

    /**
     * 保存先レイアウトを設定します。
     */
    private void setSave() {
        final AppSettings settings = AppSettings.getInstance(this);
        // The save row is made visible every time this runs, on each resume.
        getAQuery().id(R.id.h_settings_layout_save).getView().setVisibility(View.VISIBLE);
        // Any storage type other than USER_MEMORY is labelled as SD card.
        if (settings.storageType == StorageType.USER_MEMORY) {
            // ユーザーメモリ
            getAQuery().id(R.id.h_settings_save_value_view).getTextView().setText(getString(R.string.h_common_save_user_memory));
        } else {
            // SDカード
            getAQuery().id(R.id.h_settings_save_value_view).getTextView().setText(getString(R.string.h_common_save_sdcard));
        }
    }

    /**
     * 利用履歴送信の設定状態を表示します。
     */
    private void setSendUsageHistory() {
        final AppSettings appSettings = AppSettings.getInstance(this);
        final SwitchCompat sendUsageHistorySwitchView = (SwitchCompat) getAQuery().id(R.id.h_settings_send_usage_history_check_view)
                .getView();
        // Only 2 checks the switch; its listener skips unchanged values, so this refresh saves
        // nothing.
        if (appSettings.sendUsageHistorySetting == 2) {
            // 送信する
            sendUsageHistorySwitchView.setChecked(true);
        } else {
            // 送信しない
            sendUsageHistorySwitchView.setChecked(false);
        }
    }

    /**
     * フォントレイアウトを設定します。
     */
    private void setFontLayout() {
        // The regular font row shows either its download title or its delete title, never both,
        // depending on whether the font files are present.
        if (isFontDownloaded(false)) {
            getAQuery().id(R.id.h_settings_font_download_title_view).getView().setVisibility(View.GONE);
            getAQuery().id(R.id.h_settings_font_delete_title_view).getView().setVisibility(View.VISIBLE);
        } else {
            getAQuery().id(R.id.h_settings_font_download_title_view).getView().setVisibility(View.VISIBLE);
            getAQuery().id(R.id.h_settings_font_delete_title_view).getView().setVisibility(View.GONE);
        }
    }

    /**
     * フォントがダウンロードされているかチェックします。
     *
     * @param isEpubFont EPUB用フォントの場合{@code true}
     * @return フォントがダウンロードされている場合{@code true}
     */
    private boolean isFontDownloaded(final boolean isEpubFont) {
        // ContentIntegrity.create selects the regular or EPUB font checker, and the presence of
        // that checker's files decides the result.
        final ContentIntegrity checker = ContentIntegrity.create(isEpubFont);
        return checker.hasContentFiles(this);
    }

    /**
     * EPUB用フォント表示するレイアウトを設定します。
     */
    private void setEpubFontLayout() {
        // The EPUB font row appears only when EPUB font files exist, because its click only offers
        // deletion.
        if (isFontDownloaded(true)) {
            getAQuery().id(R.id.h_settings_layout_epub_font).getView().setVisibility(View.VISIBLE);
        } else {
            getAQuery().id(R.id.h_settings_layout_epub_font).getView().setVisibility(View.GONE);
        }
    }

    /**
     * 指定した文字列の一部にクリック可能なリンクを設定したSpannableStringを生成して返します。
     *
     * @param originalString  元の文字列
     * @param linkReplaceTarget ヘルプリンクに置き換える箇所の文字列
     * @param onClickListener クリック時処理
     * @return SpannableStringオブジェクト
     */
    private SpannableString createSpannableLinkString(final String originalString, final String linkReplaceTarget, final ClickableSpan onClickListener) {
        // start and end stay 0 when the target is not found. That gives a zero-length span, so no
        // text is clickable.
        int start = 0;
        int end = 0;
        // The link target is compiled as a regular expression, so characters with regex meaning in
        // that string act as pattern syntax. Only the first match is linked.
        Pattern p = Pattern.compile(linkReplaceTarget);
        Matcher m = p.matcher(originalString);
        // リンク対象文字列の位置を検索する（マッチしない場合は0,0のまま）
        if (m.find()) {
            start = m.start();
            end = m.end();
        }

        final SpannableString spannableString = new SpannableString(originalString);
        // SPAN_INCLUSIVE_INCLUSIVE also covers text inserted at either edge. The span only
        // receives taps when the TextView uses LinkMovementMethod, which onClickSave sets.
        spannableString.setSpan(onClickListener, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * プッシュ通知設定画面を表示します。
     */
    private void showPushSettings() {
        // Reached from the push row and also straight from onCreate when the launch intent asks
        // for push settings.
        Intent intent = new Intent(SettingsActivity.this, PushSettingsActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * フォントダウンロード完了時の処理を行います。
     *
     * @param result ダウンロード結果
     */
    @Override
    public void afterFontDownloaded(BaseDownloadTask.TaskState result) {
        // The download outcome is carried in TaskState.priority. 0 means success and refreshes the
        // font row; any other value becomes a failure message through the inherited
        // getFontDownloadFailMessage.
        int resultCode = result.priority;
        if (resultCode == 0) {
            setFontLayout();
            return;
        }
        showAlertMessage(getFontDownloadFailMessage(resultCode));
    }

    /**
     * 結果を設定して画面を終了します。
     */
    @Override
    public void finishActivity(final int result) {
        // Overrides Activity.finishActivity(int), which the platform defines by request code; here
        // the int is the result code. All three collected fields are always written, so the caller
        // receives false, 0 and false when nothing changed.
        final Intent intent = new Intent();
        intent.putExtra("EXTRA_UPDATE_SUMMARY", _isUpdateSummary); // サマリを更新するかどうか
        intent.putExtra("EXTRA_UPDATE_CONTENT_NUM", _updateContentCount); // アップデートする本の数
        intent.putExtra("EXTRA_SHOW_RECOMMEND_VIEW", _shouldShowRecommendView);

        // setResult must come before finish, or the caller would not receive this intent.
        setResult(result, intent);
        finish();
    }

    /**
     * フォント削除タスク処理完了時応答。
     *
     * @param result {@link FontDeleteAsyncTask}にて返された結果
     */
    @Override
    public void onCompleteFontDelete(FontDeleteAsyncTask.FontDeleteResult result) {
        // 0 means the deletion succeeded; the flag then selects which row is refreshed.
        if (result.getResult() == 0) {
            afterFontDeleted(result.isImport());
            return;
        }
        // The failure text also depends on the flag: one message for the EPUB font, one for the
        // regular font.
        if (result.isImport()) {
            showAlertMessage(getString(R.string.h_msg_epub_font_fail_delete));
        } else {
            showAlertMessage(getString(R.string.h_msg_font_fail_delete));
        }
    }

    /**
     * 解除実行完了時応答。
     *
     * @param resultInfo 実行結果
     */
    @Override
    public void onCompleteRelease(AbstractProgressRunnableTask.ResultInfo resultInfo) {
        int result = resultInfo.getResult();

        // 0 means logout succeeded; any other value is an error code for getReleaseMessage.
        if (result == 0) {
            // Clears the web view bundle stored on the application object before the success
            // message and the screen refresh.
            getApp().setWebViewBundle(null);
            showAlertMessage(getString(R.string.h_msg_release_success));

            afterRelease();
        } else {
            // The non-zero result, together with any exception the task captured, is turned into
            // user text by getReleaseMessage.
            String msg = getReleaseMessage(result, resultInfo.getBookshelfException());
            showAlertMessage(msg);
        }
    }

    /**
     * ライセンス画面を表示します。
     *
     * @param view タップされたView
     */
    public void onClickLicense(final View view) {
        final Intent intent = new Intent(SettingsActivity.this, LicenseActivity.class);
        // Each child screen receives this screen's number (10, set in onCreate) as EXTRA_ACTIVITY.
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * プライバシーポリシー画面を表示します。
     *
     * @param view タップされたView
     */
    public void onClickPrivacyPolicy(final View view) {
        final Intent intent = new Intent(SettingsActivity.this, OnlinePageActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        // EXTRA_TYPE 2 is passed here; the content licence row passes 4 and the SD-card help link
        // passes 3.
        intent.putExtra("EXTRA_TYPE", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 本文ライセンス画面を表示します。
     *
     * @param view タップされたView
     */
    public void onClickContentLicense(final View view) {
        final Intent intent = new Intent(SettingsActivity.this, OnlinePageActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        // Same online page screen as the privacy policy, with EXTRA_TYPE 4.
        intent.putExtra("EXTRA_TYPE", 4);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * ログイン又は会員登録画面を表示します。
     *
     * @param view タップされたView
     */
    public void onClickRegister(final View view) {
        // A plain login from the account row, so no EPUB import follows.
        showRegister(false);
    }

    /**
     * フォントのダウンロード又は削除を行います。
     *
     * @param view タップされたView
     */
    public void onClickFont(final View view) {
        // The same row downloads the regular font when it is absent and offers deletion when it is
        // present; setFontLayout shows which title applies.
        if (isFontDownloaded(false)) {
            fontDelete(false);
        } else {
            // フォントをダウンロードする
            DownloadParams param = new DownloadParams();
            param.deviceType = getString(R.string.h_device_type);
            // Type "2" and the font URL resource describe the download. fontDownload is inherited
            // and reports back through afterFontDownloaded.
            param.type = "2";
            param.url = getString(R.string.h_url_font);
            fontDownload(param);
        }
    }

    /**
     * EPUB用フォント削除を行います。
     *
     * @param view タップされたView
     */
    public void onClickEpubFont(final View view) {
        // No download branch is needed, because the EPUB font row is visible only when those files
        // exist.
        fontDelete(true);
    }

    /**
     * EPUBファイル取込画面を表示します。
     *
     * @param view タップされたView
     */
    public void onClickImport(final View view) {
        // The checks run in order: device support first, then login. An unsupported device never
        // sees the login prompt.
        if (!isSupportImport()) {
            showEpubImportNotSupportDialog();
            return;
        }
        if (!isRegistered()) {
            showEpubImportRegisterDialog();
            return;
        }
        // Reached only when import is supported and the user is logged in.
        showEpubImport();
    }

    public void onClickPush(View view) {
        // Same launch as the push-settings request in onCreate.
        showPushSettings();
    }

    /**
     * 退会画面を表示します。
     *
     * @param view タップされたView
     */
    public void onClickWithdrawal(View view) {
        final Intent intent = new Intent(SettingsActivity.this, WithdrawalActivity.class);
        // Withdrawal opens as a plain child screen with no result handler. Any account change
        // shows up through the refresh in onResume.
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * EPUB取り込みに対応しているかチェックします。
     *
     * @return 対応している場合は{@code true}を返す
     */
    private boolean isSupportImport() {
        // Android11以上は、EPUB取り込み用のパスが取得できる場合のみ対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 (API 30) and later, import is offered only when NetUtils returns a
            // non-blank EPUB path; earlier versions always allow it.
            String epubPath = NetUtils.epubPath(getApplicationContext());
            return !StringUtils.isBlank(epubPath);
        }
        return true;
    }


    /**
     * アプリのレビュー画面を表示します。
     *
     * @param view タップされたView
     */
    public void onClickReview(View view) {
        /*
         * googlePlayを開く。
         */
        transitionHontoInGooglePlay();

        // After opening the store page, records review selection value 1 for the current user id
        // on the application object.
        AppSettings appSettings = AppSettings.getInstance(this);
        EBookShelfApplication globalInfo = getApp();
        globalInfo.setReviewDisplaySelectItem(appSettings.userId, 1);

        // A review event is sent on each tap, whether or not the store page opened.
        sendEventTracker(getString(R.string.h_event_content_type_app_review_usage),
                getString(R.string.h_event_item_id_app_review));
    }

    public void onClickSync(final View view) {
        // Tapping the row flips the switch. The registered OnCheckedChangeListener then stores the
        // new value, so row taps and switch taps share one save path.
        final SwitchCompat compat = (SwitchCompat) getAQuery().id(R.id.h_settings_sync_check_view).getView();
        compat.setChecked(!compat.isChecked());
    }

    public void onClickSummary(final View view) {
        // Flipping goes through _summaryCheckedChangeListener, which saves and sets the
        // summary-update flag.
        final SwitchCompat compat = (SwitchCompat) getAQuery().id(R.id.h_settings_summary_check_view).getView();
        compat.setChecked(!compat.isChecked());
    }

    public void onClickSeriesContinuations(final View view) {
        // Flipping to off starts the unpurchased-content deletion inside the listener.
        final SwitchCompat compat = (SwitchCompat) getAQuery().id(R.id.h_settings_series_continuations_check_view).getView();
        compat.setChecked(!compat.isChecked());
    }

    public void onClickThumbnailSize(final View view) {
        // The saved value comes from _thumbnailSizeCheckedChangeListener.
        final SwitchCompat compat = (SwitchCompat) getAQuery().id(R.id.h_settings_thumbnail_size_check_view).getView();
        compat.setChecked(!compat.isChecked());
    }

    public void onClickSendUsageHistory(final View view) {
        // The saved value comes from _sendUsageHistoryCheckedChangeListener.
        final SwitchCompat switchView = (SwitchCompat) getAQuery().id(R.id.h_settings_send_usage_history_check_view).getView();
        switchView.setChecked(!switchView.isChecked());
    }

    public void onClickSave(final View view) {
        // settings is captured by the dialog's click handler, which changes storageType on this
        // instance and saves it.
        final AppSettings settings = AppSettings.getInstance(this);

        // 値入力
        // メモリ領域とSDカードを表示するようにする
        final SaveSettingAdapter adapter = new SaveSettingAdapter(SettingsActivity.this);
        // Adapter positions are fixed: 0 is user memory and 1 is SD card, matching checkedItem and
        // which below.
        adapter.add(new SaveItem(getString(R.string.h_common_save_user_memory)));
        adapter.add(new SaveItem(getString(R.string.h_common_save_sdcard)));

        // 保存先パス取得
        String userMemoryStoragePass = HttpClientFactory.getUserMemoryPath(this);
        // A blank path disables the matching option through setSaveSettingAdapterItemState. A
        // blank SD-card path also switches the dialog message to the help-link text.
        String externalStoragePass = BridgeFileUtils.getExternalStoragePath(SettingsActivity.this);

        // 値表示状態設定
        setSaveSettingAdapterItemState(adapter, 0, userMemoryStoragePass);
        setSaveSettingAdapterItemState(adapter, 1, externalStoragePass);

        final int checkedItem;
        // Any stored type other than USER_MEMORY preselects the SD card option.
        if (settings.storageType == StorageType.USER_MEMORY) {
            // チェック箇所を設定
            checkedItem = 0;
        } else {
            checkedItem = 1;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogRadioButtonTheme);
        builder.setTitle(getString(R.string.h_save_title));
        builder.setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Choosing an option writes the type, relabels the row, logs an event, saves and
                // closes the dialog. Picking the option already selected repeats the same steps.
                if (which == 0) {
                    // ユーザーメモリ
                    settings.storageType = StorageType.USER_MEMORY;
                    SettingsActivity.this.getAQuery().id(R.id.h_settings_save_value_view).getTextView()
                            .setText(getString(R.string.h_common_save_user_memory));
                    sendEventTracker(getString(R.string.h_event_content_type_save_sdcard_destination),
                            getString(R.string.h_common_save_user_memory));
                } else {
                    // SDカード
                    settings.storageType = StorageType.SD_CARD;
                    SettingsActivity.this.getAQuery().id(R.id.h_settings_save_value_view).getTextView()
                            .setText(getString(R.string.h_common_save_sdcard));
                    sendEventTracker(getString(R.string.h_event_content_type_save_sdcard_destination),
                            getString(R.string.h_common_save_sdcard));
                }
                // Persists the change made to the settings instance captured above.
                settings.save();
                dialog.dismiss();
            }
        });

        // SDカードに関する説明メッセージを設定する
        final ViewGroup container = (ViewGroup) findViewById(R.id.h_settings_save_message);
        // Inflated with the container only for layout parameters (attachToRoot false), because
        // setView makes it part of the dialog.
        final View relaxView = getLayoutInflater().inflate(R.layout.h_settings_save_message, container, false);
        TextView sdcardTextView = (TextView) relaxView.findViewById(R.id.h_settings_save_text_related_to_sdcard);
        builder.setView(relaxView);
        // パスが取れない場合エラーメッセージ出力
        if (StringUtils.isBlank(externalStoragePass)) {
            // With no SD-card path the message includes a help link, which needs
            // LinkMovementMethod to respond to taps.
            sdcardTextView.setText(getNoSaveSdcardMessage());
            sdcardTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            sdcardTextView.setText(R.string.h_save_sdcard_attention_message);
        }

        // イベント通知：保存先
        sendEventTrackerSdCardPath(externalStoragePass);
        // Tapping outside cancels the dialog without changing the setting.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * A usable SD-card path is sent as it is; only a blank one is replaced by a diagnostic string.
     */
    private void sendEventTrackerSdCardPath(String sdCardPath) {
        StringBuilder remoableEventItemBuilder = new StringBuilder();
        // Example: with both environment variables unset and a single non-removable files
        // directory, the value becomes "<no-sdcard text>:: [NotRemovable]:<path>,".
        if (StringUtils.isBlank(sdCardPath)) {
            /*予備領域のパス取得*/
            String secondaryPath = getStoragePath("SECONDARY_STORAGE");

            /*拡張領域のパス取得*/
            String removablePath = getStoragePath("EXTERNAL_REMOVABLE_SDCARD");
            /*どちらもパスがない場合*/
            if (StringUtils.isBlank(secondaryPath) && StringUtils.isBlank(removablePath)) {
                /*パスなし*/
                remoableEventItemBuilder.append(getString(R.string.h_event_item_id_no_sdcard_path));
            } else {
                /*取得できたパスを追加*/
                if (!StringUtils.isBlank(secondaryPath)) {
                    // When both paths exist they are joined with no separator.
                    remoableEventItemBuilder.append(secondaryPath);
                }
                if (!StringUtils.isBlank(removablePath)) {
                    remoableEventItemBuilder.append(removablePath);
                }

            }

            /*送信文字列の区切り付与*/
            remoableEventItemBuilder.append("::");

            /*外部ファイルディレクトリのパスを追加*/
            String filesPathForFA = getFilesPathForFA();
            // Blank external-directory text adds nothing, leaving the string ending in "::".
            if (!StringUtils.isBlank(filesPathForFA)) {
                remoableEventItemBuilder.append(filesPathForFA);
            }
            /*パスの値更新*/
            sdCardPath = remoableEventItemBuilder.toString();
        }
        // Sent every time the storage dialog opens, before it is shown.
        sendEventTracker(getString(R.string.h_event_content_type_save_sdcard), sdCardPath);
    }

    /**
     * SDカードに保存できない場合のヘルプリンク付きメッセージを返します。
     *
     * @return メッセージ文字列
     */
    private SpannableString getNoSaveSdcardMessage() {
        // Builds the SD-card error text with the help word made clickable. If the help word does
        // not appear in the message, nothing is clickable.
        return createSpannableLinkString(
                getString(R.string.h_save_sdcard_error_message),
                getString(R.string.h_common_help),
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // The intent uses the application context, but startActivity resolves to
                        // this activity, so no new-task flag is needed.
                        Intent intent = new Intent(getApplicationContext(), OnlinePageActivity.class);
                        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
                        intent.putExtra("EXTRA_TYPE", 3);
                        startActivity(intent);
                    }
                });
    }

    /**
     * storageの取得パスを返します。
     *
     * @param storageName パスを取得する環境変数名
     * @return パス文字列
     */
    private String getStoragePath(String storageName) {
        // Reads an environment variable. A missing or blank value returns the empty string, which
        // callers test with isBlank.
        String storagePath = System.getenv(storageName);

        if (StringUtils.isBlank(storagePath)) {
            return "";
        }
        // Example: SECONDARY_STORAGE set to /mnt/ext on a removable volume gives
        // "[SECONDARY_STORAGE]:/mnt/ext,removable ". A non-removable volume gets no suffix.
        StringBuffer path = new StringBuffer("[");
        path.append(storageName);
        path.append("]:");
        path.append(storagePath);

        File target = new File(storagePath);
        try {
            // isExternalStorageRemovable(File) throws IllegalArgumentException when the path is
            // not on a known storage device. That case gets the error suffix instead of aborting
            // the event.
            if (Environment.isExternalStorageRemovable(target)) {
                path.append(EVENT_LABEL_STORAGE_REMOVABLE);
            }
        } catch (IllegalArgumentException e) {
            // ストレージとして判定できない場合に発生する
            path.append(EVENT_LABEL_STORAGE_ERROR);
        }

        return path.toString();
    }

    /**
     * ログアウトボタンの制御を行います。
     *
     * @param view タップされたView
     */
    public void onClickRelease(final View view) {
        // Goes straight to the confirmation dialog in release.
        release();
    }

    /**
     * ログアウト(解除)処理を行います。
     */
    private void release() {
        // Confirmation only. The release task runs after the positive button and reports to
        // onCompleteRelease.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.h_msg_logout_confirm));
        builder.setPositiveButton(getString(R.string.h_common_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // A tap while the previous release task is RUNNING is ignored.
                if (_releaseTask != null && _releaseTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING) {
                    return;
                }

                _releaseTask = new ReleaseAsyncTask(SettingsActivity.this, SettingsActivity.this);
                _releaseTask.execute();
            }
        });
        builder.setNegativeButton(getString(R.string.h_common_cancel), null);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 画面作成時処理。
     *
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initialize, which looks up views and binds click
        // handlers by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_settings);
        // Screen number 10 is what child intents receive as EXTRA_ACTIVITY through
        // getCurrentActivityNumber.
        setCurrentActivityNumber(10);
        // Registers download target 1 with the inherited download handling before any font
        // download can start.
        addAllowDownloadTarget(1);
        setInsets(findViewById(R.id.root_settings), findViewById(R.id.settings_status_bar_placeholder));
        initialize();
        Intent intent = getIntent();
        // When opened for push settings, that screen launches at once and the save-settings extra
        // is not checked, so the two extras never both act.
        boolean isShowPushSettings = intent.getBooleanExtra("EXTRA_IS_SHOW_PUSH_SETTINGS", false);
        if (isShowPushSettings) {
            showPushSettings();
            return;
        }

        // EXTRA_IS_SHOW_SAVE_SETTINGS opens the storage dialog at once, as if the save row were
        // tapped. onResume has not run yet, so the row labels are filled in afterwards.
        if (intent.getBooleanExtra("EXTRA_IS_SHOW_SAVE_SETTINGS", false)) {
            View view = getAQuery().id(R.id.h_settings_layout_save).getView();
            onClickSave(view);
        }
    }

    /**
     * Toolbarの初期化
     */
    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
        setToolbar(toolbar);
        toolbar.setTitle(R.string.h_toolbar_title_settings);
        // Navigation type 2 goes to the inherited toolbar setup. The icon's click below takes the
        // same exit path as the back callback.
        setToolbarNavigationType(2);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same viewer-launch guard as the back callback, so both exits ignore taps
                // during a launch.
                if (isLaunchingViewer()) {
                    return;
                }
                finishSettingActivity();
            }
        });
    }

    /**
     * 初期化します。
     */
    private void initialize() {
        // Toolbar
        initializeToolbar();

        // ログイン又は会員登録ボタン
        getAQuery().id(R.id.h_settings_layout_register).clicked(this, "onClickRegister");
        // ログアウト
        getAQuery().id(R.id.h_settings_layout_release).clicked(this, "onClickRelease");
        // 同期チェック
        getAQuery().id(R.id.h_settings_layout_sync).clicked(this, "onClickSync");
        // サマリチェック
        getAQuery().id(R.id.h_settings_layout_summary).clicked(this, "onClickSummary");
        // 連載作品の続き表示
        getAQuery().id(R.id.h_settings_layout_series_continuations)
                .clicked(this, "onClickSeriesContinuations");

        // サムネイルのサイズの設定
        getAQuery().id(R.id.h_settings_layout_thumbnail_size)
                .clicked(this, "onClickThumbnailSize");
        // 保存先
        getAQuery().id(R.id.h_settings_layout_save).clicked(this, "onClickSave");
        // フォント
        getAQuery().id(R.id.h_settings_layout_font).clicked(this, "onClickFont");
        // EPUB用フォント削除
        getAQuery().id(R.id.h_settings_layout_epub_font).clicked(this, "onClickEpubFont");
        // EPUBファイル取り込み
        getAQuery().id(R.id.h_settings_layout_import).clicked(this, "onClickImport");
        // プッシュ通知設定
        getAQuery().id(R.id.h_settings_layout_push).clicked(this, "onClickPush");
        // プライバシーポリシー
        getAQuery().id(R.id.h_settings_layout_privacy_policy).clicked(this, "onClickPrivacyPolicy");
        // 本文ライセンス
        getAQuery().id(R.id.h_settings_layout_content_license).clicked(this, "onClickContentLicense");
        // 利用履歴送信
        getAQuery().id(R.id.h_settings_layout_send_usage_history)
                .clicked(this, "onClickSendUsageHistory");
        // ライセンス
        getAQuery().id(R.id.h_settings_layout_license).clicked(this, "onClickLicense");
        // レビュー投稿
        getAQuery().id(R.id.h_settings_layout_review).clicked(this, "onClickReview");
        // 退会
        getAQuery().id(R.id.h_settings_layout_withdrawal).clicked(this, "onClickWithdrawal");

        // 同期切替ボタン
        SwitchCompat compat;
        // The rows above are bound by method name strings, so renaming a public onClick handler
        // breaks its row without a compile error. Switch listeners are attached once here; all but
        // the sync listener return early on unchanged values, so the refresh in onResume saves
        // nothing.
        compat = (SwitchCompat) getAQuery().id(R.id.h_settings_sync_check_view).getView();
        compat.setOnCheckedChangeListener(_syncCheckedChangeListener);

        // サマリ切替ボタン
        compat = (SwitchCompat) getAQuery().id(R.id.h_settings_summary_check_view).getView();
        compat.setOnCheckedChangeListener(_summaryCheckedChangeListener);
        // 連載作品の続き表示切替ボタン
        compat = (SwitchCompat) getAQuery().id(R.id.h_settings_series_continuations_check_view).getView();
        compat.setOnCheckedChangeListener(_seriesContinuationsCheckedChangeListener);

        // サムネイルのサイズ切替ボタン
        compat = (SwitchCompat) getAQuery().id(R.id.h_settings_thumbnail_size_check_view).getView();
        compat.setOnCheckedChangeListener(_thumbnailSizeCheckedChangeListener);
        // 利用履歴送信切替
        compat = (SwitchCompat) getAQuery().id(R.id.h_settings_send_usage_history_check_view).getView();
        compat.setOnCheckedChangeListener(_sendUsageHistoryCheckedChangeListener);

        // Back handling is registered last, after the toolbar, so both exits are set up during
        // onCreate.
        onBackPressedCallback();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // The settings rows are re-read from AppSettings and the file system on every resume, so
        // changes made in child screens such as login, withdrawal or font download show up on
        // return.
        super.onResume();
        // アカウント
        setAccountLayout();
        // 同期
        setSync();
        // サマリ
        setSummary();
        // 連載作品の続き表示
        setSeriesContinuations();
        // サムネイルのサイズ
        setThumbnailSize();
        // 保存先
        setSave();
        // フォント
        setFontLayout();
        // EPUB用フォント
        setEpubFontLayout();
        // 同期日
        setLastSyncDate();
        // 利用履歴送信設定
        setSendUsageHistory();
        // バージョン
        setVersion();
        // アカウント管理
        setAccountManagementLayout();

        // 画面トラッキング送信
        String screen = getString(R.string.h_screen_name_settings);
        // A screen event is sent on every resume, including returns from child screens.
        sendScreenTracker(screen);
    }

    /**
     * SaveSettingAdapterの項目の使用可否を設定します。
     * パスが空の場合は使用不可にします。
     * @param adapter  アダプタ
     * @param position インデックス
     * @param enabled  保存先のパス
     */
    private void setSaveSettingAdapterItemState(SaveSettingAdapter adapter, int position, String enabled){
        // A blank path disables the item at that position, and any other value enables it, so both
        // states are set explicitly each time the dialog is built.
        if (StringUtils.isBlank(enabled)) {
            // 使用不可状態
            adapter.setEnabled(position, false);
        } else {
            adapter.setEnabled(position, true);
        }
    }
}
