package jp.co.seldevex.dnpiv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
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
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;

/** The cipher and the engine bridge as the shelf uses them: request encryption, handshake, book info. */
// the shelf's application class is not in the build yet
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void requestDataSurvivesEncryptionAndWrongLengthsAreRefused() {
        String query = "user01&device01&2&password&app";
        byte[] encrypted = CipherHelper.encryptString(query, CipherHelper.CipherKey.KEY5);
        assertEquals(32, encrypted.length);
        assertEquals(query, CipherHelper.decryptToString(encrypted, encrypted.length, CipherHelper.CipherKey.KEY5));
        // a length that is no multiple of the block size gives no text
        assertNull(CipherHelper.decryptToString(encrypted, 20, CipherHelper.CipherKey.KEY5));
    }

    @Test
    public void bookInfoOfAnEpubAfterTheHandshake() throws Exception {
        byte[] cover = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File epub = folder.newFile("sample.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/book.opf\"/></rootfiles></container>");
            put(zip, "OEBPS/book.opf", "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata>"
                    + "<dc:title>Kokoro</dc:title><dc:creator>Soseki</dc:creator><dc:publisher>Iwanami</dc:publisher>"
                    + "<meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
                    + "<manifest><item id=\"c\" href=\"img/cover.png\" properties=\"cover-image\"/></manifest></package>");
            zip.putNextEntry(new ZipEntry("OEBPS/img/cover.png"));
            zip.write(cover);
        }

        IDifViewer engine = DifViewerManager.getV2Instance();
        assertEquals(0, engine.mutualAuthentication());
        DifBookInfo info = new DifBookInfo();
        IntEx size = new IntEx();
        // the size first, then the thumbnail into a buffer of that size
        assertEquals(0, engine.getBookInfo(epub.getPath(), info, null, size));
        ByteArrayEx thumbnail = new ByteArrayEx();
        thumbnail.createByteArray(size.get());
        assertEquals(0, engine.getBookInfo(epub.getPath(), info, thumbnail, size));
        assertEquals("Kokoro", info.getTitle());
        assertEquals("Soseki", info.getDisplayAuthor());
        assertEquals(1, info.getContentFormat());
        assertArrayEquals(cover, thumbnail.get());
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
