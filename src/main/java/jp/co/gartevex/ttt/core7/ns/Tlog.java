/*
 * Wraps android.util.Log so each instance logs under one fixed tag: "Tlog" for the no-argument
 * constructor, or "TL_" joined to the given name through Preconditions2.concat.
 */
package jp.co.gartevex.ttt.core7.ns;

import android.util.Log;

import unnamed.Preconditions2;

public class Tlog {
	/**
	 * These level switches are compile-time constants. None of the methods below consult them, so
	 * each wrapper always calls Log.
	 */
	public static final boolean D = false;	// デバッグ

	public static final boolean I = D;		// 情報

	public static final boolean W = true;		// 警告
	
	public static final boolean E = W;		// エラー

	public static final boolean V = false;		// 詳細

	private String tagName = null;
	
	/**
	 * Replaces the tag for all later calls on this instance, adding the same prefix as the
	 * one-argument constructor.
	 */
	public void setTagname(String tagName) {
		this.tagName = Preconditions2.concat("TL_", tagName);
	}
		
	public Tlog() {
		this.tagName = "Tlog"; 
	}

	public Tlog(String tagName) {
		this.tagName = Preconditions2.concat("TL_", tagName);
	}

	/**
	 * Logクラスのe()のラッパーメソッド
	 * @param message
	 */
	public void e(String message) {
		Log.e(tagName, message);
	}

	/**
	 * Logクラスのw()のラッパーメソッド
	 * @param message
	 */
	public void w(String message) {
		Log.w(tagName, message);
	}

	/**
	 * Logクラスのi()のラッパーメソッド
	 * @param message
	 */
	public void i(String message) {
		Log.i(tagName, message);
	}

	/**
	 * Logクラスのd()のラッパーメソッド
	 * @param message
	 */
	public void d(String message) {
		Log.d(tagName, message);
	}

	/**
	 * Logクラスのv()のラッパーメソッド
	 * @param message
	 */
	public void v(String message) {
		Log.v(tagName, message);
	}
	
	/**
	 * 第１引数は使用せず、このインスタンスのタグ名で出力する。
	 * @param tagname 未使用
	 * @param message
	 */
	public void e(String tagname,String message) {
		Log.e(tagName, message);
	}

	/**
	 * As with the two-argument e, the first argument is ignored and the tag of this instance is
	 * used; the same holds for i, d and v below.
	 */
	public void w(String tagname,String message) {
		Log.w(tagName, message);
	}

	public void i(String tagname,String message) {
		Log.i(tagName, message);
	}

	public void d(String tagname,String message) {
		Log.d(tagName, message);
	}

	public void v(String tagname,String message) {
		Log.v(tagName, message);
	}
}
