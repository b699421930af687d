/*
 * List interface whose elements are all of one enum type.
 */
package unnamed;

import java.util.List;

public interface EnumList<E extends Enum<E>> extends List<E> {
}
