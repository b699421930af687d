/*
 * Builds an on-disk cache for a book on a background thread and hands an integer result code to a
 * progress listener. In mode 0, doInBackground first readies the cache folder and prunes its
 * sibling folders. It then either converts an EPUB source through EpubBook or calls extractZip,
 * which unpacks a ZIP archive into the cache folder using per-mode file-name filters. The status
 * written through CacheUtils is 2 after EPUB conversion, 0 after a mode 0 extraction and 1 after
 * other modes, and a mode 2 run that reads 2 returns at once. Results are 0 on success, -1
 * cancelled, -2 unusable folder, -3 bad or empty book, -4 I/O failure and -5 full device; a
 * nonzero status-write result is passed through unchanged.
 */
package jp.co.dalvozo.mcbook;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.net.URI;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.dalvozo.epub.EpubBook;
import jp.co.dalvozo.epub.EpubData;
import unnamed.ContentSource;
import unnamed.BridgeFileUtils;
import unnamed.XmlFeatures;

public final class BookCacheTask extends AsyncTask<String, String, Integer> {
    /**
     * Whole-name filters for mode 0: an archive entry is written only if one alternative matches
     * its entire name. The last pattern admits any top-level file.
     */
    public static final String[] cachePatterns = {
        "^\\d{4}/Audio/audio.tbl",
    	"^\\d{4}/Html/html_files.tbl",
    	"^\\d{4}/Html/html.tbl",
    	"^\\d{4}/Sound/sound.tbl",
    	"^\\d{4}/Sound/tts_param.tbl",
    	"^\\d{4}/Sound/vtml_param.tbl",
    	"^\\d{4}/Video/video.tbl",
    	"^\\d{4}/Gaiji/gaiji.tbl",
    	"^\\d{4}/Image/image.tbl",
    	"^\\d{4}/Image/image_g.tbl",
    	"^\\d{4}/Image/.+/image.tbl",
    	"^\\d{4}/Info/.+",
    	"^\\d{4}/Text/.+",
    	"Fonts/font.tbl",
    	"Fonts/.+\\.tmv",
    	"Fonts/.+\\.tmh",
    	"Fonts/.+\\.pit",
    	"[^/]+"
    };
    /**
     * Image data names such as "0001/Image/a.dat" or "0001/Image/a.dat_" are skipped by extractZip
     * in every mode except 3.
     */
    public static final String[] imagePatterns = {
		"^\\d{4}/Image/.+\\.dat[_]*"
    };
    
    public final Context context;
    public final ContentSource source;
    public final Uri uri;
    public final File cacheDir;
    public final int mode;
    public final CacheUtils.ProgressListener callback;
    /**
     * Set when an EPUB source is converted, and reset to null when conversion fails or throws.
     */
    public EpubBook epubBook = null;
    
    public BookCacheTask(Context context, ContentSource source, Uri uri,
    							File cacheDir, MCBookViewerOptions options, int mode, CacheUtils.ProgressListener callback) {
    	this.context = context;
    	this.source = source;
		this.uri = uri;
		this.cacheDir = cacheDir;
		this.mode = mode;
		this.callback = callback;
    }
    
    @Override
    public final Integer doInBackground(String... args) {
    	if (isCancelled()) {
    		return -1;
    	}
    	
    	// Because && binds tighter than ||, the check below returns -2 when the path exists but is
    	// not a directory, or when it is missing and cannot be created.
    	if (mode == 0) {
	    	if (cacheDir.exists() && !cacheDir.isDirectory() || !cacheDir.exists() && !cacheDir.mkdirs()) {
	    		return -2;
	    	}
	    	// Stamps the current time on this book's folder before its siblings, itself included,
	    	// are listed and ranked below.
	    	cacheDir.setLastModified(System.currentTimeMillis());
	    	// 並べ替えた上位3件より後のキャッシュフォルダは削除する
	    	File[] files = cacheDir.getParentFile().listFiles();
	    	if (files != null) {
	    		// The order depends on FileModifiedComparator; only entries from index 3 onward
	    		// are touched.
	    		Arrays.sort(files, new FileModifiedComparator());
		        for (int i = 0; i < files.length; i++) {
		        	if (i >= 3) {
		        		if (i < 3) {
		        			File cachecheck2File = new File(files[i], "cachecheck2.dat");
		        			byte status = -1;
		        			if (cachecheck2File.exists()) {
		        				ByteArrayOutputStream baos = null;
		        				FileInputStream fis = null;
		        				try {
		        					fis = new FileInputStream(cachecheck2File);
		        					baos = new ByteArrayOutputStream();
		        					byte[] buf = new byte[1048576];
		        					int bytes_read;
		        					while ((bytes_read = fis.read(buf)) != -1) {
		        						baos.write(buf, 0, bytes_read);
		        					}
		        					byte[] data = baos.toByteArray();
		        					if (data.length > 0) {
		        						byte last = data[data.length - 1];
		        						if (last == 0 || last == 1 || last == 2) {
		        							status = last;
		        						}
		        					}
		        				} catch (FileNotFoundException e) {
		        				} catch (NumberFormatException e) {
		        				} catch (IOException e) {
		        				} finally {
		        					if (fis != null)
		        						try { fis.close(); } catch (IOException e) {}
		        					if (baos != null)
		        						try { baos.close(); } catch (IOException e) {}
		        				}
		        			}
		        			if (status != -1 && status != 2) {
		        				long modified = files[i].lastModified();
		        				CacheUtils.deleteEncryptedFiles(files[i], false);
		        				File cachecheck2 = new File(files[i], "cachecheck2.dat");
		        				if (cachecheck2.exists()) {
		        					cachecheck2.delete();
		        				}
		        				files[i].setLastModified(modified);
		        			}
		        		} else {
		        			// Removes this sibling folder and everything under it.
		        			BridgeFileUtils.deleteRecursively(files[i]);
		        		}
		        	}
		        }
	    	}
	    	// Without cachecheck.dat the folder is wiped. Later steps recreate any parent folders
	    	// they need while writing.
	    	File cachecheckFile = new File(cacheDir, "cachecheck.dat");
	        if (!cachecheckFile.exists()) {
	            BridgeFileUtils.deleteRecursively(cacheDir);
	        }
    	}
    	
	    if (isCancelled()) {
			return -1;
		}
	    	
	    // Read before any conversion, so extractZip can skip rewriting a status that is already
	    // stored.
	    int status = CacheUtils.readCacheStatus(context, cacheDir);
		if (mode == 0) {
            // In mode 0 an EPUB source never reaches extractZip: it returns 0, a status-write
            // error, -1 or -3.
            if (source.isEpub) {
				// Static field, shared by every task, set before EpubBook is built.
				XmlFeatures.context = context;
				try {
					EpubBook.ConvertOptions opt = new EpubBook.ConvertOptions();
					opt.kinsokuSetting = EpubSettings.inputSetting;
					opt.collectNotes = true;
					opt.danCount = 1;
					opt.logicHyphen = EpubSettings.outputSetting;
					opt.rubyEnabled = true;
					epubBook = new EpubBook(source, opt);

					EpubData epubData = new EpubData();
					epubData.contentUri = new URI(uri.toString());
					epubData.convRootDir = cacheDir.getAbsolutePath();
					epubData.convBookDir = null;
					epubData.isBookNameDir = false;
					
					epubBook.convert(epubData);
					// If the conversion returns without setting isConverted, control falls through
					// to the same -3 result as a thrown exception or a missing native library.
					if (epubData.isConverted) {
						int ret = CacheUtils.writeCacheStatus(context, cacheDir, 2);
						if (ret != 0) {
							return ret;
						}

						if (isCancelled()) {
							return -1;
						}
						return 0;
					}
				} catch (Exception e) {
				} catch (UnsatisfiedLinkError e) {
				}
				epubBook = null;
				return -3;
			}
		} else if (mode == 2 && status == 2) {
			return 0;
		}

        return extractZip(context, uri, cacheDir, status, mode, this);
    }

    /**
     * Unpacks the archive at uri's path into cacheDir. Mode 0 admits only names matching
     * cachePatterns, modes other than 3 skip image data, and an existing file is skipped when its
     * length equals the entry size. task may be null, in which case cancellation is never checked.
     */
    public static int extractZip(Context context, Uri uri, File cacheDir, int status, int mode, BookCacheTask task) {
        Pattern cachePattern = null;
        if (mode == 0) {
            // Joins the patterns into one group such as "(^\\d{4}/Audio/audio.tbl|...|[^/]+)".
            StringBuilder b = new StringBuilder();
            b.append("(");
            b.append(cachePatterns[0]);
            for (int i = 1; i < cachePatterns.length; i++) {
                b.append("|");
                b.append(cachePatterns[i]);
            }
            b.append(")");
            cachePattern = Pattern.compile(b.toString());
        }
        Pattern imagePattern = Pattern.compile("(" + imagePatterns[0] + ")");

        // One buffer is reused for every entry copy.
        byte[] buf = new byte[262144];   // 256KB
        ZipFile zipFile = null;
        InputStream in = null;
        int ret = 0;
        try {
            zipFile = new ZipFile(uri.getPath());
            // The trailing separator keeps a sibling such as "cache2" from passing the prefix test
            // for "cache".
            String rootPath = cacheDir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // Set for every entry, even ones that are skipped, so only an archive with no entries
            // at all gives -3.
            boolean hasEntry = false;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                hasEntry = true;
                File file = new File(cacheDir, entry.getName());

                // 展開先フォルダの外を指すエントリは展開しない
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }

                if (entry.isDirectory()) {
                    // 格納フォルダ
                    // 既存チェック
                    if (! file.exists()) {
                        file.mkdirs();      // ファイルが無いときのみ作成
                    }

                } else {
                    // 格納フォルダ以外

                    // 素材展開処理
                    String filename = entry.getName();

                    // モード0では対象パターンに一致するファイルのみ展開
                    if (mode == 0) {
                        Matcher matcher = cachePattern.matcher(filename);
                        // find() alone is not enough: for "0001/Movie/x", "[^/]+" finds "0001",
                        // but that group differs from the full name, so the entry is skipped.
                        if (!matcher.find() || !filename.equals(matcher.group())) {
                            continue;
                        }
                    }

                    // 既在展開済みファイルフィルタ
                    if (file.exists() && entry.getSize() == file.length())
                        continue;

                    // 画像データファイルフィルタ（モード3では展開する）
                    if (mode != 3) {
                        Matcher matcher = imagePattern.matcher(filename);
                        // Same whole-name rule as the mode 0 filter.
                        if (matcher.find() && filename.equals(matcher.group())) {
                            continue;
                        }
                    }

                    File parentFile = file.getParentFile();
                    if (parentFile != null && ! parentFile.exists()) {
                        parentFile.mkdirs();    // 親フォルダが無いときのみ作成
                    }

                    in = zipFile.getInputStream(entry);
                    // Creates or truncates the target file.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int bytes_read;
                        while ((bytes_read = in.read(buf)) != -1) {
                            out.write(buf, 0, bytes_read);
                        }
                    } finally {
                        out.close();
                    }
                    // Cleared after closing so the outer finally does not close it again. If a
                    // write throws, in stays set and the finally closes it.
                    in.close();
                    in = null;
                }
                
                // Reached only after a directory or a written file; entries skipped by continue
                // bypass this check.
                if (task != null && task.isCancelled()) {
                    ret = -1;
                    break;
                }
            }
            // エントリが一つも無いアーカイブは失敗扱い
            if (!hasEntry) {
                ret = -3;
            }
            // Nulled so the finally block does not close it a second time.
            try { zipFile.close(); } catch (IOException e) {}
            zipFile = null;
        } catch (FileNotFoundException e) {
            // FileNotFoundException, also thrown when an output file cannot be opened, must be
            // caught before IOException, its superclass.
            ret = -4;
        } catch (UTFDataFormatException e) {
            ret = -3;
        } catch (IOException e) {
            // Guards against a null message before matching the platform's out-of-space text.
            if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                ret = -5;
            } else {
                ret = -4;
            }
        } finally {
            if (in != null)
                try { in.close(); } catch (IOException e) {}
            if (zipFile != null)
                try { zipFile.close(); } catch (IOException e) {}
        }
        // A failed or cancelled extraction returns here, before any cache status is written.
        if (ret != 0) {
            return ret;
        }

        if (mode == 0) {
            if (status != 0) {
                ret = CacheUtils.writeCacheStatus(context, cacheDir, 0);
            }
        } else {
            if (status != 1) {
                ret = CacheUtils.writeCacheStatus(context, cacheDir, 1);
            }
            // Modes other than 0 also write the cache check file that the mode 0 path looks for.
            CacheUtils.writeCacheCheck(cacheDir);
        }
        if (ret != 0) {
            return ret;
        }

        return 0;
    }

    @Override
    public final void onPostExecute(Integer ret) {
        super.onPostExecute(ret);
        // Passes the result code from doInBackground straight to the listener.
        if (callback != null)
            callback.onProgress(ret);
    }

    @Override
    public final void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    public final void onCancelled() {
    	// AsyncTask calls this in place of onPostExecute when the task was cancelled, so the
    	// listener receives -1 exactly once.
    	if (callback != null)
            callback.onProgress(-1);
        super.onCancelled();
    }
}
