package jp.co.seldevex.dnpiv.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.seldevex.typesetting.bridgedifference.common.api.DifBookInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifChapterInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifTableOfContentsInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifSearchTextResultInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifVersionInfo;
import jp.co.seldevex.typesetting.bridgedifference.depub.DfepubDifViewerV2;

/**
 * Stand-in for libdfepub.so, the native book engine behind DfepubDifViewerV2, which cannot be had.
 * It implements the calls the app makes today: the version, the two-step handshake (with the key
 * slots of ShadowCipher, the libCommon stand-in) and the book information of an unencrypted EPUB
 * (title, author, publisher, layout, cover image from its OPF). It opens such an EPUB (or, given a book's folder as
 * the shelf downloads it, the EPUB kept as the .bin file under the folder's dvc/full) as a book
 * of one page per spine document (offset "0000000001" for the first, page number "1"): the book
 * meta, the page list (also as rail bar list), each page's image (the document's first img) with
 * its page meta XML, the first and last page, page titles (the document's title), page number and
 * offset conversion, the table of contents and chapters (from the EPUB's nav document) and a
 * full-text search over the documents' text. Other engine calls (rich media, file lists, content
 * checks) are not implemented: they go to the real native method and fail with
 * UnsatisfiedLinkError, as without the library.
 */
@Implements(value = DfepubDifViewerV2.class, callNativeMethodsByDefault = true)
public class ShadowDfepubDifViewerV2 {
    /** Version of this stand-in engine. */
    static final String VERSION = "standin-1";
    /** Native error numbers (the bridge reads their decimal digits as hex). */
    static final int ERR_AUTH = 7011;
    static final int ERR_FILE = 2001;

    private static byte[] sharedKey = null;
    private static boolean authenticated = false;

    @Implementation
    public int DfepubGetVersionInfoV2(DifVersionInfo versionInfo) {
        versionInfo.setVersion(VERSION);
        return 0;
    }

    /** Challenge: the first 16 bytes of the device id under key slot 3; shared key: 16 random bytes. */
    @Implementation
    public int DfepubCStep1(byte[] secretKey, int secretKeyLength, byte[] encryptedKey, int encryptedKeyLength,
            byte[] sharedKeyOut, int sharedKeyLength) {
        authenticated = false;
        if (secretKey == null || secretKey.length == 0) {
            return ERR_AUTH;
        }
        // the first cipher block of the id, padded as PKCS#7 when it is shorter than a block
        byte[] block = Arrays.copyOf(secretKey, 16);
        for (int i = secretKey.length; i < 16; i++) {
            block[i] = (byte) (16 - secretKey.length);
        }
        byte[] challenge = aes(javax.crypto.Cipher.ENCRYPT_MODE, 3, block);
        if (challenge == null) {
            return ERR_AUTH;
        }
        System.arraycopy(challenge, 0, encryptedKey, 0, 16);
        sharedKey = new byte[16];
        new SecureRandom().nextBytes(sharedKey);
        System.arraycopy(sharedKey, 0, sharedKeyOut, 0, 16);
        return 0;
    }

    /** Accepts the shared key of step 1 sent back under key slot 4. */
    @Implementation
    public int DfepubCStep2(byte[] secretKey, int secretKeyLength) {
        if (sharedKey == null || secretKey == null || secretKey.length < 16) {
            return ERR_AUTH;
        }
        byte[] key = aes(javax.crypto.Cipher.DECRYPT_MODE, 4, Arrays.copyOf(secretKey, 16));
        authenticated = Arrays.equals(key, sharedKey);
        return authenticated ? 0 : ERR_AUTH;
    }

    @Implementation
    public int DfepubGetBookInfoV2(byte[] bookFileInfo, int bookFileInfoLength, DifBookInfo bookInfo,
            byte[] thumbnail, int[] thumbnailSize, long handle) {
        if (!authenticated) {
            return ERR_AUTH;
        }
        String path = new String(bookFileInfo, StandardCharsets.UTF_8).replace("\0", "");
        try (ZipFile zip = new ZipFile(path)) {
            Element container = parse(zip, "META-INF/container.xml");
            String opfPath = ((Element) container.getElementsByTagName("rootfile").item(0)).getAttribute("full-path");
            Element opf = parse(zip, opfPath);
            bookInfo.setTitle(text(opf, "dc:title"));
            bookInfo.setDisplayAuthor(text(opf, "dc:creator"));
            bookInfo.setPublisher(text(opf, "dc:publisher"));
            bookInfo.setContentFormat(opf.getTextContent().contains("pre-paginated") ? 1 : 2);
            String cover = coverHref(opf);
            byte[] image = new byte[0];
            if (cover != null) {
                String dir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
                ZipEntry entry = zip.getEntry(dir + cover);
                if (entry != null) {
                    image = read(zip, entry);
                }
            }
            if (thumbnail != null) {
                System.arraycopy(image, 0, thumbnail, 0, Math.min(image.length, thumbnail.length));
            }
            thumbnailSize[0] = image.length;
            return 0;
        } catch (Exception e) {
            return ERR_FILE;
        }
    }

    /** The open book: one entry per page. */
    private static final class Page {
        String offset;
        String href;
        String title;
        String text;
        byte[] image;
        /** The spine entry's properties (page-spread-left / page-spread-right). */
        String properties;
    }

    private final List<Page> pages = new ArrayList<Page>();
    private final List<Integer> hits = new ArrayList<Integer>();
    /** Table of contents: title and page index of each nav entry. */
    private final List<String> tocTitles = new ArrayList<String>();
    private final List<Integer> tocPages = new ArrayList<Integer>();
    private String bookTitle = "";
    private String bookCreator = "";
    private String bookPublisher = "";
    private String query = null;
    private int current = 0;

    static String offsetOf(int index) {
        return String.format(Locale.ROOT, "%010d", index + 1);
    }

    private int indexOf(byte[] offset) {
        String value = new String(offset, StandardCharsets.UTF_8).replace("\0", "").trim();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).offset.equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    public int DfepubOpenBookV2(byte[] bookFilePath, int bookFilePathLength, byte[] filekeyName, int filekeyNameLength,
            short prevImgDpi, byte[] mainPargm, int mainPargmLength, short freeze2, byte[] terminalInfo,
            int terminalInfoLength, short monochrome, byte accessibility, byte rotate, byte[] outerFrameHorizontalPos,
            int outerFrameHorizontalPosLength, byte[] outerFrameVerticalPos, int outerFrameVerticalPosLength,
            byte[] outlineHorizontalPos, int outlineHorizontalPosLength, byte[] filekeyPlace, int filekeyPlaceLength,
            long[] openV2handle) {
        if (!authenticated) {
            return ERR_AUTH;
        }
        pages.clear();
        String path = new String(bookFilePath, StandardCharsets.UTF_8).replace("\0", "");
        // a book the shelf downloaded is its folder: the engine's book file is the archive under dvc/full
        File[] parts = new File(path, "dvc/full").listFiles((dir, name) -> name.endsWith(".bin"));
        if (parts != null && parts.length > 0) {
            path = parts[0].getPath();
        }
        try (ZipFile zip = new ZipFile(path)) {
            Element container = parse(zip, "META-INF/container.xml");
            String opfPath = ((Element) container.getElementsByTagName("rootfile").item(0)).getAttribute("full-path");
            String dir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Element opf = parse(zip, opfPath);
            NodeList items = opf.getElementsByTagName("item");
            NodeList refs = opf.getElementsByTagName("itemref");
            for (int r = 0; r < refs.getLength(); r++) {
                String idref = ((Element) refs.item(r)).getAttribute("idref");
                for (int i = 0; i < items.getLength(); i++) {
                    Element item = (Element) items.item(i);
                    if (!item.getAttribute("id").equals(idref)) {
                        continue;
                    }
                    String href = dir + item.getAttribute("href");
                    Element doc = parse(zip, href);
                    Page page = new Page();
                    page.offset = offsetOf(pages.size());
                    page.properties = ((Element) refs.item(r)).getAttribute("properties");
                    page.href = href;
                    page.title = text(doc, "title");
                    page.text = doc.getTextContent().replaceAll("\\s+", " ").trim();
                    page.image = new byte[0];
                    NodeList images = doc.getElementsByTagName("img");
                    if (images.getLength() > 0) {
                        String base = href.contains("/") ? href.substring(0, href.lastIndexOf('/') + 1) : "";
                        ZipEntry entry = zip.getEntry(base + ((Element) images.item(0)).getAttribute("src"));
                        if (entry != null) {
                            page.image = read(zip, entry);
                        }
                    }
                    pages.add(page);
                }
            }
            bookTitle = text(opf, "dc:title");
            bookCreator = text(opf, "dc:creator");
            bookPublisher = text(opf, "dc:publisher");
            tocTitles.clear();
            tocPages.clear();
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                if (!item.getAttribute("properties").contains("nav")) {
                    continue;
                }
                NodeList links = parse(zip, dir + item.getAttribute("href")).getElementsByTagName("a");
                for (int l = 0; l < links.getLength(); l++) {
                    String target = dir + ((Element) links.item(l)).getAttribute("href").replaceAll("#.*", "");
                    for (int p = 0; p < pages.size(); p++) {
                        if (pages.get(p).href.equals(target)) {
                            tocTitles.add(links.item(l).getTextContent().trim());
                            tocPages.add(p);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return ERR_FILE;
        }
        openV2handle[0] = System.identityHashCode(this);
        return 0;
    }

    /**
     * The books this engine opens (unencrypted EPUBs) state no minimum viewer version, so any
     * viewer version can show an open book; without an open book there is nothing to check.
     */
    @Implementation
    public int DfepubIsLaunchableVersionV2(byte[] exectype, int exectypeLength, long handle) {
        return pages.isEmpty() ? ERR_FILE : 0;
    }

    @Implementation
    public int DfepubCloseBookV2(long handle) {
        pages.clear();
        return 0;
    }

    @Implementation
    public int DfepubGetTotalPageCntV2(int[] totalCount, long handle) {
        totalCount[0] = pages.size();
        return 0;
    }

    /**
     * Without a list only the count; with one, each page through selectArg and the setters. A
     * page-spread-left page followed by a page-spread-right one make a spread (left to right): the
     * left page has spread position 1, its partner 2; every other page is single (0).
     */
    @Implementation
    public int DfepubGetPageListV2(DifPageStructureInfoList list, int[] count, long handle) {
        count[0] = pages.size();
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < pages.size(); i++) {
            list.selectArg(i);
            list.setOffset(pages.get(i).offset);
            list.setPrevPage(i > 0 ? pages.get(i - 1).offset : "");
            list.setNextPage(i + 1 < pages.size() ? pages.get(i + 1).offset : "");
            list.setNombre(String.valueOf(i + 1));
            list.setChapterNum(1);
            list.setSpreadPosition(spreadPosition(i));
        }
        return 0;
    }

    private int spreadPosition(int index) {
        if (isSpread(index)) {
            return 1;
        }
        return index > 0 && isSpread(index - 1) ? 2 : 0;
    }

    private boolean isSpread(int index) {
        return index + 1 < pages.size() && pages.get(index).properties.contains("page-spread-left")
                && pages.get(index + 1).properties.contains("page-spread-right");
    }

    /** The page's image and its page meta XML; sizes too small for them give the size-over errors. */
    @Implementation
    public int DfepubGetAbsolutelyPageAtV2(byte imgCompression, byte[] offset, int offsetLength, byte[] image,
            long[] imageLength, byte[] meta, long[] metaLength, long handle) {
        int index = indexOf(offset);
        if (index < 0) {
            return 2874;
        }
        return writePage(index, image, imageLength, meta, metaLength);
    }

    private int percentOf(int index) {
        return 100 * (index + 1) / pages.size();
    }

    private byte[] pageMeta(int index) {
        return ("<dif><header version=\"1.0\" type=\"1\"/><body><page chapter=\"1\" offset=\"" + pages.get(index).offset
                + "\" title=\"" + pages.get(index).title.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                + "\" prev=\"" + (index > 0 ? pages.get(index - 1).offset : "") + "\" next=\""
                + (index + 1 < pages.size() ? pages.get(index + 1).offset : "") + "\" percent=\""
                + percentOf(index) + "\"/></body></dif>").getBytes(StandardCharsets.UTF_8);
    }

    /** Writes page index's image and meta when the buffers are big enough; reports the sizes always. */
    private int writePage(int index, byte[] image, int[] imageLength, byte[] meta, int[] metaLength) {
        long[] imageSize = {imageLength[0]};
        long[] metaSize = {metaLength[0]};
        int result = writePage(index, image, imageSize, meta, metaSize);
        imageLength[0] = (int) imageSize[0];
        metaLength[0] = (int) metaSize[0];
        return result;
    }

    private int writePage(int index, byte[] image, long[] imageLength, byte[] meta, long[] metaLength) {
        Page page = pages.get(index);
        byte[] xml = pageMeta(index);
        boolean imageFits = image != null && imageLength[0] >= page.image.length;
        boolean metaFits = meta != null && metaLength[0] >= xml.length;
        imageLength[0] = page.image.length;
        metaLength[0] = xml.length;
        if (image != null && !imageFits) {
            return 69;
        }
        if (meta != null && !metaFits) {
            return 140;
        }
        if (image != null) {
            System.arraycopy(page.image, 0, image, 0, page.image.length);
        }
        if (meta != null) {
            System.arraycopy(xml, 0, meta, 0, xml.length);
        }
        return 0;
    }

    @Implementation
    public int DfepubGetTopPageV2(byte[] image, int[] imageLength, byte[] meta, int[] metaLength, long handle) {
        return pages.isEmpty() ? 2874 : writePage(0, image, imageLength, meta, metaLength);
    }

    @Implementation
    public int DfepubGetTailPageV2(byte[] image, int[] imageLength, byte[] meta, int[] metaLength, long handle) {
        return pages.isEmpty() ? 2874 : writePage(pages.size() - 1, image, imageLength, meta, metaLength);
    }

    /** Without a buffer only the size; the book meta XML of the open book. */
    @Implementation
    public int DfepubGetBookMetaDataV2(byte[] bookMetaData, int[] bookMetaDataLength, long handle) {
        if (pages.isEmpty()) {
            // no book is open
            return ERR_FILE;
        }
        byte[] xml = ("<dif><header><version>1.0</version><type>1</type></header><body><footer/>"
                + "<contentType>1</contentType><bindPosition><flag>0</flag><value>0</value></bindPosition>"
                + "<expansion><flag>0</flag><value>1.0</value></expansion><message/><title>" + escape(bookTitle)
                + "</title><creator>" + escape(bookCreator) + "</creator><publisher>" + escape(bookPublisher)
                + "</publisher><blankColor>#FFFFFF</blankColor><backgroundColor>#FFFFFF</backgroundColor>"
                + "<orientation>3</orientation><isSearchable>1</isSearchable><isChapterJump>1</isChapterJump>"
                + "<isUndisplayRichArea>0</isUndisplayRichArea><version><major>1</major><minor>0</minor>"
                + "<release>0</release><build>0</build><releaseDate/></version></body></dif>").getBytes(StandardCharsets.UTF_8);
        if (bookMetaData != null) {
            if (bookMetaData.length < xml.length) {
                return 140;
            }
            System.arraycopy(xml, 0, bookMetaData, 0, xml.length);
        }
        bookMetaDataLength[0] = xml.length;
        return 0;
    }

    @Implementation
    public int DfepubGetRailBarListV2(DifPageStructureInfoList list, int[] count, long handle) {
        return DfepubGetPageListV2(list, count, handle);
    }

    /** One chapter per table of contents entry. */
    @Implementation
    public int DfepubGetChapterListV2(DifChapterInfoList list, int[] count, long handle) {
        count[0] = tocPages.size();
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < tocPages.size(); i++) {
            list.selectArg(i);
            list.setChapterNum(i + 1);
            list.setOffset(pages.get(tocPages.get(i)).offset);
            list.setPercent(percentOf(tocPages.get(i)));
        }
        return 0;
    }

    /** Without a list only the count; with one, each entry of the nav document, all on one level. */
    @Implementation
    public int DfepubGetTableOfContentsListV2(DifTableOfContentsInfoList list, int[] count, long handle) {
        count[0] = tocTitles.size();
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < tocTitles.size(); i++) {
            int index = tocPages.get(i);
            list.selectArg(i);
            list.setIndex(i);
            list.setOwnerIndex(-1);
            list.setLinkType(0);
            list.setTitleBuf(tocTitles.get(i));
            list.setTitleBufSize(tocTitles.get(i).getBytes(StandardCharsets.UTF_8).length);
            list.setPosInfoOffset(pages.get(index).offset);
            list.setPosInfoStartPos(pages.get(index).offset);
            list.setPosInfoEndPos(pages.get(index).offset);
            list.setPosInfoPercent(percentOf(index));
        }
        return 0;
    }

    /** The title of the page with the given offset; without a buffer only its size. */
    @Implementation
    public int DfepubGetPageTitleV2(byte[] pageValue, int pageValueLength, byte[] category, int[] categoryLength,
            long handle) {
        int index = indexOf(pageValue);
        if (index < 0) {
            return 2874;
        }
        byte[] title = pages.get(index).title.getBytes(StandardCharsets.UTF_8);
        if (category != null) {
            System.arraycopy(title, 0, category, 0, Math.min(title.length, category.length));
        }
        categoryLength[0] = title.length;
        return 0;
    }

    /** Page number ("1" for the first page) to offset. */
    @Implementation
    public int DfepubCvCPageToOffsetV2(byte[] cPage, int cPageLength, byte[] offset, int offsetLength, long handle) {
        String number = new String(cPage, StandardCharsets.UTF_8).replace("\0", "").trim();
        if (!number.matches("[0-9]+") || Integer.parseInt(number) < 1 || Integer.parseInt(number) > pages.size()) {
            return 2874;
        }
        byte[] value = pages.get(Integer.parseInt(number) - 1).offset.getBytes(StandardCharsets.UTF_8);
        if (offset != null) {
            System.arraycopy(value, 0, offset, 0, Math.min(value.length, offsetLength));
        }
        return 0;
    }

    /** Offset to page number. */
    @Implementation
    public int DfepubCvOffsetToCPageV2(byte[] offset, int offsetLength, byte[] cPage, int cPageLength, long handle) {
        int index = indexOf(offset);
        if (index < 0) {
            return 2874;
        }
        byte[] value = String.valueOf(index + 1).getBytes(StandardCharsets.UTF_8);
        if (cPage != null) {
            System.arraycopy(value, 0, cPage, 0, Math.min(value.length, cPageLength));
        }
        return 0;
    }

    /** The cover image of the book file; without a buffer only its size. */
    @Implementation
    public int DfepubGetThumbnailV2(byte[] bookFileInfo, int bookFileInfoLength, byte[] thumbnail, int[] thumbnailLength,
            long handle) {
        return DfepubGetBookInfoV2(bookFileInfo, bookFileInfoLength, new DifBookInfo(), thumbnail, thumbnailLength, handle);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    @Implementation
    public int DfepubStartSearchTextV2(byte[] searchKey, int searchKeyLength, int relocateIdx, long handle) {
        query = new String(searchKey, StandardCharsets.UTF_8).replace("\0", "");
        hits.clear();
        for (int i = 0; i < pages.size(); i++) {
            if (!query.isEmpty() && pages.get(i).text.contains(query)) {
                hits.add(i);
            }
        }
        current = 0;
        return 0;
    }

    /** The current hit with the text around it; a blank offset when there is none. */
    @Implementation
    public int DfepubGetSearchTextCurrentResultV2(DifSearchTextResultInfo result, long handle) {
        if (query == null) {
            return ERR_FILE;
        }
        if (current >= hits.size()) {
            result.setOffset("");
            return 0;
        }
        int index = hits.get(current);
        String text = pages.get(index).text;
        int at = text.indexOf(query);
        result.setOffset(pages.get(index).offset);
        result.setParcent(100 * (index + 1) / pages.size());
        result.setTextBuf(query);
        result.setTextBufBefore(text.substring(Math.max(0, at - 20), at));
        result.setTextBufAfter(text.substring(at + query.length(), Math.min(text.length(), at + query.length() + 20)));
        return 0;
    }

    @Implementation
    public int DfepubMoveSearchTextCurrentAfterV2(byte[] isMoved, long handle) {
        current++;
        isMoved[0] = (byte) (current < hits.size() ? 1 : 0);
        return 0;
    }

    @Implementation
    public int DfepubEndSearchTextV2(long handle) {
        query = null;
        hits.clear();
        return 0;
    }

    private static String coverHref(Element opf) {
        NodeList items = opf.getElementsByTagName("item");
        String coverId = null;
        NodeList metas = opf.getElementsByTagName("meta");
        for (int i = 0; i < metas.getLength(); i++) {
            Element meta = (Element) metas.item(i);
            if ("cover".equals(meta.getAttribute("name"))) {
                coverId = meta.getAttribute("content");
            }
        }
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if (item.getAttribute("properties").contains("cover-image") || item.getAttribute("id").equals(coverId)) {
                return item.getAttribute("href");
            }
        }
        return null;
    }

    private static String text(Element root, String tag) {
        NodeList list = root.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static Element parse(ZipFile zip, String name) throws Exception {
        try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            return document.getDocumentElement();
        }
    }

    private static byte[] read(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static byte[] aes(int mode, int slot, byte[] block) {
        try {
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(mode, new SecretKeySpec(ShadowCipher.slotKey(slot), "AES"));
            return aes.doFinal(block);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
