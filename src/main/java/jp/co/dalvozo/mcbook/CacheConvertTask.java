/*
 * Rebuilds a content's cache and writes the result back to the file at the content's uri,
 * reporting 0 or -1 to the callback. The zip is extracted into the cache directory, the check
 * files and temporary directory are removed, MeCL converts the cache in place, and the cache is
 * packed into a temporary file. That file is then copied over the destination. Only after this are
 * cache status 1 and a fresh check file written. Every failing step deletes the temporary file and
 * reports -1.
 */
package jp.co.dalvozo.mcbook;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.dalvozo.mecl.MeCL;

import unnamed.FileUtil;

public final class CacheConvertTask implements Runnable {

  public final Context context;
  public final String contentId;
  public final Uri uri;
  public final ActivityCallback callback;

  public CacheConvertTask(Context context,String contentId,Uri uri,ActivityCallback activityCallback){
    this.context = context;
    this.contentId = contentId;
    this.uri = uri;
    this.callback = activityCallback;
  }

  @Override
  public void run() {
    // Sets the shared flag before any work; no exit path resets it.
    AppFlags.enabled = true;

    File cache = CacheUtils.getCacheDir(this.context,this.contentId);

    int status = CacheUtils.readCacheStatus(this.context, cache);
    // The stored cache status is passed to the extraction; a nonzero result aborts before anything
    // is deleted.
    int result = jp.co.dalvozo.mcbook.BookCacheTask.extractZip(this.context,this.uri,cache,status,3,null);

    if (result != 0) {
      this.callback.onResult(-1);
      return;
    }

    // These are removed before conversion, so a later failure leaves the cache without them.
    new File(cache, "cachecheck.dat").delete();
    new File(cache, "cachecheck2.dat").delete();
    FileUtil.delete(CacheUtils.getTemporaryDir(this.context,this.contentId));

    // For example, content id "abc" gives mor_cache/abc_conv_temp_ under the files directory; an
    // existing file is reused, and only an IOException aborts.
    File convTemp = new File(context.getFilesDir(), "mor_cache" + File.separator +  this.contentId + "_conv_temp_");
    try {
      convTemp.createNewFile();
    } catch (IOException e1) {
      convTemp.delete();
      this.callback.onResult(-1);
      return;
    }

    int result2 = MeCL.convertMCC(cache.getAbsolutePath(), 56827, 43507);
    if (result2 != 0) {
      convTemp.delete();
      this.callback.onResult(-1);
      return;
    }

    try {
      FileUtil.pack(convTemp.getAbsolutePath(), cache.getAbsolutePath());
    } catch (Exception e) {
      convTemp.delete();
      this.callback.onResult(-1);
      return;
    }
    // File.canWrite is false for a missing file, so the destination must already exist.
    File dst = new File(this.uri.getPath());
    if (!dst.canWrite()) {
      convTemp.delete();
      this.callback.onResult(-1);
      return;
    }
    // If packing left no file, the copy is skipped and the run still goes on to report success.
    if(convTemp.exists()){

      File dstDir = dst.getParentFile();
      if (dstDir != null) {
        dstDir.mkdirs();
      }

      InputStream input = null;
      OutputStream output = null;
      try {
        input = new FileInputStream(convTemp);
        output = new FileOutputStream(dst);
        byte buf[] = new byte[1024*1024];
        int len;
        // Writes only the len bytes of each read, so the last partial chunk is copied exactly.
        while ((len = input.read(buf)) != -1) {
          output.write(buf, 0, len);
        }
      } catch (FileNotFoundException e) {
        convTemp.delete();
        this.callback.onResult(-1);
        return;
      } catch (IOException ioe) {
        convTemp.delete();
        this.callback.onResult(-1);
        return;
      } finally {
        // These closes also run on the return paths in the catch blocks above, and close errors
        // are ignored.
        if (input != null) {
          try {
            input.close();
          } catch (IOException e) {
          }
        }
        if (output != null) {
          try {
            output.close();
          } catch (IOException e) {
          }
        }
      }

    }
    convTemp.delete();

    CacheUtils.writeCacheStatus(this.context, cache, 1);
    CacheUtils.writeCacheCheck(cache);
    this.callback.onResult(0);
  }
}
