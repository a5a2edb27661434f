/*
 * Serves three weather-overlay callbacks for a customize fragment, casting screen to a different
 * fragment type in each. The availability check reports rainfallSet.isEnabled. The GL-ready
 * callback starts the wind info refresh when the wind grid is enabled. A range change sets the
 * wind grid mode and starts the wind repository. Each cast throws ClassCastException if screen is
 * not that fragment type.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.views.AvailabilityCheck;
import gps.ils.vor.glasscockpit.views.GlReadyListener;

public final class WeatherOverlayListener implements AvailabilityCheck, GlReadyListener, RangeListener {

public final BaseCustomizeFragment screen;

public WeatherOverlayListener(BaseCustomizeFragment screen){
	this.screen=screen;
}

@Override
public boolean isAvailable() {
	return (((ScreenCustomizePager)((WeatherCustomizeFragment)screen).requireActivity()).rainfallSet.isEnabled);
}

@Override
public void onGlReady(WindGridSettings windGridSettings) {
	WeatherCustomizeFragment frag = (WeatherCustomizeFragment) screen;
	if (windGridSettings.isEnabled) {
		frag.startWindInfoRefresh();
	}
}

@Override
public void onRangeChanged(int which, int value) {
	WeatherTerrainFragment frag = (WeatherTerrainFragment) screen;
	// which 0 gives mode 0 and disables the grid; any other value gives mode 1 and enables it.
	// value is not used.
	int mode = which == 0 ? 0 : 1;
	WindGridSettings set = ((ScreenCustomizePager) frag.requireActivity()).windGridSet;
	set.mode=mode;
	set.isEnabled=mode != 0;
	if (mode != 0) {
		// Only enabling starts the repository and requests a manifest check; disabling leaves it
		// running.
		WindRepository manager = WindRepository.getInstance((ScreenCustomizePager) frag.requireActivity());
		manager.onForegroundChanged(true);
		manager.start();
		manager.requestManifestCheck();
	}
	// The button label is updated after the settings change, so it shows the new mode.
	frag.updateForecastModeButton();
}
}
