package gps.ils.vor.glasscockpit.activities;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.activities.navitem.NavSettings;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.PositionInfoListener;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * Forwards position-info dialog actions to the owning FIFActivity; holds no state of its own
 * beyond that reference.
 */
public final class FifActivityListener implements PositionInfoListener
{
    final FIFActivity m;

    public FifActivityListener(FIFActivity m1) {
        m = m1;
    }

    public final void addNavItem(int type, String s) {
        NavSettings settings = new NavSettings(m);
        settings.showItemAt(type, m, s);
        m.openNavItemList(settings);
    }

    public final void showMessage(String kml) {
        m.openVhfList(kml);
    }

    public final void centerOnGps() {
        FIFActivity fifActivity = m;
        // Without a current position the search would centre on stale coordinates, so the user
        // gets a no-fix toast instead.
        if (FIFActivity.getNavEngine(fifActivity).hasCurrentPosition())
        {
            FIFActivity fifActivity1 = m;
            float currLatitude = NavigationState.currLatitude;
            float currLongitude = NavigationState.currLongitude;
            SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(fifActivity1);
            float radius = NavigationState.readMaxNearestDistance(s);
            // Converts the stored nearest-distance setting to metres at 1851 per unit, so a
            // setting of 10 searches within 18510 m of the current fix.
            fifActivity1.searchAirportsVhf(currLatitude, currLongitude, 1851F
                * radius, true);
        } else
        {
            InfoDialogManager.showToastResource(m, R.string.dialogs_noGPSFix, 1);
        }
    }

    public final void refreshAll() {
        FIFActivity.updatePositionInfo(m);
        // the airspaces page is scanned again, with the filter as saved now
        m.scanPositionAirspaces();
    }

    public final void refreshDisplay() {
        m.showCurrentPosition();
    }

    public final void showSearchResult(String s) {
        FIFActivity fifActivity = m;
        NavItem nativeItem = new NavItem();
        // A string that does not parse leaves the map untouched; no error is shown.
        if (nativeItem.parseLine(s))
        {
            double d1 = nativeItem.latitude;
            double d2 = nativeItem.longitude;
            // Narrowed to float because showPosition takes float coordinates, which drops
            // precision below roughly a metre.
            float f1 = (float)d1;
            float f2 = (float)d2;
            String s1 = nativeItem.name;
            fifActivity.showPosition(f1, f2, s1, false);
        }
    }

    public final void refreshMaps() {
        GlScreenRenderer glScreenRenderer = FIFActivity.getRenderer(m);
        // Both map layers are refreshed before the render request so the next frame draws the
        // updated data.
        glScreenRenderer.geoMap.loadGlideRangeSettings();
        glScreenRenderer.terrainMap.reloadGlideRange();
        GlScreenRenderer.requestRenderIfDirty();
    }

    public final void resetNavigation() {
        // Reloads NAV1 before resetting the route engine, so route state restarts from the freshly
        // selected navigation source.
        FIFActivity.getNavEngine(m).loadSelectedNav1(true);
        FIFActivity.getNavEngine(m).routeNavEngine.resetLegCapture();
    }

    public final void pickAircraft() {
        Intent intent = new Intent(m, AircraftList.class);
        intent.putExtra("SelectItemPossible", true);
        // The result comes back to FIFActivity under request code 10146 with the chosen aircraft.
        m.startActivityForResult(intent, FIFActivity.AIRCRAFT_LIST_POSITION_INFO);
    }
}
