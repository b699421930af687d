package jp.co.gartevex.ttt.core7.ns;

/*********************************************************************************
 * 文字列情報。No part of this viewer fills it yet.
 ********************************************************************************/
public class ttvStringsRec {
}
