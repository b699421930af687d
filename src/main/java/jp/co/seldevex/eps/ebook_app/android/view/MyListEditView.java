/*
 * Text-entry body of the my-list create and edit dialogs. initialize stores the listener and finds
 * the EditText. initializeCreate then records the sort value, clears and focuses the field, and
 * installs handlers. Through those handlers, the IME Done action or an Enter key press reports the
 * typed name and that sort value via onCreateEnter. getListName and getSort let the caller read
 * the current text and the stored sort.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * マイリスト作成ダイアログ/マイリスト編集ダイアログのビューです。
 */
public class MyListEditView extends LinearLayout {

    /** リスナー */
    private OnMyListSummaryInputViewListener _listener = null;

    /** 入力フィールド */
    private EditText _editText = null;

    /** マイリストの並び順 */
    private int _sort = 0;

    /**
     * @param context
     */
    public MyListEditView(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public MyListEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MyListEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Static accessors through which the anonymous handlers reach this view's fields.
     */
    private static OnMyListSummaryInputViewListener getListener(MyListEditView view) {
        return view._listener;
    }

    private static EditText getEditText2(MyListEditView view) {
        return view._editText;
    }

    /**
     * 入力フィールドの操作可能制御を行います。
     */
    private void setFocusableEdit(boolean isEnable) {
        // Besides enabling or disabling the field, each call forces plain text input with at most
        // one line.
        _editText.setFocusable(isEnable);
        _editText.setFocusableInTouchMode(isEnable);
        _editText.setEnabled(isEnable);
        _editText.setInputType(InputType.TYPE_CLASS_TEXT);
        _editText.setMaxLines(1);
    }

    /**
     * マイリスト名を設定します。
     *
     * @param listName マイリスト名
     */
    private void setListName(String listName) {
        // Enables and focuses the field, then puts the cursor after the text; an empty name puts
        // it at 0. listName must not be null, since its length is read.
        setFocusableEdit(true);
        _editText.requestFocus();
        _editText.setText(listName);
        _editText.setSelection(listName.length());
    }

    /**
     * 入力されたマイリスト名を取得します。
     *
     * @return マイリスト名
     */
    public String getListName() {
        return _editText.getText().toString();
    }

    /**
     * マイリストの並び順を取得します。
     *
     * @return マイリストの並び順
     */
    public int getSort() {
        // Stays 0 until initializeCreate stores a value.
        return _sort;
    }


    /**
     * ビューを初期化します。
     *
     * @param listener コールバックリスナ
     */
    public void initialize(OnMyListSummaryInputViewListener listener) {
        AQuery a;
        // Must run before initializeCreate, which uses the EditText found here and installs
        // handlers that call this listener without a null check.
        _listener = listener;
        a = new AQuery(this);

        _editText = a.id(R.id.h_mylist_edit_dialog_edit_text).getEditText();
    }

    /**
     * 作成画面を制御します。
     *
     * @param sort マイリストの並び順
     */
    public void initializeCreate(final int sort) {
        // The handlers pass the captured sort parameter, which equals what getSort returns until
        // the next call.
        _sort = sort;
        setListName("");

        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; other actions return false and get default
                // handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    MyListEditView.getListener(MyListEditView.this).onCreateEnter(MyListEditView.getEditText2(MyListEditView.this).getText().toString(), sort);
                    return true;
                }
                return false;
            }
        });

        // Only the key-down of an Enter KeyEvent reaching this view calls onCreateEnter; the
        // key-up is consumed without calling it.
        _editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        MyListEditView.getListener(MyListEditView.this).onCreateEnter(MyListEditView.getEditText2(MyListEditView.this).getText().toString(), sort);
                    }
                    return true;
                }
                // Keys other than Enter are left to the EditText.
                return false;
            }
        });
    }

    /**
     * マイリスト作成ダイアログ/マイリスト編集ダイアログのサマリー表示の通知を受けるリスナです。
     */
    public interface OnMyListSummaryInputViewListener {
        /**
         * 入力キーが押下されたときに呼ばれます。
         *
         *
         * @param listName マイリスト名
         * @param sort マイリスト並び順
         */
        void onCreateEnter(String listName, int sort);
    }
}
