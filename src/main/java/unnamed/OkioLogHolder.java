/*
 * Loading the class fetches the okio.Okio logger; DEFAULT_VALUE is always 0.
 */
package unnamed;

import java.util.logging.Logger;

public final class OkioLogHolder {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        Logger.getLogger("okio.Okio");
    }
}
