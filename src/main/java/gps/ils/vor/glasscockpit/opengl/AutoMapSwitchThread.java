/*
 * Runs one map switch on its own thread, holding the switcher's in-thread flag for the whole run
 * and choosing the continent map when everything is covered, a normal switch otherwise.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.util.Log;

public final class AutoMapSwitchThread extends Thread {
	final boolean allCovered;
	final AutoMapSwitcher switcher;
	final WindGridTile snap;

	public AutoMapSwitchThread(final AutoMapSwitcher switcher,
			final boolean allCovered, final WindGridTile snap) {
		this.switcher = switcher;
		this.allCovered = allCovered;
		this.snap = snap;
	}

	@Override
	public final void run() {
		AutoMapSwitcher.setIsInThread(this.switcher, true);
		try {
			if (this.allCovered) {
				AutoMapSwitcher.switchToContinentMap(this.switcher, snap);
			} else {
				AutoMapSwitcher.switchMap(this.switcher, snap);
			}
		} catch (final Exception e) {
			Log.e("AutoMapSwitch", "evaluate() error " + e.getMessage());
		} finally {
			// Cleared in finally so an exception during the switch does not leave the flag set.
			AutoMapSwitcher.setIsInThread(this.switcher, false);
		}
	}
}
