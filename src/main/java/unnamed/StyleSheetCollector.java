/*
 * Collects CSS from the head of a markup document and parses stylesheets for @import chains and
 * @font-face rules. As element events arrive, the visit methods track whether parsing is inside
 * head or a style element and pass head events to handleEvent. handleEvent records linked
 * stylesheet paths in styleSheetPaths and the text of distinct, non-empty inline style blocks in
 * styleBlocks. parseStyleSheet takes one stylesheet's text, recursively loads its @import targets
 * from the book's content, appends every sheet's text to a shared buffer with imports ahead of the
 * importer, and registers each @font-face it finds in the FontManager, keyed by that sheet's path.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.dalvozo.epub.CssFontFace;
import jp.co.dalvozo.epub.EpubBook;
import jp.co.dalvozo.epub.EpubTextImporter;
import jp.co.dalvozo.epub.FontManager;

/**
 * The fields below carry state across calls; styleSheetPaths and styleBlocks are left null by the
 * constructor and must be assigned before any link or style event reaches handleEvent.
 */
public final class StyleSheetCollector implements ElementVisitor {
    public final EpubBook epubBook;
    public final FontManager fontRegistry;
    /**
     * Set on a head or style tag in visitElement and cleared in visitStart after that tag has been
     * handled; events reach handleEvent only while inHead is true, so style elements outside head
     * are never collected.
     */
    public boolean inHead = false;
    public boolean inStyle = false;
    /**
     * Non-null only between a type 2 style event and the following type 3 style event; text is
     * appended to it in between.
     */
    public StringBuilder currentStyle = null;
    /**
     * A Set, so a stylesheet linked twice with the same resolved path is recorded once.
     */
    public Set<String> styleSheetPaths;
    /**
     * Holds the text of each distinct non-empty style block in the order first seen.
     */
    public List<StringBuilder> styleBlocks;

    public StyleSheetCollector(EpubBook epubBook, FontManager fontRegistry) {
        this.epubBook = epubBook;
        this.fontRegistry = fontRegistry;
    }

    public final void parseStyleSheet(String css, StringBuilder styleCssBuffer, List<String> visitedPaths) {

        // Get the base directory of the CSS file
        String base = KindedJsonParser.getFromEnd(1, visitedPaths);
        File baseFile = new File(base);
        // base is both the key under which this sheet's font faces are registered and the path
        // whose parent directory resolves relative imports; a bare name such as a.css has no
        // parent, so its imports resolve against the empty directory.
        String currentDir = baseFile.getParent();
        if (currentDir == null) {
            currentDir = "";
        }

        List<String> importedPaths;
        // Empty css skips import scanning, and the append and font scan below then find nothing.
        if (css.length() != 0) {
            // Remove comments
            String cleaned = css;
            int commentStart = css.indexOf("/*");
            if (commentStart >= 0) {
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (commentStart >= 0) {
                    sb.append(css.substring(lastEnd, commentStart));
                    int commentEnd = css.indexOf("*/", commentStart + 2);
                    if (commentEnd >= 0) {
                        lastEnd = commentEnd + 2;
                        commentStart = css.indexOf("/*", lastEnd);
                        if (commentStart < 0) {
                            sb.append(css.substring(lastEnd));
                        }
                    } else {
                        break;
                    }
                }
                cleaned = sb.toString();
            }

            // Normalize CSS
            String normalized = MCBookUtils.normalize(cleaned);

            // Extract @import paths
            if (normalized != null && normalized.length() != 0) {
                importedPaths = new ArrayList<>();
                int importIdx = normalized.indexOf("@import");
                int scanStart = 0;
                int nextSearch;
                for (; importIdx >= 0; importIdx = normalized.indexOf("@import", nextSearch)) {
                    // Spaces are removed before the test, and scanStart is 0 or sits just past the
                    // previous import's semicolon, so only the text between imports is checked;
                    // for body{} @import "a.css"; that text is body{}, and scanning stops with no
                    // imports.
                    String beforeImport = normalized.substring(scanStart, importIdx).replace(" ", "");
                    // @import is only honoured while nothing but other at-rules precede it
                    if (beforeImport != null && beforeImport.length() > 0 && beforeImport.indexOf("@") != 0) {
                        break;
                    }
                    // The next search starts after the 7 letters of @import, while the rule text
                    // also skips the one character that follows the keyword.
                    nextSearch = importIdx + 7;
                    int ruleStart = importIdx + 8;
                    int semicolonIdx = normalized.indexOf(";", ruleStart);
                    // With no semicolon, semicolonIdx is -1, so scanStart falls back to 0 and this
                    // rule is skipped.
                    scanStart = semicolonIdx + 1;
                    if (semicolonIdx >= 0) {
                        // For @import "a.css"; the rule is "a.css", quotes included.
                        String rule = normalized.substring(ruleStart, semicolonIdx);
                        int pathLength = rule.length();
                        int spaceIdx = rule.indexOf(" ");
                        int pos = 0;
                        String importPath;
                        // Each pass parses from pos. Only a leading space loops back; every break
                        // out of the parse block yields null, and the inner break after a
                        // successful substring keeps importPath.
                        while (true) {
                            parse: {
                                if (spaceIdx == pos) {
                                    // Skip leading spaces
                                    pos++;
                                    // pathLength tracks the characters left from pos, so it
                                    // shrinks with every skipped space.
                                    pathLength--;
                                    if (pos < rule.length() && pathLength != 0) {
                                        spaceIdx = rule.indexOf(" ", pos);
                                        continue;
                                    }
                                } else {
                                    // url( form: the path ends at the closing parenthesis, or at
                                    // the last character when there is none, and a quote counts
                                    // only if it appears before that point.
                                    if (rule.indexOf("url(", pos) == pos) {
                                        pos += 4;
                                        pathLength -= 4;
                                        if (pos >= rule.length() || pathLength == 0) {
                                            break parse;
                                        }
                                        int closeIdx = rule.indexOf(")", pos);
                                        if (closeIdx < 0) {
                                            closeIdx = rule.length() - 1;
                                        }
                                        int doubleQuoteIdx = rule.indexOf("\"", pos);
                                        if (doubleQuoteIdx >= 0 && doubleQuoteIdx < closeIdx) {
                                            pos = doubleQuoteIdx + 1;
                                            pathLength = rule.length() - pos;
                                            if (pos >= rule.length() || pathLength == 0) {
                                                break parse;
                                            }
                                            int endQuoteIdx = rule.indexOf("\"", pos);
                                            if (endQuoteIdx >= 0) {
                                                pathLength = endQuoteIdx - pos;
                                                int afterIdx = rule.indexOf(")", pos);
                                                if (afterIdx >= 0) {
                                                    afterIdx++;
                                                    int restLength = rule.length() - afterIdx;
                                                    // Any non-blank text after the closing parenthesis
                                                    // rejects the rule, so url("a.css") screen yields no
                                                    // path.
                                                    if (afterIdx < rule.length()
                                                            && !StringUtils.isBlank(rule.substring(afterIdx, afterIdx + restLength))) {
                                                        break parse;
                                                    }
                                                }
                                            } else {
                                                // Without a closing quote the path runs up to the
                                                // parenthesis.
                                                int afterIdx = rule.indexOf(")", pos);
                                                if (afterIdx >= 0) {
                                                    pathLength = afterIdx - pos;
                                                    afterIdx++;
                                                    int restLength = rule.length() - afterIdx;
                                                    if (afterIdx < rule.length()
                                                            && !StringUtils.isBlank(rule.substring(afterIdx, restLength + afterIdx))) {
                                                        break parse;
                                                    }
                                                }
                                            }
                                        } else {
                                            int singleQuoteIdx = rule.indexOf("'", pos);
                                            if (singleQuoteIdx >= 0 && singleQuoteIdx < closeIdx) {
                                                // Single quotes inside url( follow the same rules as
                                                // double quotes: url('b.css') gives pos 5 and
                                                // pathLength 5, so the path is b.css.
                                                pos = singleQuoteIdx + 1;
                                                int remaining = rule.length() - pos;
                                                if (pos >= rule.length() || remaining == 0) {
                                                    break parse;
                                                }
                                                int endQuoteIdx = rule.indexOf("'", pos);
                                                if (endQuoteIdx >= 0) {
                                                    pathLength = endQuoteIdx - pos;
                                                    int afterIdx = rule.indexOf(")", pos);
                                                    if (afterIdx >= 0) {
                                                        afterIdx++;
                                                        int restLength = rule.length() - afterIdx;
                                                        if (afterIdx < rule.length()
                                                                && !StringUtils.isBlank(rule.substring(afterIdx, restLength + afterIdx))) {
                                                            break parse;
                                                        }
                                                    }
                                                } else {
                                                    int afterIdx = rule.indexOf(")", pos);
                                                    if (afterIdx >= 0) {
                                                        pathLength = afterIdx - pos;
                                                        afterIdx++;
                                                        int restLength = rule.length() - afterIdx;
                                                        if (afterIdx < rule.length()
                                                                && !StringUtils.isBlank(rule.substring(afterIdx, restLength + afterIdx))) {
                                                            break parse;
                                                        }
                                                    } else {
                                                        // An unterminated quote with no closing parenthesis
                                                        // leaves a length of 0, so the result is an empty
                                                        // path.
                                                        pathLength = 0;
                                                    }
                                                }
                                            } else {
                                                // Unquoted url(a.css) takes everything from pos up
                                                // to the parenthesis, giving a.css.
                                                int afterIdx = rule.indexOf(")", pos);
                                                if (afterIdx >= 0) {
                                                    pathLength = afterIdx - pos;
                                                    afterIdx++;
                                                    int restLength = rule.length() - afterIdx;
                                                    if (afterIdx < rule.length()
                                                            && !StringUtils.isBlank(rule.substring(afterIdx, restLength + afterIdx))) {
                                                        break parse;
                                                    }
                                                }
                                            }
                                        }
                                    } else if (rule.indexOf("\"", pos) == pos) {
                                        // Bare double-quoted form: for "a.css" pos moves to 1, the
                                        // closing quote at 6 gives pathLength 5, and nothing
                                        // follows, so the path is a.css; trailing non-blank text
                                        // such as a media list rejects the rule.
                                        pos++;
                                        pathLength--;
                                        if (pos >= rule.length() || pathLength == 0) {
                                            break parse;
                                        }
                                        int endQuoteIdx = rule.indexOf("\"", pos);
                                        if (endQuoteIdx >= 0) {
                                            pathLength = endQuoteIdx - pos;
                                            endQuoteIdx++;
                                            int restLength = rule.length() - endQuoteIdx;
                                            if (endQuoteIdx < rule.length()
                                                    && !StringUtils.isBlank(rule.substring(endQuoteIdx, restLength + endQuoteIdx))) {
                                                break parse;
                                            }
                                        }
                                    } else if (rule.indexOf("'", pos) == pos) {
                                        // Bare single-quoted form, parsed the same way as the
                                        // double-quoted one.
                                        pos++;
                                        pathLength--;
                                        if (pos >= rule.length() || pathLength == 0) {
                                            break parse;
                                        }
                                        int endQuoteIdx = rule.indexOf("'", pos);
                                        if (endQuoteIdx >= 0) {
                                            pathLength = endQuoteIdx - pos;
                                            endQuoteIdx++;
                                            int restLength = rule.length() - endQuoteIdx;
                                            if (endQuoteIdx < rule.length()
                                                    && !StringUtils.isBlank(rule.substring(endQuoteIdx, restLength + endQuoteIdx))) {
                                                break parse;
                                            }
                                        }
                                    } else {
                                        // Unquoted form: the path ends at the next space, and any
                                        // non-blank text after it rejects the rule; with no space
                                        // the path runs to the end of the rule.
                                        int nextSpaceIdx = rule.indexOf(" ", pos);
                                        if (nextSpaceIdx >= 0) {
                                            pathLength = nextSpaceIdx - pos;
                                            nextSpaceIdx++;
                                            int restLength = rule.length() - nextSpaceIdx;
                                            if (nextSpaceIdx < rule.length()
                                                    && !StringUtils.isBlank(rule.substring(nextSpaceIdx, restLength + nextSpaceIdx))) {
                                                break parse;
                                            }
                                        }
                                    }
                                    // When pos is outside the rule, control falls through to the
                                    // null result below.
                                    if (pos >= 0 && pos < rule.length()) {
                                        importPath = rule.substring(pos, pos + pathLength);
                                        break;
                                    }
                                }
                            }
                            importPath = null;
                            break;
                        }
                        if (importPath != null) {
                            // The decoded path is the one that gets joined to the directory and
                            // compared against the chain.
                            importedPaths.add(BridgeFileUtils.urlDecode(importPath));
                        }
                    }
                }
                if (importedPaths.size() <= 0) {
                    // An empty list becomes null, so the import stage below is skipped.
                    importedPaths = null;
                }
            } else {
                importedPaths = null;
            }
        } else {
            importedPaths = null;
        }

        // Load imported stylesheets first, skipping ones already on the import chain
        if (importedPaths != null && importedPaths.size() > 0) {
            int count = importedPaths.size();
            for (int i = 0; i < count; i++) {
                // Each import is joined to this sheet's directory and compared case-insensitively
                // against every path already on the chain.
                String importFullPath = BridgeFileUtils.joinPath(currentDir, importedPaths.get(i));
                Iterator<String> iterator = visitedPaths.iterator();
                boolean alreadyVisited;
                while (true) {
                    if (!iterator.hasNext()) {
                        alreadyVisited = false;
                        break;
                    }
                    if (importFullPath.equalsIgnoreCase(iterator.next())) {
                        alreadyVisited = true;
                        break;
                    }
                }
                try {
                    // Resolution runs inside the try, so a path that fails to resolve or read is
                    // skipped like any other failure, without stopping the remaining imports.
                    String resolvedPath = EpubBook.resolvePath(".", importFullPath);
                    if (!alreadyVisited) {
                        // A fresh copy per import keeps sibling branches from seeing each other's
                        // paths; only ancestors block a load.
                        ArrayList<String> nextPaths = new ArrayList<>(visitedPaths);
                        nextPaths.add(importFullPath);
                        String importedCss = BridgeFileUtils.readText(epubBook.contentSource, resolvedPath);
                        if (importedCss != null) {
                            // Recursing before this sheet's own text is appended puts imported CSS
                            // ahead of the importing sheet in styleCssBuffer; a null read is
                            // skipped.
                            parseStyleSheet(importedCss, styleCssBuffer, nextPaths);
                        }
                    }
                } catch (Exception e) {
                    // An import that cannot be read is skipped
                }
            }
        }

        // Append CSS to builder
        styleCssBuffer.append(css);

        // Register @font-face rules
        for (int faceIdx = css.indexOf("@font-face"); faceIdx >= 0; faceIdx = css.indexOf("@font-face", faceIdx)) {
            // Moving past the 10-character keyword makes the next indexOf find the following rule.
            faceIdx += 10;
            int blockStart = css.indexOf("{", faceIdx);
            if (blockStart >= 0) {
                blockStart++;
                int blockEnd = css.indexOf("}", blockStart);
                if (blockEnd >= 0) {
                    // The block ends at the first closing brace, and a rule without both braces is
                    // skipped.
                    String block = css.substring(blockStart, blockEnd);
                    CssFontFace fontFace;
                    if (block.length() > 0) {
                        List<CssFontFace.FontSrc> sources = Collections.synchronizedList(new LinkedList<>());
                        // Declarations are split on semicolons and then on the first colon only,
                        // so colons inside a value survive.
                        String[] declarations = MCBookUtils.normalize(block).split(";");
                        String family = null;
                        // Defaults apply when the block omits a property: weight 400 and style 0.
                        int weight = 400;
                        int style = 0;
                        for (int i = 0; i < declarations.length; i++) {
                            String declaration = declarations[i];
                            int colonIdx = declaration.indexOf(":");
                            if (colonIdx >= 0) {
                                String property = declaration.substring(0, colonIdx).trim();
                                colonIdx++;
                                String value = declaration.substring(colonIdx, declaration.length()).trim();
                                if (property.equals("font-family")) {
                                    // A double-quoted family wins, and only the text between the
                                    // first pair of quotes is kept: "My Font", serif gives My
                                    // Font.
                                    String[] doubleQuoted = value.split("\"");
                                    String name;
                                    if (doubleQuoted.length > 1) {
                                        name = doubleQuoted[1];
                                    } else {
                                        String[] singleQuoted = value.split("'");
                                        if (singleQuoted.length > 1) {
                                            name = singleQuoted[1];
                                        } else {
                                            // An unquoted family has its spaces removed, so Foo
                                            // Bar becomes FooBar.
                                            name = value.replace(" ", "");
                                        }
                                    }
                                    if (name != null && name.length() > 0) {
                                        family = name.trim();
                                        // A single stray quote left at either end is trimmed off.
                                        if (family.startsWith("\"") || family.startsWith("'")) {
                                            family = family.substring(1, family.length());
                                        }
                                        if (family.endsWith("\"") || family.endsWith("'")) {
                                            family = family.substring(0, family.length() - 1);
                                        }
                                    }
                                } else if (property.equals("src")) {
                                    // Each comma-separated src entry becomes one FontSrc holding
                                    // whichever of url, local and format extractUrl returns for
                                    // it.
                                    String[] entries = value.split(",");
                                    if (entries.length > 0) {
                                        for (int j = 0; j < entries.length; j++) {
                                            String entry = entries[j];
                                            CssFontFace.FontSrc source = new CssFontFace.FontSrc();
                                            String url = CssFontFace.FontSrc.extractUrl(entry, "url");
                                            if (url != null) {
                                                source.url = url;
                                            }
                                            String local = CssFontFace.FontSrc.extractUrl(entry, "local");
                                            if (local != null) {
                                                source.local = local;
                                            }
                                            String format = CssFontFace.FontSrc.extractUrl(entry, "format");
                                            if (format != null) {
                                                source.format = format;
                                            }
                                            // An entry where all three lookups fail is dropped
                                            // rather than added as an empty source.
                                            if (source.url == null && source.local == null && source.format == null) {
                                                source = null;
                                            }
                                            if (source != null) {
                                                sources.add(source);
                                            }
                                        }
                                    }
                                } else if (property.equals("font-weight")) {
                                    // "bolder", "lighter" and unknown values keep the current weight
                                    if (value.equals("normal") || value.equals("400")) {
                                        weight = 400;
                                    } else if (value.equals("bold") || value.equals("700")) {
                                        weight = 700;
                                    } else if (value.equals("100")) {
                                        weight = 100;
                                    } else if (value.equals("200")) {
                                        weight = 200;
                                    } else if (value.equals("300")) {
                                        weight = 300;
                                    } else if (value.equals("500")) {
                                        weight = 500;
                                    } else if (value.equals("600")) {
                                        weight = 600;
                                    } else if (value.equals("800")) {
                                        weight = 800;
                                    } else if (value.equals("900")) {
                                        weight = 900;
                                    }
                                } else if (property.equals("font-style")) {
                                    // Style codes: 0 normal, 1 italic, 2 oblique; any other value
                                    // keeps the previous one.
                                    if (value.equals("normal")) {
                                        style = 0;
                                    } else if (value.equals("italic")) {
                                        style = 1;
                                    } else if (value.equals("oblique")) {
                                        style = 2;
                                    }
                                }
                            }
                        }
                        // A face is built whenever a font-family was found, even if no src entry
                        // survived; a later declaration of a property overrides an earlier one.
                        if (family != null && sources != null) {
                            fontFace = new CssFontFace();
                            fontFace.fontFamily = family;
                            fontFace.srcList = sources;
                            fontFace.fontWeight = weight;
                            fontFace.fontStyle = style;
                        } else {
                            fontFace = null;
                        }
                    } else {
                        fontFace = null;
                    }
                    if (fontFace != null) {
                        // Faces are grouped under this sheet's base path, with the list created on
                        // first use; parsing the same sheet again appends the same faces a second
                        // time.
                        fontFace.cssPath = base;
                        List<CssFontFace> faces = this.fontRegistry.familyEntries.get(base);
                        if (faces == null) {
                            faces = Collections.synchronizedList(new LinkedList<>());
                            this.fontRegistry.familyEntries.put(base, faces);
                        }
                        faces.add(fontFace);
                    }
                }
            }
        }
    }

    @Override
    public final boolean visitElement(XmlEvent z) {
        // Marks entry into head or style, then forwards the event to handleEvent if inside head;
        // because the flag is set first, this includes the head event itself.
        String tagName = z.name;
        boolean isHead = tagName.equalsIgnoreCase("head");
        if (isHead) {
            this.inHead = true;
        } else if (tagName.equalsIgnoreCase("style")) {
            this.inStyle = true;
        }
        // Returns true for every tag except body.
        boolean stopParse = true;
        if (tagName.equalsIgnoreCase("body")) {
            stopParse = false;
        }
        if (this.inHead) {
            this.handleEvent(z);
        }
        return stopParse;
    }

    @Override
    public final void visitEnd(XmlEvent z) {
        // Forwards to handleEvent only while inside head; no flags change here.
        if (this.inHead) {
            handleEvent(z);
        }
    }

    public final void handleEvent(XmlEvent ev) {
        // Dispatches on event type: 2 records a linked stylesheet or opens a style buffer, 3
        // stores a finished style buffer, and 4, 5, 6 and 9 add text to the open buffer.
        EpubTextImporter importer = this.epubBook.textImporter;
        String tagName = ev.name;
        Map<String, String> attrs = ev.attributes;
        int type = ev.eventType;

        if (type == 2) {
            if (tagName.equalsIgnoreCase("link")) {
                String rel = attrs.get("rel");
                String href = attrs.get("href");
                String linkType = attrs.get("type");
                href = BridgeFileUtils.urlDecode(href);
                if (rel != null && href != null) {
                    // rel must equal stylesheet ignoring case, so alternate stylesheet is not
                    // collected; type may be absent or text/css in any case.
                    if (rel.equalsIgnoreCase("stylesheet") &&
                            (linkType != null && linkType.equalsIgnoreCase("text/css") || linkType == null)) {
                        // Resolve full path
                        String currentDir = KindedJsonParser.getFromEnd(1, importer.textData.docList);
                        // The href is resolved against the path getFromEnd returns from the
                        // importer's document list.
                        String fullPath = EpubBook.resolvePath(currentDir, href);
                        this.styleSheetPaths.add(fullPath);
                    }
                }
            } else if (tagName.equalsIgnoreCase("style")) {
                this.currentStyle = new StringBuilder();
            }
        } else if (type == 3) {
            if (tagName.equalsIgnoreCase("style")) {
                // A type 3 style event without a preceding type 2 one finds no buffer and is
                // ignored.
                if (this.currentStyle != null) {
                    String css = this.currentStyle.toString();
                    if (css.length() > 0) {
                        // Dedup check
                        boolean found = false;
                        // Blocks are compared by full text, so a style block identical to one
                        // already collected is skipped; an empty block is never stored.
                        for (StringBuilder existing : this.styleBlocks) {
                            if (existing.toString().contentEquals(css)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            this.styleBlocks.add(this.currentStyle);
                        }
                    }
                    // Cleared after every finished style block, stored or not, so later text is
                    // not appended to it.
                    this.currentStyle = null;
                }
            }
        } else if (type == 4 || type == 6
                || type == 5 || type == 9) {
            // Text is kept only while inStyle is set and a buffer is open; null or empty text is
            // skipped.
            if (this.inStyle) {
                String content = ev.text;
                if (content != null && content.length() > 0) {
                    if (this.currentStyle != null) {
                        this.currentStyle.append(content);
                    }
                }
            }
        }

    }

    @Override
    public final boolean visitStart(XmlEvent z) {
        // Handles the event before clearing the flags, so the event that leaves head or style is
        // still processed with the flags set, and true is always returned.
        String tagName = z.name;
        if (this.inHead) {
            handleEvent(z);
            if (tagName.equalsIgnoreCase("head")) {
                this.inHead = false;
            }
            if (this.inStyle && tagName.equalsIgnoreCase("style")) {
                this.inStyle = false;
            }
        }
        return true;
    }
}
