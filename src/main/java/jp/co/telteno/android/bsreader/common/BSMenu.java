/*
 * Drives the viewer's menus and confirmation dialogs: it builds the main menu model, hands it to
 * the viewer activity and blocks until a result is set, sets up the page-move dialog range, and
 * opens browser, mail and phone confirmations. Each opener stores its target and tags the canvas
 * dialog with a kind number. setDialogSelectedIndex later reads the user's choice for that kind
 * and either launches the stored action or returns the index. Jump-table and bookmark results are
 * held in fields for the canvas to read back.
 */
package jp.co.telteno.android.bsreader.common;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.util.MailTo;
import jp.co.telteno.android.bsreader.util.PhoneTo;
import jp.co.telteno.android.bsreader.util.UrlJump;

public class BSMenu implements BSDef {

	/**
	 * Static, so setMainmenuResult can fill it from outside while procMainmenu waits.
	 */
	private static int m_nMainmenuResult;
	protected int m_nMovemenuNow;
	private int m_nMovemenuMin;
	private int m_nMovemenuMax;
	
	private int m_nJumpResult0;
	private int m_nJumpResult1;
	private int m_nBookMrakJumpPage;
	private int viewMode;
	
	private AbstractBSViewer m_parent = null;
	private BSFace m_face = null;
	
	private UrlJump m_urlJump;
	private MailTo m_mailTo;
	private PhoneTo m_phoneTo;
	
	private AbstractBSCanvas m_canvas;
	
	public BSMenu(AbstractBSCanvas canvas, BSFace face) {
		viewMode = 0;
		m_canvas = canvas;
		m_parent = (AbstractBSViewer)canvas.getContext();
		m_face = face;
	}
	
	/**
	 * Turns a move-menu choice back into a 0-based index, so in mode 3 a choice of 5 returns 4; -1
	 * is passed through unchanged.
	 */
	private int exitMovemenu(int index) {
		if(index != -1) {
			int mode = m_face.getViewerMode();
			if (mode == 2
					|| mode == 3
					|| mode == 4) {
				// the move menu is 1-based in these modes
				index -= 1;
			}
		}
		return index;
	}
	
	public static int getMainmenuResult() {
		return m_nMainmenuResult;
	}

	private void repaint() {
		m_canvas.repaint();
	}
	public static void setMainmenuResult(int res) {
		m_nMainmenuResult = res;
	}

	/**
	 * Only viewer modes 2, 3 and 4 have a move menu, and other modes keep the previous range.
	 * Without a master, position no 0 becomes page 1 of getFileMax(); with a master, the master
	 * maps no to a page and supplies the total.
	 */
	private void setupMovemenu(int no) {
		int mode = m_face.getViewerMode();
		if (mode != 2 && mode != 3
				&& mode != 4) {
			return;
		}
		if(m_canvas.m_master == null) {
			m_nMovemenuNow = no + 1;
			m_nMovemenuMin = 1;
			m_nMovemenuMax = m_face.getFileMax();
		}
		else {
			m_nMovemenuNow = m_canvas.m_master.getNowPageNo(no);
			m_nMovemenuMin = 1;
			m_nMovemenuMax = m_canvas.m_master.getTotalPageCount();
		}
	}
	
	public MenuModel createMenuModel() {
		MenuModel m = new MenuModel();
		
		m.setGuid(BSFace.getGuid());
		m.setIndex(m_face.getMenuIndexData());
		if(m_canvas.m_master != null) {
			m.setArraySegmentPageCount(m_canvas.m_master.getArraySegmentPageCount());
		}
		int mode = m_face.getViewerMode();
		m.setMode(mode);
		// Bunko fields are filled only in mode 4 and need m_canvas.m_bunko to exist.
		if(mode == 4) {
			m.setBunkoIndexPageNo(m_canvas.m_bunko.getBunkoJumpPage());
			m.setIsBunkoBackLink(m_canvas.m_bunko.m_bunkoEvt.isBackLink());
			
			m.setDisenableMoveMenu(m_canvas.m_face.isDisenableMoveMenu());
		}
		m.setVersion("5.3.4");
		// Windows line breaks in the story info become plain newlines.
		m.setAboutContents(m_face.getStoryinfo().replaceAll("\\r\\n", "\n"));

		return m;
	}
	
	public int getBookMrakJumpPage() {
		return m_nBookMrakJumpPage;
	}
	
	public int getJumbTableViewMode() {
		return viewMode;
	}
	
	public int getJumpTableKoma() {
		return m_nJumpResult1;
	}
	
	public int getJumpTablePage() {
		return m_nJumpResult0;
	}
	
	public boolean mailTo(String url) {
		if(url == null)
			return false;
		
		// The target is stored before the busy check, so when another dialog is open it still
		// replaces the earlier one and false is returned; kind 8 is handled in
		// setDialogSelectedIndex.
		m_mailTo = new MailTo(url);
		if(m_canvas.isDialogMessageBox())
			return false;
		m_canvas.setDialogMessageBox(true);
		String title = ResourceString.getResString(ResString.INTENT_MAILCHK_TITLE);
		m_canvas.setDialgMessage(8, title, url, null);
		return true;
	}
	
	/**
	 * Blocks the calling thread, polling every 40 ms until the canvas clears its update flag after
	 * painting; an interrupt ends the wait early.
	 */
	public void paintWait() {
		m_canvas.setUpdate(true);
		try {
			repaint();
			while(m_canvas.isUpdate() == true) {
				Thread.sleep(40);
				Thread.yield();
			}
		} catch (InterruptedException e) {}
	}
	
	public boolean phoneTo(String url) {
		if(url == null)
			return false;
		
		m_phoneTo = new PhoneTo(url);
		if(m_canvas.isDialogMessageBox())
			return false;
		m_canvas.setDialogMessageBox(true);
		String title = ResourceString.getResString(ResString.INTENT_PHONECHK_TITLE);
		m_canvas.setDialgMessage(7, title, url, null);
		return true;
	}
	
	/**
	 * Rotation is set to 0 while the menu shows and to 1 afterward; waitRun blocks until the menu
	 * finishes, then the static result is returned.
	 */
	public int procMainmenu()
	{
		m_canvas.setRotationMenu(0);
		MenuModel m = createMenuModel();
		m_parent.startMainMenu(m);
		m_canvas.waitRun();
		m_canvas.setRotationMenu(1);
		return m_nMainmenuResult;
	}

	/**
	 * The range goes to the move handler even when another dialog is already open; in that case
	 * false is returned and no kind 9 dialog opens.
	 */
	public boolean procMovemenu(int no) {
		setupMovemenu(no);
		m_canvas.m_move.setMoveMenuPosition(m_nMovemenuNow, m_nMovemenuMin, m_nMovemenuMax);
		if(m_canvas.isDialogMessageBox() == true)
			return false;
		m_canvas.setDialogMessageBox(true);
		m_canvas.setDialgMessage(9, null, null, null);
		return true;
	}
	
	/**
	 * Always returns 0; the user's choice arrives later through setDialogSelectedIndex under kind
	 * 3.
	 */
	public int selContentsFinish() {
		String[] select;
		if(m_canvas.isDialogMessageBox() == true)
			return 0;
		
		select = ResourceString.getResStringList(ResString.CONTENTSEND_DIALOG_LIST);
		m_canvas.closeOptionMenu();
		m_canvas.setDialgMessage(3, null, null, select);
		m_canvas.setDialogMessageBox(true);
		repaint();
		m_canvas.closeOptionMenu();
	
		return 0;
	}
	
	public void setBookMrakJumpPage(int nJumpSel) {
		m_nBookMrakJumpPage = nJumpSel;
	}
	
	/**
	 * Bunko index results always target koma 0 in view mode 4.
	 */
	public void setBunkoIndexResult(int nJumpSel) {
		m_nJumpResult0 = nJumpSel;
		m_nJumpResult1 = 0;
		viewMode = 4;
	}
	
	public int setDialogSelectedIndex() {
		int index = BSDialog.getSelectedIndex();
		int mode = m_canvas.getDialogIndex();
		
		// A value of -1 means no choice yet, and it is returned with nothing reset.
		if(index != -1) {
			if(mode == 2) {
				if(index == 0) {
					// For the browser, phone and mail kinds, choice 0 launches the stored action,
					// or returns 0 early with the dialog state kept if there is none; any other
					// choice just drops the target.
					if(m_urlJump != null && !m_urlJump.isNull()) {
						m_urlJump.startUrlJump(m_canvas.getContext());
					}
					else {
						return index;
					}
				}
				m_urlJump = null;
			}
			else if (mode == 5) {
				if(index == 0) {
					return index;
				}
			}
			else if (mode == 7) {
				if(index == 0) {
					if(m_phoneTo != null && !m_phoneTo.isNull()) {
						m_phoneTo.startPhoneTo(m_canvas.getContext());
					}
					else {
						return index;
					}
				}
				m_phoneTo = null;
			}
			else if (mode == 8) {
				if(index == 0) {
					if(m_mailTo != null && !m_mailTo.isNull()) {
						m_mailTo.startMailTo(m_canvas.getContext());
					}
					else {
						return index;
					}
				}
				m_mailTo = null;
			}
			else if (mode == 9) {
				// The move dialog returns the converted index without resetting the dialog state.
				index = exitMovemenu(index);
				return index;
			}
			else if (mode == 3 || mode == 14) {
				if(index == 0) {
					// In kinds 3 and 14, choice 0 exits the canvas and 1 cancels; both return
					// without resetting.
					m_canvas.exit();
					return index;
				}
				else if(index == 1) {	// cancel
					return index;
				}
			}
			
			// Paths that reach here request a repaint and clear both the selection and the dialog
			// kind.
			m_canvas.setUpdate(true);
			BSDialog.resetSelectedIndex();
			m_canvas.setDialogIndex(0);
		}
		return index;
	}
	
	
	public void setIndexResult(int no) {
		// All three values come from entry no of the face's jump table.
		m_nJumpResult0 = m_face.getJumpTablePage(no);
		m_nJumpResult1 = m_face.getJumpTableKoma(no);
		viewMode = m_face.getJumpTablViewMode(no);
	}
	
	public boolean urlJump(String url) {
		if(url == null)
			return false;
		
		m_urlJump = new UrlJump(url);
		if(m_canvas.isDialogMessageBox() == true) {
			return false;
		}
		m_canvas.setDialogMessageBox(true);
		String title = ResourceString.getResString(ResString.INTENT_BRWSCHK_TITLE);
		m_canvas.setDialgMessage(2, title, url, null);
		return true;
	}
}
