/*
 * Handles a click on an arm row by calling ArmEdit.showArmItemDialog with the row's adapter
 * position.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

public final class RowClickListener implements View.OnClickListener {
    final ArmRowViewHolder holder;
    final ArmEditAdapter adapter;

    public RowClickListener(ArmRowViewHolder aircraftViewHolder2, ArmEditAdapter armEditAdapter) {
        this.holder = aircraftViewHolder2;
        this.adapter = armEditAdapter;
    }

    public final void onClick(View view) {
        int position = holder.getAdapterPosition();
        // Position -1 means the row is not bound to an item at the moment; such clicks are
        // ignored, as they are when no listener is set.
        boolean ignored = position == -1 || ArmEditAdapter.getClickListener(holder.adapter) == null;
        if (!ignored) {
            // The listener is cast to ArmEditListener to reach its ArmEdit.
            ArmEdit armEdit = ((ArmEditListener) ArmEditAdapter.getClickListener(holder.adapter)).edit;
            ArmEdit.showArmItemDialog(armEdit, position);
        }
    }
}
