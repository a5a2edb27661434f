/*
 * Redraws the cockpit when the airspace use plans change: AupHelper calls onChanged, which calls
 * refresh(false) on FIFActivity's renderer, reached through its static accessor.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.data.aup.AupListener;

public final class AupChangeListener implements AupListener {

    final FIFActivity fifActivity;

    public AupChangeListener(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }

    @Override
	public final void onChanged() {
		// The renderer may be null, and then nothing is refreshed.
		if (FIFActivity.getRenderer(fifActivity) != null)
			FIFActivity.getRenderer(fifActivity).refresh(false);
    }

}
