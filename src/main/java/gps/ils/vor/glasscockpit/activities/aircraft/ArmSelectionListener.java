/*
 * Adds the weight item chosen in a selection dialog to the arm editor's list, then hides the
 * keyboard.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import aircraft.WeightItem;
import gps.ils.vor.glasscockpit.dialogs.SelectionCallback;

/**
 * Passes the selected item to the adapter
 */
public final class ArmSelectionListener implements SelectionCallback
{
    final ArmEdit edit;

    public ArmSelectionListener(ArmEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public void onSelected(WeightItem item)
    {
        ArmEdit.getAdapter(edit).addItem(item);
        edit.hideKeyboard();
    }
}
