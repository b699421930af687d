/*
 * Shared fixed settings: a 300000 ms (five minute) timeout, two retries as both the maximum and
 * the default, and the Japanese locale.
 */
package jp.co.dalvozo.mcbook;

import java.util.Locale;

public final class Constants {
    public static final Integer defaultRetries;
    public static final Long timeoutMillis = 300000L;
    public static final Integer maxRetries = 2;
    public static final Locale locale = Locale.JAPANESE;

    static {
        defaultRetries = maxRetries;
    }
}
