package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class CancelInfoData
{

    public String userOrderId;
    public String returnStatus;

    @Override
    public final boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (!(obj instanceof CancelInfoData))
      {
        return false;
      }
      CancelInfoData data = (CancelInfoData) obj;
      // Intrinsics.areEqual treats two nulls as equal, so instances whose fields are both null
      // compare equal.
      if (!Intrinsics.areEqual(this.userOrderId, data.userOrderId))
      {
        return false;
      }
      if (!Intrinsics.areEqual(this.returnStatus, data.returnStatus))
      {
        return false;
      }
      return true;
    }

    @Override
    public final int hashCode()
    {
      // Uses the usual 31-multiplier combination, with a null field contributing 0; for example,
      // both fields null give 0.
      int hc = (this.userOrderId == null ? 0 : this.userOrderId.hashCode()) * 31;
      return hc + (this.returnStatus == null ? 0 : this.returnStatus.hashCode());
    }

    @Override
    public final String toString()
    {
      StringBuilder sb = new StringBuilder("CancelInfoData(userOrderId=");
      sb.append(this.userOrderId);
      sb.append(", returnStatus=");
      sb.append(this.returnStatus);
      sb.append(")");
      return sb.toString();
    }
}
