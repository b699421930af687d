/*
 * Bridges a host app to the book viewer. showViewer packs caller options into an Intent and starts
 * MainActivity for a result. replaceReadingInfo re-extracts and reopens a book's cache, then
 * rescales saved highlights, bookmarks and markers to the current page layout. closeViewer asks
 * MainActivity to finish, and clearCache deletes a book's cache and optionally its stored rows.
 * showViewer and replaceReadingInfo both accept a book file or a directory, which is narrowed to
 * one .mcc or .epubx file through bookFileFilter. The font map given to setFontInfo is held on the
 * instance and reaches the viewer only through later showViewer calls, so it must be set first.
 */
package jp.co.dalvozo.mcbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.dalvozo.mcbook.preferences.Content;
import jp.co.dalvozo.mecl.Bookform;

import unnamed.BookInfoRow;
import unnamed.BookmarkRecord;
import unnamed.BookmarkDatabase;
import unnamed.CommonSettingsTable;
import unnamed.ContentReader;
import unnamed.ContentSettingsTable;
import unnamed.ContentSource;
import unnamed.ContentsTable;
import unnamed.FileIndex;
import unnamed.FileText;
import unnamed.FontInfo;
import unnamed.FontSettings;
import unnamed.GaijiTable;
import unnamed.GroupIndex;
import unnamed.HashiraTable;
import unnamed.AnchorIndex;
import unnamed.Mark;
import unnamed.MarkerStore;
import unnamed.MccFileTable;
import unnamed.MccTable;
import unnamed.NoteTable;
import unnamed.PathUtils;
import unnamed.BookshelfStore;
import unnamed.BridgeFileUtils;
import unnamed.SoundTable;
import unnamed.SvgLinkIndex;
import unnamed.SvgLinkTable;
import unnamed.TocIndex;
import unnamed.VoiceSettingsParser;
import unnamed.VtmlParamParser;

/**
 * Holds one piece of state, fontFileMap. The other methods work from their arguments, and those
 * that return a status use 0 or a non-negative count for success and negative values for failure.
 */
public class MCBookViewer implements IViewer
{
	/**
	 * パラメータエラー
	 */
	public static final long ERROR_ILLEGAL_ARGUMENT = -1;
	
	/**
	 * ファイル関連エラー
	 */
	public static final long ERROR_FILE_NOT_FOUND = -2;

	/**
	 * Accepts only regular files whose name ends in .mcc or .epubx, compared without case. A file
	 * named BOOK.MCC passes, while a directory named x.mcc does not.
	 */
	public static final FilenameFilter bookFileFilter = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String filename) {
			// The name is resolved against dir because isFile needs the full location. A bare
			// filename would be checked against the working directory instead.
			File file = new File(dir, filename);
			if (file.isFile()) {
				int length = filename.length();
				// The length checks keep substring from throwing on short names. A.mc has length 4
				// but fails the compare, while a three-character name never reaches substring.
				if (length >= 4 && filename.substring(length - 4, length).equalsIgnoreCase(".mcc")) {
					return true;
				}
				else if (length >= 6 && filename.substring(length - 6, length).equalsIgnoreCase(".epubx")) {
					return true;
				}
			}
			return false;
		}
	};
	
	/**
	 * Set by setFontInfo and sent unchanged as an Intent extra by showViewer. Until setFontInfo is
	 * called it stays null, and a null extra is sent.
	 */
	public HashMap<String, ArrayList<String>> fontFileMap = null;
	
	/**
	 * Each option is cast to its expected type, so options must be non-null, and a value of the
	 * wrong type throws ClassCastException. An absent key simply yields a null extra. The result
	 * is ERROR_ILLEGAL_ARGUMENT for an empty path or a missing contentID or contentVersion. It is
	 * ERROR_FILE_NOT_FOUND for a missing file or a directory with no book file, and 0 once the
	 * activity has been started.
	 */
	@Override
	public long showViewer(Context context, int requestCode, String path, Map<String, Object> options) 
	{
		String shopId = (String)options.get("shopID");
		String key = (String)options.get("key");
		String contentId = (String)options.get("contentID");
		String contentVersion = (String)options.get("contentVersion");
		Boolean continueFlag = (Boolean)options.get("continueFlag");
		Boolean clearCacheFlg = (Boolean)options.get("clearCacheFlg");
		Boolean clearPreferenceFlg = (Boolean)options.get("clearPreferenceFlg");
		Boolean clearCacheOnFinishFlg = (Boolean)options.get("clearCacheOnFinishFlg");
		Boolean clearPreferenceOnFinishFlg = (Boolean)options.get("clearPreferenceOnFinishFlg");
		Boolean noSync = (Boolean)options.get("noSync");
		String contentTitle = (String)options.get("contentTitle");
		String contentAuthor = (String)options.get("contentAuthor");
		String contentPublisher = (String)options.get("contentPublisher");
		String viewerTitle = (String)options.get("viewerTitle");
		Integer limitOfMarker = (Integer)options.get("limitOfMarker");
		Integer limitOfMarkerLength = (Integer)options.get("limitOfMarkerLength");
		Integer limitOfCommentLength = (Integer)options.get("limitOfCommentLength");
		Boolean sendUsageHistory = (Boolean)options.get("sendUsageHistory");
		String bookId = (String)options.get("bookId");
		Boolean autoSync = (Boolean)options.get("autoSync");
		Boolean readAloud = (Boolean)options.get("readAloud");
		Boolean enableShotButton = (Boolean)options.get("enableShotButton");
		String continuationId = (String)options.get("continuationId");
		String deviceId = (String)options.get("deviceId");
		String deviceType = (String)options.get("deviceType");
		String appPassword = (String)options.get("appPassword");
		String appId = (String)options.get("appId");
		// The caller's sampleFlag option travels under the freeSheet extra key.
		Integer freeSheet = (Integer) options.get("sampleFlag");
		String previewMode = (String) options.get("previewMode");
		String storeInductionUrl = (String) options.get("storeInductionUrl");
		String settingUserId = (String) options.get("settingUserId");
		String userAgent = (String) options.get("userAgent");
		String contentViewerFormat = (String) options.get("viewerFormat");
		// Starts as the illegal-argument code. Only the file checks below overwrite it, so an
		// empty path returns -1 untouched.
		long ret = ERROR_ILLEGAL_ARGUMENT;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				if (file.isDirectory()) {
					// A directory stands for the book it holds, and the first listed entry that
					// passes bookFileFilter is used. File.listFiles gives no ordering guarantee
					// when several entries match.
					File[] files = file.listFiles(bookFileFilter);
					if (files != null && files.length != 0) {
						file = files[0];
					}
					else {
						ret = ERROR_FILE_NOT_FOUND;
					}
				}
				// ERROR_FILE_NOT_FOUND doubles as a flag here, so the launch is skipped only when
				// the directory held no book file.
				if (ret != ERROR_FILE_NOT_FOUND) {
					// Both identifiers are required. If either is empty, ret stays at -1 and
					// nothing is launched.
					if (!TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(contentVersion)) {
						Intent intent = new Intent(context, MainActivity.class);
						// The data URI is the resolved book file, while the CONTENT_PATH extra
						// keeps the caller's original path, which may be the directory.
						intent.setData(Uri.fromFile(file));
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_PATH", path);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.SHOP_ID", shopId);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_ID", contentId);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_VERSION", contentVersion);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.READ_FROM_TOP", continueFlag);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.CLEAR_CACHE", clearCacheFlg);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.CLEAR_USER_DATA", clearPreferenceFlg);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.CLEAR_CACHE_ON_FINISH", clearCacheOnFinishFlg);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.CLEAR_USER_DATA_ON_FINISH", clearPreferenceOnFinishFlg);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.KEY", key);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.NO_SYNC", noSync);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.LIMIT_OF_MARKER", limitOfMarker);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.LIMIT_OF_MARKER_LENGTH", limitOfMarkerLength);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.limitOfCommentLength", limitOfCommentLength);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.sendUsageHistory", sendUsageHistory);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.bookId", bookId);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.autoSync", autoSync);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.readAloud", readAloud);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.ENABLE_SHOT_BUTTON", enableShotButton);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.TITLE", contentTitle);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.AUTHOR", contentAuthor);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.PUBLISHER", contentPublisher);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.VIEWER_TITLE", viewerTitle);
						// Whatever setFontInfo stored last, possibly null, is copied into the
						// Intent here.
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.FONT_FILE_MAP", fontFileMap);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.continuationId", continuationId);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.deviceId", deviceId);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.deviceType", deviceType);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.appPassword", appPassword);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.appId", appId);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.freeSheet", freeSheet);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.previewMode", previewMode);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.storeInductionUrl", storeInductionUrl);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.settingUserId", settingUserId);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.userAgent", userAgent);
						intent.putExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_VIEWER_FORMAT", contentViewerFormat);
						((Activity)context).startActivityForResult(intent, requestCode);
						// The context was cast to Activity on the line above, so a non-Activity
						// context throws ClassCastException before this point. The viewer's result
						// arrives later in the caller's onActivityResult under requestCode.
						ret = 0;
					}
				}
			}
			else {
				ret = ERROR_FILE_NOT_FOUND;
			}
		}
		return ret;
	}

	/**
	 * Re-links a book's cache to its current content and rescales saved reading positions,
	 * returning the number of converted items (0 or more). It returns 0 when the book cannot be
	 * laid out. It returns -1 when the file, contentID or first contents entry is missing or the
	 * preliminary check fails. path must be non-null, and when layout succeeds the
	 * limitOfMarkerLength option must be present because it is unboxed.
	 */
	public int replaceReadingInfo(Context context, String path, Map<String, Object> options)
	{
		File file = new File(path);
		if (file.exists()) {
			// Holds the final count. It is returned only once a first contents entry exists;
			// otherwise the method ends with -1.
			int ret = 0;
			if (file.isDirectory()) {
				File[] files = file.listFiles(bookFileFilter);
				if (files != null && files.length != 0) {
					file = files[0];
				}
				else {
					// A directory without any .mcc or .epubx file is treated the same as a missing
					// path.
					return -1;
				}
			}
			Uri uri = Uri.fromFile(file);
			String shopId = (String)options.get("shopID");
			String contentId = (String)options.get("contentID");
			String contentVersion = (String)options.get("contentVersion");
			Integer limitOfMarkerLength = (Integer) options.get("limitOfMarkerLength");
			// The remote and imported flags of this source decide the branches below and the
			// cross-environment handling. It is closed once the status below is known.
			ContentSource contentSource = PathUtils.openContent(uri != null ? uri.toString() : null, null);
			// Preliminary status: 0 means continue, -1 means no contentID, and -3 means the
			// content root is missing (the source is already closed). ERROR_FILE_NOT_FOUND means
			// either a remote source with a shop ID or a local book for which the probing session
			// returns 3.
			long status;
			if (TextUtils.isEmpty(contentId)) {
				status = -1;
			}
			else {
				String contentRoot = (uri != null) ? uri.getPath() : null;
				
				// Only a non-archive source is checked for the content root on disk. An archive
				// source goes straight to the remote and local branches.
				if (!contentSource.isArchive() && !new File(contentRoot).exists()) {
					contentSource.close();
					status = -3;
				}
				else if (contentSource.remote) {
					if (TextUtils.isEmpty(shopId)) {
						status = 0;
					}
					else {
						status = ERROR_FILE_NOT_FOUND;
					}
				}
				else {
					// 事前検証
					if (!contentSource.remote) {
						// The cache is unpacked from the book file when its stored status reads
						// -1, so the probe below sees extracted files.
						File cacheDir = CacheUtils.getCacheDir(context, contentId);
						int cacheStatus = CacheUtils.readCacheStatus(context, cacheDir);
						if (cacheStatus == -1) {
							BookCacheTask.extractZip(context, uri, cacheDir, cacheStatus, 0, null);
						}
					}
					MeclSession mecl = new MeclSession();
					File cacheRoot = new File(context.getFilesDir(), "mor_cache");
					// This open only probes the cache, using a fixed 920x1080 size and 320 in the
					// slot that later receives the screen xdpi. The session is released at once,
					// and only a result of 3 counts as failure.
					int openResult = mecl.openDocument(new File(cacheRoot, contentId).getAbsolutePath(), 920, 1080, 320, shopId);
					mecl.releaseMecl();
					if (openResult != 3) {
						status = 0;
					}
					else {
						status = ERROR_FILE_NOT_FOUND;
					}
				}
			}
			
			// Status -3 already closed the source, so this avoids a second close; every other
			// status, including -1, closes it here. The remote and imported flags are still read
			// from the closed source further down.
			if (status != -3) {
				contentSource.close();
			}
			if (status == 0) {
				// 版が一致しない場合はキャッシュを削除
				Content content;
				// The cache is dropped when the caller gives no version, no stored content record
				// exists, or the stored revision differs, for example contentVersion 2 against
				// revision 1. Short-circuiting keeps loadContent from running when contentVersion
				// is empty.
				if (TextUtils.isEmpty(contentVersion) || (content = ContentReader.loadContent(context, contentId)) == null
						|| !TextUtils.equals(contentVersion, content.revision)) {
					BridgeFileUtils.deleteRecursively(CacheUtils.getCacheDir(context, contentId));
				}
				File cacheRoot = new File(context.getFilesDir(), "mor_cache");
				String cachePath = new File(cacheRoot, contentId).getAbsolutePath();
				if (!contentSource.remote) {
					File cacheDir = CacheUtils.getCacheDir(context, contentId);
					// This runs again because the deletion above may have removed the cache. A
					// local book is therefore unpacked before any table is read, while a remote
					// book gets no extraction.
					int cacheStatus = CacheUtils.readCacheStatus(context, cacheDir);
					if (cacheStatus == -1) {
						BookCacheTask.extractZip(context, uri, cacheDir, cacheStatus, 0, null);
					}
				}
				File cacheDir = new File(cachePath);
				// FileUtils.getContentPath yields the table's text, or null when it is absent, and
				// each table below is skipped on null.
				String bookInfoText = FileUtils.getContentPath(cacheDir, "bookInfo.tbl");
				if (bookInfoText != null) {
					ArrayList<BookInfoRow> bookInfoList = new ArrayList<BookInfoRow>();
					// Every .tbl here is read the same way. Lines are split on CRLF, CR or LF, and
					// the first two lines are skipped as headers. Each remaining line is split on
					// tabs with limit -1, so empty trailing columns are kept as empty strings.
					String[] lines = bookInfoText.split("(\r\n|\r|\n)");
					if (lines != null) {
						for (int i = 2; i < lines.length; i++) {
							String[] words = lines[i].split("\t", -1);
							BookInfoRow bookInfo = new BookInfoRow();
							// A short row throws ArrayIndexOutOfBoundsException at its first
							// missing column, which is caught. Fields before that column keep
							// their values, later ones stay unassigned, and the row is still
							// added. For example, a line with three tabs fills column0 to column3
							// only.
							try {
								bookInfo.column0 = words[0];
								bookInfo.column1 = words[1];
								bookInfo.column2 = words[2];
								bookInfo.column3 = words[3];
								bookInfo.column4 = words[4];
								bookInfo.column5 = words[5];
								bookInfo.column6 = words[6];
								bookInfo.column7 = words[7];
								bookInfo.column8 = words[8];
								bookInfo.column9 = words[9];
								bookInfo.column10 = words[10];
								bookInfo.column11 = words[11];
								bookInfo.column12 = words[12];
								bookInfo.column13 = words[13];
								bookInfo.column14 = words[14];
								bookInfo.column15 = words[15];
								bookInfo.column16 = words[16];
								bookInfo.column17 = words[17];
								bookInfo.column18 = words[18];
							} catch (IndexOutOfBoundsException e) {
							}
							bookInfoList.add(bookInfo);
						}
					}
					if (bookInfoList.size() > 0) {
						BookInfoRow bookinfo = bookInfoList.get(0);
					}
				}
				// contents.tbl supplies the document path for setDataSource. Without it,
				// contentPath stays null and the method returns -1.
				String contentsText = FileUtils.getContentPath(cacheDir, "contents.tbl");
				ContentsTable contents;
				if (contentsText != null) {
					contents = new ContentsTable(contentsText);
				}
				else {
					contents = null;
				}
				String fontText = FileUtils.getContentPath(cacheDir, "Fonts/font.tbl");
				if (fontText != null) {
					ArrayList<FontInfo> fontList = new ArrayList<FontInfo>();
					String[] lines = fontText.split("(\r\n|\r|\n)");
					if (lines != null) {
						for (int i = 2; i < lines.length; i++) {
							String[] words = lines[i].split("\t", -1);
							FontInfo font = new FontInfo();
							try {
								font.column0 = words[0];
								font.column1 = words[1];
								font.column2 = words[2];
								font.column3 = words[3];
								font.column4 = words[4];
								// A column that exists but is not numeric becomes 0; for example,
								// x in column 5 sets column5 to 0. A missing column jumps to the
								// outer catch instead.
								int number = 0;
								try {
									number = Integer.parseInt(words[5]);
								} catch (NumberFormatException e) {
								}
								font.column5 = number;
								number = 0;
								try {
									number = Integer.parseInt(words[6]);
								} catch (NumberFormatException e) {
								}
								font.column6 = number;
							} catch (IndexOutOfBoundsException e) {
							}
							fontList.add(font);
						}
					}
					FontInfo[] fonts = fontList.toArray(new FontInfo[fontList.size()]);
				}
				ContentsTable.Item[] items;
				String contentPath;
				// The first entry of contents.tbl is taken as the document to open. A missing
				// table, a null item array or zero items all leave contentPath null.
				if (contents != null && (items = contents.items) != null && items.length > 0) {
					contentPath = items[0].path;
				}
				else {
					contentPath = null;
				}
				if (contentPath != null) {
					// Unlike the probe above, this session uses the real screen width, height and
					// rounded xdpi, so positions are computed for the current device layout.
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					MeclSession mecl = new MeclSession();
					boolean existContentResource;
					// The three calls are chained with &&, so initializeDocument and setDataSource
					// each run only after every earlier step has returned 0.
					if (mecl.openDocument(cachePath, metrics.widthPixels, metrics.heightPixels, Math.round(metrics.xdpi), shopId) == 0
							&& mecl.initializeDocument() == 0 && mecl.setDataSource(-1, -1, contentPath) == 0) {
						// The book form is loaded from the session's mecl object and pushed back
						// into the session before any position conversion uses it.
						int[] buf = mecl.mecl.loadMccBookform();
						mecl.updateBookform(new Bookform(buf));
						existContentResource = true;
					}
					else {
						existContentResource = false;
					}
					// Viewer info is saved even when opening failed, using whatever the session
					// holds at that point.
					ContentUtil.saveContentInfo(context, mecl.getViewerInfo(), contentId, contentVersion);

					if (existContentResource) {
						// limitOfMarkerLength is unboxed here, so a missing option throws
						// NullPointerException. A negative result counts as zero converted items.
						int converted = HighlightDao.convertPositions(context, path, mecl, limitOfMarkerLength.intValue());
						if (converted < 0) {
							converted = 0;
						}
						
						// Default for the previous page count: the size of content 0 in the
						// current layout, used unless section.tbl supplies another value.
						int oldDevicePageNums = mecl.getViewerInfo().getContentSize(0);
						boolean sameEnvironment = false;
						// Only remote or imported books parse the per-content tables. A local book
						// keeps the default page count and sameEnvironment stays false.
						boolean crossEnvironment = (contentSource.remote || contentSource.imported);
						
						if (crossEnvironment) {
							
							String contentDir = mecl.getViewerInfo().getContentDir(0);
						
							String info = FileText.readUtf16File(new File(cachePath, "versionInfo.txt").getPath());
							if (info != null) {
								FileText.parseVersionInfo(info);
							}

							// All remaining tables are resolved under the directory of content 0
							// inside the cache.
							File baseDir = new File(cachePath, contentDir);
							String audioText = FileUtils.getContentPath(baseDir, "Audio/audio.tbl");
							if (audioText != null) {
								HashMap<String, MccFileTable.MccFileEntry> documents = new HashMap<String, MccFileTable.MccFileEntry>();
								ArrayList<MccFileTable.MccFileEntry> documentList = new ArrayList<MccFileTable.MccFileEntry>();
								String[] lines = audioText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										MccFileTable.MccFileEntry audio = new MccFileTable.MccFileEntry();
										try {
											audio.mccFileName = words[0];
											audio.originalFileName = words[1];
										} catch (IndexOutOfBoundsException e) {
										}
										documentList.add(audio);
										// Rows are indexed by original file name. A duplicate name
										// overwrites the earlier entry in the map while the list
										// keeps both, and a row missing column 1 is stored under a
										// null key.
										documents.put(audio.originalFileName, audio);
									}
								}
								MccFileTable.MccFileEntry[] document = documentList.toArray(new MccFileTable.MccFileEntry[documentList.size()]);
							}
							String gaijiText = FileUtils.getContentPath(baseDir, "Gaiji/gaiji.tbl");
							if (gaijiText != null) {
								HashMap<String, GaijiTable.Entry> gaijis = new HashMap<String, GaijiTable.Entry>();
								ArrayList<GaijiTable.Entry> gaijiList = new ArrayList<GaijiTable.Entry>();
								String[] lines = gaijiText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										GaijiTable.Entry gaijiObject = new GaijiTable.Entry();
										try {
											gaijiObject.mccFileName = words[0];
											gaijiObject.originalFileName = words[1];
										} catch (IndexOutOfBoundsException e) {
										}
										gaijiList.add(gaijiObject);
										gaijis.put(gaijiObject.originalFileName, gaijiObject);
									}
								}
								GaijiTable.Entry[] gaiji = gaijiList.toArray(new GaijiTable.Entry[gaijiList.size()]);
							}
							String imageText = FileUtils.getContentPath(baseDir, "Image/image.tbl");
							if (imageText != null) {
								HashMap<String, MccTable.Entry> images = new HashMap<String, MccTable.Entry>();
								ArrayList<MccTable.Entry> imageList = new ArrayList<MccTable.Entry>();
								String[] lines = imageText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										MccTable.Entry imageObject = new MccTable.Entry();
										try {
											imageObject.mccFileName = words[0];
											imageObject.originalFileName = words[1];
											// dpi falls back to 72 only when column 2 exists but
											// is not a number. A missing column 2 leaves dpi
											// unassigned here.
											int number = 72;
											try {
												number = Integer.parseInt(words[2]);
											} catch (NumberFormatException e) {
											}
											imageObject.dpi = number;
											number = 0;
											try {
												number = Integer.parseInt(words[3]);
											} catch (NumberFormatException e) {
											}
											imageObject.width = number;
											number = 0;
											try {
												number = Integer.parseInt(words[4]);
											} catch (NumberFormatException e) {
											}
											imageObject.height = number;
										} catch (IndexOutOfBoundsException e) {
										}
										imageList.add(imageObject);
										images.put(imageObject.originalFileName, imageObject);
									}
								}
								MccTable.Entry[] image = imageList.toArray(new MccTable.Entry[imageList.size()]);
							}
							String imageGroupText = FileUtils.getContentPath(baseDir, "Image/image_g.tbl");
							if (imageGroupText != null) {
								HashMap<String, GroupIndex.GroupEntry> imageGroups = new HashMap<String, GroupIndex.GroupEntry>();
								ArrayList<GroupIndex.GroupEntry> groupList = new ArrayList<GroupIndex.GroupEntry>();
								String[] lines = imageGroupText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										GroupIndex.GroupEntry groupObject = new GroupIndex.GroupEntry();
										try {
											groupObject.groupName = words[0];
											groupObject.directoryName = words[1];
										} catch (IndexOutOfBoundsException e) {
										}
										groupList.add(groupObject);
										imageGroups.put(groupObject.groupName, groupObject);
									}
								}
								GroupIndex.GroupEntry[] imageGroup = groupList.toArray(new GroupIndex.GroupEntry[groupList.size()]);
								// Each group's own image.tbl is read from Image/<directoryName>/
								// and parsed into that group's MccTable. A group whose file cannot
								// be read keeps its table unset.
								for (int i = 0; i < imageGroup.length; i++) {
									String tblData = FileText.readUtf16File(new File(new File(new File(baseDir, "Image"), imageGroup[i].directoryName),
											"image.tbl").getPath());
									if (tblData != null) {
										imageGroup[i].mccContentImage = new MccTable(tblData);
									}
								}
							}
							String linkHText = FileUtils.getContentPath(baseDir, "Info/link_h.tbl");
							if (linkHText != null) {
								ArrayList<AnchorIndex.Anchor> linkList = new ArrayList<AnchorIndex.Anchor>();
								String[] lines = linkHText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										AnchorIndex.Anchor linkHObject = new AnchorIndex.Anchor();
										try {
											linkHObject.label = words[0];
											int number = 0;
											try {
												number = Integer.parseInt(words[1]);
											} catch (NumberFormatException e) {
											}
											linkHObject.position = number;
											linkHObject.title = words[2];
										} catch (IndexOutOfBoundsException e) {
										}
										linkList.add(linkHObject);
									}
								}
								// The links are ordered by PositionComparator before the array is
								// built, so the array order is not the file order.
								Collections.sort(linkList, new AnchorIndex.PositionComparator());
								AnchorIndex.Anchor[] linkH = linkList.toArray(new AnchorIndex.Anchor[linkList.size()]);
							}
							String linkMText = FileUtils.getContentPath(baseDir, "Info/link_m.tbl");
							if (linkMText != null) {
								ArrayList<AnchorIndex.Anchor> linkList = new ArrayList<AnchorIndex.Anchor>();
								String[] lines = linkMText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										AnchorIndex.Anchor linkMObject = new AnchorIndex.Anchor();
										try {
											linkMObject.label = words[0];
											int number = 0;
											try {
												number = Integer.parseInt(words[1]);
											} catch (NumberFormatException e) {
											}
											linkMObject.position = number;
											linkMObject.title = words[2];
										} catch (IndexOutOfBoundsException e) {
										}
										linkList.add(linkMObject);
									}
								}
								// Same row layout and the same position ordering as link_h.tbl.
								Collections.sort(linkList, new AnchorIndex.PositionComparator());
								AnchorIndex.Anchor[] linkM = linkList.toArray(new AnchorIndex.Anchor[linkList.size()]);
							}
							String linkSvgText = FileUtils.getContentPath(baseDir, "Info/link_svg.tbl");
							if (linkSvgText != null) {
								ArrayList<SvgLinkIndex.Entry> svgList = new ArrayList<SvgLinkIndex.Entry>();
								String[] lines = linkSvgText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										SvgLinkIndex.Entry svgObject = new SvgLinkIndex.Entry();
										try {
											svgObject.column0 = words[0];
											svgObject.fileName = words[1];
										} catch (IndexOutOfBoundsException e) {
										}
										svgList.add(svgObject);
									}
								}
								SvgLinkIndex.Entry[] linkSvg = svgList.toArray(new SvgLinkIndex.Entry[svgList.size()]);
								// Each SVG entry's fileName names a further table inside Info,
								// which becomes that entry's SvgLinkTable when it can be read.
								for (int i = 0; i < linkSvg.length; i++) {
									String tblData = FileText.readUtf16File(new File(new File(baseDir, "Info"), linkSvg[i].fileName).getPath());
									if (tblData != null) {
										linkSvg[i].linkTable = new SvgLinkTable(tblData);
									}
								}
							}
							
							String hashiraText = FileUtils.getContentPath(baseDir, "Info/hashira.tbl");
							if (hashiraText != null) {
								ArrayList<HashiraTable.Entry> hashiraList = new ArrayList<HashiraTable.Entry>();
								String[] lines = hashiraText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										HashiraTable.Entry hashiraObject = new HashiraTable.Entry();
										try {
											hashiraObject.column0 = words[0];
											int number = 0;
											try {
												number = Integer.parseInt(words[1]);
											} catch (NumberFormatException e) {
											}
											hashiraObject.column1 = number;
										} catch (IndexOutOfBoundsException e) {
										}
										hashiraList.add(hashiraObject);
									}
								}
								HashiraTable.Entry[] hashira = hashiraList.toArray(new HashiraTable.Entry[hashiraList.size()]);
							}
							
							String noteText = FileUtils.getContentPath(baseDir, "Info/note.tbl");
							if (noteText != null) {
								HashMap<String, NoteTable.Note> noteList = new HashMap<String, NoteTable.Note>();
								ArrayList<NoteTable.Note> noteArray = new ArrayList<NoteTable.Note>();
								String[] lines = noteText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										NoteTable.Note note = new NoteTable.Note();
										try {
											note.column0 = words[0];
											int number = 0;
											try {
												number = Integer.parseInt(words[1]);
											} catch (NumberFormatException e) {
											}
											note.column1 = number;
											number = 0;
											try {
												number = Integer.parseInt(words[2]);
											} catch (NumberFormatException e) {
											}
											note.column2 = number;
											note.column3 = words[3];
											number = 0;
											try {
												number = Integer.parseInt(words[4]);
											} catch (NumberFormatException e) {
											}
											note.column4 = number;
										} catch (IndexOutOfBoundsException e) {
										}

										// Every note is mapped under note: plus column0, for
										// example note:12. Only notes whose column4 parses to 0,
										// or fails to parse, are added to the array.
										noteList.put("note:" + note.column0, note);
										if (note.column4 == 0) {
											noteArray.add(note);	
										}
									}
								}
								NoteTable.Note[] notes = noteArray.toArray(new NoteTable.Note[noteArray.size()]);
							}
							String refImageText = FileUtils.getContentPath(baseDir, "Info/refImage.tbl");
							if (refImageText != null) {
								ArrayList<TocIndex.RefImage> refList = new ArrayList<TocIndex.RefImage>();
								String[] lines = refImageText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										TocIndex.RefImage refImage = new TocIndex.RefImage();
										try {
											int number = 0;
											try {
												number = Integer.parseInt(words[0]);
											} catch (NumberFormatException e) {
											}
											refImage.column0 = number;
											refImage.column1 = words[1];
											refImage.column2 = words[2];
											refImage.column3 = words[3];
										} catch (IndexOutOfBoundsException e) {
										}
										refList.add(refImage);
									}
								}
								TocIndex.RefImage[] refImages = refList.toArray(new TocIndex.RefImage[refList.size()]);
							}
							String sectionText = FileUtils.getContentPath(baseDir, "Info/section.tbl");
							FontSettings sectionInfo = null;
							if (sectionText != null) {
								sectionInfo = new FontSettings(sectionText);
							}
							String soundText = FileUtils.getContentPath(baseDir, "Sound/sound.tbl");
							if (soundText != null) {
								ArrayList<SoundTable.Sound> soundList = new ArrayList<SoundTable.Sound>();
								String[] lines = soundText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										SoundTable.Sound sound = new SoundTable.Sound();
										try {
											sound.column0 = words[0];
											sound.column1 = words[1];
											int number = 0;
											try {
												number = Integer.parseInt(words[2]);
											} catch (NumberFormatException e) {
											}
											sound.column2 = number;
											number = 0;
											try {
												number = Integer.parseInt(words[3]);
											} catch (NumberFormatException e) {
											}
											sound.column3 = number;
										} catch (IndexOutOfBoundsException e) {
										}
										soundList.add(sound);
									}
								}
								SoundTable.Sound[] sounds = soundList.toArray(new SoundTable.Sound[soundList.size()]);
							}
							String ttsParamText = FileUtils.getContentPath(baseDir, "Sound/tts_param.tbl");
							VoiceSettingsParser ttsParam = null;
							if (ttsParamText != null) {
								ttsParam = new VoiceSettingsParser(ttsParamText);
							}
							String vtmlParamText = FileUtils.getContentPath(baseDir, "Sound/vtml_param.tbl");
							VtmlParamParser vtmlParam = null;
							if (vtmlParamText != null) {
								vtmlParam = new VtmlParamParser(vtmlParamText);
							}
							// When only tts_param.tbl exists, a VTML item is derived from it by
							// scaling speed, pitch and volume by 100 with rounding. For example,
							// speed 1.25 becomes 125 and pitch 0.996 becomes 100.
							if (vtmlParam == null && ttsParam != null) {
								VtmlParamParser.VtmlParamItem item = new VtmlParamParser.VtmlParamItem();
								item.speed = Math.round(ttsParam.settings.speed * 100.0f);
								item.pitch = Math.round(ttsParam.settings.pitch * 100.0f);
								item.volume = Math.round(ttsParam.settings.volume * 100.0f);
								item.endPause = ttsParam.settings.endPause;
								item.userDicFileName = ttsParam.settings.userDicFileName;
								item.speakerSetting = ttsParam.settings.speakerSetting;
								item.defaultSpeaker = ttsParam.settings.defaultSpeaker;
							}
							String videoText = FileUtils.getContentPath(baseDir, "Video/video.tbl");
							if (videoText != null) {
								HashMap<String, FileIndex.FileEntry> videos = new HashMap<String, FileIndex.FileEntry>();
								ArrayList<FileIndex.FileEntry> videoList = new ArrayList<FileIndex.FileEntry>();
								String[] lines = videoText.split("(\r\n|\r|\n)");
								if (lines != null) {
									for (int i = 2; i < lines.length; i++) {
										String[] words = lines[i].split("\t", -1);
										FileIndex.FileEntry videoObject = new FileIndex.FileEntry();
										try {
											videoObject.mccFileName = words[0];
											videoObject.originalFileName = words[1];
										} catch (IndexOutOfBoundsException e) {
										}
										videoList.add(videoObject);
										videos.put(videoObject.originalFileName, videoObject);
									}
								}
								FileIndex.FileEntry[] video = videoList.toArray(new FileIndex.FileEntry[videoList.size()]);
							}
							
							// section.tbl overrides the old page count only when it has at least
							// two sections. In that case the first section's contentSize, say 240,
							// becomes oldDevicePageNums and sameEnvironment becomes true.
							if (sectionInfo != null) {
								FontSettings.Section[] sections = sectionInfo.sections;
								if (sections.length >= 2) {
									oldDevicePageNums = sections[0].contentSize;
									sameEnvironment = true;
								}
							}
						}
						// Bookmarks stored for this path are migrated from oldDevicePageNums to
						// the current layout. A null list leaves ret2 at -1, which adds nothing.
						BookshelfStore bookmarkStore = new BookshelfStore(context);
						bookmarkStore.setContent(path);
						ArrayList<BookmarkRecord> bookmarks2 = bookmarkStore.loadBookmarks(); 
						int ret2 = -1;
						if (bookmarks2 != null) {
							ret2 = BookmarkStore.migrateBookmarkPages(bookmarks2, context, path, oldDevicePageNums, sameEnvironment);
						}
						if (ret2 >= 0) {
							converted += ret2;
						}
						BookshelfStore markerStore = new BookshelfStore(context);
						markerStore.setContent(path);
						// Markers go through the same rescaling, using the same old page count and
						// environment flag.
						ArrayList<Mark> markers2 = markerStore.loadEntries(); 
						ret2 = -1;
						if (markers2 != null) {
							ret2 = HighlightDao.rescalePositions(markers2, context, path, oldDevicePageNums, sameEnvironment);
						}
						// Negative results from either step are ignored. For example, 4 converted
						// highlights, 3 bookmarks and -1 for markers gives 7.
						ret = ret2 >= 0 ? converted + ret2 : converted;
					}
					
					// The layout session is released on both the success and failure paths before
					// returning.
					mecl.releaseMecl();
					return ret;
				}
			}
		}
		// Reached for a missing path, a directory without a book, a non-zero status, or a book
		// with no first contents entry.
		return -1;
	}

	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity in the task to the front
	 * instead of stacking a new one. The finishViewer extra carries intentOnFinish to it, and
	 * context must be an Activity because it is cast.
	 */
	public void closeViewer(Context context, Intent intentOnFinish)
	{
		Intent mainActivityIntent = new Intent(context, MainActivity.class);
		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mainActivityIntent.putExtra("finishViewer", intentOnFinish);
		((Activity)context).startActivity(mainActivityIntent);
	}

	/**
	 * Returns ERROR_ILLEGAL_ARGUMENT for a null context or an empty contentId, otherwise 0 after
	 * deleting the cache directory. With clearUserData, the book's stored rows are also removed,
	 * and the return value does not depend on how many rows are deleted.
	 */
	public long clearCache(Context context, String contentId, boolean clearUserData)
	{
		long ret = ERROR_ILLEGAL_ARGUMENT;
		if (context != null && !TextUtils.isEmpty(contentId)) {
			File contentCache = CacheUtils.getCacheDir(context, contentId);
			BridgeFileUtils.deleteRecursively(contentCache);
			ret = 0;
			if (clearUserData) {
				// クラス初期化のための参照
				int contentTableVersion = ContentReader.defaultValue;
				Locale locale = Constants.locale;
				// getInstance is called before each use of BookmarkDatabase.database, which is
				// read as a static field right after it.
				BookmarkDatabase.getInstance(context);
				// Deletion order is the content row, common and per-content settings, bookmarks
				// through BookmarkStore.removeAll, and then the markers table. Each is matched on
				// contentId.
				BookmarkDatabase.database.delete("contents", "_content_id = ?", new String[] { contentId });
				CommonSettingsTable.getInstance().delete(context, contentId);
				ContentSettingsTable.getInstance().delete(context, contentId);
				BookmarkStore.removeAll(context, contentId, true);
				int markerTableVersion = MarkerStore.NONE;
				BookmarkDatabase.getInstance(context);
				BookmarkDatabase.database.delete("markers", "_content_id = ?", new String[] { contentId });
			}
		}
		return ret;
	}
	
	@Override
	public long setFontInfo(HashMap<String, ArrayList<String>> fontFileMap)
	{
		// The map is stored by reference, so later changes by the caller are seen by the next
		// showViewer call. 0 is always returned.
		this.fontFileMap = fontFileMap;
			
		return 0;
	}
}
