package unnamed;

import android.widget.Checkable;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * A checkable widget that reports its ID and accepts an internal checked-state listener.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CheckableWidget<T extends CheckableWidget<T>> extends Checkable {
  /**
   * Listener type for changes of the checked state.
   */
  interface OnCheckedChangeListener<T> {}

  /**
   * Gets the associated ID of this CheckableWidget.
   */
  @IdRes
  int getId();

  /**
   * Sets the internal listener for changes of the checked state.
   */
  void setInternalOnCheckedChangeListener(
      @Nullable CheckableWidget.OnCheckedChangeListener<T> listener);
}
