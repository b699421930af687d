/*
 * Holds five untyped values, four starting as empty strings and the fifth as PriceType.FREE.
 */
package unnamed;

public final class ProviderFactory {

    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;

    public ProviderFactory() {
        first = "";
        second = "";
        third = "";
        fourth = "";
        fifth = PriceType.FREE;
    }
}
