/*
 * Immutable value that pairs an app id with Android app details. Equality, hashing and the text
 * form also bring in device facts read from Build on each call, a fixed session SDK version and
 * the production log environment.
 */
package unnamed;

import android.os.Build;

import androidx.annotation.NonNull;

public final class ApplicationInfo2 {

  @NonNull public final String appId;

  @NonNull
  public final AndroidAppInfo androidAppInfo;

  public ApplicationInfo2(@NonNull String appId,
      @NonNull AndroidAppInfo androidAppInfo) {
      this.appId = appId;
      this.androidAppInfo = androidAppInfo;
  }

  @Override public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ApplicationInfo2)) return false;
    ApplicationInfo2 that = (ApplicationInfo2) o;
    return Checks.areEqual(appId, that.appId)
        && Checks.areEqual(Build.MODEL, Build.MODEL)
        && Checks.areEqual(Build.VERSION.RELEASE, Build.VERSION.RELEASE)
        && androidAppInfo.equals(that.androidAppInfo);
  }

  /**
   * Each part is multiplied by 31 before the next is added, so the order appId, model, SDK
   * version, OS release, log environment, androidAppInfo matters. Device values are read live, so
   * the hash of equal fields differs between devices.
   */
  @Override public final int hashCode() {
    int result = appId.hashCode() * 31;
    result = HashCodes.combine(((Build.MODEL.hashCode() + result) * 31 + "3.0.3".hashCode()) * 31, 31,
        Build.VERSION.RELEASE);
    result = (LogEnvironment.LOG_ENVIRONMENT_PROD.hashCode() + result) * 31;
    return androidAppInfo.hashCode() + result;
  }

  @Override public final String toString() {
    return "ApplicationInfo(appId=" + appId + ", deviceModel=" + Build.MODEL + ", sessionSdkVersion=3.0.3, osVersion="
        + Build.VERSION.RELEASE + ", logEnvironment=" + LogEnvironment.LOG_ENVIRONMENT_PROD + ", androidAppInfo="
        + androidAppInfo + ")";
  }
}
