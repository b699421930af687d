/*
 * Holds two byte arrays and exposes them through the ByteArrayPair accessors. Equality, hashing
 * and toString are based on array contents rather than array identity. Two instances built from
 * distinct arrays with the same bytes are therefore equal and share a hash code.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Represents a pair of byte arrays.
 */
public final class ExperimentIds extends ByteArrayPair {
      public final byte[] clearBlob;
      public final byte[] encryptedBlob;

      public ExperimentIds(byte[] clearBlob, byte[] encryptedBlob) {
            this.clearBlob = clearBlob;
            this.encryptedBlob = encryptedBlob;
      }

      /**
       * Returns the clear blob.
       */
      @Nullable
      @Override
      public final byte[] keyBytes() {
            return clearBlob;
      }

      /**
       * Returns the encrypted blob.
       */
      @Nullable
      @Override
      public final byte[] valueBytes() {
            return encryptedBlob;
      }

      @Override
      public final boolean equals(Object obj) {
            if (obj == this) {
                  return true;
            }
            // Any ByteArrayPair can compare equal, not only this class; other implementations are
            // read through keyBytes and valueBytes.
            if (!(obj instanceof ByteArrayPair)) {
                  return false;
            }
            ByteArrayPair that = (ByteArrayPair) obj;
            byte[] thatClearBlob = (that instanceof ExperimentIds) ? (((ExperimentIds) that).clearBlob) : that.keyBytes();
            // Arrays.equals treats two null arrays as equal, and a null array against a non-null
            // one as unequal.
            if (!Arrays.equals(clearBlob, thatClearBlob)) {
                  return false;
            }
            byte[] thatEncryptedBlob = (that instanceof ExperimentIds) ? (((ExperimentIds) that).encryptedBlob) : that.valueBytes();
            if (!Arrays.equals(encryptedBlob, thatEncryptedBlob)) {
                  return false;
            }
            return true;
      }

      @Override
      public final int hashCode() {
            int h = 1;
            // Multiplying by 1000003 before each XOR makes the result depend on field order, so
            // swapping the two arrays usually changes the hash; a null array contributes
            // Arrays.hashCode(null), which is 0.
            h *= 1000003;
            h ^= Arrays.hashCode(clearBlob);
            h *= 1000003;
            h ^= Arrays.hashCode(encryptedBlob);
            return h;
      }

      @Override
      public final String toString() {
            return "ExperimentIds{"
                  + "clearBlob="
                  + Arrays.toString(clearBlob)
                  + ", encryptedBlob="
                  + Arrays.toString(encryptedBlob)
                  + "}";
      }
}
