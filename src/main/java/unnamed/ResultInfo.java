/*
 * Plain holders for a result entry: key, label, value and items, plus a builder whose fields all
 * start as empty strings.
 */
package unnamed;

import java.util.ArrayList;

public final class ResultInfo {
    public String key;
    public String label;
    public String value;
    public ArrayList items;

    public static final class Builder {
        public String key;
        public String label;
        public String value;
        /**
         * Unlike the outer class, the builder keeps items as a String, not a list.
         */
        public String items;

        public Builder() {
            this.key = "";
            this.label = "";
            this.value = "";
            this.items = "";
        }
    }
}
