/*
 * Finishes the query screen on the system back gesture, leaving the caller with a cancelled
 * result. The callback is enabled from construction.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import androidx.activity.OnBackPressedCallback;

public final class NotamQueryCreatorBackCallback extends OnBackPressedCallback
{
	final NotamQueryCreator owner;
	public NotamQueryCreatorBackCallback(NotamQueryCreator owner) {
		super(true);
		this.owner=owner;
	}

	@Override
	public void handleOnBackPressed() {
		owner.finish();
	}
}
