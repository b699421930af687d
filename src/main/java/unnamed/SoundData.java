package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import jp.co.dalvozo.epub.EpubBook;
import jp.co.dalvozo.epub.EpubTextImporter;
import jp.co.dalvozo.mccimportepub.MCCImportSMIL;

/**
 * The media overlays (SMIL) of one EPUB being converted: the SMIL importer, the overlay document
 * being written (currentSrc), and the audio files its clips name, which the converted book gets
 * a copy of under 0001/Sound.
 */
public final class SoundData implements ElementVisitor {
    public final EpubTextImporter importer;
    public MCCImportSMIL smil = new MCCImportSMIL();
    /** how many sync results the importer made (createTables) */
    public int soundCount = 0;
    /** path in the book -> path relative to 0001/Sound, as the clip names it */
    public final Map<String, String> soundFiles = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** the overlay of the document being written; null outside overlay documents */
    public String currentSrc = null;
    /** set once the document being written has shown text */
    public boolean active = false;
    /** set when an overlay is loaded, so the first element written after it is marked */
    public boolean syncStart = false;

    public SoundData(EpubTextImporter importer) {
        this.importer = importer;
    }

    /** Reads the overlay document currentSrc into the SMIL importer. */
    public void load(String smilXml) throws IOException, XmlPullParserException {
        if (smilXml == null) {
            return;
        }
        syncStart = true;
        new SyncXmlBuilder(this).parseDocument(smilXml);
    }

    @Override
    public boolean visitElement(XmlEvent event) {
        NameValue[] attrs = new NameValue[event.attributes.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : event.attributes.entrySet()) {
            attrs[i++] = new NameValue(entry.getKey(), entry.getValue());
        }
        String src = event.attributes.get("src");
        if (src != null && event.name.equalsIgnoreCase("audio")) {
            soundFiles.put(EpubBook.resolvePath(currentSrc, BridgeFileUtils.urlDecode(src)), src);
        }
        if (smil != null) {
            smil.visitSmil(event.name, attrs, 1);
        }
        return true;
    }

    @Override
    public boolean visitStart(XmlEvent event) {
        if (smil != null) {
            smil.visitSmil(event.name, null, 0);
        }
        return true;
    }

    @Override
    public void visitEnd(XmlEvent event) {
    }
}
