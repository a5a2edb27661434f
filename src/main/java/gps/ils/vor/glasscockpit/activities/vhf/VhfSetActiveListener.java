/*
 * A button callback that sends the row's VhfStation to the radio as the active frequency by
 * passing true to GarminRadioController.sendRadioCommand. The VhfList passed with it is reached
 * through the holder's adapter and that adapter's click listener.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.externaldata.GarminRadioController;
import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

// Instantiated in VhfViewHolder.
// Sets active frequency to VHF radio.
//
public final class VhfSetActiveListener implements ActionCallback2 {
    final VhfViewHolder viewHolder;
    final VhfListAdapter adapter;

    public VhfSetActiveListener(VhfViewHolder viewHolder, VhfListAdapter adapter) {
        super();
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onAction() {
        VhfListAdapter listAdapter = viewHolder.adapter;
        ItemClickCallback clickCallback = VhfListAdapter.getClickListener(listAdapter);
        // viewHolder.item must already be bound to a row whose data is a VhfStation.
        VhfStation station = (VhfStation) viewHolder.item.data;
        // The cast requires the adapter's click listener to be a VhfListItemClickListener; any
        // other type throws ClassCastException.
        VhfList list = ((VhfListItemClickListener) clickCallback).vhfList;
        new GarminRadioController().sendRadioCommand(list, station, true);
    }
}
