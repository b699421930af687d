/*
 * Value object wrapping a non-null encoding name; equality, hash and text form all depend on that
 * name alone.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Encoding {
    public final String name;

    public Encoding(@NonNull String str) {
        // A null name goes to Preconditions2.fail; if that returns, throw null raises a
        // NullPointerException, so no Encoding is built with a null name.
        if (str != null) {
            this.name = str;
        } else {
            Preconditions2.fail("name is null");
            throw null;
        }
    }

    @Override // java.lang.Object
    public final boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (!(obj instanceof Encoding)) {
                return false;
            }
            if (!this.name.equals(((Encoding) obj).name)) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // XOR with a constant keeps equal names giving equal hashes, matching equals.
        return this.name.hashCode() ^ 1000003;
    }

    @Override // java.lang.Object
    @NonNull
    public final String toString() {
        return SqlBuilder.appendAll(new StringBuilder("Encoding{name=\""), this.name, "\"}");
    }
}
