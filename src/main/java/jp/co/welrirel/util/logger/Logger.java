package jp.co.welrirel.util.logger;

import android.util.Log;

import java.lang.reflect.Array;

/**
 * ロガークラス(デバッグ用).
 * ログ出力編集等に使用する.
 */
public class Logger {
    /** デバッグ出力フラグ. */
    private static final boolean DEBUGABLE = false;
    /** セパレータ文字列. */
    private static final String SPLITTER = " ";

    /**
     * コンストラクタ<br>
     * 非公開<br>.
     */
    private Logger() {
    }

    /**
     * デバッグ文字列表示用のレベルデバッグログ出力メソッド.
     *
     * @param tag タグ文字列.
     * @param e   例外
     * @param msg 出力文字列配列
     */
    public static void d(final String tag, final Throwable e, final Object... msg) {
        // DEBUGABLE is a compile-time false constant, so d and v write nothing; callers still
        // build their arguments.
        if (DEBUGABLE) {
            Log.d(tag, makeMsg(msg), e);
        }
    }

    /**
     * デバッグ文字列表示用のレベルエラーログ出力メソッド.
     *
     * @param tag タグ文字列.
     * @param msg 出力文字列配列
     */
    public static void e(final String tag, final Object... msg) {
        // Error output ignores DEBUGABLE and always reaches Log.
        Log.e(tag, makeMsg(msg));
    }

    /**
     * ログ文字列成形メソッド.
     *
     * @param msg 出力文字列配列
     * @return 連結された文字列
     */
    private static String makeMsg(final Object... msg) {
        final StringBuilder sb = new StringBuilder();

        // Null arguments are skipped along with their separator. Array elements are joined with no
        // gap, and a space follows each other argument, so ("a", new int[]{1, 2}, null) gives "a
        // 12 ".
        for (final Object obj : msg) {
            if (obj != null) {
                if (obj.getClass().isArray()) {
                    int index = 0;
                    final int len = Array.getLength(obj);
                    while (index < len) {
                        sb.append(Array.get(obj, index));
                        index++;
                    }
                } else {
                    sb.append(obj.toString());
                }
                sb.append(SPLITTER);
            }
        }
        return sb.toString();
    }

    /**
     * デバッグ文字列表示用のレベルバーボースログ出力メソッド.
     *
     * @param tag タグ文字列.
     * @param e   例外
     * @param msg 出力文字列配列
     */
    public static void v(final String tag, final Throwable e, final Object... msg) {
        if (DEBUGABLE) {
            Log.v(tag, makeMsg(msg), e);
        }
    }

    /**
     * デバッグ文字列表示用のレベルデバッグログ出力メソッド.
     *
     * @param tag タグ文字列.
     * @param msg 出力文字列配列
     */
    public static void d(final String tag, final Object... msg) {
        if (DEBUGABLE) {
            Log.d(tag, makeMsg(msg));
        }
    }

    /**
     * デバッグ文字列表示用のレベルバーボースログ出力メソッド.
     *
     * @param tag タグ文字列.
     * @param msg 出力文字列配列
     */
    public static void v(final String tag, final Object... msg) {
        if (DEBUGABLE) {
            Log.v(tag, makeMsg(msg));
        }
    }

    /**
     * デバッグ文字列表示用のレベルエラーログ出力メソッド.
     *
     * @param tag タグ文字列.
     * @param e   例外
     * @param msg 出力文字列配列
     */
    public static void e(final String tag, final Throwable e, final Object... msg) {
        // Like the other e, this always logs, here with the throwable's stack trace.
        Log.e(tag, makeMsg(msg), e);
    }
}
