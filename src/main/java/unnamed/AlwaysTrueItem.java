/*
 * Indicator spec that always reports enabled and hands back itself as its value.
 */
package unnamed;

public final class AlwaysTrueItem extends StaticIndicatorSpec implements EnabledGetter {
   @Override
   public final boolean isEnabled() {
      return true;
   }

   @Override
   public final AlwaysTrueItem get() {
      return this;
   }
}
