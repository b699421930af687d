/*
 * isStatic always returns false, overriding IndicatorSpecBase with a fixed answer.
 */
package unnamed;

public class StaticIndicatorSpec extends IndicatorSpecBase {
    @Override
    public final boolean isStatic() {
        return false;
    }
}
