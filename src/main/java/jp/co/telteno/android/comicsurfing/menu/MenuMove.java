/*
 * Page jump dialog for the reader canvas. The caller first stores the current, first and last page
 * numbers with setMoveMenuPosition, which writes them to the default SharedPreferences.
 * showDialogMoveMenu reads them back, shows a SeekBar with step buttons, and on OK passes the
 * chosen page to BSDialog.setSelectedIndex. While the dialog is open, the position is held as an
 * offset from the first page because the SeekBar starts at 0. The anonymous listeners share that
 * state through the static accessors at the end of the class.
 */
package jp.co.telteno.android.comicsurfing.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.menu.AbstractBSMove;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.seldevex.eps.ebook_app.android.R;

/**
 *  ページジャンプクラス
 *
 */
public class MenuMove extends AbstractBSMove {

    private AlertDialog alertDialog = null;
    private View moveView;
	private SeekBar seekBar;
	/**
	 * While the dialog is open, content_position and content_max are offsets from content_min, not
	 * page numbers.
	 */
	private int content_position;
	private int content_min;
	private int content_max;
	private Activity m_parent;

    /**
     * @param canvas キャンバス
     */
    public MenuMove(AbstractBSCanvas canvas) {
    	// The canvas must live in an Activity, otherwise this cast throws ClassCastException. The
    	// activity is then used for preferences, for inflating and for building the dialog.
    	this.m_parent = (Activity) canvas.getContext();
    }

    private int getCurrentPosition(){
		// Each of these getters returns 0 when setMoveMenuPosition has not yet stored its key.
		return PreferenceManager.getDefaultSharedPreferences(m_parent).getInt("POSITION", 0);
    }

    private int getMaxPosition(){
    	return PreferenceManager.getDefaultSharedPreferences(m_parent).getInt("MAX", 0);
    }

    private int getMinPosition(){
    	return PreferenceManager.getDefaultSharedPreferences(m_parent).getInt("MIN", 0);
    }


    /*
     * (非 Javadoc)
     * @see jp.co.telteno.android.bsreader.menu.AbstractBSMove#closeDialog()
     */
    @Override
    public void closeDialog() {
    	try {
	        if (alertDialog != null) {
				alertDialog.dismiss();
	        }
    	} catch(Exception e){
    		// 閉じる際の例外は無視する
    	}
    }

    /*
     * (非 Javadoc)
     * @see jp.co.telteno.android.bsreader.menu.AbstractBSMove#setMoveMenuPosition(int, int ,int)
     */
    @Override
    public void setMoveMenuPosition(int currentPosition, int minPosition,int maxPosition){
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_parent);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt("POSITION", currentPosition);
    	editor.putInt("MIN", minPosition);
    	editor.putInt("MAX", maxPosition);
    	editor.putBoolean("RESULT", false);
    	// All four values go in one edit and are saved together, and a later call overwrites the
    	// earlier ones.
    	editor.commit();
    }

    /*
     * (非 Javadoc)
     * @see jp.co.telteno.android.bsreader.menu.AbstractBSMove#showDialogMoveMenu()
     */
    @Override
    public void showDialogMoveMenu() {
		this.content_position = this.getCurrentPosition();
		this.content_min = this.getMinPosition();

		//表示用 maxは最大表示ページ数
		int max = this.getMaxPosition();
		// Worked example: stored min 1, max 20 and position 5 give offset 4 and range 19. The
		// SeekBar then runs from 0 to 19 with the thumb at 4, while the labels add min back and
		// show 5 and 20. With nothing stored, all three values are 0 and the bar has a single
		// position.
		this.content_position = this.content_position - this.content_min;
		this.content_max = max - this.content_min;

		LayoutInflater inflater = m_parent.getLayoutInflater();
		moveView = inflater.inflate(R.layout.v_c_bsr_move, null);

		TextView move_now = (TextView)moveView.findViewById(R.id.now);

		move_now.setText(Integer.toString(content_position + content_min));

		TextView move_max = (TextView)moveView.findViewById(R.id.move_max);
		move_max.setText(Integer.toString(content_max + content_min));


		seekBar = (SeekBar)moveView.findViewById(R.id.seekbar);
		seekBar.setMax(content_max);
		// setMax comes before setProgress so that the progress is not clamped to the bar's earlier
		// maximum.
		seekBar.setProgress(content_position);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				TextView move_now = (TextView)getMoveView(MenuMove.this).findViewById(R.id.now);
				// Adds content_min back to turn the offset into a page number. This also runs when
				// the step buttons call setProgress, which keeps the label and the stored position
				// in step.
				move_now.setText(Integer.toString(getContentMin(MenuMove.this) + progress));
				setContentPosition(MenuMove.this, progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		View rew_page = moveView.findViewById(R.id.rew_button);
		rew_page.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps back one page only while above the first page (offset 0); setProgress then
				// fires onProgressChanged above.
				if(getContentPosition(MenuMove.this) > 0){
					ProgressBar progressbar = getSeekBar(MenuMove.this);
					int position = getContentPosition(MenuMove.this)-1;
					setContentPosition(MenuMove.this, position);
					progressbar.setProgress(position);
				}
			}

		});

		View ff_page = moveView.findViewById(R.id.ff_button);
		ff_page.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps forward only while below content_max, so the offset stays inside the
				// SeekBar range.
				if(getContentPosition(MenuMove.this) < getContentMax(MenuMove.this)){
					ProgressBar progressbar = getSeekBar(MenuMove.this);
					int position = getContentPosition(MenuMove.this)+1;
					setContentPosition(MenuMove.this, position);
					progressbar.setProgress(position);
				}
			}

		});


        alertDialog = new AlertDialog.Builder(m_parent)
                .setTitle(R.string.v_c_bsr_move)
                .setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    	int pos = getContentPosition(MenuMove.this);
						// Turns the offset back into a page number; for example, offset 9 with min
						// 1 selects page 10.
						BSDialog.setSelectedIndex(getContentMin(MenuMove.this) + pos);
                    }
                })
				.setNegativeButton(ResourceString.getResString(ResString.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog; no page is selected.
					public void onClick(DialogInterface dialog,
										int which) {
					}
				})
                .setCancelable(true)
                .setView(moveView)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            // The search key is consumed so it does nothing while the dialog is
                            // up; returning false lets every other key get default handling.
                            case KeyEvent.KEYCODE_SEARCH:
                                return true;
                        }
                        return false;
                    }
                })
                .create();
        alertDialog.show();
    	// The width and button backgrounds are set after show(), because the dialog's buttons are
    	// only created when it is shown and getButton returns null before that.
    	alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.v_c_bsr_default_btn);
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.v_c_bsr_default_btn);
    }

	public static View getMoveView(MenuMove menuMove) {
		return menuMove.moveView;
	}

	public static int getContentMin(MenuMove menuMove) {
		return menuMove.content_min;
	}

	public static int getContentPosition(MenuMove menuMove) {
		return menuMove.content_position;
	}

	public static int getContentMax(MenuMove menuMove) {
		return menuMove.content_max;
	}

	public static void setContentPosition(MenuMove menuMove, int content_position) {
		menuMove.content_position = content_position;
	}
	public static SeekBar getSeekBar(MenuMove menuMove) {
		return menuMove.seekBar;
	}
}
