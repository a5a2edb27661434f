package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class DialogActionListener2 implements TitleBarActions {
    final TerrainColorsDialog owner;

    public DialogActionListener2(TerrainColorsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onBackClick() {
        // Back closes without saving, and a dismiss failure is ignored.
        try {
            owner.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onRightClick() {
        // The right title-bar button saves and then closes.
        TerrainColorsDialog.saveAndDismiss(owner);
    }
}
