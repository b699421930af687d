/*
 * Builds a Toc from either an NCX file (tocKind 0) or an EPUB3 navigation document (tocKind 1),
 * fed one traversal event at a time. visitElement takes opening tags and pushes them onto
 * elementStack once the root (ncx or body) has been seen, and visitStart pops the top entry as
 * each element closes. visitEnd hands every other event to the parser for the current kind.
 * parseNcx and parseNavDocument branch on eventType and use the stack or their own counters to
 * tell where they are in the tree, filling the Toc maps and landmark list. toc.tocKind and
 * toc.tocPath are read at every event, so they must be set before parsing starts.
 */
package jp.co.dalvozo.epub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed.ElementVisitor;
import unnamed.MCBookUtils;
import unnamed.XmlEvent;

/**
 * TOC(NCX 及び EPUB3 ナビゲーションドキュメント)タグハンドラ.
 */
public final class TocHandler implements ElementVisitor {

    /**
     * Supplies textImporter, whose resolveHref resolves each href and src value against
     * toc.tocPath.
     */
    public final EpubBook owner;

    /** TOC 構造情報 */
    public final Toc toc;

    /** 開始タグを追跡するためのリスト */
    public final List<XmlEvent> elementStack;

    public int navKind = 0; // 1..目次, 2..ランドマーク, 3..その他<nav>

    public boolean inListItem = false; // リスト項目(<li>)の内外

    /**
     * Counts li openings across every nesting level of the toc nav, so items are numbered 1, 2, 3
     * in document order; this number is the key into playOrderTocItemMap.
     */
    public int itemIndex = 0; // リスト項目の順序

    public int listDepth = 0; // TOC 構造内の階層

    /**
     * Depth counters for rt and rp, so that ruby readings and their fallback parentheses are left
     * out of item text.
     */
    public int rubyTextDepth = 0; // <ruby><rt></rt>
    public int rubyParenDepth = 0; // <ruby><rp></rp>

    /**
     * コンストラクタ.
     * @param owner EpubBook.
     */
    public TocHandler(EpubBook owner) {
        this.owner = owner;
        elementStack = Collections.synchronizedList(new ArrayList<XmlEvent>());
        toc = new Toc();
    }

    @Override
    public boolean visitStart(XmlEvent event) {
        // A closing tag in a navigation document goes to parseNavDocument before the stack is
        // popped; NCX closing tags need no handling beyond the pop.
        final Toc readingToc = toc;
        final int tocKind = readingToc.tocKind;
        if (tocKind == 1) {
            parseNavDocument(event);
        }
        // The pop is guarded because elements outside the root, such as head in a navigation
        // document, close while nothing has been pushed.
        if (elementStack.size() > 0) {
            elementStack.remove(elementStack.size() - 1);
        }
        return true;
    }

    @Override
    public void visitEnd(XmlEvent event) {
        final Toc readingToc = toc;
        final int tocKind = readingToc.tocKind;
        // Each parser checks eventType itself, so event types it does not handle are ignored.
        if (tocKind == 0) {
            parseNcx(event);
        } else if (tocKind == 1) {
            parseNavDocument(event);
        }
    }

    @Override
    public boolean visitElement(XmlEvent event) {
        final String name = event.name;
        final Toc readingToc = toc;
        final int tocKind = readingToc.tocKind;
        if (tocKind == 0) {
            // The ncx root resets the stack, so every later element is pushed and the stack
            // mirrors the open path from ncx downward.
            if (name.equalsIgnoreCase("ncx")) {
                elementStack.clear();
                elementStack.add(event);
            } else if (elementStack.size() > 0) {
                // Only the expected child of each parent is parsed: navMap under ncx, navPoint
                // under navMap, navLabel or content under navPoint, and text under navLabel.
                final XmlEvent prntElem = elementStack.get(elementStack.size() - 1);
                final String prntName = prntElem.name;
                if (prntName.equalsIgnoreCase("ncx")) {
                    if (name.equalsIgnoreCase("navMap")) {
                        parseNcx(event);
                    }
                } else if (prntName.equalsIgnoreCase("navMap")) {
                    if (name.equalsIgnoreCase("navPoint")) {
                        parseNcx(event);
                    }
                } else if (prntName.equalsIgnoreCase("navPoint")) {
                    if (name.equalsIgnoreCase("navLabel")
                        || name.equalsIgnoreCase("content")) {
                        parseNcx(event);
                    }
                } else if (prntName.equalsIgnoreCase("navLabel")) {
                    if (name.equalsIgnoreCase("text")) {
                        parseNcx(event);
                    }
                }
                // Every element is pushed after parsing, so closing pops stay balanced, and while
                // parseNcx handles a content tag the stack top is still its navPoint.
                elementStack.add(event);
            }
        } else if (tocKind == 1) {
            // In a navigation document, tracking starts at body; every element below it is parsed
            // and pushed, and position is kept by the handler's own counters rather than by the
            // stack.
            if (name.equalsIgnoreCase("body")) {
                elementStack.clear();
                elementStack.add(event);
            } else if (elementStack.size() > 0) {
                parseNavDocument(event);
                elementStack.add(event);
            }
        }
        return true;
    }

    /**
     * Fills playOrderTocItemMap and landmarksList from an EPUB3 navigation document. Position is
     * tracked through navKind, listDepth, itemIndex and the ruby counters, not through
     * elementStack.
     */
    public void parseNavDocument(XmlEvent event) {
        final EpubTextImporter importer = owner.textImporter;
        final Toc readingToc = toc;
        final String name = event.name;
        final Map<String, String> attrs = event.attributes;
        final int type = event.eventType;
        if (type == 2) { // 開始タグ
            // Every nav start tag resets navKind, so a nav without epub:type stops collection
            // until the next typed nav.
            if (name.equalsIgnoreCase("nav")) {
                final String type2 = attrs.get("epub:type");
                if (type2 != null) {
                    if (type2.equalsIgnoreCase("toc")) {
                        navKind = 1;
                    } else if (type2.equalsIgnoreCase("landmarks")) {
                        navKind = 2;
                    } else {
                        navKind = 3;
                    }
                } else {
                    // epub:type 属性がついていない
                    navKind = 0;
                }
            }
            if (navKind == 1) {
                if (name.equalsIgnoreCase("ol")) {
                    listDepth++;
                } else if (name.equalsIgnoreCase("li")) {
                    inListItem = true;
                    // The increment comes first, so the li, its link and its text all share the
                    // same key.
                    itemIndex++;
                } else if (name.equalsIgnoreCase("a")) {
                    final String href = attrs.get("href");
                    if (href != null) {
                        String relPath = importer.resolveHref(readingToc.tocPath, href);
                        // A target that resolves to a fragment alone keeps just the id; for
                        // example, "#ch1" becomes "ch1".
                        if (relPath.startsWith("#")) {
                            relPath = relPath.substring(1);
                        }
                        final Map<Integer, Toc.TocItem> map = readingToc.playOrderTocItemMap;
                        // Reusing an existing entry keeps any text already stored under this
                        // index; depth is the count of open ol elements, which is 1 for a
                        // top-level entry.
                        Toc.TocItem item = map.get(itemIndex);
                        if (item == null) {
                            item = new Toc.TocItem();
                        }
                        item.path = relPath;
                        item.depth = listDepth;
                        map.put(itemIndex, item);
                    }
                } else if (name.equalsIgnoreCase("rt")) {
                    rubyTextDepth ++;
                } else if (name.equalsIgnoreCase("rp")) {
                    rubyParenDepth ++;
                }
            } else if (navKind == 2) {
                // A landmark link is kept only when it carries both epub:type and href, and each
                // one is appended in document order.
                if (name.equalsIgnoreCase("a")) {
                    final String type2 = attrs.get("epub:type");
                    if (type2 != null) {
                        final String href = attrs.get("href");
                        if (href != null) {
                            String relPath = importer.resolveHref(readingToc.tocPath, href);
                            if (relPath.startsWith("#")) {
                                relPath = relPath.substring(1);
                            }
                            final Toc.LandmarksItem item = new Toc.LandmarksItem(type2, relPath);
                            readingToc.landmarksList.add(item);
                        }
                    }
                }
            }
        } else if (type == 3) { // 終了タグ
            // Only a toc nav reacts to end tags, and its closing nav sets navKind back to 0.
            if (navKind == 1) {
                if (name.equalsIgnoreCase("nav")) {
                    navKind = 0;
                } else if (name.equalsIgnoreCase("ol")) {
                    listDepth --;
                } else if (name.equalsIgnoreCase("li")) {
                    inListItem = false;
                } else if (name.equalsIgnoreCase("rt")) {
                    rubyTextDepth --;
                } else if (name.equalsIgnoreCase("rp")) {
                    rubyParenDepth --;
                }
            }
        } else if (type == 4 || type == 6) { // テキスト、CDATA
            final String text = event.text;
            if (text != null) {
                if (navKind == 1) {
                    // Text counts only inside an li and outside rt and rp, and successive pieces
                    // are concatenated. For <li><a>第<ruby>一<rt>いち</rt></ruby>章</a></li>, the item
                    // text becomes 第一章.
                    if (inListItem && rubyTextDepth <= 0 && rubyParenDepth <= 0) {
                        final String decoded = MCBookUtils.normalize(text);
                        final int index = itemIndex;
                        final Map<Integer, Toc.TocItem> map = readingToc.playOrderTocItemMap;
                        Toc.TocItem item = map.get(index);
                        if (item == null) {
                            item = new Toc.TocItem();
                        }
                        if (item.text != null) {
                            item.text = (new StringBuilder()).append(item.text)
                                    .append(decoded).toString();
                        } else {
                            item.text = decoded;
                        }
                        map.put(index, item);
                    }
                }
            }
        }
    }
    
    /**
     * Fills idPathMap, idTextMap and playOrderTocItemMap from NCX events, relying on elementStack
     * to place each event. For a content tag the stack top is its navPoint, and for text the top
     * three entries must be navPoint, navLabel and text.
     */
    public void parseNcx(XmlEvent event) {
        final EpubTextImporter importer = owner.textImporter;
        final Toc readingToc = toc;
        final String name = event.name;
        final int type = event.eventType;
        if (type == 2) { // 開始タグ
            // Of the four names tested, only content passes, because the name must equal content
            // and so differs from the other three.
            if (!name.equalsIgnoreCase("navMap") && !name.equalsIgnoreCase("navPoint")
                    && !name.equalsIgnoreCase("navLabel") && name.equalsIgnoreCase("content")) {
                String src = event.attributes.get("src");
                src = importer.resolveHref(readingToc.tocPath, src);
                
                // A leading # left after resolving is removed, so a fragment-only target is stored
                // as the bare id.
                if (src.startsWith("#")) {
                    src = src.substring(1); // id のみの場合は # を除去
                }
                
                final int size = elementStack.size();
                // At least ncx, navMap and navPoint must be open for a content target to be
                // recorded.
                if (size >= 3) {
                    final XmlEvent navPoint = elementStack.get(size - 1); // navPoint 要素
                    final String navPointName = navPoint.name;
                    final Map<String, String> attrs = navPoint.attributes;
                    if (navPointName.equalsIgnoreCase("navPoint")) {
                        final String id = attrs.get("id");
                        if (id != null) {
                            readingToc.idPathMap.put(id, src);
                        }
                        final String playOrderStr = attrs.get("playOrder");
                        // Only a plain digit string is taken as playOrder, so "-1" or " 3" is
                        // skipped; keys are numbers, so "01" and "1" share one item.
                        if (playOrderStr != null && playOrderStr.matches("[0-9]+")) {
                            final int playOrder = Integer.parseInt(playOrderStr);
                            final Map<Integer, Toc.TocItem> map = readingToc.playOrderTocItemMap;
                            Toc.TocItem item = map.get(playOrder);
                            if (item == null) {
                                item = new Toc.TocItem();
                            }
                            item.path = src;
                            map.put(playOrder, item);
                        }
                    }
                }
            }
        } else if (type == 4 || type == 6) { // テキスト、CDATA
            final String text = event.text;
            final int size = elementStack.size();
            // Five entries (ncx, navMap, navPoint, navLabel, text) is the minimum for label text;
            // nested navPoints also match, since only the top three entries are checked.
            if (size >= 5) {
                final String decoded = MCBookUtils.normalize(text);
                String id = null;
                final XmlEvent navPoint = elementStack.get(size - 3); // navPoint 要素
                final XmlEvent navLabel = elementStack.get(size - 2); // navLabel 要素
                final XmlEvent navText = elementStack.get(size - 1); // text 要素
                final String pointName = navPoint.name;
                final Map<String, String> attrs = navPoint.attributes;
                if (pointName.equalsIgnoreCase("navPoint") 
                        && navLabel.name.equalsIgnoreCase("navLabel") 
                        && navText.name.equalsIgnoreCase("text")) {
                    id = attrs.get("id");
                    // Label text may arrive in several pieces, and each piece is appended to the
                    // text already stored for that id.
                    if (id != null && decoded != null) {
                        String textBef = readingToc.idTextMap.get(id);
                        if (textBef != null) {
                            textBef = textBef.concat(decoded);
                        } else {
                            textBef = decoded;
                        }
                        readingToc.idTextMap.put(id, textBef);
                    }

                    final String playOrderStr = attrs.get("playOrder");
                    if (playOrderStr != null) {
                        if (playOrderStr.matches("[0-9]+")) {
                            if (decoded != null) {
                                final int playOrder = Integer.parseInt(playOrderStr);
                                // A playOrder entry receives text only when its navPoint also has
                                // an id.
                                if (id != null) {
                                    final Map<Integer, Toc.TocItem> map = readingToc.playOrderTocItemMap;
                                    Toc.TocItem item = map.get(playOrder);
                                    if (item == null) {
                                        item = new Toc.TocItem();
                                    }
                                    if (item.text != null) {
                                        item.text = (new StringBuilder()).append(item.text)
                                                .append(decoded).toString();
                                    } else {
                                        item.text = decoded;
                                    }
                                    map.put(playOrder, item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 目次情報.
     */
    public static final class Toc {

        /** 種別 0..NCX, 1..EPUB3.0 ナビゲーション */
        public int tocKind = 0;

        /** 目次ファイルテキストのパス */
        public String tocPath = null;

        /** id からテキストへのマップ */
        public final Map<String, String> idTextMap;
 
        /** id から章へのマップ */
        public final Map<String, String> idPathMap;

        /** playOrder からNCXをパースして読み取った情報へのマップ */
        public final SortedMap playOrderTocItemMap;

        /** ランドマークリスト(EPUB3.0) */
        public final List<LandmarksItem> landmarksList;

        /**
         * コンストラクタ.
         */
        public Toc() {
            // The maps and list are synchronized wrappers. The LinkedHashMaps keep ids in the
            // order first seen, and the TreeMap iterates in ascending Integer order: playOrder for
            // NCX, item index for navigation documents.
            idTextMap = Collections.synchronizedMap(new LinkedHashMap());
            idPathMap = Collections.synchronizedMap(new LinkedHashMap());
            playOrderTocItemMap = Collections.synchronizedSortedMap(new TreeMap());
            landmarksList = Collections.synchronizedList(new ArrayList());
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Toc [tocKind=").append(tocKind);
            sb.append(", tocPath=").append(tocPath);
            sb.append(", idTextMap=").append(idTextMap);
            sb.append(", idPathMap=").append(idPathMap);
            sb.append(", playOrderTocItemMap=").append(playOrderTocItemMap);
            sb.append(", landmarksList=").append(landmarksList);
            sb.append("]");
            return sb.toString();
        }

        /**
         * ランドマーク配下のリスト項目.
         */
        public static final class LandmarksItem {

            /** ランドマーク epub:type 属性値 */
            public final String type;
            /** ランドマークリンク先 */
            public final String href;

            /**
             * When built by parseNavDocument, href is already resolved and stripped of any leading
             * #.
             */
            public LandmarksItem(String type, String href) {
                this.type = type;
                this.href = href;
            }

            @Override
            public final String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("LandmarksItem [type=").append(type);
                sb.append(", href=").append(href);
                sb.append("]");
                return sb.toString();
            }
        }

        /**
         * 目次内項目.
         */
        public static final class TocItem {

            /**
             * text stays null until label text arrives, and path comes from a link href or content
             * src; NCX parsing never sets depth, so it stays 0 there.
             */
            public String text = null;
            public String path = null;
            public int depth = 0;

            public TocItem() {
                // default constructor
            }

            @Override
            public final String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("TocItem [text=").append(text);
                sb.append(", path=").append(path);
                sb.append(", depth=").append(depth);
                sb.append("]");
                return sb.toString();
            }
        }
    }
}
