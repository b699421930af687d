/*
 * Organization whose clsId is always null. It equals any Organization whose getClsId returns null,
 * and it always hashes to 1000003 because Objects.hashCode(null) is 0.
 */
package unnamed;

public final class OrganizationId extends CrashlyticsReport.Session.Application.Organization {

    @Override
    public final String toString() {
        return "Organization{clsId=" + ((Object)null) + '}';
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof CrashlyticsReport.Session.Application.Organization) {
            return ((CrashlyticsReport.Session.Application.Organization) obj).getClsId() == null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hashCode((Object)null) ^ 1000003;
    }
}
