/*
 * Drives the reader view. The constructor builds the helper objects and starts a thread. That
 * thread's run loop parses the title, sizes the view and hands control to the JPEG, scroll or text
 * viewer chosen by the face's viewer mode. If a viewer returns true, the view is set up again and
 * a new viewer runs. Otherwise images are released, the stored exception is mapped to a result
 * code, and the activity finishes. Option menus, keys and touches go to helpers. Suspend and
 * resume stop media and pass the paused time to the text viewer.
 */
package jp.co.telteno.android.comicsurfing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bunko.BSBunko;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSTitle;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.jpeg.BSKoma;
import jp.co.telteno.android.bsreader.phase2.error.Phase2CodeMap;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.comicsurfing.dl.BSAsync;
import jp.co.telteno.android.comicsurfing.dl.BSDL;
import jp.co.telteno.android.comicsurfing.menu.MenuMove;
import jp.co.telteno.android.comicsurfing.phase2.BSMainMenu;
import jp.co.seldevex.eps.ebook_app.android.R;

public final class BSCanvas extends AbstractBSCanvas implements Runnable, BSDef {

	public BSReader				m_parent 		= null;
	public BSKeyEvent			m_key			= null;
	public boolean 			m_initFlag		= false;
	private final Font[] 			m_font	= new Font[ 3 ];
	/**
	 * Line height of each font, one pixel more than the font's own height.
	 */
	private final int[] 			m_nFntH	= new int[ 3 ];
	public int 				m_nParamScale	= 99;

	/**
	 * Wall-clock time taken in setSuspend; setResume subtracts it to get the paused span and then
	 * resets it to 0.
	 */
	private long m_suspend_time = 0;

	public BSCanvas(BSReader parent,String path) {
		super(parent);
		setFocusableInTouchMode( true ); // key input mode

		// m_parent must be set before init, because getResource reads resources through it.
		m_parent = parent;

		// init has to finish before the thread starts, since run uses m_title, m_dl and the other
		// helpers that init creates.
		init(path);
		m_runner = new Thread( this );
		m_runner.start();
	}

	/**
	 * The options menu is allowed only when it is set visible, keys are enabled and no scroll is
	 * running; in viewer mode 3 a touch drag in progress also blocks it.
	 */
	private boolean chkOptionMenuVisible(){
		if( isOptionMenuVisible() == false )	return false;
		if( m_face.getViewerMode() == 3 )
			if( m_Touch.m_syncRScrlProc.getTouchDrag() ) return false;
		if( isDisenableKey() )	return false;
		if( isScroll() )	return false;
		return true;
	}
	private void init(String path) {
		m_BSImage.initDisplay(m_parent);

		m_font[ 0 ] = new Font(15);
		m_font[ 1 ] = new Font(25);
		m_font[ 2 ] = new Font(20);
		for( int ii=0 ; ii < 3 ; ++ii ){
			m_nFntH[ii] = m_font[ii].getHeight()+1;
		}
		getResource();
		setClickable(true);
		m_Touch = new BSTouch( this );
		m_error	= new BSError( this );
		m_dialog= new BSDialog(this);
		m_move  = new MenuMove( this );
		m_media = new BSMedia( this );
		m_dl		= new BSDL(path,this);
		// BSAsync receives m_dl cast to BSDL, so m_dl must be created on the line before.
		m_async = new BSAsync( this, (BSDL) m_dl );
		m_title	= new BSTitle(this);
		m_key = new BSKeyEvent(this);
		m_mainMenu = new BSMainMenu( this );
		BSLib.initGradia(true);
		setBackgroundColor(Color.BLACK);
	}

	private boolean procTitle(boolean parseOnly){
		return m_title.procTitle( parseOnly );
	}

	/**
	 * Runs after procTitle has filled m_face: it passes the face's display size, viewer mode and
	 * file count to the image, download and async helpers, and builds a fresh BSMenu for that
	 * face.
	 */
	private void setupView() {
		m_BSImage.setDisplaySize( m_face );
		m_nScale = m_BSImage.getScale();
		m_menu   = new BSMenu(this,m_face);
		m_dl.setFace( m_face );
		m_async.setFaceInfo( m_face.getViewerMode(), m_face.getFileMax() );
	}

	/**
	 * Re-enables keys and turns off auto-step at sound end in whichever of the JPEG or scroll
	 * viewer is active; the text viewer is left as it is.
	 */
	public void cancelSndEndAutoStep(){
		setDisenableKey( false );
		if( m_koma != null ){
			m_koma.setKomaSndEndAutoStep(false);
		}else
		if( m_rscrl != null ){
			m_rscrl.setRScrlSndEndAutoStep(false);
		}
	}
	public void exitCanvas(){
		if (m_BSImage != null){
			m_BSImage.recycleALLImages();
		}
		BSLib.destroyGradia();
		BSCanvas.this.clearALLCanvas();
		m_initFlag = true;
	}
	public void getResource() {
		final Resources res = m_parent.getResources();

		// The array is sized to every ResImage value and indexed by ordinal, so any value not
		// loaded below stays null.
		m_BSImage.m_resImg = new Image[ResImage.values().length];
		m_BSImage.m_resImg[ ResImage.TITLE.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_p0);
		m_BSImage.m_resImg[ ResImage.TXT_GAUGE.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_p21);
		m_BSImage.m_resImg[ ResImage.RS_FSPAGE_L.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_p22);
		m_BSImage.m_resImg[ ResImage.RS_FSPAGE_R.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_p23);
		m_BSImage.m_resImg[ ResImage.RS_FSCUR_D.ordinal() ]= Image.createImage(res, R.drawable.v_c_bsr_p24);
		m_BSImage.m_resImg[ ResImage.RS_FSCUR_L.ordinal() ]	= Image.createImage(res, R.drawable.v_c_bsr_p25);
		m_BSImage.m_resImg[ ResImage.RS_FSCUR_R.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_p26);
		m_BSImage.m_resImg[ ResImage.RS_FSCUR_U.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_p27);
		m_BSImage.m_resImg[ ResImage.RS_FSTURN_LD.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_p28);
		m_BSImage.m_resImg[ ResImage.RS_FSTURN_LU.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_p29);
		m_BSImage.m_resImg[ ResImage.RS_FSTURN_RD.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_p30);
		m_BSImage.m_resImg[ ResImage.RS_FSTURN_RU.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_p31);
		m_BSImage.m_resImg[ ResImage.RS_SCALE_UP_ON.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_scale_up_on);
		m_BSImage.m_resImg[ ResImage.RS_SCALE_UP_OFF.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_scale_up_off);
		m_BSImage.m_resImg[ ResImage.RS_SCALE_DOWN_ON.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_scale_down_on);
		m_BSImage.m_resImg[ ResImage.RS_SCALE_DOWN_OFF.ordinal() ] = Image.createImage(res, R.drawable.v_c_bsr_scale_down_off);

		// The dimension comes back as a float and is truncated to an int.
		setInch( (int)(getResources().getDimension(R.dimen.v_c_bsr_inch) ));
	}

	public void makeOptionsMenu( Menu menu ){
		menu.clear();
		if( chkOptionMenuVisible() == false ) return;

		int[] ids = new int[ ResOptionMenu.values().length ];
		// The state is the entry just below the stack pointer, that is, the processing state
		// pushed most recently.
		int state = getProcStack( getProcSP() - 1 );

		switch( state ){
			case 3:
			case 36:
				m_parent.setDefultOptionMenu( menu );
				break;

			case 4:
			case 6:
			case 15:
				m_parent.setDefultOptionMenu(menu);
				// When sequential scrolling is off the menu offers to turn it on, and the reverse.
				if( m_rscrl.isRScrlSeqScrl() == false )
					m_parent.setSequenceOnOptionMenu(menu);
				else
					m_parent.setSequenceOffOptionMenu(menu);
				if( m_rscrl.isWholeView() == false )
					m_parent.setWholeOnOptionMenu(menu);
				else{
					m_parent.setWholeOffOptionMenu(menu);
					m_parent.removeSequenceMenu(menu);
				}
				// Whole view, or a constant sequential scroll, removes the sequence item;
				// otherwise a face with no free scroll removes all items.
				if( m_rscrl.isRScrlConstSeqScrl() )
					m_parent.removeSequenceMenu(menu);
				else if( m_face.isNoFreeScroll() )
					m_parent.removeAllMenu(menu);
				break;

			case 22:
				ids[ ResOptionMenu.MENU.ordinal() ] = 1;
				ids[ ResOptionMenu.MOVE.ordinal() ] = 1;
				break;
			case 23:
				ids[ ResOptionMenu.BACK.ordinal() ] = 1;
				break;
			default:
				break;
		}
	}

	/**
	 * super.onKeyDown always runs first, and its result goes to BSKeyEvent as the default that is
	 * returned unless a key is swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return m_key.onKeyDown(keyCode, event, super.onKeyDown(keyCode, event));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The Context-only constructor skips init, so m_Touch can be null and touches are then
		// ignored.
		if (m_Touch == null) {
		    return false;
		}
		return m_Touch.onTouchEvent(event);
	}

	public void resetViewSize(){
		m_BSImage.resetDisplaySize( m_parent,m_face,true );
		m_BSImage.setDisplaySize( m_face );
		m_nScale = m_BSImage.getScale();
	}

	@Override
	public void run() {
		// comicdgt is false on the first pass so the title is fully processed; after setup it
		// becomes true and later passes call procTitle with parseOnly set.
		boolean comicdgt=false;
		while (m_runner != null){
			boolean resetsize = false;
			// Repeats while the viewer returns true and the app is not finishing; a viewer
			// returning true causes the title to be reprocessed, the view to be set up again and a
			// new viewer to be built.
			do{
				resetsize = false;
				if( (procTitle( comicdgt ) == true) && (!isAppFinish()) ) {
					setupView();
					comicdgt = true;
					// viewer mode: 2 = jpeg, 3 = rscroll, 4 = bunko
					switch (m_face.getViewerMode()){
				    	case 4:
				    		m_bunko = new BSBunko(this);
				    		resetsize = m_bunko.procBunkoview();
				    		// Each viewer field is cleared after its run, so setScrollMillis and
				    		// cancelSndEndAutoStep reach only the viewer currently running.
				    		m_bunko = null;
				    		break;
						case 2:
							m_koma = new BSKoma(this);
							resetsize = m_koma.procJpegview();
							m_koma  = null;
							break;
						case 3:
				        	m_rscrl = new BSRScrl(this);
							resetsize = m_rscrl.procRScrlview();
							m_rscrl = null;
				        	break;
					}
				}
			}while((resetsize == true) && (!isAppFinish()) );

			exitCanvas();

			// The stored exception's error code is mapped through Phase2CodeMap; with no
			// exception, -1 is mapped instead, and the result goes to the parent before it
			// finishes.
			Integer result;
			BSException exception = getException();
			if( exception != null ){
				result = Phase2CodeMap.codeConversion(exception.getErrorCode());
			}else{
				result = Phase2CodeMap.codeConversion(-1);
			}
			m_parent.setResult(result);
			m_parent.finish();
		}
	}


	//	アプリレジューム操作処理
	public void setResume(){
		// Acts only while suspended; the paused span is passed on only once title processing has
		// ended.
		if( isSuspending() == true ){
			// サスペンド状態
			setSuspending( false );
			wakeUp( );
			if( BSTitle.isProcTitleEnd() == true ){
				setScrollMillis( System.currentTimeMillis() - m_suspend_time );
			}
			m_suspend_time = 0;
		}
	}

	/**
	 * Only the text viewer, mode 4, takes the paused span, and only while its instance exists.
	 */
	public void setScrollMillis( long suspends ){
		if( m_face == null ) return;
		if( m_face.getViewerMode() != 4 ) return;
		if( m_bunko != null ){
			m_bunko.setRScrlScrollMillis( suspends );
		}
	}

	//	アプリサスペンド操作処理
	public void setSuspend(){
		// Runs once per suspension and not while the app finishes. It stops sound, vibration and
		// drag scrolling, cancels any message dialog and records the time. After title processing
		// it also saves a bookmark.
		if( isSuspending() == false && isAppFinish() == false ){
			// サスペンド状態
			setSuspending( true );
			if( m_media != null ){
				m_media.stopSound();
				m_media.stopVibration();
			}
			if( m_Touch !=null ){
				m_Touch.stopTouchDragScrl();
			}
			if( m_dialog != null ){
				m_dialog.showMessageCancel();
			}
			m_suspend_time = System.currentTimeMillis();

			this.cancelSndEndAutoStep();
			if( BSTitle.isProcTitleEnd() == true )
				finishAppBookmark();
		}
	}

	/**
	 * Builds only the base view: no helpers, no thread.
	 */
	public BSCanvas(Context context) {
		super(context);
	}
}
