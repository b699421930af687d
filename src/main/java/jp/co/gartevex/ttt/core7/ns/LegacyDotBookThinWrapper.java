/*
 * Draws book text onto an Android canvas through the LegacyDotBook base class, and while drawing
 * records a meta layer of per-character text items and per-line rectangles tagged with text
 * offsets. readText loads, unscrambles and checks the text block, then builds two index tables
 * between char positions and Shift_JIS byte positions. drawchar and handleTCode compute each
 * glyph's cell, hit-test taps, paint highlights and advance the pen; the drawAt* methods draw the
 * glyph, add a text item and grow the current line's bounds. newLine closes the current line into
 * the meta layer, and makeBlankPage and renderloop open and close a page. ptInBook reuses the
 * render pass with no canvas and with meta-layer rebuilding switched off, to find the character
 * under a point.
 */
package jp.co.gartevex.ttt.core7.ns;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import jp.co.gartevex.ttt.core7.metalayer.TTTMetaLayer;
import jp.co.gartevex.ttt.core7.metalayer.TTTMetaText;
import jp.co.gartevex.ttt.luna.exception.LunaIncorrectCP_MASTER_KEY_Exception;
import jp.co.gartevex.ttt.luna.exception.LunaInvalidTTTException;
import jp.co.gartevex.ttt.luna.exception.LunaUnknownException;

/**
 * Keeps line state in fields shared by the render callbacks, so the base class's render loop must
 * call makeBlankPage, then drawchar/handleTCode and newLine, before renderloop registers the last
 * line.
 */
public class LegacyDotBookThinWrapper extends LegacyDotBook {

	/**
	 * Collects the text and line items; renderloop and makeBlankPage clear it only while
	 * cancelRebuildMetaLayer is false.
	 */
	TTTMetaLayer	metaLayer = null;				// Ｍｅｔａ Layer
	/**
	 * Stamped onto every text and line item added here; makeBlankPage sets it to 0 and newLine
	 * adds 1 after registering a line.
	 */
	int				currentLineIndex = -1;			// 現行行INDEX
	/**
	 * Together with currentLineRB this is the bounding box of the line being laid out;
	 * makeBlankPage and newLine reset both corners to (-1,-1) so the draw methods' "< 0" tests
	 * take the first character's left and top.
	 */
	Point			currentLineLT = new Point();	// 現行行LT
	Point			currentLineRB = new Point();	// 現行行RB
	/**
	 * Both offsets are positions in the text; a line ends at current.chunk.start - 1, one before
	 * the chunk that opens the next line.
	 */
	int				lineStartOffset = -1;			// 現行行開始offset
	int				lineEndOffset = -1;				// 現行行終了offset
	/**
	 * Set by drawchar and handleTCode before they call drawAtPoint, which reads it and overwrites
	 * its bottom, so it must be non-null whenever drawAtPoint registers an item.
	 */
	Rect			currentCharGuideBounds = null;	// 現行ＣＨＡＲのガイドBounds
	/**
	 * Its length is the decoded char count, while mStringBasePointers has one entry per byte.
	 */
	int				mByteBasePointers[];			// 文字列ポインタからバイトポインタのポインタを検索できる配列
	int				mStringBasePointers[];			// バイトポインタからマルチバイトキャラクタのポインタを検索できる配列
	/**
	 * The unscrambled, converted text bytes that the two pointer tables index into.
	 */
	private byte	mBytes[];
	/**
	 * While true, the draw methods, renderloop, newLine and makeBlankPage leave the meta layer and
	 * line state untouched; ptInBook holds it true during its hit-test pass.
	 */
	boolean			cancelRebuildMetaLayer = false;	// METADATA再構築禁止

	public LegacyDotBookThinWrapper() {
	}

	//--------------------------------------------------------------------------
	// drawAtPoint()
	//--------------------------------------------------------------------------
	@Override
	public void drawAtPoint(String mozi, Point loc) {
		// The size is set before reading metrics so that the metrics match the current fontsize.
		textPaint.setTextSize(fontsize);
		float x = loc.x;
		float y = loc.y;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Baseline plus the font's bottom metric; the anchor rectangle spans one fontsize upward
		// from here.
		float bottomY = fm.bottom + y;
		if (mozi != null) {
			char[] work = new char[mozi.length()];
			context.save();
			textPaint.setTypeface(font);
			context.drawText(mozi, x, y, textPaint);
			context.restore();
			// Ruby text and passes with rebuilding cancelled add no meta item and leave the line
			// bounds alone.
			if (cancelRebuildMetaLayer == false && !isRubyString) {
				// METALAYERに登録
				currentCharGuideBounds.bottom = currentCharGuideBounds.top + (int) fontsize;
				metaLayer.addTextItem(mozi.toCharArray(), currentLineIndex, currentCharGuideBounds,
						current.chunk.start, current.chunk.end);
				((TTTMetaText) metaLayer.getItem(metaLayer.getNumOfItems() - 1)).color = Color.argb(100, 0, 233, 233);
				// 行の範囲を更新
				if (pen.verticalText) {
					// In vertical text the left edge follows the largest left seen, while the top
					// is set once from the first character.
					if (currentLineLT.x < currentCharGuideBounds.left) {
						currentLineLT.x = currentCharGuideBounds.left;
					}
					if (currentLineLT.y < 0) {
						currentLineLT.y = currentCharGuideBounds.top;
					}
					if (currentLineRB.x < currentCharGuideBounds.right) {
						currentLineRB.x = currentCharGuideBounds.right;
					}
					if (currentLineRB.y < currentCharGuideBounds.bottom) {
						currentLineRB.y = currentCharGuideBounds.bottom;
					}
				} else {
					// In horizontal text the left and top are set once from the first character,
					// and right and bottom grow to the largest values seen; e.g. cells 10..30 and
					// 30..50 give LT.x 10 and RB.x 50.
					if (currentLineLT.x < 0) {
						currentLineLT.x = currentCharGuideBounds.left;
					}
					if (currentLineLT.y < 0) {
						currentLineLT.y = currentCharGuideBounds.top;
					}
					if (currentLineRB.x < currentCharGuideBounds.right) {
						currentLineRB.x = currentCharGuideBounds.right;
					}
					if (currentLineRB.y < currentCharGuideBounds.bottom) {
						currentLineRB.y = currentCharGuideBounds.bottom;
					}
				}
			}
			if (pen.inAnchor) {
				// The anchor box is as wide as the measured text and one fontsize tall, ending at
				// bottomY.
				addAnchorList(new Rect((int) x, (int) bottomY - (int) fontsize,
						(int) textPaint.measureText(mozi) + (int) x, (int) bottomY));
			}
		}
	}

	//--------------------------------------------------------------------------
	// drawAtVpoint(): 90度回転して描画
	//--------------------------------------------------------------------------
	@Override
	public void drawAtVpoint(String mozi, Point loc) {
		textPaint.setTextSize(fontsize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float x = loc.x;
		float y = loc.y;
		// topY is baseline plus the negative top metric, so y + bottom - topY equals the full
		// glyph height bottom - top.
		float topY = fm.top + y;
		float bottom = fm.bottom;
		// Horizontal centre of a fontsize-wide cell starting at x.
		float cx = fontsize / 2.0f + x;
		char[] work = new char[mozi.length()];
		context.save();
		// The pivot y reduces to y + (top + bottom) / 2, the middle of the glyph box; e.g. y 100,
		// top -20, bottom 5 gives 92.5. The rotation stays in force until the restore at the end
		// of the method.
		context.rotate(90.0f, cx, y - (y + bottom - topY) / 2.0f + bottom);
		textPaint.setTypeface(font);
		context.drawText(mozi, x, y, textPaint);
		if (cancelRebuildMetaLayer == false && !isRubyString) {
			// METALAYERに登録
			Rect rX = new Rect((int) x, (int) y - (int) fontsize + (int) (scale * 4.0f),
					(int) fontsize + (int) x,
					(int) y - (int) fontsize + (int) (scale * 4.0f) + (int) textPaint.measureText(mozi));
			// The recorded box is one fontsize wide and as tall as the measured text, so it covers
			// the rotated glyph's extent rather than its unrotated width.
			metaLayer.addTextItem(mozi.toCharArray(), currentLineIndex, rX, current.chunk.start, current.chunk.end);
			((TTTMetaText) metaLayer.getItem(metaLayer.getNumOfItems() - 1)).color = Color.argb(100, 0, 233, 0);
			// 行の範囲を更新
			if (pen.verticalText) {
				if (currentLineLT.x < rX.left) {
					currentLineLT.x = rX.left;
				}
				if (currentLineLT.y < 0) {
					currentLineLT.y = rX.top;
				}
				if (currentLineRB.x < rX.right) {
					currentLineRB.x = rX.right;
				}
				if (currentLineRB.y < rX.bottom) {
					currentLineRB.y = rX.bottom;
				}
			} else {
				if (currentLineLT.x < 0) {
					currentLineLT.x = rX.left;
				}
				if (currentLineLT.y < 0) {
					currentLineLT.y = rX.top;
				}
				if (currentLineRB.x < rX.right) {
					currentLineRB.x = rX.right;
				}
				if (currentLineRB.y < rX.bottom) {
					currentLineRB.y = rX.bottom;
				}
			}
		}
		if (pen.inAnchor) {
			addAnchorList(new Rect((int) x, (int) y - (int) fontsize, (int) fontsize + (int) x,
					(int) y - (int) fontsize + (int) textPaint.measureText(mozi)));
		}
		// Restores after anchor registration; the meta and anchor code work on plain coordinates
		// and do not depend on the canvas transform.
		context.restore();
	}

	//--------------------------------------------------------------------------
	// drawAtVpointM(): 90度回転＋上下反転して描画
	//--------------------------------------------------------------------------
	@Override
	public void drawAtVpointM(String mozi, Point loc) {
		textPaint.setTextSize(fontsize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float x = loc.x;
		float y = loc.y;
		float topY = fm.top + y;
		float bottom = fm.bottom;
		float cx = fontsize / 2.0f + x;
		// Same pivot as in drawAtVpoint: the middle of the glyph box, one half fontsize right of
		// x.
		float cy = y - (y + bottom - topY) / 2.0f + bottom;
		char[] work = new char[mozi.length()];
		context.save();
		context.rotate(90.0f, cx, cy);
		// The vertical flip is applied about the same pivot after the 90 degree rotation, so the
		// glyph is rotated and mirrored in place.
		context.scale(1.0f, -1.0f, cx, cy);
		textPaint.setTypeface(font);
		context.drawText(mozi, x, y, textPaint);
		if (cancelRebuildMetaLayer == false && !isRubyString) {
			// METALAYERに登録
			Rect rX = new Rect((int) x, (int) y - (int) fontsize + (int) (scale * 4.0f),
					(int) textPaint.measureText(mozi) + (int) x, (int) y + (int) (scale * 4.0f));
			metaLayer.addTextItem(mozi.toCharArray(), currentLineIndex, rX, current.chunk.start, current.chunk.end);
			((TTTMetaText) metaLayer.getItem(metaLayer.getNumOfItems() - 1)).color = Color.argb(100, 233, 0, 0);
			// 行の範囲を更新
			if (pen.verticalText) {
				if (currentLineLT.x < rX.left) {
					currentLineLT.x = rX.left;
				}
				if (currentLineLT.y < 0) {
					currentLineLT.y = rX.top;
				}
				if (currentLineRB.x < rX.right) {
					currentLineRB.x = rX.right;
				}
				if (currentLineRB.y < rX.bottom) {
					currentLineRB.y = rX.bottom;
				}
			} else {
				if (currentLineLT.x < 0) {
					currentLineLT.x = rX.left;
				}
				if (currentLineLT.y < 0) {
					currentLineLT.y = rX.top;
				}
				if (currentLineRB.x < rX.right) {
					currentLineRB.x = rX.right;
				}
				if (currentLineRB.y < rX.bottom) {
					currentLineRB.y = rX.bottom;
				}
			}
		}
		if (pen.inAnchor) {
			addAnchorList(new Rect((int) x, (int) y, (int) textPaint.measureText(mozi) + (int) x, (int) y));
		}
		context.restore();
	}

	//--------------------------------------------------------------------------
	// readText()
	//--------------------------------------------------------------------------

	@Override
	public char[] readText() {

		// Returns null when there are no default properties or the @BASETEXT block cannot be read.
		if( defaultProp != null ){
			long txtsize_data[] = new long[1];
			byte base_text[] = null;
			try {
				// The block name is encoded in the same Windows-31J charset as the text; if
				// encoding fails, null is returned.
				base_text = "@BASETEXT".getBytes( "Windows-31J" );
			} catch ( Exception e2 ) {
	    		return null;
		    }
			// Null here means the block is absent, and the method falls through to return null.
			byte btext[] = this.ReadTTZBlockByName(base_text, txtsize_data);
			if ( btext != null ){
				// Unscrambling works on btext in place and must come before character conversion
				// and decoding.
				DF.TVUnScramble( btext, btext.length, dip.prop.textScrambleType );
				try {
					// Runs on the same array that is later kept as mBytes, so the string and the
					// byte tables see the same bytes.
					CodeTabelMachineDependentCharacters.convert(btext);		// 機種依存文字変換てーぶる
					String txtStr = new String( btext, "Windows-31J" );
					// The lowercased copy makes the tag search case-insensitive while the original
					// string is returned.
					String al_txtStr = txtStr.toLowerCase() ;
					int dp_idx =  al_txtStr.indexOf("<html");
					int time_idx =  al_txtStr.indexOf("<t-time");
					int body_idx =  al_txtStr.indexOf("<body");
					// With none of the three tags present, the text is reported as a master-key
					// error; with only some present, or present out of order, it is reported as
					// invalid.
					if ((dp_idx < 0) && (time_idx < 0) && (body_idx < 0)) {
						// Throw Exception
						throw new LunaIncorrectCP_MASTER_KEY_Exception();
					}
					if (!((dp_idx >= 0) && (time_idx >= 0) && (body_idx >= 0))) {
						// Throw Exception
						throw new LunaInvalidTTTException();
					}
					// Requires <html before <t-time before <body; e.g. indices 0, 40, 12 fail
					// here.
					if (!((dp_idx < time_idx) && (time_idx < body_idx))) {
						// Throw Exception
						throw new LunaInvalidTTTException();
					}
					mBytes = btext;
					char[] ccc = txtStr.toCharArray();
					int ccc_len = ccc.length;
					// mStringBasePointers is sized by bytes and mByteBasePointers by chars, since
					// one char can take two bytes.
					mStringBasePointers = new int[mBytes.length];
					mByteBasePointers = new int[ccc_len];
					int bcnt = 0;
					// Walks chars and bytes together, assuming each decoded char came from either
					// one single byte or one lead/trail pair; e.g. bytes 61 82 A0 62 ("aあb") give
					// mByteBasePointers {0,1,3} and mStringBasePointers {0,1,1,2}.
					for( int i = 0; i < ccc_len; i++) {
						mByteBasePointers[i] = bcnt;
						mStringBasePointers[bcnt] = i;

						// Shift_JIS の先頭バイトなら2バイト文字
						char bctc = (char) (mBytes[bcnt] & 0xff);
						// A byte in 0x81-0x9F or 0xE0-0xFC is taken as a lead byte, so
						// the byte after it is counted as its trail and skipped.
						if (((bctc >= 0x81) && (bctc <= 0x9f)) ||
							((bctc >= 0xe0) && (bctc <= 0xfc))) {
							// The trail byte maps to the same char as its lead byte, and bcnt
							// moves past it before the common increment.
							mStringBasePointers[++bcnt] = i;
						}
						bcnt++;
					}
					return ccc;

				} catch (LunaIncorrectCP_MASTER_KEY_Exception le1) {
					// Validation exceptions and out-of-memory errors pass through unchanged; any
					// other exception is wrapped in LunaUnknownException with its message.
					throw le1;
				} catch (LunaInvalidTTTException le2) {
					throw le2;
				} catch (OutOfMemoryError ome2) {
					// メモリオーバー
					throw ome2;
				} catch (Exception e3) {
					String msg = e3.getMessage();
					throw new LunaUnknownException(0xf001, msg);	// 不明Exception
				}
			}
		}
		return null;
	}


	//--------------------------------------------------------------------------
	// renderloop()
	//--------------------------------------------------------------------------
	@Override
	public void renderloop( ) {
		// With rebuilding cancelled, the previous page's items survive a hit-test render.
		if( cancelRebuildMetaLayer == false ) {
			// 行ＩＮＦはRebuild時のみ設定させる。
			metaLayer.initItems();
		}

		// 最初の行を登録しておく
		lineStartOffset = pointercp.start;
		lineEndOffset = -1;
		super.renderloop();
		// 終了行を登録
		lineEndOffset = current.chunk.start - 1;
		if( cancelRebuildMetaLayer == false) {
			// The last line is registered only after reflow is done; otherwise it stays
			// unregistered, as with a page still being built.
			if( reflowDone ){
				// 作りかけのpageはMetaLayerから登録しない
				metaLayer.addLineItem(
						currentLineIndex,
						new Rect(currentLineLT.x, currentLineLT.y,
								currentLineRB.x, currentLineRB.y),
						lineStartOffset,
						lineEndOffset );
			}
		}
	}

	//--------------------------------------------------------------------------
	// Control METADATA Rebuild Off
	//--------------------------------------------------------------------------
	public void setCancelRebuildMetaLayer(boolean cancel) {
		// ptInBook sets this flag back to false when it finishes, so a true value set here does
		// not outlast a ptInBook call.
		cancelRebuildMetaLayer = cancel;
	}

	//--------------------------------------------------------------------------
	// ptInBook()
	//--------------------------------------------------------------------------
	@Override
	public zInk ptInBook(Point pt, int page) {
		cancelRebuildMetaLayer = true;
		// selectedAnchor is the same object, so zeroing infind clears the field's range too.
		zChunk infind = selectedAnchor ;

		infind.end = 0;
		infind.start = 0;
		loopcount = 0;

		// A null context makes drawchar and handleTCode skip painting and only compute cells for
		// ptInChar.
		context = null;
		tap = true;
		// Copied so later changes to the caller's Point do not move the tap position; tapHitChar
		// stays null if nothing is hit.
		tapPoint = new Point( pt );
		tapHitChar = null;

		loadPen( page );
		prerender();
		// absimgcnt is saved and restored so that the hit-test pass does not change the count seen
		// by the next real render.
		int tmp_absimgcnt = absimgcnt;
		renderloop();
		absimgcnt = tmp_absimgcnt;
		tap = false;


		// Rebuilding is switched back on even if a caller had disabled it before this call.
		cancelRebuildMetaLayer = false;
		return tapHitChar;
	}

	/**
	 * Resets line state before the base class builds the page, so the page's first line gets index
	 * 0 and empty bounds.
	 */
	@Override
	public void makeBlankPage(int page) {
		// META LAYER INIT
		if( cancelRebuildMetaLayer == false ) {
			metaLayer.initItems();
			// 行ＩＮＦはRebuild時のみ設定させる。
			currentLineLT = new Point(-1, -1);
			currentLineRB = new Point(-1, -1);
			currentLineIndex = 0;
			lineStartOffset = -1;
			lineEndOffset = -1;
		}
		super.makeBlankPage(page);
	}

	//--------------------------------------------------------------------------
	// newLine()
	//--------------------------------------------------------------------------
	@Override
	public void newLine( ) {

		// newLinePenA keeps the pen as it was before the feed, and newLinePenB keeps it after the
		// new line height is set.
		newLinePenA = (zPen) pen.clone();
		// While bit 2 of stats is set, drawchar skips its end-of-line overflow test.
		pen.stats |= 2;

		pen.systemScale = 1.0f;
		// The feed distance uses the old line height addition, before it is recomputed below.
		float p = (pen.linespace + pen.lineheightAddition);

		// Vertical lines are columns that move left by p, with y reset by feedV; horizontal lines
		// move down by p, with x reset by feedH.
		if( pen.verticalText ) {
			pen.y = feedV();
			pen.x -= p;
		}
		else {
			pen.x = feedH();
			pen.y += p;
		}

		if( cancelRebuildMetaLayer == false ) {
			// METALAYERに行ＩＮＦを登録
			// 直前の行ＩＮＦ確定
			lineEndOffset = current.chunk.start - 1;
			// 行ＩＮＦ登録
			metaLayer.addLineItem(
					currentLineIndex, new Rect(currentLineLT.x, currentLineLT.y, currentLineRB.x, currentLineRB.y),
					lineStartOffset, lineEndOffset );
			currentLineIndex++;
			currentLineLT = new Point(-1, -1);
			currentLineRB = new Point(-1, -1);
			lineStartOffset = current.chunk.start;
			lineEndOffset = -1;
		}
		// あらたに設定
		pen.lineheightAddition = pen.lineheightAddition_font = pen.fontsize * pen.systemScale;

		// このラインのサイズを登録
		newLinePenB = (zPen) pen.clone();
	}

	//--------------------------------------------------------------------------
	// drawchar()
	//--------------------------------------------------------------------------
	@Override
	public int drawchar(zInk charcode) {
		// A nonzero result from tryPlot is returned to the caller before any layout or pen
		// movement.
		int seichk = tryPlot();
		if (seichk != 0) {
			return seichk;
		}
		float fontpitch = pen.fontsize * pen.systemScale;
		String mozi = null;

		font = pen.font;
		textPaint.setTypeface(font);
		setFontProp (pen.fontsize * pen.systemScale);
		// zh starts at the fontsize field and is replaced by the measured glyph advance for
		// non-stat-9 characters.
		float zh = fontsize;

		float ch = fontpitch;
		float bh;
		// A 外字 cell advances by one full pitch.
		if (charcode.stat == 10) {
			// 外字
			bh = ch;
		}
		else if ( charcode.stat != 9 ) {
			// In this branch and the stat 9 branch, font_shuei is swapped for font_times before
			// the character is measured.
			if (font_shuei == font) {
				font = font_times;
				setFontProp (fontpitch);
			}
			if (charcode.stat == 5) {
				mozi = convertEntity(charcode);
			} else {
				int jtype = charcode.chunk.end;
				int ttype = charcode.chunk.start;
			}
			if (mozi == null) {
				mozi = charcode.chunk.toString();
			}
			zh = GetGlyphAdvances(mozi);
			// With tateyoko 0 the pen advances by the measured width, otherwise by the pitch; e.g.
			// pitch 20, advance 11 gives 11 or 20.
			bh = ((charcode.tateyoko == 0) ? zh : ch) + 0.0f;
		}
		else {
			// Stat 9 advances nothing when any of the low three stats bits is set, otherwise 40%
			// of the pitch; e.g. pitch 20 gives 8.
			if ( (pen.stats & 7) != 0 ) {
				bh = 0.0f;
			}
			else {
				bh = fontpitch * 0.40f;
			}
			if ( font_shuei == font ) {
				font = font_times;
				setFontProp (fontpitch);
			}
		}

		if( pen.verticalText ) {
			// Returns 1 without moving the pen when a stat 11, tateyoko 0 character would reach
			// the bounds height; e.g. height 600, y 590, bh 20 gives 610 and returns 1.
			if( (pen.stats & 2) == 0 ) {
				if( charcode.tateyoko == 0 && charcode.stat == 11 ) {
					float tmp = bh;
					tmp += pen.y;
					if( tmp >= pen.bounds.height() ) {
						return 1;
					}
				}
			}
			// Before reflow is done, or when not visible, only the pen advance below runs.
			if( reflowDone && visible ){
				if( tap ){
					// The hit box uses the pitch as its height, except for stats 8 and 11, which
					// use the advance bh.
					float eh = (charcode.stat != 8 && charcode.stat != 11 ) ? ch : bh;
					Rect cr = new Rect();
					// In vertical text pen.x is the right edge of the column, so the cell extends
					// ch to the left of it.
					cr.left = (int) (pen.x + pen.bounds.left - pen.valign - ch - adjustX);
					cr.top = (int) (pen.y + pen.bounds.top + pen.align + adjustY);
					cr.right = (int) (cr.left + ch);
					cr.bottom = (int) (cr.top + eh);
					// When the line is taller than the pitch, the cell shifts left by half the
					// excess; e.g. lineheightAddition_font 30, ch 20 gives 5.
					if( pen.lineheightAddition_font > ch ) {
						// 行間詰めに対応
						cr.left = (int) (cr.left - (pen.lineheightAddition_font - ch) / 2);
					}
					// On a hit, 3 is returned at once, without advancing the pen or counting the
					// character.
					if( ptInChar( cr ) ) {
						tapHitChar = charcode;
						if (pen.inAnchor == false) {
							tapHitAnchor.stat = 0;
						} else {
							selectedAnchor = tapHitAnchor.chunk;
						}
						return 3;
					}
				}
				setRubyPen();
				if( context != null ){
					if (mozi == null) {
						mozi = charcode.chunk.toString();
					}
					Point loc = new Point();
					// Uses the same origin as the cell, moved by the vertical baseline adjustment,
					// then scaled and lowered by the ascent to reach the baseline.
					loc.x = (int) (pen.x + pen.bounds.left - pen.valign - ch - adjustX );
					loc.y = (int) (pen.y + pen.bounds.top + pen.align + adjustY + 0.0f);
					loc.x -= (int) adjustBaseLineV(ch);

					fontsize = ch * scale;
					scalePoint (loc);
					loc.y = (int) (asccent * scale + loc.y);
					setCharColor();
					// The 外字 path remaps a two-byte Windows-31J code at or above 0x88a0 through
					// CodeTable02081, then CodeTable02082, when font_shuei is the font and
					// mainFont is null; a zero result leaves mozi unchanged.
					if( charcode.stat == 10 ) {
						if (font_shuei == font ) {
							if (mainFont == null) {
								byte charbytes[] = null;
								try {
									charbytes = mozi.getBytes("Windows-31J");
								} catch ( Exception e2 ) {
								}
								if (( charbytes != null) && (charbytes.length == 2)) {
									// Builds a 16-bit code with the lead byte high; e.g. bytes
									// 0x89 0x40 give 0x8940.
									int sjisCode = ( charbytes[0] << 8 & 0xff00) + (charbytes[1]  & 0xff) ;
									sjisCode &= 0xffff;
									if( sjisCode >= 0x88a0 ) {
										char cchar = CodeTable02081.convert( sjisCode );
										if( cchar == 0 ) {
											cchar = CodeTable02082.convert( sjisCode );
										}
										if( cchar != 0) {
											mozi = String.valueOf( cchar );
										}
									}
								}
							}
						}
						Rect rX = new Rect();
						rX.left = (int) (pen.x + pen.bounds.left - pen.valign - ch - adjustX);
						rX.top = (int) (pen.y + pen.bounds.top + pen.align + adjustY);
						rX.right = (int) (rX.left + ch);
						rX.bottom = (int) (rX.top + ch);
						if( pen.lineheightAddition_font > ch ) {
							// 行間詰めに対応
							rX.left = (int) (rX.left - (pen.lineheightAddition_font - ch) / 2);
						}
						scaleRect( rX );

						// Set before drawing so that a meta item added while drawing uses this
						// scaled cell.
						currentCharGuideBounds = rX;	// for METALAYER

						// Bit 2 of pen.flags fills the cell with the text colour as a background.
						if( (pen.flags & 2) != 0 ) {
							Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setColor(pen.textColor.RGB());
							context.drawRect( rX, paint);
						}
						// The selection highlight applies when the chunk lies inside
						// textSelStart.start to textSelEnd.end, and the find highlight when the
						// chunk starts inside findselected.
						if( charcode.chunk.end <= textSelEnd.end && textSelStart.start <= charcode.chunk.start ) {
							Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setColor(RGBColor.fClr(0.4f, 0.1f, 0.4f, 0.9f));
							context.drawRect( rX, paint);
						}
						if(charcode.chunk.start < findselected.end && findselected.start <= charcode.chunk.start) {
							Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setColor(RGBColor.fClr(0.3f, 0.9f, 0.9f, 0.0f));
							context.drawRect( rX, paint);
						}
						// The first highlighted anchor cell sets both the start and end bounds;
						// later cells replace the end bounds.
						if(pen.inAnchor && hiliteanchor
								&& selectedAnchor.start <= charcode.chunk.start && charcode.chunk.start < selectedAnchor.end) {
							if(selectedAnchorStartBounds.width() == 0) {
								selectedAnchorStartBounds = new Rect(rX);
								selectedAnchorEndBounds = new Rect(rX);
							} else {
								selectedAnchorEndBounds = new Rect(rX);
								selectedAnchorEndBounds.union(selectedAnchorEndBounds);
							}
						}

						// drawVerticalWideChar returns the advance that the pen then uses.
						bh = drawVerticalWideChar(charcode, mozi, loc, bh);
						// Mask
						fillMask( rX );
						// In vertical text the underline is a one-pixel line just right of the
						// cell.
						if( pen.underline != 0 ) {
							final Rect r = new Rect(rX);
							r.left = r.left + r.width();
							r.right = r.left + 1;
							Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setColor(pen.textColor.RGB());
							context.drawRect( r, paint);
						}
					}
					else if( charcode.stat != 9 && (context != null)) {
						Rect rX = new Rect();
						rX.left = (int) (pen.x + pen.bounds.left - pen.valign - ch - adjustX);
						rX.top = (int) (pen.y + pen.bounds.top + pen.align + adjustY);
						rX.right = (int) (rX.left + ch);
						// Ordinary characters get a cell whose height is their advance bh, not the
						// pitch.
						rX.bottom = (int) (rX.top + bh);
						scaleRect( rX );

						if( charcode.chunk.end <= textSelEnd.end && textSelStart.start <= charcode.chunk.start ) {
							Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setColor(RGBColor.fClr(0.5f, 0.1f, 0.5f, 0.0f));
							context.drawRect( rX, paint);
						}
						if(charcode.chunk.start < findselected.end && findselected.start <= charcode.chunk.start) {
							Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setColor(RGBColor.fClr(0.3f, 0.9f, 0.9f, 0.0f));
							context.drawRect( rX, paint);
						}
						if(pen.inAnchor && hiliteanchor
								&& selectedAnchor.start <= charcode.chunk.start && charcode.chunk.start < selectedAnchor.end) {
							if(selectedAnchorStartBounds.width() == 0) {
								selectedAnchorStartBounds = new Rect(rX);
								selectedAnchorEndBounds = new Rect(rX);
							} else {
								selectedAnchorEndBounds = new Rect(rX);
								selectedAnchorEndBounds.union(selectedAnchorEndBounds);
							}
						}

						currentCharGuideBounds = rX;	// for METALAYER

						// Upright characters are drawn unrotated and moved left by half of
						// (advance - pitch) times scale; e.g. zh 24, ch 20, scale 1 gives 2. Other
						// characters are rotated by drawAtVpoint.
						if( charcode.tateyoko != 0 ) {
							loc.x = (int) (loc.x - (zh - ch) / 2.0f * scale);
							drawAtPoint(mozi, loc);
						} else {
							drawAtVpoint(mozi, loc);
						}
						// Mask
						fillMask( rX );
					}
				}
			}
			// The pen advances even when nothing was drawn, so layout stays the same across
			// visible and hidden passes.
			this.pen.y += bh;
		}
		else {

			// 行末判定及び折り返し判定
			if( (pen.stats & 2) == 0 ) {
				// Unlike the vertical case there is no tateyoko test here; a stat 11 character
				// that would reach the bounds width returns 1.
				if( charcode.stat == 11 ) {
					float tmp = bh;
					tmp += pen.x;
					if( tmp >= pen.bounds.width() ) {
						return 1;
					}
				}
			}

			if( reflowDone && visible ) {
				if( tap ){
					Rect cr = new Rect();
					cr.left = (int) (pen.x + pen.bounds.left + pen.align - adjustX);
					cr.top = (int) (pen.y + pen.bounds.top + pen.valign + adjustY);
					cr.right = (int) (cr.left + bh);
					cr.bottom = (int) (cr.top + ch);
					// When the line is taller than the pitch, the cell moves down by the excess
					// minus 10% of the pitch; e.g. 30 and 20 give 10 - 2 = 8.
					if( pen.lineheightAddition_font > ch ) {
						// 行間詰めに対応
						cr.top += (pen.lineheightAddition_font - ch) - ((ch * 0.10f)) ;
					}
					if( ptInChar( cr ) ) {
						tapHitChar = charcode;
						if (pen.inAnchor == false) {
							tapHitAnchor.stat = 0;
						} else {
							selectedAnchor = tapHitAnchor.chunk;
						}
						return 3;
					}
				}
				setRubyPen();

				// 描画
				if( context != null ){
					if (mozi == null) {
						mozi = charcode.chunk.toString();
					}
					if (charcode.stat == 10 ) {
						if (font_shuei == font ) {
							if (mainFont == null) {
								byte charbytes[] = null;
								try {
									charbytes = mozi.getBytes("Windows-31J");
								} catch ( Exception e2 ) {
								}
								if (( charbytes != null) && (charbytes.length == 2)) {
									int sjisCode = ( charbytes[0] << 8 & 0xff00) + (charbytes[1]  & 0xff) ;
									sjisCode &= 0xffff;
									if( sjisCode >= 0x88a0 ) {
										char cchar = CodeTable02081.convert( sjisCode );
										if( cchar == 0 ) {
											cchar = CodeTable02082.convert( sjisCode );
										}
										if( cchar != 0) {
											mozi = String.valueOf( cchar );
										}
									}
								}
							}
						}
					}

					Rect rX = new Rect();
					rX.left = (int) (pen.x + pen.bounds.left + pen.align - adjustX);
					rX.top = (int) (pen.y + pen.bounds.top + pen.valign + adjustY);
					rX.right = (int) (rX.left + bh);
					rX.bottom = (int) (rX.top + ch);
					if( pen.lineheightAddition_font > ch ) {
						// 行間詰めに対応
						rX.top += (pen.lineheightAddition_font - ch) - (ch * 0.10f);
					}
					scaleRect( rX );


					// 背景
					boolean inAnchor = pen.inAnchor;
					if( (pen.flags & 2) != 0 ) {
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setColor(pen.textColor.RGB());
						context.drawRect( rX, paint);
					}
					if( charcode.chunk.end <= textSelEnd.end && textSelStart.start <= charcode.chunk.start ) {
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setColor(RGBColor.fClr(0.4f, 0.1f, 0.4f, 0.9f));
						context.drawRect( rX, paint);
					}
					if(charcode.chunk.start < findselected.end && findselected.start <= charcode.chunk.start) {
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setColor(RGBColor.fClr(0.3f, 0.9f, 0.9f, 0.0f));
						context.drawRect( rX, paint);
					}
					currentCharGuideBounds = rX;	// for METALAYER

					// 文字

					Point loc = new Point();
					loc.x = (int) (pen.x + pen.bounds.left + pen.align - adjustX);
					loc.y = (int) (pen.y + pen.bounds.top + pen.valign + adjustY + 0.0f);
					// The baseline point gets the same shift as the cell so the glyph stays inside
					// it.
					if( pen.lineheightAddition_font > ch ) {
						loc.y += (pen.lineheightAddition_font - ch) - (ch * 0.10f);
					}
					// 拡大文字サイズ補正
					fontsize = ch * scale;
					scalePoint( loc );
					// The horizontal ascent also includes pen.systemScale, which the vertical
					// branch leaves out.
					loc.y = (int) (asccent * scale * pen.systemScale + loc.y);

					setCharColor();
					// U+2015 is drawn as "│" rotated by drawAtVpoint; fonts other than font_shuei
					// lower it by 20% of fontsize first.
					if(mozi.equals("\u2015")) {
						if (font_shuei != font) {
							loc.y += (fontsize * 0.20f);
						}
						drawAtVpoint("│", loc);
					} else {
						drawAtPoint(mozi, loc);
					}
					fillMask( rX ); // Mask

					// The underline is a one-pixel line just below the cell, in the text colour at
					// half alpha.
					if( pen.underline != 0 ) {
						Rect r = new Rect( rX );
						r.top = r.top + r.height();
						r.bottom = r.top + 1;
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setColor(pen.textColor.ARGB(0.5f));
						context.drawRect( r, paint);
					}
					// Emphasis marks are drawn with font_hirakaku, one fontsize above and 0.4
					// fontsize right; fontsize and font are restored afterwards.
					if( pen.emStyle != 0 ) {
						float fsize = fontsize;
						Typeface fs = font;
						font = font_hirakaku;
						loc.y -= (fsize * 1.0f);
						loc.x += (fsize * 0.4f);
						drawHrizontalEM( loc );
						fontsize = fsize;
						font = fs;
					}
				}
			}
			this.pen.x += bh;

		}
		textCodeCount++;

		// Shifts the stat history so that the previous character's stat becomes lastCharStat2.
		pen.lastCharStat2 = pen.lastCharStat;
		pen.lastCharStat = charcode.stat;
		return 0;
	}

	//--------------------------------------------------------------------------
	// handleTCode(): テキストコードタグ <T-Code> 処理
	//--------------------------------------------------------------------------
	@Override
	public boolean handleTCode(){
		// tmpv receives the start and end offsets of an attribute value within pointer.
		int tmpv[] = new int[2];
		float fontpitch = (pen.fontsize * pen.systemScale);
		tmpv[0] = 0;
		tmpv[1] = 0;
		// Vertical text prefers a vsrc attribute and falls back to src.
		if( pen.verticalText ) {
			if( !DF.ckGetParam( pointer, current.chunk.start, current.chunk.end, "vsrc", tmpv ) ) {
				DF.ckGetParam( pointer, current.chunk.start, current.chunk.end, "src", tmpv );
			}
		}
		else {
			DF.ckGetParam( pointer, current.chunk.start, current.chunk.end, "src", tmpv );
		}
		String mozi = null;

		// check if <t-code src=x> png/jpg?
		if (tmpv[0] > 0) {
			if (reflowDone && visible) {
				setRubyPen();

				Rect rX = new Rect();
				rX.left = (int) (pen.x + pen.bounds.left - adjustX);
				rX.top = (int) (pen.y + pen.bounds.top + adjustY);
				rX.right = (int) (rX.left + fontpitch);
				rX.bottom = (int) (rX.top + fontpitch);
				if (pen.verticalText) {
					// Vertical cells move left by one pitch, then by valign and the baseline
					// adjustment; horizontal cells move by align and valign and then down by the
					// baseline adjustment.
					shiftRect(rX, (int) -fontpitch, (int) pen.align);
					shiftRect(rX, (int) -pen.valign, 0);
					shiftRect(rX, (int) adjustBaseLineV(fontpitch) * -1, 0);
				} else {
					shiftRect(rX, (int) pen.align, (int) pen.valign);
					shiftRect(rX, 0, (int) (adjustBaseLineH(fontpitch)));
				}
				scaleRect(rX);

				if (context != null) {
					// image
					String imgNums = new String(pointer, tmpv[0], tmpv[1] - tmpv[0]);	// インデックスNo
					byte[] blkData = readObject( imgNums );
					Bitmap bitmap = (blkData != null) ? BitmapFactory.decodeByteArray(blkData, 0, blkData.length, null) : null;
					if (bitmap != null) {
						Rect r = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
						zPen rubyPen = pen;
						// The image is recoloured with the link colour inside an anchor, otherwise
						// with the text colour.
						Bitmap clearBitmap = clearBitmapAtWhiteAndFillColor(bitmap,
							(rubyPen.inAnchor? rubyPen.linkColor.RGB() : rubyPen.textColor.RGB()));
						if( cancelRebuildMetaLayer == false ) {
							// METALAYERに登録
							// TCODE幅が存在させるため、仮では、全角スペース幅とする。
							currentCharGuideBounds = rX;
							metaLayer.addTextItem(
									"　".toCharArray(),
									currentLineIndex,
									currentCharGuideBounds,
									current.chunk.start,
									current.chunk.end);
						}

						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setFilterBitmap(true);
						context.drawBitmap(clearBitmap, r, rX, paint);
						clearBitmap.recycle();

						// TCODE リンク幅登録
						if( pen.inAnchor ){
							addAnchorList( rX );
						}
					}
					// Mask
					fillMask( rX );
				}
				// An anchor hit here records a clone of the tag but does not return early, so the
				// pen still advances.
				if( pen.inAnchor && tap && ptInChar( rX ) ) {
					tapHitChar = (zInk)current.clone();
				}
			}
			if( pen.verticalText ) {	// V
				pen.y += fontpitch;
			}
			else {
				pen.x += fontpitch;
			}
			setCharStats();
			// An image tag returns false after advancing, without scanning for a closing tag.
			return false;
		}

		// <T-SJIS> 文字コード 処理
		int UniSJIS = DF.ckGetValue( pointer, current.chunk.start, current.chunk.end, "uni");
		int SJIS = DF.ckGetValue( pointer, current.chunk.start, current.chunk.end, "sjis");

		// When ckErrorVal is false for both the sjis and uni values, the tag is left unhandled and
		// false is returned without advancing.
		if ( !DF.ckErrorVal( SJIS ) && !DF.ckErrorVal( UniSJIS ) ) {
			return false;
		}
		Typeface oldF = font;	// backup
		zChunk str = new zChunk();
		// Breaking out of gaijiDraw skips drawing but still restores the font, advances the pen
		// and scans for the closing tag.
		gaijiDraw: {
			if( DF.ckErrorVal( SJIS ) ) {
				// This path needs a face attribute; without one, false is returned before the font
				// is changed.
				if( !DF.ckGetParam( pointer, current.chunk.start, current.chunk.end, "face", tmpv ) ) {		// face屬性かくにん
					return false;
				}
				str.data = pointer;
				str.start = tmpv[0];
				str.end = tmpv[1];
				int shueifontnum = shueifontNum(str);
				// An unknown face number returns false with the font unchanged.
				switch (shueifontnum) {
				case 1:
					font = UserFont.getFontToNo(1);
					break;
				// Face 2 draws directly when CodeTable02121 or CodeTable02122 maps the code; an
				// unmapped code falls through to the general drawing below.
				case 2:
					font = UserFont.getFontToNo(1);
					if( !(reflowDone && visible) ) {
						break gaijiDraw;
					}
					setRubyPen();
					// Without a canvas only anchor taps are tested, against the same pitch-square
					// cell used for drawing.
					if ( context == null ) {
						if ( (pen.inAnchor && tap)) {
							if(pen.verticalText) {
								Rect rX = new Rect();
								rX.left = (int) (pen.x + pen.bounds.left - pen.valign - adjustX - fontpitch);
								rX.top = (int) (pen.y + pen.bounds.top + pen.align + adjustY);
								rX.right = (int) (rX.left + fontpitch);
								rX.bottom = (int) (rX.top + fontpitch);
								scaleRect( rX );
								if( ptInChar( rX ) ) {
									tapHitChar = (zInk)current.clone();
								}
							} else {
								Rect rX = new Rect();
								rX.left = (int) (pen.x + pen.bounds.left + pen.align - adjustX);
								rX.top = (int) (pen.y + pen.bounds.top + pen.valign + adjustY);
								rX.right = (int) (rX.left + fontpitch);
								rX.bottom = (int) (rX.top + fontpitch);
								scaleRect( rX );
								if( ptInChar( rX ) ) {
									tapHitChar = (zInk)current.clone();
								}
							}
						}
						break gaijiDraw;
					}
					char gaijichr = CodeTable02121.convert(SJIS);
					if( gaijichr == 0 ) {
						gaijichr = CodeTable02122.convert(SJIS);
					}
					if( gaijichr != 0 ) {
						String gaiji = String.valueOf(gaijichr);
						if(pen.verticalText) {
							Point loc = new Point();
							loc.x = (int) (pen.bounds.left - pen.valign + pen.x - fontpitch - adjustX);
							loc.y = (int) (pen.bounds.top + pen.align + pen.y + adjustY + 0.0f);
							loc.x -= adjustBaseLineV(fontpitch);

							setFontProp (fontpitch);
							scalePoint (loc);
							int locY = loc.y;
							loc.y = (int) (asccent * scale + locY);

							fontsize = fontpitch * scale;
							setCharColor();
							// The guide box is a square at the scaled point, taken before the
							// ascent shift moves loc.y to the baseline.
							currentCharGuideBounds = new Rect(loc.x, locY, (int)(loc.x + fontsize), (int)(locY + fontsize));
							drawAtPoint ( gaiji, loc);

							Rect rX = new Rect();
							rX.left = (int) (pen.x + pen.bounds.left - pen.valign - adjustX - fontpitch);
							rX.top = (int) (pen.y + pen.bounds.top + pen.align + adjustY);
							rX.right = (int) (rX.left + fontpitch);
							rX.bottom = (int) (rX.top + fontpitch);
							scaleRect( rX );
							// Mask
							fillMask( rX );
							if( pen.inAnchor && tap ) {
								if( ptInChar( rX ) ) {
									tapHitChar = (zInk)current.clone();
								}
							}
						} else {
							Point loc = new Point();
							loc.x = (int) (pen.bounds.left + pen.align + pen.x - adjustX);
							loc.y = (int) (pen.bounds.top + pen.valign + pen.y + adjustY + 0.0f);
							loc.y += (int) adjustBaseLineH(fontpitch);

							setFontProp (fontpitch);
							scalePoint (loc);
							int locY = loc.y;
							loc.y += (int) (asccent * scale);

							fontsize = fontpitch * scale;
							setCharColor();
							currentCharGuideBounds = new Rect(loc.x, locY, (int)(loc.x + fontsize), (int)(locY + fontsize));
							drawAtPoint ( gaiji, loc);

							Rect rX = new Rect();
							rX.left = (int) (pen.x + pen.bounds.left + pen.align - adjustX);
							rX.top = (int) (pen.y + pen.bounds.top + pen.valign + adjustY);
							rX.right = (int) (rX.left + fontpitch);
							rX.bottom = (int) (rX.top + fontpitch);
							scaleRect( rX );
							// Mask
							fillMask( rX );
							if( pen.inAnchor && tap ) {
								if( ptInChar( rX ) ) {
									tapHitChar = (zInk)current.clone();
								}
							}
						}
						break gaijiDraw;
					}
					break;
				case 3:
					needOptionalFont = true;
					font = UserFont.getFontToNo(3);
					break;
				case 4:
					needOptionalFont = true;
					font_shuei_kigo = kigohFont;
					// Face 4 chooses user font 1 or 2 depending on whether the code is at most
					// 0x889f.
					if (SJIS <= 0x889f) {
						font = UserFont.getFontToNo(1);
					} else {
						font = UserFont.getFontToNo(2);
					}
					break;
				default:
					return false;
				}
			} else if ( UniSJIS == 0 || !DF.ckErrorVal( UniSJIS ) ) {
				break gaijiDraw;
			}

			if( (reflowDone && visible)) {
				setRubyPen();
				if (context != null) {
					if( DF.ckErrorVal( SJIS ) ) {
						// The code is split into lead byte then trail byte, decoded as
						// Windows-31J, and cut to its first char.
						byte sjisBytes[] = { (byte) ((0xff00 & SJIS) >> 8 & 0xff), (byte) (SJIS & 0xff) };
						try {
							mozi = new String(sjisBytes, "Windows-31J");
						} catch ( Exception e2 ) {
						}
						if( mozi.length() > 1 ) {
							mozi = mozi.substring(0, 1);
						}
					} else {
						mozi = String.valueOf((char) UniSJIS);
					}
					if(pen.verticalText) {
						Point loc = new Point();
						loc.x = (int) (pen.bounds.left - pen.valign + pen.x - fontpitch - adjustX);
						loc.y = (int) (pen.bounds.top + pen.align + pen.y + adjustY + 0.0f);

						setFontProp (fontpitch);
						scalePoint (loc);
						int locY = loc.y;
						loc.y = (int) (asccent * scale + locY);
						fontsize = fontpitch * scale;
						setCharColor();

						// This box starts with zero height; drawAtPoint sets its bottom to top +
						// fontsize, which makes it square.
						currentCharGuideBounds = new Rect(loc.x, locY, (int)(loc.x + fontsize), locY);
						drawAtPoint ( mozi, loc);

						Rect rX = new Rect();
						rX.left = (int) (pen.x + pen.bounds.left - pen.valign - adjustX - fontpitch);
						rX.top = (int) (pen.y + pen.bounds.top + pen.align + adjustY);
						rX.right = (int) (rX.left + fontpitch);
						rX.bottom = (int) (rX.top + fontpitch);
						scaleRect( rX );
						// Mask
						fillMask( rX );
						if( pen.inAnchor && tap ) {
							if( ptInChar( rX ) ) {
								tapHitChar = (zInk)current.clone();
							}
						}
					} else {
						Point loc = new Point();
						loc.x = (int) (pen.bounds.left + pen.align + pen.x - adjustX);
						loc.y = (int) (pen.bounds.top + pen.valign + pen.y + adjustY + 0.0f);

						setFontProp (fontpitch);
						scalePoint (loc);
						int locY = loc.y;
						loc.y = (int) (asccent * scale + locY);
						fontsize = fontpitch * scale;
						setCharColor();

						currentCharGuideBounds = new Rect(loc.x, locY, (int)(loc.x + fontsize), locY);
						drawAtPoint ( mozi, loc);

						Rect rX = new Rect();
						rX.left = (int) (pen.x + pen.bounds.left + pen.align - adjustX);
						rX.top = (int) (pen.y + pen.bounds.top + pen.valign + adjustY);
						rX.right = (int) (rX.left + fontpitch);
						rX.bottom = (int) (rX.top + fontpitch);
						scaleRect( rX );
						// Mask
						fillMask( rX );
						if( pen.inAnchor && tap ) {
							if( ptInChar( rX ) ) {
								tapHitChar = (zInk)current.clone();
							}
						}
					}
				} else {
					if ( (pen.inAnchor && tap)) {
						if(pen.verticalText) {
							Rect rX = new Rect();
							rX.left = (int) (pen.x + pen.bounds.left - pen.valign - adjustX - fontpitch);
							rX.top = (int) (pen.y + pen.bounds.top + pen.align + adjustY);
							rX.right = (int) (rX.left + fontpitch);
							rX.bottom = (int) (rX.top + fontpitch);
							scaleRect( rX );
							if( ptInChar( rX ) ) {
								tapHitChar = (zInk)current.clone();
							}
						} else {
							Rect rX = new Rect();
							rX.left = (int) (pen.x + pen.bounds.left + pen.align - adjustX);
							rX.top = (int) (pen.y + pen.bounds.top + pen.valign + adjustY);
							rX.right = (int) (rX.left + fontpitch);
							rX.bottom = (int) (rX.top + fontpitch);
							scaleRect( rX );
							if( ptInChar( rX ) ) {
								tapHitChar = (zInk)current.clone();
							}
						}
					}
				}
			}
		}

		// Restores the font that was active before the face attribute replaced it.
		font = oldF;
		if( pen.verticalText ) {	// V
			pen.y += fontpitch;
		}
		else {
			pen.x += fontpitch;
		}
		setCharStats();

		/*
		 * <T-SJIS> <T-Code> の閉じタグスキャン
		 */
		boolean okFlg = false;	// 閉じタグがスキャンできなかったらここで終了する
		// The closing-tag search is limited to 256 chars from the current position or to the end
		// of the text, whichever comes first; e.g. start 1000, end 1100 gives 1100.
		int c_end = ((pointercp.start + 256) > pointercp.end ) ? pointercp.end : (pointercp.start + 256);
		for( int index = pointercp.start; index < c_end; index++ ) {
			// Without a '>' in that window, false is returned and the position stays where it is.
			if( pointer[index] == '>' ) {
				okFlg = true;
				break;
			}
		}
		if( okFlg ) {
			int idx;
			// On finding </t-code and its tag end inside the window, the text pointer moves just
			// past the tag and true is returned.
			idx = DF.ckTextScan(pointer, pointercp.start, c_end, "</t-code" );
			if( idx < c_end ) {
				idx = DF.ckTagTail( pointer, idx, pointercp.end );
				if( idx < c_end ) {
					pointercp.start = idx + 1;
					return true;
				}
			}
		}
		return false;
	}

}
