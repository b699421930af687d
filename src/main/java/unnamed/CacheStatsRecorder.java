/*
 * Collects cache hit and miss counts, decoded bitmap sizes, and download and transform times by
 * handling messages on a dedicated background thread, and builds point-in-time snapshots. The
 * constructor starts a HandlerThread, schedules one delayed message on a PeriodicHandler and
 * creates a StatsHandler on the same looper. Callers send typed messages to handler, StatsHandler
 * updates this recorder's counters, and snapshot copies those counters together with the cache's
 * current and maximum size into a CacheStatsSnapshot.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Records cache and image processing statistics on a background thread.
 */
public final class CacheStatsRecorder {

  public final StatsHandler handler;
  public final Cache cache;

  public long hitCount;
  public long missCount;
  public long totalBitmapBytes;
  public long totalDownloadMillis;
  public long totalTransformMillis;
  public long averageBitmapBytes;
  public long averageDownloadMillis;
  public long averageTransformMillis;
  public int bitmapCount;
  public int downloadCount;
  public int transformCount;

  public CacheStatsRecorder(LruCache cache) {
    this.cache = cache;

    // The second argument is the thread priority; the thread must be started before getLooper can
    // return its looper.
    HandlerThread statsThread = new HandlerThread("Picasso-Stats", 10);
    statsThread.start();
    Looper statsLooper = statsThread.getLooper();
    Handler statsStatsHandler = new PeriodicHandler(statsLooper);
    Message message = statsStatsHandler.obtainMessage();
    // One empty message reaches the PeriodicHandler on the stats thread after 1000 ms.
    statsStatsHandler.sendMessageDelayed(message, 1000L);

    Looper threadLooper = statsThread.getLooper();
    // Because it is bound to the stats looper, every counter update below runs on that one thread.
    StatsHandler statsHandler = new StatsHandler(threadLooper, this);
    this.handler = statsHandler;
  }

  public static final class StatsHandler extends Handler {
    public final CacheStatsRecorder recorder;

    public StatsHandler(Looper looper, CacheStatsRecorder recorder) {
      super(looper);
      this.recorder = recorder;
    }

    @Override
    public final void handleMessage(final Message message) {
      final int messageType = message.what;

      switch (messageType) {
        case 4: { // bitmap decoded, size in obj
          // obj must hold a Long; any other type makes this cast throw ClassCastException on the
          // stats thread.
          long size = (Long) message.obj;

          recorder.bitmapCount++;
          recorder.totalBitmapBytes += size;
          // The count is incremented before dividing, so the divisor is never zero; integer
          // division truncates, so sizes 100 and 251 give total 351 and average 175.
          recorder.averageBitmapBytes = recorder.totalBitmapBytes / recorder.bitmapCount;
          break;
        }

        case 3: { // bitmap transformed, time in arg1
          recorder.transformCount++;
          // arg1 is an int, so one timing is at most Integer.MAX_VALUE ms before being widened and
          // summed into a long.
          long timeMilli = (long)message.arg1;
          recorder.totalTransformMillis += timeMilli;
          recorder.averageTransformMillis = recorder.totalTransformMillis / recorder.transformCount;
          break;
        }

        case 2: { // download finished, time in arg1
          recorder.downloadCount++;
          long timeMilli = (long)message.arg1;
          recorder.totalDownloadMillis += timeMilli;
          recorder.averageDownloadMillis = recorder.totalDownloadMillis / recorder.downloadCount;
          break;
        }

        case 1: { // cache miss
          recorder.missCount++;
          break;
        }

        case 0: { // cache hit
          recorder.hitCount++;
          break;
        }

        // Unknown codes are not counted: a task is posted to the main thread, and it throws an
        // AssertionError there.
        default:
          ImageLoader.mainHandler.post(
              new UnhandledStatsMessageTask(message));
          return;
      }
    }
  }

  public CacheStatsSnapshot snapshot() {
    // The cast holds because the constructor only accepts an LruCache.
    LruCache lruCache = (LruCache) cache;
    int contentSize; // a local copy, that might be different of field content due to other thread
    // size and maxSize are read in two separate synchronized blocks on the cache, so they may come
    // from different moments.
    synchronized(lruCache) {
      contentSize = lruCache.size;
    }

    LruCache lruCache2 = (LruCache) cache;
    int cacheSize; // a local copy, that might be different of field content due to other thread
    synchronized(lruCache2) {
      cacheSize = lruCache2.maxSize;
    }

    long type_CacheMiss = this.missCount;
    long type_CacheHit = this.hitCount;
    long type_DownloadTotalTime = this.totalDownloadMillis;
    long type_DownloadAverageTime = this.averageDownloadMillis;
    long type_TransTotalTime = this.totalTransformMillis;
    long type_TransAverageTime = this.averageTransformMillis;
    long type_BitmapTotalSize = this.totalBitmapBytes;
    long type_BitmapAverageSize = this.averageBitmapBytes;

    int type_BitmapCount = this.bitmapCount;
    int type_DownloadCount = this.downloadCount;
    int type_TransmapCount = this.transformCount;

    // Stamped with wall-clock milliseconds since the epoch.
    long timeCurrent = System.currentTimeMillis();

    CacheStatsSnapshot snap = new CacheStatsSnapshot(
      contentSize,
      cacheSize,
      type_CacheHit,
      type_CacheMiss,
      type_BitmapTotalSize,
      type_DownloadTotalTime,
      type_TransTotalTime,
      type_BitmapAverageSize,
      type_DownloadAverageTime,
      type_TransAverageTime,
      type_BitmapCount,
      type_DownloadCount,
      type_TransmapCount,
      timeCurrent
    );

    return snap;
  }

}
