/*
 * Title-bar handler for a ColorPickerDialog: back only dismisses the dialog and swallows any
 * exception from that, while the right button calls ColorPickerDialog.notifyAndDismiss.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class DismissListener
implements TitleBarActions {
    final ColorPickerDialog owner;

    public DismissListener(ColorPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onBackClick() {
        try {
            this.owner.dismiss();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    @Override
    public final void onRightClick() {
        ColorPickerDialog.notifyAndDismiss(this.owner);
    }
}
