package unnamed;

import android.window.OnBackInvokedCallback;
import com.google.android.material.motion.MaterialBackHandler;

public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {
  public final int kind;

  public final Object target;

  /**
   * kind 0 dispatches to MaterialBackHandler.handleBackInvoked, and any other kind runs target as a Runnable, so
   * target must match kind.
   */
  public BackInvokedCallbackAdapter(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onBackInvoked() {
    int kind = this.kind;
    Object target = this.target;
    switch (kind) {
      case 0:
        ((MaterialBackHandler) target).handleBackInvoked();
        return;
    }
    ((Runnable) target).run();
  }
}
