/*
 * A button callback that sends the row's VhfStation to the radio as the standby frequency by
 * passing false to GarminRadioController.sendRadioCommand. The VhfList passed with it is found
 * through the holder's adapter and its click listener.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.externaldata.GarminRadioController;
import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

// Instantiated in VhfViewHolder.
// Sets standby frequency to VHF radio.
//
public final class VhfSetStandbyListener implements ActionCallback2 {
    final VhfViewHolder viewHolder;
    final VhfListAdapter adapter;

    public VhfSetStandbyListener(VhfViewHolder viewHolder, VhfListAdapter adapter) {
        super();
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onAction() {
        VhfListAdapter listAdapter = viewHolder.adapter;
        ItemClickCallback clickCallback = VhfListAdapter.getClickListener(listAdapter);
        // The bound item's data must be a VhfStation, otherwise the cast throws.
        VhfStation station = (VhfStation) viewHolder.item.data;
        // Works only when the adapter's click listener is a VhfListItemClickListener, which holds
        // the list.
        VhfList list = ((VhfListItemClickListener) clickCallback).vhfList;
        new GarminRadioController().sendRadioCommand(list, station, false);
    }
}
