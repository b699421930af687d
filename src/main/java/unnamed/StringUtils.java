package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列・数値に関するユーティリティ。
 */
public final class StringUtils {
    public static final SecureRandom random;

    /**
     * 末尾にnull文字を付加した文字列を返す。
     *
     * @param data 元文字列。
     * @return 元文字列の末尾にnull文字を付加した文字列。元文字列が {@code null} の場合は、 文字列 \x00 を返す。
     */
    public static String withNullTerminator(String data) {
        if (data == null) {
            return "\u0000";
        }
        return data.concat("\u0000");
    }

    /**
     * 末尾がスラッシュ ({@code /}) で終わる文字列になるように調整する。
     *
     * @param data 元文字列 ({@code null} の場合は、スラッシュを1文字持つ文字列を返す)。
     * @return 調整済みの文字列。
     */
    public static String withTrailingSlash(String data) {
        if (data == null) {
            return "/";
        }

        StringBuilder buf = new StringBuilder(data);
        if (!data.endsWith("/")) {
            buf.append("/");
        }

        return buf.toString();
    }

    /**
     * バイト配列の各バイトを16進文字列に変換して返す。
     * <p>
     * 1バイトは常に2文字の小文字16進数に変換される。値が16未満の場合は先頭に"0"が付加される。
     *
     * @param length 出力対象のバイト数（配列の長さを超える場合は配列の長さまで）。
     * @param bytes  出力対象のバイト配列。
     * @return バイト配列の各バイトを16進文字列に変換した文字列。
     */
    public static String toHex(int length, byte[] bytes) {
        if (length > bytes.length) {
            length = bytes.length;
        }
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < length; ++i) {
            int high = bytes[i] & 255;
            if (high < 16) {
                buf.append("0");
            }
            buf.append(Integer.toHexString(high));
        }
        return buf.toString();
    }

    /**
     * 指定された文字列を比較する。
     * <p>
     * 整数として解釈できる文字列はその数値で大小比較し、それ以外の文字列は辞書順で大小比較する。
     * <p>
     * 比較結果は、以下のとおり。
     * <ol>
     * <li>両方が {@code null} の場合は0。{@code data1} のみが {@code null} の場合は1（大）、{@code data2} のみが {@code null} の場合は-1（小）。</li>
     * <li>両方とも整数として解釈できない場合は、辞書順による比較結果。</li>
     * <li>片方のみが整数として解釈できる場合は、整数側を小とする。</li>
     * <li>両方とも整数の場合は、数値の大小比較結果。</li>
     * </ol>
     *
     * @param data1 比較対象の文字列１。
     * @param data2 比較対象の文字列２。
     * @return {@code data1} が {@code data2} より大きい場合は正の整数、 小さい場合は負の整数、同じ場合は0。
     */
    public static int compareNumericAware(String data1, String data2) {
        int data1Num = 0;
        boolean data1IsNumber = false;
        int data2Num = 0;
        boolean data2IsNumber = false;

        if (data1 == null && data2 == null) {
            return 0;
        } else if (data1 == null) {
            return 1;
        } else if (data2 == null) {
            return -1;
        }

        try {
            data1Num = Integer.parseInt(data1);
            data1IsNumber = true;
        } catch (NumberFormatException e) {
        }
        try {
            data2Num = Integer.parseInt(data2);
            data2IsNumber = true;
        } catch (NumberFormatException e) {
        }

        // 数字以外の文字が含まれているため、文字列として比較
        if ((data1IsNumber != true) && (data2IsNumber != true)) {
            return data1.compareTo(data2);
        }

        // 片方のみが数字の場合は、数字側を前（小）とする
        if (data1IsNumber != true) {
            return 1;
        }
        if (data2IsNumber != true) {
            return -1;
        }

        return (data1Num < data2Num) ? -1 : ((data1Num == data2Num) ? 0 : 1);
    }

    /**
     * 指定された文字列を比較する。
     * <p>
     * 文字列比較の実装は、最も基本的な実装 {@link String#compareTo(String)} と大きな差はない。ただし、null対応のロジックが加わったのみであり、比較結果は以下のとおり。
     * <ol>
     * <li>文字列 {@code data1} と文字列 {@code data2} が辞書順で一致する場合は0。</li>
     * <li>文字列 {@code data1} が {@code null} の場合は1（大）。</li>
     * <li>文字列 {@code data2} が {@code null} の場合は-1（小）。</li>
     * </ol>
     *
     * @param data1 比較対象の文字列１。
     * @param data2 比較対象の文字列２。
     * @return {@code data1} が {@code data2} より大きい（辞書順で後ろの）場合は正の整数、 小さい（辞書順で前の）場合は負の整数、同じ内容の場合は0。
     */
    public static int compareNullSafe(String data1, String data2) {
        if (data1 == null && data2 == null) {
            return 0;
        } else if (data1 == null) {
            return 1;
        } else if (data2 == null) {
            return -1;
        }

        return data1.compareTo(data2);
    }

    /**
     * 文字列をXMLエスケープして返す。 空文字列（null を含む）の場合はそのまま返す。
     *
     * @param data 元文字列。
     * @return エスケープ後の文字列。
     */
    public static String escapeXml(String data) {
        if (isBlank(data)) {
            return data;
        }

        data = data.replaceAll("&", "&amp;");
        data = data.replaceAll("<", "&lt;");
        data = data.replaceAll(">", "&gt;");
        data = data.replaceAll("\"", "&quot;");
        data = data.replaceAll("'", "&apos;");
        return data;
    }

    /**
     * 文字列をバイト配列に変換して返す。
     * <p>
     * {@link String#getBytes(String)} のラッパー。 文字列が空の場合、または UnsupportedEncodingException が発生する場合は0バイトの配列を返す。
     *
     * @param data     変換する文字列。
     * @param encoding 文字列の符号化方法。
     * @return 文字列から変換されたバイト配列。
     */
    public static byte[] getBytes(String data, String encoding) {
        if (isBlank(data)) {
            return new byte[0];
        }

        try {
            return data.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    /**
     * 指定された正規表現で検索し、最初にマッチする文字列を返す。
     * <p>
     * 正規表現にグループがある場合は最初のグループを返す。グループがない場合は「マッチ全体」を返す。 マッチが見つからない場合は「空文字列」を返す。
     *
     * @param data  対象文字列。
     * @param regex 正規表現。
     * @return 正規表現にマッチした文字列（マッチなしの場合は空文字列）。
     */
    public static String regexGroup(String data, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(data);

        if (matcher.find()) {
            int groupCount = matcher.groupCount();
            if (groupCount > 0) {
                return matcher.group(1);
            } else {
                return matcher.group(0);
            }
        }

        return "";
    }

    /**
     * アルファベットと数字のランダムな文字列を返す。
     *
     * @return アルファベットと数字のランダムな文字列（16文字）。
     */
    public static String randomAlphanumeric() {
        String text = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            int idx = random.nextInt(text.length());
            buf.append(text.charAt(idx));
        }

        return buf.toString();
    }

    public static String utf8String(byte[] value) {
        String result = "";

        if (value != null) {
            try {
                result = new String(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        return result;
    }

    /**
     * 指定された文字列が null または 空文字列か調べる。
     * <p>
     * 「空文字列」は、空白 (半角空白、半角タブ、全角空白) のみの文字列も含む。
     *
     * @param value 対象文字列。
     * @return 文字列が null または 空文字列の場合は {@code true} 。そうでない場合は {@code false} 。
     */
    public static boolean isBlank(String value) {
        if (value == null) {
            return true;
        }

        String trimed = value.replaceAll("^[ \t　]+", "");
        trimed = trimed.replaceAll("[ \t　]+$", "");

        return trimed.length() == 0;
    }

    /**
     * 指定された２つの文字列を大文字・小文字を区別せずに比較し、文字列が等しいか調べる。
     * <p>
     * 「空文字列」として扱われる (null を含む) 文字列の場合は等しいと判定される。
     *
     * @param data1 比較対象の文字列。
     * @param data2 比較対象の文字列。
     * @return 文字列が等しい（大文字・小文字の差異は無視する。空文字列も含む）場合は {@code true} 。そうでない場合は {@code false} 。
     */
    public static boolean equalsIgnoreCaseBlankSafe(String data1, String data2) {
        if (isBlank(data1) && isBlank(data2)) {
            return true;
        }
        if (isBlank(data1) && !isBlank(data2)) {
            return false;
        }
        if (!isBlank(data1) && isBlank(data2)) {
            return false;
        }

        return data1.equalsIgnoreCase(data2);
    }

    /**
     * 指定された２つの文字列を大文字・小文字を区別せずに比較し、文字列が等しいか調べる。
     * <p>
     * 「空文字列」として扱われる (null を含む) 文字列の場合は、等しいとみなさない。
     *
     * @param data1 比較対象の文字列。
     * @param data2 比較対象の文字列。
     * @return 文字列が等しい（大文字・小文字の差異は無視する）場合は {@code true} 。そうでない場合は {@code false} 。
     */
    public static boolean equalsIgnoreCaseNonBlank(String data1, String data2) {
        if (isBlank(data1)) {
            return false;
        }
        if (isBlank(data2)) {
            return false;
        }

        return data1.equalsIgnoreCase(data2);
    }

    /**
     * 10進数の文字列を数値に変換して返す。
     *
     * @param data 数値に変換する文字列。
     * @return 数値に変換された文字列。変換に失敗した場合は -1。
     */
    public static int parseDecimalOrMinusOne(String data) {
        int result = -1;

        try {
            result = Integer.valueOf(data);
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * 16進数の文字列を数値に変換して返す。
     *
     * @param data 数値に変換する文字列。
     * @return 数値に変換された文字列。変換に失敗した場合は -1。
     */
    public static int parseHexOrMinusOne(String data) {
        int result = -1;

        try {
            result = Integer.valueOf(data, 16);
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * 指定された数値を文字列に変換する。
     * <p>
     * 基本的に {@link Integer#toString(int)} と {@link Integer#toString()} をラップしただけの関数。
     *
     * @param value 文字列に変換する数値。
     * @return 指定された数値を表す文字列。
     */
    public static String intToString(int value) {
        return Integer.valueOf(value).toString();
    }

    /**
     * 文字列内の改行コードを \n に揃える。
     * <p>
     * \r\n を \n に置換して返す。
     *
     * @param data 処理対象文字列。
     * @return 改行コードが \n に揃えられた文字列。data が {@code null} の場合は {@code null} を返す。
     */
    public static String normalizeNewlines(String data) {
        if (data == null) {
            return null;
        }

        return data.replace("\r\n", "\n");
    }

    /**
     * 端末を識別する文字列 (ビルドのフィンガープリント) を返す。コンテキストを持たない処理 (書籍エンジンとの相互認証) が使う。
     *
     * @return 端末識別文字列。
     */
    public static String getDeviceId() {
        return android.os.Build.FINGERPRINT;
    }

    static {
        random = new SecureRandom();
    }

    /** Whether the string is null or has no characters. */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** Whether the two strings are equal; two nulls are equal. */
    public static boolean isEqual(String data1, String data2) {
        return data1 == null ? data2 == null : data1.equals(data2);
    }

    public static boolean equals(String data1, String data2) {
        return isEqual(data1, data2);
    }

    /** The decimal number in the string, or 0 when it isn't one. */
    public static int toInt(String data) {
        try {
            return Integer.parseInt(data);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
