package jp.co.seldevex.typesetting.bridgedifference.common.xml;

import unnamed.StringUtils;
import unnamed.XmlUtils;

/**
 * Book-level metadata read from XML. Fields keep their defaults until parse overwrites them.
 */
public class DifBookMeta {

	/**
	 * Returned by parse for any failure. parse returns 0 on success.
	 */
	private static final int ERROR_0100 = 0x1000;

	/** holds head */
    private DifHeader _header = new DifHeader();
    /** holds footer */
    private String _footer = "";
    /** holds content type */
    private int _contentType = 1;
    /** holds bind position */
    private DifBindPosition _bindPosition = new DifBindPosition();
    /** holds expansion */
    private DifExpansion _expansion = new DifExpansion();
    /** holds blank color */
    private String _blankColor = "";
    /** holds back ground color */
    private String _backGroundColor = "";
    /** holds orientation */
    private int _orientation = 3;
    /** holds is search able */
    private int _isSearchable = 0;
    /** holds is chapter jump */
    private int _isChapterJump = 0;
    /** holds is un display rich area */
    private int _isUnDisplayRichArea = 0;
    /** holds message */
    private String _message = "";
    /** holds title */
    private String _title = "";
    /** holds creator */
    private String _creator = "";
    /** holds publisher */
    private String _publisher = "";
    /** holds version */
    private DifVersion _version = new DifVersion();
    
    /**
     * @return Returns the backGroundColor.
     */
    public String getBackGroundColor() {
        return _backGroundColor;
    }
    /**
     * @return Returns the bindPosition.
     */
    public DifBindPosition getBindPosition() {
        return _bindPosition;
    }
    /**
     * @return Returns the blankColor.
     */
    public String getBlankColor() {
        return _blankColor;
    }
    /**
     * @return Returns the contentType.
     */
    public int getContentType() {
        return _contentType;
    }
    /**
     * @return Returns the creator.
     */
    public String getCreator() {
        return _creator;
    }
    /**
     * @return Returns the expansion.
     */
    public DifExpansion getExpansion() {
        return _expansion;
    }
    /**
     * @return Returns the footer.
     */
    public String getFooter() {
        return _footer;
    }
    /**
     * @return Returns the header.
     */
    public DifHeader getHeader() {
        return _header;
    }
    /**
     * @return Returns the isChapterJump.
     */
    public int isChapterJump() {
        // These flags are ints as read from the XML, not booleans. They default to 0.
        return _isChapterJump;
    }
    /**
     * @return Returns the isSearchable.
     */
    public int isSearchable() {
        return _isSearchable;
    }
    /**
     * @return Returns the isUnDisplayRichArea.
     */
    public int isUnDisplayRichArea() {
        return _isUnDisplayRichArea;
    }
    /**
     * @return Returns the message.
     */
    public String getMessage() {
        return _message;
    }
    /**
     * @return Returns the orientation.
     */
    public int getOrientation() {
        // Defaults to 3 when the XML has no non-blank orientation.
        return _orientation;
    }
    /**
     * @return Returns the publisher.
     */
    public String getPublisher() {
        return _publisher;
    }
    /**
     * @return Returns the title.
     */
    public String getTitle() {
        return _title;
    }
    /**
     * @return Returns the version.
     */
    public DifVersion getVersion() {
        return _version;
    }
    
    /**
     * parses the specified XML data into this object.
     * 
     * @param xml String to process the analysis target of the XML. 
     * @return Error code.
     */
    public int parse(String xml) {
    	// Any Throwable, including a NumberFormatException from a malformed number, yields
    	// ERROR_0100. Fields assigned before the failure keep their new values, so the object can
    	// be left partly updated.
    	try {
			org.w3c.dom.Element root = XmlUtils.parseDocument(xml);

			// Parse the "header" element
			org.w3c.dom.Element header = XmlUtils.getChildElement(root, "header");
			String version = XmlUtils.getChildText(header, "version");
			// Numeric children are parsed only when not blank. An absent or blank value keeps the
			// current value, for example contentType 1 or orientation 3.
			if (!StringUtils.isBlank(version)) {
				// The header version is parsed as a float, so "1.5" is accepted.
				this._header.setVersion(Float.parseFloat(version));
			}
			String type = XmlUtils.getChildText(header, "type");
			if (!StringUtils.isBlank(type)) {
				this._header.setType(Integer.parseInt(type));
			}
			
			
			// Parse the "body" element
			org.w3c.dom.Element body = XmlUtils.getChildElement(root, "body");
			// String fields are assigned without a blank check, so whatever getChildText returns
			// replaces the "" default.
			this._footer = XmlUtils.getChildText(body, "footer");
			String contentType = XmlUtils.getChildText(body, "contentType");
			if (!StringUtils.isBlank(contentType)) {
				this._contentType = Integer.parseInt(contentType);
			}
			org.w3c.dom.Element bindPosition = XmlUtils.getChildElement(body, "bindPosition");
			String flag = XmlUtils.getChildText(bindPosition, "flag");
			if (!StringUtils.isBlank(flag)) {
			    this._bindPosition.setFlag(Integer.parseInt(flag));
			}
			String value = XmlUtils.getChildText(bindPosition, "value");
			if (!StringUtils.isBlank(value)) {
			this._bindPosition.setValue(Integer.parseInt(value));
			}
			org.w3c.dom.Element expansion = XmlUtils.getChildElement(body, "expansion");
			String eflag = XmlUtils.getChildText(expansion, "flag");
			if (!StringUtils.isBlank(eflag)) {
				this._expansion.setFlag(Integer.parseInt(eflag));
			}
			String evalue = XmlUtils.getChildText(expansion, "value");
			if (!StringUtils.isBlank(evalue)) {
				// The expansion value is a float, while the bind position value is an int.
				this._expansion.setValue(Float.parseFloat(evalue));
			}
			this._message = XmlUtils.getChildText(body, "message");
			this._title = XmlUtils.getChildText(body, "title");
			this._creator = XmlUtils.getChildText(body, "creator");
			this._publisher = XmlUtils.getChildText(body, "publisher");
			this._blankColor = XmlUtils.getChildText(body, "blankColor");
			// The XML element name is "backgroundColor", with a lowercase g.
			this._backGroundColor = XmlUtils.getChildText(body, "backgroundColor");
			String orientation = XmlUtils.getChildText(body, "orientation");
			if (!StringUtils.isBlank(orientation)) {
			    this._orientation = Integer.parseInt(orientation);
			}
			String isSearchable = XmlUtils.getChildText(body, "isSearchable");
			if (!StringUtils.isBlank(isSearchable)) {
			    this._isSearchable = Integer.parseInt(isSearchable);
			}
			String isChapterJump = XmlUtils.getChildText(body, "isChapterJump");
			if (!StringUtils.isBlank(isChapterJump)) {
			    this._isChapterJump = Integer.parseInt(isChapterJump);
			}

			// The XML element name is "isUndisplayRichArea", with a lowercase d, unlike the field
			// name.
			String isUnDisplayRichArea = XmlUtils.getChildText(body, "isUndisplayRichArea");
			if (!StringUtils.isBlank(isUnDisplayRichArea)) {
				this._isUnDisplayRichArea = Integer.parseInt(isUnDisplayRichArea);
			}

			org.w3c.dom.Element versionElement = XmlUtils.getChildElement(body, "version");
			String major = XmlUtils.getChildText(versionElement, "major");
			if (!StringUtils.isBlank(major)) {
			    this._version.setMajor(Integer.parseInt(major));
			}
			String minor = XmlUtils.getChildText(versionElement, "minor");
			if (!StringUtils.isBlank(minor)) {
			    this._version.setMinor(Integer.parseInt(minor));
			}
			String release = XmlUtils.getChildText(versionElement, "release");
			if (!StringUtils.isBlank(release)) {
			    this._version.setRelease(Integer.parseInt(release));
			}
			String build = XmlUtils.getChildText(versionElement, "build");
			if (!StringUtils.isBlank(build)) {
			    this._version.setBuild(Integer.parseInt(build));
			}
			String releaseDate = XmlUtils.getChildText(versionElement, "releaseDate");
			if (!StringUtils.isBlank(releaseDate)) {
			    this._version.setReleaseDate(releaseDate);
			}
		}
		catch (Throwable e) {
			// error
		    return ERROR_0100;
		}
		return 0;
	}
}
