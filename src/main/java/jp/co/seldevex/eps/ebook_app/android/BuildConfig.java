package jp.co.seldevex.eps.ebook_app.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.seldevex.eps.ebook_app.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "proWeb";
  public static final int VERSION_CODE = 50067700;
  public static final String VERSION_NAME = "6.77.0";
}
