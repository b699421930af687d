package unnamed;

/**
 * Price kinds whose code and value both hold the constructor argument.
 */
public enum PriceType {
    PURCHASE(0),
    FREE(1);
    
    public final int code;
    public final int value;

    PriceType(int i) {
        this.code = i;
        this.value = i;
    }
}
