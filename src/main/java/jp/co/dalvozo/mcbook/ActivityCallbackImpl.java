package jp.co.dalvozo.mcbook;

import unnamed.ContentSource;

/**
 * Declares no callback methods of its own and only keeps the activity reference.
 */
public final class ActivityCallbackImpl implements ContentSource.Callback {

  public final MainActivity activity;

  public ActivityCallbackImpl(MainActivity activity) {
    this.activity = activity;
  }

}
