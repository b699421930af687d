/*
 * Exercises the cipher helper and the version 2 engine from DifViewerManager on small EPUB files
 * that the tests zip into a temporary folder. Each engine test calls mutualAuthentication first
 * and then makes its calls in the order the shelf and the viewer use them. Sizing calls come in
 * pairs: a first call with null or an empty buffer reports a size, and a second call passes a
 * buffer of that size. Results come back through mutable holders such as IntEx, StringEx, ByteEx
 * and ByteArrayEx, and each successful call is expected to return 0.
 */
package jp.co.seldevex.dnpiv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.seldevex.cipher.CipherHelper;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifBookInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifSearchTextResultInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifTableOfContentsInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPage;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;

/**
 * The cipher and the engine bridge: request encryption, the handshake and book info (as the shelf
 * uses them), and opening, paging and searching a book (as the viewer's jobs 1 and 3 use them).
 */
// the shelf's application class is not in the build yet
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the EPUB files
     * of different tests never clash.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void requestDataSurvivesEncryptionAndWrongLengthsAreRefused() {
        // Thirty ASCII bytes of fields joined by &; encrypted, they come out as 32 bytes.
        String query = "user01&device01&2&password&app";
        byte[] encrypted = CipherHelper.encryptString(query, CipherHelper.CipherKey.KEY5);
        assertEquals(32, encrypted.length);
        // Decrypting all 32 bytes with the same key gives back exactly the query, so whatever
        // encryption added is stripped again.
        assertEquals(query, CipherHelper.decryptToString(encrypted, encrypted.length, CipherHelper.CipherKey.KEY5));
        // a length that is no multiple of the block size gives no text
        assertNull(CipherHelper.decryptToString(encrypted, 20, CipherHelper.CipherKey.KEY5));
    }

    @Test
    public void bookInfoOfAnEpubAfterTheHandshake() throws Exception {
        // Arbitrary bytes for the cover file; the test only needs them returned unchanged as the
        // thumbnail.
        byte[] cover = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File epub = folder.newFile("sample.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            // container.xml names the package file, from which the engine reads the title, author,
            // layout and the manifest item marked cover-image.
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/book.opf\"/></rootfiles></container>");
            put(zip, "OEBPS/book.opf", "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata>"
                    + "<dc:title>Kokoro</dc:title><dc:creator>Soseki</dc:creator><dc:publisher>Iwanami</dc:publisher>"
                    + "<meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
                    + "<manifest><item id=\"c\" href=\"img/cover.png\" properties=\"cover-image\"/></manifest></package>");
            // The cover entry is written by hand because put only takes text.
            zip.putNextEntry(new ZipEntry("OEBPS/img/cover.png"));
            zip.write(cover);
        }

        IDifViewer engine = DifViewerManager.getV2Instance();
        // The handshake runs before any book call, as the shelf does it.
        assertEquals(0, engine.mutualAuthentication());
        DifBookInfo info = new DifBookInfo();
        IntEx size = new IntEx();
        // the size first, then the thumbnail into a buffer of that size
        assertEquals(0, engine.getBookInfo(epub.getPath(), info, null, size));
        ByteArrayEx thumbnail = new ByteArrayEx();
        // The buffer is made exactly as large as the size the first call reported.
        thumbnail.createByteArray(size.get());
        assertEquals(0, engine.getBookInfo(epub.getPath(), info, thumbnail, size));
        assertEquals("Kokoro", info.getTitle());
        assertEquals("Soseki", info.getDisplayAuthor());
        // The package declares a pre-paginated layout, for which the engine reports content format
        // 1.
        assertEquals(1, info.getContentFormat());
        // The thumbnail is the cover file's bytes as stored, with no decoding.
        assertArrayEquals(cover, thumbnail.get());
    }

    @Test
    public void openPageThroughAndSearchABook() throws Exception {
        File epub = folder.newFile("pages.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            // Three spine items give three pages. a.xhtml has an image and the word cat, b.xhtml
            // lacks cat, and c.xhtml has it again; nav.xhtml supplies the contents.
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"book.opf\"/></rootfiles></container>");
            put(zip, "book.opf", "<package><metadata><dc:title>Kokoro</dc:title></metadata><manifest><item id=\"a\" href=\"a.xhtml\"/><item id=\"b\" href=\"b.xhtml\"/>"
                    + "<item id=\"c\" href=\"c.xhtml\"/><item id=\"n\" href=\"nav.xhtml\" properties=\"nav\"/></manifest><spine><itemref idref=\"a\"/><itemref idref=\"b\"/>"
                    + "<itemref idref=\"c\"/></spine></package>");
            put(zip, "a.xhtml", "<html><body><img src=\"p1.png\"/><p>The cat sat.</p></body></html>");
            put(zip, "b.xhtml", "<html><body><p>No animals here.</p></body></html>");
            put(zip, "c.xhtml", "<html><body><p>Another cat ran.</p></body></html>");
            put(zip, "p1.png", "page one image");
            put(zip, "nav.xhtml", "<html><body><nav><ol><li><a href=\"a.xhtml\">Opening</a></li>"
                    + "<li><a href=\"c.xhtml#end\">Ending</a></li></ol></nav></body></html>");
        }
        IDifViewer engine = DifViewerManager.getV2Instance();
        assertEquals(0, engine.mutualAuthentication());
        // The test only needs this call to return 0 before the page, meta and search calls.
        assertEquals(0, engine.openBook(epub.getPath(), "device01", (short) 160, "main", "terminal", (short) 0,
                (byte) 0, (byte) 0, "0", "0", "0", "0123456789abcdef"));

        List<DifPageStructureInfo> pages = new ArrayList<>();
        assertEquals(0, engine.getPageList(pages, new IntEx()));
        // One page per spine item.
        assertEquals(3, pages.size());
        // Each page names the offset of the page after it, so page 0 points at page 1.
        assertEquals(pages.get(1).getOffset(), pages.get(0).getNextPage());

        // a page: too small a buffer reports the sizes, the second call gets image and meta
        ByteArrayEx image = new ByteArrayEx();
        IntEx imageSize = new IntEx();
        IntEx metaSize = new IntEx();
        DifPageMeta meta = new DifPageMeta();
        // An empty buffer is too small. The first call returns a code that
        // isPageBufferSizeOverForIV2 accepts, and it fills imageSize and metaSize.
        assertEquals(true, engine.isPageBufferSizeOverForIV2(engine.getAbsolutelyPageAt((byte) 0,
                pages.get(0).getOffset(), image, imageSize, meta, metaSize)));
        image.createByteArray(imageSize.get());
        assertEquals(0, engine.getAbsolutelyPageAt((byte) 0, pages.get(0).getOffset(), image, imageSize, meta, metaSize));
        // The page image is the raw content of p1.png, the image that a.xhtml shows, which here is
        // plain text bytes.
        assertEquals("page one image", new String(image.get(), StandardCharsets.UTF_8));
        DifPage page = meta.getPageList().get(0);
        assertEquals(pages.get(0).getOffset(), page.getOffset());
        // The page meta repeats the page's own offset and its next page, matching getPageList.
        assertEquals(pages.get(1).getOffset(), page.getNext());

        // book meta, contents and page numbers
        IntEx metaLength = new IntEx();
        // A null target asks only for the meta length, as with the page buffer above.
        assertEquals(0, engine.getBookMetaData(null, metaLength));
        DifBookMeta bookMeta = new DifBookMeta();
        assertEquals(0, engine.getBookMetaData(bookMeta, metaLength));
        assertEquals(1, bookMeta.isSearchable());
        assertEquals("Kokoro", bookMeta.getTitle());
        IntEx tocCount = new IntEx();
        assertEquals(0, engine.getTableOfContentsList(null, tocCount));
        // The list is made to hold the count the first call reported.
        DifTableOfContentsInfoList toc = new DifTableOfContentsInfoList(tocCount.get());
        assertEquals(0, engine.getTableOfContentsList(toc, tocCount));
        assertEquals("Ending", toc.get(1).getTitleBuf());
        // The second entry links to c.xhtml#end, and the fragment still resolves to the third
        // page's offset.
        assertEquals(pages.get(2).getOffset(), toc.get(1).getOffset());
        StringEx offset = new StringEx();
        // Page numbers count from 1, so page number 3 is the third page.
        assertEquals(0, engine.cvCPageToOffset("3", offset));
        assertEquals(pages.get(2).getOffset(), offset.get());
        // The book has three pages, so page number 4 gives the not-found code.
        assertEquals(true, engine.isPageNoFound(engine.cvCPageToOffset("4", offset)));

        // full-text search, walked the way the search screen walks it
        List<String> found = new ArrayList<>();
        // Starts a search for cat; the loop below reads the current hit and moves the cursor on.
        assertEquals(0, engine.startSearchText("cat", 0));
        while (true) {
            DifSearchTextResultInfo result = new DifSearchTextResultInfo();
            assertEquals(0, engine.getSearchTextCurrentResult(result));
            // A null or empty offset means there is no current hit.
            if (result.getOffset() == null || result.getOffset().isEmpty()) {
                break;
            }
            found.add(result.getOffset());
            ByteEx moved = new ByteEx();
            assertEquals(0, engine.moveSearchTextCurrentAfter(moved));
            // A moved value of 0 means there is no later hit, which ends the walk after the last
            // match.
            if (moved.get() == 0) {
                break;
            }
        }
        assertEquals(0, engine.endSearchText());
        // Cat is on pages 0 and 2 but not on page 1, so the walk finds exactly those two offsets,
        // in order.
        assertEquals(List.of(pages.get(0).getOffset(), pages.get(2).getOffset()), found);
        assertEquals(0, engine.closeBook());
    }

    /**
     * putNextEntry closes the entry before it, so entries can be written one after another on one
     * stream.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
