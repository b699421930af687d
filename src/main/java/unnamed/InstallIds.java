/*
 * Immutable value holding three installation identifiers, of which only crashlyticsInstallId is
 * required; equality, hashing and toString cover all three fields.
 */
package unnamed;

import androidx.annotation.Nullable;

public final class InstallIds {

    public final String crashlyticsInstallId;
    public final String firebaseInstallationId;
    public final String firebaseAuthenticationToken;

    /**
     * A null crashlyticsInstallId goes to Preconditions2.fail, and if that returns, throw null
     * raises a NullPointerException, so no instance holds a null first field.
     */
    public InstallIds(String crashlyticsInstallId, @Nullable String firebaseInstallationId, @Nullable String firebaseAuthenticationToken) {
        if (crashlyticsInstallId == null) {
            Preconditions2.fail("Null crashlyticsInstallId");
            throw null;
        }
        this.crashlyticsInstallId = crashlyticsInstallId;
        this.firebaseInstallationId = firebaseInstallationId;
        this.firebaseAuthenticationToken = firebaseAuthenticationToken;
    }

    @Nullable
    public final String getFirebaseAuthenticationToken() {
        return firebaseAuthenticationToken;
    }

    @Nullable
    public final String getFirebaseInstallationId() {
        return firebaseInstallationId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InstallIds)) {
            return false;
        }
        InstallIds other = (InstallIds) obj;
        // Each nullable field matches when both sides are null or equals agrees; a null on one
        // side only gives false.
        return crashlyticsInstallId.equals(other.crashlyticsInstallId) && (firebaseInstallationId == null ? other.getFirebaseInstallationId() == null : firebaseInstallationId.equals(other.getFirebaseInstallationId())) && (firebaseAuthenticationToken == null ? other.getFirebaseAuthenticationToken() == null : firebaseAuthenticationToken.equals(other.getFirebaseAuthenticationToken()));
    }

    @Override
    public final int hashCode() {
        // Folds the fields in order with the multiplier 1000003, a null field adding 0, so objects
        // that are equal share a hash.
        int hashCode = ((crashlyticsInstallId.hashCode() ^ 1000003) * 1000003) ^ (firebaseInstallationId == null ? 0 : firebaseInstallationId.hashCode());
        return (hashCode * 1000003) ^ (firebaseAuthenticationToken == null ? 0 : firebaseAuthenticationToken.hashCode());
    }

    @Override
    public final String toString() {
        return new StringBuilder("InstallIds{crashlyticsInstallId=").append(crashlyticsInstallId).append(", firebaseInstallationId=").append(firebaseInstallationId).append(", firebaseAuthenticationToken=").append(firebaseAuthenticationToken).append("}").toString();
    }
}
