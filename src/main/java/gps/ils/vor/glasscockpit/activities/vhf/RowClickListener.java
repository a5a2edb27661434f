/*
 * Click handler for a VHF station row that toggles the adapter's radio-set buttons. It goes
 * through the view holder's adapter, not the adapter passed in.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.view.View;

public final class RowClickListener implements View.OnClickListener {
    final VhfViewHolder viewHolder;
    final VhfListAdapter adapter;

    public RowClickListener(VhfViewHolder viewHolder, VhfListAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        VhfListAdapter.toggleRadioSetButtons(viewHolder.adapter);
    }
}
