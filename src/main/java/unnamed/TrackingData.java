/*
 * Mutable holder for a title, an author and a list of Details. Each Details has string fields that
 * start as empty or "0", plus its own events list.
 */
package unnamed;

import java.util.ArrayList;

public final class TrackingData {

    public final ArrayList<Details> items;
    public String title = "";
    public String author = "";

    public TrackingData() {
        this.items = new ArrayList<>();
    }

    public static final class Item {
        public String key = "";
        public String label = "";
    }

    public static final class Details {

        public String id = "";
        public String duration = "0";
        public String timestamp = String.valueOf(0);
        public String host = "";
        public String path = "";
        public String interval = "0";

        /**
         * A raw ArrayList, so its element type is not checked at compile time.
         */
        public final ArrayList events;

        public Details() {
            events = new ArrayList<>();
        }

    }
}
