/*
 * Maps the two title-bar buttons of TerrainColorsDialog onto close-without-saving and
 * saveAndDismiss; the listener keeps only the dialog reference.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class TerrainTitleBarListener implements TitleBarActions {
    final TerrainColorsDialog owner;

    public TerrainTitleBarListener(TerrainColorsDialog owner) {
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
