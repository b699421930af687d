/*
 * Two view modes, THUMBNAIL and LINE, carrying codes 0 and 1.
 */
package unnamed;

public enum ViewMode {
    THUMBNAIL(0),
    LINE(1);
    
    public final int code;

    ViewMode(int i) {
        this.code = i;
    }
}
