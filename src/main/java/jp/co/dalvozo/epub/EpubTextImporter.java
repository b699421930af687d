/*
 * Converts the text side of an EPUB into output files under the book's conversion directory
 * (epubDir). renderElement and rewriteUrls turn parsed XML elements into tags, resolve links
 * against the manifest and record images, audio and video in the maps of textData. When a sync
 * source is active, each element is also passed to the SMIL writer together with its byte position
 * in the text. Text is buffered as UTF-16LE in textData.mccDataStream by appendText and spilled in
 * chunks to 0001/Text/aText.txt, which finish turns into aText.dat. writeMetadata and
 * writeSettingFiles produce the setting tables, and extractFont writes the data and width files
 * for each font.
 */
package jp.co.dalvozo.epub;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import jp.co.dalvozo.mccimportepub.MCCImportEPUB;
import jp.co.dalvozo.mccimportepub.MCCImportSMIL;
import jp.co.dalvozo.mecl.Bookform;

import unnamed.TextFileWriter;
import unnamed.KindedJsonParser;
import unnamed.SharedHelpers;
import unnamed.MCBookUtils;
import unnamed.TagState;
import unnamed.GlyphRanges;
import unnamed.ImageData;
import unnamed.SoundData;
import unnamed.SequencedList;
import unnamed.NameValue;
import unnamed.BridgeFileUtils;
import unnamed.XmlFeatures;
import unnamed.OpenOptions;
import unnamed.BookViewerHelper;
import unnamed.XmlEvent;

public final class EpubTextImporter extends MCCImportEPUB
{

	public final EpubBook	importer;
	public final String	epubDir;
	/**
	 * Path of epubDir/0001/Text/aText.tmp with backslashes turned into slashes and joined under
	 * "."; the lazily created textFile writes there.
	 */
	public final File	tempFile;
	/**
	 * Created on the first writeText call; its length counts UTF-16 characters, which
	 * renderElement doubles to turn them into bytes.
	 */
	public TextFileWriter	textFile							= null;
	public final ArrayList	items								= new ArrayList();
	/**
	 * Set only when settings.collectNotes is on; it gets a copy of every writeText string and
	 * turns on the noteref rewrite in rewriteUrls.
	 */
	public TextCollector	notes								= null;
	/**
	 * Extra byte count that is added into the element offset reported to the SMIL writer.
	 */
	public int		offset								= 0;
	public boolean		hyphenate							= false;
	public boolean		vertical							= false;
	public final ArrayList<SequencedList>	mediaItems							= new ArrayList<SequencedList>();
	/**
	 * Document path used as the prefix for id values sent to the SMIL writer.
	 */
	public String	currentPath							= null;
	public EpubBook.ConvertOptions	 settings							= null;
	public final EpubMccData		 textData;


	public EpubTextImporter( EpubBook epubbook, EpubBook.ConvertOptions convertoptions )
	{

		importer = epubbook;
		// A null convertoptions is replaced by default options, so settings is not null when
		// construction ends.
		if (convertoptions != null)
			settings = convertoptions;
		else
			settings = new EpubBook.ConvertOptions();
		// Every output path written by this class is rooted at epubDir.
		epubDir = epubbook.data.convBookDir;
		textData = new EpubMccData();
		String s = BridgeFileUtils.joinPath( epubDir, BridgeFileUtils.joinPath( "0001", "Text/aText.tmp" ) );
		synchronized (BridgeFileUtils.class)
		{
			s = BridgeFileUtils.joinPath( ".", s.replace( "\\", "/" ) );
		}
		tempFile = new File( s );
		if( settings.collectNotes )
			notes = new TextCollector();
	}

	// Converts a start or end element into the converter's tag form: collects its attributes,
	// registers referenced images, audio and video, and reports the element to the SMIL writer when one is active.

	public final String renderElement( XmlEvent renderElem, boolean bUseCurrent, TagState tagState )
	{
		// eventType 2 is an element start and 3 an element end; any other event renders nothing
		// and the method returns null.
		int attributeListCount = renderElem.eventType;

		String elementName = renderElem.name;
		NameValue attributeList[] = null;
		String flowType = null;
		String audioFlags = null;
		String videoFlags = null;
		String mediaFlags = null;
		boolean isLinkAttr = false;
		// linkType passed to convTag is 3 for a start with bUseCurrent, 1 for a start without it,
		// 2 for an end with bUseCurrent and 0 for an end without it.
		int linkType = 3;
		ImageData adData = null;
		Map<String, String> documentLinks = renderElem.attributes;

		if (attributeListCount == 2) // XE_ELEMENT_START
		{
			if (!bUseCurrent)
				linkType = 1;

			String adPath = null;
			if (elementName.equalsIgnoreCase("img"))
			{
				adPath = documentLinks.get("src");
			}
			else if (elementName.equalsIgnoreCase("image"))
			{
				adPath = documentLinks.get("xlink:href");
			}
			else if (elementName.equalsIgnoreCase("video"))
			{
				// The poster image is registered, but its size is not added to the attributes.
				String key = documentLinks.get("poster");
				if (key != null)
					adData = getImageInfo(key);
				// A missing video width or height is written into the element's own attribute map,
				// taken from the poster size or else set to 350 by 150, so buildAttributes below
				// picks up the filled-in values.
				String videoWidth = documentLinks.get("width");
				String videoHeight = documentLinks.get("height");
				if (videoWidth == null)
					if (adData != null)
						documentLinks.put("width", String.format("%d", new Object[] {
								Integer.valueOf(adData.width)
						} ));
					else
						documentLinks.put("width", "350");
				if (videoHeight == null)
					if (adData != null)
						documentLinks.put("height", String.format("%d", new Object[] {
								Integer.valueOf(adData.height)
						} ));
					else
						documentLinks.put("height", "150");
			}
			// Only img and image sources have their size from getImageInfo appended to the
			// attribute list.
			if (adPath != null)
			{
				adData = getImageInfo(adPath);
				attributeList = buildAttributes(renderElem, adData);
			} else
			{
				attributeList = buildAttributes(renderElem, null);
			}
			// href is used ahead of xlink:href when both are present.
			flowType = documentLinks.get("href");
			if (flowType == null)
				flowType = documentLinks.get("xlink:href");
			// An href of the form audio:x, as produced by resolveLink, records x mapped to its
			// path resolved against ".".
			if (flowType != null && flowType.startsWith("audio:"))
			{
				audioFlags = flowType.substring(6);
				videoFlags = EpubBook.resolvePath(".", audioFlags);
			}
			// A source element feeds its src into both the audio and the video map.
			if (elementName.equalsIgnoreCase("audio") || elementName.equalsIgnoreCase("source"))
			{
				audioFlags = documentLinks.get("src");
				videoFlags = audioFlags;
			}
			if (elementName.equalsIgnoreCase("video") || elementName.equalsIgnoreCase("source"))
				mediaFlags = documentLinks.get("src");
			isLinkAttr = true;
		}
		else if (attributeListCount == 3) // XE_ELEMENT_END
		{
			linkType = bUseCurrent ? 2 : 0;
			isLinkAttr = true;
		}
		if (isLinkAttr)
		{

			String renderedElement = convTag(elementName, attributeList, tagState, linkType);
			// Images are marked used, and audio and video are registered, only while
			// tagState.active is false.
			if (adData != null && !tagState.active)
				adData.isUsed = true;
			if (audioFlags != null && videoFlags != null && !tagState.active)
				textData.mccAudioMap.put(audioFlags, videoFlags);
			if (mediaFlags != null && !tagState.active)
				textData.mccVideoMap.put(mediaFlags, mediaFlags);
			SoundData currentSyncType = importer.soundData;
			// The SMIL step runs only when importer.soundData has a current source. tags is built
			// from copies, so rewriting the id values leaves attributeList untouched.
			if (currentSyncType.currentSrc != null)
			{
				String resolvedSrcProperty = currentPath;
				NameValue tags[] = null;
				if (attributeList != null)
				{
					tags = new NameValue[attributeList.length];
					for (int processedNumber = 0; processedNumber < attributeList.length; processedNumber++)
					{
						tags[processedNumber] = new NameValue(attributeList[processedNumber].name, attributeList[processedNumber].value);
						// Prefix "id" values with the current document path.
						if (tags[processedNumber].name != null && tags[processedNumber].name.equalsIgnoreCase("id"))
						{
							String currentLink = tags[processedNumber].value;
							if (currentLink != null)
								currentLink = SharedHelpers.concatStrings(resolvedSrcProperty, "#", currentLink);
							tags[processedNumber].value = currentLink;
						}
					}
				}
				// Byte offset of the element in the text: buffered bytes plus the offset, plus two bytes per character already written to the text file.
				int totalDataOffset = textData.mccDataOffset + offset + (textFile != null ? textFile.length * 2 : 0);
				// An end event reaches the SMIL writer with null tags, because attributeList is
				// only built for starts.
				int flagSmil = attributeListCount == 2 ? 1 : 0;
				MCCImportSMIL smilWriter = currentSyncType.smil;
				if (smilWriter != null)
				{
					// The first element after a sync start is marked with the high bit.
					if (currentSyncType.syncStart)
					{
						flagSmil |= 0x80000000;
					}
					// syncStart is cleared whenever a SMIL writer exists, so only one element per
					// sync start carries the high bit.
					currentSyncType.syncStart = false;
					if (currentSyncType.currentSrc != null)
					{
						smilWriter.visitHtml(tags, totalDataOffset, flagSmil);
					}
				}
			}
			return renderedElement;
		} else
		{
			return null;
		}
	}

	// Resolve href and return
	// - the original href if it does not start with '#'
	// - the identifier with "audio:" prefix if it refers to audio
	// - otherwise '#' followed by the resolved item href
	public final String resolveLink( String href )
	{
		// href must not be null, because startsWith is called on it directly.
		if (!href.startsWith("#"))
			return href;

		String itemHref = href.substring(1);
		boolean isAudio = false;
		// Audio is detected from the manifest media type, or from a .wav or .mp3 ending even when
		// the href is not in the manifest.
		EpubContentAnalyzer.ContentResult.ManifestItem manifestItem = importer.data.epubContentResult.manifest.itemsByHref.get(itemHref);
		if (manifestItem != null && manifestItem.mediaType != null && manifestItem.mediaType.startsWith("audio/"))
			isAudio = true;
		if (itemHref.endsWith(".wav") || itemHref.endsWith(".mp3"))
			isAudio = true;
		if (isAudio)
			return "audio:" + itemHref;
		return "#" + resolveItemPath(itemHref);
	}

	// Look up the manifest item by href and, while it is of type image/svg+xml,
	// follow its fallback chain to the first item of another type.
	// Returns the found item's href, or the input if no item is found.
	public final String resolveItemPath( String itemRef )
	{

		EpubContentAnalyzer.ContentResult.Manifest manifest = importer.data.
				epubContentResult.manifest;
		EpubContentAnalyzer.ContentResult.ManifestItem item = manifest.itemsByHref.get(itemRef);
		if (item == null)
			return itemRef;
		EpubContentAnalyzer.ContentResult.ManifestItem resolvedItem = item;
		// item changes only when a non-SVG item is found. A chain that ends in SVG, a fallback id
		// missing from itemsById, or a chain that leads back to the starting item all return the
		// original href.
		while (resolvedItem != null)
		{
			if (resolvedItem.mediaType == null || !resolvedItem.mediaType.equalsIgnoreCase("image/svg+xml"))
			{
				item = resolvedItem;
				break;
			}
			if (resolvedItem.fallback == null || resolvedItem.fallback.length() <= 0)
				break;
			resolvedItem = manifest.itemsById.get(resolvedItem.fallback);
			if (resolvedItem == item)
				break;
		}
		return item.href;
	}

	/**
	 * Returns the cached ImageData for imageSrc, or builds and caches one. It first detects the
	 * image from the file bytes, then reads only the size, and last falls back to a 320 by 320, 72
	 * dpi placeholder. It returns null, without caching anything, only when the path cannot be
	 * resolved.
	 */
	public final ImageData getImageInfo( String imageSrc )
	{
		ImageData imageData = textData.mccImageMap.get(imageSrc);
		if (imageData == null)
		{
			ImageData originalImageData = null;
			String imagePath = "";
			try
			{
				imagePath = EpubBook.resolvePath(".", imageSrc);
			}
			catch (Exception exception1)
			{
				return null;
			}
			try
			{
				EpubContentAnalyzer.ContentResult.ManifestItem item = importer.data
							.epubContentResult.manifest.itemsByHref.get(imageSrc);
				byte data[] = null;

				data = BridgeFileUtils.readBytes(importer.contentSource, imagePath);
				if (data != null)
				{
					originalImageData = BookViewerHelper.detectImageInfo(imagePath, data);
					// The index is the map size plus one before insertion, so images are numbered
					// 1, 2, 3 in the order they are first seen.
					originalImageData.index = textData.mccImageMap.size() + 1;
					originalImageData.imageSrc = imageSrc;
					// A detected zero width or height discards the result, so the size-only read
					// below is tried next.
					if (originalImageData.width == 0 || originalImageData.height == 0)
						originalImageData = null;
				}
			}
			catch (Exception exception2)
			{
				originalImageData = null;
			}
			if (originalImageData == null)
			{
				try
				{
					if (originalImageData == null)
					{
						originalImageData = new ImageData();
						originalImageData.index = textData.mccImageMap.size() + 1;
						originalImageData.imageFile = imagePath;
						originalImageData.imageSrc = imageSrc;
						originalImageData.width = 320;
						originalImageData.height = 320;
						originalImageData.dpiX = 72;
						originalImageData.dpiY = 72;
					}
					int imageSize[] = XmlFeatures.readImageSize(importer.contentSource, imagePath);
					originalImageData.width = imageSize[0];
					originalImageData.height = imageSize[1];
					// A size read that gives a zero area falls through to the plain placeholder
					// below.
					if (originalImageData.width * originalImageData.height == 0)
						originalImageData = null;
				}
				catch (Exception exception3)
				{
					originalImageData = null;
				}
			}
			if (originalImageData == null)
			{
				originalImageData = new ImageData();
				originalImageData.index = textData.mccImageMap.size() + 1;
				originalImageData.imageFile = imagePath;
				originalImageData.imageSrc = imageSrc;
				originalImageData.width = 320;
				originalImageData.height = 320;
				originalImageData.dpiX = 72;
				originalImageData.dpiY = 72;
			}
			imageData = originalImageData;
			textData.mccImageMap.put(imageSrc, imageData);
		}
		// A cached entry can still have a zero side. It gets the placeholder size and one more
		// size read, and if that read throws, it stays at 320 by 320.
		if (imageData.width == 0 || imageData.height == 0)
		{
			imageData.width = 320;
			imageData.height = 320;
			try
			{
				String imagePath = EpubBook.resolvePath(".", imageSrc);
				int imageSize[] = XmlFeatures.readImageSize(importer.contentSource, imagePath);
				imageData.width = imageSize[0];
				imageData.height = imageSize[1];
			}
			catch (Exception ex) { return imageData; }
		}
		return imageData;
	}

	/**
	 * When notes are collected, each string is also passed to notes after it is written to the
	 * temp part file.
	 */
	public final void writeText( String textData ) throws IOException
	{
		if (textFile == null)
			textFile = new TextFileWriter(tempFile);
		textFile.writer.write(textData);
		textFile.length += textData.length();
		if (notes != null)
			notes.appendText(textData, true);
	}

	/**
	 * Buffers s as UTF-16LE and advances mccDataOffset by its byte count, so "abc" adds 6. An
	 * empty string changes nothing.
	 */
	public final void appendText( String s ) throws IOException
	{
		if (s.length() == 0)
		{
			return;
		}
		byte stringData[] = s.getBytes("UTF-16LE");
		// When the buffer would pass 8192 bytes it is flushed first. The append flag is
		// mccDataFile, so output is appended only once an earlier write has set it. A single
		// string longer than 8192 bytes still goes into the buffer whole.
		if (textData.mccDataStream.size() + stringData.length > 8192)
			flushText(textData.mccDataFile, false);
		textData.mccDataStream.write(stringData);
		textData.mccDataOffset += stringData.length;
	}

	/**
	 * Ends the conversion of the text: what is still buffered goes into aText.dat, and the
	 * converter lets go of its bookform and handle.
	 */
	public final void finish() throws IOException
	{
		flushText(textData.mccDataFile, true);
		releaseBookform();
		close();
	}

	/** Closes the part file of the last document written. */
	public final void closeStreams()
	{
		if (textFile != null)
			MCBookUtils.closeQuietly(textFile.writer);
	}

	/**
	 * Adjusts the bookform's dan number from settings.danCount and chooses viewMode for
	 * getViewSetting. With a dan number of 1, a danCount of 1 sets it to 0 with mode 0, a larger
	 * danCount is copied with mode 2, and zero or less keeps it with mode 0. Any other dan number
	 * keeps mode 2.
	 */
	public final void writeMetadata()
	{
		Bookform bookform = getBookform();

		int viewMode = 2;
		if (bookform.getDanNum() == 1)
			if (settings.danCount == 1)
			{
				bookform.setDanNum(0);
				viewMode = 0;
			}
			else if (settings.danCount > 1)
				bookform.setDanNum(settings.danCount);
			else
				viewMode = 0;
		if (settings.logicHyphen != null)
			bookform.setbLogicHyphen(settings.logicHyphen);
		// The bookform is stored back before the setting strings are read. A null result leaves
		// the matching table in textData as it was.
		setBookform(bookform);

		String viewSetting = getViewSetting(viewMode, hyphenate, vertical);
		if (viewSetting != null)
			textData.viewSettingTbl = viewSetting;
		String formSetting = getFormSetting();
		if (formSetting != null)
			textData.formSettingTbl = formSetting;
		String compSetting = getCompSetting();
		if (compSetting != null)
			textData.compSettingTbl = compSetting;
		String paragStyle = getParagStyle();
		if( paragStyle != null )
			textData.paragStyleTbl = paragStyle;
		String charStyle = getCharStyle();
		if( charStyle != null )
			textData.charStyleTbl = charStyle;
	}

	/**
	 * Opens the converter at the display density and then creates a new bookform. When open
	 * returns false, an Exception built from MCC_ERROR is thrown and newBookform does not run.
	 */
	public final void applyDpi() throws Exception
	{
		OpenOptions openOptions = new OpenOptions();
		openOptions.dpi = 160;
		openOptions.strict = false;

		// Use the display density, falling back to 160 dpi.
		int dpi;
		synchronized (XmlFeatures.class)
		{
			Display defaultDisplay = ((WindowManager)XmlFeatures.context.getSystemService("window")).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			defaultDisplay.getMetrics(metrics);
			int densityDpi = metrics.densityDpi;
			dpi = densityDpi > 0 ? densityDpi : 160;
		}
		openOptions.dpi = dpi;
		if (!open(openOptions))
			throw new Exception(EPUBError.buildErrorMessage(jp.co.dalvozo.epub.EPUBError.ERROR_CODE.MCC_ERROR, jp.co.dalvozo.epub.EPUBError.DETAIL_ERROR_CODE.NONE, null));
		newBookform();
	}

	/**
	 * Raw blocks in textData.mcbookSettings take priority: block1 is decoded from UTF-16LE into
	 * viewSetting.tbl, and block3 and block2 are written byte for byte as formSetting.tbl and
	 * compSetting.tbl. Without them the string tables are used. Only viewSetting.tbl is written
	 * without an emptiness check, and only versionInfo.txt gets a byte-order mark.
	 */
	public final void writeSettingFiles() throws IOException
	{
		EpubMccData.McbookSettings mcbookSettings = textData.mcbookSettings;

		String settings_Block1_decoded;
		if (mcbookSettings != null && mcbookSettings.block1 != null)
			settings_Block1_decoded = new String(mcbookSettings.block1, "UTF-16LE");
		else
			settings_Block1_decoded = textData.viewSettingTbl;
		writeStringFile("viewSetting.tbl", settings_Block1_decoded, false);

		if (mcbookSettings != null && mcbookSettings.block3 != null)
		{
			writeBytesFile("formSetting.tbl", mcbookSettings.block3, false);
		}
		else
		{
			String formSetting = textData.formSettingTbl;
			if (formSetting != null && formSetting.length() > 0)
				writeStringFile("formSetting.tbl", formSetting, false);
		}
		if (mcbookSettings != null && mcbookSettings.block2 != null)
		{
			writeBytesFile("compSetting.tbl", mcbookSettings.block2, false);
		}
		else
		{
			String compSetting = textData.compSettingTbl;
			if (compSetting != null && compSetting.length() > 0)
				writeStringFile("compSetting.tbl", compSetting, false);
		}
		String settings_paragStyleTbl = textData.paragStyleTbl;
		if (settings_paragStyleTbl != null && settings_paragStyleTbl.length() > 0)
			writeStringFile("paragStyle.tbl", settings_paragStyleTbl, false);
		String settings_charStyleTbl = textData.charStyleTbl;
		if (settings_charStyleTbl != null && settings_charStyleTbl.length() > 0)
			writeStringFile("charStyle.tbl", settings_charStyleTbl, false);
		writeStringFile("versionInfo.txt", "2.0.400", true);
	}

	/**
	 * Rewrites the element's link attributes in place, relative to the document path that
	 * getFromEnd takes from textData.docList. href goes through resolveHref and then resolveLink.
	 * src, poster and xlink:href on elements other than a are URL-decoded, resolved with
	 * resolvePath and passed through resolveItemPath, so an SVG item is swapped for its fallback.
	 */
	public final void rewriteUrls( XmlEvent renderElem )
	{
		Map<String, String> tagAttrList = renderElem.attributes;
		String key = tagAttrList.get("href");
		String imageSrc;
		if (key != null)
		{
			key = resolveHref(KindedJsonParser.getFromEnd(1, textData.docList), key);
			key = resolveLink(key);
			// With note collection on, a noteref link that resolved to a #-target becomes note:
			// followed by that target, so #x becomes note:x.
			if (notes != null)
			{
				imageSrc = tagAttrList.get("epub:type");
				if (imageSrc != null && imageSrc.equals("noteref") && key.startsWith("#"))
					key = "note:" + key.substring(1);
			}
			tagAttrList.put("href", key);
		}

		key = tagAttrList.get("src");
		if (key != null)
		{
			key = BridgeFileUtils.urlDecode(key);
			key = EpubBook.resolvePath(KindedJsonParser.getFromEnd(1, textData.docList), key);
			key = resolveItemPath(key);
			tagAttrList.put("src", key);
		}

		key = tagAttrList.get("xlink:href");
		if (key != null)
		{
			// On an a element, xlink:href is handled like href but without the noteref change; on
			// other elements it is a resource path.
			if (renderElem.name.equalsIgnoreCase("a"))
			{
				key = resolveHref(KindedJsonParser.getFromEnd(1, textData.docList), key);
				key = resolveLink(key);
			} else
			{
				key = BridgeFileUtils.urlDecode(key);
				key = EpubBook.resolvePath(KindedJsonParser.getFromEnd(1, textData.docList), key);
				key = resolveItemPath(key);
			}
			tagAttrList.put("xlink:href", key);
		}

		key = tagAttrList.get("poster");
		if (key != null)
		{
			key = BridgeFileUtils.urlDecode(key);
			key = EpubBook.resolvePath(KindedJsonParser.getFromEnd(1, textData.docList), key);
			key = resolveItemPath(key);
			tagAttrList.put("poster", key);
		}
	}

	/**
	 * Copies the element's attributes into a NameValue array in map iteration order. With image
	 * data, two extra entries holding its width and height take the last two slots. Returns null
	 * when the element has no attributes, even if image data is given.
	 */
	public static NameValue[] buildAttributes( XmlEvent renderElem, ImageData imgData )
	{
		Map<String, String> tagAttrList = renderElem.attributes;
		int attrListSize = tagAttrList.size();
		if (attrListSize > 0)
		{
			NameValue attrs[] = null;
			if (imgData != null)
			{
				attrs = new NameValue[attrListSize + 2];
				attrs[attrListSize++] = new NameValue("-mor-epub-orgwidth", Integer.toString(imgData.width));
				attrs[attrListSize++] = new NameValue("-mor-epub-orgheight", Integer.toString(imgData.height));
			} else
			{
				attrs = new NameValue[attrListSize];
			}
			int listIndex = 0;
			String tagName = renderElem.name;
			Map.Entry<String,String> entry;

			Iterator<Map.Entry<String,String>> i = tagAttrList.entrySet().iterator();
			while(i.hasNext())
			{
				entry = i.next();
				String key = entry.getKey();
				String _value = entry.getValue();
				// For an img alt value, backslashes are doubled first, then > gets a backslash and
				// straight quotes become U+FF02, so a\b>x becomes a\\b\>x. Doubling the
				// backslashes first keeps the added escapes from being doubled again.
				if (tagName != null && tagName.equals("img") && key != null && key.equals("alt"))
				{
					_value = _value.replace("\\", "\\\\");
					_value = _value.replace(">", "\\>");
					_value = _value.replace("\"", "\uFF02");
				}
				attrs[listIndex++] = new NameValue(key, _value);
			}
			return attrs;
		} else
		{
			return null;
		}
	}

	// An href without a document part refers to the reference document itself.
	public final String resolveHref( String referenceNode, String hrefAttribute )
	{
		// The href is split at its first #. The part before it is URL-decoded, resolved against
		// referenceNode and must equal the href of some manifest item; otherwise the href is
		// returned unchanged, as for an http link.
		String linkFragment;
		int fragmentPos = hrefAttribute.indexOf("#");
		String linkPart;
		if (fragmentPos != -1)
		{
			linkPart = hrefAttribute.substring(0, fragmentPos);
			linkFragment = hrefAttribute.substring(fragmentPos + 1, hrefAttribute.length());
		} else
		{
			linkPart = hrefAttribute;
			linkFragment = null;
		}
		boolean resolvedlinkPart = true;
		if (linkPart.length() != 0)
		{
			referenceNode = EpubBook.resolvePath(referenceNode, BridgeFileUtils.urlDecode(linkPart));
			resolvedlinkPart = false;
			Iterator<Map.Entry<String, EpubContentAnalyzer.ContentResult.ManifestItem>> _iterator = importer.data.epubContentResult.manifest.itemsById.entrySet().iterator();
			while (_iterator.hasNext())
			{
				Map.Entry<String, EpubContentAnalyzer.ContentResult.ManifestItem> _map1 = _iterator.next();
				EpubContentAnalyzer.ContentResult.ManifestItem _entry = _map1.getValue();
				if (_entry.href != null && _entry.href.equals(referenceNode))
				{
					resolvedlinkPart = true;
					break;
				}
			}
		}
		// A matched or same-document link becomes #path_fragment, or #path when there is no
		// fragment. For example, referenceNode Text/c1.xhtml with href #p3 gives
		// #Text/c1.xhtml_p3.
		if (resolvedlinkPart)
		{
			if (linkFragment != null)
				return "#" + referenceNode + "_" + linkFragment;
			return KindedJsonParser.joinStrings("#", referenceNode);
		} else
		{
			return hrefAttribute;
		}
	}

	/**
	 * flag is the append mode for writing the buffer to 0001/Text/aText.txt, and flag1 marks the
	 * final flush. A non-final flush empties the buffer for reuse. The final flush closes the
	 * buffer, copies aText.txt into aText.dat through saveFileFromFile with the file's length, and
	 * deletes aText.txt.
	 */
	public final void flushText( boolean flag, boolean flag1 ) throws IOException
	{
		byte mccDataStream[] = textData.mccDataStream.toByteArray();
		int streamLength = mccDataStream.length;
		// An empty buffer writes nothing and leaves mccDataFile as it was.
		if (streamLength > 0)
		{
			writeBytesFile("0001/Text/aText.txt", mccDataStream, flag);
			textData.mccDataFile = true;
		}
		if (flag1)
		{
			try
			{
				textData.mccDataStream.close();
			}
			catch (IOException exception) { }
			String s = BridgeFileUtils.joinPath( epubDir, BridgeFileUtils.joinPath( "0001", "Text/aText.txt" ) );
			synchronized (BridgeFileUtils.class)
			{
				s = BridgeFileUtils.joinPath( ".", s.replace( "\\", "/" ) );
			}
			String textFilePath = BridgeFileUtils.normalizePath(BridgeFileUtils.joinPath(epubDir, BridgeFileUtils.joinPath("0001", "Text/aText.dat")));
			File file = new File( s );
			saveFileFromFile(textFilePath, (int)file.length(), s);
			file.delete();
		} else
		{
			textData.mccDataStream.reset();
		}
	}

	/**
	 * Copies the whole stream onto the end of aText.txt in reads of up to 8192 bytes and adds its
	 * byte count to mccDataOffset. It bypasses mccDataStream, so text still buffered there lands
	 * in the file after these bytes at the next flush. If reading throws, the file is still
	 * closed, but neither mccDataFile nor the offset is updated.
	 */
	public final void appendStream( SequenceInputStream inputStream ) throws IOException
	{
		String s1 = BridgeFileUtils.joinPath( epubDir, "0001/Text/aText.txt" );
		synchronized (BridgeFileUtils.class)
		{
			s1 = BridgeFileUtils.joinPath( ".", s1.replace( "\\", "/" ) );
		}
		FileOutputStream fileOutputStream = null;
		int totalBytesRead = 0;
		try
		{
			fileOutputStream = new FileOutputStream( s1, true );
			byte buffer[] = new byte[8192];
			int storageFileBytesRead;
			while (( storageFileBytesRead = inputStream.read( buffer ) ) != -1)
			{
				fileOutputStream.write( buffer, 0, storageFileBytesRead );
				totalBytesRead += storageFileBytesRead;
			}
		}
		finally
		{
			MCBookUtils.closeQuietly( fileOutputStream );
		}
		textData.mccDataFile = true;
		textData.mccDataOffset += totalBytesRead;
	}

	/**
	 * Writes the files for one font under epubDir/Fonts, named by its index: index 7 gives
	 * Fonts/007.dat and Fonts/007.pit. The paths are recorded in mccFontData. A font with location
	 * 2 returns true at once; a font the analyzer cannot handle returns false and leaves
	 * mccFontData unchanged.
	 */
	public final boolean extractFont( MccFontData mccFontData ) throws Exception
	{
		FontFileAnalyzer fontFileAnalyzer = new FontFileAnalyzer();
		int fontLocation = mccFontData.location;
		if (fontLocation == 2)
			return true;
		String fontFile = mccFontData.fontFile;
		FontFileAnalyzer.FontFile fontFile_byFamily = null;
		if (fontLocation == 3)
		{
			fontFile_byFamily = fontFileAnalyzer.analyze(importer.contentSource, fontFile, -1);
		} else
		{
			fontFile_byFamily = fontFileAnalyzer.analyze(importer.contentSource, fontFile, -1);
		}
		if (fontFile_byFamily != null)
		{
			byte fontData[] = null;
			try
			{
				fontData = BridgeFileUtils.readBytes(importer.contentSource, fontFile_byFamily.fontFile);
			}
			catch (Exception ex) { }
			// When the font bytes cannot be read, fontDataFile becomes an empty string and the
			// width table is still built.
			if (fontData != null && fontData.length > 0)
			{
				File file = new File(fontFile);
				String fileName = file.getName();
				int n = fileName.indexOf(".");
				fileName = String.format("Fonts/%03d.dat", mccFontData.index);
				BridgeFileUtils.writeFileWithHeader(epubDir + "/" + fileName, fontData);
				String fontDataPath;
				synchronized (BridgeFileUtils.class)
				{
					fontDataPath = BridgeFileUtils.joinPath(".", fileName.replace("\\", "/"));
				}
				mccFontData.fontDataFile = fontDataPath;
			} else
			{
				mccFontData.fontDataFile = "";
			}
			mccFontData.tmhDataFile = "";
			mccFontData.tmvDataFile = "";
			byte romanPitCraPitData[] = null;
			// Each entry takes the width of the glyph at its own number plus a GlyphRanges offset.
			// The loop stops at the first glyph past the hmtx metrics, so all later entries stay
			// zero.
			int advances[][] = fontFile_byFamily.hmtxTable.hMetrics;
			if (advances != null && advances.length > 0)
			{
				romanPitCraPitData = new byte[2956]; // two bytes for each of 1478 entries
				int unitsPerEm = fontFile_byFamily.headTable.unitsPerEm;
				for (int unicodeValue = 0; unicodeValue < 1478; ++unicodeValue)
				{
					int glyphIndex = unicodeValue;
					int pitIndex = unicodeValue;
					if (unicodeValue >= GlyphRanges.firstRange[0] && unicodeValue <= GlyphRanges.firstRange[1])
						glyphIndex += GlyphRanges.firstRange[2];
					else if (unicodeValue >= GlyphRanges.secondRange[0] && unicodeValue <= GlyphRanges.secondRange[1])
						glyphIndex += GlyphRanges.secondRange[2];
					else if (unicodeValue >= GlyphRanges.thirdRange[0] && unicodeValue <= GlyphRanges.thirdRange[1])
						glyphIndex += GlyphRanges.thirdRange[2];
					else
						glyphIndex += GlyphRanges.defaultRange[2];
					if (glyphIndex >= advances.length)
						break;
					int romanWidth = advances[glyphIndex][0];
					// Scale widths to 1000 units per em.
					if ((float)unitsPerEm != 1000F)
						romanWidth = (int)((float)romanWidth * (1000F / (float)unitsPerEm));
					// An advance of 1024 at 2048 units per em scales to 500, which is stored
					// little-endian as 0xF4 0x01. Only the low 16 bits are kept.
					romanPitCraPitData[pitIndex * 2] = (byte)(romanWidth & 0xFF);
					romanPitCraPitData[pitIndex * 2 + 1] = (byte)((romanWidth & 0xFF00) >> 8);
				}

			}
			// The .pit file is skipped, with romanPichFile set to an empty string, only when the
			// font has no horizontal metrics.
			if (romanPitCraPitData != null && romanPitCraPitData.length > 0)
			{
				String romanPitFileName = String.format("Fonts/%03d.pit", mccFontData.index);
				BridgeFileUtils.writeFile(epubDir + "/" + romanPitFileName, romanPitCraPitData, false);
				mccFontData.romanPichFile = BridgeFileUtils.normalizePath(romanPitFileName);
			} else
			{
				mccFontData.romanPichFile = "";
			}
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Encodes content as UTF-16LE and, when useBom is set, puts the UTF-16LE byte-order mark FF FE
	 * in front.
	 */
	public final void writeStringFile( String pathInEpub, String content, boolean useBom ) throws IOException
	{
		byte fileData[] = content.getBytes("UTF-16LE");
		if (useBom)
		{
			byte bomData[] = new byte[fileData.length + 2];
			bomData[0] = -1;
			bomData[1] = -2;
			System.arraycopy(fileData, 0, bomData, 2, fileData.length);
			fileData = bomData;
		}
		if (fileData != null)
			writeBytesFile(pathInEpub, fileData, false);
	}

	/**
	 * Null content writes nothing. The destination is epubDir joined with pathInEpub, with
	 * separators turned into / and placed under ".", and append is passed on to
	 * BridgeFileUtils.writeFile.
	 */
	public final void writeBytesFile( String pathInEpub, byte content[], boolean append ) throws IOException
	{
		if (content != null)
		{
			String destinationPath = BridgeFileUtils.joinPath(epubDir, pathInEpub);
			synchronized (BridgeFileUtils.class)
			{
				destinationPath = BridgeFileUtils.joinPath(".", destinationPath.replace("\\", "/"));
			}
			BridgeFileUtils.writeFile(destinationPath, content, append);
		}
	}
}
