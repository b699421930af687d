/*
 * Lists resolution choices for creating a canvas; only DEFAULT is declared.
 */
package jp.co.telteno.android.bsreader.common;

/**
 * キャンバス生成時の解像度オプション
 */
public enum SolutionOptions {
	DEFAULT,
}
