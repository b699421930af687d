package unnamed;

import java.util.List;

public class ListUtils {
	/**
	 * The element n places from the end of list: 1 gives the last one.
	 */
	public static Object getElement(int n, List<?> list) {
		return list.get(list.size() - n);
	}
}
