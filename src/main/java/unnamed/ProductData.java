/*
 * Value holder for a nullable product id, with equality and hashing based on that id.
 */
package unnamed;

import androidx.annotation.Nullable;

public final class ProductData {

    @Nullable
    public final Integer productId;

    public ProductData(@Nullable Integer num) {
        this.productId = num;
    }

    @Nullable
    public final Integer getProductId() {
        return this.productId;
    }

    public final String toString() {
        return "ProductData{productId=" + this.productId + "}";
    }

    /**
     * Two instances are equal when both ids are null or when the ids are equal.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ProductData)) {
            return false;
        }
        Integer num = this.productId;
        Integer productId2 = ((ProductData) obj).getProductId();
        if (num != null) {
            return num.equals(productId2);
        }
        return productId2 == null;
    }

    /**
     * A null id hashes to 1000003; otherwise 1000003 is XORed with the id's hash, so id 1 gives
     * 1000002.
     */
    public final int hashCode() {
        return (1 * 1000003) ^ (this.productId == null ? 0 : this.productId.hashCode());
    }
}
