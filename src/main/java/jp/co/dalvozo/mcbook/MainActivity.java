/*
 * Runs the reading screen: it reads launch options from the intent, prepares a content cache,
 * opens a document session, builds the page view with its menus and media players, and saves the
 * reading position and settings when paused. Start-up is a chain of MainHandler messages. onCreate
 * posts 3 (cache preparation) and 1 (initViews), initViews posts 4 when pendingResume is already
 * set, and 4, 5, 7 and 9 each post the next until openContent wires up the SheetView. Failures are
 * posted as message 255 with a result code, which becomes the activity result and may raise an
 * alert before the activity finishes. Inner listener classes turn anchor taps, media events, draw
 * requests and file-table lookups into calls on the activity's shared fields. onDestroy releases
 * the sessions, deletes the temporary files and ends the process.
 */
package jp.co.dalvozo.mcbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.media.MediaPlay;
import jp.co.dalvozo.mcbook.media.VideoMediaView;
import media.sheet.SheetMediaView;
import jp.co.dalvozo.mcbook.preferences.Bookmark;
import jp.co.dalvozo.mcbook.preferences.Content;
import jp.co.dalvozo.mcbook.preferences.Highlighter;
import jp.co.dalvozo.mcbook.sheet.FastForwardView;
import jp.co.dalvozo.mcbook.sheet.PageIndicatorView;
import jp.co.dalvozo.mcbook.sheet.SeparationImageView;
import jp.co.dalvozo.mcbook.sheet.SheetTapAreaRatioView;
import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mcbook.sheet.TopLayerView;
import jp.co.dalvozo.mcbook.widget.AccessibilityEventRunnable;
import jp.co.dalvozo.mcbook.widget.AudioMenuView;
import jp.co.dalvozo.mcbook.widget.BottomPageSelectorView;
import jp.co.dalvozo.mcbook.widget.BottomSettingView;
import jp.co.dalvozo.mcbook.widget.DictionaryPopupView;
import jp.co.dalvozo.mcbook.widget.FirstLaunchView;
import jp.co.dalvozo.mcbook.widget.FloatWindowController;
import jp.co.dalvozo.mcbook.widget.FloatWindowView;
import jp.co.dalvozo.mcbook.widget.SelectMenuView;
import jp.co.dalvozo.mcbook.widget.StoreInductionView;
import jp.co.dalvozo.mccimportepub.MCCImportEPUB;
import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.mecl.BitmapUtils;
import jp.co.dalvozo.mecl.Bookform;
import jp.co.dalvozo.mecl.MeCL;
import jp.co.dalvozo.mecl.SheetDrawUtils;
import jp.co.dalvozo.mecl.SheetGaijiInfo;
import jp.co.dalvozo.mecl.SheetImgInfo;
import jp.co.dalvozo.mecl.SheetInfo;
import jp.co.dalvozo.mecl.SheetVideoInfo;
import jp.co.dalvozo.mecl.ViewerInfo;

import unnamed.AnalyticsLogger;
import unnamed.AnchorEventListener;
import unnamed.AnchorIndex;
import unnamed.ContentSource;
import unnamed.BookContext;
import unnamed.BookshelfStore;
import unnamed.CommonSettingsTable;
import unnamed.ContentLoader;
import unnamed.ContentReader;
import unnamed.ContentSettings;
import unnamed.ContentSettingsTable;
import unnamed.ContentTableCallback;
import unnamed.DatabaseUtils;
import unnamed.DeviceUtils;
import unnamed.MCBookUtils;
import unnamed.DownloadTask;
import unnamed.DownloadUtil;
import unnamed.ErrorLogger;
import unnamed.FileIndex;
import unnamed.FlipDirectionSource;
import unnamed.FontSettings;
import unnamed.GroupIndex;
import unnamed.LabeledCount;
import unnamed.LayerHolder;
import unnamed.LoaderInfo;
import unnamed.Mark;
import unnamed.MccFileTable;
import unnamed.MediaPlayback;
import unnamed.NodoDrawHelper;
import unnamed.PageController;
import unnamed.PageIndex;
import unnamed.PanelController;
import unnamed.PathUtils;
import unnamed.BridgeFileUtils;
import unnamed.SearchUrlTemplates;
import unnamed.SharedHelpers;
import unnamed.SheetEventListener;
import unnamed.SheetParams;
import unnamed.SheetTapArea;
import unnamed.SheetUserData;
import unnamed.SpeechReader;
import unnamed.SqlBuilder;
import unnamed.SvgLinkIndex;
import unnamed.SvgLinkTable;
import unnamed.VolumeRecord;
import unnamed.StringUtils;
import unnamed.UiController;

/**
 * The activity implements the page, touch, seek bar, click, page controller and store induction
 * callbacks itself. openContent registers it on the SheetView for pre-draw, page updates, touches
 * and animations. initViews registers it on the bottom page selector and the store induction view.
 */
public class MainActivity extends BaseActivity implements
        SheetView.PageUpdateListener, SheetView.PreDrawListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
        PageController.Listener,
        StoreInductionView.StoreInductionListener {

    /**
     * These are single shared animation objects. Each user sets a 150 ms duration right before
     * starting one, and for fadeOut also attaches a fresh listener, because the same instance is
     * reused for every splash fade.
     */
    public static final AlphaAnimation fadeIn;
    public static final AlphaAnimation fadeOut;

    /**
     * Black overlay that applyBrightness adds to the root layout for brightness values under 128.
     * dimOverlayAttached records whether it is already in the layout, so it is added only once.
     */
    public View dimOverlay;
    /**
     * Cache-building task started by prepareContent. The wrapped progress listener clears this
     * field on its first report. onPause (when finishing) and closeContent cancel the task if it
     * is still set.
     */
    public BookCacheTask conversionTask;
    public View nightModeOverlay;
    /**
     * Created in onCreate only when there is a content URI and the ENABLE_SHOT_BUTTON extra is
     * true. Its presence makes the snapshot menu item visible, and it receives every page update.
     */
    public SnapshotExporter snapshotHelper = null;
    public boolean systemUiChecked = false;
    public boolean reloadRequested = false;
    public boolean paused = false;
    /**
     * 327680 is the result code of a normal session, and onPause saves the reading state only
     * while the field still holds it. Message 255 or setResultCode replace it with an error or
     * close code, which finishWithResult later passes to setResult.
     */
    public int resultCode = 327680;
    public String cachePath = null;
    public String contentId = null;
    public ViewerSettingsApplier viewerState = null;
    public ContentSource licenseState = null;
    /**
     * Stays -1 until message 5 sets it to 0. While it is negative, getContentDirPath returns null,
     * getContentSize2 returns 0, and reloadBookmarks and reloadHighlighters do nothing.
     */
    public int subContentIndex = -1;
    /**
     * Directory name taken from the first loader entry in message 5. Audio and video paths are
     * built as the temporary directory, then this name, then "/Audio/" or "/Video/", then the file
     * name.
     */
    public String contentSubDir = null;
    public Uri contentUri = null;
    public final MCBookViewerOptions launchParams = new MCBookViewerOptions();
    public Toolbar toolbar = null;
    /**
     * Records whether the toolbar should be visible, so show and hide tasks are posted only when
     * the state changes. setupToolbar reads it to restore visibility after it rebuilds the
     * toolbar.
     */
    public boolean toolbarShown = false;
    public SheetView sheetView = null;
    public FloatWindowController popupHost = null;
    public BottomSettingView bottomSettingView = null;
    public BottomPageSelectorView bottomPageSelector = null;
    public SelectMenuView selectMenuView = null;
    public DictionaryPopupView dictionaryPopup = null;
    public AudioMenuView audioMenuView = null;
    public SeparationImageView separationImageView = null;
    public FirstLaunchView firstLaunchView = null;
    public StoreInductionView storeInductionView = null;
    public View progressView = null;
    public View statusBarPlaceholder = null;
    public BookContext contentData = null;
    public PageIndex sectionInfo = null;
    /**
     * Set only for bundled or sideloaded content whose font settings list more than one section.
     * When both are present, the first section is the main text and positions in the second are
     * shown in the floating window.
     */
    public FontSettings.Section firstSection = null;
    public FontSettings.Section secondSection = null;
    /**
     * Table of contents built by openIndex for the sub-content index stored in cachedLinkPosition.
     * It is rebuilt when that index changes or the array is null.
     */
    public LinkInfo[] linkInfos = null;
    public int cachedLinkPosition = -1;
    public MediaPlay mediaPlayer = null;
    public VideoMediaView videoView = null;
    public SpeechReader speechReader = null;
    public ReaderSession fontConfig = null;
    /**
     * Kept in memory alongside the stored copy. addBookmark and removeBookmarks update both;
     * reloadBookmarks and request 3 replace the list. onPrepareOptionsMenu and toggleBookmark scan
     * it against the visible text range.
     */
    public ArrayList<Bookmark> bookmarks = new ArrayList<>();
    public ArrayList<Highlighter> highlighters = new ArrayList<>();
    /**
     * Created in openContent. pageStack holds text positions, and position is the cursor into it
     * that pushHistory and the history button move.
     */
    public PageHistory historyStack = null;
    public Toast toast = null;
    /**
     * pendingResume and layoutReady coordinate initViews with the document opening in message 4.
     * loadPending tells openContent to send message 0 to the sheet's own handler once the content
     * is loaded.
     */
    public boolean pendingResume = false;
    public boolean layoutReady = false;
    public boolean loadPending = false;
    public boolean contentLoaded = false;
    /**
     * Set true in openContent together with a runnable posted 3000 ms later. Every page update
     * sets it back to false.
     */
    public boolean autoHideScheduled = false;
    public final UiController uiController = new UiController();
    /**
     * Makes closeContent run only once. The first call releases the session and restarts cache
     * preparation; later calls return false, and callers treat that as a final failure and report
     * an error.
     */
    public boolean closing = false;
    /**
     * Set after finish() so that MainHandler drops every message still queued.
     */
    public boolean finishing = false;
    public String searchWord = "";
    /**
     * menuMode chooses which menu onCreateOptionsMenu builds: 0 for the normal options menu, 1 for
     * the text selection menu. actionBarMode is the style last applied to the action bar, -1
     * before any. hideMenus acts only in mode 0 and hideSelectionMenu only in mode 1.
     */
    public int menuMode = 0;
    public int actionBarMode = -1;
    public AnalyticsLogger shareHelper = null;
    public boolean rotationPending = false;

    /**
     * Registered in onStart and removed in onStop on API 35 and later. It forwards the recording
     * state to setResultCode.
     */
    public final Consumer<Integer> screenRecordingCallback;
    {
        screenRecordingCallback = this::setResultCode;
    }

    public final ActivityCallbackImpl loadCallback = new ActivityCallbackImpl(this);
    public SettingChangedReceiver settingReceiver = null;
    /**
     * Posts the start-up chain, errors and finish requests. MainHandler keeps only a weak
     * reference to this activity.
     */
    public final MainHandler handler = new MainHandler(this);
    public String contentPath = null;
    /**
     * SVG link table whose key matched the last type 9 anchor tap. It is reset to null at the
     * start of each such tap that has link data.
     */
    public SvgLinkTable currentGroup = null;

    public final class SheetEventsAdapter implements SheetEventListener {
        public final MainActivity activity = MainActivity.this;
    }

    public final SheetEventListener sheetEventListener = new SheetEventsAdapter();

    /**
     * Handles taps on anchors by their attribute type and returns true when the tap was consumed.
     * Types 1, 2, 3, 4, 6, 7 and 8 always return true, type 9 only when a link area was hit, and
     * any other type returns false.
     */
    public final AnchorEventListener anchorListener = new AnchorEventListener() {
        public final boolean onAnchorClick(View view, AnchorInfo anchorInfo, float f, float f1) {
            switch (anchorInfo.getAttrType()) {
                case 1: {
                    // Internal link. A leading "#" is removed, so "#note3" is looked up as
                    // "note3", first in the primary anchors and then in the secondary ones. When
                    // the text is null or no anchor matches, textPos stays 0 and the jump goes to
                    // the start of the text.
                    String attrText = anchorInfo.getAttrText();
                    AnchorIndex.Anchor anchor = null;
                    int textPos = 0;

                    if (attrText != null) {
                        if (attrText.startsWith("#")) {
                            attrText = attrText.substring(1);
                        }

                        if (contentData != null) {
                            if (contentData.primaryAnchors != null) {
                                anchor = contentData.primaryAnchors.find(attrText);
                            }

                            if (anchor == null && contentData.secondaryAnchors != null) {
                                anchor = contentData.secondaryAnchors.find(attrText);
                            }

                            if (anchor != null) {
                                textPos = anchor.position;
                            }
                        }
                    }

                    moveToTextPosition(textPos, -1);
                    return true;
                }

                case 2: {
                    // Types 2, 3 and 4 open nothing directly. They ask for confirmation first, and
                    // the listener given to showConfirmDialog receives the attribute text and acts
                    // only when Yes is pressed.
                    String attrText = anchorInfo.getAttrText();
                    String message = String.format(getString(R.string.mor_alert_connect_to_site));
                    showConfirmDialog(message, new ShareUrlClickListener(MainActivity.this, attrText));
                    return true;
                }

                case 3: {
                    String attrText = anchorInfo.getAttrText();
                    String message = String.format(getString(R.string.mor_alert_create_new_mail));
                    showConfirmDialog(message, new MailToClickListener(MainActivity.this, attrText));
                    return true;
                }

                case 4: {
                    String attrText = anchorInfo.getAttrText();
                    String message = String.format(getString(R.string.mor_alert_dial_the_number));
                    showConfirmDialog(message, new DialNumberListener(MainActivity.this, attrText));
                    return true;
                }

                case 6: {
                    String attrText = anchorInfo.getAttrText();
                    // Only texts starting with "audio:" are played. "audio:track1.mp3" becomes
                    // "track1.mp3", which audioPathFromTable maps to a prepared file path. The
                    // playback rate is reset to 1.0 before each start, so a rate set earlier does
                    // not carry over.
                    String s = "audio:";
                    if (attrText.startsWith(s)) {
                        if (mediaPlayer != null) {
                            mediaPlayer.setPlaybackRate(1.0f);
                            String substring = attrText.substring(s.length());
                            String audioPath = contentTableCallback.audioPathFromTable(substring);
                            mediaPlayer.play(audioPath, 0, false, -1);
                        }
                    }
                    return true;
                }

                case 7: {
                    // Footnote link: the attribute text is the key of a note in the page index.
                    // With a second section, the note opens in the floating window at its start
                    // position. Without one, the tapped SheetView itself jumps to the note after
                    // the main sheet's head is pushed onto the history.
                    if (sectionInfo != null) {
                        String attrText = anchorInfo.getAttrText();
                        PageIndex.Note note = sectionInfo.entries.get(attrText);
                        if (note != null) {
                            if (secondSection != null) {
                                int start = note.start;
                                if (popupHost != null) {
                                    hideMenus();

                                    // Collapse the expanded audio menu before the footnote window opens
                                    boolean isShown = false;
                                    if (audioMenuView != null && audioMenuView.isShown()) {
                                        View expand = audioMenuView.findViewById(R.id.mor_layout_audio_menu_expand);
                                        if (expand != null && expand.getVisibility() == View.VISIBLE) {
                                            isShown = true;
                                        }
                                    }

                                    if (isShown) {
                                        audioMenuView.collapse();
                                    }
                                    // showPage receives the note's start, -1 for no selection end,
                                    // and the note itself. moveToTextPosition calls it the same
                                    // way but passes a real selection end.
                                    popupHost.showPage(start, -1, note);
                                }
                            } else if (view instanceof SheetView) {
                                SheetView targetView = (SheetView) view;
                                pushHistory(sheetView.getTextPositionHead());
                                targetView.jumpToText(note.start, true);
                            }
                        }
                    }
                    return true;
                }

                case 8: {
                    // Video link. The file URI is the temporary directory, "/", the content
                    // directory, "/" and the attribute text, opened in SimpleVideoActivity.
                    String absolutePath = CacheUtils.getTemporaryDir(MainActivity.this, contentId).getAbsolutePath();
                    String dirPath = getContentDirPath();
                    String attrText = anchorInfo.getAttrText();
                    Intent intent = new Intent(MainActivity.this, SimpleVideoActivity.class);
                    intent.setData(Uri.parse(absolutePath + "/" + dirPath + "/" + attrText));
                    MainActivity.this.startActivity(intent);
                    return true;
                }

                case 9: {
                    // Image-map link. The first eight characters of the attribute text are dropped
                    // and the rest is matched against column0 of the SVG link entries; the first
                    // equal entry supplies the area table.
                    String areaKey = anchorInfo.getAttrText().substring(8);
                    SvgLinkIndex.Entry[] groupIndex = contentData != null ? contentData.svgLinks : null;
                    SvgLinkTable.Area matchedArea = null;

                    if (groupIndex != null) {
                        currentGroup = null;

                        SvgLinkIndex.Entry[] groupEntries = groupIndex;
                        if (groupEntries != null) {
                            for (int i = 0; i < groupEntries.length; i++) {
                                SvgLinkIndex.Entry entry = groupEntries[i];
                                if (TextUtils.equals(areaKey, entry.column0)) {
                                    currentGroup = entry.linkTable;
                                    break;
                                }
                            }
                        }

                        if (currentGroup != null) {
                            SvgLinkTable.Area[] groupAreaArray = currentGroup.areas;

                            if (groupAreaArray != null) {
                                // Areas are scanned from last to first, so a later area wins where
                                // areas overlap, and areas with negative width or height are
                                // skipped. Bounds are inclusive: an area at x 10, y 20 with size
                                // 30 by 40 matches a tap at (40, 60).
                                for (int i = groupAreaArray.length - 1; i >= 0; --i) {
                                    SvgLinkTable.Area groupArea = groupAreaArray[i];

                                    if (groupArea != null) {
                                        float width = groupArea.width;
                                        if (width >= 0) {
                                            float height = groupArea.height;
                                            if (height >= 0) {
                                                float left = groupArea.x;
                                                float top = groupArea.y;
                                                if (f >= left && f <= left + width
                                                        && f1 >= top && f1 <= top + height) {
                                                    matchedArea = groupArea;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (matchedArea != null) {
                        // The matched area is handled by calling onAnchorClick again with the
                        // area's target as the attribute text. For id 1 the target must exist in
                        // the secondary anchors, otherwise nothing happens. Ids 2, 3, 4, 6, 7 and
                        // 8 are re-dispatched directly. A hit returns true even when its id is not
                        // handled.
                        int type = matchedArea.id;
                        switch (type) {
                            case 1: {
                                AnchorIndex.Anchor anchor = null;
                                AnchorIndex anchors = contentData.secondaryAnchors;
                                if (anchors != null) {
                                    anchor = anchors.find(matchedArea.target);
                                }
                                if (anchor != null) {
                                    onAnchorClick(view, new AnchorInfo(matchedArea.target, matchedArea.id, anchor.position), 0.0F, 0.0F);
                                }
                                break;
                            }

                            case 2:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                            case 8:
                                onAnchorClick(view, new AnchorInfo(matchedArea.target, type, 0), 0.0F, 0.0F);
                                break;

                            default:
                                break;
                        }
                        return true;
                    }
                    break;
                }

                default:
                    break;
            }

            return false;
        }
    };

    public final class PanelBridge implements PanelController {
        public final MainActivity activity = MainActivity.this;
    }

    public final PanelController panelController = new PanelBridge();

    /**
     * Reacts to start, completion and error events from both the audio player and the video view,
     * which openContent registers with the same instance.
     */
    public final class MediaErrorHandler implements MediaPlayback.MediaEventListener {
        public final MainActivity activity = MainActivity.this;

        @Override
        public void onStarted(MediaPlayback playback) {
            // Only type 1 playback updates the audio menu. Type 1 is the type whose errors show
            // the audio failure alert in onError.
            if (playback.getType() == 1) {
                logEvent(
                        getString(R.string.mor_fa_content_play_sound),
                        getString(R.string.mor_fa_id_play_sound_start));
                if (audioMenuView != null) {
                    audioMenuView.updateControls();
                    AudioMenuView audioMenu = audioMenuView;
                    View expand;
                    boolean restartAutoHide;
                    // If the menu is already visible and expanded with no hide pending, it is left
                    // as it is. In every other case it is expanded (no animation) and a hide is scheduled 3 s
                    // later.
                    if (audioMenu.getVisibility() == View.VISIBLE
                            && (expand = audioMenu.findViewById(R.id.mor_layout_audio_menu_expand)) != null
                            && expand.getVisibility() == View.VISIBLE && !audioMenu.hideScheduled) {
                        restartAutoHide = false;
                    } else {
                        // Any queued hide is cancelled first, so a timer from an earlier start
                        // cannot hide the freshly expanded menu.
                        audioMenu.removeCallbacks(audioMenu.hideTask);
                        audioMenu.hideScheduled = false;
                        audioMenu.expand(false);
                        restartAutoHide = true;
                    }
                    // Pause is enabled on every start. onCompleted disables it again when playback
                    // ends without a next track.
                    audioMenu.findViewById(R.id.mor_btn_audio_menu_pause).setEnabled(true);
                    if (audioMenu.getVisibility() != View.VISIBLE) {
                        audioMenu.setVisibility(View.VISIBLE);
                        audioMenu.startAnimation(AnimationUtils.loadAnimation(
                                audioMenu.getContext(), R.anim.mor_fade_in));
                    }
                    if (restartAutoHide) {
                        audioMenu.removeCallbacks(audioMenu.hideTask);
                        audioMenu.postDelayed(audioMenu.hideTask, 3000L);
                        audioMenu.hideScheduled = true;
                    }
                    // The page menus and settings panel are closed, so the audio menu is the only
                    // control shown while playback starts. The audio icons drawn on the sheet are
                    // refreshed afterwards.
                    hideMenus();
                    hideBottomSetting();
                }
                SheetMediaView dialogSet = sheetView.progressLayer;
                if (dialogSet != null) {
                    dialogSet.updateAudioIcons();
                }
            }
        }

        @Override
        public void onCompleted(MediaPlayback playback) {
            if (playback.getType() == 1) {
                // A looping track that is not in continuous mode restarts from the beginning with
                // the same path and text number. The menu is left as it is.
                if (playback.isCompleted() && playback.isLooping() && !playback.isContinuous()) {
                    playback.play(playback.getPath(), 0, true, playback.getTextNo());
                    return;
                }

                // Find the next audio file of the table while continuous playback is on
                String nextContentName = null;
                if (playback.isCompleted() && playback.isContinuous()) {
                    // The table is searched for the entry whose path, built the way audioPath
                    // builds it, equals the finished file, and the next entry's original name is
                    // played. Finishing entry 2 of 5 plays entry 3; finishing entry 5, or a file
                    // not in the table, ends playback.
                    String audioFile = playback.getPath();
                    MccFileTable mccFileTable = contentData.mccFiles;
                    MccFileTable.MccFileEntry[] mccFiles;

                    if (mccFileTable != null && (mccFiles = mccFileTable.items) != null) {
                        int index = -1;
                        for (int i = 0; i < mccFiles.length; ++i) {
                            String tempPath = CacheUtils.getTemporaryDir(MainActivity.this, contentId).getAbsolutePath();
                            String audioPath = contentSubDir + "/Audio/" + mccFiles[i].originalFileName;

                            if (TextUtils.equals(audioFile, tempPath + "/" + audioPath)) {
                                index = i;
                                break;
                            }
                        }

                        if (index >= 0 && index + 1 < mccFiles.length) {
                            nextContentName = mccFiles[index + 1].originalFileName;
                        }
                    }
                }

                if (nextContentName != null) {
                    playback.play(contentTableCallback.audioPathFromTable(nextContentName), 0, false, -1);
                } else {
                    // Without a next track, the pending auto-hide is cancelled, pause is disabled
                    // and the menu fades out.
                    AudioMenuView audioMenu = audioMenuView;
                    if (audioMenu != null) {
                        audioMenu.removeCallbacks(audioMenu.hideTask);
                        audioMenu.hideScheduled = false;

                        View pauseBtn = audioMenu.findViewById(R.id.mor_btn_audio_menu_pause);
                        pauseBtn.setEnabled(false);

                        if (audioMenu.getVisibility() == View.VISIBLE) {
                            audioMenu.setVisibility(View.INVISIBLE);
                            audioMenu.startAnimation(AnimationUtils.loadAnimation(
                                    audioMenu.getContext(), R.anim.mor_fade_out));
                        }
                    }
                }

                SheetMediaView dialogSet = sheetView.progressLayer;
                if (dialogSet != null) {
                    dialogSet.updateAudioIcons();
                }
            }
        }

        @Override
        public void onError(MediaPlayback playback, int errorCode) {
            // Chooses the alert text by playback type. Type 2 uses the video failure text unless
            // the error code is -38, which returns at once without stopping. Type 1 uses the audio
            // failure text except for one code, which logs an event and shows a toast instead.
            // Other types show nothing, and the playback is stopped whenever the method does not
            // return early.
            int type = playback.getType();
            String caption;

            if (type != 1) {
                if (type == 2) {
                    if (errorCode == -38) {
                        return;
                    }
                    caption = getString(R.string.mor_alert_video_failed);
                } else {
                    caption = null;
                }
            } else {
                if (errorCode != 9758603) {
                    caption = getString(R.string.mor_alert_audio_failed);
                } else {
                    logEvent(
                            getString(R.string.mor_fa_content_play_sound),
                            getString(R.string.mor_fa_id_play_sound_set_rate_failure));
                    showToast(getString(R.string.mor_toast_audio_set_rate), null);
                    caption = null;
                }
            }

            if (caption != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(caption);
                builder.setPositiveButton(R.string.mor_ok, null);
                builder.create().show();
            }
            playback.stop();
        }
    }

    public final MediaPlayback.MediaEventListener mediaEventListener = new MediaErrorHandler();

    public final VideoMediaView.VideoMediaViewCallback videoCallback = new VideoMediaView.VideoMediaViewCallback() {};

    public final SheetDrawUtils.SheetDrawCallback drawCallback = new SheetDrawUtils.SheetDrawCallback() {
        @Override
        public final void drawAlternateImage(Canvas canvas, Rect rect, SheetDrawUtils.SheetDrawParams sheetDrawParams) {
            // Draws a placeholder image centred in the area of an image that cannot be shown. The
            // bitmap is decoded once and kept in a static field shared by all draws; if decoding
            // fails, nothing is drawn.
            if (NodoDrawHelper.cachedBitmap == null) {
                NodoDrawHelper.cachedBitmap = BitmapUtils.decodeResource(
                        MainActivity.this.getResources(), R.drawable.mor_ng);

                if (NodoDrawHelper.cachedBitmap == null) {
                    return;
                }
            }

            Rect dst = new Rect();
            // The placeholder is a square whose side is the smallest of the rect's width, its
            // height and the bitmap width. A 200 by 100 rect with a 64-pixel bitmap gets a
            // 64-pixel square centred on the rect; a 40 by 30 rect gets a 30-pixel one. The
            // corners are then mapped through the draw parameters.
            int pt = Math.min(Math.min(rect.width(), rect.height()), NodoDrawHelper.cachedBitmap.getWidth());
            Rect src = new Rect(
                    0, 0, NodoDrawHelper.cachedBitmap.getWidth(), NodoDrawHelper.cachedBitmap.getHeight());

            dst.left = sheetDrawParams.getDrawPositionX(rect.centerX() - pt / 2);
            dst.top = sheetDrawParams.getDrawPositionY(rect.centerY() - pt / 2);
            dst.right = sheetDrawParams.getDrawPositionX(rect.centerX() - pt / 2 + pt);
            dst.bottom = sheetDrawParams.getDrawPositionY(rect.centerY() - pt / 2 + pt);

            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(NodoDrawHelper.cachedBitmap, src, dst, paint);
        }

        @Override
        public final byte[] getGaijiByteArray(SheetGaijiInfo sheetGaijiInfo) {
            return PageImageLoader.loadGaiji(
                    licenseState, contentData, sheetGaijiInfo.getpImgFile());
        }

        @Override
        public final byte[] getImageByteArray(SheetImgInfo info, int orientation) {
            Rect rect;
            byte[] res;
            // Picks the loader by group mode. Mode 1 fits the image to its rect's width and
            // height, 2 takes the closest width, and 3 selects by index using the orientation. Any
            // other mode tries a figure first and falls back to the closest width when that
            // returns null.
            int groupmode = info.getGroupmode();

            if (groupmode != 1) {
                if (groupmode == 2) {
                    res = PageImageLoader.loadImageClosestWidth(
                            licenseState, contentData, info.getpImgFile());
                } else if (groupmode != 3) {
                    res = PageImageLoader.loadFigure(
                            licenseState, contentData, info.getpImgFile());
                    if (res == null) {
                        res = PageImageLoader.loadImageClosestWidth(
                                licenseState, contentData, info.getpImgFile());
                    }
                } else {
                    res = PageImageLoader.loadImageByIndex(
                            licenseState, contentData, info.getpImgFile(), orientation);
                }
            } else {
                rect = info.getImgRect();
                res = PageImageLoader.loadImageFitSize(
                        licenseState,
                        contentData,
                        info.getpImgFile(),
                        rect.width(),
                        rect.height());
            }
            return res;
        }

        @Override
        public final byte[] getVideoPosterByteArray(SheetVideoInfo sheetVideoInfo) {
            // Posters use the same figure-then-closest-width fallback. A sheet video without a
            // poster file gives null.
            String pPosterFile = sheetVideoInfo.getpPosterFile();
            if (pPosterFile != null) {
                byte[] b = PageImageLoader.loadFigure(licenseState, contentData, pPosterFile);
                if (b == null) {
                    b = PageImageLoader.loadImageClosestWidth(
                            licenseState, contentData, pPosterFile);
                }
                return b;
            } else {
                return null;
            }
        }
    };

    /**
     * Maps media file names to paths under this content's temporary directory. The table lookups
     * prepare the stored file before handing out its path.
     */
    public final class ContentTableAdapter implements ContentTableCallback {
        public final MainActivity activity = MainActivity.this;
        @Override
        public String audioPath(String fname) {
            // Builds the path without any lookup: the temporary directory, "/", contentSubDir,
            // "/Audio/" and the given name.
            String parentDir = CacheUtils.getTemporaryDir(MainActivity.this, contentId).getAbsolutePath();
            String audioPath = contentSubDir + "/Audio/" + fname;
            return parentDir + "/" + audioPath;
        }

        @Override
        public String audioPathFromTable(String fname) {
            // Looks up the original name in the MCC file table to get the stored file name. It
            // then passes the cache and temporary directories and the relative stored path to
            // decryptFile, and returns the path under the requested name rather than the stored
            // one. Returns null when the table is missing or has no such name.
            String fileName = null;
            MccFileTable mccFileTable = contentData.mccFiles;
            if (mccFileTable != null) {
                MccFileTable.MccFileEntry fileObj = mccFileTable.itemMap.get(fname);
                if (fileObj != null) {
                    fileName = fileObj.mccFileName;
                }
            }

            if (fileName != null) {
                File cacheDir = CacheUtils.getCacheDir(MainActivity.this, contentId);
                File tmpDir = CacheUtils.getTemporaryDir(MainActivity.this, contentId);

                String relativePath = contentSubDir + "/Audio/" + fileName;
                CacheUtils.decryptFile(viewerState.meclSession, cacheDir, tmpDir, relativePath);
                return audioPath(fname);
            } else {
                return null;
            }
        }

        @Override
        public String videoPathFromTable(String fname) {
            // Works like audioPathFromTable but uses the file index and the Video directory. Again
            // the returned path uses the requested name.
            String fileName = null;
            FileIndex fileIndex = contentData.fileIndex;
            if (fileIndex != null) {
                FileIndex.FileEntry fileObj = fileIndex.mItemMap.get(fname);
                if (fileObj != null) {
                    fileName = fileObj.mccFileName;
                }
            }

            if (fileName != null) {
                File cacheDir = CacheUtils.getCacheDir(MainActivity.this, contentId);
                File tmpDir = CacheUtils.getTemporaryDir(MainActivity.this, contentId);

                String relativePath = contentSubDir + "/Video/" + fileName;
                CacheUtils.decryptFile(viewerState.meclSession, cacheDir, tmpDir, relativePath);
                String parentDir = CacheUtils.getTemporaryDir(MainActivity.this, contentId).getAbsolutePath();

                String videoPath = contentSubDir + "/Video/" + fname;
                return parentDir + "/" + videoPath;
            } else {
                return null;
            }
        }
    }

    public final ContentTableCallback contentTableCallback = new ContentTableAdapter();

    public final class SelectMenuListener implements SelectMenuView.SelectMenuViewCallback {
        public final MainActivity activity = MainActivity.this;
    }

    public final SelectMenuView.SelectMenuViewCallback selectMenuCallback = new SelectMenuListener();

    public final OuterActivityHolder contentFileCallback = new OuterActivityHolder(this);

    public final class MainActivityDictionaryListener implements DictionaryPopupView.DictionaryPopupListener {
        public final MainActivity activity = MainActivity.this;
    }

    public final DictionaryPopupView.DictionaryPopupListener dictionaryListener = new MainActivityDictionaryListener();

    public final class MainActivityFirstLaunchListener implements FirstLaunchView.Callback {
        public final MainActivity activity = MainActivity.this;

        /** The guide has faded out: it leaves the screen. */
        public final void onFirstLaunchFinished() {
            View guide = firstLaunchView;
            if (guide != null && guide.getParent() instanceof ViewGroup) {
                ((ViewGroup) guide.getParent()).removeView(guide);
            }
            firstLaunchView = null;
        }
    }

    /**
     * False until the first page update. The menu key, search and saveReadingState do nothing
     * before it.
     */
    public boolean sheetShown = false;
    /**
     * Index into Bookmark.colorValues for the next bookmark, cycling through 0 to 9. -1 means it
     * has not yet been derived from the existing bookmarks.
     */
    public int bookmarkColorIndex = -1;
    public final OuterActivityRef sheetUserDataCallback = new OuterActivityRef(this);
    /**
     * coverBitmap is decoded once in message 7 and shown by splashImage, which is inserted just
     * below splashView. splashShown stops the image from being added twice.
     */
    public Bitmap coverBitmap = null;
    public ImageView splashImage = null;
    public boolean splashShown = false;
    public View splashView = null;
    public boolean dimOverlayAttached = false;

    static {
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeOut = new AlphaAnimation(1.0f, 0.0F);
    }

    @Override
    public final void onPageUpdated(SheetView view, int sheetNo, int firstTextNo, int lastTextNo) {
        // Called after each page is laid out. It reveals the sheet on the first call, then keeps
        // the splash, the page selector, the options menu and the snapshot helper in step with the
        // new page.
        View currentSheet = sheetView;
        if (currentSheet == null) {
            return;
        }

        if (!sheetShown) {
            // The sheet is displayed for the first time
            currentSheet.setVisibility(View.VISIBLE);
            UiController controller = uiController;
            // The hide pattern used throughout: clear hidePending, cancel any queued hideRunnable
            // and queue it again after a delay. Here the delay is 0, so the system bars are hidden
            // as soon as the first page appears.
            controller.hidePending = false;
            Runnable hideRunnable = controller.hideRunnable;
            Handler uiHandler = controller.handler;
            uiHandler.removeCallbacks(hideRunnable);
            uiHandler.postDelayed(hideRunnable, 0L);

            ContentSettings settings = viewerState.displaySettings;
            // The first-launch guide is added above the other views with the menus open. The flag
            // in the display settings is cleared so the guide appears only once for these
            // settings.
            if (settings.instructionHonto) {
                firstLaunchView = new FirstLaunchView(this);
                firstLaunchView.setCallback(new MainActivityFirstLaunchListener());
                View rootLayout = findViewById(R.id.mor_root_layout);
                if (rootLayout instanceof ViewGroup) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                    ((ViewGroup) rootLayout).addView(firstLaunchView, params);
                }
                showMenus();
                settings.instructionHonto = false;
            }
        }

        this.autoHideScheduled = false;
        this.sheetShown = true;
        // The splash cover fades out over 150 ms and the inflated splash view is removed outright.
        // Both checks run on every update but have nothing to do once the splash is gone.
        if (this.splashImage != null && this.splashShown) {
            Animation animation = fadeOut;
            animation.setAnimationListener(new AnimationEndListener(this));
            animation.setDuration(150L);
            this.splashImage.startAnimation(animation);
        }
        if (this.splashView != null) {
            ((FrameLayout) findViewById(R.id.mor_root_layout)).removeView(this.splashView);
            this.splashView = null;
        }

        // The seek bar is moved to the displayed text position and the history and edge buttons
        // are refreshed, so buttons disabled in onClick reflect the new page.
        BottomPageSelectorView selector = this.bottomPageSelector;
        if (selector != null) {
            PageController pageController = selector.pageController;
            if (pageController != null) {
                selector.pageSelector.setProgress(pageController.getDisplayTextPosition());
            }
            this.bottomPageSelector.refreshState();
            this.bottomPageSelector.updateHistoryButton(this.historyStack);
            this.bottomPageSelector.updateEdgeButtons();
        }

        final ActionBar actionBar = this.getDelegate().getSupportActionBar();

        // While the normal menu is showing, the options menu is rebuilt so the bookmark item's
        // icon and title match the new page.
        if (actionBar != null
                && actionBar.isShowing()
                && this.actionBarMode == 0) {
            this.getDelegate().invalidateOptionsMenu();
        }

        if (this.snapshotHelper != null) {
            this.snapshotHelper.onPageUpdated(
                    view,
                    sheetNo,
                    firstTextNo,
                    lastTextNo);
        }
    }

    /**
     * Treats head and tail as an inclusive text range. Bookmarks inside it are removed, with a
     * confirmation when there are two or more. With none inside, a bookmark is added at head
     * unless 100 already exist, in which case an alert is shown. For head 1200 and tail 1450,
     * bookmarks at 1200 and 1450 both match and trigger the dialog; a null list goes straight to
     * addBookmark.
     */
    public final void toggleBookmark(int head, int tail) {
        if (bookmarks == null) {
            addBookmark(head);
            return;
        }

        final ArrayList<Bookmark> matched = new ArrayList<>();
        int size = bookmarks.size();
        for (int i = 0; i < size; ++i) {
            Bookmark bookmark = bookmarks.get(i);
            int position = bookmark.position;
            if (position < head || position > tail) {
                continue;
            }
            matched.add(bookmark);
        }

        if (matched.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.mor_remove_bookmark_title);
            builder.setMessage(R.string.mor_remove_bookmark_warning);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.mor_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    removeBookmarks(matched);
                }
            });
            builder.setNegativeButton(R.string.mor_cancel, new NoOpDialogClickListener());
            builder.create().show();
        } else if (matched.size() == 1) {
            removeBookmarks(matched);
        } else if (bookmarks.size() < 100) {
            addBookmark(head);
        } else {
            showAlertDialog(getString(R.string.mor_regist_bookmark_max), R.string.mor_close);
        }
    }

    public final String getContentDirPath() {
        // Returns the directory of the current sub-content. It returns null while subContentIndex
        // is negative or after closeContent has dropped the session.
        if (subContentIndex < 0) {
            return null;
        }

        MeclSession reader = viewerState.meclSession;
        if (reader == null) {
            return null;
        }
        return reader.getViewerInfo().getContentDir(subContentIndex);
    }

    public final void applyBrightness(int brightness) {
        // Stores the value, then dims the screen with black at alpha 128 - brightness: 100 gives
        // alpha 28 and 0 gives 128. Any value of 128 or more removes the overlay and drops it, so
        // the next dimming call creates a new one.
        viewerState.displaySettings.brightness = brightness;

        if (brightness < 128) {
            if (dimOverlay == null) {
                dimOverlay = new View(this);
            }
            dimOverlay.setBackgroundColor(Color.argb(128 - brightness, 0, 0, 0));
            if (!dimOverlayAttached) {
                FrameLayout rootLayout = findViewById(R.id.mor_root_layout);
                dimOverlayAttached = true;
                rootLayout.addView(dimOverlay);
            }
        } else if (dimOverlay != null) {
            FrameLayout rootLayout = findViewById(R.id.mor_root_layout);
            rootLayout.removeView(dimOverlay);
            dimOverlay = null;
            dimOverlayAttached = false;
        }
    }

    /**
     * Final start-up step, run by message 9. It registers bundled fonts, initialises the document
     * and configures the SheetView and its companions. It then creates the history, book context,
     * speech reader and media players and starts the reader thread. Each failure posts an error
     * code and returns, leaving the rest unconfigured.
     */
    public final void openContent() {
        System.currentTimeMillis();

        String subContentId = getContentDirPath();
        // Without a content directory, the first call closes the content and restarts cache
        // preparation. Error 327938 is sent only when that has already happened.
        if (subContentId == null) {
            if (!closeContent()) {
                sendErrorCode(327938);
            }
            return;
        }

        ContentSettings settings = viewerState.displaySettings;
        SearchUrlTemplates bookSettings = viewerState.bookSettings;
        MeclSession reader = viewerState.meclSession;
        ViewerInfo viewerInfo = reader.getViewerInfo();

        ReaderSession fontConfiguration = fontConfig;
        if (fontConfiguration != null) {
            final ArrayList<ReaderSession.Section> newSectionList = new ArrayList<>();
            fontConfiguration.sections = newSectionList.toArray(
                    new ReaderSession.Section[newSectionList.size()]);

            // The FONT_FILE_MAP extra is a map whose values are lists of path strings. All paths
            // are collected by file name, so a later path with the same name replaces an earlier
            // one.
            Serializable serializableExtra = getIntent().getSerializableExtra(
                    "jp.co.dalvozo.mcbook.intent.extra.FONT_FILE_MAP");

            if (serializableExtra instanceof Map) {
                HashMap<String, File> fontFiles = new HashMap<>();
                for (Object value : ((Map<?, ?>) serializableExtra).values()) {
                    if (value instanceof List) {
                        for (Object path : (List<?>) value) {
                            if (path instanceof String) {
                                File file = new File((String) path);
                                fontFiles.put(file.getName(), file);
                            }
                        }
                    }
                }

                // Only these four file names are registered, each with its own three raw metric
                // resources and two integers. The first two share one display name string and the
                // last two share another. Missing or non-existent files are skipped.
                String[] fontNames = {"DNPShueiMinPr6N-M.otf", "DNPShueiMinPr6N-B.otf", "DNPShueiGoGinPr6N-L.otf",
                        "DNPShueiGoGinStd-B.otf"};
                for (int i = 0; i < 4; i++) {
                    File file = fontFiles.get(fontNames[i]);
                    if (file != null) {
                        ReaderSession session = fontConfig;
                        if (file.exists()) {
                            String name = file.getName();
                            if (name != null) {
                                if (name.equals("DNPShueiMinPr6N-M.otf")) {
                                    session.registerFont("\u79c0\u82f1\u660e\u671d", file.getAbsolutePath(),
                                            R.raw.mor_001_tmh, R.raw.mor_001_tmv, R.raw.mor_001_pit, 0, 1);
                                } else if (name.equals("DNPShueiMinPr6N-B.otf")) {
                                    session.registerFont("\u79c0\u82f1\u660e\u671d", file.getAbsolutePath(),
                                            R.raw.mor_051_tmh, R.raw.mor_051_tmv, R.raw.mor_051_pit, 2, 51);
                                } else if (name.equals("DNPShueiGoGinPr6N-L.otf")) {
                                    session.registerFont("\u79c0\u82f1\u89d2\u30b4\u30b7\u30c3\u30af\u9280",
                                            file.getAbsolutePath(),
                                            R.raw.mor_006_tmh, R.raw.mor_006_tmv, R.raw.mor_006_pit, 0, 6);
                                } else if (name.equals("DNPShueiGoGinStd-B.otf")) {
                                    session.registerFont("\u79c0\u82f1\u89d2\u30b4\u30b7\u30c3\u30af\u9280",
                                            file.getAbsolutePath(),
                                            R.raw.mor_007_tmh, R.raw.mor_007_tmv, R.raw.mor_007_pit, 2, 7);
                                }
                            }
                        }
                    }
                }
            }

            viewerInfo.updateFontInfo();
        }

        // Error 2 maps to 327940, 4 maps to 327941, and everything else becomes 327938. In message
        // 255, 327940 shows the storage alert, while 327941 has no alert and finishes at once.
        int error = reader.initializeDocument();
        if (error != 0) {
            int params;

            switch (error) {
                default:
                    params = 327938;
                    break;
                case 2:
                    params = 327940;
                    break;
                case 4:
                    params = 327941;
                    break;
            }

            sendErrorCode(params);
            return;
        }

        // A document with no usable font is reported as 327942, which message 255 shows with the
        // invalid-content alert.
        if (viewerInfo.getFontCount() == 0) {
            sendErrorCode(327942);
            return;
        }

        SheetView currentSheet = this.sheetView;
        if (currentSheet == null) {
            return;
        }

        AppSession appSession = AppSession.INSTANCE;
        currentSheet.setOnPreDrawListener(this);
        sheetView.setOnPageUpdatedListener(this);
        sheetView.setSheetDrawCallback(drawCallback);
        sheetView.setOnTouchListener(this);
        sheetView.animationListeners.add(this);

        // The sheet size table depends on the physical screen. API 30 and later use window metrics
        // and older versions use real display metrics; both are passed to isLargeScreen with the
        // horizontal dpi.
        int[] defaultSizes = SheetParams.sizesStandard;
        int[] largeScreenSizes = SheetParams.sizesLarge;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            int width = windowMetrics.getBounds().width();
            int height = windowMetrics.getBounds().height();

            SheetParams.sizes = ContentUtil.isLargeScreen(
                    width,
                    getResources().getDisplayMetrics().xdpi,
                    height) ? largeScreenSizes : defaultSizes;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            SheetParams.sizes = ContentUtil.isLargeScreen(width, displayMetrics.xdpi, height)
                    ? largeScreenSizes : defaultSizes;
        }

        int[] bookformArray = reader.mecl.loadMccBookform();
        // The book form array read from the session supplies the default running-head placement
        // and visibility.
        Bookform bookform = new Bookform(bookformArray);

        SheetParams sheetParams = viewerState.layoutSettings;
        // Bundled and sideloaded content override the book form from the showTocTitle setting:
        // placement 1 when titles are shown, 0 otherwise, with showHashira always 0.
        // onActivityResult applies the same rule after the info screen returns.
        sheetParams.placeHashira = bookform.getPlaceHashira();
        sheetParams.showHashira = bookform.getShowHashira();

        if (licenseState.bundled || licenseState.sideloaded) {
            if (settings.showTocTitle) {
                sheetParams.placeHashira = 1;
                sheetParams.showHashira = 0;
            } else {
                sheetParams.placeHashira = 0;
                sheetParams.showHashira = 0;
            }
        }

        // Font numbers are resolved into the same parameters object before it is handed to the
        // sheet.
        ContentUtil.resolveFontNumbers(viewerInfo, sheetParams);

        sheetView.setMeCLWrapper(reader);
        sheetView.setSheetParams(sheetParams, false);
        sheetView.setContentId(contentId);
        sheetView.setSubContentIndex(subContentIndex);
        sheetView.setShowNodo(settings.showNodo);
        sheetView.setMoveForwardByLeftAndRightTapArea(settings.moveForwardByTap);

        boolean sectionMode = licenseState.bundled || licenseState.sideloaded;
        BottomSettingView settingView = bottomSettingView;
        SheetView targetSheet = sheetView;
        SheetTapArea sheetTapArea = targetSheet.getSheetTapArea();
        // The settings panel receives the activity, both settings objects, the viewer info, the
        // sheet, the session and the tap area directly. kanaDisabled is true for bundled or
        // sideloaded content.
        settingView.activity = this;
        settingView.settings = settings;
        settingView.viewSettings = bookSettings;
        settingView.viewerInfo = viewerInfo;
        settingView.sheet = targetSheet;
        settingView.mainController = reader;
        settingView.displayHelper = sheetTapArea;
        settingView.kanaDisabled = sectionMode;

        // Marks the start-up auto-hide window. The runnable runs 3000 ms later, and the first page
        // update clears the flag earlier if it comes first.
        autoHideScheduled = true;
        handler.postDelayed(new ResetFlagRunnable(this), 3000L);

        historyStack = new PageHistory();
        historyStack.current = new ActivityHolder(this);
        // The book context for the cache path and content directory is also stored in AppSession,
        // and its page index becomes sectionInfo for footnote lookups.
        BookContext bookContext = new BookContext(cachePath, subContentId);
        contentData = bookContext;
        sectionInfo = bookContext.pageIndex;
        appSession.reader = bookContext;

        // For bundled or sideloaded content with two or more sections, the sheet is limited to the
        // first section and the second is kept for the floating window. A single section removes
        // any range by passing -1, -1.
        int start = -1;
        if (licenseState.bundled || licenseState.sideloaded) {
            FontSettings fontSettings = bookContext.fontSettings;
            if (fontSettings != null) {
                FontSettings.Section[] sections = fontSettings.sections;
                if (sections != null) {
                    if (sections.length > 1) {
                        firstSection = sections[0];
                        sheetView.setSectionRange(firstSection.start, firstSection.end);
                        secondSection = sections[1];
                    } else {
                        sheetView.setSectionRange(-1, -1);
                    }
                }
            }
        }

        SheetNoResolver sheetNoResolver = new SheetNoResolver(this);
        // The speech reader stops at the end of the first section when there is one. Its listener
        // is an ActivityRef built on this activity.
        SpeechReader reader2 = new SpeechReader(this, sheetNoResolver);
        FontSettings.Section section = firstSection;
        if (section != null) {
            reader2.endPosition = section.end;
        }
        speechReader = reader2;
        reader2.listener = new ActivityRef(this);

        // The data source range is the first section shifted by 2, so a section from 0 to 5000
        // gives 2 and 5002. Without a section both ends stay -1. Errors are mapped as for
        // initializeDocument.
        int end;
        if (section != null) {
            start = section.start + 2;
            end = section.end + 2;
        } else {
            end = -1;
        }

        error = reader.setDataSource(start, end, subContentId);
        if (error != 0) {
            if (error != 2) {
                if (error != 4) {
                    error = 327938;
                } else {
                    error = 327941;
                }
            } else {
                error = 327940;
            }
            sendErrorCode(error);
            return;
        }

        // User data such as bookmarks and markers is offset by the first section's start, or by 0
        // when there are no sections.
        int sectionStart = firstSection != null ? firstSection.start : 0;
        SheetUserData sheetUserData = new SheetUserData(this, reader, sectionStart);

        sheetUserData.holderCallback = contentFileCallback;
        sheetUserData.refCallback = sheetUserDataCallback;
        sheetView.setSheetUserData(sheetUserData);

        // One audio player and one video view serve the whole session. Both report to
        // mediaEventListener, and onDestroy releases them.
        MediaPlay mediaPlay = new MediaPlay(this);
        mediaPlay.setMediaEventListener(mediaEventListener);
        mediaPlayer = mediaPlay;
        sheetView.setAudioMedia(mediaPlay);
        audioMenuView.setAudioMedia(mediaPlayer);

        VideoMediaView videoMediaView = new VideoMediaView(this);
        videoMediaView.setMediaEventListener(mediaEventListener);
        videoMediaView.setPanelController(panelController);
        videoMediaView.setVideoMediaViewCallback(videoCallback);
        videoMediaView.setTouchable(true);
        videoView = videoMediaView;
        sheetView.setVideoMedia(videoMediaView);

        // The floating window controller exists only when there is a second section; otherwise
        // moveToTextPosition and type 7 anchors find it null and skip it.
        if (secondSection != null) {
            ActivityWrapper floatWindowCallback = new ActivityWrapper(this);
            popupHost = new FloatWindowController(this, floatWindowCallback);
        }

        bottomPageSelector.setContentSize(getContentSize2());

        // contentLoaded is set after the reader thread starts. If a load was requested before this
        // point, the sheet's handler gets message 0 now.
        new Thread(new ReaderRunnable(this)).start();
        contentLoaded = true;

        if (loadPending) {
            System.currentTimeMillis();
            sheetView.viewHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Builds every view the reader needs before the document opens; it is run by message 1. This
     * covers the toolbar, the SheetView with its overlay layers, the audio menu, the bottom page
     * selector and settings panel, the dictionary popup, the store induction view and the progress
     * overlay.
     */
    public final void initViews() {
        System.currentTimeMillis();

        setupToolbar();

        ActionBar supportActionBar = getDelegate().getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        ViewGroup sheetLayout = (FrameLayout) findViewById(R.id.mor_sheet_layout);
        SheetView newSheetView = new SheetView(this);
        newSheetView.setContentTableCallback(contentTableCallback);
        newSheetView.setSheetEventListener(sheetEventListener);
        newSheetView.setAnchorEventListener(anchorListener);
        newSheetView.setPanelController(panelController);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        boolean largeScreen = ContentUtil.isLargeScreen(
                displayMetrics.widthPixels, displayMetrics.xdpi, displayMetrics.heightPixels);
        // The tap area view gets both settings objects and whether the current display metrics
        // count as a large screen.
        SheetTapAreaRatioView sheetTapAreaRatioView = new SheetTapAreaRatioView(
                this,
                viewerState.displaySettings,
                viewerState.bookSettings,
                largeScreen);
        // The tap area, top layer and fast-forward views are added to the sheet in this order.
        // Later children of a ViewGroup are drawn above earlier ones, so the fast-forward view is
        // on top.
        newSheetView.addView(sheetTapAreaRatioView);
        newSheetView.setSheetTapArea(sheetTapAreaRatioView);

        TopLayerView topLayerView = new TopLayerView(this);
        topLayerView.setSheetViewCallback(newSheetView);
        topLayerView.setSelectionCallback(newSheetView);
        topLayerView.setPinchFontSizeCallback(newSheetView);
        newSheetView.addView(topLayerView, new FrameLayout.LayoutParams(-1, -1));
        newSheetView.setSheetSelection(topLayerView);
        newSheetView.setSheetPinchFontSize(topLayerView);

        FastForwardView fastForwardView = new FastForwardView(this);
        fastForwardView.setSheetViewCallback(newSheetView);
        fastForwardView.setFastForwardCallback(newSheetView);
        newSheetView.addView(fastForwardView, new FrameLayout.LayoutParams(-1, -1));
        newSheetView.setSheetFastForward(fastForwardView);

        sheetView = newSheetView;
        newSheetView.setBackgroundColor(Color.WHITE);
        sheetView.setVisibility(View.INVISIBLE);

        // Page indicator along the bottom edge of the sheet
        SheetView indicatorHost = sheetView;
        Context context = indicatorHost.getContext();
        indicatorHost.pageIndicator = new PageIndicatorView(context);
        // The indicator height is 6 dp converted with the sheet's density, so a density of 2.0
        // gives 12 pixels.
        int indicatorHeight = Math.round(indicatorHost.density * 6.0F);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(-1, indicatorHeight);
        indicatorParams.gravity = 80;
        indicatorHost.addView(indicatorHost.pageIndicator, indicatorParams);

        sheetView.setVideoParentView(findViewById(R.id.mor_video_layout));
        sheetLayout.addView(sheetView);

        // In read-aloud mode, a 1 by 1 pixel view with a content description gives accessibility
        // services a target that starts speech when clicked.
        if (launchParams.readAloud) {
            View v = new View(this);
            v.setOnClickListener(new ReadAloudClickListener(this));
            v.setContentDescription(getString(R.string.mor_content_description_start_speech));
            v.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            sheetLayout.addView(v);
        }

        // The audio menu, page selector and settings panel all start invisible and are placed with
        // the same bottom-aligned layout rule inside their parent layouts.
        ViewGroup audioMenuLayout = (RelativeLayout) findViewById(R.id.mor_audio_menu_layout);
        audioMenuView = new AudioMenuView(this);
        audioMenuView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12);
        audioMenuLayout.addView(audioMenuView, params);

        ViewGroup menuLayout = (RelativeLayout) findViewById(R.id.mor_menu_layout);
        bottomPageSelector = new BottomPageSelectorView(this);
        bottomPageSelector.setVisibility(View.INVISIBLE);
        bottomPageSelector.setOnMenuItemClickListener(this);
        bottomPageSelector.setOnSeekBarChangeListener(this);
        // The selector reads positions from the sheet view, which serves as its page controller.
        bottomPageSelector.pageController = sheetView;
        params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12);
        menuLayout.addView(bottomPageSelector, params);

        bottomSettingView = new BottomSettingView(this);
        bottomSettingView.setVisibility(View.INVISIBLE);
        params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12);
        menuLayout.addView(bottomSettingView, params);

        dictionaryPopup = new DictionaryPopupView(this);
        dictionaryPopup.setDictionaryPopupListener(dictionaryListener);
        params = new RelativeLayout.LayoutParams(-1, -1);
        menuLayout.addView(dictionaryPopup, params);

        // The store induction view comes from the layout, starts gone and is initialised with the
        // caller's user agent.
        storeInductionView = (StoreInductionView) findViewById(R.id.mor_store_induction_view);
        storeInductionView.setVisibility(View.GONE);
        storeInductionView.initialize(launchParams.userAgent);
        storeInductionView.setListener(this);

        // The progress overlay covers the whole content area and stays invisible until message 10.
        progressView = View.inflate(this, R.layout.mor_progress, null);
        progressView.setVisibility(View.INVISIBLE);
        View view = progressView;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        getDelegate().addContentView(view, layoutParams);
        statusBarPlaceholder = findViewById(R.id.mor_status_bar_placeholder);

        // Store induction is set up only when a store induction URL is given and preview mode
        // equals "no". bindPosition is 1 for sheet direction 1 and 2 otherwise. The view starts
        // inactive, and onPageUpdateStart activates it.
        if (!StringUtils.isBlank(launchParams.storeInductionUrl) &&
                StringUtils.equalsIgnoreCaseNonBlank(launchParams.previewMode, "no")) {
            StoreInductionView.Parameter parameter = new StoreInductionView.Parameter();
            parameter.storeInductionUrl = launchParams.storeInductionUrl;
            parameter.bookId = launchParams.bookId;
            parameter.continuationId = launchParams.continuationId;
            parameter.freeSheet = launchParams.freeSheet;
            parameter.userId = launchParams.settingUserId;
            parameter.deviceId = launchParams.deviceId;
            parameter.deviceType = launchParams.deviceType;
            parameter.appPassword = launchParams.appPassword;
            parameter.appId = launchParams.appId;
            parameter.bindPosition = sheetView.getDirection() == 1 ? 1 : 2;
            storeInductionView.setParameter(parameter);
            StoreInductionView inductionView = storeInductionView;
            inductionView.active = false;
            inductionView.loadParameter(inductionView.parameter);
        }

        getWindow().getDecorView().setAccessibilityDelegate(new ReadAloudAccessibilityDelegate(this));

        // From here on the views exist. If pendingResume is already set, message 4 opens the
        // document at once.
        layoutReady = true;
        if (pendingResume) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Does nothing unless the panel is on screen. When closing it, the current settings are
     * reapplied to the sheet and the system bars, and the bars are hidden again after the fade-out
     * duration.
     */
    public final void hideBottomSetting() {
        View settingView = bottomSettingView;
        if (settingView != null && settingView.isShown()) {
            if (settingView.getVisibility() == View.VISIBLE) {
                settingView.setVisibility(View.INVISIBLE);
                settingView.startAnimation(AnimationUtils.loadAnimation(
                        settingView.getContext(), R.anim.mor_bottom_slide_out));
            }

            ContentSettings settings = viewerState.displaySettings;
            sheetView.setShowNodo(settings.showNodo);
            sheetView.setMoveForwardByLeftAndRightTapArea(settings.moveForwardByTap);
            applySystemUi(settings.immersiveUi);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.mor_fade_out);
            UiController controller = uiController;
            long duration = animation.getDuration();
            controller.hidePending = false;
            Runnable hideRunnable = controller.hideRunnable;
            Handler uiHandler = controller.handler;
            uiHandler.removeCallbacks(hideRunnable);
            uiHandler.postDelayed(hideRunnable, duration);
        }
    }

    public final void hideMenus() {
        // The status bar placeholder is always hidden. The menus are touched only in normal mode
        // (actionBarMode 0) and only after initViews has created the selector.
        setStatusBarPlaceholder(Boolean.FALSE);
        View selector = bottomPageSelector;
        if (selector == null || actionBarMode != 0) {
            return;
        }

        if (selector.getVisibility() == View.VISIBLE) {
            selector.setVisibility(View.INVISIBLE);
            selector.startAnimation(AnimationUtils.loadAnimation(
                    selector.getContext(), R.anim.mor_fade_out));
        }

        if (toolbar != null) {
            if (toolbarShown) {
                toolbarShown = false;
                // The toolbar hide is posted rather than run now. toolbarShown is cleared first so
                // a second call does not post another hide; without a toolbar, the action bar is
                // hidden directly.
                toolbar.clearAnimation();
                handler.post(new HideActionBarRunnable(this));
            }
        } else {
            ActionBar actionBar = getDelegate().getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.mor_fade_out);
        UiController controller = uiController;
        long duration = animation.getDuration();
        controller.hidePending = false;
        Runnable hideRunnable = controller.hideRunnable;
        Handler uiHandler = controller.handler;
        uiHandler.removeCallbacks(hideRunnable);
        uiHandler.postDelayed(hideRunnable, duration);
    }

    public final void hideSelectionMenu() {
        setStatusBarPlaceholder(Boolean.FALSE);

        // Acts only while the selection menu is up: it hides the toolbar, dismisses the colour
        // popup and schedules the bar hide. The dictionary popup keyword is cleared in every case.
        if (actionBarMode == 1) {
            ActionBar actionBar = getDelegate().getSupportActionBar();
            if (actionBar != null && actionBar.isShowing()) {

                if (toolbar != null) {
                    if (toolbarShown) {
                        toolbarShown = false;
                        toolbar.clearAnimation();
                        handler.post(new HideActionBarRunnable(this));
                    }
                } else {
                    ActionBar actionBar1 = getDelegate().getSupportActionBar();
                    if (actionBar1 != null) {
                        actionBar1.hide();
                    }
                }

                if (selectMenuView != null) {
                    PopupWindow popupWindow = selectMenuView.colorPopup;
                    if (popupWindow != null && popupWindow.isShowing()) {
                        selectMenuView.colorPopup.dismiss();
                    }
                }

                Animation animation = AnimationUtils.loadAnimation(this, R.anim.mor_fade_out);
                UiController controller = uiController;
                long duration = animation.getDuration();
                controller.hidePending = false;
                Runnable hideRunnable = controller.hideRunnable;
                Handler uiHandler = controller.handler;
                uiHandler.removeCallbacks(hideRunnable);
                uiHandler.postDelayed(hideRunnable, duration);
            }
        }

        if (dictionaryPopup != null) {
            dictionaryPopup.showKeyword(null, null);
        }
    }

    /**
     * The next colour follows the colour of the bookmark that ErrorLogger.fromEnd(1) returns,
     * wrapping after 9: index 3 gives 4 and index 9 gives 0. No bookmarks, or a colour not in the
     * map, give 0.
     */
    public final void updateBookmarkColorIndex() {
        Integer colorIndex;
        if (bookmarks != null && bookmarks.size() > 0) {
            Bookmark bookmark = (Bookmark) ErrorLogger.fromEnd(1, bookmarks);
            colorIndex = Bookmark.colorToIndex.get(bookmark.color);
        } else {
            colorIndex = null;
        }
        if (colorIndex != null) {
            int next = bookmarkColorIndex = colorIndex.intValue() + 1;
            if (next > 9) {
                bookmarkColorIndex = 0;
            }
            return;
        }
        bookmarkColorIndex = 0;
    }

    /**
     * Rebuilds the toolbar from its layout on each call (from initViews and after configuration
     * changes) and makes it the support action bar. Visibility is kept only when the previous mode
     * was normal. The selection menu view is created once and reused as the custom view.
     */
    public final void setupToolbar() {
        boolean shown;
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(null);
            shown = this.toolbarShown;
        } else {
            shown = false;
        }

        if (actionBarMode != 0) {
            this.toolbarShown = false;
            shown = false;
        }
        actionBarMode = 0;

        ViewGroup menuLayout = (ViewGroup) findViewById(R.id.mor_menu_layout);
        if (toolbar != null) {
            menuLayout.removeView(toolbar);
        }

        int actionBarHeight = getResources().getDimensionPixelSize(
                androidx.appcompat.R.dimen.abc_action_bar_default_height_material);
        toolbar = (Toolbar) View.inflate(this, R.layout.mor_toolbar, null);
        menuLayout.addView(toolbar, new ViewGroup.LayoutParams(-1, actionBarHeight));

        // The toolbar just added is the last child of the menu layout, and that child becomes the
        // support action bar.
        Toolbar lastChild = (Toolbar) menuLayout.getChildAt(menuLayout.getChildCount() - 1);
        this.getDelegate().setSupportActionBar(lastChild);

        actionBar = this.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(launchParams.title);
            actionBar.setSubtitle(launchParams.author);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
            actionBar.setHomeAsUpIndicator(R.drawable.v_mcc_menu_home);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (this.selectMenuView == null) {
                selectMenuView = new SelectMenuView(this);
                selectMenuView.setSelectMenuViewCallback(selectMenuCallback);
            }

            actionBar.setCustomView(selectMenuView);

            if (shown) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
            actionBar.setHomeActionContentDescription(R.string.mor_content_description_home);
        }
    }

    /**
     * Replaces the in-memory bookmarks with the stored ones for the current sub-content.
     * cropEndOfPage is true when both sections exist, matching getContentSize2, which then ends at
     * the first section.
     */
    public final void reloadBookmarks() {
        if (subContentIndex < 0) {
            return;
        }

        String dirPath = getContentDirPath();
        if (dirPath == null) {
            return;
        }

        boolean cropEndOfPage = firstSection != null && secondSection != null;

        ArrayList<Bookmark> loaded = BookmarkStore.loadBookmarks(
                this,
                contentPath,
                contentId,
                dirPath,
                getContentSize2(),
                cropEndOfPage);

        this.bookmarks.clear();
        this.bookmarks.addAll(new LinkedList<>(loaded));
        refreshTopLayers();
        getDelegate().invalidateOptionsMenu();
    }

    /**
     * Converts stored positions, loads the marker entries into the static HighlightDao list,
     * rescales them to the content size and turns them into highlighters, then sorts the result.
     * Entries whose content type is not "MCBook" get start and end -1 and one fixed colour, and
     * are written back before sorting.
     */
    public final void reloadHighlighters() {
        if (subContentIndex < 0) {
            return;
        }

        int index = 0;
        boolean cropEndOfPage = firstSection != null && secondSection != null;
        Context applicationContext = getApplicationContext();
        String path = contentPath;
        getContentDirPath();
        HighlightDao.convertPositions(applicationContext, path, viewerState.meclSession, launchParams.limitOfMarkerLength);

        Context appContext = getApplicationContext();
        String path2 = contentPath;
        String id = contentId;
        String dirPath = getContentDirPath();
        int contentSize = getContentSize2();
        BookshelfStore store = new BookshelfStore(appContext);
        store.setContent(path2);
        ArrayList<Highlighter> loaded = new ArrayList<>();
        ArrayList<Highlighter> foreign = new ArrayList<>();
        ArrayList<Mark> marks = store.loadEntries();
        HighlightDao.highlights = marks;
        if (marks != null) {
            HighlightDao.rescalePositions(marks, appContext, path2, contentSize, cropEndOfPage);
            int size = HighlightDao.highlights.size();
            for (int i = 0; i < size; i++) {
                Mark mark = HighlightDao.highlights.get(i);
                if (mark != null) {
                    Highlighter highlighter = HighlightDao.toHighlighter(mark);
                    if (highlighter != null) {
                        loaded.add(highlighter);
                        if (!TextUtils.equals(mark.data.contentType, "MCBook")) {
                            foreign.add(highlighter);
                        }
                    }
                }
            }

            // Markers made by another viewer are reset and stored locally
            int foreignCount = foreign.size();
            while (index < foreignCount) {
                Highlighter highlighter = foreign.get(index);
                index++;
                highlighter.startPosition = -1;
                highlighter.endPosition = -1;
                highlighter.setColor(16493019);
                HighlightDao.updateHighlight(appContext, path2, id, dirPath, highlighter);
            }
            Collections.sort(loaded, new HighlighterOrderComparator());
        }

        this.highlighters.clear();
        this.highlighters.addAll(new LinkedList<>(loaded));
        refreshTopLayers();
    }

    /**
     * Jumps to the nearest anchor strictly after the page tail. It uses the last text position
     * when there are no anchors or none later. With tail 500 and anchors at 300, 520 and 900, the
     * target is 520.
     */
    public final void goToNextPage() {
        int target = sheetView.getLastTextPosition();

        if (contentData != null && contentData.primaryAnchors != null) {
            int tail = sheetView.getTextPositionTail();
            int minDistance = Integer.MAX_VALUE;
            AnchorIndex.Anchor nearest = null;
            final AnchorIndex.Anchor[] anchors = contentData.primaryAnchors.anchors;
            for (int m = 0; m < anchors.length; ++m) {
                int position = anchors[m].position;
                if (position > tail) {
                    int distance = Math.abs(tail - position);
                    if (minDistance > distance) {
                        nearest = anchors[m];
                        minDistance = distance;
                    }
                }
            }
            if (nearest != null) {
                target = nearest.position;
            }
        }

        pushHistory(sheetView.getTextPositionHead());
        sheetView.jumpToText(target, true);
    }

    /**
     * Mirrors goToNextPage toward the start: the target is the nearest anchor strictly before the
     * head, else position 0. With head 500 and anchors at 300, 520 and 900 the target is 300; with
     * no earlier anchor it is 0.
     */
    public final void goToPreviousPage() {
        int target = 0;

        if (contentData != null && contentData.primaryAnchors != null) {
            int head = sheetView.getTextPositionHead();
            int minDistance = Integer.MAX_VALUE;
            AnchorIndex.Anchor nearest = null;
            final AnchorIndex.Anchor[] anchors = contentData.primaryAnchors.anchors;
            for (int m = 0; m < anchors.length; ++m) {
                int position = anchors[m].position;
                if (position < head) {
                    int distance = Math.abs(head - position);
                    if (minDistance > distance) {
                        nearest = anchors[m];
                        minDistance = distance;
                    }
                }
            }
            if (nearest != null) {
                target = nearest.position;
            }
        }

        pushHistory(sheetView.getTextPositionHead());
        sheetView.jumpToText(target, true);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 3 is the index screen opened by openIndex. Returned lists replace the
            // current ones, with bookmarks sorted by date ascending and markers by the highlighter
            // order. A non-negative RESULT_TEXT_POS jumps there, and the index sort order is kept.
            case 3:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<Bookmark> bookmarkList = data.getParcelableArrayListExtra("BOOKMARK_LIST");
                    if (bookmarkList != null) {
                        this.bookmarks = bookmarkList;
                        Collections.sort(bookmarkList, new BookmarkDateAscComparator());
                        refreshTopLayers();
                        getDelegate().invalidateOptionsMenu();
                        updateBookmarkColorIndex();
                    }

                    ArrayList<Highlighter> markerList = data.getParcelableArrayListExtra("MARKER_LIST");
                    if (markerList != null) {
                        this.highlighters = markerList;
                        Collections.sort(markerList, new HighlighterOrderComparator());
                        refreshTopLayers();
                    }

                    int offset = data.getIntExtra("RESULT_TEXT_POS", -1);
                    if (offset >= 0) {
                        moveToTextPosition(offset, -1);
                    }

                    int sortOrder = data.getIntExtra("INDEX_SORT_ORDER", -1);
                    if (sortOrder >= 0) {
                        viewerState.displaySettings.indexSortOrder = sortOrder;
                    }
                }
                break;

            // Request 4 is the info screen. Missing extras give font size 100 and shown TOC
            // titles, and -1 leaves the search and dictionary choices unchanged. Bundled and
            // sideloaded content is then redrawn with the running-head rule from openContent.
            case 4:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    SearchUrlTemplates bookSettings = viewerState.bookSettings;
                    ContentSettings settings = viewerState.displaySettings;

                    settings.initialFontSize = data.getIntExtra("INITIAL_FONT_SIZE", 100);
                    settings.showTocTitle = data.getBooleanExtra("SHOW_TOC_TITLE", true);

                    int searchEngine = data.getIntExtra("WEB_SEARCH", -1);
                    if (searchEngine >= 0) {
                        bookSettings.webSearch = searchEngine;
                    }

                    int dictionary = data.getIntExtra("WEB_DICTIONARY", -1);
                    if (dictionary >= 0) {
                        bookSettings.webDictionary = dictionary;
                    }

                    if (licenseState.bundled || licenseState.sideloaded) {
                        SheetParams params = sheetView.getParams();
                        if (settings.showTocTitle) {
                            params.placeHashira = 1;
                            params.showHashira = 0;
                        } else {
                            params.placeHashira = 0;
                            params.showHashira = 0;
                        }
                        sheetView.setParamsAndRedraw(params);
                    }

                    // The orientation returned by the info screen is applied last.
                    applyRequestedOrientation(data);
                }
                break;

            // Requests 5 and 6 accept returned markers whatever the result code.
            case 5:
            case 6:
                if (data != null) {
                    ArrayList<Highlighter> markerList = data.getParcelableArrayListExtra("MARKER_LIST");
                    if (markerList != null) {
                        this.highlighters = markerList;
                        Collections.sort(markerList, new HighlighterOrderComparator());
                        refreshTopLayers();
                    }
                }
                break;

            // Request 7 is the search screen. The query is kept for the next search, and a result
            // with both ends non-negative moves there with the match selected.
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    int selectionStart = data.getIntExtra("RESULT_SELECT_START", -1);
                    int selectionEnd = data.getIntExtra("RESULT_SELECT_END", -1);
                    this.searchWord = data.getStringExtra("RESULT_SELECT_SEARCH_WORD");

                    if (selectionStart >= 0 && selectionEnd >= 0) {
                        moveToTextPosition(selectionStart, selectionEnd);
                    }
                }
                break;

            // Request 8 is the sync screen; both lists are reloaded from storage afterwards.
            case 8:
                reloadBookmarks();
                reloadHighlighters();
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The history button goes forward when an entry exists after the cursor and back
        // otherwise. Before moving, the entry at the cursor is overwritten with the current head,
        // so returning later lands where the reader left off. For stack [100, 400] with the cursor
        // at 1 and head 650, it becomes [100, 650] and jumps to 100.
        if (id == R.id.mor_btn_history) {
            PageHistory history = historyStack;
            if (history != null) {
                int next = history.position + 1;
                boolean canGoForward = next >= 0 && next < history.pageStack.size();
                PageHistory forwardHistory = historyStack;
                if (canGoForward) {
                    int textPositionHead = sheetView.getTextPositionHead();
                    int target = forwardHistory.position + 1;
                    if (target >= 0 && target < forwardHistory.pageStack.size()) {
                        int current = forwardHistory.position;
                        if (current >= 0 && current < forwardHistory.pageStack.size()) {
                            forwardHistory.pageStack.set(forwardHistory.position, textPositionHead);
                        }
                        forwardHistory.position = target;
                        ActivityHolder holder = forwardHistory.current;
                        if (holder != null) {
                            int position = forwardHistory.pageStack.get(target).intValue();
                            holder.activity.sheetView.jumpToText(position, true);
                            MainActivity activity = holder.activity;
                            BottomPageSelectorView selector = activity.bottomPageSelector;
                            if (selector != null) {
                                selector.updateHistoryButton(activity.historyStack);
                                return;
                            }
                        }
                    }
                } else {
                    int previous = forwardHistory.position - 1;
                    if (previous >= 0 && previous < forwardHistory.pageStack.size()) {
                        PageHistory backHistory = historyStack;
                        int textPositionHead = sheetView.getTextPositionHead();
                        int target = backHistory.position - 1;
                        if (target >= 0 && target < backHistory.pageStack.size()) {
                            int current = backHistory.position;
                            if (current >= 0 && current < backHistory.pageStack.size()) {
                                backHistory.pageStack.set(backHistory.position, textPositionHead);
                            }
                            backHistory.position = target;
                            ActivityHolder holder = backHistory.current;
                            if (holder != null) {
                                int position = backHistory.pageStack.get(target).intValue();
                                holder.activity.sheetView.jumpToText(position, true);
                                MainActivity activity = holder.activity;
                                BottomPageSelectorView selector = activity.bottomPageSelector;
                                if (selector != null) {
                                    selector.updateHistoryButton(activity.historyStack);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Edge buttons are disabled at once and refreshed by the next page update. Sheet
            // direction 1 swaps them: the left edge calls goToNextPage and the right edge
            // goToPreviousPage.
            if (id == R.id.mor_btn_page_left_edge) {
                view.setEnabled(false);
                if (sheetView.getDirection() == 1) {
                    goToNextPage();
                    return;
                }
                goToPreviousPage();
                return;
            }
            if (id == R.id.mor_btn_page_right_edge) {
                view.setEnabled(false);
                if (sheetView.getDirection() == 1) {
                    goToPreviousPage();
                    return;
                }
                goToNextPage();
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The new configuration is copied into the resources, the selector progress is refreshed
        // 50 ms later and the selection menu is closed. On API 35 and later, all menus close and
        // rotationPending is set.
        getResources().getConfiguration().updateFrom(configuration);
        BottomPageSelectorView selector = bottomPageSelector;
        if (selector != null) {
            selector.postDelayed(selector.progressUpdater, 50L);
        }
        hideSelectionMenu();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            hideMenus();
            hideBottomSetting();
            rotationPending = true;
        }
        setupToolbar();
        // Stable insets are applied in a later pass, after the decor view has taken the new
        // configuration.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                MainActivity.this.applyStableInsets();
            }
        });

        // The status bar height comes from the platform dimension when it exists and is positive,
        // and from the app's margin dimension otherwise. The action bar height is resolved from
        // the theme. onWindowFocusChanged repeats this.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight;
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        } else {
            statusBarHeight = 0;
        }
        if (statusBarHeight <= 0) {
            statusBarHeight = getResources().getDimensionPixelSize(
                    R.dimen.mor_sheet_status_bar_margin_material);
        }
        ContentSettings settings = viewerState.displaySettings;
        settings.statusBarHeight = statusBarHeight;

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        settings.actionBarHeight = TypedValue.complexToDimensionPixelSize(
                tv.data, getResources().getDisplayMetrics());
    }

    @Override
    @RequiresApi(api = 33)
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shareHelper = new AnalyticsLogger(getApplicationContext());

        System.currentTimeMillis();

        if (!MeCL.checkVersionCode()) {
            sendErrorCode(327943);
            return;
        }

        if (!MCCImportEPUB.checkVersion()) {
            sendErrorCode(327943);
            return;
        }

        Intent intent = getIntent();
        contentUri = intent.getData();

        MCBookViewerOptions viewerOptions = launchParams;
        viewerOptions.contentPath = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_PATH");
        viewerOptions.contentId = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_ID");
        viewerOptions.contentVersion = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_VERSION");
        viewerOptions.shopId = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.SHOP_ID");
        viewerOptions.clearCacheFlg = intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.CLEAR_CACHE", false);
        // Defaults: the cache is cleared on finish, user data is kept, reading continues (the
        // READ_FROM_TOP extra carries the caller's continueFlag), and there are up to 100
        // markers with 140-character comments.
        viewerOptions.clearCacheOnFinishFlg = intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.CLEAR_CACHE_ON_FINISH", true);
        viewerOptions.clearPreferenceFlg = intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.CLEAR_USER_DATA", false);
        viewerOptions.clearPreferenceOnFinishFlg = intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.CLEAR_USER_DATA_ON_FINISH", false);
        viewerOptions.continueFlg = intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.READ_FROM_TOP", true);
        viewerOptions.syncButtonHiddenFlg = intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.NO_SYNC", false);
        viewerOptions.limitOfMarker = intent.getIntExtra("jp.co.dalvozo.mcbook.intent.extra.LIMIT_OF_MARKER", 100);
        viewerOptions.limitOfMarkerLength = intent.getIntExtra("jp.co.dalvozo.mcbook.intent.extra.LIMIT_OF_MARKER_LENGTH", -1);
        viewerOptions.limitOfCommentLength = intent.getIntExtra("jp.co.dalvozo.mcbook.intent.extra.limitOfCommentLength", 140);
        viewerOptions.sendUsageHistory = intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.sendUsageHistory", false);
        viewerOptions.autoSync = intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.autoSync", false);
        viewerOptions.readAloud = intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.readAloud", false);
        viewerOptions.bookId = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.bookId");
        viewerOptions.continuationId = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.continuationId");
        viewerOptions.deviceId = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.deviceId");
        viewerOptions.deviceType = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.deviceType");
        viewerOptions.appPassword = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.appPassword");
        viewerOptions.appId = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.appId");
        viewerOptions.freeSheet = intent.getIntExtra("jp.co.dalvozo.mcbook.intent.extra.freeSheet", 0);
        viewerOptions.previewMode = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.previewMode");
        viewerOptions.storeInductionUrl = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.storeInductionUrl");
        viewerOptions.settingUserId = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.settingUserId");
        viewerOptions.userAgent = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.userAgent");
        viewerOptions.title = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.TITLE");
        viewerOptions.author = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.AUTHOR");
        viewerOptions.publisher = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.PUBLISHER");
        viewerOptions.viewerTitle = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.VIEWER_TITLE");
        viewerOptions.viewerFormat = intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_VIEWER_FORMAT");

        setTitle(this.launchParams.title);
        if (this.launchParams.sendUsageHistory) {
            DatabaseUtils.prepareDatabase(this);
        }
        if (contentUri != null && intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.ENABLE_SHOT_BUTTON", false)) {
            this.snapshotHelper = new SnapshotExporter(this);
            this.snapshotHelper.bookName = Uri.decode(contentUri.toString());
        }

        String uriString = contentUri != null ? contentUri.toString() : null;
        // The content source is opened from the URI string, which is null when there is no URI,
        // with loadCallback. Its bundled and sideloaded flags later decide section and
        // running-head handling.
        licenseState = PathUtils.openContent(uriString, this.loadCallback);

        MeCL.setResources(this.getResources());
        viewerState = new ViewerSettingsApplier(this);

        if (contentUri != null &&
                launchParams.contentPath != null &&
                launchParams.contentId != null &&
                launchParams.contentVersion != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getWindow().clearFlags(16777216);

            try {
                WebView.setDataDirectorySuffix("MCBook");
            } catch (IllegalStateException | IllegalArgumentException e) {
            }

            getDelegate().setContentView(R.layout.mor_main);

            // API 35 and later use a compat insets listener on the root layout together with the
            // status bar placeholder. Older versions set a listener on the decor view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                final View rootLayout = findViewById(R.id.mor_root_layout);
                final View statusBarHost = findViewById(R.id.mor_status_bar_placeholder);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new MainInsetsListener(this, statusBarHost));
                }
            } else {
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new InsetsListener(this));
            }

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // The cutout mode is set by reflection. Any reflection failure is ignored, so the
            // window keeps its default mode.
            try {
                WindowManager.LayoutParams.class.getField("layoutInDisplayCutoutMode").setInt(layoutParams, 2);
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            }

            getWindow().setAttributes(layoutParams);

            View menuLayout = findViewById(R.id.mor_menu_layout);
            // Before API 35, the menu layout is handed to the UI controller, its padding is
            // cleared and fitsSystemWindows is set from the controller's flag. applySystemUi
            // repeats this each time it runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                UiController controller = uiController;
                controller.menuView = menuLayout;
                if (menuLayout != null) {
                    menuLayout.setPadding(0, 0, 0, 0);
                    boolean fitsSystemWindows = controller.fitsSystemWindows;
                    View view = controller.menuView;
                    try {
                        if (fitsSystemWindows) {
                            view.setFitsSystemWindows(true);
                        } else {
                            view.setFitsSystemWindows(false);
                        }
                    } catch (NoSuchMethodError e) {
                    }
                }
            }

            // System UI is applied from the shared defaults stored under the empty key, because
            // the book's own settings are loaded only in message 5.
            ContentSettings settings = new ContentSettings();
            CommonSettingsTable.getInstance().load(this, "", settings);
            applySystemUi(settings.immersiveUi);

            if (splashView == null) {
                splashView = View.inflate(this, R.layout.mor_splash, null);
                ((FrameLayout) findViewById(R.id.mor_root_layout)).addView(splashView);
            }

            contentId = launchParams.contentId;
            contentPath = launchParams.contentPath;

            // The cache for a content id lives at files/mor_cache/<content id>, and message 4
            // opens the document from this path.
            File cacheDir = new File(getFilesDir(), "mor_cache");
            cachePath = new File(cacheDir, contentId).getAbsolutePath();

            // The receiver is registered once per activity, and onDestroy unregisters it.
            if (settingReceiver == null) {
                settingReceiver = new SettingChangedReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("jp.co.dalvozo.mcbook.intent.action.ACTION_SETTING_CHANGED");
                // The receiver is not exported, and onReceive checks that the broadcast targets
                // this package.
                registerReceiver(settingReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }

            String path = contentPath;
            String id = contentId;
            String version = launchParams.contentVersion;

            boolean clearCache = launchParams.clearCacheFlg;
            boolean clearSettings = launchParams.clearPreferenceFlg;
            // When the caller does not continue reading, the stored last position is reset to the
            // top before the content opens.
            if (!launchParams.continueFlg) {
                BookmarkStore.saveLastPosition(this, path, id);
            }

            // The cache is rebuilt whenever the stored version differs from the requested one
            Content content;
            // For example, a stored revision "3" and a requested "4" set clearCache, so the cache
            // directory is deleted before message 3 rebuilds it.
            if (TextUtils.isEmpty(version) || (content = ContentReader.loadContent(this, id)) == null
                    || !TextUtils.equals(version, content.revision)) {
                clearCache = true;
            }
            if (clearCache) {
                BridgeFileUtils.deleteRecursively(CacheUtils.getCacheDir(this, id));
            }
            // Stored data for this content is removed only when CLEAR_USER_DATA was true at
            // launch.
            if (clearSettings) {
                ContentUtil.deleteContent(this, path, id);
            }

            // Message 3 (cache preparation) is queued before message 1 (view creation), so it is
            // handled first.
            this.handler.sendEmptyMessage(3);
            this.handler.sendEmptyMessage(1);

            boolean inMultiWindow = false;
            try {
                inMultiWindow = this.isInMultiWindowMode();
            } catch (NoSuchMethodError e) {
            }

            if (inMultiWindow) {
                String format = this.launchParams.viewerFormat;
                if (format != null) {
                    logEvent(getString(R.string.mor_fa_content_use_multi_window), format);
                }
            }
            // The back callback is added only on the successful path and is tied to this
            // activity's lifecycle.
            MainBackCallback mainBackCallback = new MainBackCallback(this);
            getOnBackPressedDispatcher().addCallback(this, mainBackCallback);
            return;
        }
        sendErrorCode(327937);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (menuMode == 1) {
            if (actionBar != null && actionBarMode != 1) {
                actionBarMode = 1;
                actionBar.setBackgroundDrawable(getResources().getDrawable(
                        androidx.appcompat.R.color.primary_material_light, null));
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        } else {
            if (actionBar != null && actionBarMode != 0) {
                actionBarMode = 0;
                actionBar.setBackgroundDrawable(getResources().getDrawable(
                        androidx.appcompat.R.color.primary_material_dark, null));
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
            }
            getDelegate().getMenuInflater().inflate(R.menu.mor_action_menu_main, menu);
            MenuItem menuItem2 = menu.findItem(R.id.mor_options_menu_sync);
            if (menuItem2 != null) {
                // The sync item is enabled only for purchased content and hidden when NO_SYNC was
                // passed. The snapshot item is visible only when a snapshot helper exists.
                BookshelfStore store = new BookshelfStore(getApplicationContext());
                store.setContent(contentPath);
                menuItem2.setEnabled(store.isPurchased());

                if (launchParams.syncButtonHiddenFlg) {
                    menuItem2.setVisible(false);
                } else {
                    menuItem2.setVisible(true);
                }
            }

            menuItem2 = menu.findItem(R.id.mor_options_menu_snapshot);
            if (menuItem2 != null) {
                boolean state = snapshotHelper != null;
                menuItem2.setVisible(state);
            }
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        // Releases in a fixed order: the receiver, the audio player, the video view and the speech
        // engine, then both document sessions before MeCL.finalizeClass.
        if (settingReceiver != null) {
            unregisterReceiver(settingReceiver);
            settingReceiver = null;
        }
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer.player;
            if (player != null) {
                player.release();
                mediaPlayer.player = null;
            }
            mediaPlayer = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (speechReader != null) {
            TextToSpeech tts = speechReader.tts;
            if (tts != null) {
                tts.stop();
                speechReader.tts.shutdown();
            }
            speechReader = null;
        }

        if (viewerState != null) {
            if (viewerState.meclSession != null) {
                viewerState.meclSession.releaseMecl();
            }
        }
        if (popupHost != null && popupHost.contentWrapper != null) {
            popupHost.contentWrapper.releaseMecl();
        }
        MeCL.finalizeClass();

        // The temporary directory is always removed. The cache and the stored user data are
        // removed only when the matching ON_FINISH flags are set.
        BridgeFileUtils.deleteRecursively(CacheUtils.getTemporaryDir(this, contentId));

        if (launchParams.clearCacheOnFinishFlg) {
            BridgeFileUtils.deleteRecursively(CacheUtils.getCacheDir(this, contentId));
        }

        if (launchParams.clearPreferenceOnFinishFlg) {
            ContentUtil.deleteContent(this, contentPath, contentId);
        }

        if (licenseState != null) {
            licenseState.close();
        }

        if (storeInductionView != null) {
            storeInductionView.releaseResources();
        }

        super.onDestroy();
        // The process is ended after super.onDestroy, so no state in it outlives this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages when volume control is enabled and audio is not playing: up calls
        // turnPage(false) and down calls turnPage(true). While store induction content is visible
        // they return false, leaving the key to the system.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!storeInductionView.isContentVisible()) {
                    if (viewerState.displaySettings.volumeKeyControl) {
                        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                            if (sheetView != null) {
                                sheetView.turnPage(false);
                            }
                            return true;
                        }
                    }
                } else {
                    return false;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!storeInductionView.isContentVisible()) {
                    if (viewerState.displaySettings.volumeKeyControl &&
                            (mediaPlayer == null || !mediaPlayer.isPlaying())) {
                        if (sheetView != null) {
                            sheetView.turnPage(true);
                        }
                        return true;
                    }
                } else {
                    return false;
                }
                break;

            case KeyEvent.KEYCODE_MENU:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Cancelled key releases are consumed without any action.
        if (event.isCanceled()) {
            return true;
        }

        switch (keyCode) {
            default:
                break;

            case KeyEvent.KEYCODE_SEARCH:
                openSearch(searchWord);
                return true;

            // Volume key releases are consumed under the same condition as in onKeyDown, so
            // releasing a page-turn key does not reach the system.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (viewerState.displaySettings.volumeKeyControl &&
                        (mediaPlayer == null || !mediaPlayer.isPlaying())) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_MENU:
                // The menu key is ignored before the first page and while the floating window or
                // store induction content is visible. An expanded audio menu is collapsed instead
                // of opening anything.
                if (!sheetShown) {
                    return true;
                }

                if (popupHost != null) {
                    View floatWindow = popupHost.floatWindow;
                    if (floatWindow != null ? floatWindow.isShown() : false) {
                        return true;
                    }
                }

                if (storeInductionView.isContentVisible()) {
                    return true;
                }

                if (audioMenuView != null && audioMenuView.isShown()) {
                    View expand = audioMenuView.findViewById(R.id.mor_layout_audio_menu_expand);
                    boolean areViewsVisible = expand != null &&
                            expand.getVisibility() == View.VISIBLE;
                    if (areViewsVisible) {
                        audioMenuView.collapse();
                        return true;
                    }
                }

                hideBottomSetting();
                showMenus();

                ActionBar actionBar = getDelegate().getSupportActionBar();
                if (actionBar != null) {
                    // Wait for the action bar animation before opening the menu
                    int delay = !actionBar.isShowing()
                            ? getResources().getInteger(android.R.integer.config_mediumAnimTime) : 0;
                    handler.postDelayed(new Runnable() {
                        @Override
                        @SuppressLint("RestrictedApi")
                        public final void run() {
                            ActionBar supportActionBar = MainActivity.this.getDelegate().getSupportActionBar();
                            if (supportActionBar != null) {
                                supportActionBar.openOptionsMenu();
                            }
                        }
                    }, delay);
                }

                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        // System UI is reapplied because multi-window mode forces non-fullscreen flags in
        // applySystemUi.
        applySystemUi(viewerState.displaySettings.immersiveUi);
        hideBottomSetting();
        super.onMultiWindowModeChanged(inMultiWindowMode);
        if (inMultiWindowMode && launchParams.viewerFormat != null) {
            logEvent(getString(R.string.mor_fa_content_use_multi_window), launchParams.viewerFormat);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent intent2 = (Intent) intent.getParcelableExtra("finishViewer");
        if (intent2 == null) {
            return;
        }

        Intent intent1 = new Intent();
        intent1.putExtra("finishViewer", intent2);
        Message message = handler.obtainMessage(254, 327680, 0, intent1);
        handler.sendMessage(message);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.mor_options_menu_bookmark) {
            toggleBookmark(sheetView.getTextPositionHead(), sheetView.getTextPositionTail());
            return true;
        } else if (id == R.id.mor_options_menu_display_preference) {
            // The settings panel opens only when it is not already shown. The page menus are
            // hidden first when the selector or action bar is up, auto-hide is cancelled, and an
            // accessibility event is posted for the panel title.
            if (bottomSettingView != null && !bottomSettingView.isShown()) {
                if (bottomPageSelector == null || !bottomPageSelector.isShown()) {
                    ActionBar actionBar = getDelegate().getSupportActionBar();
                    if (actionBar != null && actionBar.isShowing()) {
                        hideMenus();
                    }
                } else {
                    hideMenus();
                }

                uiController.cancelAutoHide();

                BottomSettingView settingView = bottomSettingView;
                settingView.inflateMainPanel();
                settingView.showPanel(settingView.mainPanel, false);
                View titleView = settingView.mainPanel.findViewById(R.id.mor_setting_display_title);
                settingView.post(new AccessibilityEventRunnable(titleView));

                if (settingView.getVisibility() != View.VISIBLE) {
                    settingView.setVisibility(View.VISIBLE);
                    settingView.startAnimation(
                            AnimationUtils.loadAnimation(
                                    settingView.getContext(),
                                    R.anim.mor_bottom_slide_in));
                    return true;
                }
            }
        } else if (id == R.id.mor_options_menu_toc) {
            openIndex(0);
            return true;
        } else if (id == R.id.mor_options_menu_bookmark_list) {
            openIndex(1);
            return true;
        } else if (id == R.id.mor_options_menu_marker_list) {
            openIndex(2);
            return true;
        } else if (id == R.id.mor_options_menu_comment_list) {
            openIndex(3);
            return true;
        } else if (id == R.id.mor_options_menu_search) {
            openSearch(searchWord);
            return true;
        } else if (id == R.id.mor_options_menu_sync) {
            // Reading state is saved before sync. The sync screen returns as request 8, which
            // reloads bookmarks and markers.
            saveReadingState();
            Intent intent = new Intent();
            intent.setClass(this, SyncActivity.class);
            intent.putExtra("CONTENT_PATH", this.contentPath);
            intent.putExtra("MESSAGE_LINGER_TIME", 3000);
            this.startActivityForResult(intent, 8);
            return true;
        } else if (id == R.id.mor_options_menu_info) {
            // The current settings are passed to the info screen, which returns them as request 4.
            Intent intent2 = new Intent();
            intent2.setClass(this, InfoListActivity.class);
            SearchUrlTemplates viewerSettings = viewerState.bookSettings;
            ContentSettings contentSettings = viewerState.displaySettings;
            intent2.putExtra("INITIAL_FONT_SIZE", contentSettings.initialFontSize);
            intent2.putExtra("SHOW_TOC_TITLE", contentSettings.showTocTitle);
            intent2.putExtra("WEB_SEARCH", viewerSettings.webSearch);
            intent2.putExtra("WEB_DICTIONARY", viewerSettings.webDictionary);
            intent2.putExtra("jp.co.dalvozo.mcbook.intent.extra.TITLE", this.launchParams.title);
            intent2.putExtra("jp.co.dalvozo.mcbook.intent.extra.AUTHOR", this.launchParams.author);
            intent2.putExtra("jp.co.dalvozo.mcbook.intent.extra.PUBLISHER", this.launchParams.publisher);
            intent2.putExtra("REQUESTED_ORIENTATION", this.getRequestedOrientation());
            this.startActivityForResult(intent2, 4);
            return true;
        } else if (id == R.id.mor_options_menu_snapshot) {
            // A confirmation dialog, which an outside touch cannot dismiss, starts a full snapshot
            // run with the current sheet and snapshot mode when accepted.
            SnapshotExporter helperObj = this.snapshotHelper;

            if (helperObj != null) {
                SheetView targetSheet = sheetView;
                boolean snapshotMode = this.viewerState.displaySettings.snapshotMode;
                AlertDialog.Builder builder = new AlertDialog.Builder(helperObj.activity);
                builder.setTitle(R.string.mor_menu_snapshot_all);
                builder.setMessage("\u5168\u30da\u30fc\u30b8\u30b9\u30ca\u30c3\u30d7\u30b7\u30e7\u30c3\u30c8\u3092\u64ae\u308a\u307e\u3059\u304b\uff1f");
                builder.setPositiveButton(android.R.string.yes, new SnapshotConfirmListener(helperObj, targetSheet, snapshotMode));
                builder.setNegativeButton(android.R.string.no, null);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else if (id == android.R.id.home) {
            // Home finishes with the current result code and no data.
            finishWithResult(null);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
        // The wake lock and the video view are released on every pause.
        PowerManager.WakeLock wakeLock = MCBookUtils.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            MCBookUtils.wakeLock.release();
        }
        if (videoView != null) {
            videoView.release();
        }
        // A pending conversion is cancelled only when the activity is finishing.
        if (isFinishing()) {
            AsyncTask task = conversionTask;
            if (task != null && !task.isCancelled()) {
                conversionTask.cancel(false);
            }
        }
        // Reading state is saved only while the result code is still the normal value, so a
        // session ended by an error or by screen recording is not saved.
        if (resultCode == 327680) {
            saveReadingState();
        }

        // With auto-sync on and purchased content, a download task starts on pause when not
        // finishing. Anything it throws while starting is ignored.
        if (!isFinishing() && launchParams.autoSync) {
            BookshelfStore store = new BookshelfStore(this);
            store.setContent(contentPath);
            if (store.isPurchased()) {
                try {
                    new DownloadTask(this, handler, 4097).execute(contentPath);
                } catch (Throwable e) {
                }
            }
        }

        if (!isFinishing()) {
            hideBottomSetting();
            hideMenus();
            hideSelectionMenu();
        }

        // A running snapshot export is flagged as cancelled under the helper's own lock.
        if (snapshotHelper != null && snapshotHelper.exporting) {
            synchronized (snapshotHelper) {
                snapshotHelper.cancelled = true;
            }
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The bookmark item shows the "on" icon when any bookmark lies in the page's inclusive
        // head-to-tail range, the same test toggleBookmark uses.
        MenuItem item = menu.findItem(R.id.mor_options_menu_bookmark);
        if (item != null) {
            boolean exists = false;
            if (sheetView != null && bookmarks != null) {
                int count = bookmarks.size();
                int textPositionHead = sheetView.getTextPositionHead();
                int textPositionTail = sheetView.getTextPositionTail();
                for (int i = 0; i < count; ++i) {
                    int position = bookmarks.get(i).position;
                    if (position < textPositionHead || position > textPositionTail) {
                        continue;
                    }
                    exists = true;
                    break;
                }
            }

            if (exists) {
                item.setIcon(R.drawable.v_mcc_menu_bookmark_on_enabled);
                item.setTitle(R.string.mor_options_menu_delete_bookmark);
            } else {
                item.setIcon(R.drawable.v_mcc_menu_bookmark_off_enabled);
                item.setTitle(R.string.mor_options_menu_add_bookmark);
            }
        }
        if (sheetView != null && sheetView.pageIndicator != null) {
            sheetView.pageIndicator.clearAnimation();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onResume() {
        // The screen-on timeout is re-armed when one is configured, and the page screen view is
        // logged.
        super.onResume();
        paused = false;
        Long timeoutMillis = Constants.timeoutMillis;
        if (timeoutMillis != null) {
            MCBookUtils.keepScreenOn(this, timeoutMillis);
        }

        String value = getString(R.string.mor_fa_screen_of_page);
        AppSession.INSTANCE.syncState.logScreenView(value);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The recording state returned at registration is applied at once, so recording that is
        // already running closes the viewer right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && screenRecordingCallback != null) {
            int state = getWindowManager().addScreenRecordingCallback(
                    getMainExecutor(),
                    screenRecordingCallback);
            screenRecordingCallback.accept(state);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && screenRecordingCallback != null) {
            getWindowManager().removeScreenRecordingCallback(screenRecordingCallback);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar progress is a text position. When the user lets go, the head is pushed onto
        // the history and the sheet jumps to the progress value.
        pushHistory(sheetView.getTextPositionHead());
        sheetView.jumpToText(seekBar.getProgress(), true);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch on the sheet while a bottom panel is shown only closes the panels. Returning
        // true keeps the sheet from handling the touch.
        if (view.equals(sheetView) && (bottomSettingView.isShown() ||
                bottomPageSelector.isShown())) {
            hideMenus();
            hideBottomSetting();
            return true;
        }
        return false;
    }

    @Override
    public final void onUserInteraction() {
        // Each interaction re-arms the screen-on timeout.
        Long timeoutMillis = Constants.timeoutMillis;
        if (timeoutMillis != null) {
            MCBookUtils.keepScreenOn(this, timeoutMillis);
        }
        super.onUserInteraction();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus while the controller fits system windows either cancels a pending
        // auto-hide or hides the bars at once. The bar heights are then recomputed.
        UiController controller = uiController;
        if (controller != null) {
            Runnable hideRunnable = controller.hideRunnable;
            Handler uiHandler = controller.handler;
            controller.hasFocus = hasFocus;
            if (controller.fitsSystemWindows && hasFocus) {
                if (controller.hidePending) {
                    controller.cancelAutoHide();
                } else {
                    controller.hidePending = false;
                    uiHandler.removeCallbacks(hideRunnable);
                    uiHandler.postDelayed(hideRunnable, 0L);
                }
            }
        }

        int h = getResources().getIdentifier(
                "status_bar_height", "dimen", "android");

        if (h > 0) {
            h = getResources().getDimensionPixelSize(h);
        } else {
            h = 0;
        }

        if (h <= 0) {
            h = getResources().getDimensionPixelSize(
                    R.dimen.mor_sheet_status_bar_margin_material);
        }
        ContentSettings settings = viewerState.displaySettings;
        settings.statusBarHeight = h;

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        settings.actionBarHeight =
                TypedValue.complexToDimensionPixelSize(
                        tv.data, getResources().getDisplayMetrics());

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Prepares both the main sheet and the floating window's sheet for redrawing and clears their
     * selections. It is called after bookmark or marker changes so the overlays match the lists.
     */
    public final void refreshTopLayers() {
        sheetView.prepareTurnPage();
        if (popupHost != null && popupHost.sheetView != null) {
            popupHost.sheetView.prepareTurnPage();
        }

        if (sheetView.sheetSelection != null) {
            TopLayerView v1 = (TopLayerView) sheetView.sheetSelection;
            v1.clearSelection();
        }

        if (popupHost != null && popupHost.sheetView != null &&
                popupHost.sheetView.sheetSelection != null) {
            TopLayerView v1 = (TopLayerView) popupHost.sheetView.sheetSelection;
            v1.clearSelection();
        }
    }

    /**
     * Returns false when already closing. Otherwise it releases the session, clears the font
     * configuration and shared store, cancels any conversion, deletes the cache and posts message
     * 3 so the cache is built again.
     */
    public final boolean closeContent() {
        if (closing) {
            return false;
        }

        closing = true;
        if (viewerState.meclSession != null) {
            viewerState.meclSession.releaseMecl();
        }
        fontConfig = null;
        AppSession.INSTANCE.store = null;
        viewerState.meclSession = null;

        AsyncTask task = conversionTask;
        if (task != null) {
            if (!task.isCancelled()) {
                conversionTask.cancel(false);
            }
            conversionTask = null;
        }
        BridgeFileUtils.deleteRecursively(CacheUtils.getCacheDir(this, contentId));

        handler.sendEmptyMessage(3);
        return true;
    }

    public final void saveReadingState() {
        // Skipped until the first page has been shown, and when there is no content id or session.
        if (contentId == null || viewerState.meclSession == null || !sheetShown) {
            return;
        }

        SheetView currentSheet = this.sheetView;
        if (currentSheet != null) {
            int pos = currentSheet.getTextPositionHead();
            SheetInfo sheetInfo = this.sheetView.sheetInfo;
            // On the last page the saved position is the content size rather than the head, so
            // reopening lands at the end: with size 80000 and head 79500, the saved value is
            // 80000. The volume record gets the same position as text, with its percentage of the
            // content size.
            if (sheetInfo != null ? sheetInfo.isLastPage() : false) {
                pos = getContentSize2();
            }

            if (pos >= 0) {
                Bookmark bookmark = new Bookmark();
                bookmark.position = pos;
                String path = contentPath;
                String id = contentId;
                String dirPath = getContentDirPath();
                int contentSize = getContentSize2();

                BookshelfStore store = new BookshelfStore(this);
                store.setContent(path);
                BookmarkStore.saveLastPosition(this, id, dirPath, bookmark);

                VolumeRecord bookmarkMessage = new VolumeRecord();
                String position = String.valueOf(bookmark.position);
                LabeledCount volume = bookmarkMessage.label;
                bookmarkMessage.setData(position);
                bookmarkMessage.setPercent((int) PositionFormatter.calculatePercent(bookmark.position, contentSize));
                volume.contentType = "MCBook";
                store.updateVolume(bookmarkMessage);
            }
            // The sheet's current parameters become the layout settings, which are copied into the
            // book settings below.
            this.viewerState.layoutSettings = sheetView.getParams();
        }

        ViewerSettingsApplier viewerSettings = viewerState;
        String id = contentId;
        // Book settings are saved under the content id. The fields shared by every title are then
        // copied into the defaults and saved under the empty key; ruby and character size are
        // copied only when the content marks them valid.
        if (viewerSettings.bookSettings != null) {
            ParamsCopier.copy(viewerSettings.layoutSettings, viewerSettings.bookSettings);
            ContentSettingsTable.getInstance().save(this, id, viewerSettings.bookSettings);

            // Settings shared by every title are copied into the defaults
            ViewerInfo info = viewerSettings.meclSession.getViewerInfo();
            SearchUrlTemplates bookSettings = viewerSettings.bookSettings;
            SearchUrlTemplates defaultBookSettings = viewerSettings.defaultBookSettings;
                        defaultBookSettings.kanjiFont = bookSettings.kanjiFont;
            defaultBookSettings.kanaFont = bookSettings.kanaFont;
            defaultBookSettings.kanjiFontName = bookSettings.kanjiFontName;
            defaultBookSettings.lineFeed = bookSettings.lineFeed;

            if (info.isRubyValidity()) {
                defaultBookSettings.ruby = bookSettings.ruby;
            }

            if (info.isCharacterSizeValidity()) {
                defaultBookSettings.characterSize = bookSettings.characterSize;
            }
            defaultBookSettings.textColor = bookSettings.textColor;
            defaultBookSettings.background = bookSettings.background;
            defaultBookSettings.nega = bookSettings.nega;
            defaultBookSettings.webSearch = bookSettings.webSearch;
            defaultBookSettings.pageEffect = bookSettings.pageEffect;
            defaultBookSettings.tapAreaRatio = bookSettings.tapAreaRatio;
            defaultBookSettings.calcSpaceMultiplyingFactor = bookSettings.calcSpaceMultiplyingFactor;
            defaultBookSettings.autoColumn = bookSettings.autoColumn;

            ContentSettingsTable.getInstance().save(this, "", viewerSettings.defaultBookSettings);
        }

        // Display settings are saved both for this content and as the defaults.
        if (viewerSettings.displaySettings != null) {
            CommonSettingsTable.getInstance().save(this, id, viewerSettings.displaySettings);
            CommonSettingsTable.getInstance().save(this, "", viewerSettings.displaySettings);
        }
    }

    /**
     * Runs once. The cutout comes from the root window insets, or from the default display on API
     * 29 and later when the insets report none, and the result is stored as hasCutout.
     */
    public final void detectDisplayCutout() {
        if (systemUiChecked) {
            return;
        }
        DisplayCutout displayCutout = getWindow()
                .getDecorView().getRootWindowInsets().getDisplayCutout();
        ContentSettings settings = viewerState.displaySettings;

        if ((displayCutout == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? getWindowManager().getDefaultDisplay().getCutout() : displayCutout) != null) {
            settings.hasCutout = true;
        } else {
            settings.hasCutout = false;
        }
        systemUiChecked = true;
    }

    public final void showMenus() {
        // Opens the normal menu: it shows the placeholder, clears the dictionary keyword, sets
        // menu mode 0 with the options menu rebuilt, and posts the toolbar show only when the
        // toolbar was hidden. Auto-hide is cancelled so the menus stay until something hides them.
        setStatusBarPlaceholder(Boolean.TRUE);

        if (bottomPageSelector == null) {
            return;
        }
        if (dictionaryPopup != null) {
            dictionaryPopup.showKeyword(null, null);
        }
        if (getDelegate().getSupportActionBar() != null) {
            menuMode = 0;
            getDelegate().invalidateOptionsMenu();

            if (toolbar != null) {
                if (!toolbarShown) {
                    toolbarShown = true;
                    toolbar.clearAnimation();
                    handler.post(new ActionBarShowTask(this));
                }
            } else {
                ActionBar actionBar = getDelegate().getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
            }
        }

        uiController.cancelAutoHide();

        // The selector fades in only when hidden, with its edge buttons refreshed and its progress
        // updated 50 ms later. The seek bar itself is made visible every time.
        BottomPageSelectorView selector = bottomPageSelector;
        if (selector.getVisibility() != View.VISIBLE) {
            selector.setVisibility(View.VISIBLE);
            selector.updateEdgeButtons();
            selector.postDelayed(selector.progressUpdater, 50L);
            selector.startAnimation(AnimationUtils.loadAnimation(
                    selector.getContext(), R.anim.mor_fade_in));
        }
        selector.pageSelector.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only before API 35. The sheet layout gets a top margin equal to the stable top inset
     * when the bars are shown and not in multi-window. Immersive or multi-window mode uses 0, as
     * does a missing insets object.
     */
    public final void applyStableInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        int topInset;
        if (uiController.immersive || !uiController.notInMultiWindow) {
            topInset = 0;
        } else {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();

            if (windowInsets != null) {
                topInset = windowInsets.getStableInsetTop();
            } else {
                topInset = 0;
            }
        }

        View sheetLayout = findViewById(R.id.mor_sheet_layout);
        if (sheetLayout != null) {
            ViewGroup.LayoutParams lp = sheetLayout.getLayoutParams();
            if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).setMargins(0, topInset, 0, 0);
                sheetLayout.requestLayout();
            }
        }
    }

    /**
     * Errors are posted as message 255 instead of being handled inline, so callers return
     * immediately and the dialog appears on a later loop pass.
     */
    public final void sendErrorCode(int errCode) {
        Handler messageHandler = handler;
        messageHandler.sendMessage(messageHandler.obtainMessage(255, errCode, 0));
    }

    /**
     * Returns 0 before a sub-content is selected. With two sections it returns the end of the
     * first, so the second is not counted; otherwise it returns the size reported by the viewer
     * info.
     */
    public final int getContentSize2() {
        if (subContentIndex < 0) {
            return 0;
        }
        if (firstSection != null && secondSection != null) {
            return firstSection.end;
        }
        return viewerState.meclSession.getViewerInfo().getContentSize(subContentIndex);
    }

    /**
     * Records pos before a jump. For stack [100, 400, 900] with the cursor at 1 and pos 650, entry
     * 900 is dropped, index 1 becomes 650 and 650 is appended, giving [100, 650, 650] with the
     * cursor at 2. The history button later overwrites the appended entry with the reader's
     * position when it leaves it.
     */
    public final void pushHistory(int pos) {
        PageHistory history = historyStack;
        if (history != null) {
            // Drop the forward entries before recording the new position
            for (int i = history.pageStack.size() - 1; i >= 0 && i > history.position; --i) {
                history.pageStack.remove(i);
            }

            if (history.position >= 0 && history.position < history.pageStack.size()) {
                history.pageStack.set(history.position, pos);
            }

            history.pageStack.add(Integer.valueOf(pos));
            history.position = history.pageStack.size() - 1;
            ActivityHolder holder = history.current;
            if (holder != null) {
                MainActivity outerActivity = holder.activity;
                if (outerActivity.bottomPageSelector != null) {
                    outerActivity.bottomPageSelector.updateHistoryButton(outerActivity.historyStack);
                }
            }
        }
    }

    /**
     * Opens the URL with a view intent. Any exception from starting it shows the connection error
     * alert instead.
     */
    public final void openUrl(String url) {
        Intent openInBrowser = new Intent("android.intent.action.VIEW",
                Uri.parse(url));
        try {
            startActivity(openInBrowser);
        } catch (Exception e) {
            showAlertDialog(getString(R.string.mor_error_connect_to_site), R.string.mor_ok);
        }
    }

    /**
     * Uses the stored resultCode. finishing is set so MainHandler ignores later messages.
     */
    public final void finishWithResult(Intent data) {
        setResult(resultCode, data);
        finish();
        finishing = true;
    }

    /**
     * Has an effect only on API 35 and later. The placeholder is shown along with the menus or a
     * selection and is gone otherwise.
     */
    public final void setStatusBarPlaceholder(Boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && statusBarPlaceholder != null) {
            if (visible) {
                statusBarPlaceholder.setVisibility(View.VISIBLE);
            } else {
                statusBarPlaceholder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pads view with the insets, but any side whose inset equals view2's current padding gets 0.
     * With a top inset of 63 and view2 top padding of 63, the top padding becomes 0, while a left
     * inset of 24 against padding 0 stays 24.
     */
    public static void applyInsetsPadding(View view, Insets insets, View view2) {
        int paddingLeft = insets.left;
        if (paddingLeft == view2.getPaddingLeft()) {
            paddingLeft = 0;
        }
        int paddingTop = insets.top;
        if (paddingTop == view2.getPaddingTop()) {
            paddingTop = 0;
        }
        int paddingRight = insets.right;
        if (paddingRight == view2.getPaddingRight()) {
            paddingRight = 0;
        }
        int paddingBottom = insets.bottom;
        if (paddingBottom == view2.getPaddingBottom()) {
            paddingBottom = 0;
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Logs why store induction did not show. With improvement set, only its own event is logged.
     * Otherwise the label combines free or purchased sheet with registered or not, and the reason
     * is: empty response for 0, network interruption for two specific codes, HTTP status error
     * when DownloadUtil accepts the code, and timeout otherwise. continuations adds a second
     * event.
     */
    public final void showStoreInductionError(int errorCode, boolean improvement, boolean continuations) {
        if (improvement) {
            logEvent(getString(R.string.mor_fa_content_store_induction_improvement), "");
        } else {
            String sheetType;
            if (launchParams.freeSheet == 1) {
                sheetType = getString(R.string.mor_fa_id_not_show_free);
            } else {
                sheetType = getString(R.string.mor_fa_id_not_show_purchase);
            }

            String registration;
            if (StringUtils.isBlank(launchParams.settingUserId)) {
                registration = getString(R.string.mor_fa_id_not_show_not_registered);
            } else {
                registration = getString(R.string.mor_fa_id_not_show_registered);
            }

            String text = SqlBuilder.build(new StringBuilder()
                    .append(getString(R.string.mor_fa_content_store_induction_not_show))
                    .append("\uff08").append(sheetType), "\uff0f", registration, "\uff09");

            String reason;
            if (errorCode == 0) {
                reason = getString(R.string.mor_fa_id_empty_response);
            } else if (errorCode == -1873804543 || errorCode == -1873804542) {
                reason = getString(R.string.mor_fa_id_network_interruption);
            } else if (DownloadUtil.isHttpStatusError(errorCode)) {
                reason = getString(R.string.mor_fa_id_http_status_error);
            } else {
                reason = getString(R.string.mor_fa_id_timeout);
            }
            logEvent(text, reason);
        }

        if (continuations) {
            logEvent(getString(R.string.mor_fa_content_continuations),
                    getString(R.string.mor_fa_id_continuations_display));
        }
    }

    public final void prepareContent(boolean fullUpdate, final CacheUtils.ProgressListener listener) {
        System.currentTimeMillis();

        // The caller's listener is wrapped so conversionTask is cleared before each progress
        // report is passed on.
        CacheUtils.ProgressListener progressListener = new CacheUtils.ProgressListener() {
            @Override
            public final void onProgress(int percent) {
                MainActivity.this.conversionTask = null;
                listener.onProgress(percent);
            }
        };
        File cacheDir = CacheUtils.getCacheDir(this, contentId);
        CacheUtils.getTemporaryDir(this, contentId);
        // fullUpdate selects mode 0 and anything else selects mode 2. Message 3 uses a full update
        // and message 8 the other mode.
        conversionTask = new BookCacheTask(
                this,
                licenseState,
                contentUri,
                cacheDir,
                launchParams,
                fullUpdate ? 0 : 2,
                progressListener
        );
        conversionTask.execute(new String[]{""});
    }

    public final void showToast(String msg, Integer gravity) {
        // Cancels the previous toast first, so only the newest message is visible.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);

        if (gravity != null) {
            toast.setGravity(gravity.intValue(), 0, 0);
        }
        toast.show();
    }

    public final void applySystemUi(boolean showSystemBars) {
        // The legacy fullscreen flag is cleared every time; fullscreen is expressed only through
        // the system UI flags below.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (uiController == null) {
            return;
        }

        boolean fullscreen = !showSystemBars;
        boolean inMultiWindow = false;

        try {
            inMultiWindow = isInMultiWindowMode();
        } catch (NoSuchMethodError e) {
        }

        // Multi-window always turns fullscreen off. In multi-window all flags are then 0 and the
        // menu view does not fit system windows.
        if (inMultiWindow) {
            fullscreen = false;
        }

        boolean notInMultiWindow = !inMultiWindow;

        UiController controller = uiController;
        Window window = getWindow();
        View decorView = window.getDecorView();
        controller.decorView = decorView;
        controller.immersive = fullscreen;
        controller.notInMultiWindow = notInMultiWindow;

        if (!fullscreen && inMultiWindow) {
            controller.visibleFlags = 0;
            controller.hiddenFlags = 0;
            try {
                decorView.setSystemUiVisibility(0);
            } catch (NoSuchMethodError e) {
            }
            controller.uiFlagsApplied = true;
            controller.fitsSystemWindows = false;
        } else {
            // Fullscreen outside multi-window gives visible flags 1280 | 0x200 = 1792 and hidden
            // flags 1284 | 0x1202 = 5894. Bars shown outside multi-window give 256 | 0x200 = 768
            // and 256 | 0x1202 = 4866.
            controller.visibleFlags = 256;
            if (fullscreen) {
                controller.visibleFlags = 1280;
            }
            if (!inMultiWindow) {
                controller.visibleFlags |= 0x200;
            }
            controller.hiddenFlags = 256;
            if (fullscreen) {
                controller.hiddenFlags = 1284;
            }
            if (!inMultiWindow) {
                controller.hiddenFlags |= 0x1202;
            }

            // The first call applies the visible flags. Later calls apply the visible flags while
            // a hide is pending and the hidden flags otherwise.
            if (!controller.uiFlagsApplied) {
                int flags = controller.visibleFlags;
                try {
                    decorView.setSystemUiVisibility(flags);
                } catch (NoSuchMethodError e) {
                }
                controller.uiFlagsApplied = true;
            } else if (controller.hidePending) {
                int flags = controller.visibleFlags;
                try {
                    decorView.setSystemUiVisibility(flags);
                } catch (NoSuchMethodError e) {
                }
            } else {
                int flags = controller.hiddenFlags;
                try {
                    decorView.setSystemUiVisibility(flags);
                } catch (NoSuchMethodError e) {
                }
            }
            controller.fitsSystemWindows = true;
        }

        // The menu view's padding and fitsSystemWindows follow the new state, and the sheet's top
        // margin is recomputed.
        View menuView = controller.menuView;
        if (menuView != null) {
            menuView.setPadding(0, 0, 0, 0);
            boolean fitsSystemWindows = controller.fitsSystemWindows;
            View view = controller.menuView;

            try {
                if (fitsSystemWindows) {
                    view.setFitsSystemWindows(true);
                } else {
                    view.setFitsSystemWindows(false);
                }
            } catch (NoSuchMethodError e) {
            }
        }

        applyStableInsets();
    }

    /**
     * With a non-empty selection, this reads the selected text by absolute position, switches the
     * action bar to the selection menu and places the dictionary popup over the selection.
     */
    public final void onSelectionChanged(FlipDirectionSource source, LayerHolder selection) {
        setStatusBarPlaceholder(Boolean.TRUE);
        if (selection != null && ((TopLayerView) selection).currentSelection.hasRects()) {
            View view = source.getView();
            int selectedStartPosition = selection.getSelectedStartPosition();
            // Selection positions are relative to the source view's offset. An offset of 1000 with
            // a selection from 5 to 12 reads text 1005 to 1012.
            int start = source.getTextPositionOffset() + selectedStartPosition;
            int selectedEndPosition = selection.getSelectedEndPosition();
            int end = source.getTextPositionOffset() + selectedEndPosition;
            int selectedUserDataIndex = selection.getSelectedUserDataIndex();
            String text = viewerState.meclSession.mecl.getTextRangeStr(start, end, false);
            if (getDelegate().getSupportActionBar() != null) {
                if (selectMenuView != null) {
                    selectMenuView.setSelectionInfo(text, start, end, selectedUserDataIndex);
                }
                menuMode = 1;
                getDelegate().invalidateOptionsMenu();
                if (toolbar != null) {
                    if (!toolbarShown) {
                        toolbarShown = true;
                        toolbar.clearAnimation();
                        handler.post(new ActionBarShowTask(this));
                    }
                } else {
                    ActionBar actionBar = getDelegate().getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.show();
                    }
                }
            }
            uiController.cancelAutoHide();
            if (dictionaryPopup != null) {
                // The selection rect is moved by the view's visible origin. A rect at (10, 20) in
                // a view whose visible rect starts at (0, 150) becomes (10, 170) before the popup
                // is placed.
                Rect selectionBaseRect = selection.getSelectionBaseRect();
                Rect rect = new Rect();
                if (view.getGlobalVisibleRect(rect)) {
                    selectionBaseRect.offset(rect.left, rect.top);
                }
                int toolbarHeight = getResources()
                        .getDimensionPixelSize(androidx.appcompat.R.dimen.abc_action_bar_default_height_material);
                dictionaryPopup.setToolbarHeight(toolbarHeight);
                dictionaryPopup.showKeyword(text, selectionBaseRect);
            }
        }
    }

    public final void setResultCode(Integer state) {
        // The viewer closes while the screen is being recorded
        if (state.intValue() == 1) {
            // The stored code also stops onPause from saving state, and message 254 with null data
            // finishes the activity with this code.
            resultCode = 327945;
            Message message = handler.obtainMessage(254, 327945, 0, null);
            handler.sendMessage(message);
        }
    }

    /**
     * Adds a bookmark at position with the next colour in the cycle and saves it. The colour index
     * is derived from existing bookmarks only on first use, then advanced from 0 to 9 and back to
     * 0. The percentage uses the content size, and the addition is announced when accessibility is
     * enabled.
     */
    public final void addBookmark(int position) {
        if (bookmarkColorIndex == -1) {
            updateBookmarkColorIndex();
        }

        int percent = (int) PositionFormatter.calculatePercent(position, getContentSize2());
        Bookmark bookmark = new Bookmark(position, percent, Bookmark.colorValues[bookmarkColorIndex]);
        BookmarkStore.saveBookmark(
                this,
                contentPath,
                contentId,
                getContentDirPath(),
                bookmark);

        if (bookmarkColorIndex < 9) {
            ++bookmarkColorIndex;
        } else {
            bookmarkColorIndex = 0;
        }
        bookmarks.add(bookmark);

        refreshTopLayers();
        getDelegate().invalidateOptionsMenu();

        String text = getString(R.string.mor_announcement_add_bookmark);
        View decorView = getWindow().getDecorView();
        AccessibilityManager am = (AccessibilityManager) getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            AccessibilityEvent e = AccessibilityEvent.obtain();
            e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            e.setClassName(getClass().getName());
            e.getText().add(text);
            e.setSource(decorView);
            am.sendAccessibilityEvent(e);
        }
    }

    /**
     * Deletes each given bookmark from storage and from the in-memory list. It then derives the
     * next colour from the remaining bookmarks and announces the deletion.
     */
    public final void removeBookmarks(ArrayList<Bookmark> selectedBookmarks) {
        int count = selectedBookmarks.size();
        for (int i = 0; i < count; ++i) {
            Bookmark bookmark = selectedBookmarks.get(i);
            BookmarkStore.deleteBookmark(
                    getApplicationContext(),
                    contentPath,
                    contentId,
                    getContentDirPath(),
                    bookmark);
            bookmarks.remove(bookmark);
        }
        updateBookmarkColorIndex();
        refreshTopLayers();
        getDelegate().invalidateOptionsMenu();

        String text = getString(R.string.mor_announcement_delete_bookmark);
        View decorView = getWindow().getDecorView();
        AccessibilityManager am = (AccessibilityManager) getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            AccessibilityEvent e = AccessibilityEvent.obtain();
            e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            e.setClassName(getClass().getName());
            e.getText().add(text);
            e.setSource(decorView);
            am.sendAccessibilityEvent(e);
        }
    }

    /**
     * Ignores negative positions. With two sections, a position in the first section (ends
     * inclusive) closes the floating window and jumps normally. A position in the second section
     * (end exclusive) opens the note containing it and never moves the main sheet, even when no
     * note matches.
     */
    public final void moveToTextPosition(int position, int selectionEnd) {
        if (position < 0) {
            return;
        }

        FontSettings.Section first = firstSection;
        if (first != null) {
            FontSettings.Section second = secondSection;
            if (second != null) {
                if (position >= first.start && position <= first.end) {
                    if (popupHost != null) {
                        FloatWindowView floatWindow = popupHost.floatWindow;
                        if (floatWindow != null) {
                            floatWindow.hide();
                        }
                    }
                } else if (position >= second.start && position < second.end) {
                    // Positions in the second section are shown in the floating window
                    PageIndex index = sectionInfo;
                    if (index != null) {
                        // The note chosen is the first one, in the map's iteration order, with
                        // start <= position < end.
                        Iterator<PageIndex.Note> iterator = index.entries.values().iterator();
                        PageIndex.Note note;
                        do {
                            if (!iterator.hasNext()) {
                                note = null;
                                break;
                            }
                            note = iterator.next();
                        } while (position < note.start || position >= note.end);

                        if (note != null && popupHost != null) {
                            hideMenus();
                            if (audioMenuView != null && audioMenuView.isShown()) {
                                View expand = audioMenuView.findViewById(R.id.mor_layout_audio_menu_expand);
                                if (expand != null && expand.getVisibility() == View.VISIBLE) {
                                    audioMenuView.collapse();
                                }
                            }
                            popupHost.showPage(position, selectionEnd, note);
                        }
                    }
                    return;
                }
            }
        }

        // Main-sheet positions are relative to the first section's start, so with start 1000,
        // position 1500 jumps to 500. A non-negative selectionEnd is instead stored as a pending
        // jump with a selection, and the sheet is refreshed.
        pushHistory(sheetView.getTextPositionHead());
        FontSettings.Section section = firstSection;
        int offset = section != null ? section.start : 0;
        SheetView targetSheet = sheetView;
        if (selectionEnd >= 0) {
            targetSheet.jumpPending = true;
            targetSheet.jumpTextNo = position - offset;
            targetSheet.selectedTextNo = selectionEnd - offset;
            targetSheet.refreshSheet(true);
            return;
        }
        targetSheet.jumpToText(position - offset, true);
    }

    /**
     * A modal Yes/No dialog that ignores back and outside touches. Yes runs listener and No
     * cancels the dialog.
     */
    public final void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mor_yes, listener);
        builder.setNegativeButton(R.string.mor_no, new CancelDialogClickListener());
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same modal style with a single button that only closes the dialog.
     */
    public final void showAlertDialog(String message, int buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(buttonText, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public final void onParamsChanged(SheetParams params) {
        // Keeps the latest sheet parameters; saveReadingState also takes them straight from the
        // sheet.
        viewerState.layoutSettings = params;
    }

    /**
     * Opens search only after the first page is shown, passing the content size, query and
     * orientation. The result returns as request 7.
     */
    public final void openSearch(String query) {
        if (!sheetShown) {
            return;
        }
        searchWord = query;
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SearchTextActivity.class);
        intent.putExtra("CONTENT_SIZE", getContentSize2());
        intent.putExtra("SEARCH_WARD", query);
        intent.putExtra("REQUESTED_ORIENTATION", getRequestedOrientation());
        startActivityForResult(intent, 7);
    }

    /**
     * With store induction configured, every page update start hides the menus, activates the
     * store induction view with the page-transition type and logs a flick event.
     */
    @Override
    public final void onPageUpdateStart() {
        if (!StringUtils.isBlank(launchParams.storeInductionUrl)
                && StringUtils.equalsIgnoreCaseNonBlank(launchParams.previewMode, "no")) {
            hideMenus();
            StoreInductionView view = storeInductionView;
            IViewer.StoreInductionTransitionType type = IViewer.StoreInductionTransitionType.PAGE_TRANSITION;
            StoreInductionView.Parameter parameter = view.parameter;
            if (parameter != null) {
                parameter.transitionType = type;
            }
            view.active = true;
            view.refreshView(true);
            logEvent(getString(R.string.mor_fa_content_store_induction), getString(R.string.mor_fa_id_store_induction_flick));
        }
    }

    /**
     * Events are logged only when the sendUsageHistory launch extra was true.
     */
    public final void logEvent(String heading, String value) {
        if (launchParams.sendUsageHistory) {
            shareHelper.logContentSelected(heading, value);
        }
    }

    /**
     * Opens the index tabs at tabIndex; onOptionsItemSelected maps its contents, bookmark, marker
     * and comment list items to 0 to 3. Link titles and positions are built once per sub-content
     * and cached.
     */
    public final void openIndex(int tabIndex) {
        ContentSettings settings = viewerState.displaySettings;
        Intent intent = new Intent();
        intent.setClass(this, IndexTabActivity.class);

        LinkInfo[] infos;
        if (cachedLinkPosition != subContentIndex || (infos = linkInfos) == null) {
            cachedLinkPosition = subContentIndex;

            ViewerInfo viewerInfo = viewerState.meclSession.getViewerInfo();
            int[] posArray = viewerInfo.getLinkPositions(getContentDirPath());

            if (posArray == null) {
                infos = null;
            } else {
                infos = new LinkInfo[posArray.length];

                for (int i = 0; i < posArray.length; i++) {
                    int pos = posArray[i];
                    String title = viewerInfo.getLinkTitle(getContentDirPath(), i);
                    infos[i] = new LinkInfo(title, pos);
                }
            }
        }
        linkInfos = infos;

        intent.putExtra("CONTENT_PATH", contentPath);
        intent.putExtra("CONTENT_ID", contentId);
        intent.putExtra("SUB_CONTENT_ID", getContentDirPath());
        intent.putExtra("CURRENT_POSITION", sheetView.getTextPositionTail());
        intent.putExtra("CONTENT_SIZE", getContentSize2());
        intent.putExtra("INDEX_ARRAY", linkInfos);
        intent.putExtra("BOOKMARK_LIST", bookmarks);
        intent.putExtra("MARKER_LIST", highlighters);
        intent.putExtra("CURRENT_TAB_INDEX", tabIndex);
        intent.putExtra("LIMIT_OF_COMMENT_LENGTH", launchParams.limitOfCommentLength);
        intent.putExtra("INDEX_SORT_ORDER", settings.indexSortOrder);
        intent.putExtra("REQUESTED_ORIENTATION", getRequestedOrientation());
        startActivityForResult(intent, 3);
    }

    /**
     * Negative button of showConfirmDialog; it cancels the dialog.
     */
    private static final class CancelDialogClickListener implements DialogInterface.OnClickListener {

        private CancelDialogClickListener() {
        }

        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
        }
    }

    public final class SettingChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only broadcasts addressed to this package are accepted.
            if (TextUtils.equals(context.getPackageName(), intent.getPackage())
                    && TextUtils.equals(action, "jp.co.dalvozo.mcbook.intent.action.ACTION_SETTING_CHANGED")) {
                Object obj = intent.getExtras() != null
                        ? intent.getExtras().get("jp.co.dalvozo.mcbook.intent.extra.AUTO_ROTATION") : null;
                if (obj instanceof Boolean) {
                    // true clears the orientation request with -1, and false locks the current
                    // orientation through DeviceUtils. The value is also stored in the display
                    // settings.
                    boolean autoRotation = MainActivity.this.viewerState.displaySettings.autoRotation = (Boolean) obj;
                    Activity mainActivity = MainActivity.this;
                    if (autoRotation) {
                        mainActivity.setRequestedOrientation(-1);
                        return;
                    }
                    DeviceUtils.lockScreenOrientation(mainActivity);
                }
            }
        }
    }

    /**
     * Drives the start-up chain and the finish and error paths on the thread that created it. The
     * weak reference lets a finished activity be collected while messages are still queued.
     */
    public static final class MainHandler extends Handler {
        public final WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity mainActivity) {
            this.activityRef = new WeakReference<>(mainActivity);
        }

        @Override
        public final void handleMessage(Message message) {
            MainActivity outerActivity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped, which also
            // stops the start-up chain.
            if (outerActivity == null ||
                    outerActivity.isFinishing() ||
                    outerActivity.finishing) {
                return;
            }

            switch (message.what) {
                case 1:
                    outerActivity.initViews();
                    return;

                case 3: {
                    String contentId = outerActivity.contentId;
                    // When a marker directory named from mor_cache, the separator, the content id
                    // and "_conv_temp_" exists, the whole cache is wiped and the marker removed
                    // before a full rebuild.
                    File tempDir = new File(outerActivity.getFilesDir(),
                            SqlBuilder.build(new StringBuilder("mor_cache"), File.separator, contentId, "_conv_temp_"));

                    if (tempDir.exists()) {
                        BridgeFileUtils.deleteRecursively(CacheUtils.getCacheDir(outerActivity, contentId));
                        tempDir.delete();
                    }

                    outerActivity.prepareContent(
                            true, new CacheProgressCallback(outerActivity));
                    return;
                }

                case 4: {
                    System.currentTimeMillis();

                    DisplayMetrics displayMetrics = outerActivity.getResources().getDisplayMetrics();
                    // Opens the cached document with the screen size, dpi and shop id. On success
                    // the file manager is attached under the session's lock, and non-bundled
                    // content needs a user id of 0 or more. The session is then stored and message
                    // 5 follows.
                    MeclSession reader = new MeclSession();

                    int error = reader.openDocument(
                            outerActivity.cachePath,
                            displayMetrics.widthPixels,
                            displayMetrics.heightPixels,
                            ContentUtil.getScreenDpi(outerActivity),
                            outerActivity.launchParams.shopId);
                    if (error == 0) {
                        ContentFileManagerImpl fileManager = new ContentFileManagerImpl(outerActivity);
                        synchronized (reader) {
                            reader.mecl.setContentFileManager(fileManager);
                        }
                        if (!outerActivity.licenseState.bundled && reader.getUserId() < 0) {
                            outerActivity.sendErrorCode(327938);
                            return;
                        }
                        reader.setReadingViewerType();
                        reader.initializeDocument();
                        SheetDrawUtils.setHonto(true);
                        outerActivity.fontConfig = new ReaderSession(outerActivity, reader);
                        AppSession.INSTANCE.store = reader;
                        outerActivity.viewerState.meclSession = reader;
                        ContentUtil.saveContentInfo(outerActivity, reader.getViewerInfo(), outerActivity.contentId,
                                outerActivity.launchParams.contentVersion);
                        outerActivity.handler.sendEmptyMessage(5);
                        return;
                    }

                    // A failure gets one retry through closeContent. Only when closing has already
                    // happened is the error mapped to a code and reported.
                    if (!outerActivity.closeContent()) {
                        int errorCode;

                        switch (error) {
                            case 2:
                                errorCode = 327940;
                                break;
                            case 4:
                                errorCode = 327941;
                                break;
                            default:
                                errorCode = 327938;
                                break;
                        }
                        outerActivity.sendErrorCode(errorCode);
                    }
                    return;
                }

                case 5: {
                    System.currentTimeMillis();
                    // Loads the book settings, then applies orientation, brightness, an optional
                    // night tint from shared preferences, and the system UI. The first sub-content
                    // is selected and its directory taken from the first loader entry; it stays
                    // null when there is none.
                    outerActivity.viewerState.applyBookSettings(
                            outerActivity, outerActivity.cachePath, outerActivity.contentId, null);
                    ViewerSettingsApplier viewerState = outerActivity.viewerState;
                    ContentSettings settings = viewerState.displaySettings;
                    viewerState.meclSession.getViewerInfo();

                    if (settings.autoRotation) {
                        outerActivity.setRequestedOrientation(-1);
                    } else {
                        DeviceUtils.lockScreenOrientation(outerActivity);
                    }

                    outerActivity.applyBrightness(settings.brightness);
                    if (outerActivity.getSharedPreferences("MCBook_Pref", Context.MODE_PRIVATE).getBoolean("PREF_KEY_NIGHT_MODE", false)) {
                        outerActivity.nightModeOverlay = new View(outerActivity);
                        outerActivity.nightModeOverlay.setBackgroundColor(Color.argb(35, 235, 145, 85));
                        ((FrameLayout) outerActivity.findViewById(R.id.mor_root_layout))
                                .addView(outerActivity.nightModeOverlay);
                    }

                    outerActivity.applySystemUi(settings.immersiveUi);

                    outerActivity.subContentIndex = 0;
                    String dirName = null;
                    ContentLoader loader = AppSession.INSTANCE.loader;
                    if (loader != null) {
                        LoaderInfo info = loader.info;
                        if (info != null) {
                            LoaderInfo.Entry[] entries = info.entries;
                            if (entries != null && entries.length > 0) {
                                dirName = entries[0].path;
                            }
                        }
                    }

                    outerActivity.contentSubDir = dirName;
                    outerActivity.handler.sendEmptyMessage(7);
                    return;
                }

                case 7: {
                    outerActivity.searchWord = "";
                    // The cover splash is shown only for documents with more than one content, and
                    // the cover image is decoded once. Without a cover image, a splash resource is
                    // used; the publisher splash wins when both are enabled because it is checked
                    // last.
                    if (outerActivity.viewerState.meclSession.getViewerInfo().getContentCount() > 1) {
                        int backgroundColor = -16777216;
                        if (outerActivity.coverBitmap == null) {
                            byte[] coverImage = outerActivity.viewerState.meclSession.getViewerInfo().getCoverImage();
                            if (coverImage != null) {
                                outerActivity.coverBitmap = BitmapUtils.decodeByteArray(coverImage, 0, coverImage.length);
                            }

                            if (outerActivity.coverBitmap == null) {
                                int splashRes = 0;
                                AppConfig config = outerActivity.viewerState.configReader;
                                if (config.splashEnabled) {
                                    backgroundColor = config.splashColor;
                                    splashRes = R.drawable.mor_splash_m;
                                }

                                if (config.publisherSplashEnabled) {
                                    backgroundColor = config.publisherColor;
                                    splashRes = R.drawable.mor_splash_p;
                                }

                                outerActivity.coverBitmap = BitmapUtils.decodeResource(outerActivity.getResources(), splashRes);
                            }
                        }

                        if (outerActivity.splashImage == null) {
                            outerActivity.splashImage = new ImageView(outerActivity);
                        }

                        if (!outerActivity.splashShown) {
                            outerActivity.splashImage.setBackgroundColor(backgroundColor);
                            outerActivity.splashImage.setImageBitmap(outerActivity.coverBitmap);
                            FrameLayout rootLayout = outerActivity.findViewById(R.id.mor_root_layout);
                            outerActivity.splashShown = true;
                            // The cover is inserted at splashView's index, so splashView stays
                            // above it. Without splashView, it goes on top.
                            int index = rootLayout.indexOfChild(outerActivity.splashView);
                            if (index >= 0) {
                                rootLayout.addView(outerActivity.splashImage, index);
                            } else {
                                rootLayout.addView(outerActivity.splashImage);
                            }
                            Animation animation = MainActivity.fadeIn;
                            animation.setDuration(150L);
                            outerActivity.splashImage.startAnimation(animation);
                        }
                    }
                    outerActivity.handler.sendEmptyMessage(9);
                    return;
                }

                // Message 8 restores the splash view if needed and prepares the cache in the
                // non-full mode.
                case 8:
                    if (outerActivity.splashView == null) {
                        outerActivity.splashView = View.inflate(outerActivity, R.layout.mor_splash, null);
                        ((FrameLayout) outerActivity.findViewById(R.id.mor_root_layout))
                                .addView(outerActivity.splashView);
                    }
                    outerActivity.prepareContent(
                            false, new CacheCallbackAdapter(outerActivity));
                    return;

                case 9:
                    outerActivity.openContent();
                    return;

                // Messages 10 and 11 show and hide the progress overlay.
                case 10:
                    if (outerActivity.progressView != null) {
                        outerActivity.progressView.setVisibility(View.VISIBLE);
                    }
                    return;

                case 11:
                    if (outerActivity.progressView != null) {
                        outerActivity.progressView.setVisibility(View.INVISIBLE);
                    }
                    return;

                case 254:
                    outerActivity.finishWithResult((Intent) message.obj);
                    return;

                case 255: {
                    // The error becomes the result code. Codes with an alert show a non-cancelable
                    // dialog, and its confirm listener takes over from there; any other code, such
                    // as 327941, finishes at once.
                    int error = message.arg1;
                    outerActivity.resultCode = error;
                    outerActivity.setResult(error);

                    int messageId;
                    switch (error) {
                        case 327937:
                            messageId = R.string.mor_alert_invalid_param;
                            break;
                        case 327938:
                        case 327942:
                            messageId = R.string.mor_alert_invalid_content;
                            break;
                        case 327939:
                            messageId = R.string.mor_alert_content_not_found;
                            break;
                        case 327940:
                            messageId = R.string.mor_alert_no_storage;
                            break;
                        default:
                            outerActivity.finishWithResult(null);
                            return;
                    }

                    String text = outerActivity.getResources().getString(messageId);
                    DialogClickListener confirmClickListener = new DialogClickListener(outerActivity);

                    AlertDialog.Builder builder = new AlertDialog.Builder(outerActivity);
                    builder.setMessage(text);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.mor_alert_button_confirm, confirmClickListener);
                    builder.create().show();
                    return;
                }

                default:
                    break;
            }
        }
    }
}
