/*
 * Target that accepts a Material ShapeAppearanceModel, which must not be null.
 */
package unnamed;

import com.google.android.material.shape.ShapeAppearanceModel;

import androidx.annotation.NonNull;

public interface ShapeAppearanceTarget {
  void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel);
}
