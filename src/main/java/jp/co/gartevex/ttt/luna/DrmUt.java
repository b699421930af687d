/*
 * Two static DRM helpers that, as written, return fixed values: initDrm gives true and readDrmFile
 * gives 1, with their arguments unused.
 */
package jp.co.gartevex.ttt.luna;

import android.content.Context;

import jp.co.gartevex.ttt.core7.ns.Tlog;

/**
 * DRM関連のユーティリティクラス
 */
public class DrmUt {
  private static Tlog log = new Tlog("DrmUt");
  public static boolean initDrm(Context context){
      return true;
  }
  public static int readDrmFile(Context context, String path, String inputFileName){
    return 1;
  }
}
