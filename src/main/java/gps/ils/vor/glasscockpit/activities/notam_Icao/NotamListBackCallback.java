/*
 * Finishes the NOTAM list screen on the system back gesture. The callback is enabled from
 * construction.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import androidx.activity.OnBackPressedCallback;

public final class NotamListBackCallback extends OnBackPressedCallback
{
	final NotamList owner;
	public NotamListBackCallback(NotamList owner) {
		super(true);
		this.owner=owner;
	}

	@Override
	public void handleOnBackPressed() {
		owner.finish();
	}
}
