/*
 * Runs one action of a ColorPickerDialog, chosen by an integer code, when posted as a Runnable.
 * Code 0 dismisses the owner and ignores any exception; codes 1, 2 and 3 all call applyRgbEdits; 4
 * applies the alpha edit.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class DialogActionRunnable implements Runnable {

    public final int action;
    public final ColorPickerDialog owner;

    public DialogActionRunnable(ColorPickerDialog colorPickerDialog, int action) {
        this.action = action;
        this.owner = colorPickerDialog;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                try {
                    this.owner.dismiss();
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                this.owner.applyRgbEdits();
                return;
            case 2:
                this.owner.applyRgbEdits();
                return;
            case 3:
                this.owner.applyRgbEdits();
                return;
            case 4:
                ColorPickerDialog.applyAlphaEdit(this.owner);
                return;
            // Every code outside 0 to 4, negatives included, lands here and applies the hex input.
            default:
                ColorPickerDialog.applyHexInput(this.owner);
                return;
        }
    }
}
