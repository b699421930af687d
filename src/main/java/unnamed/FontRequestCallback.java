/*
 * Callback for a font request: one method receives the retrieved typeface and whether it resolved
 * synchronously, the other an int failure code.
 */
package unnamed;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class FontRequestCallback {
    public abstract void onFontRetrieved(Typeface typeface, boolean resolvedSynchronously);

    public abstract void onRequestFailed(int i);
}
