/*
 * Fixed corner radius for shapes, clamped to half the bounds' shorter side, with equality and
 * hashing based only on the radius.
 */
package unnamed;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class RoundedCornerSize implements CornerSize
{
    public final float radius;

    public RoundedCornerSize(float radius)
    {
        this.radius = radius;
    }

    @Override
    public final float getCornerSize(@NonNull RectF valueBounds)
    {
        // Half the shorter side is the largest radius that fits; bounds of 100x40 with a radius of
        // 30 yield min(30, 20) = 20.
        float maxCornerRadius = Math.min(valueBounds.width() / 2.0F, valueBounds.height() / 2.0F);
        return Math.min(radius, maxCornerRadius);
    }

    @Override
    public final boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }
        else if (!(object instanceof RoundedCornerSize))
        {
            return false;
        }
        else
        {
            RoundedCornerSize other = (RoundedCornerSize)object;
            return radius == other.radius;
        }
    }

    @Override
    public final int hashCode()
    {
        // The hash comes from the boxed radius alone, so it is consistent with the radius
        // comparison in equals.
        Object[] hashObs = new Object[]{radius};
        return Arrays.hashCode(hashObs);
    }
}
