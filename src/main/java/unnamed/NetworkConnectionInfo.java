/*
 * Immutable value pairing a network type with a mobile subtype, either of which may be null. It
 * defines equality, hashing and a readable text form over exactly those two fields.
 */
package unnamed;

import androidx.annotation.Nullable;

public final class NetworkConnectionInfo extends AbstractNetworkConnectionInfo
{
    public final AbstractNetworkConnectionInfo.NetworkType networkType;
    public final AbstractNetworkConnectionInfo.MobileSubtype mobileSubtype;
    
    public NetworkConnectionInfo(final AbstractNetworkConnectionInfo.NetworkType networkType, final AbstractNetworkConnectionInfo.MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }
    
    @Override
    @Nullable
    public final AbstractNetworkConnectionInfo.MobileSubtype getMobileSubtype() {
        return this.mobileSubtype;
    }
    
    @Override
    @Nullable
    public final AbstractNetworkConnectionInfo.NetworkType getNetworkType() {
        return this.networkType;
    }
    
    @Override
    public final boolean equals(final Object o) {
        // Identity short-circuits before any field is read.
        if (o == this) {
            return true;
        }
        // Any AbstractNetworkConnectionInfo is accepted, not only this class, and the other side
        // is read through its getters. A different implementation holding the same two values
        // therefore compares equal.
        if (o instanceof AbstractNetworkConnectionInfo) {
            final AbstractNetworkConnectionInfo other = (AbstractNetworkConnectionInfo)o;
            final AbstractNetworkConnectionInfo.NetworkType networkType = this.networkType;
            // The comparison is null-aware: two nulls match, and a null on one side only fails,
            // for both the network type and the subtype.
            if ((networkType == null) ? (other.getNetworkType() == null) : networkType.equals(other.getNetworkType())) {
                final AbstractNetworkConnectionInfo.MobileSubtype mobileSubtype = this.mobileSubtype;
                if (mobileSubtype == null) {
                    if (other.getMobileSubtype() == null) {
                        return true;
                    }
                }
                else if (mobileSubtype.equals(other.getMobileSubtype())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        final AbstractNetworkConnectionInfo.NetworkType networkType = this.networkType;
        int hashCode = 0;
        int hashCode2;
        if (networkType == null) {
            hashCode2 = 0;
        }
        else {
            hashCode2 = networkType.hashCode();
        }
        // Both fields feed the hash, so equal pairs get equal hashes. With both fields null, the
        // result is (0 ^ 0xF4243) * 1000003 ^ 0. Int multiplication wraps on overflow, which keeps
        // the result a valid hash.
        final int n = (hashCode2 ^ 0xF4243) * 1000003;
        final AbstractNetworkConnectionInfo.MobileSubtype mobileSubtype = this.mobileSubtype;
        if (mobileSubtype != null) {
            hashCode = mobileSubtype.hashCode();
        }
        return n ^ hashCode;
    }
    
    @Override
    public final String toString() {
        // StringBuilder appends null as "null", so with both fields unset this yields
        // NetworkConnectionInfo{networkType=null, mobileSubtype=null}.
        final StringBuilder append = new StringBuilder().append("NetworkConnectionInfo{networkType=").append(this.networkType).append(", mobileSubtype=");
        AbstractNetworkConnectionInfo.MobileSubtype mobileSubtype;
        mobileSubtype = this.mobileSubtype;
        return append.append(mobileSubtype).append("}").toString();
    }
}
