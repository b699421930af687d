package jp.co.telteno.android.dnpstream.syncaccessor;

/**
 * 同期処理の定義
 */
public interface BSSyncDef {
}
