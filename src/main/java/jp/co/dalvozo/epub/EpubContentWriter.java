/*
 * Converts the XHTML documents of an EPUB spine into the importer's tagged text stream, then
 * appends the collected footnotes and sets the final Bookform flags. writeSpine applies book-wide
 * settings and walks the spine, handing each XHTML item to writeDocument. writeDocument parses the
 * same document text three times: once with StyleSheetCollector, once with BodyTextHandler for a
 * text prefix, and once with this visitor. That last pass runs visitElement, visitStart and
 * visitEnd, which funnel body events into handleElement. handleElement writes escaped text and
 * rendered tags through EpubTextImporter, while TextState, TagState and PageViewState carry
 * spacing, ruby, table, footnote and media state between events. Anchors and TOC text are keyed by
 * document href, or by href plus "_" plus element id.
 */
package jp.co.dalvozo.epub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import jp.co.dalvozo.epub.EpubBook.ConvertOptions;
import jp.co.dalvozo.epub.EpubContentAnalyzer.ContentResult;
import jp.co.dalvozo.epub.EpubContentAnalyzer.ContentResult.Manifest;
import jp.co.dalvozo.epub.EpubContentAnalyzer.ContentResult.ManifestItem;
import jp.co.dalvozo.epub.EpubContentAnalyzer.ContentResult.Metadata;
import jp.co.dalvozo.epub.EpubContentAnalyzer.ContentResult.Spine;
import jp.co.dalvozo.epub.EpubContentAnalyzer.ContentResult.Spine.SpineItemRef;
import jp.co.dalvozo.epub.TextCollector.TocEntry;
import jp.co.dalvozo.epub.TocHandler.Toc;
import jp.co.dalvozo.epub.TocHandler.Toc.TocItem;
import jp.co.dalvozo.mccimportepub.MCCImportSMIL;
import jp.co.dalvozo.mecl.Bookform;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.SyncXmlBuilder;
import unnamed.BridgeFileUtils;
import unnamed.ContentSource;
import unnamed.MCBookUtils;
import unnamed.ElementVisitor;
import unnamed.KindedJsonParser;
import unnamed.PageViewState;
import unnamed.SharedHelpers;
import unnamed.SoundData;
import unnamed.StyleSheetCollector;
import unnamed.TagState;
import unnamed.XmlEvent;

/**
 * Acts as the ElementVisitor that SyncXmlBuilder drives during the third parse. Fields such as
 * lastRendered and layout persist across the documents of one writeSpine run, while writeDocument
 * resets the per-document flags before each pass.
 */
public final class EpubContentWriter implements ElementVisitor {

	/**
	 * A null options argument becomes a default ConvertOptions, so later code reads options
	 * without null checks. footnotes is the text importer's own notes collection, so entries
	 * gathered here are the ones writeSpine emits at the end.
	 */
	public EpubContentWriter(EpubBook book, FontManager fontManager, ConvertOptions options) {
		layout = new PageViewState();
		styleFlags = new TagState();
		this.book = book;
		if (options != null) {
			this.options = options;
		} else {
			this.options = new ConvertOptions();
		}
		this.resourceCollector = new StyleSheetCollector(this.book, fontManager);
		this.lastRendered = null;
		this.pendingAnchor = false;
		this.footnotes = this.book.textImporter.notes;
	}

	/** The active conversion settings. */
	public ConvertOptions options = null;
	/** Records whether the {@code <html>} tag has already been seen. */
	public boolean htmlSeen = false;
	/** Records whether the {@code <body>} tag has already been seen. */
	public boolean bodySeen = false;
	/** The audio element currently being collected. */
	public AudioTag audioTag = null;
	/** The video element currently being collected. */
	public VideoTag videoTag = null;
	/** Heading marker deferred until an element closes outside the head. */
	public String pendingId = null;
	/** Output length when the current table started; cleared once a cell starts. */
	public Integer tableOffset = null;
	/** Output length when the current row started; cleared once a cell starts. */
	public Integer rowOffset = null;

	/** Per-run text state shared across handleElement calls. */
	public final TextState state = new TextState();
	/** Page layout state for the current spine item. */
	public final PageViewState layout;
	/** Current tag state used to choose between inline, block, and hidden content. */
	public final TagState styleFlags;
	/** Collector for linked and embedded style sheets used during conversion. */
	public final StyleSheetCollector resourceCollector;
	/** Raw style sheet text of the last document whose styles were written. */
	public String lastRendered;
	/** Whether an anchor is waiting to attach to the next output token. */
	public boolean pendingAnchor;
	/** Footnote collection gathered by the text importer. */
	public final TextCollector footnotes;
	/** Shared document resource state. */
	public final EpubBook book;
	/** Handler that builds the text placed before each document's body output. */
	public BodyTextHandler textWriter;

	/**
	 * Text output state carried between the events of one document.
	 */
	public static final class TextState {
		/** Whether inline content (text, image or audio) has been written since the last block start. */
		public boolean inImage;
		/** Whether a &lt;br&gt; element has been seen since the last inline content. */
		public boolean brSeen;
		/** Whether the previous text ended with a space. */
		public boolean spaceBefore;
		/** Whether a deferred space must be flushed before the next inline output. */
		public boolean needsSpace;
		/** Set when a visible element closes and cleared when text or an element starts. */
		public boolean pendingNewline;
		/** Whether we are currently inside an &lt;rt&gt; (furigana) annotation. */
		public boolean inRubyText;
		/** Whether a &lt;ruby&gt; start or an &lt;rt&gt; end came last, so an &lt;rt&gt; needs a separating space. */
		public boolean inRuby;
		/** Length of text written since the last block start, used to split long runs. */
		public int charCount;

		public TextState() {
			inImage = false;
			brSeen = false;
			spaceBefore = false;
			needsSpace = false;
			pendingNewline = false;
			inRubyText = false;
			inRuby = false;
			charCount = 0;
		}
	}

	/**
	 * Runs the whole conversion in a fixed order: book-wide Bookform and layout settings, then
	 * each spine item in order, then a closing mark, the footnote block and the final Bookform
	 * flags. The offsets pushed to textImporter.items mark the end of each document and the end of
	 * body content, plus the end of the footnote block when footnotes exist. Any failure leaves
	 * through sneakyThrow unchanged, including the unsupported-media and read errors thrown below.
	 */
	public final void writeSpine() {
		try {
			EpubTextImporter textImporter = book.textImporter;
			Bookform mccBookform = textImporter.getBookform();
			mccBookform.setbNoAdjustBoxline(1);
			options.getClass();
			mccBookform.setbAutoRepQuote(1);
			if (options.kinsokuSetting != null) {
				mccBookform.setnKinsoku(options.kinsokuSetting);
			}
			textWriter = new BodyTextHandler(textImporter, options);
			ContentResult contentResult = book.data.epubContentResult;
			Metadata metadata = contentResult.metadata;
			Manifest manifest = contentResult.manifest;
			Spine spine = contentResult.spine;
			options.getClass();
			// The guide version is folded into one number, with two decimal digits per part after
			// the first. "1.1.3" gives 1*10000 + 1*100 + 3 = 10103, which reaches the threshold
			// and sets VertRev 1; "1.1" gives 10100 and sets 0. Non-numeric parts add nothing, and
			// parts after the third are ignored.
			if (metadata.ebpajCompatible) {
				int revision = 0;
				String[] parts = metadata.ebpajGuideVersion.split("\\.");
				for (int index = 0; index < parts.length; ++index) {
					try {
						int value = Integer.parseInt(parts[index]);
						switch (index) {
							case 0: revision += value * 10000; break;
							case 1: revision += value * 100; break;
							case 2: revision += value; break;
						}
					} catch (NumberFormatException e) {

					}
				}
				if (revision >= 10103) {
					mccBookform.setVertRev(1);
				} else {
					mccBookform.setVertRev(0);
				}
			} else {
				mccBookform.setVertRev(1);
			}
			layout.firstPage = true;
			layout.mediaPage = 0;
			layout.spreadPosition = 0;
			layout.startProc = true;
			layout.dependFirstPage = false;
			layout.lang = 0;
			// dependGuide is 2 only for a book marked mcbookCompatible and not ebpajCompatible;
			// every other book gets 1. Only dependGuide 1 sets bCompati_MCBook to 2.
			if (metadata.ebpajCompatible) {
				layout.dependGuide = 1;
			} else if (metadata.mcbookCompatible) {
				layout.dependGuide = 2;
			} else {
				options.getClass();
				layout.dependGuide = 1;
			}
			if (layout.dependGuide == 1) {
				mccBookform.setbCompati_MCBook(2);
			} else {
				mccBookform.setbCompati_MCBook(0);
			}
			int nTate = 0;
			// pageProgression 2 gives nTate 1 and pageProgression 1 gives 0. Any other value also
			// gives 0 but sets dependFirstPage. The same nTate value drives both setTextDir and
			// setnToji.
			switch (spine.pageProgression) {
				case 1: nTate = 0; break;
				case 2: nTate = 1; break;
				default:
					options.getClass();
					nTate = 0;
					layout.dependFirstPage = true;
					break;
			}
			mccBookform.setTextDir(nTate);
			mccBookform.setnToji(nTate);
			textImporter.setBookform(mccBookform);
			String contentLang = metadata.language;
			// A null or empty language leaves lang at 0, as does a code for which analyzeLangCode
			// returns a negative index.
			if (contentLang != null && contentLang.length() != 0) {
				int langIndex = textImporter.analyzeLangCode(contentLang);
				if (langIndex >= 0) {
					layout.lang = langIndex;
				}
			}
			options.getClass();
			options.getClass();
			SoundData smilContext = book.soundData;
			int lastSpreadPos = 0;
			for (SpineItemRef spineItemRef : spine.items) {
				// A spine item whose idref has no manifest entry is skipped without error. Any
				// other item must resolve to an XHTML item, possibly through fallbacks, or
				// conversion stops with SPINE_UNSUPPORTED_MEDIA_TYPE naming the spine item's own
				// media type.
				ManifestItem manifestItem = manifest.itemsById.get(spineItemRef.idref);
				if (manifestItem != null) {
					ManifestItem docItem = manifestItem;
					// The visited set starts with the spine's own item, so a fallback that points
					// back to it ends the chain. A fallback id missing from the manifest yields a
					// null docItem, which also ends the loop.
					LinkedHashSet<ManifestItem> visitedItems = new LinkedHashSet<>();
					visitedItems.add(manifestItem);
					while (docItem != null) {
						if (docItem.mediaType != null && docItem.mediaType.equalsIgnoreCase("application/xhtml+xml")) {
							manifestItem = docItem;
							break;
						}
						// Follows the fallback chain until an XHTML item is found. It stops when a
						// fallback is missing or blank, or when the chain leads back to an item
						// already visited.
						if (docItem.fallback != null && docItem.fallback.length() > 0) {
							docItem = manifest.itemsById.get(docItem.fallback);
							if (visitedItems.add(docItem))
								continue;
						}
						break;
					}
					if (manifestItem.mediaType == null || !manifestItem.mediaType.equalsIgnoreCase("application/xhtml+xml")) {
						throw new Exception(EPUBError.buildErrorMessage(
								EPUBError.ERROR_CODE.OPF_FILE_ERROR,
								EPUBError.DETAIL_ERROR_CODE.SPINE_UNSUPPORTED_MEDIA_TYPE, manifestItem.mediaType));
					}
				} else {
					continue;
				}
				if (manifestItem.mediaType != null && manifestItem.mediaType.equalsIgnoreCase("application/xhtml+xml")) {
					String currentPath = manifestItem.href;
					// docList receives the manifest href as written, while the file itself is read
					// below from the path produced by EpubBook.resolvePath.
					textImporter.textData.docList.add(currentPath);
					ManifestItem overlayItem = null;
					if (manifestItem.mediaOverlay != null) {
						overlayItem = manifest.itemsById.get(manifestItem.mediaOverlay);
					}
					// When the item has a media overlay and a SMIL importer exists, the overlay is
					// started and its text loaded before the document is written, and ended
					// afterwards. A failed overlay read is swallowed, so the document is still
					// converted, and smil.end still runs because currentSrc was already set.
					if (overlayItem != null) {
						ContentSource assetSource = book.contentSource;
						String overlayHref = overlayItem.href;
						MCCImportSMIL smil = smilContext.smil;
						if (smil != null) {
							smilContext.currentSrc = overlayHref;
							smilContext.active = false;
							if (overlayHref != null) {
								smil.start();
								try {
									String smilXml = BridgeFileUtils.readText(assetSource, overlayHref);
									smilContext.load(smilXml);
								} catch (Exception e) {

								}
							}
						}
					}
					// Spread types 1 to 3 are copied unchanged and any other value becomes 0.
					// prevSpreadPosition receives the previous written item's value, which is 0
					// for the first item.
					switch (spineItemRef.spreadType) {
						case 1: layout.spreadPosition = 1; break;
						case 2: layout.spreadPosition = 2; break;
						case 3: layout.spreadPosition = 3; break;
						default: layout.spreadPosition = 0; break;
					}
					layout.prevSpreadPosition = lastSpreadPos;
					lastSpreadPos = layout.spreadPosition;
					// Only the first written document decides bMihiraki. It is 2 when the spread
					// position and page progression pair up as 1 with 2 or as 2 with 1, and 1
					// otherwise.
					if (layout.firstPage) {
						Bookform firstBookform = textImporter.getBookform();
						if (layout.spreadPosition == 1 && spine.pageProgression == 2
								|| layout.spreadPosition == 2 && spine.pageProgression == 1) {
							firstBookform.setbMihiraki(2);
						} else {
							firstBookform.setbMihiraki(1);
						}
						textImporter.setBookform(firstBookform);
					}
					String baseDir = ".";
					currentPath = EpubBook.resolvePath(baseDir, manifestItem.href);
					String xmlContent = BridgeFileUtils.readText(book.contentSource, currentPath);
					if (xmlContent == null) {
						throw new Exception(EPUBError.buildErrorMessage(
								EPUBError.ERROR_CODE.EPUB_FILE_ERROR,
								EPUBError.DETAIL_ERROR_CODE.FILE_READ_ERROR, currentPath));
					}
					// mediaPage is cleared for each document so that writeDocument's image-only
					// and video-only checks run again for this item.
					layout.mediaPage = 0;
					writeDocument(textImporter, manifestItem.href, xmlContent, spineItemRef.linear);
					layout.firstPage = false;
					if (overlayItem != null) {
						MCCImportSMIL smil = smilContext.smil;
						if (smil != null) {
							if (smilContext.currentSrc != null) {
								smil.end();
							}
							smilContext.currentSrc = null;
						}
					}
					// The offset after each document is pushed to items, so consecutive entries
					// bound each document's output.
					int docStartOffset = textImporter.textData.mccDataOffset;
					textImporter.items.add(docStartOffset);
				}
			}
			textImporter.appendText("<KP />");
			int contentEndOffset = textImporter.textData.mccDataOffset;
			textImporter.items.add(contentEndOffset);
			// The footnotes collected from all documents are written after the body as one block,
			// with a <KP /> mark before each note and after the last one. With two notes the order
			// is: mark, note 1, mark, note 2, mark. openIndex is the offset before the first mark
			// and closeIndex the offset after the last.
			if (footnotes != null) {
				int noteCount = footnotes.entries.size();
				if (noteCount > 0) {
					footnotes.openIndex = textImporter.textData.mccDataOffset;
					textImporter.appendText("\r\n<KP />\r\n");
					for (int index = 0; index < noteCount; ++index) {
						int noteStart = textImporter.textData.mccDataOffset;
						String noteXml = null;
						TocEntry noteEntry;
						if (index < 0 && index >= footnotes.entries.size()) {
							noteEntry = null;
						} else {
							noteEntry = footnotes.entries.get(index);
						}
						// An entry with text is wrapped in a NOTE element named after the entry,
						// and its start and end offsets around that element are stored back on the
						// entry.
						if (noteEntry != null && noteEntry.text != null) {
							noteXml = SharedHelpers.concatStrings(new StringBuilder().append("<NOTE")
									.append(" name=\"" + noteEntry.name + "\"")
									.append(" title=\"\" titlekana=\"\">\r\n").toString(), noteEntry.text, "\r\n</NOTE>");
						}
						textImporter.appendText(noteXml);
						int noteEnd = textImporter.textData.mccDataOffset;
						if (index < 0 && index >= footnotes.entries.size()) {
							noteEntry = null;
						} else {
							noteEntry = footnotes.entries.get(index);
						}
						if (noteEntry != null && noteEntry.text != null) {
							noteEntry.start = noteStart;
							noteEntry.end = noteEnd;
						}
						textImporter.appendText("\r\n<KP />\r\n");
					}
					footnotes.closeIndex = textImporter.textData.mccDataOffset;
					textImporter.items.add(footnotes.closeIndex);
				}
			}
			// These four Bookform flags are set to 0 only after all text, footnotes included, has
			// been appended.
			Bookform mccBookform2 = textImporter.getBookform();
			mccBookform2.setfNoKjHashira(0);
			mccBookform2.setfNoKnHashira(0);
			mccBookform2.setfNoRoHashira(0);
			mccBookform2.setfNoNombre(0);
			textImporter.setBookform(mccBookform2);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Forwards an event to handleElement only while bodySeen is set. visitElement sets that flag
	 * at the body tag, and visitStart clears it there.
	 */
	@Override
	public final void visitEnd(XmlEvent xmlEvent) throws IOException {
		if (bodySeen) {
			handleElement(xmlEvent);
		}
	}
	/**
	 * Gates incoming events. URLs are rewritten on every event, but nothing reaches handleElement
	 * until an html tag and then a body tag have been seen; from the body tag on, every event
	 * passes. When a media page (mediaPage not 0) reaches the body tag, it records the document's
	 * anchor there rather than waiting for the first text or img.
	 */
	@Override
	public final boolean visitElement(XmlEvent xmlEvent) throws IOException {
		EpubTextImporter textImporter = book.textImporter;
		textImporter.rewriteUrls(xmlEvent);
		String localName = xmlEvent.name;
		if (!bodySeen) {
			if (htmlSeen) {
				if (localName.equalsIgnoreCase("body")) {
					bodySeen = true;
					if (pendingAnchor && layout.mediaPage != 0) {
						recordAnchor((String) null);
						pendingAnchor = false;
					}
				} else {
					return true;
				}
			} else if (localName.equalsIgnoreCase("html")) {
				htmlSeen = true;
			} else {
				return true;
			}
		}
		handleElement(xmlEvent);
		return true;
	}

	/**
	 * Handles one event in one of three modes. While an AudioTag or VideoTag is open, events are
	 * held back: source tags feed setSource, visible text is buffered, and at the matching close
	 * the stored start tag, the buffered text and the end tag are written together. Otherwise the
	 * event is rendered by kind (2 start, 3 end, 4 to 6 text), its effects on ruby, table, anchor
	 * and footnote state are applied, and the output is written.
	 */
	public final void handleElement(XmlEvent xmlEvent) throws IOException {
		String qName = xmlEvent.name;
		String localName = xmlEvent.name;
		int eventType = xmlEvent.eventType;
		Map<String, String> attributes = xmlEvent.attributes;
		EpubTextImporter textImporter = book.textImporter;
		// Collection opens only on a start event named audio, and only when none is already open.
		// A nested audio start is then consumed like any other inner event.
		if (audioTag == null && eventType == 2 && qName != null && qName.equalsIgnoreCase("audio")) {
			audioTag = new AudioTag(xmlEvent);
		}
		if (audioTag != null) {
			if (eventType == 2) {
				// A source with a non-empty src is consumed here. Any other inner start tag falls
				// through without output, because no later branch handles it while audioTag is
				// set.
				if (localName != null && localName.equalsIgnoreCase("source")) {
					String sourceSrc = attributes.get("src");
					if (sourceSrc != null && sourceSrc.length() > 0) {
						audioTag.setSource(sourceSrc);
						return;
					}
				}
			} else if (eventType == 3) {
				if (localName != null && localName.equalsIgnoreCase("audio")) {
					// When no source produced a src, the whole element is dropped, including any
					// buffered text.
					if (audioTag.tag.attributes.get("src") != null) {
						options.getClass();
						// The stored start event is rendered at close time, so its output comes
						// before the buffered fallback text and the end tag.
						String renderedElement = textImporter.renderElement(audioTag.tag, state.inImage, styleFlags);
						if (renderedElement != null) {
							textImporter.writeText(renderedElement);
						}
						state.pendingNewline = false;
						if (audioTag.pendingText != null) {
							String leadingBreak = textImporter.effectiveElement(styleFlags, true, false);
							if (leadingBreak != null) {
								textImporter.writeText(leadingBreak);
							}
							// The buffered text is normalized and then escaped backslash first, so
							// the backslashes added before < and > are not doubled: "a<b" becomes
							// "a\<b".
							String audioText = MCBookUtils.normalize(audioTag.pendingText.toString())
									.replace("\\", "\\\\").replace("<", "\\<").replace(">", "\\>");
							textImporter.writeText(audioText);
							String trailingBreak = textImporter.effectiveElement(styleFlags, false, state.pendingNewline);
							if (trailingBreak != null) {
								textImporter.writeText(trailingBreak);
							}
						}
						String renderedElement1 = textImporter.renderElement(xmlEvent, state.inImage, styleFlags);
						if (renderedElement1 != null) {
							textImporter.writeText(renderedElement1);
						}
						// After the element closes, a newline is pending, and a visible audio
						// element counts as inline content just like an image.
						state.pendingNewline = true;
						if (!styleFlags.hidden) {
							state.inImage = true;
							state.brSeen = false;
						}
					}
					audioTag = null;
					return;
				}
			} else if ((eventType == 4 || eventType == 6 || eventType == 5)
					&& !styleFlags.hidden) {
				String textContent = xmlEvent.text;
				if (textContent != null) {
					if (audioTag.pendingText == null) {
						audioTag.pendingText = new StringBuilder();
					}
					audioTag.pendingText.append(textContent);
					return;
				}
			}
		} else {
			// Video is collected the same way as audio, but its close leaves inImage and brSeen
			// unchanged.
			if (videoTag == null && eventType == 2 && localName != null && localName.equalsIgnoreCase("video")) {
				videoTag = new VideoTag(xmlEvent);
			}
			if (videoTag != null) {
				if (eventType == 2) {
					if (localName != null && localName.equalsIgnoreCase("source")) {
						String sourceSrc = attributes.get("src");
						if (sourceSrc != null && sourceSrc.length() > 0) {
							videoTag.setSource(sourceSrc);
							return;
						}
					}
				} else if (eventType == 3) {
					if (localName != null && localName.equalsIgnoreCase("video")) {
						if (videoTag.tag.attributes.get("src") != null) {
							String renderedElement = textImporter.renderElement(videoTag.tag, state.inImage, styleFlags);
							if (renderedElement != null) {
								textImporter.writeText(renderedElement);
							}
							state.pendingNewline = false;
							if (videoTag.pendingText != null) {
								String leadingBreak = textImporter.effectiveElement(styleFlags, true, false);
								if (leadingBreak != null) {
									textImporter.writeText(leadingBreak);
								}
								String videoText = MCBookUtils.normalize(videoTag.pendingText.toString())
										.replace("\\", "\\\\").replace("<", "\\<").replace(">", "\\>");
								textImporter.writeText(videoText);
								String trailingBreak = textImporter.effectiveElement(styleFlags, false, state.pendingNewline);
								if (trailingBreak != null) {
									textImporter.writeText(trailingBreak);
								}
							}
							String renderedElement1 = textImporter.renderElement(xmlEvent, state.inImage, styleFlags);
							if (renderedElement1 != null) {
								textImporter.writeText(renderedElement1);
							}
							state.pendingNewline = true;
						}
						videoTag = null;
						return;
					}
				} else if ((eventType == 4 || eventType == 6
						|| eventType == 5) && !styleFlags.hidden) {
					String textContent = xmlEvent.text;
					if (textContent != null) {
						if (videoTag.pendingText == null) {
							videoTag.pendingText = new StringBuilder();
						}
						videoTag.pendingText.append(textContent);
						return;
					}
				}
			} else {
				if (footnotes != null) {
					String epubTypeAttr;
					String footnoteId;
					// output (the label) is reset on every event and only survives until the start-tag
					// branch below opens the footnote entry and consumes it.
					footnotes.output = null;
					// Detection runs only while no footnote is open. reopenCommands is captured
					// for an element with epub:type footnote and an id, to seed the text of the
					// new entry.
					if (footnotes.tocEntry == null) {
						epubTypeAttr = attributes.get("epub:type");
						if (epubTypeAttr != null && epubTypeAttr.equals("footnote")) {
							footnoteId = attributes.get("id");
							if (footnoteId != null) {
								footnotes.output = textImporter.reopenCommands();
							}
						}
					}
				}
				// These values are captured before this event is rendered. Later checks use either
				// them or the current styleFlags fields, which may differ once renderElement has
				// run.
				boolean hidden = styleFlags.hidden;
				boolean inHead = styleFlags.inHead;
				String renderedContent = null;
				if (eventType == 2) {
					renderedContent = textImporter.renderElement(xmlEvent, state.inImage, styleFlags);
					// A block start resets the inline-tracking state, so spacing and the
					// 30000-char run counter begin afresh for the new block.
					if (styleFlags.blockStart) {
						state.inImage = false;
						state.brSeen = false;
						state.charCount = 0;
						state.needsSpace = false;
					}
					// A visible img or audio counts as inline content. Inside ruby it also cancels
					// the trailing-space marker.
					if (!styleFlags.hidden && (localName.equalsIgnoreCase("img") || localName.equalsIgnoreCase("audio"))) {
						state.inImage = true;
						if (styleFlags.rubyDepth != 0) {
							state.spaceBefore = false;
						}
					}
					// Inside ruby, a deferred space that follows inline content with no br in
					// between is put in front of this tag's output. Outside ruby, any start tag
					// drops the deferred space.
					if (styleFlags.rubyDepth != 0 && state.inImage && !state.brSeen && state.needsSpace) {
						state.needsSpace = false;
						renderedContent = " ".concat(renderedContent != null ? renderedContent : "");
						state.inRuby = false;
						state.inRubyText = false;
					}
					if (styleFlags.rubyDepth == 0) {
						state.needsSpace = false;
					}
					if (!styleFlags.hidden) {
						if (localName.equalsIgnoreCase("img") || localName.equalsIgnoreCase("audio")) {
							state.inImage = true;
							state.brSeen = false;
							state.inRuby = false;
							state.inRubyText = false;
						}
						// brSeen makes formatText strip the next leading space.
						if (localName.equalsIgnoreCase("br")) {
							state.brSeen = true;
						}
					}
				} else if (eventType == 3) {
					// An end tag that reports a block start also resets inline tracking, but it
					// leaves needsSpace as it is.
					renderedContent = textImporter.renderElement(xmlEvent, state.inImage, styleFlags);
					if (styleFlags.blockStart) {
						state.inImage = false;
						state.brSeen = false;
						state.charCount = 0;
					}
				} else if ((eventType == 4 || eventType == 6
						|| eventType == 5) && !hidden) {
					String textContent = xmlEvent.text;
					if (textContent != null && textContent.length() > 0) {
						// Escaping runs backslash first, so the backslashes added before < and >
						// are not escaped again.
						String escapedText = textContent.replace("\\", "\\\\").replace("<", "\\<").replace(">", "\\>");
						// Preformatted text only loses its tabs. Other text turns tabs and line
						// breaks into spaces and collapses runs of spaces to one.
						if (styleFlags.preformatted) {
							escapedText = escapedText.replace("\t", "");
						} else {
							escapedText = escapedText.replace("\t", " ").replace("\r", " ").replace("\n", " ").replaceAll(" +", " ");
						}
						StringBuilder textBuilder = new StringBuilder();
						// A leading space is formatted on its own first, so formatText can judge
						// it against the current state. For example, after "x " was written as "x"
						// with a deferred space, " abc" is handled as " " (no output) and then
						// "abc", which gives " abc": one space in all.
						if (escapedText.startsWith(" ")) {
							textBuilder.append(formatText(state, styleFlags, " "));
							if (1 < escapedText.length()) {
								textBuilder.append(formatText(state, styleFlags, escapedText.substring(1)));
							}
						} else {
							textBuilder.append(formatText(state, styleFlags, escapedText));
						}
						escapedText = textBuilder.toString();
						if (escapedText.length() > 0) {
							StringBuilder outputBuilder = new StringBuilder();
							// effectiveElement supplies optional framing before the text, driven
							// by pendingNewline, and the matching call after the text closes it.
							String pendingNewline = textImporter.effectiveElement(styleFlags, true, state.pendingNewline);
							if (pendingNewline != null) {
								outputBuilder.append(pendingNewline);
							}
							state.pendingNewline = false;
							if (styleFlags.inlineBreak) {
								String inlineBreak = textImporter.paragBreak(styleFlags);
								if (inlineBreak != null) {
									outputBuilder.append(inlineBreak);
								}
							}
							options.getClass();
							// Split very long runs, preferably after sentence-ending punctuation.
							while (state.charCount + escapedText.length() > 30000) {
								// Worked case: charCount 0 and a 40000-char run give chunkStart
								// 30000 and chunkEnd 30500. If a listed punctuation char stands at
								// 30100 and repeats once, the cut moves to 30102, a paragraph
								// break follows, and 9898 chars remain for the normal path.
								int chunkEnd = 30500 - state.charCount;
								if (chunkEnd < 0) {
									chunkEnd = 0;
								}
								int chunkStart = 30000 - state.charCount;
								if (chunkStart < 0) {
									chunkStart = 0;
								}
								// Each listed char is searched from chunkStart. The inner loop
								// steps past the found char and any repeats of it, and the
								// smallest such end below the 30500 cap is used.
								char[] kinsokuChars = new char[] {0x3002, 0xFF1F, 0xFF01};
								for (int ki = 0; ki < kinsokuChars.length; ++ki) {
									char kinsokuChar = kinsokuChars[ki];
									int kinsokuPos = escapedText.indexOf(kinsokuChar, chunkStart);
									if (0 <= kinsokuPos) {
										for (; ++kinsokuPos < escapedText.length()
												&& escapedText.charAt(kinsokuPos) == kinsokuChar;) {

										}
										if (chunkEnd > kinsokuPos) {
											chunkEnd = kinsokuPos;
										}
									}
								}
								// When the cut would fall beyond the text, the loop stops and the
								// rest is written whole below. A single run can therefore pass
								// 30000 by less than 500 chars.
								if (chunkEnd > escapedText.length()) {
									break;
								}
								String chunkText = escapedText.substring(0, chunkEnd);
								// In preformatted text, line breaks in each chunk become paragraph
								// breaks, as in the remainder below.
								if (styleFlags.preformatted) {
									chunkText = chunkText.replace("\r\n", "\n");
									if (chunkText.indexOf("\n") != -1) {
										String lineBreak = textImporter.paragBreak(styleFlags);
										if (lineBreak != null) {
											chunkText = chunkText.replace("\n", lineBreak);
										}
									}
								}
								outputBuilder.append(chunkText);
								String newlineAfterChunk = textImporter.paragBreak(styleFlags);
								if (newlineAfterChunk != null) {
									outputBuilder.append(newlineAfterChunk);
								}
								// The rest of the text continues as a new run, so charCount starts
								// again from 0.
								escapedText = escapedText.substring(chunkEnd);
								state.charCount = 0;
							}
							state.charCount += escapedText.length();
							if (styleFlags.preformatted) {
								escapedText = escapedText.replace("\r\n", "\n");
								if (escapedText.indexOf("\n") != -1) {
									String lineBreak = textImporter.paragBreak(styleFlags);
									if (lineBreak != null) {
										escapedText = escapedText.replace("\n", lineBreak);
									}
								}
							}
							outputBuilder.append(escapedText);
							String pendingNewline2 = textImporter.effectiveElement(styleFlags, false, state.pendingNewline);
							if (pendingNewline2 != null) {
								outputBuilder.append(pendingNewline2);
							}
							renderedContent = outputBuilder.toString();
						} else {
							renderedContent = null;
						}
					} else {
						renderedContent = null;
					}
				}
				// The second phase, run after rendering, applies the effects that depend on the
				// event kind. Some of them write text ahead of this event's own output.
				if (eventType == 2) {
					// An element id that matches a TOC entry writes that entry's text before the
					// element's own output. Inside head, the text is held in pendingId until a
					// visible end tag outside head.
					if (options.rubyEnabled) {
						String tagId = attributes.get("id");
						if (tagId != null) {
							String selfId = KindedJsonParser.getFromEnd(1, textImporter.textData.docList);
							String rubyText = lookupRuby(selfId, tagId);
							if (rubyText != null) {
								if (inHead) {
									pendingId = rubyText;
								} else {
									textImporter.writeText(rubyText);
								}
							}
						}
					}
					if (!styleFlags.hidden) {
						if (footnotes != null) {
							String epubTypeAttr;
							String footnoteId;
							if (footnotes.tocEntry == null) {
								epubTypeAttr = attributes.get("epub:type");
								if (epubTypeAttr != null && epubTypeAttr.equals("footnote")
										&& (footnoteId = attributes.get("id")) != null) {
									String entryName = SharedHelpers.concatStrings(
											footnotes.name, "_", footnoteId);
									footnotes.tocEntry = new TocEntry(entryName, footnoteId);
									footnotes.buffer = new StringBuilder();
									footnotes.inside = false;
									footnotes.ignoreSectionTag = 0;
									if (footnotes.output != null) {
										footnotes.appendText(footnotes.output, false);
										footnotes.output = null;
									}
								}
							}
							// ignoreSectionTag counts visible start tags inside the footnote. The
							// footnote's own start counts as 1, so its matching end brings the
							// depth back to 0.
							if (footnotes.tocEntry != null) {
								++footnotes.ignoreSectionTag;
							}
						}
						if (pendingAnchor && localName.equalsIgnoreCase("img")) {
							recordAnchor((String) null);
							pendingAnchor = false;
						}
						// The output length is remembered at each visible table or tr start. The
						// first td or th clears both values, so only a row or table that opened no
						// cell is cut back when it closes.
						if (localName.equalsIgnoreCase("table")) {
							tableOffset = textImporter.textFile != null ? textImporter.textFile.length : 0;
						} else if (localName.equalsIgnoreCase("tr")) {
							rowOffset = textImporter.textFile != null ? textImporter.textFile.length : 0;
						}
						if ((rowOffset != null || tableOffset != null)
								&& (localName.equalsIgnoreCase("td") || localName.equalsIgnoreCase("th"))) {
							rowOffset = null;
							tableOffset = null;
						}
						state.pendingNewline = false;
						// A space is written when an rt opens right after a ruby start or an rt
						// end with no visible text in between. It is also written when an rt
						// closes without visible text inside. Visible text clears both flags.
						if (localName.equalsIgnoreCase("ruby")) {
							state.inRuby = true;
						} else if (localName.equalsIgnoreCase("rt")) {
							if (state.inRuby) {
								textImporter.writeText(" ");
							}
							state.inRubyText = true;
							state.needsSpace = false;
						}
					}
				} else if (eventType == 3) {
					if (!hidden) {
						state.pendingNewline = true;
						if (localName.equalsIgnoreCase("rt")) {
							state.needsSpace = false;
							if (state.inRubyText) {
								textImporter.writeText(" ");
							}
							state.inRuby = true;
							state.inRubyText = false;
						}
					}
				} else if (eventType == 4 || eventType == 6 || eventType == 5) {
					// Only visible, non-empty text that is not marked noSpace sets the hyphenate
					// and vertical flags, records a pending document anchor and marks the sound
					// data active.
					if (!styleFlags.hidden && !styleFlags.noSpace && renderedContent != null && renderedContent.length() > 0) {
						if ((styleFlags.lineFlags & 3) == 0) {
							textImporter.hyphenate = true;
						}
						if ((styleFlags.verticalFlags & 3) == 0) {
							textImporter.vertical = true;
						}
						if (pendingAnchor) {
							recordAnchor((String) null);
							pendingAnchor = false;
						}
						book.soundData.active = true;
						state.inRuby = false;
						state.inRubyText = false;
					}
				}
				if (renderedContent != null) {
					textImporter.writeText(renderedContent);
				}
				// Ids are recorded after this event's output has been written.
				if (eventType == 2) {
					String tagId = attributes.get("id");
					if (tagId != null) {
						recordAnchor(tagId);
					}
				} else if (eventType == 3) {
					if (!styleFlags.hidden) {
						// The writer is flushed before the cut so that buffered text is already in
						// the file and is not written after truncation. The channel is cut at
						// twice the stored length because the length counts chars and the file
						// holds two bytes per char.
						if (rowOffset != null && localName.equalsIgnoreCase("tr")) {
							int targetLength = rowOffset;
							if (textImporter.textFile != null) {
								try {
									textImporter.textFile.writer.flush();
								} catch (IOException e) {

								}
								textImporter.textFile.channel.truncate(targetLength * 2);
								textImporter.textFile.length = targetLength;
							}
							rowOffset = null;
						}
						if (tableOffset != null && localName.equalsIgnoreCase("table")) {
							int targetLength = tableOffset;
							if (textImporter.textFile != null) {
								try {
									textImporter.textFile.writer.flush();
								} catch (IOException e) {

								}
								textImporter.textFile.channel.truncate(targetLength * 2);
								textImporter.textFile.length = targetLength;
							}
							tableOffset = null;
						}
					}
					// The deferred TOC text from a head element is written at the first visible
					// end tag outside head.
					if (!hidden && pendingId != null && !styleFlags.inHead) {
						textImporter.writeText(pendingId);
						pendingId = null;
					}
					// The footnote closes when its depth count returns to 0. The pending commands
					// are appended, the buffered text becomes the entry's text, and the entry
					// joins the list that writeSpine emits.
					if (footnotes != null && footnotes.tocEntry != null && !hidden) {
						--footnotes.ignoreSectionTag;
						if (footnotes.ignoreSectionTag <= 0) {
							String pendingBuffer = textImporter.closeCommands();
							if (pendingBuffer != null) {
								footnotes.appendText(pendingBuffer, false);
							}
							footnotes.tocEntry.text = footnotes.buffer.toString();
							footnotes.entries.add(footnotes.tocEntry);
							footnotes.tocEntry = null;
							footnotes.buffer = null;
						}
					}
				}
			}
		}
	}
	/**
	 * Works as the counterpart gate to visitElement. Inside body every event is forwarded, and the
	 * body event itself clears bodySeen; after that only an html event is forwarded, which clears
	 * htmlSeen. Events in any other state are dropped.
	 */
	@Override
	public final boolean visitStart(XmlEvent xmlEvent) throws IOException {
		String qName = xmlEvent.name;
		if (bodySeen) {
			if (qName.equalsIgnoreCase("body")) {
				bodySeen = false;
			}
		} else if (htmlSeen) {
			if (qName.equalsIgnoreCase("html")) {
				htmlSeen = false;
			} else {
				return true;
			}
		} else {
			return true;
		}
		handleElement(xmlEvent);
		return true;
	}

	/**
	 * Converts one XHTML document into the importer. The document is parsed with
	 * StyleSheetCollector, BodyTextHandler and this visitor in turn, and then the BodyTextHandler
	 * prefix and the part file written by the third parse are appended as one UTF-16LE stream. If
	 * the part turns out to be image-only or video-only, the method reruns itself once with
	 * mediaPage set.
	 */
	public final void writeDocument(EpubTextImporter textImporter, String docHref, String docXml, int linearIndex)
			throws IOException, XmlPullParserException {
		options.getClass();
		textImporter.currentPath = docHref;
		if (textImporter.notes != null) {
			textImporter.notes.name = docHref;
		}
		// The previous part file's writer is closed and dropped, so nothing of the previous
		// document's part file is reused here.
		if (textImporter.textFile != null) {
			MCBookUtils.closeQuietly(textImporter.textFile.writer);
			textImporter.textFile = null;
		}
		textImporter.offset = 0;

		// The document's own anchor, which has no id, waits for the first visible text, img or end
		// of parse.
		pendingAnchor = true;
		resourceCollector.inStyle = false;
		resourceCollector.inHead = false;
		resourceCollector.styleSheetPaths = Collections.synchronizedSet(new LinkedHashSet<>());
		resourceCollector.styleBlocks = Collections.synchronizedList(new ArrayList<>());
		resourceCollector.currentStyle = null;
		SyncXmlBuilder xmlParser = new SyncXmlBuilder(resourceCollector);
		xmlParser.parseDocument(docXml);
		StyleSheetCollector resourceCollector = this.resourceCollector;
		// The raw text of the linked sheets and inline blocks is concatenated only to compare it
		// with the last document's.
		StringBuilder cssBuilder = new StringBuilder();
		Iterator<String> iterator = resourceCollector.styleSheetPaths.iterator();
		while (iterator.hasNext()) {
			String cssHref = iterator.next();
			try {
				String cssBasePath = ".";
				String cssPath = EpubBook.resolvePath(cssBasePath, cssHref);
				String cssContent = BridgeFileUtils.readText(resourceCollector.epubBook.contentSource,
						cssPath);
				if (cssContent != null) {
					cssBuilder.append(cssContent);
				}
			} catch (Exception e) {

			}
		}
		Iterator<StringBuilder> styleIterator = resourceCollector.styleBlocks.iterator();
		while (styleIterator.hasNext()) {
			StringBuilder styleBlock = styleIterator.next();
			cssBuilder.append(styleBlock);
		}
		String rawStyles = cssBuilder.toString();
		// Style sheets are parsed and handed to setCSS only when the raw text differs from the
		// last document's, so a run of documents sharing the same sheets sets the CSS once.
		// Unreadable sheets are skipped silently in both loops.
		if (lastRendered == null || !lastRendered.equals(rawStyles)) {
			resourceCollector = this.resourceCollector;
			cssBuilder = new StringBuilder();
			iterator = resourceCollector.styleSheetPaths.iterator();
			while (iterator.hasNext()) {
				String cssHref = iterator.next();
				try {
					String cssBasePath = ".";
					String cssPath = EpubBook.resolvePath(cssBasePath, cssHref);
					String cssContent = BridgeFileUtils.readText(resourceCollector.epubBook.contentSource,
							cssPath);
					if (cssContent != null) {
						// Each parse starts its path list with the href the text came from: the
						// sheet's href for linked sheets and the document's href for inline
						// blocks.
						List<String> pathStack = Collections.synchronizedList(new ArrayList<>());
						pathStack.add(cssHref);
						resourceCollector.parseStyleSheet(cssContent, cssBuilder, pathStack);
					}
				} catch (Exception e) {

				}
			}
			styleIterator = resourceCollector.styleBlocks.iterator();
			while (styleIterator.hasNext()) {
				StringBuilder styleBlock = styleIterator.next();
				List<String> pathStack = Collections.synchronizedList(new ArrayList<>());
				pathStack.add(docHref);
				resourceCollector.parseStyleSheet(styleBlock.toString(), cssBuilder, pathStack);
			}
			String resolvedStyles = cssBuilder.toString();
			textImporter.importer.getClass();
			textImporter.setCSS(resolvedStyles);
			lastRendered = rawStyles;
		}

		// The BodyTextHandler pass fills output with the text that will precede the part file. Its
		// length sets textImporter.offset before any anchor of the third pass is recorded.
		BodyTextHandler bodyHandler = textWriter;
		bodyHandler.state = layout;
		layout.startProc = true;
		bodyHandler.inHtml = false;
		bodyHandler.inBody = false;
		bodyHandler.output = new StringBuilder();
		xmlParser = new SyncXmlBuilder(bodyHandler);
		xmlParser.parseDocument(docXml);
		String bodyContent = textWriter.output != null ? textWriter.output.toString() : "";
		// Anchor offsets inside the part file are byte positions, so the prefix counts two bytes
		// per char. A 100-char prefix gives 200; for a non-linear text item it gives 236, since the
		// 18-char separator adds 36.
		int bodyByteSize = bodyContent.length() * 2;
		if (linearIndex == 2 && layout.mediaPage == 0) {
			// Room for the separator written around non-linear text items.
			bodyByteSize += 36;
		}
		textImporter.offset = bodyByteSize;
		// The document-level TOC text, found by lookupRuby with no id, is written ahead of the
		// body events.
		if (options.rubyEnabled) {
			String rubyContent = lookupRuby(docHref, null);
			if (rubyContent != null) {
				textImporter.writeText(rubyContent);
			}
		}
		// The state is reset for each document, so spacing, ruby, table and heading state never
		// carries over from the previous document.
		state.inImage = false;
		state.brSeen = false;
		state.spaceBefore = false;
		state.needsSpace = false;
		state.pendingNewline = false;
		state.inRubyText = false;
		state.inRuby = false;
		state.charCount = 0;
		htmlSeen = false;
		bodySeen = false;
		pendingId = null;
		tableOffset = null;
		rowOffset = null;
		xmlParser = new SyncXmlBuilder(this);
		xmlParser.parseDocument(docXml);
		File partFile = null;
		if (textImporter.textFile != null) {
			try {
				textImporter.textFile.writer.flush();
			} catch (IOException e) {
			}
			partFile = textImporter.textFile.file;
		}
		// An image-only or video-only result reconverts the whole document in media mode. The
		// nonzero mediaPage skips these checks on the rerun, so the recursion stops after one
		// level.
		if (layout.mediaPage == 0) {
			if (textImporter.checkImageOnlyFile(partFile.getAbsolutePath()) > 0) {
				layout.mediaPage = 1;
				writeDocument(textImporter, docHref, docXml, linearIndex);
				return;
			}
			if (textImporter.checkVideoOnlyFile(partFile.getAbsolutePath()) > 0) {
				layout.mediaPage = 2;
				writeDocument(textImporter, docHref, docXml, linearIndex);
				return;
			}
		}
		// A document with no visible text or img records its anchor here, after all its output.
		if (pendingAnchor) {
			recordAnchor((String) null);
			pendingAnchor = false;
		}
		// For a non-linear text item (linearIndex 2) the stream is prefix, separator, part file,
		// separator; otherwise it is prefix then part file. Closing the outer SequenceInputStream
		// also closes the streams it still holds.
		SequenceInputStream stream = null;
		try {
			if (layout.mediaPage == 0 && linearIndex == 2) {
				byte[] filler = "<BR /><HR /><BR />".getBytes("UTF-16LE");
				stream = new SequenceInputStream(
						new SequenceInputStream(
								new ByteArrayInputStream(bodyContent.getBytes("UTF-16LE")),
								new ByteArrayInputStream(filler)),
						new FileInputStream(partFile));
				stream = new SequenceInputStream(stream, new ByteArrayInputStream(filler));
			} else {
				stream = new SequenceInputStream(
						new ByteArrayInputStream(bodyContent.getBytes("UTF-16LE")),
						new FileInputStream(partFile));
			}
			textImporter.appendStream(stream);
		} finally {
			MCBookUtils.closeQuietly(stream);
		}
		options.getClass();
	}

	/**
	 * Applies the cross-event whitespace rules to one piece of escaped text and turns special
	 * spaces into markup. Outside preformatted text, a leading space is dropped when no inline
	 * content exists yet in this block, after a br, inside rt, or when a deferred space is already
	 * pending. A trailing space is removed and remembered in needsSpace, then emitted in front of
	 * the next non-empty text: "abc " then " def" yield "abc" and " def". Empty text only clears
	 * spaceBefore.
	 */
	public static String formatText(TextState state, TagState styleFlags, String text) {
		StringBuilder builder = new StringBuilder();
		if (text.length() > 0) {
			boolean deferredSpace = false;
			if (!styleFlags.preformatted) {
				deferredSpace = state.needsSpace;
				if (text.startsWith(" ") && (!state.inImage || state.brSeen
						|| deferredSpace && text.length() > 1 || state.inRubyText)) {
					text = text.substring(1);
				}
				if (text.length() > 0 && text.endsWith(" ")) {
					// A lone space that follows text which also ended in a space does not set
					// needsSpace, so a run of lone spaces defers only one space.
					if (!state.spaceBefore || text.length() > 1) {
						state.needsSpace = true;
					}
					state.spaceBefore = true;
					text = text.substring(0, text.length() - 1);
				} else {
					state.spaceBefore = state.needsSpace = false;
				}
			}
			if (text.length() > 0) {
				// noSpace text does not count as inline content, so it does not stop a later
				// leading space from being stripped.
				if (!styleFlags.noSpace) {
					state.inImage = true;
					state.brSeen = false;
				}
				if (deferredSpace) {
					builder.append(" ");
				}
				// These replacements run after escaping, so the tags they insert keep their angle
				// brackets.
				text = text.replace("\u00A0", "<SP width=\"sp\" nobreak=\"true\" />");
				text = text.replace("\u202F", "<SP width=\"8e\" nobreak=\"true\" />");
				text = text.replace("\u2060", "<SP width=\"0mm\" nobreak=\"true\" />");
				text = text.replace("\u00AD", "<HYPHEN kind=\"soft\" />");
				builder.append(text);
			}
		} else {
			state.spaceBefore = false;
		}
		return builder.toString();
	}

	/**
	 * Maps the document href, or href plus "_" plus id, to a byte position: the data offset so
	 * far, plus the prefix size, plus twice the part file's char length. Example: 1000 + 200 +
	 * 2*50 = 1300.
	 */
	public final void recordAnchor(String htmlId) {
		EpubTextImporter textImporter = book.textImporter;
		String docHref = KindedJsonParser.getFromEnd(1, textImporter.textData.docList);
		String fullHref = htmlId != null ? SharedHelpers.concatStrings(docHref, "_", htmlId)
				: docHref;
		int anchorOffset = textImporter.textData.mccDataOffset + textImporter.offset;
		anchorOffset = textImporter.textFile != null ? anchorOffset + (textImporter.textFile.length * 2) : anchorOffset;
		textImporter.textData.hrefPosMap.put(fullHref, anchorOffset);
	}

	/**
	 * Finds the TOC item whose path equals the document href, or href plus "_" plus anchorId, and
	 * returns its trimmed, escaped text wrapped in HSRT tags. A document-level lookup returns the
	 * wrapper even when nothing matches, while an anchor lookup returns null. Null also comes back
	 * when ruby output is off or no TOC map exists.
	 */
	public final String lookupRuby(String documentHref, String anchorId) {
		if (!options.rubyEnabled) {
			return null;
		}
		String lookupKey = documentHref;
		if (anchorId != null) {
			lookupKey = SharedHelpers.concatStrings(lookupKey, "_", anchorId);
		}
		String rubyOutput = null;
		Toc tocResult = book.data.epubTocResult;
		if (tocResult != null && tocResult.playOrderTocItemMap != null) {
			Iterator<TocItem> iterator = tocResult.playOrderTocItemMap.values().iterator();
			while (iterator.hasNext()) {
				TocItem tocItem = iterator.next();
				if (tocItem != null && tocItem.path != null && lookupKey.equals(tocItem.path)) {
					rubyOutput = tocItem.text;
					if (rubyOutput != null) {
						rubyOutput = rubyOutput.trim();
						rubyOutput = rubyOutput.replace("\\", "\\\\").replace("<", "\\<").replace(">", "\\>");
					}
					break;
				}
			}
			if (anchorId == null) {
				return SharedHelpers.concatStrings("<HSRT>",
						rubyOutput == null ? "" : rubyOutput, "</HSRT>\r\n");
			}
			if (rubyOutput != null) {
				return SharedHelpers.concatStrings("<HSRT>", rubyOutput, "</HSRT>\r\n");
			} else {
				return null;
			}
		}
		return null;
	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the same throwable is thrown without wrapping
		// and the compiler requires no throws clause.
		throw (T) thrown;
	}

	/**
	 * Holds the start event of one audio element while its inner events are collected. The
	 * constructor and setSource change that event's attribute map, so renderElement later sees the
	 * chosen src and the normalized flags.
	 */
	public final class AudioTag {
		public final XmlEvent tag;
		public boolean audioResolved = false;
		/** Text content found between the audio open and close tags. */
		public StringBuilder pendingText = null;

		/**
		 * Boolean attributes present with any value are rewritten to their own name, so
		 * autoplay="" becomes autoplay="autoplay".
		 */
		public AudioTag(XmlEvent xmlEvent) {
			this.tag = xmlEvent;
			setSource(xmlEvent.attributes.get("src"));
			String attributeValue = xmlEvent.attributes.get("autoplay");
			if (attributeValue != null) {
				xmlEvent.attributes.put("autoplay", "autoplay");
			}
			attributeValue = xmlEvent.attributes.get("loop");
			if (attributeValue != null) {
				xmlEvent.attributes.put("loop", "loop");
			}
			attributeValue = xmlEvent.attributes.get("muted");
			if (attributeValue != null) {
				xmlEvent.attributes.put("muted", "muted");
			}
			attributeValue = xmlEvent.attributes.get("controls");
			if (attributeValue != null) {
				xmlEvent.attributes.put("controls", "controls");
			}
		}

		/**
		 * Hrefs not listed in the manifest are ignored. The first listed source whose type is one
		 * of the four audio types fixes src and makes later calls do nothing; until then, a listed
		 * source of another type fills src only when none is set.
		 */
		public final void setSource(String sourceHref) {
			if (!audioResolved && sourceHref != null) {
				ManifestItem manifestItem = book.data.epubContentResult.manifest.itemsByHref.get(sourceHref);
				if (manifestItem != null) {
					String mediaType = manifestItem.mediaType;
					if (mediaType.equalsIgnoreCase("audio/wav")
							|| mediaType.equalsIgnoreCase("audio/mp3")
							|| mediaType.equalsIgnoreCase("audio/mpeg")
							|| mediaType.equalsIgnoreCase("audio/mpg")) {
						audioResolved = true;
					}
					if (audioResolved) {
						tag.attributes.put("src", sourceHref);
					} else if (tag.attributes.get("src") == null) {
						tag.attributes.put("src", sourceHref);
					}
				}
			}
		}
	}

	/**
	 * Holds a video element's start event during collection in the same way as AudioTag, with its
	 * own resolved flag.
	 */
	public final class VideoTag {
		public final XmlEvent tag;
		public boolean videoResolved = false;
		/** Text content found between the video open and close tags. */
		public StringBuilder pendingText = null;

		public VideoTag(XmlEvent xmlEvent) {
			this.tag = xmlEvent;
			setSource(xmlEvent.attributes.get("src"));
			String attributeValue = xmlEvent.attributes.get("autoplay");
			if (attributeValue != null) {
				xmlEvent.attributes.put("autoplay", "autoplay");
			}
			attributeValue = xmlEvent.attributes.get("loop");
			if (attributeValue != null) {
				xmlEvent.attributes.put("loop", "loop");
			}
			attributeValue = xmlEvent.attributes.get("muted");
			if (attributeValue != null) {
				xmlEvent.attributes.put("muted", "muted");
			}
			attributeValue = xmlEvent.attributes.get("controls");
			if (attributeValue != null) {
				xmlEvent.attributes.put("controls", "controls");
			}
		}

		/**
		 * Follows the same rules as the audio version, with video/mp4 and video/3gpp as the types
		 * that fix src.
		 */
		public final void setSource(String sourceHref) {
			if (!videoResolved && sourceHref != null) {
				ManifestItem manifestItem = book.data.epubContentResult.manifest.itemsByHref.get(sourceHref);
				if (manifestItem != null) {
					String mediaType = manifestItem.mediaType;
					if (mediaType.equalsIgnoreCase("video/mp4")
							|| mediaType.equalsIgnoreCase("video/3gpp")) {
						videoResolved = true;
					}
					if (videoResolved) {
						tag.attributes.put("src", sourceHref);
					} else if (tag.attributes.get("src") == null) {
						tag.attributes.put("src", sourceHref);
					}
				}
			}
		}
	}
}
