package unnamed;

/**
 * Options the SMIL (media overlay) importer is opened with.
 */
public final class SmilOpenOptions {
    public int channel;
    public int mode;
}
