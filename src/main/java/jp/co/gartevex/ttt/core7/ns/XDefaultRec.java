/*
 * Decodes a fixed-layout, big-endian record of document defaults from a byte array into window
 * rectangles, display flags, reader settings and animation parameters. The constructor reads each
 * field in file order from the given offset and adds that field's width to struct_size. GetSize
 * then reports how many bytes the record took, which is 164 for a complete read.
 */
package jp.co.gartevex.ttt.core7.ns;

import android.graphics.Rect;

import java.nio.ByteBuffer;

public class XDefaultRec {
	
	/**
	 * Running total of bytes read by the constructor; it stays 0 when the constructor is given
	 * null.
	 */
	int struct_size;
	
	int docinfoversion;                  //    ドキュメント・バージョン
	int startupMode;                     //    スタートアップ・モード（StartupModeTypeを参照）
	int layer;                           //    ドキュメントをオープンする時に使う座標レイヤ
	Rect  windowBounds;                  //    Dancerのドキュメント設定ウィンドウ開き／閉じ状態保存
	short hasFixdWindow;                 //    ドキュメント設定ウィンドウが固定されているかどうかのフラグ
	Rect fixdWindowBounds;               //    固定されたドキュメント設定ウィンドウの位置＆大きさ指定
	Rect smallRt;
	Rect zoomRt2;
	Rect zoomRt;
	Rect fullzoomRt;
	short smallWindow;                   //    公開時Dancer設定ウィンドウの小さ表示フラグ
	short zoom;                          //    公開時Dancer設定ウィンドウの透過表示フラグ
	short fullzoom;                      //    公開時Dancer設定ウィンドウの全万チェックフラグ
	short dialog;
	short nav;
	short icon;
	short mark;
	int	bgFlgs;                        //    バックグランドプロセス時間間隔 & Viewer設定：Touch moveの抑制フラグ
	short flgs;                          //    初代Shelf保存先
	short keyIn;                         //    ここから旧ReaderPlus相当のデータ
	short teFont;
	short teSize;
	short prevpageCount;
	short[] prevpage;                    // [4]

	short dmy;
	int animType;                        //  Theseus(P4)オーサーツール用アニメ・データ
	int animMode;
	Pointr animPos;
	int animDepth;
	int [] animParams;                   // [12]
	
	/**
	 * Reads with ByteBuffer's default big-endian order. With null bytes nothing is read, and every
	 * field keeps its default. If fewer than 164 bytes remain after the offset,
	 * BufferUnderflowException is thrown partway through, and the fields read before it stay set.
	 */
	public XDefaultRec(byte[] bytes,int ugokiFileOffset){
		if(bytes != null){
			// The wrap puts the position at ugokiFileOffset and the limit at the array end, so the
			// relative gets below start at the offset; an offset beyond the array length fails
			// here.
			ByteBuffer buff = ByteBuffer.wrap(bytes,ugokiFileOffset,bytes.length-ugokiFileOffset);
			struct_size=  0;
			
			docinfoversion= buff.getInt();                    //    ドキュメント・バージョン
			struct_size+= 4;

			startupMode= buff.getInt();						   //    スタートアップ・モード（StartupModeTypeを参照）
			struct_size+= 4;
			
			layer= buff.getInt();							   //    ドキュメントをオープンする時に使う座標レイヤ
			struct_size+= 4;

			// Each rectangle is stored as four signed 16-bit values in top, left, bottom, right
			// order. That differs from Rect's constructor order, so the fields are assigned by
			// name, and each short widens to an int with its sign kept.
			windowBounds = new Rect(0,0,0,0);
			windowBounds.top = buff.getShort();       					    //    Dancerのドキュメント設定ウィンドウ開き／閉じ状態保存
			struct_size+=2;
			windowBounds.left = buff.getShort();
			struct_size+=2;
			windowBounds.bottom = buff.getShort();
			struct_size+=2;
			windowBounds.right = buff.getShort();
			struct_size+=2;

			hasFixdWindow= buff.getShort();                    //    ドキュメント設定ウィンドウが固定されているかどうかのフラグ
			struct_size+=2;

			fixdWindowBounds = new Rect(0,0,0,0);       				        //    固定されたドキュメント設定ウィンドウの位置＆大きさ指定
			fixdWindowBounds.top = buff.getShort();
			struct_size+=2;
			fixdWindowBounds.left = buff.getShort();
			struct_size+=2;
			fixdWindowBounds.bottom = buff.getShort();
			struct_size+=2;
			fixdWindowBounds.right = buff.getShort();
			struct_size+=2;

			smallRt = new Rect(0,0,0,0);

			smallRt.top = buff.getShort();
			struct_size+=2;
			smallRt.left = buff.getShort();
			struct_size+=2;
			smallRt.bottom = buff.getShort();
			struct_size+=2;
			smallRt.right = buff.getShort();
			struct_size+=2;

			zoomRt2 = new Rect(0,0,0,0);
			zoomRt2.top = buff.getShort();
			struct_size+=2;
			zoomRt2.left = buff.getShort();
			struct_size+=2;
			zoomRt2.bottom = buff.getShort();
			struct_size+=2;
			zoomRt2.right = buff.getShort();
			struct_size+=2;

			zoomRt = new Rect(0,0,0,0);
			zoomRt.top = buff.getShort();
			struct_size+=2;
			zoomRt.left = buff.getShort();
			struct_size+=2;
			zoomRt.bottom = buff.getShort();
			struct_size+=2;
			zoomRt.right = buff.getShort();
			struct_size+=2;

			fullzoomRt = new Rect(0,0,0,0);
			fullzoomRt.top = buff.getShort();
			struct_size+=2;
			fullzoomRt.left = buff.getShort();
			struct_size+=2;
			fullzoomRt.bottom = buff.getShort();
			struct_size+=2;
			fullzoomRt.right = buff.getShort();
			struct_size+=2;
			
			smallWindow= buff.getShort();                  //    公開時Dancer設定ウィンドウの小さ表示フラグ
			struct_size+=2;

			zoom= buff.getShort();                         //    公開時Dancer設定ウィンドウの透過表示フラグ
			struct_size+=2;

			fullzoom= buff.getShort();                     //    公開時Dancer設定ウィンドウの全万チェックフラグ
			struct_size+=2;

			dialog= buff.getShort();          
			struct_size+=2;

			nav= buff.getShort();             
			struct_size+=2;

			icon= buff.getShort();            
			struct_size+=2;

			mark= buff.getShort();            
			struct_size+=2;

			bgFlgs = buff.getInt();	                      //    バックグランドプロセス時間間隔 & Viewer設定：Touch moveの抑制フラグ
			struct_size+=4;

			flgs= buff.getShort();                         //    初代Shelf保存先
			struct_size+=2;

			keyIn= buff.getShort();                        //    ここから旧ReaderPlus相当のデータ
			struct_size+=2;

			teFont= buff.getShort();          
			struct_size+=2;

			teSize= buff.getShort();          
			struct_size+=2;

			prevpageCount= buff.getShort();   
			struct_size+=2;

			// Always reads four slots; prevpageCount is stored as read and does not bound this
			// loop.
			prevpage = new short[4];                                   // [4]
			for(int i=0;i<4;i++) {
				prevpage[i]= buff.getShort();          
				struct_size+=2;
			}

			// dmy is read and counted so that the following 32-bit animation fields start at their
			// offsets in the record (100 onward).
			dmy= buff.getShort();             

			struct_size+=2;

			animType= buff.getInt();   //  Theseus(P4)オーサーツール用アニメ・データ
			struct_size+=4;

			animMode= buff.getInt();
			struct_size+=4;

			// animPos starts at 0,0 and then takes two consecutive shorts, h first, then v.
			animPos = new Pointr(0,0);
			animPos.h= buff.getShort();
			struct_size+=2;

			animPos.v= buff.getShort();   
			struct_size+=2;
			
			animDepth= buff.getInt();		
			struct_size+=4;

			// The final 48 bytes are twelve 32-bit parameters, which bring struct_size to 164
			// after a complete read.
			animParams = new int [12];                                   // [12]
			for(int i=0;i<12;i++) {
				animParams[i]= buff.getInt();          
				struct_size+=4;
			}
		}
	}
	
	/**
	 * Returns the measured byte count, not a constant. Adding it to the starting offset gives the
	 * position just past the record; for example, offset 100 plus 164 gives 264.
	 */
	public int GetSize(){
		return struct_size;
	}

}
