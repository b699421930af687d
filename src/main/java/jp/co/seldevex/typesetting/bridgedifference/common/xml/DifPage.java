/*
 * Gathers the data for a single page: int flags such as construct direction, ruby display, white
 * page and layout blank; background, link and text colours as DifRgb values; title, nombre,
 * navigation and offset strings; percent and landscape and portrait positions; a DifArea; and
 * eight lists of bookmarks, markers, page links, hyperlinks, pop-up views, movie views, sounds and
 * invalid links. Every field starts as an empty string, 0, a new object or a new empty list, so
 * getters return non-null values until a setter is given null. Getters hand out the stored objects
 * and setters replace references without copying or validation.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is for dif page.
 */
public class DifPage {
    
    /** holds construct direction */
    private int _constructDirection = 0;
    /** holds show ruby */
    private int _showRuby = 0;
    /** holds background color */
    private DifRgb _backGroundColor = new DifRgb();
    /** holds link color */
    private DifRgb _linkColor = new DifRgb();
    /** holds text color */
    private DifRgb _textColor = new DifRgb();
    /** holds background image */
    private String _backGroundImage = "";
    /** holds nombre */
    private String _nombre = "";
    /** holds chapter */
    private int _chapter = 0;
    /** holds is white page */
    private int _isWhitePage = 0;
    /** holds is layout blank */
    private int _isLayoutBlank = 0;
    /** holds title */
    private String _title = "";
    /** holds offset */
    private String _offset = "";
    /** holds prev */
    private String _prev = "";
    /** holds next */
    private String _next = "";
    /** holds start offset */
    private String _startOffset = "";
    /** holds end offset */
    private String _endOffset = "";
    /** holds parcent */
    private int _percent = 0;
    /** holds landscape position */
    private int _landscapePosition = 0;
    /** holds portrait position */
    private int _portraitPosition = 0;
    /** holds notes */
    private String _notes = "";
    /** holds area */
    private DifArea _area = new DifArea();
    /** holds book mark info group */
    private List<DifBookMark> _bookMarkInfo = new ArrayList<DifBookMark>();
    /** holds marker info group(record) */
    private List<DifMarker> _markerInfo = new ArrayList<DifMarker>();
    /** holds page link group */
    private List<DifPageLink> _pageLink = new ArrayList<DifPageLink>();
    /** holds hyper link group */
    private List<DifHyperLink> _hyperLink = new ArrayList<DifHyperLink>();
    /** holds pop up view group */
    private List<DifPopUpView> _popUpView = new ArrayList<DifPopUpView>();
    /** holds movie view group */
    private List<DifMovieView> _movieView = new ArrayList<DifMovieView>();
    /** holds sounds group */
    private List<DifSounds> _sounds = new ArrayList<DifSounds>();
    /** holds invalid link group */
    private List<DifInvalidLink> _invalidLink = new ArrayList<DifInvalidLink>();
    /**
     * Returns the page's own DifArea, so edits through the result change the page; setArea swaps
     * in a different instance.
     */
    public DifArea getArea() {
		return _area;
	}
	/**
	 * The three colour getters return separate DifRgb objects created for each page, so changing
	 * one colour does not affect the others.
	 */
	public DifRgb getBackGroundColor() {
		return _backGroundColor;
	}
	public String getBackGroundImage() {
		return _backGroundImage;
	}
	/**
	 * Like the other seven list getters, returns the live list: items added to it become part of
	 * the page without any setter call.
	 */
	public List<DifBookMark> getBookMarkInfo() {
		return _bookMarkInfo;
	}
	public int getChapter() {
		return _chapter;
	}
	public int getConstructDirection() {
		return _constructDirection;
	}
	public String getEndOffset() {
		return _endOffset;
	}
	public List<DifHyperLink> getHyperLink() {
		return _hyperLink;
	}
	public List<DifInvalidLink> getInvalidLink() {
		return _invalidLink;
	}
	/**
	 * Returns the int flag as stored; nothing here restricts it to 0 or 1.
	 */
	public int getIsLayoutBlank() {
		return _isLayoutBlank;
	}
	public int getIsWhitePage() {
		return _isWhitePage;
	}
	/**
	 * Landscape and portrait positions are kept as two separate ints and are set independently.
	 */
	public int getLandscapePosition() {
		return _landscapePosition;
	}
	public DifRgb getLinkColor() {
		return _linkColor;
	}
	public List<DifMarker> getMarkerInfo() {
		return _markerInfo;
	}
	public List<DifMovieView> getMovieView() {
		return _movieView;
	}
	/**
	 * Prev and next are plain strings set independently; nothing here links them to other DifPage
	 * objects.
	 */
	public String getNext() {
		return _next;
	}
	public String getNombre() {
		return _nombre;
	}
	public String getOffset() {
		return _offset;
	}
	public List<DifPageLink> getPageLink() {
		return _pageLink;
	}
	/**
	 * Percent is an int with no range check in this class.
	 */
	public int getPercent() {
		return _percent;
	}
	public List<DifPopUpView> getPopUpView() {
		return _popUpView;
	}
	public int getPortraitPosition() {
		return _portraitPosition;
	}
	public String getPrev() {
		return _prev;
	}
	public int getShowRuby() {
		return _showRuby;
	}
	public List<DifSounds> getSounds() {
		return _sounds;
	}
	/**
	 * Start and end offsets are strings with no format or order check between them.
	 */
	public String getStartOffset() {
		return _startOffset;
	}
	public DifRgb getTextColor() {
		return _textColor;
	}
	public String getTitle() {
		return _title;
	}
	/**
	 * Unlike the other getters this one has no get prefix; it returns the value written by
	 * setNotes.
	 */
	public String notes() {
		return _notes;
	}
	/**
	 * Setters store the reference as given; passing null makes the matching getter return null.
	 */
	public void setArea(DifArea _area) {
		this._area = _area;
	}
	public void setBackGroundColor(DifRgb _backGroundColor) {
		this._backGroundColor = _backGroundColor;
	}
	public void setBackGroundImage(String _backGroundImage) {
		this._backGroundImage = _backGroundImage;
	}
	/**
	 * Replacing a list detaches any list obtained earlier from getBookMarkInfo, so later changes
	 * to that old list no longer affect the page.
	 */
	public void setBookMarkInfo(List<DifBookMark> _bookMarkInfo) {
		this._bookMarkInfo = _bookMarkInfo;
	}
	public void setChapter(int _chapter) {
		this._chapter = _chapter;
	}
	public void setConstructDirection(int _constructDirection) {
		this._constructDirection = _constructDirection;
	}
	public void setEndOffset(String _endOffset) {
		this._endOffset = _endOffset;
	}
	public void setHyperLink(List<DifHyperLink> _hyperLink) {
		this._hyperLink = _hyperLink;
	}
	public void setInvalidLink(List<DifInvalidLink> _invalidLink) {
		this._invalidLink = _invalidLink;
	}
	public void setIsLayoutBlank(int _isLayoutBlank) {
		this._isLayoutBlank = _isLayoutBlank;
	}
	public void setIsWhitePage(int _isWhitePage) {
		this._isWhitePage = _isWhitePage;
	}
	public void setLandscapePosition(int _landscapePosition) {
		this._landscapePosition = _landscapePosition;
	}
	public void setLinkColor(DifRgb _linkColor) {
		this._linkColor = _linkColor;
	}
	/**
	 * The list passed in is kept, not copied, so the caller and the page share it afterwards.
	 */
	public void setMarkerInfo(List<DifMarker> _markerInfo) {
		this._markerInfo = _markerInfo;
	}
	public void setMovieView(List<DifMovieView> _movieView) {
		this._movieView = _movieView;
	}
	public void setNext(String _next) {
		this._next = _next;
	}
	public void setNombre(String _nombre) {
		this._nombre = _nombre;
	}
	public void setNotes(String _notes) {
		this._notes = _notes;
	}
	public void setOffset(String _offset) {
		this._offset = _offset;
	}
	public void setPageLink(List<DifPageLink> _pageLink) {
		this._pageLink = _pageLink;
	}
	public void setPercent(int _percent) {
		this._percent = _percent;
	}
	public void setPopUpView(List<DifPopUpView> _popUpView) {
		this._popUpView = _popUpView;
	}
	public void setPortraitPosition(int _portraitPosition) {
		this._portraitPosition = _portraitPosition;
	}
	public void setPrev(String _prev) {
		this._prev = _prev;
	}
	public void setShowRuby(int _showRuby) {
		this._showRuby = _showRuby;
	}
	public void setSounds(List<DifSounds> _sounds) {
		this._sounds = _sounds;
	}
	public void setStartOffset(String _startOffset) {
		this._startOffset = _startOffset;
	}
	public void setTextColor(DifRgb _textColor) {
		this._textColor = _textColor;
	}
	public void setTitle(String _title) {
		this._title = _title;
	}
}
