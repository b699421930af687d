package jp.co.telteno.android.bsreader.jpeg;

import android.util.Log;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookmarkRecord;
import unnamed.Preconditions2;

public class BSKoma implements BSDef {

	// 변수
	private AbstractBSCanvas 	m_canvas			= null;						// BSCanvas 오브젝트
	private AbstractBSViewer	m_parent			= null;						// BSViewer 오브젝트

	private BSError				m_error				= null;						// BSError 오브젝트
	private BSFace				m_face				= null;						// BSFace 오브젝트
	private BSProg 				m_prog				= null;						// BSProg 오브젝트
	private BSComposite			m_master			= null;						// BSComposite 오브젝트
	private AbstractBSDL		m_dl				= null;						// AbstractBSDL 오브젝트
	private AbstractBSAsync		m_async				= null;						// AbstractBSAsync 오브젝트
	private BSCanvasImage		m_BSImage			= null;						// BSCanvasImage 오브젝트
	private BSTouch				m_Touch				= null;						// BSTouch 오브젝트
	private BSMenu				m_menu				= null;						// BSMenu 오브젝트

	protected BSMedia			m_media				= null;						// BSMedia 오브젝트
	protected BSKomaSnd			m_komaSnd			= null;						// BSKomaSnd 오브젝트
	private BSKomaEvent			m_komaEvt			= null;						// BSKomaEvent 오브젝트
	private BSKomaTrans			m_komaTrans			= null;						// BSKomaTrans 오브젝트

	protected KomaExtentionData	m_komaExtensionData	= null;						// 확장 데이터

	private int[]				m_rcRealDisp		= new int[4];				// 실제 표시 좌표
	private int[]				m_rcScrDisp			= new int[4];				// 화면 표시 좌표
	private int[]				m_rcDisp			= new int[4];				// 표시 좌표
	private int					m_nScale			= 100;						// 배율
	private boolean				m_fKomaViewerResult	= false;					// 뷰어 결과
	private byte[]				m_pbKomabin			= null;						// 코마 바이너리 데이터
	private byte[]				m_pbKomasec			= null;						// 코마 분할 이미지 데이터
	private int					m_nKomaNo;										// 코마 번호
	private int					m_nKomaBackCol;									// 배경색
	private int					m_nKomaFlg;										// 코마 플래그
	private int					m_nKomaImgW;									// 가로 분할 개수
	private int					m_nKomaImgH;									// 세로 분할 개수
	private int[][]				m_whSheet			= new int[4][2];			// 분할 이미지 크기
	private int[]				m_ptKomaOff			= new int[2];				// 오프셋 좌표
	private final int[]			m_ptKomaOffGap		= new int[2];				// 오프셋 Gap 좌표
	private int					m_nKomaStepNo;									// 코마스텝 번호
	private int					m_nKomaStepCnt			= 0;
	private int					m_nKomaBlnCnt			= 0;
	private int					m_nKomaTransNo			= 0;
	private int					m_nKomaTransTime		= 0;
	private int					m_nKomaTransFlg			= 0;
	private int					m_nKomaSafetyFrame		= 0;
	private int					m_nKomaSoundCount		= 0;
	private int					m_nKStepFlg				= 0;
	private int					m_nKStepBlnNo			= 0;
	private int					m_nKStepBlnX			= 0;
	private int					m_nKStepBlnY			= 0;
	private int					m_nKStepEvtNo			= 0;
	private int					m_nKStepEvtParam		= 0;
	private int					m_nKStepScrlTime		= 0;
	private int					m_nKStepSndNo			= 0;
	private int					m_nKStepSndFlg			= 0;
	private int					m_nKStepX				= 0;
	private int					m_nKStepY				= 0;
	private int					m_nKStepHotRect			= 0;
	private int					m_nKStepCaption			= 0;
	private int					m_nKStepWaitTime		= 0;
	private int					m_nKomaCaptionStep		= 0;
	private int					m_nKomaCaptionX			= 0;
	private int					m_nKomaCaptionW			= 0;
	private int					m_nKomaHotRectStep		= 0;
	private int					m_nKomaAutostepTime		= 0;

	private boolean				m_fKomaHotRect			= false;
	private boolean				m_fKomaHotRectShow		= false;
	private boolean				m_fKomaScrollPause		= false;
	private int					m_nScrlCount			= 0;
	private int					m_nScrlTime				= 0;
	private boolean				m_fScrollBack			= false;
	private boolean				m_fScrlTimerFirst		= false;
	private boolean				m_fKomaSndEndAutoStep	= false;
	private boolean				m_fKomaAutostep			= false;
	private long				m_nKomaAutostepMillis	= 0;
	private boolean				m_fKomaCaption			= false;
	private String				m_strKomaCaption		= null;
	private int[]				m_rcKomaCaptionBox	= new int[4];				// 설명
	private int					m_rgbKomaCaptionFore;							// 설명의 전경색
	private int					m_rgbKomaCaptionBack;							// 설명의 배경색
	private int[]				m_rcKomaHotRectBox	= new int[4];				// Hot 영역
	private byte[]				m_bKomaHotList			= null;
	private byte[]				m_bBalloonList			= null;
	private int[]				m_ptScrlBegin			= new int[2];
	private int[]				m_ptScrlEnd				= new int[2];
	private byte[]				m_bScrlList				= null;
	private final Font			m_font					= new Font( 15 );

	/**
	 * 생성자
	 */
	public BSKoma( AbstractBSCanvas canvas ) {
		m_canvas	= canvas;							// BSCanvas 오브젝트의 취득
		m_parent	= ( AbstractBSViewer )m_canvas.getContext();	// BSViewer 오브젝트의 취득

		m_face	= m_canvas.m_face;						// BSFace 오브젝트의 취득
		m_prog	= m_canvas.m_prog;						// BSProg 오브젝트의 취득
		m_master	= ( BSComposite )m_canvas.m_master;		// BSComposite 오브젝트의 취득
		m_error		= m_canvas.m_error;					// BSError 오브젝트의 취득
		m_dl		= m_canvas.m_dl;					// AbstractBSDL 오브젝트의 취득
		m_async		= m_canvas.m_async;					// AbstractBSAsync 오브젝트의 취득
		m_BSImage	= m_canvas.m_BSImage;				// BSCanvasImage 오브젝트의 취득
		m_Touch		= m_canvas.m_Touch;					// BSTouch 오브젝트의 취득
		m_menu		= m_canvas.m_menu;					// BSMenu 오브젝트의 취득
		m_media		= m_canvas.m_media;					// BSMedia 오브젝트의 취득
	}

	/**
	 * 코마 번호 취득
	 */
	public static int getKomaNoOf( BSKoma koma ) {
		return koma.m_nKomaNo;
	}

	/**
	 * BSViewer 오브젝트 취득
	 */
	public static AbstractBSViewer getParentViewer( BSKoma koma ) {
		return koma.m_parent;
	}

	/**
	 * 고정 이미지 사이즈 계산
	 * 
	 * @param pszSheet  고정 이미지 사이즈 버퍼(INPUT/OUTPUT)
	 * @return true이면 성공
	 */
	private boolean calcSheetSize ( int pszSheet[] ) {
		int	i;

		BSLib.setSIZE( pszSheet, 0, 0 );
		for ( i = 0; i < m_nKomaImgW; i++ )
			pszSheet[0] += m_whSheet[i][0];
		for ( i = 0; i < m_nKomaImgH; i++ )
			pszSheet[1] += m_whSheet[i * m_nKomaImgW][1];
		return true;
	}

	/**
	 * 코마이벤트 리스트 작성
	 * @return true이면 성공
	 */
	private  boolean createKomaEventList() {
		int i;
		int ptComp[]	= new int[2];
		int ptCur[]		= new int[2];
		int nOff;
		byte[] bProgBin = m_prog.getProgBin();

		m_bBalloonList	= null;
		m_bKomaHotList	= null;
		m_bScrlList		= null;

		m_bBalloonList	= new byte[m_nKomaStepCnt];
		m_bKomaHotList		= new byte[m_nKomaStepCnt];
		m_bScrlList		= new byte[m_nKomaStepCnt];

		for	( i = 0; i < m_nKomaStepCnt; i++ ) {
			// 스텝의 구조로부터 말풍선 번호를 리스트화한다.
			nOff = m_prog.getProgKomaStepOff( m_nKomaNo, i );
			m_bBalloonList[i] = ( byte )BSLib.getByte( bProgBin, nOff + 5 );	// 말풍선

			// 스텝의 구조로 부터 핫 영역 정보에 접근해, 리스트화한다.
			if ( m_face.checkFileVersionOver( 3, 3 ) ) {
				m_bKomaHotList[i] = ( byte )BSLib.getByte( bProgBin, nOff + 12 );
			}

			// 모든 스텝의 스크롤 정보를 체크해, 리스트화한다.
			ptCur[0] = BSLib.getShort( bProgBin, nOff );
			ptCur[1] = BSLib.getShort( bProgBin, nOff + 2 );	// 앞 스텝과 비교해 스크롤을 유무를 판정해, 리스트화한다.
			if ( i == 0 ) {
				BSLib.copyPOINT( ptComp, ptCur );
			} else {
				// 좌표가 다르면 스크롤
				if ( !BSLib.equalPOINT( ptCur, ptComp ) ) {
					m_bScrlList[i] = 1;	// 앞 스텝과의 스크롤이 있다.
					BSLib.copyPOINT( ptComp, ptCur );		// 값의 복사
				}
			}
		}
		return true;
	}

	/**
	 * 코마 그래픽 스 생성
	 * @return true이면 성공
	 */
	private  boolean createKomaGraphics() {
		try {
			System.gc();
			System.gc();

			// 표시 범위의 오프스크린 이미지를 생성한다
			m_BSImage.m_imgBf = Image.createImage( m_rcDisp[2], m_rcDisp[3] );
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();
			// 배율, 타이틀의 그리기
			if ( m_master == null || m_master.getStatus() == 0 ) {
				if ( m_BSImage.m_imgDisp.getWidth() == m_rcDisp[2] && 
						m_BSImage.m_imgDisp.getHeight() == m_rcDisp[3] ) {
					m_canvas.drawTitle( m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false );
				} else {
					Image imgTmp = Image.createImage( m_rcScrDisp[2], m_rcScrDisp[3] );
					Graphics graTmp = imgTmp.getGraphics();
					m_canvas.drawTitle( graTmp, m_rcScrDisp, m_rcScrDisp, false );
					float scale = 100.0f / m_nScale * 100.0f;
					BSLib.copyScaledOffscr( m_BSImage.m_graBf, m_BSImage.m_imgBf, imgTmp, m_rcDisp, null, scale, false, false );

					imgTmp.recycle();
				}
			}
			else {
				BSLib.copyScaledOffscr( m_BSImage.m_graBf, m_BSImage.m_imgBf, m_BSImage.m_imgDisp, m_rcDisp, null, 100.0f, true, false );
			}

			// m_imgDisp, m_graDisp 로서 표시 범위의 이미지를 작성한다
		    m_BSImage.m_imgDisp = Image.createImage( m_rcDisp[2], m_rcDisp[3] );
		    m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();

		    // 코마 이미지의 그리기
			BSLib.copyOffscr( null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false );
		} catch ( Exception e ) {
			return false;
		}

		return true;
	}

	/**
	 * 코마 설명문 그리기
	 * @param g 그래픽 스
	 * @param fUp true이면 위로
	 */
	private void darwKomaCaption( Graphics g, boolean fUp ) {
		if ( m_fKomaCaption ) {
			if ( m_face.isWideMode() ) {
				m_rcKomaCaptionBox[1] += m_rcDisp[2] /2;
				g.drawCanvasTurn(  270.0f, m_rcDisp[2] / 2, m_rcDisp[3] / 2 );
				m_rcKomaCaptionBox[1] -= m_rcDisp[2] / 2;
			}
			BSLib.clipOffscr( g, m_rcKomaCaptionBox, m_rcDisp, m_rcScrDisp, m_rcRealDisp, fUp, m_face.isWideMode());	
			BSLib.fillOffscr( m_rcKomaCaptionBox, g, m_rgbKomaCaptionBack, m_rcDisp, m_rcScrDisp, fUp);
			BSLib.putString( g, m_strKomaCaption, m_rgbKomaCaptionFore, m_nKomaCaptionX, m_rcKomaCaptionBox[1] + m_rcKomaCaptionBox[3] / 2, 16, m_font, m_rcScrDisp[0], m_rcScrDisp[1], fUp );
			BSLib.clipOffscr( g, null, m_rcDisp, m_rcScrDisp, m_rcRealDisp, fUp, m_face.isWideMode() );
			if ( m_face.isWideMode() ) {
				g.drawCanvasRestore();
			}
		}
	}

	/**
	 * 코마 핫 영역 채움
	 * @param g 그래픽 스
	 * @param fUp true이면 위로
	 */
	private void darwKomaHotFill( Graphics g, boolean fUp ) {
		int i, n, starti,endi;
		int rcHotRect[] = new int[4];

		if ( !m_fKomaHotRect ) return;

		endi = m_nKomaStepCnt;
		starti = 0;
		for ( i = 0; i < m_nKomaStepCnt; i++ ) {
			// 말풍선도 핫도 없는 스텝, 또는 스크롤이 있는 스텝이 구간의 경계
			if ( ( m_bBalloonList[i] == 0 && m_bKomaHotList[i] == 0 ) || m_bScrlList[i] == 1 ) {
				if ( m_nKomaStepNo < i ) {
					endi = i;
					break;
				}
				starti = i;
			}
		}

		// 핫 영역의 채움
		int rcScr[] = new int[4];
		BSLib.setRECT( rcScr, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3] );
		for ( i = starti; i < endi; i++ ) {
			n = m_bKomaHotList[i];
			if ( n != 0 ) {
				if ( m_bBalloonList[i] != 0 && i != m_nKomaStepNo ) continue;
				setupKomaHotFill( n, rcHotRect );
				if ( BSLib.intersectRect( rcHotRect, rcScr, rcHotRect ) ) {
					BSLib.zoomRECT( rcHotRect, rcHotRect, m_nScale, 2 );
					BSLib.fillOffscr( rcHotRect, g, 0x330000ff, m_rcDisp, m_rcScrDisp, fUp );
				}
			}
		}
	}

	/**
	 * 코마 핫 영역 프레임 그리기
	 * @param g 그래픽 스
	 * @param fUp true이면 위로
	 */
	private void darwKomaHotRect( Graphics g, boolean fUp ) {
		if ( m_fKomaHotRect ) {
			int col = m_fKomaHotRectShow ? 255 : 0;
			BSLib.frameOffscr( m_rcKomaHotRectBox, g, col, m_rcDisp, m_rcScrDisp, fUp );
		}
	}

	/**
	 * 오프스크린 이미지 그리기
	 * @param g 그래픽 스
	 * @param pSc 추가 오프셋 (null 가능)
	 * @param fUp true이면 위로
	 */
	private void drawKomaOffscr( Graphics g, final int pSc[], boolean fUp ) {
		int i, j, x, y, scX, scY, sx, sy, ox, oy;

		scX = 0;
		scY = 0;
		if ( pSc != null ) {
			scX = pSc[0];
			scY = pSc[1];
		}
		x = m_ptKomaOff[0] + scX;
		y = m_ptKomaOff[1] + scY;

		int pscSheet[] = new int[2];
		if ( !calcSheetSize( pscSheet ) )
			return;

		int rcTmp[] = new int[4];
		int rcImg[] = new int[4];
		int rc[][] = new int[4][4];
		int rcDisp[] = new int[4];
		rcDisp[0] = 0;
		rcDisp[1] = 0;
		rcDisp[2] = m_rcDisp[2];
		rcDisp[3] = m_rcDisp[3];
		sx = rcImg[0] = -x;
		sy = rcImg[1] = -y;
		rcImg[2] = pscSheet[0];
		rcImg[3] = pscSheet[1];
		int ret = BSLib.diffRect( rcImg, rcDisp, rc, 0 );
		if ( ret != 0 ) {
			BSLib.setColorRGB( g, m_nKomaBackCol );
			for ( i = 0; i < ret; i++ ) {
				BSLib.fillOffscr( rc[i], g, m_nKomaBackCol, m_rcDisp, m_rcScrDisp, fUp );
			}
		}
		rcImg[1] = sy;
		oy = 0;
		for ( j = 0; j < m_nKomaImgH; j++ ) {
			rcImg[0] = sx;
			ox = 0;
			for ( i = 0; i < m_nKomaImgW; i++ ) {
				if ( m_BSImage.m_imgSheet[i + j * m_nKomaImgW] != null ) {
					rcImg[2] = m_whSheet[i + j * m_nKomaImgW][0];
					rcImg[3] = m_whSheet[i + j * m_nKomaImgW][1];
					if ( BSLib.intersectRect( rcTmp, rcDisp, rcImg ) ) {
						int srcX = rcTmp[0] + x - ox;
						int srcY = rcTmp[1] + y - oy;
						if ( fUp ) {	// 상위 핸들의 경우 좌상의 좌표 시프트
							rcTmp[0] += m_rcScrDisp[0];
							rcTmp[1] += m_rcScrDisp[1];
						}
						g.drawRegion( m_BSImage.m_imgSheet[i + j * m_nKomaImgW], srcX, srcY, rcTmp[2], rcTmp[3], 0, rcTmp[0], rcTmp[1], Graphics.LEFT | Graphics.TOP );
					}
					rcImg[0] += rcImg[2];
					ox += rcImg[2];
				}
			}
			rcImg[1] += rcImg[3];
			oy += rcImg[3];
		}
		// 말풍선 그리기
		if ( !m_canvas.isScroll() ) {
			if ( m_nKStepBlnNo != 0 && m_BSImage.m_imgBalloon != null ) {
				rcImg[0] = m_nKStepBlnX - scX;
				rcImg[1] = m_nKStepBlnY - scY;
				rcImg[2] = m_BSImage.m_imgBalloon.getWidth();
				rcImg[3] = m_BSImage.m_imgBalloon.getHeight();
				if ( BSLib.intersectRect( rcTmp, rcDisp, rcImg ) ) {
					sx = rcTmp[0] - rcImg[0];
					sy = rcTmp[1] - rcImg[1];
					if ( fUp ) {	// 상위 핸들의 경우 좌상의 좌표 시프트
						rcTmp[0] += m_rcScrDisp[0];
						rcTmp[1] += m_rcScrDisp[1];
					}
					g.drawRegion( m_BSImage.m_imgBalloon, sx, sy, rcTmp[2], rcTmp[3], 0, rcTmp[0], rcTmp[1], Graphics.TOP | Graphics.LEFT );
				}
			}
		}
	}

	/**
	 * Jpegview의 종료
	 */
	 private void exitJpegview() {
		 // 사운드 정지
		 if ( m_media!= null )
		 {
			 m_media.stopSound();
		 }
		 // DL 동작 종료 대기
		 while ( m_dl.isDLFlag() ) {
			 try {
				 Thread.sleep( 40 );
			 } catch ( Exception ex ) {
				 break;
			 }
		 }
		 m_dl.exitDL();

		 // 옵션 메뉴 비표시
		 m_canvas.setOptionMenuVisible( false );

		 // Touch 관련
		 m_Touch.setTouchDragEnable( true );
		 m_Touch.setTouchEventEnable( false );

		 // Disenable 설정
		 m_canvas.setDisenableKey( false );

		 // 이미지 해방
		 m_BSImage.recycleImages();

		 // 참조 해제
		 m_rcRealDisp		= null;
		 m_rcScrDisp		= null;
		 m_rcDisp			= null;
		 m_pbKomabin		= null;
		 m_pbKomasec		= null;
		 m_ptKomaOff		= null;
		 m_whSheet		= null;
		 m_rcKomaCaptionBox		= null;
		 m_rcKomaHotRectBox	= null;
		 m_bKomaHotList   	= null;
		 m_bBalloonList 	= null;
		 m_ptScrlBegin  	= null;
		 m_ptScrlEnd  		= null;
		 m_bScrlList  		= null;
		 m_komaSnd   	= null;
		 m_komaEvt   	= null;
		 m_komaTrans		= null;
		 m_komaExtensionData	= null;

		 // 가비지 컬렉션
		 System.gc();
	 }

	 /**
	  * 현재 처리 스텍
	  */
	 private int getProcSP() {
		 return m_canvas.getProcSP();
	 }

	 /**
	  * 확장 데이터 크기 취득
	  * @return  확장 데이터 크기
	  */
	 private int getkomaExtensionDataSize() {
		 int nComaNo = -1;
		 int exDataSize = 0;

		 if ( m_komaExtensionData != null && m_face.checkFileVersionOver( 5, 0 ) ) {
			 nComaNo = m_nKomaImgW * m_nKomaImgH;
			 nComaNo +=  m_nKomaBlnCnt + m_nKomaSoundCount;
			 if ( !m_komaExtensionData.setUpExtensionData(m_pbKomabin, nComaNo ) ) {
				 return 0;
			 }
			 exDataSize = 4 + 4 + m_komaExtensionData.getExtentionDataSize();
		 }
		 return exDataSize;
	 }

	 /**
	  * Jpegview의 작성
	  */
	 private  boolean initJpegview() {
		 // 코마 사운드, 이벤트 오브젝트 작성, 초기화
		 m_komaSnd  = new BSKomaSnd( this );
		 m_komaEvt  = new BSKomaEvent( m_canvas, this );
		 m_komaTrans  = new BSKomaTrans( m_canvas, this );

		 if ( m_face.isExtention50() ) {
			 m_komaExtensionData = new KomaExtentionData();
		 }

		 // 표시 크기 취득
		 m_BSImage.getAllDispSize( m_rcDisp, m_rcScrDisp, m_rcRealDisp );

		 // 배율 취득
		 m_nScale = m_BSImage.getScale();

		 // 코마 그래픽 스 생성
		 if ( !createKomaGraphics() ) {
			 return false;
		 }

		 // 바이너리 데이터 변수의 초기화
		 m_pbKomabin = null;
		 m_pbKomasec = null;

		 // 고정 이미지 배열 확보
		 m_BSImage.m_imgSheet = new Image[4];

		 // 코마 번호의 설정
		 if ( m_master == null ) {
			 int lastPage = BSSyncManager.getInstance().getLastPageNo();
			 m_nKomaNo = ( lastPage == -1 ) ? 0 : lastPage;
		 }
		return true;
	}
	 
	 /**
	  * 처리 스텍의 루프 실행 확인
	  * @return true이면 루프 실행(false이면 루프 종료)
	  */
	 private boolean isProcLoop( int sp ) {
		 return m_canvas.isProcLoop( sp );
	 }

	 /**
	  * 갱신 플래그가 있는지 아닌지를 돌려준다
	  * @return true 이면 갱신
	  */
	 private boolean isUpdate() {
		return m_canvas.isUpdate();
	 }

	 /**
	  * 다음 스텝으로 진행
	  */
	 private void jpegNextstep() {
		 if ( m_nKomaStepNo + 1 < m_nKomaStepCnt ) {
			 if ( setupKomaStep( m_nKomaStepNo + 1, false ) ) {
				 drawKomaOffscr( m_BSImage.m_graDisp, null, false );
				 setUpdate( true );
			 }
		 }
		else {
			m_Touch.setTouchEventEnable( false );
			if ( ( m_nKomaFlg & 0x10 ) == 0 ) {
			 	// 다음 페이지가 존재하고, 코마 플래그 8이 없을 때, 다음 페이지로 이행
				if ( m_nKomaNo + 1 < m_face.getFileMax() && ( m_nKomaFlg & 8 ) == 0 ) {
					int nnKomaNo = m_nKomaNo + 1;
					int nRet = m_async.asyncGetFile( nnKomaNo, false );

					if ( nRet == 0 || nRet == 1 ) {	// 정상 또는 파일이 존재
						// 파일지정의 다운로드가 아직일 때, 기다려
						if ( nRet == 0 ) {
							if ( !m_async.asyncWait( nnKomaNo, true ) ) {
								m_Touch.setTouchEventEnable( true );
								return;
							}
						}
						// 코마, 스텝 지정 및 표시
						if ( setupKoma( nnKomaNo ) ) {
							if ( setupKomaStep( 0, false ) ) {
								 drawKomaOffscr( m_BSImage.m_graDisp, null, false );
								 setupKomaTrans();		// 코마 전환의 설정
								 if ( m_parent.isMainMenuVisible() )	{	// 메인 메뉴가 표시되고 있으면	
									 m_canvas.m_mainMenu.updatePage();
									 m_canvas.m_mainMenu.updateSeekBar( m_nKomaNo );
								 }	
								 setUpdate( true );
							 }
						}
					}
					else { // 에러
						m_error.procError( new BSException( nRet ) );
						m_Touch.setTouchEventEnable( true );
						return;
					}
				 }
				 else {	// 라스트 스텝
					m_fKomaAutostep =  m_fKomaSndEndAutoStep =  false;
					m_canvas.setDisenableKey( false );
					m_canvas.paintWait();
					m_menu.selContentsFinish();
				 }
			}
			 m_Touch.setTouchEventEnable( true );
		}
	 }

	 /**
	  * 지정한 페이지와 다른 페이지로 이동
	  * @param   pageNo	이동할 페이지
	  */
	 private boolean jpegPageJump( int pageNo ) {
		 if ( pageNo != m_nKomaNo ) {
			 m_nKomaStepNo = 0;
			 return jpegKomajump( pageNo );
		 }
		 return false;
	 }
	 
	 /**
	  * 이전 스텝으로 진행
	  */
	 private void jpegPrevstep() {
		 if ( m_nKomaStepNo > 0 ) {
			if ( setupKomaStep( ( ( ( m_nKomaFlg & 2 ) != 0 ) ? 0 : m_nKomaStepNo - 1 ), true ) ) {
				drawKomaOffscr( m_BSImage.m_graDisp, null, false );
				setUpdate( true );
			}
		 }
		 else {
			 m_Touch.setTouchEventEnable( false );

			if ( ( m_nKomaFlg & 4 ) == 0 ) {
				// 앞 페이지가 존재할 때, 앞 페이지로 이행
				if ( m_nKomaNo > 0 ) {
					int pnKomaNo = m_nKomaNo - 1;
					int nRet = m_async.asyncGetFile( pnKomaNo, true );

					if ( nRet == 0 || nRet == 1 ) {	// 정상 또는 파일이 존재

						// 파일지정의 다운로드가 아직일 때, 대기
						if ( nRet == 0 ) {
							if ( !m_async.asyncWait( pnKomaNo, true ) ) {
								m_Touch.setTouchEventEnable( true );
								return;
							}
						}

						// 코마, 스텝 지정 및 표시
						if ( setupKoma( pnKomaNo ) ) {
							if ( setupKomaStep( m_nKomaStepCnt -1, true ) ) {						// 마지막 step
								drawKomaOffscr( m_BSImage.m_graDisp, null, false );
								if ( m_parent.isMainMenuVisible() ) {	// 메인 메뉴가 표시되고 있으면	
									m_canvas.m_mainMenu.updatePage();
									m_canvas.m_mainMenu.updateSeekBar( m_nKomaNo );
								}
								setUpdate( true );
							}
						}
					}
					else { // 에러
						m_error.procError( new BSException( nRet ) );
						m_Touch.setTouchEventEnable( true );
						return;
					}
				}
			}	
			m_Touch.setTouchEventEnable( true );
		}
	}


	 /**
	  * 확장 조건판정
	  */
	 private void judgmentKomaCondition() {
		 if ( m_komaExtensionData != null && m_komaExtensionData.isJudgmentCondition() ) {
			 PointerInt nStepEvtNo = new PointerInt( m_nKStepEvtNo );
			 PointerInt nStepEvtParam = new PointerInt( m_nKStepEvtParam );
			 if ( m_komaExtensionData.judgmentCondition(nStepEvtNo, nStepEvtParam ) ) {
				 // 판정 결과의 이벤트 정보로 바꾼다
				 m_nKStepEvtNo 	= nStepEvtNo.get();
				 m_nKStepEvtParam	= nStepEvtParam.get();
			 }
		 }
	 }

	 /**
	  * 키 체크
	  * @return true 이면 체크가 있었을 때
	  */
	 private boolean keyCheckJpegview() {
		 if ( m_canvas.isDisenableKey() ) return false;

		 boolean fRet = false;

		 switch ( m_canvas.getKeyCode() ) {
		 // 이전 컷
		 case 101:
		 case 104:
			 jpegPrevstep();
			 fRet = true;
			 break;
		 // 다음 컷
		 case 102:
		 case 103:
			 jpegNextstep();
			 fRet = true;
			 break;

		 // 이동 메뉴
		 case 204:
			 if ( !m_face.isDisenableMoveMenu() && m_menu.procMovemenu(m_nKomaNo) ) {
				 setUpdate( true );
			 }

			 fRet = true;
			 break;

		 // 중심 클릭
		 case 105:
			 // 핫 영역의 존재할 때에는, 이벤트에 점프한다
			 if ( m_fKomaHotRect ) {
				 m_komaEvt.setupKomaEvent2( m_nKStepEvtNo );
				 fRet = true;
			 }

			 // 핫 영역이 없으면 다음컷에 점프한다
			 else {
				 jpegNextstep();
				 fRet = true;
			 }
			 break;
		 
		 // 메인 메뉴
		 case 203:
			 switch ( m_menu.procMainmenu() ) {
			 case 1:
				 moveIndex();
				 break;
			 case 3: {
				 int pageNo = m_canvas.m_menu.getBookMrakJumpPage();
				 jpegUseBookmarkJump( pageNo );
				 if ( m_parent.isMainMenuVisible() ) {
					 m_canvas.m_mainMenu.updatePage();
					 m_canvas.m_mainMenu.updateSeekBar( pageNo );
				 }
				 break;
			 }
			 case 4:
				 m_fKomaViewerResult = false;
				 setProcLoop( getProcSP() - 1, false );
				 m_canvas.exit();
				 break;
			 default:
				 break;
			 }
			 setUpdate( true );
			 fRet = true;
			 break;
			 
		 // 대응하지 않는 키를 스루
		 default:
			 break;
		 }
		 resetKeyCode();
		return fRet;
	}
	
	 /**
	  * 자동진행
	  * @return true이면 자동진행이 동작하고 있다
	  */
	 private boolean komaAutostep() {
	 	if ( m_fKomaAutostep ) {
	 		if ( (int)( System.currentTimeMillis() - m_nKomaAutostepMillis ) > m_nKomaAutostepTime ) {
	 			if ( setupKomaStep( m_nKomaStepNo + 1, false ) ) {
	 				drawKomaOffscr( m_BSImage.m_graDisp, null, false );
	 				setUpdate( true );
	 			}
	 		}

	 		m_canvas.setOptionMenuVisible( false );
	 		return true;
	 	}
	 	else {
	 		m_canvas.setOptionMenuVisible( true );
		 }
		return false;
	}

	 /**
	  * 코마 설명문
	  * @return true이면 코마 설명문이 동작하고 있다
	  */
	 private boolean komaCaption() {
		if ( m_fKomaCaption ) {
			if ( ++m_nKomaCaptionStep >= 8 ) {
				m_nKomaCaptionStep = 0;
				m_nKomaCaptionX -= 8;
				if ( ( m_nKomaCaptionX + m_nKomaCaptionW ) < 0 ) {
					m_nKomaCaptionX = m_rcDisp[2];
				}

				darwKomaCaption( m_BSImage.m_graDisp, false );	// 코마설명문 그리기
				setUpdate( true );
				return true;
			}
		}
		return false;
	}

	 /**
	  * 다이얼로그 선택 인덱스 처리
	  * @return true이면 처리하였다 false이면 처리없음
	  */
	 private boolean komaDialogSelectedIndex() {
		 // 응답 대기
		 if ( m_canvas.m_dialog.isShowing() ) {			// 다이얼로그 표시중이면 키를 클리어해 대기
			 m_canvas.resetActionOptionMenuCode();
			 m_canvas.resetKeyCode();
			 return true;
		 }

		 // 응답 선택인덱스를 취득한다
		 final int idx = m_menu.setDialogSelectedIndex();

		 // 응답 가능한 경우에는처리한다
		 if ( idx != -1 ) {	

			 final int unDlgViewID	= m_canvas.getDialogIndex();
			 
			 switch ( unDlgViewID ) {
			 case 3:
				 if ( idx == 1 ) {
					 if ( jpegPageJump( 0 ) ) {
						 m_nKomaStepNo = 0;
					 }
				 } else {
					 setProcLoop( getProcSP() - 1, false );
					 m_fKomaViewerResult = true;
				 }
				 break;
			 case 5:
				 m_canvas.exit();
				 break;
			 // 목록으로부터의 페이지 점프
			 case 9:
				 jpegPageJump( idx );
				 break;
			 case 13:
				 setProcLoop( getProcSP() - 1, false );
				 m_fKomaViewerResult = true;
				 break;
			 default:
				 break;
			 }

			 BSDialog.resetSelectedIndex();	// 선택 인덱스를 리셋
			 setUpdate( true );				// 갱신

			 // 메세지 박스가 아니면 다이얼로그 인덱스를 리셋한다
			 if ( !m_canvas.isDialogMessageBox() ) {
				 m_canvas.setDialogIndex( 0 );
			 }
			 return true;
		 }
		 return false;
	 }

	 /**
	  * 코마 이벤트
	  * @return true이면 코마이벤트가 동작하고 있다
	  */
	 private boolean komaEvent() {
		 return m_komaEvt.komaEvent();
	 }

	 /**
	  * 코마 핫 영역 프레임 점멸
	  * @return true이면 코마 핫 영역의 표시가 전환되었다
	  */
	 private boolean komaHotRect() {
		 if ( m_fKomaHotRect ) {
			 if ( ++m_nKomaHotRectStep >= 8 ) {
				 m_nKomaHotRectStep = 0;
				 m_fKomaHotRectShow = !m_fKomaHotRectShow;
				 darwKomaHotRect( m_BSImage.m_graDisp, false );
				 setUpdate( true );
				 return true;
			 }
		 }
		return false;
	}

	 /**
	  * 스크롤 종료
	  */
	 private void komaScrlEnd() {
		 if ( m_canvas.isScroll() ) {
			 BSLib.copyPOINT( m_ptKomaOff, m_ptScrlEnd );
			 setScroll( false );
			 m_fKomaScrollPause = false;
			 m_nScrlCount = 0;
			 m_nScrlTime = 0;
			 drawKomaOffscr( m_BSImage.m_graFore, null, false );
			 setUpKomaNoScroll();
		 }
	}
	 
	 /**
	  * 코마스크롤 증분
	  * @return true이면 코마 스크롤이 동작하고 있다
	  */
	 private boolean komaScroll() {
		 int mx;

		 if ( m_canvas.isScroll() ) {
			 m_canvas.closeOptionMenu();

			 // 일시 정지/해제
			 if ( m_canvas.getKeyCode() == 105 ) {
				 m_fKomaScrollPause = !m_fKomaScrollPause;
				 resetKeyCode();
				 setUpdate( true );
			 }
			 
			 if ( !m_fKomaScrollPause ) {
				 // 진행 방향의 키가 눌리면 스크롤을 끝낸다
				 mx = m_nScrlCount;
				 if ( ( !m_fScrollBack && m_canvas.getKeyCode() == 102 ) ||
						 ( m_fScrollBack && m_canvas.getKeyCode() == 101 ) ) {
					 mx = m_nScrlTime;
				 }

				 if ( m_fScrlTimerFirst ) {
					m_fScrlTimerFirst = false;
					m_nScrlCount = 0;	// 1프레임째
				 } else  {
					 m_nScrlCount += 80;
				 }
				 if ( mx < m_nScrlTime ) {
					mx = m_nScrlCount;
					if ( mx > m_nScrlTime ) {
						mx = m_nScrlTime;
					}
					// 위치 산출
					m_ptKomaOff[0] = ( m_ptScrlEnd[0] - m_ptScrlBegin[0] ) * mx / m_nScrlTime + m_ptScrlBegin[0];
					m_ptKomaOff[1] = ( m_ptScrlEnd[1] - m_ptScrlBegin[1] ) * mx / m_nScrlTime + m_ptScrlBegin[1];
				 } else {
					 // 스크롤 종료
					 BSLib.copyPOINT( m_ptKomaOff, m_ptScrlEnd );
					 setScroll( false );
					 m_fKomaScrollPause = false;
					 m_nScrlCount = 0;
					 m_nScrlTime = 0;
					 resetKeyCode();
					 drawKomaOffscr( m_BSImage.m_graFore, null, false );
					 setUpKomaNoScroll();
				 }
				drawKomaOffscr( m_BSImage.m_graDisp, null, false );
				setUpdate( true );
			 }
			
			return true;
		}
		return false;
	}

	 /**
	  * 시크바 선택 인덱스 처리
	  * @return true이면 처리하였다 false이면 처리없음
	  */
	 private boolean komaSeekBarSelectedIndex() {
		 boolean rebool = false;
		 
		 if ( m_parent.isMainMenuVisible() && m_parent.isSeekMove() && m_parent.getTargetPage() > -1 ) {	
			 if ( jpegPageJump( m_parent.getTargetPage() ) ) {
				 m_parent.setSeekMove( false );
				 m_canvas.m_mainMenu.updatePage();
				 m_canvas.m_mainMenu.updateSeekBar( m_parent.getTargetPage() );
				 
				 rebool = true;
				 setUpdate( true );
			 } else {
				 m_parent.setSeekMove( false );
			 }
		}
		 m_parent.setSeekMove( false );
		return rebool;
	 }

	/**
	  * 코마 사운드(재생 종료)를 받은 자동 진행
	  * @return true이면 자동 진행한 false이면 자동진행하지 않는다
	  */
	 private boolean komaSndEndAutoStep() {
		 if ( m_fKomaSndEndAutoStep && ( ( m_media.getPlayloop() <= 0 || m_media.isReleasePlayer() )
				 && m_media.isPlayerNull() ) ) {
			 m_fKomaSndEndAutoStep = false;
			 jpegNextstep();	
			 return true;
		 }
		return false;
	 }

	 /**
	  * 코마 사운드
	  * @return true이면 코마 사운드가 동작하고 있다
	  */
	 private boolean komaSound() {
		 return m_komaSnd.komaSound( m_nKStepSndNo, m_nKStepSndFlg );
	 }

	 /**
	  * 코마 전환
	  * @return true이면 코마 전환중
	  */
	 private boolean komaTrans() {
		boolean fRet = false;
		
		fRet = m_komaTrans.komaTrans( m_BSImage.m_graDisp );
		m_canvas.setOptionMenuVisible( !fRet );
		 
		return fRet;
	}
	 
	 /**
	  * 지정 Time AutoStep
	  * @return true이면 지정 시간이 지나 다음 스텝으로 진행하였다
	  */
	 private boolean komaWaitTimeAutoStep() {
		 if ( m_nKStepWaitTime > 0 ) {
			 m_nKStepWaitTime -= 40;

			if ( m_nKStepWaitTime <= 0 ) {
				m_nKStepWaitTime = 0;		// 대기시간초과
				jpegNextstep(); 
			 	return true;
			}
		}
		return false;
	}

	 /**
	  * Index
	  */
	 private void moveIndex() {
		 m_nKomaStepNo = 0;
		int pageNo;
		if ( m_master != null ) {
			pageNo = m_master.getIndexPageNo( m_menu.getJumbTableViewMode(), 
					m_menu.getJumpTablePage(), m_menu.getJumpTableKoma() );
		} else {
			pageNo = m_menu.getJumpTablePage();
		}
		jpegPageJump( pageNo );

		if ( m_parent.isMainMenuVisible() ) {	
			m_canvas.m_mainMenu.updatePage();
			m_canvas.m_mainMenu.updateSeekBar( pageNo );
		}
	}

	 /**
	  * 옵션 메뉴
	  * @return true이면 이벤트의 처리를 계속한다
	  */
	 private boolean optionMenuJpegview() {
		int unActionCode = m_canvas.getActionOptionMenuCode();

		if ( unActionCode < 0 ) return false;

		if (unActionCode == R.menu.v_c_bsr_option_menu_list) {
			switch ( m_menu.procMainmenu() ) {
			 	case 1:	// 선택된 페이지로 진행   
			 		moveIndex();
			     	break;
			 	case 3: {
			 		int pageNo = m_canvas.m_menu.getBookMrakJumpPage();
					jpegUseBookmarkJump( pageNo );
					if ( m_parent.isMainMenuVisible() ) {	
						m_canvas.m_mainMenu.updatePage();
						m_canvas.m_mainMenu.updateSeekBar( pageNo );
					}
				 	break;
			 	}
			 	case 4:
			 		m_fKomaViewerResult = false;
			 		setProcLoop(  getProcSP() - 1, false );	
			 		m_canvas.exit();
			 		break;
			 	case 9:
			 		m_canvas.selectOptionsItemAction( R.menu.v_c_bsr_option_menu_info );
			 		return true;
			 	case 10:
			 		m_parent.runOnUiThread( new Runnable() {
			 			@Override
			 			public void run() {
			 				getParentViewer(  BSKoma.this ).setMainViewerIcon( getKomaNoOf( BSKoma.this ) );
			 			}
			 		});
			 		break;
			 	default:
			 		break;
			 	} 
			setUpdate( true );
		} else if ( unActionCode == R.menu.v_c_bsr_option_menu_sync ) {
				m_parent.excuteSyncProcessing();
		 } else if ( unActionCode == R.menu.v_c_bsr_option_menu_bookmark ) {
			 
			BookmarkRecord bookmark = BSSyncManager.getInstance().getBookmark( m_nKomaNo );
			if ( bookmark == null ) { // 북마크설정
				if ( BSSyncManager.getInstance().checkBookMarkSizeError() ) {
					// 북마크사이즈 위반
					String title = ResourceString.getResString( ResString.SYNC_FAILED_TITLE );
					String message = ResourceString.getResString( ResString.SYNC_BOOKMARK_SIZE_OVER );
					
					m_canvas.setDialogMessageBox( true );// 메세지 박스 ON
					m_canvas.setDialgMessage( 16, title, message, null );
					setUpdate( true );
					
				} else if ( !BSSyncManager.getInstance().addBookmarkSequence( m_nKomaNo ) ) {
					// 북마크설정에 실패   
					String title = ResourceString.getResString( ResString.SYNC_FAILED_TITLE );
					String message = ResourceString.getResString( ResString.SYNC_BOOKMARK_ADD_FAILED );
					
					m_canvas.setDialogMessageBox( true );// 메세지 박스 ON
					m_canvas.setDialgMessage( 16, title, message, null );
					setUpdate( true );
				}
			} else { // 북마크삭제
				if ( !BSSyncManager.getInstance().removeBookmarkSequence( bookmark ) ) {
					// 북마크삭제에 실패
					String title = ResourceString.getResString( ResString.SYNC_FAILED_TITLE );
					String message = ResourceString.getResString( ResString.SYNC_BOOKMARK_REMOVE_FAILED );
					
					m_canvas.setDialogMessageBox( true );// 메세지 박스 ON
					m_canvas.setDialgMessage( 16, title, message, null );
					setUpdate( true );
				}
			} 
			if ( m_parent.isMainMenuVisible() ) {	
				m_canvas.m_mainMenu.updatePage();
				m_canvas.m_mainMenu.updateSeekBar( m_nKomaNo );
			}
			
			m_parent.runOnUiThread( new Runnable() {		// 아이콘 변경
				@Override
				public void run() {
					getParentViewer(  BSKoma.this ).setMainViewerIcon( getKomaNoOf( BSKoma.this ) );
				}
			});
				
		} else if (unActionCode == R.menu.v_c_bsr_option_menu_info) {
			switch ( m_menu.procMainmenu() ) {
				case 8:
					m_canvas.selectOptionsItemAction( R.menu.v_c_bsr_option_menu_list );
					return true;
				case 11:
					m_parent.runOnUiThread( new Runnable() {	
						@Override
						public void run() {
							getParentViewer(  BSKoma.this ).setMainViewerIcon( getKomaNoOf( BSKoma.this ) );	
						}
					});
					break;
				default:
					break;
			}
		}
			
		m_canvas.resetActionOptionMenuCode();

		return false;
	}

	/**
	  * 디버그용 정보 표시
	  * @param g 그래픽 스
	  */
	 private void paintDebugview( Graphics g ) {

		if ( !AbstractBSViewer.isDebugMode() )
			 return;

		 g.setFont( 25 );
		 BSLib.setColorRGB( g, 255 );

		 g.drawString( "Gradia : " + BSLib.isGradia() + ", ABI : " + BSLib.getAbi(), 0, 40, 0 );
		 g.drawString( Preconditions2.appendIntWithSuffix( new StringBuilder( "DisplayScale : " ), " %", m_nScale ), 0, 80, 0 );
	 }

	/**
	 * 배율 표시의 렌더링 옵션 판정
	 * @param nScale 배율
	 * @return copyWide에 넘기는 옵션
	 */
	private boolean renderKomaOption( int nScale ) {
		if ( BSLib.isZoomIntegral( nScale ) ) {
			if ( !BSLib.isGradia() ) {
				return true;
			}
		}

		if ( BSLib.isZoom( m_nScale ) != 2 ) {
			return true;
		}

		if ( m_komaTrans.isKomaTrs() ) {
			return true;
		}

		if ( m_komaEvt.isKomaEvent() || m_canvas.isScroll() ) {
			return true;
		}

		return false;
	}

	/**
	 * 다시 칠해
	 */
	private void repaint() {
		m_canvas.repaint();
	}

	/**
	 * 입력 설정값 리세트
	 */
	private void resetKeyCode() {
		m_canvas.resetKeyCode();
	}

	/**
	* 루프 상태의 설정
	* @param sp 스택 포인터
	* @param fRun 루프 상태
	*/
	private void setProcLoop( int sp, boolean fRun ) {
		m_canvas.setProcLoop( sp, fRun );
	}

	/**
	 * 스크롤 상태의 설정
	 * @param fRun 스크롤 실행 상태
	 */
	private void setScroll( boolean fRun ) {
		m_canvas.setScroll( fRun );
	}

	/**
	 * 현재의 코마 스텝에 따른 정보를 세트업한다 (스크롤이 해당하지 않는다)
	 */
	private void setUpKomaNoScroll() {
		setupKomaCaption();
		setupKomaHotRect();
		judgmentKomaCondition();
		m_komaEvt.setupKomaEvent( m_nKStepEvtNo );
		m_komaSnd.setupKomaSound( m_nKStepSndNo );
	}

	/**
	 * 갱신 플래그의 설정
	 * @param fUpdate 갱신 상태
	 */
	private void setUpdate(boolean fUpdate) {
		m_canvas.setUpdate(fUpdate);
	}

	/**
	  * 설명문 박스설정
	  */
	 private void setkomaCaptionBox() {
		 m_rcKomaCaptionBox[0] = 0;
		 m_rcKomaCaptionBox[2] = m_rcDisp[2];
		 m_rcKomaCaptionBox[3] = m_font.getHeight() + 5;

		 if ( !m_face.isWideMode() ) {
			 if ( ( m_nKStepFlg & 1 )!= 0 )
				 m_rcKomaCaptionBox[1] = 0;
			 else
				 m_rcKomaCaptionBox[1] = m_rcDisp[3] - m_rcKomaCaptionBox[3];
			 
		 } else {
			 int space = ( m_rcDisp[3] - m_rcDisp[2] ) /2;		// 상하 여백
			 if ( ( m_nKStepFlg & 1 )!= 0 )
				 m_rcKomaCaptionBox[1] = space;
			 else
				 m_rcKomaCaptionBox[1] =  m_rcDisp[3] - space - m_rcKomaCaptionBox[3] ;
		 }
	}

	/**
	 * Jpegview의 세트업
	 * @return true이면 성공
	 */
	private boolean setupJpegview() {
		// Jpegview의 작성
		if ( !initJpegview() ) {
			return false;
		}

		// 화일지정의 다운로드 실행
		int nRet = m_async.asyncGetFile( m_nKomaNo, false );
		if ( nRet == 0 || nRet == 1 ) {	// 정상 또는 파일이 존재	
			// 파일지정의 다운로드가 아직이면 기다린다
			if ( nRet == 0 ) {
				if ( !m_async.asyncWait( m_nKomaNo, true, false ) ) {
					m_Touch.setTouchEventEnable( true );
					return false;
				}
			}
		} else { // 에러
			m_error.procError( new BSException( nRet ) );
			return false;
		}

		// 라스트 스텝 여부
		boolean fLastStp = false;
		if ( m_master != null ) {
			fLastStp = m_master.isLastStep();
		}

		// 코마 지정 및 표시
		if ( setupKoma( m_nKomaNo ) ) {
			int nStep = ( fLastStp ? m_nKomaStepCnt -1 : m_nKomaStepNo ); 
			// 코마스텝 지정 및 표시
			if ( setupKomaStep( nStep, fLastStp ) ) {
				komaScrlEnd();
				drawKomaOffscr( m_BSImage.m_graDisp, null, false );
				setupKomaTrans();		// 코마 전환의 설정
				return true;
			}
		}
		return false;
	}

	/**
	 * 코마 지정
	 * @param nKomaNo 코마 번호
	 * @return true이면 성공
	 */
	private boolean setupKoma( int nKomaNo ) {
		if ( nKomaNo < 0 || nKomaNo >= m_face.getFileMax() ) return false;	// 범위외

		// 전 코마를 배경에 넣어 둔다
		BSLib.copyOffscr( null, m_BSImage.m_imgFore, null, m_BSImage.m_graBack, m_rcDisp, m_rcScrDisp, false );

		int i;
		for ( i = 0; i< 4; i++ ) {
			if ( m_BSImage.m_imgSheet[i] != null ) {
				m_BSImage.m_imgSheet[i].recycle();
				m_BSImage.m_imgSheet[i] = null;
			}
		}
		byte[] bProgBin = m_prog.getProgBin();
		int nPrgOff = m_prog.getProgKomaOff( nKomaNo );		// 코마바이너리로부터 정보의 취득

		// 코마 정보
		m_nKomaFlg = BSLib.getByte( bProgBin, nPrgOff );
		m_nKomaBackCol = BSLib.getByte( bProgBin, nPrgOff + 1 ) | ( BSLib.getByte( bProgBin, nPrgOff + 2 ) << 8 ) | ( BSLib.getByte( bProgBin, nPrgOff + 3 ) << 16 );

		// 하위 4bit는 가로 분할 개수, 상위 4bit는 세로 분할 개수
		int nXy = BSLib.getByte( bProgBin, nPrgOff + 4 );
		m_nKomaImgW = nXy & 0xf;
		m_nKomaImgH = ( nXy & 0xf0 ) >> 4;

		m_nKomaStepCnt = BSLib.getByte( bProgBin, nPrgOff + 5 );
		m_nKomaBlnCnt = BSLib.getByte( bProgBin, nPrgOff + 6 );

		m_nKomaTransNo = 0;	// 확장전환 없음
		m_nKomaTransTime = 0;
		m_nKomaTransFlg = 0;

		m_nKomaSafetyFrame = 0;
		m_nKomaSoundCount = 0;
		if ( m_face.checkFileVersionOver( 2, 0 ) ) {
			m_nKomaTransNo = BSLib.getByte( bProgBin, nPrgOff + 7 );
			m_nKomaTransTime = BSLib.getByte( bProgBin, nPrgOff + 8 );
			if ( m_face.checkFileVersionOver( 4, 0 ) ) {
				m_nKomaTransFlg	= BSLib.getByte( bProgBin, nPrgOff + 10 );
				m_nKomaSafetyFrame = BSLib.getUShort( bProgBin, nPrgOff + 11 );
			}
		}

		// 사운드 개수 정보 (확장 데이터 영역 취득에 필요하다)
		if ( m_face.checkFileVersionOver( 5, 0 ) ) {
			m_nKomaSoundCount = BSLib.getUShort( bProgBin, nPrgOff + 9 );	
		}

		// 코마의 DB로부터의 취득
		m_pbKomabin = null;
		byte[] bBin = m_dl.getFileDB( nKomaNo );
		if ( bBin != null ) {
			int nBinSize = bBin.length;
			m_pbKomabin = new byte[nBinSize];
			System.arraycopy( bBin, 0, m_pbKomabin, 0, nBinSize );

			// 확장 데이터 영역을 제외하고, 복호화
			int nencBinSize = nBinSize - getkomaExtensionDataSize();	
			BSObfuscate.fileDecryption( m_face, m_pbKomabin, 0, nencBinSize, 3 );
		} else {
			return false;
		}

		// 고정 이미지 폭, 높이
		for ( i = 0; i < ( m_nKomaImgW * m_nKomaImgH ); i++ ) {
			if ( !getSectionKomabin( i ) || m_pbKomasec == null ) {	// 범위
				return false;
			}

			try { 
				if ( BSLib.isZoom( m_nScale )== 3 ) {
					m_BSImage.m_imgSheet[i] = Image.createImage( m_pbKomasec, 0, m_pbKomasec.length, m_nScale );		
				} else {
					m_BSImage.m_imgSheet[i] = Image.createImage( m_pbKomasec, 0, m_pbKomasec.length );		
				}
				m_whSheet[i][0] = m_BSImage.m_imgSheet[i].getWidth();
				m_whSheet[i][1] = m_BSImage.m_imgSheet[i].getHeight();
			} catch ( Exception e ) {
				return false;
			}
			m_pbKomasec = null;
		}
		

		m_nKomaNo = nKomaNo;

		// 이벤트 리스트의 작성
		 createKomaEventList();

		m_parent.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				// 아이콘 변경
				getParentViewer(  BSKoma.this ).setMainViewerIcon( getKomaNoOf( BSKoma.this ) );	
			}
		 });
		return true;
	}

	 /**
	  * 코마스텝의 자동진행 설정
	  * @return true이면 자동진행이 설정되었다
	  */
	 private boolean setupKomaAutostep() {
		 m_fKomaAutostep = false;

		 if ( ( m_nKomaFlg & 2 ) != 0 && m_nKomaStepNo > 0 && m_nKomaStepNo < m_nKomaStepCnt - 1 ) {
			 m_nKomaAutostepTime = m_nKStepScrlTime * 100;
			 m_nKomaAutostepMillis = System.currentTimeMillis();
			 m_fKomaAutostep = true;
		 }
		 
		 return m_fKomaAutostep;
	 }

	 /**
	  * 코마스텝의 설명문 설정
	  * @return true이면 설명문 설정있음
	  */
	 private boolean setupKomaCaption() {
		 int nOff1, nOff2, nLen;
		 byte[] bProgBin;

		 m_fKomaCaption = false;
		 m_strKomaCaption = null;

		 if ( m_nKStepCaption != 0 ) {
			 bProgBin = m_prog.getProgBin();
			 nOff1 = m_prog.getProgCaptionOff( m_nKStepCaption - 1 );
			 nOff2 = m_prog.getProgCaptionOff( m_nKStepCaption );

			 // 데이터이면, 설정한다
			 if ( nOff2 > nOff1 ) {
				 // 전경색, 배경색
				 m_rgbKomaCaptionFore = BSLib.getByte( bProgBin, nOff1 ) | ( BSLib.getByte( bProgBin, nOff1 + 1 ) << 8 ) | ( BSLib.getByte( bProgBin, nOff1 + 2 ) << 16 );
				 m_rgbKomaCaptionBack = BSLib.getByte( bProgBin, nOff1 + 3 ) | ( BSLib.getByte( bProgBin, nOff1 + 4 ) << 8 ) | ( BSLib.getByte( bProgBin, nOff1 + 5 ) << 16 );

				 // 설명문
				 nLen = nOff2 - nOff1 - 6;
				 if ( nLen > 0 ) {
					 try {
						 m_strKomaCaption = BSLib.newString( bProgBin, nOff1 + 6, nLen, true );
					 }catch ( Exception e ) {
						 m_strKomaCaption = null;
					 }
					 if ( m_strKomaCaption != null ) {
						 // 문자열 폭
						 m_nKomaCaptionW	= m_font.stringWidth( m_strKomaCaption );
						 // 화면 오른쪽 끝에서 시작
						 m_nKomaCaptionX	= m_rcDisp[2];
						 m_nKomaCaptionStep = 8;	

						 setkomaCaptionBox();
						 m_fKomaCaption = true;
					 }
					 
				 }
			 }
		 }

		 return m_fKomaCaption;
	}

	 /**
	  * 코마 스텝의 Disenable 키 설정
	  */
	 private void setupKomaDisenableKey() {
		 m_canvas.setDisenableKey( false );
		 if ( ( m_nKStepFlg & 4 ) != 0 ) {
			 m_canvas.setDisenableKey( true );
			 m_canvas.closeOptionMenu();
		 }
	}

	 /**
	  * 코마 핫 영역 (채움) 작성
	  * @param nHotNo 핫 번호
	  * @param rcFill 채우는 범위 (OUTPUT)
	  */
	 private void setupKomaHotFill( int nHotNo, int rcFill[] ) {
		int nOff1, nOff2;
		byte[] bProgBin;

		 if ( nHotNo != 0 ) {
			 nOff1 = m_prog.getProgHotRectOff( nHotNo -1 );
			 nOff2 = m_prog.getProgHotRectOff( nHotNo );

			 if ( nOff2 > nOff1 ) {
				 bProgBin = m_prog.getProgBin();

				 rcFill[0] = BSLib.getShort( bProgBin, nOff1 );
				 rcFill[1] = BSLib.getShort( bProgBin, nOff1 + 2 );
				 rcFill[2] = BSLib.getShort( bProgBin, nOff1 + 4 );
				 rcFill[3] = BSLib.getShort( bProgBin, nOff1 + 6 );
				 BSLib.zoomRECT( rcFill, rcFill, m_nScale, 3 );
				 rcFill[0] -= m_ptKomaOffGap[0];
				 rcFill[1] -= m_ptKomaOffGap[1];
			 }
		 }
	}
	 
	 /**
	  * 코마스텝의 코마핫영역을 설정한다
	  * @return true이면 코마핫영역이 설정된
	  */
	private boolean setupKomaHotRect() {
		int nOff1, nOff2;

		if ( m_nKStepHotRect != 0 ) {
			byte[] bProgBin = m_prog.getProgBin();

			nOff1 = m_prog.getProgHotRectOff( m_nKStepHotRect - 1 );
			nOff2 = m_prog.getProgHotRectOff( m_nKStepHotRect );

			if ( nOff2 > nOff1 ) {
				m_rcKomaHotRectBox[0] = BSLib.getShort( bProgBin, nOff1 );
				m_rcKomaHotRectBox[1] = BSLib.getShort( bProgBin, nOff1 + 2 );
				m_rcKomaHotRectBox[2] = BSLib.getShort( bProgBin, nOff1 + 4 );
				m_rcKomaHotRectBox[3] = BSLib.getShort( bProgBin, nOff1 + 6 );						
				BSLib.zoomRECT( m_rcKomaHotRectBox, m_rcKomaHotRectBox, m_nScale, 3 );

				m_rcKomaHotRectBox[0] -= m_ptKomaOffGap[0];
				m_rcKomaHotRectBox[1] -= m_ptKomaOffGap[1];
				m_fKomaHotRectShow = false;
				m_nKomaHotRectStep = 8;
				m_fKomaHotRect = true;
			}
		}
		return m_fKomaHotRect;
	}

	 /**
	  * 스크롤 설정
	  * @param fBack true이면 백 스크롤이다
	  * @return true이면 스크롤 설정있음 (스크롤 실행)
	  */
	 private boolean setupKomaScroll( boolean fBack ) {
		 setScroll( false );
		 m_fKomaScrollPause = false;

		 // 현재의 오프셋 좌표와, 코마스텝의 좌표가 다르면 스크롤 설정한다
		 if ( m_ptKomaOff[0] != m_nKStepX || m_ptKomaOff[1] != m_nKStepY ) {
			 int	nOff1;
			 byte[] nProgBin;

			 int nStp = m_nKomaStepNo;
			 if ( !fBack ) {
				 // 첫 step이면 스크롤 없음
				 if ( nStp == 0 ) {
					 m_ptKomaOff[0] = m_nKStepX;
					 m_ptKomaOff[1] = m_nKStepY;
					 return false;	// 스크롤 없음
				 }

				 // 전 step의 스크롤 time을 구한다
				 nProgBin = m_prog.getProgBin();
				 nOff1 = m_prog.getProgKomaStepOff( m_nKomaNo, m_nKomaStepNo - 1 );
				 m_nScrlTime = BSLib.getByte( nProgBin, nOff1 + 7 ) * 100;
			 }
			 else {
				 // 마지막 step이면 스크롤 없음
				 if ( nStp == m_nKomaStepCnt - 1 ) {
					 m_ptKomaOff[0] = m_nKStepX;
					 m_ptKomaOff[1] = m_nKStepY;
					 return false;	// 스크롤 없음
				 }

				 m_nScrlTime = m_nKStepScrlTime * 100;
			 }

			 // 스크롤 타임이 0일 때, 스크롤 없음
			 if ( m_nScrlTime == 0 ) {
				 m_ptKomaOff[0] = m_nKStepX;
				 m_ptKomaOff[1] = m_nKStepY;
				 return false;	// 스크롤 없음
			 }

			 // 시작 좌표, 종료 좌표의 설정
			 BSLib.copyPOINT( m_ptScrlBegin, m_ptKomaOff );
			 BSLib.setPOINT(  m_ptScrlEnd, m_nKStepX, m_nKStepY);
			 m_nScrlCount = 0;
			 setScroll( true );
			 m_fScrollBack = fBack;
			 m_fScrlTimerFirst = true;	 
		 }
		return m_canvas.isScroll();
	}
	 
	/**
	  * 코마 스텝의 사운드Disenable 키 설정
	  */
	 private void setupKomaSndDisenableKey() {
		 if ( m_media.isSoundEnable() ) {
			setupKomaDisenableKey();
		 }
	}

	 /**
	  * 코마 스텝에 대한 사운드(재생 종료)를 받은 자동 진행 설정
	  */
	 private void setupKomaSndEndAutoStep() {
		 m_fKomaSndEndAutoStep = ( m_nKStepFlg & 2 ) != 0;
	}

	 /**
	  * 코마스텝의 설정
	  * @param nStepNo 코마스텝 번호
	  * @param fBack true이면 백 스크롤
	  * @return true이면 성공
	  */
	 private boolean setupKomaStep( int nStepNo, boolean fBack ) {
		 if ( nStepNo < 0 || nStepNo >= m_nKomaStepCnt ) return false;

		 m_nKomaStepNo = nStepNo;
		 if ( m_BSImage.m_imgBalloon != null )  {	// 초기화
			 m_BSImage.m_imgBalloon.recycle();
			 m_BSImage.m_imgBalloon = null;
		 }

		 // 설정하는 코마 스텝으로부터 정보의 취득
		 byte[]	bProgBin = m_prog.getProgBin();
		 int nOff = m_prog.getProgKomaStepOff( m_nKomaNo, nStepNo );

		 int x = 0;
		 int y = 0;

		 m_nKStepFlg = BSLib.getByte( bProgBin, nOff + 4 );
		 m_nKStepBlnNo	= BSLib.getByte( bProgBin, nOff + 5 );
		 m_nKStepEvtNo	= BSLib.getByte( bProgBin, nOff + 6 );
		 m_nKStepScrlTime = BSLib.getByte( bProgBin, nOff + 7 );
		 x = BSLib.getShort( bProgBin, nOff );
		 y = BSLib.getShort( bProgBin, nOff + 2 );

		 if ( BSLib.isZoom( m_nScale ) == 3 ) {
			x = x * m_nScale / 100;
			y = y * m_nScale / 100;
		 }

		 // Safety Frame에서 오프셋 Gap 좌표를 구한다
		 BSLib.setPOINT( m_ptKomaOffGap, 0, 0 );
		 if ( m_nKomaSafetyFrame != 0 ) {
			 // 오프셋 Gap 좌표 계산
			 calcKomaSafetyGap( x, y, m_nKomaSafetyFrame - 1, nStepNo, m_ptKomaOffGap );
		 }

		 m_nKStepX = x + m_ptKomaOffGap[0];
		 m_nKStepY = y + m_ptKomaOffGap[1];
		 m_nKStepEvtParam = 0;
		 m_nKStepSndNo = 0;
		 m_nKStepSndFlg = 0;

		 if ( m_face.checkFileVersionOver( 2, 0 ) ) {
			 m_nKStepEvtNo	= BSLib.getByte( bProgBin, nOff + 10 );
			 m_nKStepEvtParam	= BSLib.getByte( bProgBin, nOff + 11 );
			 m_nKStepSndNo	= BSLib.getByte( bProgBin, nOff + 8 );
			 m_nKStepSndFlg	= BSLib.getByte( bProgBin, nOff + 9 );
		 }

		 // ExHotNo, ExCaptionNo
		 m_fKomaHotRect	= false;
		 m_nKStepHotRect	= 0;
		 m_nKStepCaption	= 0;
		 if ( m_face.checkFileVersionOver( 3, 1 ) ) {
			 m_nKStepHotRect	= BSLib.getByte( bProgBin, nOff + 12 );
			 m_nKStepCaption	= BSLib.getByte( bProgBin, nOff + 13 );
		 }

		 // ExParam(상위 8bit), ExWaitTime
		 m_nKStepWaitTime = 0;
		 if ( m_face.checkFileVersionOver( 4, 0 ) ) {
			 m_nKStepEvtParam	|= BSLib.getByte( bProgBin, nOff + 15 ) << 8;
			 if ( !fBack ) {
				 m_nKStepWaitTime = BSLib.getByte( bProgBin, nOff + 14 ) * 100;
			 }
		 }

		 // 확장 조건 파라미터
		 if ( m_face.checkFileVersionOver( 5, 0 ) ) {
			 if ( m_komaExtensionData != null ) {
				 m_komaExtensionData.getConditionParamater( nOff, bProgBin );
			 }
		 }

		 // 말풍선의 좌표(있으면)
		 m_nKStepBlnX = 0;
		 m_nKStepBlnY = 0;
		 if ( m_nKStepBlnNo != 0 ) {
			 // 말풍선 x, y 좌표의 취득
			 nOff = m_prog.getKomaBlnOffset( m_nKomaNo, m_nKStepBlnNo - 1 );

			 m_nKStepBlnX = BSLib.getShort( bProgBin, nOff );
			 m_nKStepBlnY = BSLib.getShort( bProgBin, nOff + 2 );

			 if ( BSLib.isZoom( m_nScale ) == 3 ) {
				 m_nKStepBlnX = m_nKStepBlnX * m_nScale / 100;
				 m_nKStepBlnY = m_nKStepBlnY * m_nScale / 100;
			 }

			 // Offset Gap 적용
			 m_nKStepBlnX -= m_ptKomaOffGap[0];
			 m_nKStepBlnY -= m_ptKomaOffGap[1];
		 }
		
		 // 말풍선의 작성(있으면)
		 if ( m_nKStepBlnNo != 0 ) {
			if ( !getSectionKomabin( ( m_nKomaImgW * m_nKomaImgH ) + m_nKStepBlnNo - 1 ) ) {
				return false;
			}
			 try {
				 if ( BSLib.isZoom( m_nScale ) == 3 ) {
					 m_BSImage.m_imgBalloon = Image.createImage( m_pbKomasec, 0, m_pbKomasec.length, m_nScale );
				 } else {
					 m_BSImage.m_imgBalloon = Image.createImage( m_pbKomasec, 0, m_pbKomasec.length );
				}
			} catch ( Exception exp ) {
				return false;
			}
			 m_pbKomasec = null;
		 }
		
		 // 자동 진행, 사운드, 스크롤 정보의 설정
		 setupKomaAutostep();
		 setupKomaSndEndAutoStep();
		 setupKomaSndDisenableKey();
		 if ( !setupKomaScroll( fBack ) ) {
			drawKomaOffscr( m_BSImage.m_graFore, null, false );	// 스크롤 없음
			setUpKomaNoScroll();
		 }
		 resetKeyCode();			// 입력 클리어
		 return true;
	}

	 /**
	  * 코마 전환의 설정
	  */
	 private boolean setupKomaTrans() {
		 return m_komaTrans.setupKomaTrans( m_BSImage.m_graDisp, m_nKomaStepNo, m_nKomaTransNo, m_nKomaTransTime, m_nKomaTransFlg, m_nKomaBackCol );
	 }

	 /**
	  * Safety Frame에 의한 오프셋 좌표 Gap 값을 계산한다
	  * @param nX 표시좌표 X (배율 반영 후)
	  * @param nY 표시좌표 Y (배율 반영 후)
	  * @param nSafetyIndex 안전 프레임 번호
	  * @param nStepNo 코마스텝 번호
	  * @param safetyOffsetGap 안전 프레임에 의한 오프셋 Gap 좌표 (OUTPUT)
	  */
	public void calcKomaSafetyGap( int nX, int nY, int nSafetyIndex, int nStepNo, int[] safetyOffsetGap ) {
		int nOffProg = m_prog.getProgKomaSafetyFrameOff( nSafetyIndex, nStepNo );

		// 데이터 유무 체크
		if ( nOffProg != 0 ) {
			int[]	rcEvt = new int[4];					// X, Y, W, H
			byte[]	pProgBin = m_prog.getProgBin();
			int[]	rcDisp = new int[4];					// 표시 Area
			int[]	rcSafety = new int[4];					// 안전 프레임 Area
			int[]	rcClip = new int[4];					// 클립 영역
			int[]	ptOffsetGap = new int[2];				// 오프셋 Gap 좌표

			// 설정 취득, 초기화
			int nType = BSLib.getByte( pProgBin, nOffProg + 4 );
			rcEvt[0] = BSLib.getShort( pProgBin, nOffProg );
			rcEvt[1] = BSLib.getShort( pProgBin, nOffProg + 2 ); 
			rcEvt[2] = m_face.getSafetyFrameW();						
			rcEvt[3] = m_face.getSafetyFrameH();
			BSLib.setRECT( rcClip, 0, 0, m_face.getClipFrameW(), m_face.getClipFrameH() );

			// 배율 반영
			BSLib.zoomRECT( rcSafety, rcEvt, m_nScale, 3 );
			BSLib.zoomRECT( rcClip, rcClip, m_nScale, 3 );

			BSLib.setRECT( rcDisp, 0, 0, m_rcDisp[2], m_rcDisp[3] );
			BSLib.setRECT( rcEvt, rcSafety[0] + nX, rcSafety[1] + nY, rcSafety[2], rcSafety[3] );
			BSLib.setRECT( rcClip, nX, nY, rcClip[2], rcClip[3] );

			// 오프셋 Gap 좌표 계산
			if ( BSLib.calcStepPreviewBounds( rcDisp, rcEvt, rcClip, nType, ptOffsetGap ) ) {
				safetyOffsetGap[0] = ptOffsetGap[0] -nX;
				safetyOffsetGap[1] = ptOffsetGap[1] -nY;
			} 
		}
	}

	/**
	 * 배경색 취득
	 * @return RGB값(0x00RRGGBB)
	 */
	public int getKomaBackCol() {
		return m_nKomaBackCol;
	}

	/**
	 * 말풍선 수 취득
	 * @return 말풍선수
	 */
	public int getKomaBlnCnt() {
		return m_nKomaBlnCnt;
	}

	/**
	 * 표시 코마 번호 취득
	 * @return 표시 코마 번호
	 */
	public int getKomaNo() {
		return m_nKomaNo;
	}


	/**
	 * 분할 이미지 개수 취득
	 * @return 분할 이미지수
	 */
	public int getKomaSheetCount() {
		return ( m_nKomaImgW * m_nKomaImgH );
	}

	
	/**
	 * 코마스텝의 이벤트 파라미터 취득
	 * @return 이벤트 파라미터
	 */
	public int getKomaStepEvtParam() {
		return m_nKStepEvtParam;
	}

	/**
	 * 코마 전환 번호를 취득한다
	 * @return 코마 전환 번호
	 */
	public int getKomaTransNo() {
		return m_nKomaTransNo;
	}

	/**
	 * 코마 전환 시간을 취득한다
	 * @return 코마 전환 시간
	 */
	public int getKomaTransTime() {
		return m_nKomaTransTime;
	}

	/**
	 *	코마 분할 이미지 데이터 취득
	 *@return 코마 분할 이미지 데이터
	 */
	public byte[] getKomasec() {
		return m_pbKomasec;
	}

	/**
	 * Komabin 안의 지정 번호의 섹션을 m_pbKomasec에 취득한다
	 * @param nSecNo 섹션 번호
	 * @return true이면 섹션의 취득
	 */
	public boolean getSectionKomabin (int nSecNo) {
			int nOff = 0, nIdx = 0, nSecSize;
			m_pbKomasec	= null;

			while(true) {
				// 섹션 헤더가 데이터 범위를 벗어나면 실패
				if(m_pbKomabin == null || nOff < 0 || nOff > m_pbKomabin.length - 4)
					return false;

				// 섹션 크기가 0 이하이면 실패
				nSecSize = BSLib.getInt(m_pbKomabin, nOff);
				if(nSecSize<= 0)
					return false;

				// 섹션 크기가 남은 데이터보다 크면 실패
				nOff += 4;
				if(nSecSize > m_pbKomabin.length - nOff)
					return false;

				// 섹션번호가 일치하면 루프종료
				if(nIdx == nSecNo) {
					m_pbKomasec	= new byte[nSecSize];
					System.arraycopy(m_pbKomabin, nOff, m_pbKomasec, 0, nSecSize);
					break;
				}
				nOff += nSecSize;
				nIdx++;
			}
			return true;
	}

	/**
	 * 핫 영역 표시 판정
	 * @return true이면 표시
	 */
	public boolean isKomaHotRect() {
		return m_fKomaHotRect;
	}

	/**
	 * 스크롤 일시 정지 판정
	 * @return true이면 스크롤 일시 정지
	 */
	public boolean isKomaScrollPause() {
		return m_fKomaScrollPause;
	}

	/**
	 * 사운드(재생 종료)에의한 자동 진행 판정
	 * @return true이면 자동 진행
	 */
	public boolean isKomaSndEndAutoStep() {
		return m_fKomaSndEndAutoStep;
	}

	/**
	 * 지정한 페이지로 이동
	 * @param	nKomaNo 이동할 코마 번호
	 */
	public boolean jpegKomajump( int nKomaNo ) {
		boolean	fRet = false;

		// 터치 잠금
		m_Touch.setTouchEventEnable( false );

		// 화일지정의 다운로드 실행
		int nRet = m_async.asyncGetFile( nKomaNo, false );
		if ( nRet == 0 || nRet == 1 ) {	// 정상 또는 파일이 존재 
			// 파일지정의 다운로드가 아직이면 기다린다
			if ( nRet == 0 ) {
				if ( !m_async.asyncWait( nKomaNo, true ) ) {
					m_Touch.setTouchEventEnable( true );	// 언록
					return false;
				}
			}
		} else { // 에러
			m_error.procError( new BSException( nRet ) );
			m_Touch.setTouchEventEnable( true );
			return false;
		}

		// 코마, 스텝 지정 및 표시
		if ( setupKoma( nKomaNo ) ) {
			if ( setupKomaStep( m_nKomaStepNo, false ) ) {
				komaScrlEnd();
				drawKomaOffscr( m_BSImage.m_graDisp, null, false );
				setupKomaTrans();		// 코마 전환의 설정
				fRet = true;
			}
		}

		// 언록
        m_Touch.setTouchEventEnable( true );
		return fRet;
	}

	/**
	 * 북마크 페이지로 이동
	 * @param	nKomaNo 이동할 페이지
	 */
	public boolean jpegUseBookmarkJump(int nKomaNo) {
		m_nKomaStepNo = 0;

		return jpegKomajump( nKomaNo );
	}

	/**
	 * 화면의 방향이 바뀔 때 호출되어 화면 회전 처리를 실행한다.
	 */
	public void onConfigurationChanged() {
		if ( m_BSImage.resetDisplaySize( m_parent, m_face ) ) {

			// 옵션 메뉴를 닫는다
			m_parent.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					getParentViewer(  BSKoma.this ).closeOptionsMenu();
				}
			});

			// 일시 정지 중이면 회전 실행 플래그를 해제한다
			if ( m_canvas.isSuspending() ) {
				m_canvas.setRotationExec( false );
			}

			// 회전 처리 대기 중에는 갱신을 정지한다
			while ( m_canvas.isRotationWaitProcess() || m_canvas.isRotationExec() ) {
				if ( isUpdate() ) {
					setUpdate( false );
				}
				try {
					Thread.sleep( 10 );
					Thread.yield();
				} catch ( InterruptedException e1 ) {
				}
			}

			// 회전 실행 중 플래그를 설정한다
			m_canvas.setRotationExec( true );
			m_canvas.setRotationStart( true );

			int r = m_parent.getWindowManager().getDefaultDisplay().getOrientation();
			m_canvas.setRotation( r );

			// 회전에 맞게 화면 표시 범위를 재설정한다.
			m_BSImage.getAllDispSize( m_rcDisp, m_rcScrDisp, m_rcRealDisp );

			m_nScale = m_BSImage.getScale();	
			m_komaEvt.resetViewSize();
			m_komaTrans.resetViewSize();

			// 회전 처리의 완료
			m_canvas.setRotationStart( false );
			m_canvas.setRotationExec( false );
		}
	}

	/**
	 * Jpegview의 그리기 처리를 실시한다
	 * @param	g 그래픽 스 오브젝트
	 * @param	nParentStat 사용하지 않음
	 */
	public void paintJpegview( Graphics g, int nParentStat ) {
		if ( m_face.isWideMode() ) {
			g.drawCanvasTurn(  180.0f, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2 );
		}

		// 코마 이벤트 중 이외는 normal drawing
		if ( !m_komaEvt.paintKomaEvent( g, true ) ) {
			boolean fSVr = renderKomaOption( m_nScale );
			BSLib.copyWide( g, m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_nScale, fSVr );
			
			// 핫 영역 채움 처리
			if ( m_fKomaHotRect ) {
				darwKomaHotFill( g, true );
			}
		}

		if ( m_face.isWideMode() ) {
			g.drawCanvasRestore();
		}
		paintDebugview( g );
	}

	/**
	 * Jpegview 처리를 한다: 처리 스택 = 3 (서브 루틴)
	 * @return	m_fKomaViewerResult
	 */
	public boolean procJpegview() {
		m_canvas.pushProc( 3 );

		// Jpegview의 세트업 (처음 코마 표시까지)
		if ( !setupJpegview() ) {
			m_error.procError( new BSException( ErrorCode.ERRCODE_SETUPVIEW ) );
		}

		// 종료돼 있으면 개시하지 않는다
		if ( !m_canvas.isAppFinish() ) {
			setUpdate( true );
			repaint();

			try {
				// 루프 실행 지정
				setProcLoop( getProcSP() - 1, true );
				m_canvas.setOptionMenuVisible( true );
				m_Touch.setTouchEventEnable( true );

				while ( isProcLoop( getProcSP() - 1 )) {

					// 일시 정지 중에는 재개를 기다린다
					if ( m_canvas.isSuspending() ) {
						m_canvas.waitRun();
					}
					else if ( !isUpdate() ) {

						do {
							if ( komaTrans() ) break;
							if ( komaScroll() ) break;
							if ( komaSound() ) break;
							if ( komaEvent() ) break;	
							
							if (komaAutostep()) break;
							if (komaDialogSelectedIndex()) break;
							if (komaSndEndAutoStep()) break;
							if (komaWaitTimeAutoStep()) break;
							if (komaSeekBarSelectedIndex()) break;
							
							m_async.fileLD( m_nKomaNo );
							komaCaption();
							komaHotRect();
							keyCheckJpegview();
							while (optionMenuJpegview());
						
						} while ( false );

						// 루프 종료 판정
						 if ( !isProcLoop( getProcSP() -1 ) ) {
		                     setUpdate( false );
		                     break;
						 }

						 // 갱신 지정을 받은 경우, 화면 처리를 한다
						 if ( isUpdate() ) {
		                     repaint();
						 }
					}
					Thread.sleep( 40 );	// 40msecSleep
				}
			}
			catch ( InterruptedException e ) {}
		}

		// Jpegview의 종료 처리에 들어간다
		exitJpegview();

		// Jpegview(STACK=3)의 포업
		m_canvas.popProc();

		return m_fKomaViewerResult;
	}

	/**
	 * 코마스텝 번호를 첫 스텝으로 되돌린다
	 */
	public void resetKomaStepNo() {
		m_nKomaStepNo = 0;
	}

	/**
	 * 북마크 저장 (처리 없음)
	 */
	public void saveBookmark() {
	}

	/**
	 * 사운드(재생 종료)에 의한 자동진행의 설정
	 * @param	fKomaSndEndAutoStep true이면 자동진행
	 */
	public void setKomaSndEndAutoStep(boolean  fKomaSndEndAutoStep) {
		m_fKomaSndEndAutoStep = fKomaSndEndAutoStep;
	}

	public void setKomasecNull() {
		m_pbKomasec = null;
	}

	/**
	 * 코마의 터치 Tap
	 * @param		coordinate	터치 좌표
	 * @return	처리 결과 코드
	 */
	public int touchReleasedJpegTap( Coordinate coordinate ) {
		int nRet = 0;
		// 코마 이벤트중은, 터치 무효
		if ( m_komaEvt.isKomaEvent() ) {
			return nRet;
		}

		// 코마이벤트의 리스트와 코마스텝의 개수가 맞지 않으면 오류
		if ( m_bKomaHotList.length > m_nKomaStepCnt
			|| m_bBalloonList.length > m_nKomaStepCnt
			|| m_bScrlList.length > m_nKomaStepCnt ) {
			Log.e( "BS", "Touch arraly error" );
			return nRet;
		}

		do {
			if ( m_Touch.isMainMenuDisplpay() ) {
				m_parent.createMainMenu();
				break;
			}
			
			nRet = 20;

			// 핫 있으면 핫 영역 체크
			if ( m_bKomaHotList[m_nKomaStepNo] != 0 &&
				 !m_komaTrans.isKomaTrs() &&
				 !m_komaEvt.isKomaEvent() &&
				 !m_canvas.isScroll() ) { 
				int i, min, max;
				int rcHot[] = new int[4];

				min = 0;
				max = m_nKomaStepCnt;
				for ( i = 0; i < m_nKomaStepCnt; i++ ) {
					// 말풍선도 핫도 없는 스텝, 또는 스크롤이 있는 스텝이 구간의 경계
					if ( ( m_bBalloonList[i] == 0 && m_bKomaHotList[i] == 0 ) || m_bScrlList[i] == 1 ) {
						if ( m_nKomaStepNo < i ) {
							max = i;
							break;
						}
						min = i;
					} 
				}

				int rcScr[] = new int[4];
				BSLib.setRECT( rcScr, 0, 0, m_rcDisp[2], m_rcDisp[3] );

				int tmpmax = max;
				for ( i = min; i < max; i++ ) {
					// 말풍선 스텝은 현재 스텝만 체크
					if ( m_bBalloonList[i] != 0 ) {
						if ( m_nKomaStepNo < i && tmpmax > i ) {
							tmpmax = i;
						}
						if ( i != m_nKomaStepNo ) continue;
					}

					setupKomaHotFill( m_bKomaHotList[i], rcHot );								
					if ( BSLib.intersectRect( rcHot, rcScr, rcHot ) ) {
						BSLib.zoomRECT( rcHot, rcHot, m_nScale, 2 );
						if ( coordinate.isInsideRect( rcHot, m_rcScrDisp ) ) {
							m_nKomaStepNo = i - 1;	// 다음 스텝 처리로 해당 스텝에 이동한다
							jpegNextstep();
							nRet = 23;
							setUpdate( false );
							return nRet;
						}
					}
				}
				m_nKomaStepNo = tmpmax - 1;
				nRet = 20;
				break;			
			}
		} while ( false );

		return nRet;
	}
}
