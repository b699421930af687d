/*
 * Immutable value holding a name, a code and a numeric address, returned by the overridden
 * accessors c(), b() and a(). equals accepts any un.e.d.a.b.c and compares through those
 * accessors, and hashCode mixes the same three values.
 */
package unnamed;

import androidx.annotation.NonNull;

/*
 * Value object holding a signal's name, code and address.
 */
public final class Signal extends un.e.d.a.b.c {
    @Override
    @NonNull
    public final String c() {
        return name;
    }

    @Override
    @NonNull
    public final String b() {
        return code;
    }

    @Override
    @NonNull
    public final long a() {
        return address;
    }

    public Signal(String name, String code, long address) {
        this.name = name;
        this.code = code;
        this.address = address;
    }

    public final String name;
    public final String code;
    public final long address;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any implementation of un.e.d.a.b.c can equal a Signal if its accessors return matching
        // values. A null name or code here would throw.
        if (!(o instanceof un.e.d.a.b.c)) {
            return false;
        }
        un.e.d.a.b.c that = (un.e.d.a.b.c) o;
        return (this.name.equals(that.c()))
                && (this.code.equals(that.b()))
                && (this.address == that.a());
    }

    @Override
    public int hashCode() {
        // Multiply-then-xor with the constant 1000003 over name, code and address, in that order,
        // so fields that are equal in equals give equal hashes.
        int h = 1;
        h *= 1000003;
        h ^= this.name.hashCode();
        h *= 1000003;
        h ^= this.code.hashCode();
        h *= 1000003;
        // Folds the 64-bit address into an int by xoring its high and low halves, the same result
        // as Long.hashCode.
        h ^= (int) ((address >>> 32) ^ address);
        return h;
    }

    @Override
    public String toString() {
        return "Signal{"
                + "name=" + name + ", "
                + "code=" + code + ", "
                + "address=" + address
                + "}";
    }
}
