/*
 * Decodes the book's global viewer preferences from a little-endian byte array: orientation, tap
 * and paging options, toolbar and thumbnail styles, stage thresholds, accelerometer, autoplay and
 * help settings. The byte constructor reads the fields one after another in declaration order,
 * with no alignment gaps, and ends with twenty reserved ints. The no-argument constructor leaves
 * every field zero.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ttvGlobalsRec {
    public byte ORIENTATION;                  /*char*/
    public byte DEVICE_STYLE;                 /*char*/
    public byte BOOK_BIND;                    /*char*/
    public byte BOOK_STYLE;                   /*char*/
    
    public byte TAP_OPTION;                   /*ttv_tap_option*/
    public byte TAP_OPTION2;                  /*ttv_tap_option*/ 
    public float DTAP_ZOOM;
    public float PINCH_ZOOM;
    
    public byte PAGING_OPTION;                /*ttv_paging_style*/
    public byte PAGING_OPTION2;               /*ttv_paging_option*/ 
    public float SWIPE_VSCROLL_LIMIT;
    public float SWIPE_HSCROLL_LIMIT; 
    
    public short UPPER_TOOL_STYLE;            /*upper_toolbar_style*/
    public short UPPER_TOOL_OPTION;           /*upper_toolbar_option*/

    public short BOTTOM_TOOLBAR_STYLE;        /*bottom_toolbar_style*/                   
    public short BOTTOM_TOOLBAR_OPTION;       /*bottom_toolbar_option*/  
    public short THUMB_STYLE;                 /*ttv_thumb_style*/
    public short THUMB_OPTION;                /*ttv_thumb_option*/
    
    public short THUMB_UNIT_WIDTH;            /*short*/
    public short THUMB_UNIT_HEIGHT;           /*short*/
    public float THUMB_MATRIX_VSCALE;
    public float THUMB_MATRIX_HSCALE;
    
    public float mainStageThresholdPortrait;
    public float mainStageThresholdLandscape;
    public short mainStageUnitSize;
    public short        padding1;
    public short startPageJP;
    public short startPageEN;
    
    public short PREF_SERIAL;
    public float accelerate_threshold_x;
    public float accelerate_threshold_y;
    public float accelerate_threshold_z;
    public float accelerate_filteringFactor;
    public short accelerate_type;
    public short accelerate_option;
    
    public float autoplayduration;
    public short autoplay_type;
    public short autoplay_option;
    
    public short helpType;
    public short helpOption;
    
    public short otherBookStyle;
    public short otherBookOption;
    
    /**
     * Allocated at construction, so padding is a 20-element array of zeros even after the
     * no-argument constructor.
     */
    public int padding[]=new int[20];
    
	public ttvGlobalsRec(){
		
	}
    /**
     * Needs at least 182 bytes from the start of the array: 102 for the named fields and 80 for
     * padding. A shorter array throws BufferUnderflowException partway through.
     */
    public ttvGlobalsRec(byte[] data) {
		ByteBuffer buff = ByteBuffer.wrap(data);
		// Every multi-byte value is little-endian; for example, the float 1.0 arrives as the bytes
		// 00 00 80 3F.
		buff.order(ByteOrder.LITTLE_ENDIAN);
		
		// The byte fields are signed, so a stored 0xFF reads as -1.
		ORIENTATION= buff.get();
		DEVICE_STYLE= buff.get();
		BOOK_BIND= buff.get();
		BOOK_STYLE= buff.get();
		
		TAP_OPTION= buff.get();
		TAP_OPTION2= buff.get();
		// DTAP_ZOOM starts at offset 6, right after the two tap bytes, so the floats in this
		// record need not be 4-byte aligned.
		DTAP_ZOOM= buff.getFloat();
		PINCH_ZOOM = buff.getFloat();
		
		// The paging bytes sit at offsets 14 and 15, and the swipe limits follow at 16 and 20.
		PAGING_OPTION= buff.get();
		PAGING_OPTION2= buff.get();
		SWIPE_VSCROLL_LIMIT = buff.getFloat();
		SWIPE_HSCROLL_LIMIT = buff.getFloat();
		
		UPPER_TOOL_STYLE= buff.getShort();
		UPPER_TOOL_OPTION= buff.getShort();
		BOTTOM_TOOLBAR_STYLE= buff.getShort();
		BOTTOM_TOOLBAR_OPTION= buff.getShort();
		THUMB_STYLE= buff.getShort();
		THUMB_OPTION= buff.getShort();
		
		THUMB_UNIT_WIDTH= buff.getShort();
		THUMB_UNIT_HEIGHT= buff.getShort();
		THUMB_MATRIX_VSCALE = buff.getFloat();
		THUMB_MATRIX_HSCALE = buff.getFloat();
		
		mainStageThresholdPortrait = buff.getFloat();
		mainStageThresholdLandscape = buff.getFloat();
		mainStageUnitSize= buff.getShort();
		// padding1 is read and kept so that startPageJP and startPageEN land at offsets 60 and 62.
		padding1= buff.getShort();
		startPageJP= buff.getShort();
		startPageEN= buff.getShort();

		// PREF_SERIAL, at offset 64, is a lone short with nothing after it, which puts the
		// accelerometer floats at offsets 66 to 81.
		PREF_SERIAL = buff.getShort();

		accelerate_threshold_x = buff.getFloat();
		accelerate_threshold_y = buff.getFloat();
		accelerate_threshold_z = buff.getFloat();
		accelerate_filteringFactor = buff.getFloat();
		accelerate_type= buff.getShort();
		accelerate_option= buff.getShort();
		
		autoplayduration = buff.getFloat();
		autoplay_type= buff.getShort();
		autoplay_option= buff.getShort();

		helpType= buff.getShort();
		helpOption= buff.getShort();
		otherBookStyle= buff.getShort();
		otherBookOption= buff.getShort();
		
		// The trailing twenty ints, bytes 102 through 181, are stored in padding as read.
		for(int i=0;i<20;i++)
			padding[i] = buff.getInt();

	}
}
