package jp.co.telteno.android.comicsurfing.menu;

/**
 * メニュー画面の定義
 */
public interface MenuDef {
}
