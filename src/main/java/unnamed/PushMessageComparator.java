package unnamed;

import java.util.Comparator;

/** Orders push messages newest first by delivery date ("yyyy/MM/dd HH:mm:ss" sorts as text). */
public final class PushMessageComparator implements Comparator<PushMessage> {
    @Override
    public int compare(PushMessage a, PushMessage b) {
        return String.valueOf(b.deliveryDate).compareTo(String.valueOf(a.deliveryDate));
    }
}
