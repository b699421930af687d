/*
 * A List adding raw element access, an unmodifiable view and LazyState listener attachment.
 */
package unnamed;

import java.util.List;

public interface RawList extends List {
    Object getRaw(int idx);

    List<?> getUnderlyingElements();

    RawList getUnmodifiableView();

    void attachListener(LazyState state);
}
