/*
 * Removes an arm row from its adapter when the row's delete view is clicked.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

public final class RowDeleteListener implements View.OnClickListener {
    final ArmRowViewHolder holder;
    final ArmEditAdapter adapter;

    public RowDeleteListener(ArmRowViewHolder aircraftViewHolder2, ArmEditAdapter armEditAdapter) {
        this.holder = aircraftViewHolder2;
        this.adapter = armEditAdapter;
    }

    public final void onClick(View view) {
        ArmRowViewHolder aircraftViewHolder2 = this.holder;
        // Uses the holder's current adapter position, so the removed item matches the row even
        // after earlier moves.
        aircraftViewHolder2.adapter.removeItem(aircraftViewHolder2.getAdapterPosition());
    }
}
