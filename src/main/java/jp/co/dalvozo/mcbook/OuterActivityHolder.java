package jp.co.dalvozo.mcbook;

/**
 * Holds a reference to MainActivity.
 */
public final class OuterActivityHolder {

  /**
   * Strong reference: the activity stays reachable as long as this holder does.
   */
  public final MainActivity activity;

  public OuterActivityHolder(MainActivity activity) {
    this.activity = activity;
  }

}
