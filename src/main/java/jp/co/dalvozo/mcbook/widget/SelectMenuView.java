/*
 * An action bar menu for the current text selection. setSelectionInfo stores the selected text,
 * its range and the matching marker index, then picks the palette colour closest to the book's
 * marker colour. onClick handles each button: it clears the selection, opens a popup of the other
 * five colours, adds or updates a marker and saves it through HighlightDao, opens
 * CommentInputActivity, starts a web search or opens the in-book search. The callback must be a
 * MainActivity.SelectMenuListener, because every action reaches the activity through that cast.
 * colorPopup holds the open popup and is nulled on dismiss.
 */
package jp.co.dalvozo.mcbook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.AppSession;
import jp.co.dalvozo.mcbook.CommentInputActivity;
import jp.co.dalvozo.mcbook.HighlightDeleteListener;
import jp.co.dalvozo.mcbook.HighlighterOrderComparator;
import jp.co.dalvozo.mcbook.HighlightDao;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.MainActivity.SelectMenuListener;
import jp.co.dalvozo.mcbook.NoOpClickListener;
import jp.co.dalvozo.mcbook.PositionFormatter;
import jp.co.dalvozo.mcbook.preferences.Highlighter;
import jp.co.dalvozo.mcbook.sheet.TopLayerView;

import unnamed.LayerHolder;
import unnamed.SearchUrlTemplates;

public class SelectMenuView extends LinearLayout implements View.OnClickListener, PopupWindow.OnDismissListener {
    // -------------------------------------------------------------------------
    // 定義
    // -------------------------------------------------------------------------
    public static interface SelectMenuViewCallback {
    }

    // -------------------------------------------------------------------------
    // フィールド
    // -------------------------------------------------------------------------
    public PopupWindow colorPopup = null;

    /**
     * The selection fields stay at null and -1 until setSelectionInfo runs. selectionIndex indexes
     * the activity's highlighters list and is negative when the selection has no marker.
     */
    public SelectMenuViewCallback callback = null;
    public String selectedText = null;
    public int selectionStart = -1;
    public int selectionEnd = -1;
    public int selectionIndex = -1;

    /**
     * The palette slot from 0 to 5 shown on the colour button. It indexes colorDrawableIds and
     * colorButtonIds, and matches the indexes into Highlighter.colorValues used in applyColor and
     * setSelectionInfo.
     */
    public int colorIndex = 0;
    public final int[] colorDrawableIds = {
        R.drawable.v_t_mcc_color_01_selected,
        R.drawable.v_t_mcc_color_02_selected,
        R.drawable.v_t_mcc_color_03_selected,
        R.drawable.v_t_mcc_color_04_selected,
        R.drawable.v_t_mcc_color_05_selected,
        R.drawable.v_t_mcc_color_06_selected
    };

    public final int[] colorButtonIds = {
            R.id.mor_popup_color_01, R.id.mor_popup_color_02, R.id.mor_popup_color_03,
            R.id.mor_popup_color_04, R.id.mor_popup_color_05, R.id.mor_popup_color_06
    };
    /**
     * Five separators sit between the six colour buttons; separator i follows button i.
     */
    public final int[] separatorIds = {
            R.id.mor_popup_color_separator_01, R.id.mor_popup_color_separator_02,
            R.id.mor_popup_color_separator_03, R.id.mor_popup_color_separator_04,
            R.id.mor_popup_color_separator_05
    };

    // -------------------------------------------------------------------------
    // 初期化
    // -------------------------------------------------------------------------
    public SelectMenuView(Context context) {
        super(context);

        // View を inflate して、リスナを設定
        View.inflate(context, R.layout.mor_actionbar_select_menu, this);

        findViewById(R.id.mor_actionbar_select_clear).setOnClickListener(this);
        findViewById(R.id.mor_actionbar_select_color).setOnClickListener(this);
        findViewById(R.id.mor_actionbar_select_mark).setOnClickListener(this);
        findViewById(R.id.mor_actionbar_select_comment).setOnClickListener(this);
        findViewById(R.id.mor_actionbar_select_web_search).setOnClickListener(this);
        findViewById(R.id.mor_actionbar_select_text_search).setOnClickListener(this);
    }

    /**
     * Called with 0 to 5 by the popup buttons. The book's marker colour changes only for an index
     * in that range while a callback is set. colorIndex takes any value, but the button icon
     * changes only when the index is within colorDrawableIds.
     */
    public final void applyColor(int index) {
        // ポップアップを閉じる
        if (colorPopup != null) {
            colorPopup.dismiss();
            colorPopup = null;
        }

        // 現在色を選択
        if (callback != null && index >= 0 && index < 6) {
            ((MainActivity.SelectMenuListener)callback).activity.viewerState.bookSettings.markerColor = Highlighter.colorValues[index];
        }
        colorIndex = index;
        if (colorIndex >= 0 && colorIndex < colorDrawableIds.length) {
            ((ImageButton)findViewById(R.id.mor_actionbar_select_color)).setImageResource(colorDrawableIds[colorIndex]);
        }
    }

    // -------------------------------------------------------------------------
    // イベントの処理
    // -------------------------------------------------------------------------
    @Override
    public final void onClick(View view) {
        // 処理を振り分ける
        int id = view.getId();
        // The confirmation appears only when the selection covers exactly the stored marker's
        // start and end. Deletion itself waits for the dialog's yes button, which runs
        // HighlightDeleteListener with the index.
        if (id == R.id.mor_actionbar_select_clear) {
            if (callback != null) {
                int startPosition = selectionStart;
                int endPosition = selectionEnd;
                int index = selectionIndex;
                SelectMenuListener listener = (SelectMenuListener)callback;
                // 選択範囲が既存のマーカーと一致する場合は削除を確認する
                if (index >= 0 && index < listener.activity.highlighters.size()) {
                    Highlighter highlighter = listener.activity.highlighters.get(index);
                    if (highlighter != null && highlighter.startPosition == startPosition && highlighter.endPosition == endPosition) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(listener.activity);
                        builder.setMessage(listener.activity.getString(R.string.mor_delete_marker_confirm));
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.mor_yes, new HighlightDeleteListener(listener, index));
                        builder.setNegativeButton(R.string.mor_no, new NoOpClickListener());
                        builder.show();
                    }
                }
                // The selection is cleared and the menu hidden right away, without waiting for any
                // answer in the dialog. sheetSelection must be a TopLayerView.
                LayerHolder topLayer = listener.activity.sheetView.sheetSelection;
                if (topLayer != null) {
                    ((TopLayerView)topLayer).clearSelection();
                }
                listener.activity.hideSelectionMenu();
            }
        } else if (id == R.id.mor_actionbar_select_color) {
            // ポップアップを閉じる
            if (colorPopup != null) {
                colorPopup.dismiss();
                colorPopup = null;
            }

            // ポップアップを作成
            View popupView = inflate(getContext(), R.layout.mor_popup_color, null);

            for (int i = 0; i < colorButtonIds.length; i++) {
                View colorButton = popupView.findViewById(colorButtonIds[i]);
                colorButton.setOnClickListener(this);
                // The button for the current colour is hidden, so the popup shows only the five
                // other choices.
                if (i == colorIndex) {
                    colorButton.setVisibility(View.GONE);
                } else {
                    colorButton.setVisibility(View.VISIBLE);
                }
            }
            // One separator is removed next to the hidden button so that two separators never sit
            // side by side. For example, colorIndex 2 hides button 03 and separator 03, while
            // colorIndex 5 hides button 06 and the last separator, 05.
            if (colorIndex >= 0 && colorIndex < separatorIds.length) {
                popupView.findViewById(separatorIds[colorIndex]).setVisibility(View.GONE);
            }
            else if (colorIndex == separatorIds.length) {
                popupView.findViewById(separatorIds[separatorIds.length - 1]).setVisibility(View.GONE);
            }

            // ポップアップを作成して、アンカーを基準に表示
            colorPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A transparent background together with outside touch and focus lets a tap outside
            // the popup dismiss it, which then runs onDismiss.
            colorPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            colorPopup.setOutsideTouchable(true);
            colorPopup.setFocusable(true);
            colorPopup.setOnDismissListener(this);

            Rect rect = new Rect();
            Drawable background = popupView.getBackground();
            if (background != null) {
                background.getPadding(rect);
            }
            // The popup is raised by its background's top padding so the visible content starts
            // right under the anchor button.
            colorPopup.showAsDropDown(view, 0, -rect.top);
        } else if (id == R.id.mor_actionbar_select_mark) {
            if (callback != null) {
                String text = selectedText;
                int startPosition = selectionStart;
                int endPosition = selectionEnd;
                int index = selectionIndex;
                SelectMenuListener listener = (SelectMenuListener)callback;
                listener.activity.hideSelectionMenu();
                MainActivity activity = listener.activity;
                int color = activity.viewerState.bookSettings.markerColor;

                // The percent position comes from the selection start measured against the content
                // size from getContentSize2.
                int percent = (int)PositionFormatter.calculatePercent(startPosition, activity.getContentSize2());

                // テキストの長さを上限で切り詰める
                if (text != null && listener.activity.launchParams.limitOfMarkerLength >= 0) {
                    if (text.length() > listener.activity.launchParams.limitOfMarkerLength) {
                        text = text.substring(0, listener.activity.launchParams.limitOfMarkerLength);
                    } else {
                        // do nothing
                    }
                }
                ArrayList<Highlighter> list = listener.activity.highlighters;
                // A non-negative index must be valid in highlighters, because list.get is called
                // without a bounds check. The text and positions are replaced only when the range
                // has moved, but the colour is always set to the current marker colour.
                if (index >= 0) {
                    Highlighter highlighter = list.get(index);
                    if (startPosition != highlighter.startPosition || endPosition != highlighter.endPosition) {
                        highlighter.startPosition = startPosition;
                        highlighter.endPosition = endPosition;
                        highlighter.percentPosition = percent;
                        highlighter.text = Highlighter.copyString(text);;
                    } else {
                        // do nothing
                    }
                    highlighter.setColor(color);
                    {
                        MainActivity activity2 = listener.activity;
                        Context context = activity2.getApplicationContext();
                        String contentPath = activity2.contentPath;
                        String contentId = activity2.contentId;
                        String subContentId = activity2.getContentDirPath();
                        HighlightDao.updateHighlight(context, contentPath, contentId, subContentId, highlighter);
                    }
                    // The list is sorted again because an update may have moved the marker's
                    // start.
                    Collections.sort(listener.activity.highlighters, new HighlighterOrderComparator());

                    listener.activity.refreshTopLayers();

                    String label = listener.activity.getString(R.string.mor_fa_content_add_marker);
                    AppSession.INSTANCE.syncState.logContentSelected(label, "");
                } else {
                    // A new marker is refused once the list holds limitOfMarker entries; nothing
                    // is saved and the alert is shown instead.
                    if (list != null && list.size() >= listener.activity.launchParams.limitOfMarker) {
                        listener.activity.showAlertDialog(listener.activity.getString(R.string.mor_regist_marker_max), R.string.mor_close);
                    } else {
                        Highlighter highlighter = new Highlighter(startPosition, endPosition, percent, color, text);
                        {
                            MainActivity activity2 = listener.activity;
                            Context context = activity2.getApplicationContext();
                            String contentPath = activity2.contentPath;
                            String contentId = activity2.contentId;
                            String subContentId = activity2.getContentDirPath();
                            // The marker is saved through HighlightDao before it joins the
                            // in-memory list, then the list is sorted and the top layers are
                            // redrawn.
                            HighlightDao.addHighlight(context, contentPath, contentId, subContentId, highlighter);
                        }
                        listener.activity.highlighters.add(highlighter);
                        Collections.sort(listener.activity.highlighters, new HighlighterOrderComparator());

                        listener.activity.refreshTopLayers();

                        String label = listener.activity.getString(R.string.mor_fa_content_add_marker);
                        AppSession.INSTANCE.syncState.logContentSelected(label, "");
                    }
                }
            }
        } else if (id == R.id.mor_actionbar_select_comment) {
            if (callback != null) {
                String text = selectedText;
                int startPosition = selectionStart;
                int endPosition = selectionEnd;
                int index = selectionIndex;
                SelectMenuListener listener = (SelectMenuListener)callback;
                listener.activity.hideSelectionMenu();

                MainActivity activity = listener.activity;
                int color = activity.viewerState.bookSettings.markerColor;

                int percent = (int)PositionFormatter.calculatePercent(startPosition, activity.getContentSize2());

                // テキストの長さを上限で切り詰める
                if (text != null && listener.activity.launchParams.limitOfMarkerLength >= 0) {
                    if (text.length() > listener.activity.launchParams.limitOfMarkerLength) {
                        text = text.substring(0, listener.activity.launchParams.limitOfMarkerLength);
                    } else {
                        // do nothing
                    }
                }

                MainActivity activity2 = listener.activity;
                ArrayList<Highlighter> list = activity2.highlighters;
                if (index >= 0) {
                    Highlighter highlighter = list.get(index);
                    // The marker is copied, so the stored one stays unchanged while the comment
                    // screen is open; only the copy takes the new range and colour.
                    Highlighter highlighter2 = new Highlighter(
                            highlighter.startPosition, highlighter.endPosition, highlighter.percentPosition, highlighter.color,
                            highlighter.text, highlighter.comment, highlighter.nickName, highlighter.shareFlag, highlighter.updateDate, highlighter.registrationDate);

                    if (startPosition != highlighter.startPosition || endPosition != highlighter.endPosition) {
                        highlighter2.startPosition = startPosition;
                        highlighter2.endPosition = endPosition;
                        highlighter2.percentPosition = percent;
                        highlighter2.text = Highlighter.copyString(text);;
                    } else {
                        // do nothing
                    }
                    highlighter2.setColor(activity2.viewerState.bookSettings.markerColor);

                    Intent intent = new Intent();
                    intent.setClass(activity2.getApplicationContext(), CommentInputActivity.class);
                    intent.putExtra("CONTENT_PATH", activity2.contentPath);
                    intent.putExtra("CONTENT_ID", activity2.contentId);
                    intent.putExtra("SUB_CONTENT_ID", activity2.getContentDirPath());
                    intent.putExtra("CONTENT_SIZE", activity2.getContentSize2());
                    intent.putExtra("MARKER_LIST", activity2.highlighters);
                    intent.putExtra("MARKER", highlighter2);
                    // EDIT_FLAG is true for an existing marker and false for a new one. The
                    // activity receives the result under request code 5.
                    intent.putExtra("EDIT_FLAG", true);
                    intent.putExtra("LIMIT_OF_COMMENT_LENGTH", activity2.launchParams.limitOfCommentLength);

                    int orientation = activity2.getRequestedOrientation();
                    intent.putExtra("REQUESTED_ORIENTATION", orientation);
                    activity2.startActivityForResult(intent, 5);
                } else {
                    // New comments share the marker limit with highlights, but a comment-specific
                    // message is shown when the limit is reached.
                    if (list != null && list.size() >= activity2.launchParams.limitOfMarker) {
                        activity2.showAlertDialog(activity2.getString(R.string.mor_regist_comment_max), R.string.mor_close);
                    } else {
                        Highlighter highlighter2 = new Highlighter(startPosition, endPosition, percent, color, text);

                        Intent intent = new Intent();
                        intent.setClass(activity2.getApplicationContext(), CommentInputActivity.class);
                        intent.putExtra("CONTENT_PATH", activity2.contentPath);
                        intent.putExtra("CONTENT_ID", activity2.contentId);
                        intent.putExtra("SUB_CONTENT_ID", activity2.getContentDirPath());
                        intent.putExtra("CONTENT_SIZE", activity2.getContentSize2());
                        intent.putExtra("MARKER_LIST", activity2.highlighters);
                        intent.putExtra("MARKER", highlighter2);
                        intent.putExtra("EDIT_FLAG", false);
                        intent.putExtra("LIMIT_OF_COMMENT_LENGTH", activity2.launchParams.limitOfCommentLength);

                        int orientation = activity2.getRequestedOrientation();
                        intent.putExtra("REQUESTED_ORIENTATION", orientation);
                        activity2.startActivityForResult(intent, 5);
                    }
                }
            }
        } else if (id == R.id.mor_actionbar_select_web_search) {
            if (callback != null) {
                String text = selectedText;

                SelectMenuListener listener = (SelectMenuListener)callback;
                // A null selection is searched as an empty string.
                if (text == null) {
                    text = "";
                }

                MainActivity activity = listener.activity;
                // 文字数チェック
                if(text.length() > 100) {
                    String errMsg = activity.getString(R.string.mor_error_web_search_length, 100, text.length());
                    activity.showAlertDialog(errMsg, R.string.mor_ok);
                } else {
                    try {
                        int searchType = activity.viewerState.bookSettings.webSearch;
                        // Only 0 and 1 are accepted; any other setting falls back to template 0.
                        if (searchType < 0 || searchType >= 2) {
                            searchType = 0;
                        }
                        String url = String.format(SearchUrlTemplates.templates[searchType], URLEncoder.encode(text, "UTF-8"));
                        activity.openUrl(url);
                    } catch (UnsupportedEncodingException e) {
                        // On this encoding error a not-searchable alert is shown with a null
                        // button resource.
                        activity.showAlertDialog(activity.getString(R.string.mor_error_not_searchable), (Integer) null);
                    }
                }
                // The menu is hidden whether the search opened or an error was shown.
                listener.activity.hideSelectionMenu();
            }
        } else if (id == R.id.mor_actionbar_select_text_search) {
            if (callback != null) {
                String text = selectedText;
                SelectMenuListener listener = (SelectMenuListener)callback;
                // The raw selection is passed on, so it may be null here, unlike in the web
                // search.
                listener.activity.openSearch(text);
                listener.activity.hideSelectionMenu();
            }
        } else if (id == R.id.mor_popup_color_01) {
            // The six popup buttons map in order to palette slots 0 to 5.
            applyColor(0);
        } else if (id == R.id.mor_popup_color_02) {
            applyColor(1);
        } else if (id == R.id.mor_popup_color_03) {
            applyColor(2);
        } else if (id == R.id.mor_popup_color_04) {
            applyColor(3);
        } else if (id == R.id.mor_popup_color_05) {
            applyColor(4);
        } else if (id == R.id.mor_popup_color_06) {
            applyColor(5);
        }
    }

    @Override
    public final void onDismiss() {
        // Runs both for a tap outside the popup and for dismiss() in applyColor or onClick, so
        // colorPopup never refers to a closed popup.
        colorPopup = null;
    }

    // -------------------------------------------------------------------------
    // アクセサ
    // -------------------------------------------------------------------------

    /**
     * イベントに応答するリスナーを設定します。
     *
     * @param callback イベントに応答するリスナー
     */
    public void setSelectMenuViewCallback(SelectMenuViewCallback callback) {
        this.callback = callback;
    }

    /**
     * 選択範囲の情報を設定します。
     *
     * @param text 選択されたテキスト
     * @param startPosition 選択範囲に含まれる最初のデータ上の位置
     * @param endPosition 選択範囲に含まれる最後のデータ上の位置
     * @param index 選択範囲に対応するマーカーの位置（なければ負の値）
     */
    public void setSelectionInfo(String text, int startPosition, int endPosition, int index) {
        selectedText = text;
        selectionStart = startPosition;
        selectionEnd = endPosition;
        selectionIndex = index;

        if (callback != null) {
            // Nothing below runs without a callback, so colorIndex keeps its earlier value in that
            // case.
            int color = ((MainActivity.SelectMenuListener)callback).activity.viewerState.bookSettings.markerColor;

            // 現在色に最も近いマーカー色を選ぶ
            int minIdx = 0;
            int minDistance = Integer.MAX_VALUE;
            for (int i = 0; i < 6; i++) {
                int current = Highlighter.colorValues[i];
                // The distance is the sum of the absolute red, green and blue differences; alpha
                // is ignored. A colour equal to a palette entry gives distance 0 and selects that
                // entry.
                int distance = Math.abs(Color.red(current)   - Color.red(color))
                             + Math.abs(Color.green(current) - Color.green(color))
                             + Math.abs(Color.blue(current)  - Color.blue(color));
                // The comparison is strict, so on a tie the earlier slot wins. For example,
                // distances of 30, 10 and 10 select slot 1.
                if (minDistance > distance) {
                    minDistance = distance;
                    minIdx = i;
                } else {
                    // do nothing
                }
            }

            colorIndex = minIdx;
            if (colorIndex >= 0 && colorIndex < colorDrawableIds.length) {
                ((ImageButton)findViewById(R.id.mor_actionbar_select_color)).setImageResource(colorDrawableIds[colorIndex]);
            }
        }
    }
}
