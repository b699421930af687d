/*
 * Converts an EPUB package, read through a ContentSource, into the MCC output tree of text,
 * images, fonts, media and tab-separated tables. convert runs the steps in a fixed order.
 * validateData checks the input file and output directories, readPackage checks the mimetype and
 * parses container.xml and the OPF, and readToc parses the navigation document. The SMIL is then
 * opened when present, writeContents writes the spine and maps fonts, and writeMetadataFiles
 * writes the remaining tables. The steps share state through the data, textImporter and soundData
 * fields, and readPackage must run before the later steps because it creates textImporter and
 * soundData.
 */
package jp.co.dalvozo.epub;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.dalvozo.epub.EPUBError.DETAIL_ERROR_CODE;
import jp.co.dalvozo.epub.EPUBError.ERROR_CODE;
import jp.co.dalvozo.mccimportepub.MCCImportEPUB;
import jp.co.dalvozo.mccimportepub.MCCImportSMIL;

import unnamed.SyncXmlBuilder;
import unnamed.BookViewerHelper;
import unnamed.BridgeFileUtils;
import unnamed.ContentSource;
import unnamed.MCBookUtils;
import unnamed.ImageData;
import unnamed.KindedJsonParser;
import unnamed.MediaItem;
import unnamed.SharedHelpers;
import unnamed.SmilOpenOptions;
import unnamed.SequencedList;
import unnamed.SoundData;

/*
 * Converts an EPUB book to MCC data.
 */
public final class EpubBook {
	/**
	 * Conversion switches handed to the text importer, the OPF analyzer, the font manager and the
	 * content writer; the boxed Integer fields start as null, unlike the primitive fields, which
	 * start as false or zero.
	 */
	public static final class ConvertOptions {
		public boolean collectNotes = false;
		public int danCount = 0;
		public Integer logicHyphen = null;
		public Integer kinsokuSetting = null;
		/** running heads: each TOC entry's text goes into the text as a running head (HSRT) */
		public boolean rubyEnabled = false;
	}

	/**
	 * Source of every package file read here; after each openStream in this class the stream is
	 * closed and release() is called in a finally block.
	 */
	public final ContentSource contentSource;
	public final ConvertOptions options;

	/**
	 * textImporter and soundData stay null until readPackage creates them, and data stays null
	 * until convert assigns it; readPackage, readToc and the writers dereference these fields, so
	 * they depend on that order.
	 */
	public EpubTextImporter textImporter = null;
	public EpubData data = null;
	public SoundData soundData;

	/**
	 * Stores the source and options only; nothing is read until convert runs.
	 */
	public EpubBook(ContentSource contentSource, ConvertOptions options) {
		/*
		 * Constructor.
		 *
		 */
		super();

		this.contentSource = contentSource;
		this.options = options;
	}

	/**
	 * Fails with an EPUBError message when the mimetype, container.xml or OPF is missing or
	 * invalid, and otherwise stores the container and OPF results in data. data must already be
	 * set, since the method reads data.contentUri first.
	 */
	public final void readPackage() throws Exception {
		/*
		 * Reads the package.
		 *
		 */

		// Get a path.
		String path = data.contentUri.getPath();

		// The mimetype file contents.
		String mimetypeText;

		// Check the mimetype.
		mimetypeText = BridgeFileUtils.readText(contentSource, "mimetype");
		// The text is trimmed before the prefix check, so surrounding whitespace or a line break
		// passes, and any text that begins with application/epub+zip is accepted. A mimetype that
		// cannot be read comes back as null and is reported below as a read error instead.
		if (mimetypeText != null) {
			mimetypeText = mimetypeText.trim();
			if (!mimetypeText.startsWith("application/epub+zip")) {
				throw new Exception(EPUBError
						.buildErrorMessage(ERROR_CODE.INVALID_MIMETYPE,
								DETAIL_ERROR_CODE.NONE, null));
			}
		}
		if (mimetypeText == null) {
			throw new Exception((EPUBError.buildErrorMessage(
					ERROR_CODE.EPUB_FILE_ERROR,
					DETAIL_ERROR_CODE.FILE_READ_ERROR, "mimetype")));
		}

		// Allocate features.
		textImporter = new EpubTextImporter(this, options);
		// The importer is created before the sound data because SoundData is built from it; both
		// are replaced on every call.
		soundData = new SoundData(textImporter);

		/*
		 * Read container.xml
		 *
		 */

		// The container data.
		EpubContainerAnalyzer.ContainerResult containerResult;
		// The OPF package path.
		String opfPath = null;

		{
			// The handler for parsing container.xml;
			EpubContainerAnalyzer containerHandler = new EpubContainerAnalyzer(
					this);

			String containerPath;
			String containerXml;

			// Build a path.
			containerPath = resolvePath(".", "META-INF/container.xml");

			// resolvePath with base "." keeps no directory, since "." holds no slash, so the path
			// is joinPath("", "META-INF/container.xml"), taken from the root of the content
			// source.
			containerXml = BridgeFileUtils.readText(contentSource,
					containerPath);
			if (containerXml == null) {
				throw new Exception(
						EPUBError.buildErrorMessage(
								ERROR_CODE.CONTAINER_FILE_ERROR,
								DETAIL_ERROR_CODE.FILE_READ_ERROR,
								"META-INF/container.xml"));
			}

			// Parse container.xml
			SyncXmlBuilder xmlParser = new SyncXmlBuilder(
					containerHandler);
			// Parsing is synchronous, so the handler's result is complete when parseDocument
			// returns and can be read right after.
			xmlParser.parseDocument(containerXml);

			// Check rootfile.
			containerResult = containerHandler.result;
			opfPath = containerResult.opfPath;
			// A container without a usable rootfile leaves opfPath null and stops the conversion;
			// the container result reaches data only on success.
			if (opfPath == null) {
				throw new Exception(
						EPUBError
								.buildErrorMessage(
										ERROR_CODE.CONTAINER_FILE_ERROR,
										DETAIL_ERROR_CODE.MISSING_VALID_ROOTFILE_ELEMENT,
										"META-INF/container.xml"));
			} else {
				data.epubContainerResult = containerResult;
			}
		}

		/*
		 * Read content.opf
		 *
		 */

		// The content data.
		EpubContentAnalyzer.ContentResult contentResult;

		// The handle for parsing OPF.
		EpubContentAnalyzer contentHandler = new EpubContentAnalyzer(this,
				options);

		{
			// The OPF path is the base path of its items.
			contentHandler.result.basePath = opfPath;
		}

		{
			// The OPF path was set as the analyzer's base path before parsing; writeMetadataFiles
			// later takes its parent directory to locate the settings archive.
			String opfUrl;
			String opfXml;

			// Build a path.
			opfUrl = resolvePath(".", opfPath);

			opfXml = BridgeFileUtils.readText(contentSource, opfUrl);
			if (opfXml == null) {
				throw new Exception(EPUBError
						.buildErrorMessage(ERROR_CODE.OPF_FILE_ERROR,
								DETAIL_ERROR_CODE.FILE_READ_ERROR, opfPath));
			}

			SyncXmlBuilder xmlParser = new SyncXmlBuilder(
					contentHandler);
			xmlParser.parseDocument(opfXml);

			// Check required elements.
			contentResult = contentHandler.result;
			// The checks run in order and the first failure wins: metadata, a non-empty manifest,
			// a navigation item href, then a non-empty spine. A book with several faults reports
			// only the first, and the content result reaches data only when all of them pass.
			if (contentResult.metadata == null) {
				throw new Exception(EPUBError
						.buildErrorMessage(ERROR_CODE.OPF_FILE_ERROR,
								DETAIL_ERROR_CODE.MISSING_METADATA_ELEMENT,
								opfPath));
			} else if (contentResult.manifest == null
					|| contentResult.manifest.itemsById == null
					|| contentResult.manifest.itemsById.size() == 0) {
				throw new Exception(EPUBError
						.buildErrorMessage(ERROR_CODE.OPF_FILE_ERROR,
								DETAIL_ERROR_CODE.MISSING_MANIFEST_ITEM_ELEMENT,
								opfPath));
			} else if (contentHandler.result.manifest.navHref == null) {
				throw new Exception(
						EPUBError
								.buildErrorMessage(
										ERROR_CODE.OPF_FILE_ERROR,
										DETAIL_ERROR_CODE.MISSING_MANIFEST_NAV_ITEM_ELEMENT,
										opfPath));
			} else if (contentResult.spine == null
					|| contentResult.spine.items == null
					|| contentResult.spine.items.size() == 0) {
				throw new Exception(
						EPUBError
								.buildErrorMessage(
										ERROR_CODE.OPF_FILE_ERROR,
										DETAIL_ERROR_CODE.MISSING_SPINE_ITEMREF_ELEMENT,
										opfPath));
			} else {
				contentResult = contentHandler.result;
				data.epubContentResult = contentResult;
			}
		}
	}

	/**
	 * Runs the whole conversion and sets data.isConverted only when every step completes; an
	 * exception reaches the caller after the finally block has closed the SMIL and cleared the
	 * shared text cache.
	 */
	public final void convert(EpubData data) throws Exception {
		/*
		 * Convert the book.
		 *
		 */

		try {
			validateData(data);
			// validateData works on its argument, but readPackage and the writers read this.data,
			// so the field must be set before they run.
			this.data = data;

			// Read the package.
			readPackage();

			// Read the TOC.
			readToc();

			// Open the SMIL.
			SmilOpenOptions smilOptions = new SmilOpenOptions();
			smilOptions.mode = 2;
			MCCImportSMIL smil = soundData.smil;
			// Only books whose sound data holds a SMIL open it; the same null check guards the
			// close below and the sound table step in writeMetadataFiles.
			if (smil != null) {
				smil.open(smilOptions);
			}

			// Text and images.
			writeContents();

			// Write other MCC files.
			writeMetadataFiles();

			// Change a state to converted.
			data.isConverted = true;
		} finally {
			// A failure while closing is swallowed so it cannot replace an exception already
			// thrown by the conversion. BookViewerHelper.textCache is a static field, so clearing
			// it afterwards affects every user of that cache.
			try {
				// Close the SMIL.
				MCCImportSMIL smil = soundData.smil;
				if (smil != null) {
					smil.close();
				}
			} catch (Exception e) {
			}

			// Clear a cache.
			BookViewerHelper.textCache = null;
		}
	}

	/**
	 * Writes the spine text and images and maps fonts, then stores the importer's text data in
	 * data.epubMccResult. The OPF result must already be in data from readPackage.
	 */
	public final void writeContents() throws Exception {
		Map<String, Integer> deviceFontPathMap = data.deviceFontPathMap;
		EpubContentAnalyzer.ContentResult contentResult = data.epubContentResult;

		// True once the importer is prepared and has to be cleaned up.
		boolean prepared = false;
		EpubMccData mccData;

		try {
			// Prepare the importer.
			textImporter.applyDpi();
			// The flag is set only after applyDpi returns, so a failure there skips the finish,
			// stream closing and temp file cleanup below.
			prepared = true;

			// Write the spine and map fonts.
			{
				// The content writer receives this FontManager, and mapFonts runs only after
				// writeSpine has finished with it.
				FontManager fontManager = new FontManager(this,
						deviceFontPathMap, options);

				// Text and images.
				{
					EpubContentWriter contentWriter = new EpubContentWriter(
							this, fontManager, options);
					contentWriter.writeSpine();
				}

				// Fonts.
				fontManager.mapFonts(contentResult.manifest, textImporter);
			}

			textImporter.writeMetadata();

			mccData = textImporter.textData;
			data.epubMccResult = mccData;
		} catch (Exception e) {
			throw e;
		} finally {
			// Cleanup runs on success and on failure. The importer is finished before its streams
			// are closed, and then its text temp file and tempFile are removed.
			if (prepared) {
				textImporter.finish();
				textImporter.closeStreams();

				// Delete temp files.
				if ((textImporter.textFile != null)) {
					MCBookUtils.deleteTemp((textImporter.textFile.file));
				}
				if (textImporter.tempFile.exists()) {
					textImporter.tempFile.delete();
				}
			}
		}
	}

	/**
	 * Writes the MCC tables and support files from the OPF metadata, the TOC, the importer's
	 * collected maps and the sound data. It expects readPackage, readToc and writeContents to have
	 * run, since it reads the results they leave in data and textImporter.textData.
	 */
	public final void writeMetadataFiles() throws IOException, URISyntaxException {
		/*
		 * Creates MCC Metadata files.
		 *
		 */

		// The buffer for reading resources.
		byte[] b;

		// Data.
		EpubContentAnalyzer.ContentResult contentResult = data.epubContentResult;
		TocHandler.Toc tocResult = data.epubTocResult;

		// Read settings from an archive.
		String mcbook;

		mcbook = contentResult.metadata.mcbookCompositionSetting;
		// The settings archive is optional, and its path is relative to the OPF directory: for a
		// base path "OEBPS/content.opf" the parent is "OEBPS", which joinPath combines with the
		// metadata value.
		if (mcbook != null && mcbook.length() > 0) {
			EpubMccData.McbookSettings mcbookSettings;
			String url;
			ZipInputStream zipInput = null;

			url = new File(contentResult.basePath).getParent();
			url = BridgeFileUtils.joinPath(url,
					contentResult.metadata.mcbookCompositionSetting);

			// Get mcbook settings.
			mcbookSettings = new EpubMccData.McbookSettings();
			// The settings object is attached before the archive is read, so it exists even when
			// the archive cannot be opened or holds none of the known entries; when there are no
			// SMIL sounds, the TTS branch below then writes no default tts_param.tbl.
			textImporter.textData.mcbookSettings = mcbookSettings;
			{
				byte[] data;
				InputStream input = null;

				try {
					input = contentSource.openStream(url, null);
					data = (input != null ? MCCImportEPUB
							.readDa2StreamBytes(input) : null);
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
						}
						input = null;
					}
					contentSource.release();
				}

				// The whole archive is held in memory and unzipped from a byte stream; a null read
				// result leaves every block unset.
				if (data != null) {
					b = new byte[1024];
					try {
						zipInput = new ZipInputStream(
								new ByteArrayInputStream(data));
						ZipEntry zipEntry;

						// Directory entries are skipped, and each file entry is read to its end
						// through the shared 1024-byte buffer. An entry that fails to read is
						// stored as null, and a failure of the archive itself keeps the blocks set
						// so far.
						while ((zipEntry = zipInput.getNextEntry()) != null) {
							if (zipEntry.isDirectory()) {
								continue;
							}

							byte[] bb;
							ByteArrayOutputStream output = null;
							try {
								// The entries are read whole.
								output = new ByteArrayOutputStream();
								while (true) {
									int size = zipInput.read(b);
									if (size != -1) {
										output.write(b, 0, size);
									} else {
										break;
									}
								}
								bb = output.toByteArray();
							} catch (IOException e) {
								// An unreadable entry has no data.
								bb = null;
							} finally {
								if (output != null) {
									try {
										output.close();
										output = null;
									} catch (IOException e) {
									}
								}
							}

							// Names must match exactly, with no folder prefix, so an entry such as
							// "conf/user.dat" is ignored, as is any unknown name; when a name
							// repeats, the later entry overwrites the earlier block.
							String entryName = zipEntry.getName();
							if (entryName != null) {
								if (entryName.equals("viewSetting.tbl")) {
									mcbookSettings.block1 = bb;
								} else if (entryName.equals("compSetting.tbl")) {
									mcbookSettings.block2 = bb;
								} else if (entryName.equals("formSetting.tbl")) {
									mcbookSettings.block3 = bb;
								} else if (entryName.equals("user.dat")) {
									mcbookSettings.block4 = bb;
								} else if (entryName.equals("tts_param.tbl")) {
									mcbookSettings.block5 = bb;
								} else if (entryName.equals("tts_userDic.dat")) {
									mcbookSettings.block6 = bb;
								} else if (entryName.equals("vtml_param.tbl")) {
									mcbookSettings.block7 = bb;
								} else if (entryName.equals("vtml_userDic.dat")) {
									mcbookSettings.block8 = bb;
								}
							}
						}
					} catch (IOException e) {
						// Keep the settings read so far.
					} finally {
						if (zipInput != null) {
							try {
								zipInput.close();
								zipInput = null;
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}

		// Create MCConverted files.
		{
			String str;

			// contents.tbl
			{
				String contentName = contentResult.metadata.contentName;
				// Every table starts with a version line and a tab-separated header row, with CRLF
				// line ends. This one has a single row that pairs the content name with the
				// directory "0001", the prefix under which the later tables are written.
				str = "2.0.400.200\r\n" + "コンテンツ名"
						+ "\t"
						+ "ディレクトリ名"
						+ "\r\n"
						+ contentName.concat("\t" + "0001" + "\r\n");
				textImporter.writeStringFile("contents.tbl", str, true);
			}

			// bookInfo.tbl
			{
				String title = contentResult.metadata.title;
				String creator = contentResult.metadata.creator;
				String publisher = contentResult.metadata.publisher;

				StringBuilder sb = new StringBuilder();

				// Each value is written twice, filling both the name column and its reading
				// column. Two empty columns stand for the second author and one for the keyword.
				// The fixed target and genre values and two empty image columns appended after it
				// complete the thirteen header columns.
				sb.append(title).append("\t").append(title).append("\t");
				sb.append(creator).append("\t").append(creator).append("\t\t\t");
				sb.append(publisher).append("\t").append(publisher)
						.append("\t\t");

				str = "2.0.400.200\r\n"
						+ "書籍名"
						+ "\t"
						+ "書籍名よみがな"
						+ "\t"
						+ "著者名1"
						+ "\t"
						+ "著者名1よみがな"
						+ "\t"
						+ "著者名2"
						+ "\t"
						+ "著者名2よみがな"
						+ "\t"
						+ "出版社名"
						+ "\t"
						+ "出版社名よみがな"
						+ "\t"
						+ "キーワード"
						+ "\t"
						+ "ターゲット"
						+ "\t"
						+ "ジャンル"
						+ "\t"
						+ "表紙画像ファイル名"
						+ "\t"
						+ "サムネイル画像ファイル名"
						+ "\r\n" + sb.toString() + "一般" + "\t" + "その他" + "\t\t";
				textImporter.writeStringFile("bookInfo.tbl", str, true);
			}

			// link_m.tbl
			{
				// Each TOC item's path is looked up among the positions the importer recorded, and
				// items with no recorded position are left out. For a path "text/ch1.xhtml#s1"
				// recorded at 1200 with text "Chapter 1", the row is the normalized path, 1200 and
				// "Chapter 1"; a null TOC text gives an empty title.
				Map<String, Integer> labelPositionMap = textImporter.textData.hrefPosMap;
				StringBuilder sb = new StringBuilder("2.0.400.200\r\n"
						+ "ラベル名" + "\t" + "組版テキストのバイト数" + "\t"
						+ "タイトル" + "\r\n");

				for (Map.Entry<Integer, TocHandler.Toc.TocItem> entry : ((Map<Integer, TocHandler.Toc.TocItem>) tocResult.playOrderTocItemMap)
						.entrySet()) {
					TocHandler.Toc.TocItem item = entry.getValue();
					String label = item.path;
					String title = item.text;
					if (title == null) {
						title = "";
					}
					Integer position = labelPositionMap.get(label);
					if (position != null) {
						sb.append(String.format("%s\t%d\t%s\r\n",
								BridgeFileUtils.normalizePath(label), position,
								title));
					}
				}
				str = sb.toString();
				textImporter.writeStringFile("0001/Info/link_m.tbl", str, true);
			}

			// link_h.tbl
			{
				StringBuilder sb = new StringBuilder("2.0.400.200\r\n"
						+ "ラベル名" + "\t" + "組版テキストのバイト数" + "\t"
						+ "タイトル" + "\r\n");

				// Unlike link_m.tbl, every recorded position is listed, whether or not the TOC
				// refers to it, and the title column is left empty.
				Iterator<Map.Entry<String, Integer>> entries = textImporter.textData.hrefPosMap
						.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry<String, Integer> entry = entries.next();
					sb.append(String.format("%s\t%d\t%s\r\n",
							BridgeFileUtils.normalizePath(entry.getKey()),
							entry.getValue(), ""));
				}
				str = sb.toString();
				textImporter.writeStringFile("0001/Info/link_h.tbl", str, true);
			}

			// refImage.tbl
			{
				str = "2.0.400.200\r\n" + "組版テキストのバイト数" + "\t"
						+ "ファイル名" + "\t" + "タイトル" + "\t" + "キャプション"
						+ "\r\n";
				// Only the header is written, so this table has no rows.
				textImporter.writeStringFile("0001/Info/refImage.tbl", str, true);
			}

			// note.tbl
			if (textImporter.notes != null) {
				// The table is written only when at least one note was collected. Each note row
				// holds its label, start and end pointers, an empty title and a list-display flag
				// of 1.
				int noteCount = textImporter.notes.entries.size();
				if (noteCount > 0) {
					StringBuilder sb = new StringBuilder("2.0.610.210\r\n"
							+ "ラベル名" + "\t" + "開始テキストポインタ" + "\t"
							+ "終了テキストポインタ" + "\t" + "タイトル" + "\t"
							+ "リスト表示" + "\r\n");

					for (int iNote = 0; iNote < noteCount; iNote++) {
						TextCollector notes = textImporter.notes;
						TextCollector.TocEntry note;
						String line;
						if ((iNote >= 0 || iNote < notes.entries.size())
								&& (note = notes.entries.get(iNote)) != null
								&& note.text != null) {
							line = String.format("%s\t%d\t%d\t%s\t%d\r\n",
									note.label, note.start,
									note.end, "", 1);
						} else {
							line = null;
						}
						sb.append(line);
					}
					str = sb.toString();
					textImporter.writeStringFile("0001/Info/note.tbl", str, true);
				}
			}

			// section.tbl
			if (textImporter.notes != null
					&& textImporter.notes.entries.size() > 0) {
				// Like note.tbl, this table is written only when notes were collected.
				TextCollector notes = textImporter.notes;
				// Two sections split the text at openIndex. With pointers 5000 and 6200 the
				// rows are "本文 0 5000" and "注釈 5000 6200".
				str = notes.openIndex >= 0 && notes.closeIndex >= 0
						? "2.0.610.210\r\n" + "セクション名" + "\t"
								+ "開始テキストポインタ" + "\t"
								+ "終了テキストポインタ" + "\r\n"
								+ String.format("%s\t%d\t%d\r\n", "本文", 0,
										notes.openIndex)
								+ String.format("%s\t%d\t%d\r\n", "注釈",
										notes.openIndex,
										notes.closeIndex)
						: null;
				textImporter.writeStringFile("0001/Info/section.tbl", str, true);
			}

			// image.tbl, gaiji.tbl
			{
				StringBuilder sbImage = new StringBuilder("2.0.400.200\r\n"
						+ "MCC内のファイル名" + "\t" + "元のファイル名" + "\t"
						+ "DPI" + "\r\n");
				StringBuilder sbGaiji = new StringBuilder("2.0.400.200\r\n"
						+ "MCC内のファイル名" + "\t" + "元のファイル名" + "\r\n");

				Iterator<Map.Entry<String, ImageData>> entries;
				Map.Entry<String, ImageData> entry;
				ImageData imageData;
				String appendix;

				// Each image's file name comes from its index, so index 7 gives "0007.dat" under
				// 0001/Image. Images not marked as used have that file and its "__" companion
				// deleted and get no row. Used images are listed in image.tbl with the smaller DPI
				// value, for example 300 from 300 and 350, and in gaiji.tbl through a "../Image/"
				// path.
				entries = textImporter.textData.mccImageMap.entrySet()
						.iterator();
				while (entries.hasNext()) {
					entry = entries.next();
					imageData = entry.getValue();

					appendix = String.format("%04d.dat", imageData.index);

					String filePath = SharedHelpers.concatStrings(
							textImporter.epubDir, "/0001/", "Image/" + appendix);

					if (!imageData.isUsed) {
						// Delete if not used this book.
						BridgeFileUtils.deleteRecursively(new File(filePath));
						BridgeFileUtils.deleteRecursively(new File(filePath + "__"));
					} else {
						sbImage.append(
								String.format("%s\t%s\t%d\r\n", appendix,
										imageData.imageSrc,
										Math.min(imageData.dpiX,
												imageData.dpiY)));
						sbGaiji.append("../Image/" + appendix + "\t"
								+ imageData.imageSrc + "\r\n");
					}
				}

				String tableText = sbImage.toString();
				textImporter.writeStringFile("0001/Image/image.tbl", tableText, true);

				tableText = sbGaiji.toString();
				textImporter.writeStringFile("0001/Gaiji/gaiji.tbl", tableText, true);
			}

			// font.tbl
			{
				StringBuilder sb = new StringBuilder("2.0.400.200\r\n"
						+ "フォント名" + "\t" + "フォントファイルパス" + "\t"
						+ "横組かな詰めテーブルパス" + "\t"
						+ "縦組かな詰めテーブルパス" + "\t"
						+ "欧文ピッチテーブルパス" + "\t" + "種類" + "\t"
						+ "書体番号" + "\r\n");

				Iterator<Map.Entry<String, MccFontData>> entries;
				Map.Entry<String, MccFontData> entry;
				MccFontData fontData;
				Map<String, MccFontData> availableFontMap;
				Set<String> fontDisplayNames;
				// True if it should stop because the font is found.
				boolean stop;

				// New font numbers continue after the largest key of mccFontMap, which lastKey
				// returns; with keys 1, 2 and 5 the first unnumbered font gets 6 and the next gets
				// 7. A null or empty map starts numbering at 1.
				int maxIndex = 0;

				availableFontMap = textImporter.textData.availableFontMap;
				if (textImporter.textData.mccFontMap != null
						&& textImporter.textData.mccFontMap.size() > 0) {
					maxIndex = textImporter.textData.mccFontMap.lastKey();
				}

				// Set a font number that no overlaps.
				entries = availableFontMap.entrySet().iterator();
				while (entries.hasNext()) {
					entry = entries.next();
					fontData = entry.getValue();

					// A font still at index 0 first borrows the index of the first alias that
					// guessFont recognises. If no alias is recognised, or the match itself has
					// index 0, the font falls through to a fresh number below.
					if (fontData.index == 0) {
						// Search for an appropriate alternate font name.
						stop = false;
						fontDisplayNames = fontData.fontDisplayAliasNameSet;
						if (fontDisplayNames != null) {
							Iterator<String> fontDisplayNameEntries = fontDisplayNames
									.iterator();
							while (!stop
									&& fontDisplayNameEntries.hasNext()) {
								String alternateFontName = fontDisplayNameEntries
										.next();
								MccFontData alternateFontData;

								alternateFontData = FontManager.guessFont(alternateFontName);
								if (alternateFontData != null) {
									stop = true;
									// Copy from the alternate font.
									fontData.index = alternateFontData.index;
								}
							}
						}
					}

					// Set a number.
					if (fontData.index == 0) {
						maxIndex++;
						fontData.index = (maxIndex);
					}
				}

				// The second pass lists only fonts marked use whose extractFont call succeeds. A
				// row gives the display name, the bare file names of the four font data files, the
				// glyph set type and the index. A font that throws is left out, and the rest are
				// still listed.
				entries = availableFontMap.entrySet().iterator();
				while (entries.hasNext()) {
					entry = entries.next();
					fontData = entry.getValue();

					if (!fontData.use) {
						continue;
					}

					try {
						if (textImporter.extractFont(fontData)) {
							String fontPath = fontData.fontFile;
							if (fontData.location == 1) {
							} else if (fontData.location == 2) {
							} else if (fontData.location == 3) {
								fontPath = BridgeFileUtils.normalizePath(fontPath);
							}

							sb.append(String
									.format("%s\t%s\t%s\t%s\t%s\t%d\t%d\r\n",
											fontData.fontDisplayName, (new File(
													fontData.fontDataFile))
													.getName(),
											(new File(fontData.tmhDataFile))
													.getName(),
											(new File(fontData.tmvDataFile))
													.getName(),
											(new File(fontData.romanPichFile))
													.getName(),
											fontData.glyphSetType,
											fontData.index));
						}
					} catch (Exception e) {
						// Skip a font that fails.
					}
				}

				str = sb.toString();
				textImporter.writeStringFile("Fonts/font.tbl", str, true);
			}

			// audio.tbl
			{
				StringBuilder sb = new StringBuilder("2.0.400.200\r\n"
						+ "MCC内のファイル名" + "\t" + "元のファイル名" + "\r\n");

				int count = 0;
				Iterator<Map.Entry<String, String>> entries;
				String src;
				String filePath;
				String outPath;
				String appendix2;
				int poi;

				entries = textImporter.textData.mccAudioMap.entrySet()
						.iterator();
				// Each audio file gets a sequential name in iteration order with the extension of
				// its source path, so a third entry with source "audio/track.mp3" becomes
				// "0003.mp3". A path with no dot, or one ending in a dot, gives "0003." with an
				// empty extension. The row pairs that name with the referenced name, and the file
				// is copied to 0001/Audio under epubDir.
				while (entries.hasNext()) {
					Map.Entry<String, String> entry = entries.next();
					src = entry.getKey(); // Referenced name
					filePath = entry.getValue(); // Path in the content source

					// Get an extension
					appendix2 = "";
					{
						poi = filePath.lastIndexOf(".");
						if (poi != -1 && (poi + 1) < filePath.length()) {
							appendix2 = filePath.substring(poi + 1);
						}
					}

					count++;
					appendix2 = String.format("%04d.%s", count, appendix2);

					sb.append(appendix2 + "\t" + src + "\r\n");

					// Copy audio files.
					appendix2 = "Audio/" + appendix2;
					outPath = SharedHelpers.concatStrings(
							textImporter.epubDir, "/0001/", appendix2);

					BridgeFileUtils.copyResource(
							(contentSource), filePath, outPath);
				}
				str = sb.toString();
				textImporter.writeStringFile("0001/Audio/audio.tbl", str, true);
			}

			// video.tbl
			{
				StringBuilder sb = new StringBuilder("2.0.400.200\r\n"
						+ "MCC内のファイル名" + "\t" + "元のファイル名" + "\r\n");

				int count = 0;
				Iterator<Map.Entry<String, String>> entries;
				String src;
				String filePath;
				String outPath;
				String appendix2;
				int poi;

				entries = textImporter.textData.mccVideoMap.entrySet()
						.iterator();
				// Numbering, extension handling and copying follow the audio table, with output
				// under 0001/Video and a count that restarts at 1.
				while (entries.hasNext()) {
					Map.Entry<String, String> entry = entries.next();
					src = entry.getKey(); // Referenced name
					filePath = entry.getValue(); // Path in the content source

					// Get an extension
					appendix2 = "";
					{
						poi = filePath.lastIndexOf(".");
						if (poi != -1 && (poi + 1) < filePath.length()) {
							appendix2 = filePath.substring(poi + 1);
						}
					}

					count++;
					appendix2 = String.format("%04d.%s", count, appendix2);

					sb.append(appendix2 + "\t" + src + "\r\n");

					// Copy video files.
					appendix2 = "Video/" + appendix2;
					outPath = SharedHelpers.concatStrings(
							textImporter.epubDir, "/0001/", appendix2);
					BridgeFileUtils.copyResource(contentSource, filePath, outPath);
				}
				str = sb.toString();
				textImporter.writeStringFile("0001/Video/video.tbl", str, true);

			}

			// sound.tbl
			{
				SoundData soundData = this.soundData;
				MCCImportSMIL smil;
				// createTables reports the number of sync sounds through a one-element array;
				// without a SMIL, soundCount keeps whatever value SoundData already had.
				if ((smil = soundData.smil) != null) {
					int[] countHolder = new int[1];
					smil.createTables(countHolder);
					soundData.soundCount = countHolder[0];
				}

				if (soundData.soundCount > 0) {
					int soundCount;
					String s;

					soundCount = soundData.soundCount;

					// Get a sound table.
					smil = soundData.smil;
					if (smil != null) {
						String[] strHolder = new String[1];
						strHolder[0] = null;
						smil.getSyncTable(strHolder);
						s = strHolder[0];
					} else {
						s = null;
					}
					if (s != null) {
						textImporter
								.writeStringFile(
										"0001/Sound/sound.tbl",
										s,
										true);
					}

					// Each sync result is written as 0001/Sound/NNNN.dat numbered from 1, so index
					// 0 becomes "0001.dat", and Locale.ENGLISH keeps the digits ASCII. Backslashes
					// become forward slashes before the path is joined to ".". A null result
					// writes no file but still uses up its number.
					for (int iSound = 0; iSound < soundCount; iSound++) {
						smil = soundData.smil;
						if (smil != null) {
							byte[][] bHolder = new byte[1][];
							smil.getSyncResult(bHolder, iSound);
							b = bHolder[0];
						} else {
							b = null;
						}
						if (b != null) {
							String soundPath;
							String outPath;

							soundPath = "0001/Sound/"
									+ String.format(
											Locale.ENGLISH, "%04d.dat",
											iSound + 1);

							outPath = BridgeFileUtils.joinPath(
									textImporter.epubDir, soundPath);
							synchronized (BridgeFileUtils.class) {
								outPath = BridgeFileUtils.joinPath(".", outPath.replace("\\", "/"));
							}

							BridgeFileUtils.writeFileWithHeader(outPath, b);
						}
					}

					// Copy files referenced by content files.
					{
						File fileOutput;
						File fileDir;
						Iterator<Map.Entry<String, String>> entries;
						Map.Entry<String, String> entry;
						InputStream input = null;
						OutputStream output = null;

						// Each entry maps a source path in the content source to a path relative
						// to 0001/Sound. A destination whose canonical form falls outside epubDir,
						// for example one that climbs out with "..", is skipped before any
						// directory is created.
						entries = soundData.soundFiles.entrySet().iterator();
						while (entries.hasNext()) {
							entry = entries.next();

							// Build the path of a temp file.
							String src;
							String dist;

							src = entry.getValue(); // MCC relative path
							src = KindedJsonParser.joinStrings(
									"0001/Sound/", src);

							dist = BridgeFileUtils.joinPath(
									textImporter.epubDir, src);
							dist = BridgeFileUtils.normalizePath(dist);
							if (!isWithinDir(textImporter.epubDir, dist)) {
								continue;
							}
							{
								try {
									fileOutput = new File(dist);
									fileDir = new File(
											fileOutput.getParent());
									if (!fileDir.exists()) {
										fileDir.mkdirs();
									}
									input = contentSource.openStream(entry.getKey(), null);
									if (input != null) {
										input = new BufferedInputStream(
												input);
										// Up to the first 128 bytes go to the destination through
										// saveFile, and the rest is streamed to the same path with
										// "__" appended. The header loop stops at end of stream or
										// once 128 bytes are held, since a read asked for zero
										// bytes returns 0, so a 100-byte file leaves an empty "__"
										// file.
										int bufferSize = 0;
										int result;
										b = new byte[8192];

										// Read the first 128 bytes as a header.
										while ((result = input.read(b,
												bufferSize,
												128 - bufferSize)) > 0) {
											bufferSize += result;
										}

										MCCImportEPUB.saveFile(dist, b,
												bufferSize);

										output = new FileOutputStream(
												new File(dist + "__"));

										int size;

										while ((size = input.read(b)) != -1) {
											output.write(b, 0, size);
										}
									}
								} finally {
									if (input != null) {
										input.close();
										input = null;
									}
									if (output != null) {
										output.close();
										output = null;
									}
									contentSource.release();
								}
							}
						}
					}
				} else {

					// TTS

					EpubMccData.McbookSettings mcbookSettings;
					String ttsParamText;
					byte[] settingsBlock;

					mcbookSettings = textImporter.textData.mcbookSettings;
					// Without sync sounds, TTS settings are written instead. With no settings
					// archive, a default tts_param.tbl row is written holding 1.0, 1.0, 1.0, 800,
					// an empty user dictionary, 1 and 0.
					if (mcbookSettings == null) {
						// Create tts_param.tbl
						String strSoundSettings = "2.0.520.210\r\n"
								+ "Speed"
								+ "\t"
								+ "Pitch"
								+ "\t"
								+ "Volume"
								+ "\t"
								+ "EndPause"
								+ "\t"
								+ "UserDic"
								+ "\t"
								+ "SpeakerSetting"
								+ "\t"
								+ "DefaultSpeaker"
								+ "\r\n";

						final float speed = 1.0f;
						final float pitch = 1.0f;
						final float volume = 1.0f;
						final int endPause = 800;
						final String userDic = "";
						final int speakerSetting = 1;
						final int defaultSpeaker = 0;
						ttsParamText = String.format(
								"%.1f\t%.1f\t%.1f\t%d\t%s\t%d\t%d\r\n", speed,
								pitch, volume, endPause, userDic,
								speakerSetting, defaultSpeaker);
						ttsParamText = strSoundSettings + ttsParamText;

						textImporter
								.writeStringFile(
										"0001/Sound/tts_param.tbl",
										ttsParamText, true);
					} else if (mcbookSettings.block5 != null
							|| mcbookSettings.block7 != null) {
						// Archive blocks are copied as raw bytes only when the TTS or VTML
						// parameter block exists, and the dictionaries are copied only in that
						// case too; settings holding neither parameter block produce no TTS files.
						settingsBlock = mcbookSettings.block5;
						if (settingsBlock != null) {
							textImporter.writeBytesFile(
									"0001/Sound/tts_param.tbl",
									settingsBlock, false);
						}

						settingsBlock = mcbookSettings.block6;
						if (settingsBlock != null) {
							textImporter
									.writeBytesFile(
											"0001/Sound/tts_userDic.dat",
											settingsBlock, false);
						}

						settingsBlock = mcbookSettings.block7;
						if (settingsBlock != null) {
							textImporter.writeBytesFile(
									"0001/Sound/vtml_param.tbl",
									settingsBlock, false);
						}

						settingsBlock = mcbookSettings.block8;
						if (settingsBlock != null) {
							textImporter
									.writeBytesFile(
											"0001/Sound/vtml_userDic.dat",
											settingsBlock, false);
						}
					}
				}
			}

			// svgXXXX.tbl, link_svg.tbl
			{
				int mediaItemCount = textImporter.mediaItems.size();
				if (mediaItemCount > 0) {
					SequencedList mediaItem;
					StringBuilder sb = new StringBuilder("2.0.400.200\r\n"
							+ "ラベル名" + "\t" + "テーブル名" + "\r\n");

					// Each media item gets its own table named from its instance id, so id 12
					// gives "svg0012.tbl", with one row per entry it holds; link_svg.tbl then
					// lists the padded id "0012" with that table name. Both are written only when
					// at least one media item exists.
					for (int iLink = 0; iLink < mediaItemCount; iLink++) {
						mediaItem = textImporter.mediaItems.get(iLink);

						// Create SVG table files.
						String strId;
						String svgTblFileName;
						strId = String.format("%04d", mediaItem.instanceId);
						svgTblFileName = String.format("svg%04d.tbl",
								mediaItem.instanceId);

						StringBuilder sbSvg = new StringBuilder("2.0.400.200\r\n"
								+ "id" + "\t" + "リンク先" + "\t" + "形状" + "\t"
								+ "x" + "\t" + "y" + "\t" + "width" + "\t"
								+ "height" + "\r\n");

						int mCount = mediaItem.items.size();
						MediaItem currentSvg;
						for (int jLink = 0; jLink < mCount; jLink++) {
							currentSvg = (MediaItem) mediaItem.items.get(jLink);

							sbSvg.append(String.format("%d", 0));
							sbSvg.append("\tnull\tnull\r\n");
						}
						str = sbSvg.toString();

						sb.append(strId + "\t" + svgTblFileName + "\r\n");

						textImporter.writeStringFile(
								"0001/Info/" + svgTblFileName, str, true);
					}

					str = sb.toString();

					textImporter.writeStringFile(
							"0001/Info/link_svg.tbl", str, true);
				}
			}

			// epubCompatibility.tbl
			{
				// The single value is 1 when the OPF metadata marks the book as EBPAJ compatible
				// and 0 otherwise.
				str = String.format("%d\r\n",
						contentResult.metadata.ebpajCompatible ? 1 : 0);
				str = "2.0.400.200\r\n" + "EBPAJ 互換組版" + "\r\n" + str;
				textImporter.writeStringFile("epubCompatibility.tbl", str,
						true);
			}

			// importInfo.tbl
			{
				// The row joins a fixed first value with the OPF unique identifier, its modified
				// value and its EBPAJ guide version, in header order.
				String identifier;

				identifier = contentResult.metadata.uniqueIdentifier;

				String strCreateTime = "20170418";

				String strModifiedTime = contentResult.metadata.modified;

				String guideVersion = contentResult.metadata.ebpajGuideVersion;
				str = "2.0.400.200\r\n"
						+ "EPUBXバージョン"
						+ "\t"
						+ "ファイルID"
						+ "\t"
						+ "更新日"
						+ "\t"
						+ "EBPAJガイドバージョン"
						+ "\r\n" + (strCreateTime + "\t" + identifier + "\t"
								+ strModifiedTime + "\t" + guideVersion + "\r\n");
				textImporter.writeStringFile("importInfo.tbl", str, true);
			}

			{
				// user.dat
				EpubMccData.McbookSettings mcbookSettings = textImporter.textData.mcbookSettings;
				// user.dat is copied only when the settings archive supplied it.
				if (mcbookSettings != null) {
					b = mcbookSettings.block4;
					if (b != null) {
						textImporter.writeBytesFile("user.dat", b, false);
					}
				}
			}

			{
				// shopID.dat
				textImporter.writeBytesFile("shopID.dat", new byte[0], false);
			}

			// fontAlias.tbl
			{
				// Replace font alias table
				StringBuilder sbff = new StringBuilder("2.0.320.200\r\n"
						+ "元書体番号" + "\t" + "エイリアスタイプ" + "\t"
						+ "書体番号" + "\t" + "PS名" + "\t" + "フォント名"
						+ "\r\n");

				Map<Integer, MccFontData> mccFontMap = textImporter.textData.mccFontMap;
				Map<Integer, String> mccFontFamilyMap = textImporter.textData.mccFontFamilyMap;
				// Only fonts with location 1 or 2 produce rows. Each row is keyed by the font's
				// mccFontMap number, and its family comes from mccFontFamilyMap or is an empty
				// string. A location 1 row gives alias type 1, number 0 and the font file path; a
				// location 2 row gives type 0, the font's index and an empty path.
				Iterator<Map.Entry<Integer, MccFontData>> entries = mccFontMap
						.entrySet().iterator();
				int fontNo;

				while (entries.hasNext()) {
					Map.Entry<Integer, MccFontData> entry = entries.next();
					MccFontData fontData = entry.getValue();
					String fontFamily = mccFontFamilyMap.get(entry.getKey());

					if (fontFamily == null) {
						fontFamily = "";
					}

					String entityPath;
					int range;
					String strValue4;

					if (fontData.location == 1) {

						entityPath = fontData.fontFile;
						// A relative path is made root-relative, so "fonts/a.otf" becomes
						// "/fonts/a.otf". A path that is not a valid URI, such as one containing a
						// space, is treated as relative.
						boolean absolute;
						try {
							absolute = new URI(entityPath).isAbsolute();
						} catch (URISyntaxException e) {
							absolute = false;
						}
						if (!absolute && !entityPath.startsWith("/")) {
							entityPath = "/" + entityPath;
						}
						fontNo = entry.getKey();
						range = 1;
						strValue4 = fontFamily;

						sbff.append(String.format("%d\t%d\t%d\t%s\t%s\r\n",
								fontNo, range, 0, entityPath, strValue4));
					} else if (fontData.location == 2) {
						entityPath = "";
						fontNo = entry.getKey();
						range = fontData.index;
						strValue4 = fontFamily;

						sbff.append(String.format("%d\t%d\t%d\t%s\t%s\r\n",
								fontNo, 0, range, entityPath, strValue4));
					}
				}

				str = sbff.toString();
				textImporter.writeStringFile("fontAlias.tbl", str, true);
			}

			// Create setting files.
			textImporter.writeSettingFiles();
		}
	}

	/**
	 * Parses the navigation document named in the manifest and stores the result in
	 * data.epubTocResult; readPackage has already rejected a manifest without a navigation href.
	 * The href is resolved from "." and so is read as a path from the package root.
	 */
	public final void readToc() throws Exception {
		/*
		 * Parse the TOC file.
		 *
		 */

		// TOC HREF.
		String tocHref = null;
		// Setup a path.
		EpubContentAnalyzer.ContentResult.Manifest manifestResult = data.epubContentResult.manifest;
		int tocKind = manifestResult.navType;
		tocHref = manifestResult.navHref;

		// Parse the TOC file.
		{
			String resourcePath;
			String tocXml;

			TocHandler handler = new TocHandler(this);
			TocHandler.Toc tocResult = handler.toc;
			// The kind and path are recorded on the result before parsing and stay on the object
			// stored in data.
			tocResult.tocKind = tocKind;
			tocResult.tocPath = tocHref;

			resourcePath = resolvePath(".", tocHref);
			tocXml = BridgeFileUtils.readText(contentSource, resourcePath);
			if (tocXml == null) {
				throw new Exception(EPUBError
						.buildErrorMessage(ERROR_CODE.TOC_FILE_ERROR,
								DETAIL_ERROR_CODE.FILE_READ_ERROR,
								resourcePath));
			}

			// Parse
			SyncXmlBuilder xmlParser = new SyncXmlBuilder(handler);
			xmlParser.parseDocument(tocXml);
			tocResult = handler.toc;
			data.epubTocResult = tocResult;
		}
	}

	/**
	 * Checks the input file and prepares the output directories, writing the normalized
	 * directories back to data; every failure is reported as INVALID_ARGUMENT. For a non-archive
	 * source, the contentUri path must name an existing, readable regular file, while archive
	 * sources skip that check.
	 */
	public final void validateData(EpubData data) throws Exception {
		String file;
		String dir;

		// File path.
		file = data.contentUri.getPath();
		if (!contentSource.isArchive()) {
			if (file == null || file.length() == 0) {
				throw new Exception(EPUBError
						.buildErrorMessage(ERROR_CODE.INVALID_ARGUMENT,
								DETAIL_ERROR_CODE.FILE_READ_ERROR, file));
			} else {
				// File and permission checks.
				{
					File fileZip = new File(file);
					do {
						if (!fileZip.exists()) {
							throw new Exception(
									EPUBError
											.buildErrorMessage(
													ERROR_CODE.INVALID_ARGUMENT,
													DETAIL_ERROR_CODE.FILE_READ_ERROR,
													file));
						} else if (!fileZip.isFile() || !fileZip.canRead()) {
							throw new Exception(
									EPUBError
											.buildErrorMessage(
													ERROR_CODE.INVALID_ARGUMENT,
													DETAIL_ERROR_CODE.FILE_READ_ERROR,
													file));
						}
					} while (false);
				}
			}
		}

		// Output directory.
		dir = data.convRootDir;
		do {
			// The root directory must be named, and a slash is appended when it is missing. An
			// existing path must be a writable directory, and a missing one is created with its
			// parents.
			if (dir == null || dir.length() == 0) {
				throw new Exception(
						EPUBError.buildErrorMessage(
								ERROR_CODE.INVALID_ARGUMENT,
								DETAIL_ERROR_CODE.FILE_WRITE_ERROR, dir));
			}
			if (!dir.endsWith("/")) {
				dir = dir + "/";
			}

			File fileOutDir = new File(dir);
			if (fileOutDir.exists()) {
				if (fileOutDir.isFile()) {
					throw new Exception(
							EPUBError.buildErrorMessage(
									ERROR_CODE.INVALID_ARGUMENT,
									DETAIL_ERROR_CODE.FILE_WRITE_ERROR, dir));
				} else if (!fileOutDir.canWrite()) {
					throw new Exception(
							EPUBError.buildErrorMessage(
									ERROR_CODE.INVALID_ARGUMENT,
									DETAIL_ERROR_CODE.FILE_WRITE_ERROR, dir));
				}
			} else {
				if (!fileOutDir.mkdirs()) {
					throw new Exception(
							EPUBError.buildErrorMessage(
									ERROR_CODE.INVALID_ARGUMENT,
									DETAIL_ERROR_CODE.FILE_WRITE_ERROR, dir));
				}
			}
		} while (false);

		// Update.
		data.convRootDir = dir;

		// Book directory.
		dir = data.convBookDir;
		do {
			// An empty book directory falls back to the root. With isBookNameDir set and an input
			// file known, an eight-digit folder from the hash of the file name is added: root
			// "/out/", no book directory and input "/books/a" give "/out/00000097/", since
			// "a".hashCode() is 97.
			if (dir == null || dir.length() == 0) {
				dir = data.convRootDir;
			}
			if (!dir.endsWith("/")) {
				dir = dir + "/";
			}
			data.convBookDir = dir;

			if (data.isBookNameDir && file != null) {
				String name = new File(file).getName();
				dir = SharedHelpers
						.concatStrings(dir, name != null ? String.format(
								"%08d", Math.abs(name.hashCode()))
								: "tmp", "/");
			}

			if (!dir.endsWith("/")) {
				dir = dir + "/";
			}
		} while (false);

		// Update.
		data.convBookDir = dir;
	}

	/**
	 * Both paths are made canonical, which resolves ".." and links, before the prefix test. The
	 * separator added to the base keeps a sibling such as "/out/book2" from passing for base
	 * "/out/book", and a null base is treated as the empty path, which canonicalizes to the
	 * working directory.
	 */
	private static boolean isWithinDir(String baseDir, String path)
			throws IOException {
		String base = new File(baseDir == null ? "" : baseDir)
				.getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Static and synchronized, so concurrent callers run it one at a time; a null base counts as
	 * empty.
	 */
	public static synchronized String resolvePath(String baseUrl, String url) {
		/*
		 * Resolve a path or a URL.
		 *
		 * @param baseUrl a base path.
		 * @param url a relative path or URL.
		 * @return the resolved path or URL.
		 *
		 */
		String path = "";

		if (baseUrl == null) {
			baseUrl = "";
		}

		// Any url containing a colon is returned unchanged whatever its scheme, since all three
		// branches give the url itself.
		if (url.indexOf(':') >= 0) {
			if (url.startsWith("http:") || url.startsWith("https:")
					|| url.startsWith("file:")) {
				path = url;
			} else if (url.startsWith("audio:")) {
				path = url;
			} else {
				path = url;
			}
		} else {
			// Remove a file name.
			if (baseUrl.lastIndexOf('/') >= 0) {
				baseUrl = baseUrl
						.substring(0, baseUrl.lastIndexOf('/') + 1);
			} else {
				baseUrl = "";
			}

			path = BridgeFileUtils.joinPath(baseUrl, url);
		}

		return path;
	}
}
