/*
 * Paging parameters for a sync list request, compared and hashed over all four fields; toString
 * labels the value ContinuationListGetParam.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class SyncListParam {

  public int count;
  public int page;
  public String syncStartDate;
  public String syncFinishDate;

  @Override
  public final boolean equals(Object other) {
    SyncListParam otherSyncList;
    // Checks identity, type, count, page and then both dates; two null dates count as equal.
    return !(this == other) ? (!(other instanceof SyncListParam) ? false : (this.count != (otherSyncList = (SyncListParam) other).count ?
        false : (this.page != otherSyncList.page ?
            false : (!Intrinsics.areEqual(this.syncStartDate, otherSyncList.syncStartDate) ?
                false : (Intrinsics.areEqual(this.syncFinishDate, otherSyncList.syncFinishDate)))))) : true;
  }

  @Override
  public final int hashCode() {
    int res = Integer.hashCode(this.count);
    // For count 1, page 2 and both dates null: (1*31+2)*31 = 1023, plus 0 is 1023, times 31 is
    // 31713, and adding 0 gives 31713.
    int res2 = ((res * 31 + Integer.hashCode(this.page)) * 31 + (this.syncStartDate == null ? 0 : this.syncStartDate.hashCode())) * 31;
    return res2 + (this.syncFinishDate == null ? 0 : this.syncFinishDate.hashCode());
  }

  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ContinuationListGetParam(count=");
    sb.append(this.count);
    sb.append(", page=");
    sb.append(this.page);
    sb.append(", syncStartDate=");
    sb.append(this.syncStartDate);
    sb.append(", syncFinishDate=");
    sb.append(this.syncFinishDate);
    sb.append(')');
    return sb.toString();
  }
}
