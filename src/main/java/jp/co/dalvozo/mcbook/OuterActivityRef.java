package jp.co.dalvozo.mcbook;

/**
 * Holds a reference to MainActivity.
 */
public final class OuterActivityRef {

  /**
   * Strong reference: the activity stays reachable as long as this object does.
   */
  public final MainActivity activity;

  public OuterActivityRef(MainActivity activity) {
    this.activity = activity;
  }

}
