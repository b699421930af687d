package unnamed;

import android.widget.CompoundButton;

import jp.co.seldevex.dnpiv.view.ScreenEffectSettingMenuView;

/**
 * The "rotate the screen" box of the screen effect menu: 2 lets the screen follow the device,
 * 1 keeps it fixed; the menu's views are updated to match.
 */
public final class RotateScreenCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ScreenEffectSettingMenuView view;

    public RotateScreenCheckListener(ScreenEffectSettingMenuView view) {
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ReaderSettings.INSTANCE.screenRotation = isChecked ? 2 : 1;
        view.updateOrientationViews();
    }
}
