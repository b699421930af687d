/*
 * Pairs the INFO block's bytes with its length; nothing here sets either field.
 */
package jp.co.gartevex.ttt.core7.ns;

/*********************************************************************************
 * 書誌情報ブロック(INFO)とその長さ。
 ********************************************************************************/
public class ttvBiblioPtr {
    public int infoSize;
    public byte[] baseAddr;
}
