/*
 * Immutable value holding an installation token with its expiration and creation timestamps,
 * giving value-based equals, hashCode and toString.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class InstallationTokenResult extends TokenResult {

    public final String a;

    public final long b;

    public final long c;

    public InstallationTokenResult(String token, long expirationTimestamp, long creationTimestamp) {
        this.a = token;
        this.b = expirationTimestamp;
        this.c = creationTimestamp;
    }

    @Override
    @NonNull
    public final String a() {
        return this.a;
    }

    /**
     * b() returns the creation time held in field c, and c() returns the expiration held in field
     * b.
     */
    @Override
    @NonNull
    public final long b() {
        return this.c;
    }

    @Override
    @NonNull
    public final long c() {
        return this.b;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TokenResult) {
            TokenResult other = (TokenResult) obj;
            // Accepts any TokenResult and reads it through accessors, so field b is matched with
            // other.c() and field c with other.b(); both compare expiration with expiration and
            // creation with creation.
            return this.a.equals(other.a()) && this.b == other.c() && this.c == other.b();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long j = this.b;
        long j2 = this.c;
        // Folds each long into an int by XOR of its high and low 32 bits, then mixes token,
        // expiration and creation in that order using 1000003.
        return ((((this.a.hashCode() ^ 1000003) * 1000003) ^ ((int) (j ^ (j >>> 32)))) * 1000003) ^ ((int) (j2 ^ (j2 >>> 32)));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("InstallationTokenResult{token=");
        sb.append(this.a);
        sb.append(", tokenExpirationTimestamp=");
        sb.append(this.b);
        sb.append(", tokenCreationTimestamp=");
        return ArgsUtil.appendLongTail(sb, this.c, "}");
    }
}
