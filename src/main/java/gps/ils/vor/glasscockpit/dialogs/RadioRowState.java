/*
 * Mutable state for one row of a ValueDialog: radio order, checkbox state and two text values.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class RadioRowState {
    final ValueDialog valueDialog;
    /**
     * -1 means no order has been set yet.
     */
    public int radioOrder = -1;
    public boolean checkBoxChecked = false;
    public String value1 = "";
    public String value2 = "";
    public RadioRowState(ValueDialog dialogInstance) {
        this.valueDialog = dialogInstance;
    }
}
