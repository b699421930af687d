/*
 * Shows the reader's alert dialogs, short toast messages and a centred progress spinner on the
 * Activity behind the canvas. showDialog picks a dialog builder from an integer type. The builders
 * report the user's choice only through the static m_nSelectedIndex, which callers read with
 * getSelectedIndex and clear with resetSelectedIndex; -1 means cancelled or nothing chosen. The
 * most recently built dialog is kept in alertDialog, so isShowing and closeDialog act on it. Every
 * dialog built here consumes the search key.
 */
package jp.co.telteno.android.bsreader.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSDialog extends ResourceString implements BSDef {

	/**
	 * Static, so one result is shared by all instances and stays until overwritten or reset; -1 is
	 * the no-choice value.
	 */
	private static int m_nSelectedIndex = -1;
	private Toast m_messageToast;
	private AbstractBSCanvas m_canvas;
	private ProgressBar m_progressCircle;
	private Activity m_parent 							= null;
	public boolean isDeleteAutoBookmark 				= false;
	/**
	 * Becomes true after the first error dialog, and nothing in this class clears it, so later
	 * error dialogs from this instance are skipped.
	 */
	private boolean isErrorMessageDialog 				= false;
	/**
	 * Only the latest dialog is kept; building a new one replaces the reference, so an older one
	 * still on screen can no longer be reached through closeDialog.
	 */
	private AlertDialog alertDialog;
	
	/** コンストラクタ */
	public BSDialog(AbstractBSCanvas canvas) {
		m_canvas = canvas;
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		m_parent = (Activity) canvas.getContext();
	}
	
	/**
	 * キャンバスを返す
	 */
	public static AbstractBSCanvas getCanvas(BSDialog dialog) {
		// Lets the anonymous listeners reach the canvas through BSDialog.this.
		return dialog.m_canvas ;
	}
	
	/**
	 * ボタンが押されたときに選択されたものをセットする
	 */
	public static void setDialogResult(int selectedIndex) {
		m_nSelectedIndex = selectedIndex;
	}
	
	/** m_nSelectedIndexの値を取得 */
	public static int getSelectedIndex() {
		return m_nSelectedIndex;
	}
	
	/** m_nSelectedIndexの値をリセット */
	public static void resetSelectedIndex() {
		m_nSelectedIndex =-1;
	}
	
	/** m_nSelectedIndexの値をセット */
	public static void setSelectedIndex(int index) {
		m_nSelectedIndex = index;
	}
	
	/**
	 * アプリ自体の終了
	 */
	private void showDialogAPPFinish(){
		confirmFihish();
	}
	
	/**
	 * Dialogを表示 目次データ選択
	 */
	private void showDialogContentsFinish(String strtitle, String [] menu){
		showDialogItemButtonBox(strtitle, menu);
	}
	
	/**
	 * Dialogを表示 エラー
	 */
	private void showDialogERROR(String strtitle, String [] menu){
		// A null or empty menu falls back to a title-only box with an OK button.
		if (menu == null || menu.length == 0 )
		{
			showDialogMessageOKBox(strtitle);
		}
		else
		{
			showDialogItemButtonBox(strtitle, menu);
		}
	}
	
	/**
	 * エラーダイアログ（OKで終了）
	 * 
	 * @param strTitle
	 * @param strMessage
	 */
	private void showDialogErrorMessageOKBox(String strTitle, String strMessage) {
		// Only the first call on an instance shows anything.
		if(isErrorMessageDialog){
			return;
		}
		
		AlertDialog.Builder alertDialogClose = new AlertDialog.Builder(m_parent);
		alertDialogClose.setMessage(strMessage);
		// Not cancelable, so back cannot dismiss it; the OK button is the only way out, and it
		// exits the canvas.
		alertDialogClose.setCancelable(false);
		alertDialogClose.setNegativeButton(ResourceString.getResString(ResString.DIALOG_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getCanvas(BSDialog.this).exit();
			}
		});
		alertDialogClose.setTitle(strTitle);
		alertDialogClose.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the search key; all other keys fall through to the
				// dialog's default handling.
				return keyCode == KeyEvent.KEYCODE_SEARCH; 
			}
		});
		alertDialogClose.show();
		isErrorMessageDialog = true;
	}
	
	/**
	 * 強制終了ダイアログ
	 * 
	 * @param message
	 */
	private void showDialogForcedClose(String strTitle, String message) {
		showDialogErrorMessageOKBox(strTitle, message);
	}
	
	/**
	 * Dialogを表示します 選択してくれ
	 */
	private void showDialogItemButtonBox(String strtitle, String [] menu) {
		alertDialog = new AlertDialog.Builder(m_parent)
		.setTitle(strtitle)
		.setItems(menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the zero-based position of the tapped item and is stored as the result.
				setDialogResult(which);
			}
			
		})
		.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cancel button and a back-key cancel both report -1.
				setDialogResult(-1);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setDialogResult(-1);
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH; 
			}
		})
		.create();
		alertDialog.show();
	}
	
	/**
	 * Dialogを表示します エラーメッセージとボタン
	 */
	private void showDialogMessageButtonBox(String strtitle, String strMessage) {
		alertDialog = new AlertDialog.Builder(m_parent)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(strtitle)
		.setMessage(strMessage)
		.setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK reports 0 and both cancel paths report -1, so callers can test for 0.
				setDialogResult(0); 
			}
		})
		.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialogResult(-1); 
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setDialogResult(-1);
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH; 
			}
		}).create();
		alertDialog.show();
	}
	
	/**
	 * Dialogを表示します
	 */
	private void showDialogMessageMesButtonBox(String strTitle, String strMessage, String strButton) {
		// Same result codes as showDialogMessageButtonBox; only the positive button's label comes
		// from the caller.
		alertDialog = new AlertDialog.Builder(m_parent)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(strTitle)
		.setMessage(strMessage)
		.setPositiveButton(strButton ,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialogResult(0); 
			}
		})
		.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialogResult(-1); 
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setDialogResult(-1);
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH; 
			}
		}).create();
		alertDialog.show();
	}
	
	/**
	 * Dialogを表示します タイトルとOKボタン
	 */
	private void showDialogMessageOKBox(String strTitle, String strMessage) {
		// There is no cancel listener here, so dismissing with back leaves m_nSelectedIndex
		// unchanged; only the OK button writes -1.
		alertDialog = new AlertDialog.Builder(m_parent)
		.setTitle(strTitle)
		.setMessage(strMessage)
		.setNegativeButton(ResourceString.getResString(ResString.DIALOG_OK),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialogResult(-1); 
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH; 
			}
		}).create();
		alertDialog.show();
	}
	
	/**
	 * ダイアログを消す
	 */
	public void closeDialog() {
		// Any exception from dismiss is swallowed; if no dialog has been built yet, nothing
		// happens.
		try {
			if(alertDialog != null){
				alertDialog.dismiss();
			}			
		} catch (Exception e) {
		}
	}
	
	/**
	 * アプリの終了確認
	 */
	public void confirmFihish() {
		// The pending toast is cancelled first so it does not stay over the confirmation.
		if(m_messageToast != null){
			m_messageToast.cancel();
		}
		alertDialog = new AlertDialog.Builder(m_parent)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(ResourceString.getResString(ResString.APP_FINISH_DIALOG_TITLE))
		.setMessage(ResourceString.getResString(ResString.APP_FINISH_DIALOG_MESSAGE))
		.setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK exits through the canvas; the cancel paths only repaint and leave
				// m_nSelectedIndex untouched.
				getCanvas(BSDialog.this).exit();
			}
		})
		.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AbstractBSCanvas canvas = getCanvas(BSDialog.this);
				if (canvas != null) {
					canvas.repaint();
				}
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AbstractBSCanvas canvas = getCanvas(BSDialog.this);
				if (canvas != null) {
					canvas.repaint();
				}
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH; 
			}
		})
		.create();
		alertDialog.show();
	}
	
	/**
	 * ダイアログが表示されている場合true
	 */
	public boolean isShowing(){
		// False until a dialog has been built.
		return alertDialog == null ? false : alertDialog.isShowing();
	}
	
    /**
     * Dailogを表示する
     */
	public void showDialog(String strTitle, String strMessage, String[] menu, int type) {
		if(m_messageToast != null){
			m_messageToast.cancel();
		}
		// A null title is replaced by the default title; types 4 and 9 ignore the title and
		// message altogether.
		if (strTitle == null) {
			strTitle = ResourceString.getResString(ResString.DEFALUT_DIALOG_TITLE);
		}
		// Types not listed here, such as 14, show nothing; 2, 7, 8 and 10 share one builder, and
		// 11, 15 and 16 give the same OK box.
		switch (type) {
		case 2:
		case 7:
		case 8:
			showDialogMessageButtonBox(strTitle,strMessage);
			break;
		case 3:
			showDialogContentsFinish(strTitle, menu); // 目次など
			break;
		case 4:
			showDialogAPPFinish();
			break;
		case 5:
			showDialogERROR(strTitle, menu); // ERROR
			break;
		case 6:
			showDialogForcedClose(strTitle, strMessage); // 強制終了
			break;
		case 9:
			showDialogMoveMenu();
			break;
		case 10:
			showDialogMessageButtonBox(strTitle,strMessage);
			break;
		case 11:
			showDialogMessageOKBox(strTitle, strMessage);
			break;
		case 12:
			showDialogMessageMesButtonBox(strTitle, strMessage, ResourceString.getResString(ResString.DIALOG_BROWSER_BUTTON));
			break;
		case 13:
			showDialogMessageMesButtonBox(strTitle, strMessage, ResourceString.getResString(ResString.DIALOG_NEXTREAD_BUTTON));
			break;
		case 15:
		case 16:
			showDialogMessageOKBox(strTitle, strMessage);
			break;
		}
	}
	
	/**
	 * 移動メニューを表示する
	 */
	public void showDialogMoveMenu() {
		// Handled by the canvas's m_move object; no result is written here.
		m_canvas.m_move.showDialogMoveMenu();
	}
	
	/**
	 * メッセージをトーストで表示する
	 * @param str
	 */
	public void showMessage(String str) {
		// The earlier toast is cancelled first, so while suspending this call still removes a
		// visible toast but shows nothing new.
		if(m_messageToast != null){
			m_messageToast.cancel();
		}
		if (m_canvas.isSuspending()) { 
			return;
		}
		m_messageToast = Toast.makeText(m_parent, str, Toast.LENGTH_SHORT);
		m_messageToast.show();
	}
	
	/**
	 * 表示中のメッセージを消す
	 */
	public void showMessageCancel(){
		if(m_messageToast != null){
			m_messageToast.cancel();
		}
	}
	
	/**
	 * プログレスダイアログを表示する
	 */
	public void showProgressDialog(boolean bShow) {
		// Hiding makes the bar invisible, removes it from the layout and drops the reference.
		// Showing again adds a new bar. Repeated calls with the same flag do nothing.
		if (!bShow && m_progressCircle != null) {
			m_progressCircle.setVisibility(View.INVISIBLE);
			if (m_progressCircle.getParent() instanceof ViewGroup) {
				((ViewGroup) m_progressCircle.getParent()).removeView(m_progressCircle);
			}
			m_progressCircle = null;
		} else if (bShow && m_progressCircle == null) {
			m_progressCircle = new ProgressBar(m_parent);
			m_progressCircle.setBackgroundColor(Color.TRANSPARENT);
			m_progressCircle.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			// Added on top of the Activity's content; the FrameLayout parameters with
			// Gravity.CENTER centre it.
			m_parent.addContentView(m_progressCircle, lp);
		}
	}

	/**
	 * Dialogを表示します OKボタンしかない場合
	 */
	private void showDialogMessageOKBox(String strTitle) {
		// Title-only variant used for an error with no menu; it writes -1 on OK and, like the
		// two-argument box, has no cancel listener.
		alertDialog = new AlertDialog.Builder(m_parent)
		.setTitle(strTitle)
		.setNegativeButton(ResourceString.getResString(ResString.DIALOG_OK),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialogResult(-1); 
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH; 
			}
		}).create();
		alertDialog.show();
	}
}
