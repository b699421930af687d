package unnamed;

/** Text constants of the XML writers. */
public final class XmlWriterConstants {
    public static final String NEWLINE = "\n";
    public static final String SEPARATOR = NEWLINE;
}
