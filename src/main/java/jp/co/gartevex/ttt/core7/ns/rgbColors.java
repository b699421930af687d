/*
 * Groups ten RGBColor values for text, shadow, page, links, pointers and other roles. The
 * no-argument constructor creates each one with zero components, and the buffer constructor reads
 * them one after another from a shared ByteBuffer.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;

public class rgbColors {
	RGBColor textColor;
	RGBColor shadowColor;
    RGBColor pageColor;
    RGBColor opColor;
    RGBColor linkColor;
    RGBColor vlinkColor;
    RGBColor hashiraColor;
    RGBColor animColor;
    RGBColor pointerColor;
    RGBColor zpointerColor;

    public rgbColors(){
		textColor = new RGBColor(0,0,0);
		shadowColor = new RGBColor(0,0,0);
	    pageColor = new RGBColor(0,0,0);
	    opColor = new RGBColor(0,0,0);
	    linkColor = new RGBColor(0,0,0);
	    vlinkColor = new RGBColor(0,0,0);
	    hashiraColor = new RGBColor(0,0,0);
	    animColor = new RGBColor(0,0,0);
	    pointerColor = new RGBColor(0,0,0);
	    zpointerColor = new RGBColor(0,0,0);
	}

    /**
     * Returns the constant 60 for the ten colors; it is not measured from what the buffer
     * constructor actually took.
     */
    public int GetSize() {
		return 60;
	}
    
	/**
	 * Each RGBColor is built from the same buffer in field order, so the order of these calls is
	 * the order in which the colors are taken from the data.
	 */
	public rgbColors(ByteBuffer data) {
		textColor = new RGBColor(data);
		shadowColor = new RGBColor(data);
	    pageColor = new RGBColor(data);
	    opColor = new RGBColor(data);
	    linkColor = new RGBColor(data);
	    vlinkColor = new RGBColor(data);
	    hashiraColor = new RGBColor(data);
	    animColor = new RGBColor(data);
	    pointerColor = new RGBColor(data);
	    zpointerColor = new RGBColor(data);
	}
}
