/*
 * Serves two callbacks for a WindForecastDialog. Availability comes from the
 * GeoMap.RainfallRadarSet.isEnabled preference and is false when the preference is unset. When GL
 * is ready, the wind grid settings it receives are passed to the dialog's static notifySettings.
 */
package gps.ils.vor.glasscockpit.dialogs;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import gps.ils.vor.glasscockpit.views.AvailabilityCheck;
import gps.ils.vor.glasscockpit.views.GlReadyListener;

public final class RainfallRadarListener implements GlReadyListener, AvailabilityCheck {

    public final WindForecastDialog owner;

    public RainfallRadarListener(WindForecastDialog windForecastDialog) {
        this.owner = windForecastDialog;
    }

    @Override
    public boolean isAvailable() {
        return PreferenceManager.getDefaultSharedPreferences(owner.getContext()).getBoolean("GeoMap.RainfallRadarSet.isEnabled", false);
    }

    @Override
    public void onGlReady(WindGridSettings windGridSettings) {
        WindForecastDialog.notifySettings(this.owner, windGridSettings);
    }
}
