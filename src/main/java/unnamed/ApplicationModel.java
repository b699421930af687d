/*
 * Immutable value object that holds an application's identity and version fields for a crash
 * report's session data. It answers the AppData accessors straight from its fields and always
 * reports no organization. Its equals, hashCode and toString cover the same six fields, so
 * instances compare by value against any AppData implementation, not only this class.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ApplicationModel extends CrashReport.SessionData.AppData {
    public final String developmentPlatform;
    public final String developmentPlatformVersion;
    public final String displayVersion;
    public final String identifier;
    public final String installationUuid;
    public final String version;

    /**
     * identifier and version must be non-null, since getIdentifier and getVersion are marked
     * NonNull and equals and hashCode call methods on them without a check. The other four fields
     * may be null.
     */
    public ApplicationModel(String identifier, String version, String displayVersion, String installationUuid, String developmentPlatform, String developmentPlatformVersion) {
        this.identifier = identifier;
        this.version = version;
        this.displayVersion = displayVersion;
        this.installationUuid = installationUuid;
        this.developmentPlatform = developmentPlatform;
        this.developmentPlatformVersion = developmentPlatformVersion;
    }

    @Override
    @Nullable
    public final String getDevelopmentPlatform() {
        return this.developmentPlatform;
    }

    @Override
    @Nullable
    public final String getDevelopmentPlatformVersion() {
        return this.developmentPlatformVersion;
    }

    @Override
    @Nullable
    public final String getDisplayVersion() {
        return this.displayVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        String displayVersion;
        if (obj == this) {
            return true;
        }
        // The check is against the AppData interface, so an instance of another implementation
        // with the same values also matches, but only if its organization is null, because this
        // class never has one.
        if (obj instanceof CrashReport.SessionData.AppData) {
            CrashReport.SessionData.AppData other = (CrashReport.SessionData.AppData) obj;
            // A nullable field matches only when both sides are null or both are equal. For
            // example, a null displayVersion here matches only a null getDisplayVersion() on the
            // other object.
            if (this.identifier.equals(other.getIdentifier()) && this.version.equals(other.getVersion()) && ((displayVersion = this.displayVersion) != null ? displayVersion.equals(other.getDisplayVersion()) : other.getDisplayVersion() == null) && other.getOrganization() == null) {
                String installationUuid = this.installationUuid;
                if (installationUuid != null ? installationUuid.equals(other.getInstallationUuid()) : other.getInstallationUuid() == null) {
                    String developmentPlatform = this.developmentPlatform;
                    if (developmentPlatform != null ? developmentPlatform.equals(other.getDevelopmentPlatform()) : other.getDevelopmentPlatform() == null) {
                        String developmentPlatformVersion = this.developmentPlatformVersion;
                        if (developmentPlatformVersion == null) {
                            if (other.getDevelopmentPlatformVersion() == null) {
                                return true;
                            }
                        } else if (developmentPlatformVersion.equals(other.getDevelopmentPlatformVersion())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    @Nullable
    public final String getInstallationUuid() {
        return this.installationUuid;
    }

    @Override
    @NonNull
    public final String getVersion() {
        return this.version;
    }

    /**
     * Always null, which is why equals requires a null organization on the other side and toString
     * prints organization=null.
     */
    @Override
    @Nullable
    public final CrashReport.SessionData.AppData.OrganizationData getOrganization() {
        return null;
    }

    /**
     * Folds the fields in the same order equals checks them, combining each with XOR and then a
     * multiply, with 0 standing for a null field, so objects that are equal get the same hash.
     */
    @Override
    public final int hashCode() {
        int hashCode = (((this.identifier.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode()) * 1000003;
        String displayVersion = this.displayVersion;
        int hashCode2 = (hashCode ^ (displayVersion == null ? 0 : displayVersion.hashCode())) * (-721379959);
        String installationUuid = this.installationUuid;
        int hashCode3 = (hashCode2 ^ (installationUuid == null ? 0 : installationUuid.hashCode())) * 1000003;
        String developmentPlatform = this.developmentPlatform;
        int hashCode4 = (hashCode3 ^ (developmentPlatform == null ? 0 : developmentPlatform.hashCode())) * 1000003;
        String developmentPlatformVersion = this.developmentPlatformVersion;
        return hashCode4 ^ (developmentPlatformVersion != null ? developmentPlatformVersion.hashCode() : 0);
    }

    @Override
    @NonNull
    public final String getIdentifier() {
        return this.identifier;
    }

    @Override
    public final String toString() {
        // Produces Application{identifier=..., version=..., ...} with null fields printed as null.
        // StringBuilderUtil.appendAndToString appends the last field and the closing brace.
        StringBuilder sb = new StringBuilder("Application{identifier=");
        sb.append(this.identifier);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", displayVersion=");
        sb.append(this.displayVersion);
        sb.append(", organization=");
        sb.append((Object) null);
        sb.append(", installationUuid=");
        sb.append(this.installationUuid);
        sb.append(", developmentPlatform=");
        sb.append(this.developmentPlatform);
        sb.append(", developmentPlatformVersion=");
        return StringBuilderUtil.appendAndToString(sb, this.developmentPlatformVersion, "}");
    }
}
