/*
 * Turns one page-metadata XML string into a DifHeader and a single DifPage carrying lists of link
 * and media areas. parse is the entry point: it clears the page list, reads the header and the
 * body's first page element, then calls the private set* readers. Each reader builds one list from
 * same-named children of the body and hands it to the page. Readers that copy the page offset into
 * each item rely on parse having set that offset first. Any exception ends the parse with
 * ERROR_0100 and no page added.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import unnamed.StringUtils;
import unnamed.XmlUtils;
import unnamed.XmlUtils.Entry;

public class DifPageMeta {
    /**
     * Return code of parse when anything throws; it is 256 in decimal, while 0 means success.
     */
    private static final int ERROR_0100 = 0x100;
    /**
     * Shared across calls: parse never replaces or resets it, so a header attribute absent from a
     * later document keeps the value from an earlier parse.
     */
    private DifHeader _header = new DifHeader();
    /**
     * After parse returns, this holds one page on success and none on failure, because the page is
     * added as the last step of the try block.
     */
    private List<DifPage> _pageList = new ArrayList<DifPage>();

    /**
     * Builds one DifHyperLink per hyperLink child of e, in document order, and replaces the page's
     * hyperlink list with the result, which is empty when there are no such children. A blank
     * attribute leaves the matching setter uncalled, so the link keeps its default; non-blank
     * values are trimmed first.
     */
    private void setHyperLink(DifPage page, Element e) {
        List<DifHyperLink> hyperLinks = new ArrayList<DifHyperLink>();
        for (Element ee : XmlUtils.getChildElements(e, "hyperLink")) {
            DifHyperLink hyperLink = new DifHyperLink();
            // Copies the page's offset string, so parse must set it before this runs; otherwise
            // each link receives whatever the page held by default.
            hyperLink.setOffset(page.getOffset());
            String _areaColor = XmlUtils.getAttribute(ee, "areaColor");
            if (!StringUtils.isBlank(_areaColor)) {
                hyperLink.setAreaColor(_areaColor.trim());
            }
            String _id = XmlUtils.getAttribute(ee, "id");
            if (!StringUtils.isBlank(_id)) {
                hyperLink.setId(_id.trim());
            }
            List<DifPath> paths = new ArrayList<DifPath>();
            // Only the type attribute is requested for each path child; each returned entry then
            // carries the element text plus that attribute.
            List<String> attrNames = new ArrayList<String>();
            attrNames.add("type");
            for (Entry entry : XmlUtils.getEntries(ee, "path", attrNames)) {
                DifPath path = new DifPath();
                String _path = entry.text;
                if (!StringUtils.isBlank(_path)) {
                    path.setPath(_path.trim());
                }
                String _type = entry.getAttribute("type");
                if (!StringUtils.isBlank(_type)) {
                    path.setType(_type.trim());
                }
                // One DifPath is added per entry even when both text and type are blank.
                paths.add(path);
            }
            hyperLink.setPaths(paths);
            String _target = XmlUtils.getAttribute(ee, "target");
            if (!StringUtils.isBlank(_target)) {
                hyperLink.setTarget(_target.trim());
            }
            DifRect rect = new DifRect();
            // Only the first rect child is read and extra ones are ignored; with none, the link
            // still gets a fresh DifRect holding its defaults.
            List<Element> eArray = XmlUtils.getChildElements(ee, "rect");
            if (eArray.size() > 0) {
                Element eee = eArray.get(0);
                String sX = XmlUtils.getAttribute(eee, "x");
                if (!StringUtils.isBlank(sX)) {
                    // Example: x=" 12.5 " is trimmed and stored as 12.5; a non-numeric value
                    // throws NumberFormatException, which escapes to parse and fails the whole
                    // document.
                    rect.setX(Double.parseDouble(sX.trim()));
                }
                String sY = XmlUtils.getAttribute(eee, "y");
                if (!StringUtils.isBlank(sY)) {
                    rect.setY(Double.parseDouble(sY.trim()));
                }
                // The local names are crossed, but the h attribute still goes to setH and w to
                // setW.
                String sW = XmlUtils.getAttribute(eee, "h");
                if (!StringUtils.isBlank(sW)) {
                    rect.setH(Double.parseDouble(sW.trim()));
                }
                String sH = XmlUtils.getAttribute(eee, "w");
                if (!StringUtils.isBlank(sH)) {
                    rect.setW(Double.parseDouble(sH.trim()));
                }
            }
            hyperLink.setRect(rect);
            hyperLinks.add(hyperLink);
        }
        page.setHyperLink(hyperLinks);
    }

    /**
     * Works like setHyperLink, but the links are DifInvalidLink instances. They take no page
     * offset and read no paths.
     */
    private void setInvalidLink(DifPage page, Element e) {
        List<DifInvalidLink> invalidLink = new ArrayList<DifInvalidLink>();
        for (Element ee : XmlUtils.getChildElements(e, "invalidLink")) {
            DifInvalidLink link = new DifInvalidLink();
            String _areaColor = XmlUtils.getAttribute(ee, "areaColor");
            if (!StringUtils.isBlank(_areaColor)) {
                link.setAreaColor(_areaColor.trim());
            }
            String _id = XmlUtils.getAttribute(ee, "id");
            if (!StringUtils.isBlank(_id)) {
                link.setId(_id.trim());
            }
            // Same first-rect-only rule as setHyperLink, with h sent to setH and w to setW.
            DifRect rect = new DifRect();
            List<Element> eArray = XmlUtils.getChildElements(ee, "rect");
            if (eArray.size() > 0) {
                Element eee = eArray.get(0);
                String sX = XmlUtils.getAttribute(eee, "x");
                if (!StringUtils.isBlank(sX)) {
                    rect.setX(Double.parseDouble(sX.trim()));
                }
                String sY = XmlUtils.getAttribute(eee, "y");
                if (!StringUtils.isBlank(sY)) {
                    rect.setY(Double.parseDouble(sY.trim()));
                }
                String sW = XmlUtils.getAttribute(eee, "h");
                if (!StringUtils.isBlank(sW)) {
                    rect.setH(Double.parseDouble(sW.trim()));
                }
                String sH = XmlUtils.getAttribute(eee, "w");
                if (!StringUtils.isBlank(sH)) {
                    rect.setW(Double.parseDouble(sH.trim()));
                }
            }
            link.setRect(rect);
            invalidLink.add(link);
        }
        // The page's list is replaced even when there are no invalidLink children, leaving it
        // empty.
        page.setInvalidLink(invalidLink);
    }

    /**
     * Builds one DifMovieView per movieView child of e, copying the page offset and reading the
     * delivery type, play type and mode, the paths with their unplayDevice attribute, the first
     * rect and the unplaymessage attribute.
     */
    private void setMovieView(DifPage page, Element e) {
        List<DifMovieView> movieView = new ArrayList<DifMovieView>();
        for (Element ee : XmlUtils.getChildElements(e, "movieView")) {
            DifMovieView view = new DifMovieView();
            view.setOffset(page.getOffset());
            String _areaColor = XmlUtils.getAttribute(ee, "areaColor");
            if (!StringUtils.isBlank(_areaColor)) {
                view.setAreaColor(_areaColor.trim());
            }
            String _id = XmlUtils.getAttribute(ee, "id");
            if (!StringUtils.isBlank(_id)) {
                view.setId(_id.trim());
            }
            String _deliveryType = XmlUtils.getAttribute(ee, "deliveryType");
            if (!StringUtils.isBlank(_deliveryType)) {
                view.setDeliveryType(_deliveryType.trim());
            }
            String _playType = XmlUtils.getAttribute(ee, "playType");
            if (!StringUtils.isBlank(_playType)) {
                view.setPlayType(_playType.trim());
            }
            String _mode = XmlUtils.getAttribute(ee, "mode");
            if (!StringUtils.isBlank(_mode)) {
                view.setMode(_mode.trim());
            }
            List<DifPath> paths = new ArrayList<DifPath>();
            List<String> attrNames = new ArrayList<String>();
            // Each path child contributes its text and its unplayDevice attribute; a path with
            // neither set is still added.
            attrNames.add("unplayDevice");
            for (Entry entry : XmlUtils.getEntries(ee, "path", attrNames)) {
                DifPath path = new DifPath();
                String _path = entry.text;
                if (!StringUtils.isBlank(_path)) {
                    path.setPath(_path.trim());
                }
                String _unplayDevice = entry.getAttribute("unplayDevice");
                if (!StringUtils.isBlank(_unplayDevice)) {
                    path.setUnplayDevice(_unplayDevice.trim());
                }
                paths.add(path);
            }
            view.setPaths(paths);
            DifRect rect = new DifRect();
            List<Element> eArray = XmlUtils.getChildElements(ee, "rect");
            if (eArray.size() > 0) {
                Element eee = eArray.get(0);
                String sX = XmlUtils.getAttribute(eee, "x");
                if (!StringUtils.isBlank(sX)) {
                    rect.setX(Double.parseDouble(sX.trim()));
                }
                String sY = XmlUtils.getAttribute(eee, "y");
                if (!StringUtils.isBlank(sY)) {
                    rect.setY(Double.parseDouble(sY.trim()));
                }
                String sW = XmlUtils.getAttribute(eee, "h");
                if (!StringUtils.isBlank(sW)) {
                    rect.setH(Double.parseDouble(sW.trim()));
                }
                String sH = XmlUtils.getAttribute(eee, "w");
                if (!StringUtils.isBlank(sH)) {
                    rect.setW(Double.parseDouble(sH.trim()));
                }
            }
            view.setRect(rect);
            // XML attribute names are case-sensitive, so only the all-lower-case spelling
            // unplaymessage is read.
            String _unplaymessage = XmlUtils.getAttribute(ee, "unplaymessage");
            if (!StringUtils.isBlank(_unplaymessage)) {
                view.setUnplaymessage(_unplaymessage.trim());
            }
            movieView.add(view);
        }
        page.setMovieView(movieView);
    }

    /**
     * Builds one DifPageLink per pageLink child of e, with the page offset, the first rect and a
     * list of DifPageId values taken from its pageId children instead of paths.
     */
    private void setPageLink(DifPage page, Element e) {
        List<DifPageLink> links = new ArrayList<DifPageLink>();
        for (Element ee : XmlUtils.getChildElements(e, "pageLink")) {
            DifPageLink link = new DifPageLink();
            link.setOffset(page.getOffset());
            String _areaColor = XmlUtils.getAttribute(ee, "areaColor");
            if (!StringUtils.isBlank(_areaColor)) {
                link.setAreaColor(_areaColor.trim());
            }
            String _id = XmlUtils.getAttribute(ee, "id");
            if (!StringUtils.isBlank(_id)) {
                link.setId(_id.trim());
            }
            DifRect rect = new DifRect();
            List<Element> eArray = XmlUtils.getChildElements(ee, "rect");
            if (eArray.size() > 0) {
                Element eee = eArray.get(0);
                String sX = XmlUtils.getAttribute(eee, "x");
                if (!StringUtils.isBlank(sX)) {
                    rect.setX(Double.parseDouble(sX.trim()));
                }
                String sY = XmlUtils.getAttribute(eee, "y");
                if (!StringUtils.isBlank(sY)) {
                    rect.setY(Double.parseDouble(sY.trim()));
                }
                String sW = XmlUtils.getAttribute(eee, "h");
                if (!StringUtils.isBlank(sW)) {
                    rect.setH(Double.parseDouble(sW.trim()));
                }
                String sH = XmlUtils.getAttribute(eee, "w");
                if (!StringUtils.isBlank(sH)) {
                    rect.setW(Double.parseDouble(sH.trim()));
                }
            }
            link.setRect(rect);
            List<DifPageId> pageIds = new ArrayList<DifPageId>();
            List<String> attrNames = new ArrayList<String>();
            attrNames.add("linkType");
            // Example: <pageId linkType=" next "> p12 </pageId> yields pageId "p12" and linkType
            // "next" after trimming.
            for (Entry entry : XmlUtils.getEntries(ee, "pageId", attrNames)) {
                DifPageId pageId = new DifPageId();
                String _pageId = entry.text;
                if (!StringUtils.isBlank(_pageId)) {
                    pageId.setPageId(_pageId.trim());
                }
                String _linkType = entry.getAttribute("linkType");
                if (!StringUtils.isBlank(_linkType)) {
                    pageId.setLinkType(_linkType.trim());
                }
                pageIds.add(pageId);
            }
            link.setPageIds(pageIds);
            links.add(link);
        }
        page.setPageLink(links);
    }

    /**
     * Builds one DifPopUpView per popUpView child of e, with the page offset, its paths and the
     * first rect.
     */
    private void setPopUpView(DifPage page, Element e) {
        List<DifPopUpView> popUpView = new ArrayList<DifPopUpView>();
        for (Element ee : XmlUtils.getChildElements(e, "popUpView")) {
            DifPopUpView view = new DifPopUpView();
            view.setOffset(page.getOffset());
            String _areaColor = XmlUtils.getAttribute(ee, "areaColor");
            if (!StringUtils.isBlank(_areaColor)) {
                view.setAreaColor(_areaColor.trim());
            }
            String _id = XmlUtils.getAttribute(ee, "id");
            if (!StringUtils.isBlank(_id)) {
                view.setId(_id.trim());
            }
            List<DifPath> paths = new ArrayList<DifPath>();
            // The empty name list requests no attributes, so only each path's text is read.
            List<String> attrNames = new ArrayList<String>();
            for (Entry entry : XmlUtils.getEntries(ee, "path", attrNames)) {
                DifPath path = new DifPath();
                String _path = entry.text;
                if (!StringUtils.isBlank(_path)) {
                    path.setPath(_path.trim());
                }
                paths.add(path);
            }
            view.setPaths(paths);
            DifRect rect = new DifRect();
            List<Element> eArray = XmlUtils.getChildElements(ee, "rect");
            if (eArray.size() > 0) {
                Element eee = eArray.get(0);
                String sX = XmlUtils.getAttribute(eee, "x");
                if (!StringUtils.isBlank(sX)) {
                    rect.setX(Double.parseDouble(sX.trim()));
                }
                String sY = XmlUtils.getAttribute(eee, "y");
                if (!StringUtils.isBlank(sY)) {
                    rect.setY(Double.parseDouble(sY.trim()));
                }
                String sW = XmlUtils.getAttribute(eee, "h");
                if (!StringUtils.isBlank(sW)) {
                    rect.setH(Double.parseDouble(sW.trim()));
                }
                String sH = XmlUtils.getAttribute(eee, "w");
                if (!StringUtils.isBlank(sH)) {
                    rect.setW(Double.parseDouble(sH.trim()));
                }
            }
            view.setRect(rect);
            popUpView.add(view);
        }
        page.setPopUpView(popUpView);
    }

    /**
     * Builds one DifSounds per child named sounds. Only the play type is read among the type
     * fields, so deliveryType, icon and picon keep their empty-string defaults.
     */
    private void setSound(DifPage page, Element e) {
        List<DifSounds> sounds = new ArrayList<DifSounds>();
        for (Element ee : XmlUtils.getChildElements(e, "sounds")) {
            DifSounds sound = new DifSounds();
            sound.setOffset(page.getOffset());
            String _areaColor = XmlUtils.getAttribute(ee, "areaColor");
            if (!StringUtils.isBlank(_areaColor)) {
                sound.setAreaColor(_areaColor.trim());
            }
            String _id = XmlUtils.getAttribute(ee, "id");
            if (!StringUtils.isBlank(_id)) {
                sound.setId(_id.trim());
            }
            String _playType = XmlUtils.getAttribute(ee, "playType");
            if (!StringUtils.isBlank(_playType)) {
                sound.setPlayType(_playType.trim());
            }
            List<DifPath> paths = new ArrayList<DifPath>();
            List<String> attrNames = new ArrayList<String>();
            attrNames.add("unplayDevice");
            for (Entry entry : XmlUtils.getEntries(ee, "path", attrNames)) {
                DifPath path = new DifPath();
                String _path = entry.text;
                if (!StringUtils.isBlank(_path)) {
                    path.setPath(_path.trim());
                }
                String _unplayDevice = entry.getAttribute("unplayDevice");
                if (!StringUtils.isBlank(_unplayDevice)) {
                    path.setUnplayDevice(_unplayDevice.trim());
                }
                paths.add(path);
            }
            sound.setPaths(paths);
            DifRect rect = new DifRect();
            List<Element> eArray = XmlUtils.getChildElements(ee, "rect");
            if (eArray.size() > 0) {
                Element eee = eArray.get(0);
                String sX = XmlUtils.getAttribute(eee, "x");
                if (!StringUtils.isBlank(sX)) {
                    rect.setX(Double.parseDouble(sX.trim()));
                }
                String sY = XmlUtils.getAttribute(eee, "y");
                if (!StringUtils.isBlank(sY)) {
                    rect.setY(Double.parseDouble(sY.trim()));
                }
                String sW = XmlUtils.getAttribute(eee, "h");
                if (!StringUtils.isBlank(sW)) {
                    rect.setH(Double.parseDouble(sW.trim()));
                }
                String sH = XmlUtils.getAttribute(eee, "w");
                if (!StringUtils.isBlank(sH)) {
                    rect.setW(Double.parseDouble(sH.trim()));
                }
            }
            sound.setRect(rect);
            String _unplaymessage = XmlUtils.getAttribute(ee, "unplaymessage");
            if (!StringUtils.isBlank(_unplaymessage)) {
                sound.setUnplaymessage(_unplaymessage.trim());
            }
            sounds.add(sound);
        }
        page.setSounds(sounds);
    }

    /**
     * Returns the live list rather than a copy; the next parse clears and refills this same
     * object, so a caller holding it sees the change.
     */
    public List<DifPage> getPageList() {
        return _pageList;
    }

    /**
     * Returns 0 on success or ERROR_0100 on any Throwable, including XML errors and
     * NumberFormatException from numeric attributes. No exception reaches the caller.
     */
    public int parse(String strXML) {
        int rc = 0;
        try {
            // Cleared first, so a failed parse leaves the list empty rather than holding the
            // previous page.
            _pageList.clear();
            Element root = XmlUtils.parseDocument(strXML);
            Element eTmp;
            eTmp = XmlUtils.getChildElement(root, "header");
            String _version = XmlUtils.getAttribute(eTmp, "version");
            if (!StringUtils.isBlank(_version)) {
                _header.setVersion(Float.parseFloat(_version));
            }
            String _type = XmlUtils.getAttribute(eTmp, "type");
            if (!StringUtils.isBlank(_type)) {
                _header.setType(Integer.parseInt(_type));
            }
            Element eBody = XmlUtils.getChildElement(root, "body");
            // Only the first page child of body is read and later page elements are ignored, so
            // each document yields at most one DifPage.
            eTmp = XmlUtils.getChildElement(eBody, "page");
            DifPage difPage = new DifPage();
            String _chapter = XmlUtils.getAttribute(eTmp, "chapter");
            if (!StringUtils.isBlank(_chapter)) {
                difPage.setChapter(Integer.parseInt(_chapter.trim()));
            }
            String _isWhitePage = XmlUtils.getAttribute(eTmp, "isWhitePage");
            if (!StringUtils.isBlank(_isWhitePage)) {
                difPage.setIsWhitePage(Integer.parseInt(_isWhitePage.trim()));
            }
            String _isLayoutBlank = XmlUtils.getAttribute(eTmp, "isLayoutBlank");
            if (!StringUtils.isBlank(_isLayoutBlank)) {
                difPage.setIsLayoutBlank(Integer.parseInt(_isLayoutBlank.trim()));
            }
            String _title = XmlUtils.getAttribute(eTmp, "title");
            if (!StringUtils.isBlank(_title)) {
                difPage.setTitle(_title.trim());
            }
            String _offset = XmlUtils.getAttribute(eTmp, "offset");
            if (!StringUtils.isBlank(_offset)) {
                // Must be set before the link readers below run, because they copy it into every
                // item they create.
                difPage.setOffset(_offset.trim());
            }
            String _prev = XmlUtils.getAttribute(eTmp, "prev");
            if (!StringUtils.isBlank(_prev)) {
                difPage.setPrev(_prev.trim());
            }
            String _next = XmlUtils.getAttribute(eTmp, "next");
            if (!StringUtils.isBlank(_next)) {
                difPage.setNext(_next.trim());
            }
            String _percent = XmlUtils.getAttribute(eTmp, "percent");
            if (!StringUtils.isBlank(_percent)) {
                // Example: percent=" 80 " becomes 80; percent="80%" throws, so the page is
                // discarded and parse returns ERROR_0100.
                difPage.setPercent(Integer.parseInt(_percent.trim()));
            }
            String _landscapePosition = XmlUtils.getAttribute(eTmp, "landscapePosition");
            if (!StringUtils.isBlank(_landscapePosition)) {
                difPage.setLandscapePosition(Integer.parseInt(_landscapePosition.trim()));
            }
            // link and media elements are read from the body element
            setPageLink(difPage, eBody);
            setHyperLink(difPage, eBody);
            setPopUpView(difPage, eBody);
            setMovieView(difPage, eBody);
            setSound(difPage, eBody);
            setInvalidLink(difPage, eBody);
            // Reached only when every reader has succeeded, so a partly built page is never added.
            _pageList.add(difPage);
        } catch (Throwable e) {
            // The exception itself is dropped and the caller sees only the code.
            rc = ERROR_0100;
        }
        return rc;
    }
}
