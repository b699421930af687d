/*
 * An Activity that shows one comment (a Mark) from the mark list held by BSSyncManager, with its
 * content title, page number and update date. From here the user can step backward or forward
 * through the list, open BSCommentInput to edit the comment, or delete it after confirming. Fields
 * hold the current list, position and mark; the step, edit and delete handlers change them and
 * then call setUI to redraw. Results go back to the caller through setResult, with UPDATE_ICON and
 * PAGE_NO extras.
 */
package jp.co.telteno.android.comicsurfing.phase2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.comicsurfing.BSReader;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.Mark;

/**
 * メニュー画面>しおり/コメントリストのコメント詳細
 */
public class BSMenuListCommentDetail extends Activity {
/**
 * ダイアログ定義
 */
    private static final int COMMENT_REMOVE_FAILED = 0;

	/**
	 * These static accessors give the anonymous listeners below access to the private fields
	 * through an explicit instance. Each listener passes BSMenuListCommentDetail.this.
	 */
	public static int getFileNo( BSMenuListCommentDetail caller ){ return caller.m_FileNo; }
	public static List getCommentList( BSMenuListCommentDetail caller ){ return caller.m_commentList; }
	public static Mark getMark( BSMenuListCommentDetail caller ){ return caller.m_mark; }
	public static int getPosition( BSMenuListCommentDetail caller ){ return caller.m_position; }
	public static void setMark( BSMenuListCommentDetail caller, Mark mark ){ caller.m_mark = mark; }
	public static void setPosition( BSMenuListCommentDetail caller, int pos ){ caller.m_position = pos; }
	/**
	 * Redraws by calling setUI, which looks up the views again and reads m_mark and m_position as
	 * they are now.
	 */
	public static void refreshUI( BSMenuListCommentDetail caller ){ caller.setUI(); }


    /**コメントリスト*/
    private List<Mark> m_commentList = null;
    /**コメント*/
	private Mark m_mark = null;
    /**コンテンツ・タイトル*/
    private String m_contentsTitle = null;
    /**コメント情報位置*/
    private int m_position = 0;
    /**コンテンツファイル番号*/
    private int m_FileNo = 0;
    /**フラグ*/
    private boolean m_fIsFirstFocus = true;
    /**ボタン幅*/
    private int m_nButtonWidth = 0;

    // 画面表示部品
    /**コメント詳細*/
    private TextView m_tvCommentDetail = null;
    /**コンテンツタイトル*/
    private TextView m_tvContentsTitle = null;
    /**ページ*/
    private TextView m_tvPageNo = null;
    /**更新日時*/
    private TextView m_tvUpdateDate = null;
    /**削除ボタン*/
    private Button m_deleteButton	= null;
	/**修正ボタン*/
    private Button m_updateButton	= null;
    /**早送り*/
    private Button m_ffButton 		= null;
    /**巻戻し*/
    private Button m_rewButton 		= null;



	// Android 15対応：エッジツーエッジのInset調整
	// システムバーのInsetと、画面表示位置を合わせるようにする
	//
	private void setInsets(View view) {
		// Insets are handled only on API 35 and later; older versions keep the default window
		// layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
				@Override
				public @NonNull WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
					// Status bar, navigation bar and display cutout are merged into one set of
					// insets, so padding clears whichever is largest on each side.
					Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
					Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());

					// The bottom padding takes the larger of the bar and keyboard insets. For
					// example, a 48px navigation bar with an 800px keyboard open gives 800px of
					// bottom padding.
					v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, Math.max(systemBarInsets.bottom, imeInsets.bottom));
					// Returning CONSUMED stops child views from applying the same insets again on
					// top of this padding.
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}


	/**
     * UI部品作成
     */
    private void setUI(){
        // Looking the views up again on each call keeps them valid after onActivityResult rebuilds
        // the screen.
        m_tvCommentDetail = findViewById(R.id.comment_detail);
        m_tvContentsTitle = findViewById(R.id.contents_title);
        m_tvPageNo = findViewById(R.id.page_no);
        m_tvUpdateDate = findViewById(R.id.update_date);
        m_deleteButton = findViewById(R.id.delete_comment);
        m_updateButton = findViewById(R.id.edit_comment);

        m_ffButton	 = findViewById( R.id.ff_button );
        m_rewButton  = findViewById( R.id.rew_button );

        // The comment text shown is read from the mark's isbn field.
        m_tvCommentDetail.setText(m_mark.data.isbn);
        m_tvContentsTitle.setText(m_contentsTitle);
        // ページは0から始まり、数字表示は1からなので+1
        int nPage = Integer.parseInt( m_mark.data.name ) + 1;
        // data.name must hold an integer string, or parseInt throws. For example, name "0" is
        // displayed as "1" followed by the first string of the INDEX_JUMPMENU_OPTSTR resource
        // list.
        m_tvPageNo.setText(String.valueOf(nPage) + ResourceString.getResStringList(ResString.INDEX_JUMPMENU_OPTSTR)[0]);
        m_tvUpdateDate.setText(m_mark.data.updateDate);

        // Each step button is disabled at its end of the range reported by BSSyncManager, so at
        // most one of the two loops below can move in a given direction.
        if( m_position == BSSyncManager.getInstance().getMinMarkIndex() )
        	this.m_rewButton.setEnabled( false );
        else
        	this.m_rewButton.setEnabled( true );

        if( m_position == BSSyncManager.getInstance().getMaxMarkIndex() )
        	this.m_ffButton.setEnabled( false );
        else
        	this.m_ffButton.setEnabled( true );
    }

    /**
     * UIイベントを設定する
     */
    private void setUIEvent(){
        // 更新ボタンリスナを設定
        m_updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the comment editor for the entry at the current position. Its result comes
                // back in onActivityResult, which ignores request code 2 and checks only the
                // result code.
                Intent intent = new Intent(getApplicationContext(), BSCommentInput.class);
                // コメントIDをIntentにセット
                intent.putExtra("LIST_NO", getPosition( BSMenuListCommentDetail.this ));
                intent.putExtra("MODE", "DETAIL");
                startActivityForResult(intent, 2);
            }
        });

        // 削除ボタンリスナを設定
        m_deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // アラートダイアログの表示
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BSMenuListCommentDetail.this);
                // アイコンの表示
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // ダイアログタイトルの設定
                alertDialogBuilder.setTitle(R.string.v_c_bsr_main_menu_comment_regist);
                // メッセージの設定
                alertDialogBuilder.setMessage(R.string.v_c_bsr_main_menu_cooment_delete);
                // [OK]ボタンのコールバック処理
                alertDialogBuilder.setPositiveButton(R.string.v_c_bsr_alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	Intent intent = new Intent();
                        // UPDATE_ICON is true only when the mark being deleted is on the same page
                        // as the mark the screen was opened with (m_FileNo). For example, open on
                        // page 5, step to a mark on page 9 and delete it, and UPDATE_ICON is false
                        // with no PAGE_NO.
                        if( Integer.valueOf( getMark( BSMenuListCommentDetail.this ).data.name ) == getFileNo( BSMenuListCommentDetail.this ) ){
                            intent.putExtra("UPDATE_ICON", true);
                            intent.putExtra( "PAGE_NO", getFileNo( BSMenuListCommentDetail.this ) );
                        }else{
                            intent.putExtra("UPDATE_ICON", false);
                        }

                        // 指定の位置のしおりを削除
                        if (!BSSyncManager.getInstance().removeMarkSequence( getMark( BSMenuListCommentDetail.this ) )){
                            showDialog( COMMENT_REMOVE_FAILED );
                            //エラーで戻る
                            setResult(RESULT_CANCELED);
                            return;
                        }
                        // OKで戻る
                        setResult(RESULT_OK, intent);
                        // Finishes only after the mark was removed, returning the intent built
                        // above.
                        finish();
                    }
                });
                // [Cancel]ボタンのコールバック処理
                alertDialogBuilder.setNegativeButton(R.string.v_c_bsr_alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// 処理なし
                    }
                });
                // ダイアログの作成と表示
                alertDialogBuilder.create().show();
            }
        });

        // Steps back one entry at a time and stops at the first mark whose content type
        // BSSyncManager accepts. If none is found before minIdx, the mark at minIdx is shown even
        // if its type is not accepted.
        m_rewButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 現在Indexが最小値になるまで前に進める。
				int minIdx = BSSyncManager.getInstance().getMinMarkIndex();
				// m_position and m_mark change together inside the loop, so refreshUI always draws
				// a mark that matches the position.
				while( getPosition( BSMenuListCommentDetail.this ) > minIdx ){
					setPosition( BSMenuListCommentDetail.this, getPosition( BSMenuListCommentDetail.this ) - 1 );
					setMark( BSMenuListCommentDetail.this, (Mark)getCommentList( BSMenuListCommentDetail.this ).get( getPosition( BSMenuListCommentDetail.this ) ) );
					if( BSSyncManager.getInstance().isCompatibilityContentType( getMark( BSMenuListCommentDetail.this ).data.contentType ) ){
						break; // 対応リーダーの場合のみ表示
					}
				}
				refreshUI( BSMenuListCommentDetail.this );
			}
		} );

        // Mirrors the backward step toward maxIdx. If every later mark is incompatible, it lands
        // on the mark at maxIdx.
        m_ffButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 現在Indexが最大値になるまで後ろに進める。
				int maxIdx = BSSyncManager.getInstance().getMaxMarkIndex();
				while( getPosition( BSMenuListCommentDetail.this ) < maxIdx ){
					setPosition( BSMenuListCommentDetail.this, getPosition( BSMenuListCommentDetail.this ) + 1 );
					setMark( BSMenuListCommentDetail.this, (Mark)getCommentList( BSMenuListCommentDetail.this ).get( getPosition( BSMenuListCommentDetail.this ) ) );
					if( BSSyncManager.getInstance().isCompatibilityContentType( getMark( BSMenuListCommentDetail.this ).data.contentType ) ){
						break; // 対応リーダーの場合のみ表示
					}
				}
				refreshUI( BSMenuListCommentDetail.this );
			}
		} );
    }


    /**
     * After a successful edit, the list is reloaded and the screen jumps to its last entry rather
     * than the previous position. Listeners are attached again to the newly found views.
     */
    @Override
    public void onActivityResult( int reqCode, int resCode, Intent data ){

    	if( resCode == RESULT_OK ){
    		this.m_commentList = BSSyncManager.getInstance().getMarks();
    		this.m_position = m_commentList.size() - 1;
    		this.m_mark = m_commentList.get( this.m_position );

    		// UI部品作成
            this.setUI();
            // イベント設定
            this.setUIEvent();

            // Sets UPDATE_ICON with the page the screen was opened for, so the caller refreshes it
            // even if the user leaves without deleting.
            Intent intent = new Intent();
            intent.putExtra("UPDATE_ICON", true);
            intent.putExtra( "PAGE_NO", m_FileNo );

            setResult(RESULT_OK, intent);
    	}
    }


    @Override
    public void onCreate( Bundle savedInstanceState ){
    	super.onCreate(savedInstanceState);
        // On a reboot the method returns before setContentView, so no view lookups or listeners
        // are set up.
        if( BSReader.finishIfReboot( this ) ){ return; } // 再起動のときは何もせず帰る。

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.v_c_bsr_option_menu_comment_detail);

		// Android 15対応
		setInsets(findViewById(R.id.root_v_c_bsr_option_menu_comment_detail));

        // 前画面からのデータ取得
        Bundle bundle = this.getIntent().getExtras();
        // Bundle.getInt returns 0 when COMMENT_LIST_INDEX is absent, which selects the first mark.
        this.m_position = bundle.getInt("COMMENT_LIST_INDEX");
        this.m_commentList = BSSyncManager.getInstance().getMarks();
        this.m_mark = m_commentList.get( this.m_position );
        // m_FileNo is fixed here from the starting mark's page and is not updated when stepping.
        // The delete handler and onActivityResult compare against or report this value.
        this.m_FileNo = Integer.valueOf( this.m_mark.data.name );
        this.m_contentsTitle = BSSyncManager.getInstance().getContentTitle();

        if (this.m_contentsTitle == null){
            this.m_contentsTitle = "";
        }

        // UI部品作成
        this.setUI();
        // イベント設定
        this.setUIEvent();
    }


    /**
     * Only COMMENT_REMOVE_FAILED builds a dialog; any other id returns null.
     */
    @Override
    public Dialog onCreateDialog( int id ){
        Dialog	dialog = null;
        switch ( id ) {
            case COMMENT_REMOVE_FAILED:
                // ここに来たら何かがおかしい
                String errMsgTitle	= ResourceString.getResString( ResString.SYNC_FAILED_TITLE );
                String errMsgDetail	= ResourceString.getResString( ResString.SYNC_COMMENT_REMOVE_FAILED );
                dialog = (Dialog) new AlertDialog.Builder(this)
                        .setIcon( android.R.drawable.ic_dialog_alert)
                        .setTitle( errMsgTitle )
                        .setMessage( errMsgDetail )
                        .setPositiveButton(
                                R.string.v_c_bsr_alert_dialog_ok_en,
                                new DialogInterface.OnClickListener() {
                                    // Closing the activity here makes the error dialog the end of
                                    // the failed delete path.
                                    public void onClick( DialogInterface dialog, int whichButton ){
                                        finish();
                                    }
                                } )
                        .create();
                break;
            default:
                break;
        }
        return dialog;
    }


    /**
     * onCreateOptionsMenu
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ){
        // オプションメニューを作成しない
        return false;
    }


    /**
     * Widens the delete and edit buttons once, by the comment_detail_button_size dimension.
     */
    @Override
    public void onWindowFocusChanged( boolean fIsFous ){
        super.onWindowFocusChanged( fIsFous );
        // 初回の場合のみ以下の処理を行う
        if( m_nButtonWidth == 0 ){
            // The first recorded width is the baseline. If it is still 0 here, it is recorded
            // again on the next call.
            m_nButtonWidth = m_deleteButton.getWidth();
        }
        int nNowButtonWidth = m_deleteButton.getWidth();
        // The width is added only while the first-focus flag is set and the button still has its
        // baseline width. For example, 200px plus a 40px dimension gives 240px, and later focus
        // changes add nothing.
        if(  m_fIsFirstFocus && m_nButtonWidth == nNowButtonWidth ){
            // ボタンの幅をセット
            nNowButtonWidth += (int)getResources().getDimension(R.dimen.v_c_bsr_comment_detail_button_size);
            m_deleteButton.setWidth(nNowButtonWidth);
            m_updateButton.setWidth(nNowButtonWidth);

            m_fIsFirstFocus = false;
        }
    }
}
