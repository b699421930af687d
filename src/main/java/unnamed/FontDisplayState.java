package unnamed;

/** Whether the font download guide is still to be shown (UNHIDE) or has been viewed (VIEW). */
public enum FontDisplayState {
    UNHIDE,
    VIEW
}
