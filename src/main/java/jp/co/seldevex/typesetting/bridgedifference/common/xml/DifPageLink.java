/*
 * A DifBaseLink subtype carrying a list of DifPageId values; the getter returns the stored list
 * itself and the setter replaces it.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.xml;

import java.util.ArrayList;
import java.util.List;

public class DifPageLink extends DifBaseLink {
    
    /** holds page ids */
    private List<DifPageId> _pageIds = new ArrayList<DifPageId>();

	public List<DifPageId> getPageIds() {
		return _pageIds;
	}

	public void setPageIds(List<DifPageId> pageIds) {
		this._pageIds = pageIds;
	}
    
    

}
