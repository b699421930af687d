/*
 * Maps a cache progress result onto the activity: 0 flags a pending load and, if content is
 * already loaded, posts message 0 to the sheet view's handler; -1 is ignored; any other value
 * sends an error code.
 */
package jp.co.dalvozo.mcbook;

public final class CacheCallbackAdapter implements CacheUtils.ProgressListener {
  public final MainActivity activity;

  public CacheCallbackAdapter(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgress(int result) {
    if (result == 0) {
      this.activity.loadPending = true;
      MainActivity mainActivity = this.activity;
      if (mainActivity.contentLoaded) {
        System.currentTimeMillis();
        mainActivity.sheetView.viewHandler.sendEmptyMessage(0);
      }
    } else if (result == -4) {
      this.activity.sendErrorCode(0x50102);
    } else if (result == -3) {
      this.activity.sendErrorCode(0x50102);
    } else if (result != -1) {
      this.activity.sendErrorCode(0x50104);
    }
  }
}
