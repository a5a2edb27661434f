/*
 * Closes the NOTAM filter screen when the system back gesture arrives. The callback is enabled as
 * soon as it is created, so it handles back presses without a separate enable call.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import androidx.activity.OnBackPressedCallback;

public final class NotamFilterBackCallback extends OnBackPressedCallback
{
	final NotamFilterActivity owner;
	public NotamFilterBackCallback(NotamFilterActivity owner) {
		super(true);
		this.owner=owner;
	}

	@Override
	public void handleOnBackPressed() {
		owner.finish();
	}
}
