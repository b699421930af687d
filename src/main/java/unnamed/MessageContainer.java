/*
 * Mutable message holder whose name, type and data all start out null.
 */
package unnamed;

public interface MessageContainer {
    public static final class Message {
        public byte[][] data = null;
        public String name = null;
        public String type = null;
    }
}
