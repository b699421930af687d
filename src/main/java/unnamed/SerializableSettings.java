/*
 * Java-serializable pair of a label string and an int version.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableSettings implements Serializable {
    public String label;
    public int version;
}
