package jp.co.dalvozo.mcbook;

import unnamed.ContentSource;

/**
 * Hands the book container the activity's MeCL session, which decrypts its cached files.
 */
public final class ActivityCallbackImpl implements ContentSource.Callback {

  public final MainActivity activity;

  public ActivityCallbackImpl(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final MeclSession getSession() {
    ViewerSettingsApplier state = activity.viewerState;
    return state != null ? state.meclSession : null;
  }

}
