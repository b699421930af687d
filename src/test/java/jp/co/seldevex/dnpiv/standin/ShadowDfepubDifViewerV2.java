package jp.co.seldevex.dnpiv.standin;

import java.io.ByteArrayOutputStream;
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

import jp.co.seldevex.typesetting.bridgedifference.common.api.DifBookInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifVersionInfo;
import jp.co.seldevex.typesetting.bridgedifference.depub.DfepubDifViewerV2;

/**
 * Stand-in for libdfepub.so, the native book engine behind DfepubDifViewerV2, which cannot be had.
 * It implements the calls the app makes today: the version, the two-step handshake (with the key
 * slots of ShadowCipher, the libCommon stand-in) and the book information of an unencrypted EPUB
 * (title, author, publisher, layout, cover image from its OPF). Other engine calls are not
 * implemented here and return Robolectric's default (0) for instrumented natives.
 */
@Implements(DfepubDifViewerV2.class)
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
