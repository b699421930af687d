/*
 * Holds a backend reply's status together with how many milliseconds to wait before the next
 * request. Both values are fixed at construction. Equality accepts any AbstractBackendResponse and
 * compares it through its getters rather than its fields.
 */
package unnamed;

public final class BackendResponse extends AbstractBackendResponse {
    public final AbstractBackendResponse.Status status;
    public final long nextRequestWaitMillis;

    public BackendResponse(final AbstractBackendResponse.Status status, final long nextRequestWaitMillis) {
        this.status = status;
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    @Override
    public final long getNextRequestWaitMillis() {
        return this.nextRequestWaitMillis;
    }

    @Override
    public final AbstractBackendResponse.Status getStatus() {
        return this.status;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        boolean b = false;
        if (!(o instanceof AbstractBackendResponse)) {
            return false;
        }
        final AbstractBackendResponse other = (AbstractBackendResponse) o;
        // Both parts must match. status must be non-null here and in hashCode, since both call
        // methods on it.
        if (this.status.equals(other.getStatus()) && this.nextRequestWaitMillis == other.getNextRequestWaitMillis()) {
            b = true;
        }
        return b;
    }

    @Override
    public final int hashCode() {
        // The 64-bit wait is folded to 32 bits by XORing its high half into its low half, then
        // mixed with the status hash. For example, 1000 ms has a zero high half, so it folds to
        // 1000.
        return ((0xF4243 ^ this.status.hashCode()) * 1000003 ^ (int) (this.nextRequestWaitMillis >>> 32 ^ this.nextRequestWaitMillis));
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("BackendResponse{status=");
        sb.append(this.status);
        sb.append(", nextRequestWaitMillis=");
        sb.append(this.nextRequestWaitMillis);
        sb.append("}");
        return sb.toString();
    }
}
