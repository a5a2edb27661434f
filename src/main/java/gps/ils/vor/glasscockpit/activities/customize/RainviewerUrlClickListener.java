/*
 * On a click, opens the Rainviewer address held in the screen_RainviewerUrl string resource
 * through FIFActivity.openUrl, using the hosting pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

public final class RainviewerUrlClickListener implements View.OnClickListener {
	final WeatherCustomizeFragment owner;

	public RainviewerUrlClickListener(WeatherCustomizeFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		ScreenCustomizePager activity = (ScreenCustomizePager)owner.requireActivity();
		FIFActivity.openUrl(activity, owner.getString(R.string.screen_RainviewerUrl));
	}
}
