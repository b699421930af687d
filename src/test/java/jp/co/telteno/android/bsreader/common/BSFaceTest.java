/*
 * Loads face.bin of the koma and bunko test books and reads it with BSFace.initFaceBin as a book
 * opens, checking viewer mode, file count, pack flag, table of contents and jump table. The other
 * tests patch single header bytes of a copy to make initFaceBin accept or reject it with a given
 * ErrorCode. face reads a fresh copy on every call, so a patched byte never carries into another
 * test.
 */
package jp.co.telteno.android.bsreader.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;

import org.junit.Test;

/**
 * face.bin of the test books (src/test/resources/bsreader), read as the reader reads it when a
 * book opens.
 */
public class BSFaceTest {

    private static byte[] face(String book) throws Exception {
        // Resolved through the class loader, so the path is taken from the root of the test
        // resources on the classpath.
        File f = new File(BSFaceTest.class.getClassLoader().getResource("bsreader/" + book + "/face.bin").toURI());
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void readsViewerModeFileCountAndContents() throws Exception {
        BSFace face = new BSFace();
        face.initFaceBin(face("koma"), null);
        assertEquals(2, face.getViewerMode());
        assertEquals(3, face.getFileMax());
        assertFalse(face.isPackFile());
        List<Map<String, String>> toc = face.getMenuIndexData();
        assertEquals(2, toc.size());
        assertEquals("Chapter 2", toc.get(1).get("title"));
        // Entry 1 of the table of contents, "Chapter 2", jumps to page 2.
        assertEquals(2, face.getJumpTablePage(1));

        BSFace text = new BSFace();
        text.initFaceBin(face("bunko"), null);
        assertEquals(4, text.getViewerMode());
    }

    @Test
    public void refusesABookNewerThanTheReader() throws Exception {
        byte[] bin = face("koma");
        // Bytes 4 and 5 are set to 4 and 4, which initFaceBin must reject with
        // ERRCODE_FILEVERSION.
        bin[4] = 4;
        bin[5] = 4;
        try {
            new BSFace().initFaceBin(bin, null);
            fail();
        } catch (BSException e) {
            assertEquals(ErrorCode.ERRCODE_FILEVERSION.getErrorID(), e.getErrorCode());
        }
    }

    @Test
    public void readsABookOfVersion5() throws Exception {
        byte[] bin = face("koma");
        // The values 5 and 0 in the same two bytes must be accepted, and the rest of the header
        // still reads as before, viewer mode 2.
        bin[4] = 5;
        bin[5] = 0;
        BSFace face = new BSFace();
        face.initFaceBin(bin, null);
        assertEquals(2, face.getViewerMode());
    }

    @Test
    public void refusesABookWithoutOneViewerMode() throws Exception {
        byte[] bin = face("koma");
        bin[9] = 0x20;   // panels and text novel at once (attribute bits 0x0020 and 0x2000)
        try {
            new BSFace().initFaceBin(bin, null);
            fail();
        } catch (BSException e) {
            // The error must be ERRCODE_VIEWERMODE and not a version error, since only the
            // attribute byte was changed.
            assertEquals(ErrorCode.ERRCODE_VIEWERMODE.getErrorID(), e.getErrorCode());
        }
    }
}
