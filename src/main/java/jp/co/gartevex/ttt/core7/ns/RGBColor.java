/*
 * Holds a color as three 16-bit channels and converts it to Android ARGB ints by keeping each
 * channel's high byte, so 0x8000 gives 128 and 0xFFFF gives 255. The int constructor multiplies
 * 8-bit input by 256, so r(), g() and b() return the inputs; for example, 200 becomes 51200 and
 * reads back as 200.
 */
package jp.co.gartevex.ttt.core7.ns;

import android.graphics.Color;

import java.nio.ByteBuffer;

public class RGBColor {
    int		red;				//0X0000 xxxx (red)
    int		green;				//0X0000 xxxx (green)
    int		blue;				//0X0000 xxxx (blue)

    /**
     * Reads three unsigned shorts in the buffer's byte order, which moves its position forward by
     * 6.
     */
    public RGBColor(ByteBuffer inBuffer) {
        red = inBuffer.getShort() & 0xFFFF;
        green = inBuffer.getShort() & 0xFFFF;
        blue = inBuffer.getShort() & 0xFFFF;
    }

    public static int fClr(float a, float r, float g, float b) {
        return Color.argb((int)(a * 255.0f), (int)(r * 255.0f), (int)(g * 255.0f), (int)(b * 255.0f));
    }

    public int ARGB(float alpha) {
        return Color.argb((int)(alpha * 255), this.r(), this.g(), this.b());
    }

    public int RGB() {
        return Color.argb(0xFF, this.r(), this.g(), this.b());
    }

    public int RGBR() {
        return Color.argb(0xFF, 0xFF - this.r(), 0xFF - this.g(), 0xFF - this.b());
    }

    /**
     * Averages the three channels scaled to the range 0 to 1, so white gives 1 and black gives 0.
     */
    public float alpha() {
        return ((float)red/65535.0f + (float)green/65535.0f + (float)blue/65535.0f)/(float)3.0;
    }

    public int b() {
        return (blue & 0xFFFF) / 256;
    }

    public int g() {
        return (green & 0xFFFF) / 256;
    }

    public int r() {
        return (red & 0xFFFF) / 256;
    }

    public int ARGB(int alpha) {
        return Color.argb(alpha, this.r(), this.g(), this.b());
    }

    public RGBColor(int r, int g, int b) {
        red = r * 256;
        green = g * 256;
        blue = b * 256;
    }

    public RGBColor(RGBColor c) {
        red = c.red;
        green = c.green;
        blue = c.blue;
    }

}
