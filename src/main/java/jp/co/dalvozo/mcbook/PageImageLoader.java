/*
 * Loads image bytes for a BookContext from a ContentSource. Figures are found through mccTable and
 * gaiji through gaijiTable; group images are picked from GroupIndex by index, by closest dpi or by
 * best fit to a size. Each path ends in loadContent. Local sources read originalFileName under
 * rootPath and decode it with MeCL. Remote sources first cache bookDir-relative mcc files under
 * rootPath and then decode them through the callback's session. A missing book, table or entry
 * gives null.
 */
package jp.co.dalvozo.mcbook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.dalvozo.mecl.MeCL;

import unnamed.BridgeFileUtils;
import unnamed.ContentSource;
import unnamed.BookContext;
import unnamed.GaijiTable;
import unnamed.GroupIndex;
import unnamed.KindedJsonParser;
import unnamed.MccTable;

public final class PageImageLoader {

	/**
	 * An unknown file name yields a null entry and so a null result.
	 */
	public static byte[] loadFigure(ContentSource asset, BookContext book, String fileName) {
		if( book == null || book.mccTable == null ) return null;
		MccTable.Entry entry = book.mccTable.entriesByName.get(fileName);
		return loadEntryImage(asset, book, null, entry);
	}

	public static byte[] loadGaiji(ContentSource asset, BookContext book, String gaijiId) {
		if( book == null || book.gaijiTable == null ) return null;

		byte[] imageData = null;
		GaijiTable.Entry entry = book.gaijiTable.entries.get(gaijiId);
		if( entry != null ) {
			String path;
			// Local sources use the entry's original file name as is; others build bookDir/Gaiji/
			// plus the mcc file name.
			if( asset.local ) {
				path = entry.originalFileName;
			} else {
				path = BridgeFileUtils.joinPath(book.bookDir + "/Gaiji/", entry.mccFileName);
			}
			imageData = loadContent(asset, book.rootPath, path);
		}
		return imageData;
	}

	public static byte[] loadImageClosestWidth(ContentSource asset, BookContext book, String groupName) {
		if( book == null || book.groupIndex == null ) return null;

		GroupIndex.GroupEntry group = book.groupIndex.mItemMap.get(groupName);
		MccTable.Entry targetEntry = null;
		if( group != null && group.mccContentImage != null && group.mccContentImage.entries != null ) {
			// 指定DPIとの差が最小のものを選択
			int fitDpi = 326;
			int minDpiDiff = Integer.MAX_VALUE;
			int dpiDiff;
			for( int i = 0; i < group.mccContentImage.entries.length; i++ ) {
				dpiDiff = Math.abs(group.mccContentImage.entries[i].dpi - fitDpi);
				if( targetEntry == null || minDpiDiff > dpiDiff ) {
					targetEntry = group.mccContentImage.entries[i];
					minDpiDiff =  dpiDiff;
				}
			}
		}
		// A missing group or an empty entry list leaves targetEntry null, which loadEntryImage
		// turns into null.
		return loadEntryImage(asset, book, group != null ? group.directoryName : null, targetEntry);
	}

	public static byte[] loadImageByIndex(ContentSource asset, BookContext book, String groupName, int index) {
		if( book == null || book.groupIndex == null ) return null;

		GroupIndex.GroupEntry group = book.groupIndex.mItemMap.get(groupName);
		MccTable.Entry targetEntry = null;
		if( group != null && group.mccContentImage != null ) {
			// Out-of-range indexes, including negative ones, leave targetEntry null instead of
			// throwing.
			if( index >= 0 && index < group.mccContentImage.entries.length ) {
				targetEntry = group.mccContentImage.entries[index];
			}
		}
		return loadEntryImage(asset, book, group != null ? group.directoryName : null, targetEntry);
	}

	public static byte[] loadImageFitSize(ContentSource asset, BookContext book, String groupName, int width, int height) {
		if( book == null || book.groupIndex == null ) return null;

		GroupIndex.GroupEntry group = book.groupIndex.mItemMap.get(groupName);
		MccTable.Entry targetEntry = null;
		if( group != null && group.mccContentImage != null && group.mccContentImage.entries != null ) {
			float fitRatio = (float)width / height;
			int fitArea = width * height;
			MccTable.Entry entry;
			float entryRatio;
			int entryArea;
			int areaDiff;
			float ratioDiff;
			// 縦横比の差が最小のものを選択、差が等しい場合は面積差が最小のものを選択
			int minAreaDiff = Integer.MAX_VALUE;
			float minRatioDiff = Float.MAX_VALUE;
			for( int i = 0; i < group.mccContentImage.entries.length; i++ ) {
				entry = group.mccContentImage.entries[i];
				if( entry.width > 0 && entry.height > 0 ) {
					entryRatio = (float)entry.width / entry.height;
					entryArea = entry.width * entry.height;
					// ratioDiff is 1 minus the smaller ratio over the larger, so it is 0 for equal
					// shapes; e.g. for a 600x800 target, entries 300x400 and 1200x1600 both score
					// 0, and their area differences of 360000 and 1440000 pick 300x400.
					ratioDiff = Math.abs( (entryRatio <= fitRatio ? (entryRatio / fitRatio) : (fitRatio / entryRatio)) - 1f );
					areaDiff = Math.abs(entryArea - fitArea);
				} else {
					// An unsized entry is chosen only when no entry has a positive size, and then
					// only the first one.
					ratioDiff = Float.MAX_VALUE;
					areaDiff = Integer.MAX_VALUE;
				}
				if( targetEntry == null || minRatioDiff > ratioDiff || (minRatioDiff == ratioDiff && minAreaDiff > areaDiff) ) {
					targetEntry = group.mccContentImage.entries[i];
					minAreaDiff = areaDiff;
					minRatioDiff = ratioDiff;
				}
			}
		}
		return loadEntryImage(asset, book, group != null ? group.directoryName : null, targetEntry);
	}

	public static byte[] loadEntryImage(ContentSource asset, BookContext book, String subDir, MccTable.Entry entry) {
		if( book != null && entry != null ) {
			String path;
			// Local sources read entry.originalFileName; remote ones read
			// bookDir/Image/[subDir/]mccFileName, leaving out subDir when it is null.
			if( asset.local ) {
				path = entry.originalFileName;
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(book.bookDir);
				sb.append("/Image/");
				sb.append(subDir != null ? subDir.concat("/") : "");
				path = BridgeFileUtils.joinPath(sb.toString(), entry.mccFileName);
			}
			return loadContent(asset, book.rootPath, path);
		}
		return null;
	}

	public static byte[] loadContent(ContentSource lib, String rootPath, String path) {
		// Remote: the content file and the companion name from KindedJsonParser.concat(path, "__")
		// are both cached under rootPath, then the session's mecl decodes the cached content file;
		// with no callback or no session the result is null.
		if( !lib.local ) {
			File target = new File(rootPath, path);
			cacheToFile(lib, target, path);
			String decodedPath = KindedJsonParser.concat(path, "__");
			cacheToFile(lib, new File(rootPath, decodedPath), decodedPath);

			MeclSession session = null;
			if( lib.callback != null ) {
				session = lib.callback.getSession();
			}
			if( session != null ) {
				return session.mecl.getDecryptedBytesFromFile(target.getAbsolutePath());
			}

		} else {
			File target = new File(rootPath, path);
			// Local: an existing file is decoded through MeCL into memory; otherwise the raw bytes
			// from lib.readBytes(path) are returned without that decoding.
			if( target.exists() ) {
				FileInputStream inputStream = null;
				ByteArrayOutputStream outputStream = null;
				try {
					inputStream = new FileInputStream(target);
					outputStream = new ByteArrayOutputStream();

					MeCL.decodeMcryptStreamToStream(inputStream, outputStream);
					return outputStream.toByteArray();
				} catch (FileNotFoundException e) {
					// The file can disappear between exists() and opening; that case gives null.
					return null;
				} finally {
					if( inputStream != null ) {
						try { inputStream.close(); } catch (IOException e) {}
					}
					if( outputStream != null ) {
						try { outputStream.close(); } catch (IOException e) {}
					}
				}
			} else {
				return lib.readBytes(path);
			}
		}
		return null;
	}

	public static void cacheToFile(ContentSource lib, File target, String path) {
		// Writes only when the target is absent, so this method never rewrites an existing cache
		// file; read and write errors are swallowed.
		if( !target.exists() ) {
			FileOutputStream outputStream = null;
			byte[] contentData;
			boolean written = false;
			try {
				contentData = lib.readBytes(path);
				if( contentData != null ) {
					outputStream = new FileOutputStream(target);
					outputStream.write(contentData);
					written = true;
				}
			} catch (FileNotFoundException e) {
				// pass
			} catch (IOException e) {
				// pass
			} finally {
				if( outputStream != null ) {
					try { outputStream.close(); } catch(IOException e) {}
					// A stream that opened but did not finish writing leaves a partial file, so it
					// is deleted; a null read never creates the file.
					if( !written ) target.delete();
				}
			}
		}
	}

}
