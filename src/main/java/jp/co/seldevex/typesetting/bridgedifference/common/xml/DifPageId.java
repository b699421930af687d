/*
 * Pairs a page id with a link type, both strings that start empty and are stored exactly as given.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * One target page of a page link.
 */
public class DifPageId {

	private String _pageId = "";
	private String _linkType = "";

	public String getPageId() {
		return _pageId;
	}

	public void setPageId(String pageId) {
		this._pageId = pageId;
	}

	public String getLinkType() {
		return _linkType;
	}

	public void setLinkType(String linkType) {
		this._linkType = linkType;
	}

}
