/*
 * Holds a token string, its expiration timestamp and a response code, with value-based equals,
 * hashCode and toString over all three. equals accepts any AbstractTokenResult and reads the other
 * side through its getters, so different implementations with the same values compare equal. The
 * nested Builder exposes the same three fields for direct assignment and passes them to the
 * constructor in build().
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TokenResult extends AbstractTokenResult {

      public final String token;
      public final long tokenExpirationTimestamp;
      public final ResponseCode responseCode;

      public TokenResult(String token, long tokenExpirationTimestamp, ResponseCode responseCode) {
            this.token = token;
            this.tokenExpirationTimestamp = tokenExpirationTimestamp;
            this.responseCode = responseCode;
      }

      @Nullable
      @Override
      public final String getToken() {
            return token;
      }

      @NonNull
      @Override
      public final long getTokenExpirationTimestamp() {
            return tokenExpirationTimestamp;
      }

      @Nullable
      @Override
      public final ResponseCode getResponseCode() {
            return responseCode;
      }

      @Override
      public final boolean equals(Object o) {
            if (o == this) {
                  return true;
            }
            if (o instanceof AbstractTokenResult) {
                  AbstractTokenResult that = (AbstractTokenResult) o;
                  // A null token or response code matches only a null on the other side; the
                  // timestamp must be exactly equal.
                  return ((this.token == null) ? (that.getToken() == null)
                      : this.token.equals(that.getToken()))
                      && this.tokenExpirationTimestamp == that.getTokenExpirationTimestamp()
                      && ((this.responseCode == null) ? (that.getResponseCode() == null)
                      : this.responseCode.equals(that.getResponseCode()));
            }
            return false;
      }

      @Override
      public final int hashCode() {
            int h = 1;
            h *= 1000003;
            h ^= (token == null) ? 0 : token.hashCode();
            h *= 1000003;
            // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves, the same
            // as Long.hashCode; 0x100000001 folds to 0.
            h ^= (int) ((tokenExpirationTimestamp >>> 32) ^ tokenExpirationTimestamp);
            h *= 1000003;
            h ^= (responseCode == null) ? 0 : responseCode.hashCode();
            return h;
      }

      @Override
      public final String toString() {
            return "TokenResult{"
                + "token="
                + token
                + ", tokenExpirationTimestamp="
                + tokenExpirationTimestamp
                + ", responseCode="
                + responseCode
                + "}";
      }

      public static final class Builder extends AbstractTokenResult.Builder {
            public String token;
            public Long tokenExpirationTimestamp;
            public ResponseCode responseCode;

            /**
             * The timestamp field is a Long that is unboxed for the constructor, so building while
             * it is null throws NullPointerException.
             */
            public final TokenResult build() {
                  String missing = "";
                  if (missing.isEmpty()) {
                        return new TokenResult(
                            token, tokenExpirationTimestamp, responseCode);
                  }
                  Failures.fail("Missing required properties:" + missing);
                  return null;
            }
      }
}
