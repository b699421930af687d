package unnamed;

import java.util.ArrayList;

/**
 * One page of the store's continuation list: the header fields and the books. totalCount and
 * fetchedCount are the answer's totalPage and displayPage, so paging goes on while pages remain.
 */
public final class ContinuationListResponse {
	public final String appVersion;
	public final String code;
	public final ArrayList<Book> items;
	public final String totalCount;
	public final String fetchedCount;
	public final String displayCount;
	public final String syncDate;

	public ContinuationListResponse(String appVersion, String code, ArrayList<Book> items, String totalCount, String fetchedCount,
			String displayCount, String syncDate) {
		this.appVersion = appVersion;
		this.code = code;
		this.items = items;
		this.totalCount = totalCount;
		this.fetchedCount = fetchedCount;
		this.displayCount = displayCount;
		this.syncDate = syncDate;
	}
}
