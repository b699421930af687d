package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {
  public final int kind;

  public final Object target;

  /**
   * kind 0 dispatches to BackHandler.handleBack, and any other kind runs target as a Runnable, so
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
        ((BackHandler) target).handleBack();
        return;
    }
    ((Runnable) target).run();
  }
}
