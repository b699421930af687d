package unnamed;

/** The kind of the active network connection. */
public enum NetworkType {
    NONE,
    WIFI,
    MOBILE,
    OTHER
}
