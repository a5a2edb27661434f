/*
 * On click, calls CustomizeValuesFragment.toggleSelectedSlot with -1 for the owning fragment. The
 * clicked view itself is not read.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class ResetClickListener implements View.OnClickListener {
    final CustomizeValuesFragment owner;

    public ResetClickListener(CustomizeValuesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        CustomizeValuesFragment.toggleSelectedSlot(owner, -1);
    }
}
