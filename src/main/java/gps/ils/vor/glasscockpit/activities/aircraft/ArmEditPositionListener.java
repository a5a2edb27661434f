package gps.ils.vor.glasscockpit.activities.aircraft;

import aircraft.WeightItem;
import gps.ils.vor.glasscockpit.dialogs.SelectionCallback;

/**
 * Listens for selection from list to edit the position given by index
 */
public final class ArmEditPositionListener implements SelectionCallback
{
    final ArmEdit edit;
    final int position;

    public ArmEditPositionListener(ArmEdit edit, int position)
    {
        this.edit = edit;
        this.position = position;
    }

    @Override
    public void onSelected(WeightItem item)
    {
        // Replaces the item at the position captured when this listener was created.
        ArmEdit.getAdapter(edit).setItem(position, item);
        edit.hideKeyboard();
    }
}
