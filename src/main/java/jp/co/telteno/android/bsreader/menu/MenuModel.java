package jp.co.telteno.android.bsreader.menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * MenuActivityのModel情報を一括管理するためのBeanクラス
 *
 */
public class MenuModel implements Serializable {
	private static final long serialVersionUID = 709356253252107706L;
	/** バージョン */
	private String version;
	/** GUID */
	private byte[] guid;
	/** 目次用ハッシュ配列 */
	private List<Map<String, String>> index = null;
	/** 選択されたインデックス */
	private int selectedIndex;
	/** アプリケーションの種類 */
	private int mode;
	/** 設定画面が選択されたかどうかのフラグ */
	private boolean isBunkBackLink;
	/** カルーセルの移動禁止フラグ */
	private boolean isDisenableMoveMenu;
	/** カルーセル画像セグメント最終ページ情報 */
	private int[] arraySegmentPageCount;
	/** リスト画像セグメント最終ページ情報 */
	private int bunkoIndexPageNo;
	/** アバウト情報 */
	private String aboutContents;
	/** 初期ブックマーク読み込みフラグ */
	private boolean initBookmark;
	/** ブックマーク選択時のコマ番号 */
	private int selectedBookmark;
	/** CP検索処理フラグ */
	private boolean isNextSearchCP;

	/**
	 * コンストラクタ
	 */
	public MenuModel() {
		this.index = new ArrayList<Map<String, String>>();
	}

	/**
	 * アバウトページ情報を取得する
	 * 
	 * @return アバウトページ情報
	 */
	public String getAboutContents() {
		return aboutContents;
	}

	/**
	 * カルーセルセグメント最終ページ情報を取得する
	 * 
	 * @return カルーセルセグメント最終ページ情報
	 */
	public int[] getArraySegmentPageCount() {
		return arraySegmentPageCount;
	}

	/**
	 * リスト画像セグメント最終ページ情報を取得する
	 * 
	 * @return リスト画像セグメント最終ページ情報
	 */
	public int getBunkoIndexPageNo() {
		return bunkoIndexPageNo;
	}

	/**
	 * GUIDを取得する
	 *
	 * @return guid
	 */
	public byte[] getGuid() {
		return guid;
	}

	/**
	 * 目次配列を取得する
	 */
	public List<Map<String, String>> getIndex() {
		return index;
	}

	/**
	 * 初期ブックマーク読み込みフラグの取得
	 */
	public boolean getInitBookmark() {
		return initBookmark;
	}

	/**
	 * アプリケーションモードを取得する
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Bookmarkから呼び出されたされたページ情報を取得する
	 */
	public int getSelectedBookmark() {
		return selectedBookmark;
	}

	/**
	 * 選択されたインデックスを取得する
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * バージョンを取得する
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 設定ページからの戻りを取得する
	 */
	public boolean isBunkoBackLink() {
		return isBunkBackLink;
	}

	/**
	 * カルーセルのメニュー遷移不可を取得する
	 */
	public boolean isDisenableMoveMenu() {
		return isDisenableMoveMenu;
	}

	/**
	 * CP検索処理フラグの取得
	 */
	public boolean isNextSearchCP() {
		return isNextSearchCP;
	}

	/**
	 * アバウトページ情報の設定
	 * 
	 * @param aboutContents
	 *            アバウトページ情報
	 */
	public void setAboutContents(String aboutContents) {
		this.aboutContents = aboutContents;
	}

	/**
	 * カルーセルセグメント最終ページ情報の設定
	 * 
	 * @param arraySegmentPageCount
	 *            カルーセルセグメント最終ページ情報
	 */
	public void setArraySegmentPageCount(int[] arraySegmentPageCount) {
		this.arraySegmentPageCount = arraySegmentPageCount;
	}

	/**
	 * リスト画像セグメント最終ページ情報の設定
	 * 
	 * @param bunkoIndexPageNo
	 *            リスト画像セグメント最終ページ情報
	 */
	public void setBunkoIndexPageNo(int bunkoIndexPageNo) {
		this.bunkoIndexPageNo = bunkoIndexPageNo;
	}

	/**
	 * カルーセルメニュー移動禁止指定
	 *
	 * @param isDisenableMoveMenu
	 *            カルーセルの移動禁止フラグ
	 */
	public void setDisenableMoveMenu(boolean isDisenableMoveMenu) {
		this.isDisenableMoveMenu = isDisenableMoveMenu;
	}

	/**
	 * GUIDを指定する
	 *
	 * @param guid
	 *            本のGUID
	 */
	public void setGuid(byte[] guid) {
		this.guid = guid;
	}

	/**
	 * Indexを指定する
	 *
	 * @param index
	 *            コンテントURLなどを格納するハッシュ配列
	 */
	public void setIndex(List<Map<String, String>> index) {
		this.index = index;
	}

	/**
	 * 初期ブックマーク読み込みフラグの設定する
	 *
	 * @param initBookmark
	 *            初期ブックマーク読み込みフラグ
	 */
	public void setInitBookmark(boolean initBookmark) {
		this.initBookmark = initBookmark;
	}

	/**
	 * 設定ページからの戻りを指定する
	 *
	 * @param isBunkBackLink
	 *            設定ページからの戻りフラグ
	 */
	public void setIsBunkoBackLink(boolean isBunkBackLink) {
		this.isBunkBackLink = isBunkBackLink;
	}

	/**
	 * アプリケーションモードを指定する
	 *
	 * @param mode
	 *            アプリケーションモード
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * CP検索処理を行うフラグの設定
	 *
	 * @param isNextSearchCP
	 *            CP検索処理を行うフラグ
	 */
	public void setNextSearchCP(boolean isNextSearchCP) {
		this.isNextSearchCP = isNextSearchCP;
	}

	/**
	 * Bookmarkから呼ばれたページを指定する
	 *
	 * @param selectedBookmark
	 *            Bookmarkから呼ばれたページ
	 */
	public void setSelectedBookmark(int selectedBookmark) {
		this.selectedBookmark = selectedBookmark;
	}

	/**
	 * 選択されたインデックスを指定する
	 *
	 * @param selectedIndex
	 *            選択されたインデックス
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * バージョンを指定
	 *
	 * @param version
	 *            BOOKバージョン
	 */
	public void setVersion(String version) {
		this.version = version;
	}

}
