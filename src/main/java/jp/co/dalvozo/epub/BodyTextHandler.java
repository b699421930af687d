/*
 * Forwards chapter markup to the importer's preProcess and appends any text it returns to output.
 * Only the html and body elements and everything nested inside body are forwarded. visitElement
 * sets inHtml and inBody as html and body open, and visitStart clears them as they close. state
 * and output must be assigned before the first forwarded event, and the state's returnValue
 * decides whether traversal goes on.
 */
package jp.co.dalvozo.epub;

import jp.co.dalvozo.mccimportepub.MCCImportEPUB;

import unnamed.ElementVisitor;
import unnamed.NameValue;
import unnamed.PageViewState;
import unnamed.XmlEvent;

/**
 * 章ドキュメント内部のコンテンツ(body 要素内)の変換構文ハンドラ.
 */
public final class BodyTextHandler implements ElementVisitor {

    public final EpubTextImporter importer;
    public final EpubBook.ConvertOptions listener;

    public PageViewState state = null;
    public boolean inHtml = false; // 内外
    public boolean inBody = false; // 内外
    public StringBuilder output = null;

    public BodyTextHandler(EpubTextImporter importer,
            EpubBook.ConvertOptions listener) {
        this.importer = importer;
        this.listener = listener;
    }
    
    @Override
    public boolean visitStart(XmlEvent event) {
        boolean ret = true;
        boolean handled = false;
        NameValue[] attrs = null;
        String text = null;
        final String name = event.name;
        // Inside body every closing tag is forwarded, including the closing body itself, which
        // also ends the body region.
        if (inBody) {
            if (name.equalsIgnoreCase("body")) {
                inBody = false;
            }
            handled = true;
        } else if (inHtml && name.equalsIgnoreCase("html")) {
            inHtml = false;
            handled = true;
        }
        
        if (handled) {
            attrs = EpubTextImporter.buildAttributes(event, null);
            final MCCImportEPUB converter = importer;
            final PageViewState readingState = state;
            text = converter.preProcess(event.name, attrs, readingState, 0);
            if (text != null) {
                output.append(text);
            }
            // Only a returnValue of 1 lets the visitor continue; startProc is cleared after every
            // forwarded call.
            ret = readingState.returnValue == 1;
            readingState.startProc = false;
        }
        return ret;
    }
    
    @Override
    public void visitEnd(XmlEvent event) {
    }

    @Override
    public boolean visitElement(XmlEvent event) {
        boolean ret = true;
        boolean handled = false;
        NameValue[] attrs = null;
        String text = null;

        // Opening tags between html and body, such as head, are not forwarded; html and body
        // themselves are, and so is every element once inside body.
        final String name = event.name;
        if (inBody) {
            handled = true;
        } else if (inHtml) {
            if (name.equalsIgnoreCase("body")) {
                inBody = true;
                handled = true;
            }
        } else if (name.equalsIgnoreCase("html")) {
            inHtml = true;
            handled = true;
        }
        
        if (handled) {
            attrs = EpubTextImporter.buildAttributes(event, null);
            final MCCImportEPUB converter = importer;
            final PageViewState readingState = state;
            text = converter.preProcess(event.name, attrs, readingState, 1);
            if (text != null) {
                output.append(text);
            }
            ret = readingState.returnValue == 1;
            readingState.startProc = false;
        }
        return ret;
    }
}
