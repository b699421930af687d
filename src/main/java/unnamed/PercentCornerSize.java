/*
 * Corner size given as a fraction of the shorter side of a shape's bounds. Two instances are equal
 * when their fractions compare equal, and the hash is built from that fraction.
 */
package unnamed;

import com.google.android.material.shape.CornerSize;

import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import java.util.Arrays;

public final class PercentCornerSize implements CornerSize {
   public final float percent;

   public PercentCornerSize(@FloatRange(from = 0.0D,to = 1.0D) float percent) {
      this.percent = percent;
   }

   @Override
   public final float getCornerSize(@NonNull RectF bounds) {
      // For bounds of 200 by 100 and a percent of 0.25, the corner size is 100 * 0.25 = 25.
      return Math.min(bounds.width(), bounds.height()) * this.percent;
   }

   @Override
   public final boolean equals(Object paramObject) {
      if (this == paramObject) {
         return true;
      } else if (!(paramObject instanceof PercentCornerSize)) {
         return false;
      } else {
         PercentCornerSize other = (PercentCornerSize)paramObject;
         return this.percent == other.percent;
      }
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(new Object[]{Float.valueOf(this.percent)});
   }
}
