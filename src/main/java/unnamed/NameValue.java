package unnamed;

/**
 * One attribute of a converted tag: its name and value.
 */
public final class NameValue {
    public final String name;
    public String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
