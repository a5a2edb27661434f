/*
 * Relays requests from the position info dialog to the FIFActivity it was built with, so each
 * callback becomes one or a few calls on that activity, its navigation engine or its screen
 * renderer. Some callbacks open other screens: the navigation item list positioned at a given
 * item, the VHF list for an ICAO code, or the aircraft list in selection mode, whose result
 * returns to the activity under AIRCRAFT_LIST_POSITION_INFO. Others refresh the position display
 * or airspaces, reload the glide range on both maps, or reset navigation.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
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

public final class FifActivityListener implements PositionInfoListener
{
    final FIFActivity activity;

    public FifActivityListener(FIFActivity activity) {
        this.activity = activity;
    }

    public final void showNavItemInList(int itemId, String directory) {
        NavSettings settings = new NavSettings(activity);
        settings.showItemAt(itemId, activity, directory);
        activity.openNavItemList(settings);
    }

    public final void openVhfList(String icao) {
        activity.openVhfList(icao);
    }

    public final void centerOnGps() {
        // A search needs a current position; without one the user gets a toast and no search runs.
        if (FIFActivity.getNavEngine(activity).hasCurrentPosition())
        {
            float currLatitude = NavigationState.currLatitude;
            float currLongitude = NavigationState.currLongitude;
            SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(activity);
            // The stored nearest-distance setting is multiplied by 1851 before the search, so a
            // saved value of 10 gives a search distance of 18510.
            float radius = NavigationState.readMaxNearestDistance(s);
            activity.searchAirportsVhf(currLatitude, currLongitude, 1851F
                * radius, true);
        } else
        {
            InfoDialogManager.showToastResource(activity, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
        }
    }

    public final void refreshAll() {
        // Position info is updated before the airspaces are rescanned.
        FIFActivity.updatePositionInfo(activity);
        // the airspaces page is scanned again, with the filter as saved now
        activity.scanPositionAirspaces();
    }

    public final void refreshDisplay() {
        activity.showCurrentPosition();
    }

    public final void showSearchResult(String s) {
        NavItem nativeItem = new NavItem();
        // The text is parsed as a navigation item line; if parsing fails nothing is shown and no
        // error is reported.
        if (nativeItem.parseLine(s))
        {
            activity.showPosition((float) nativeItem.latitude, (float) nativeItem.longitude, nativeItem.name, false);
        }
    }

    public final void refreshMaps() {
        GlScreenRenderer glScreenRenderer = FIFActivity.getRenderer(activity);
        // Both maps reload their glide range before a redraw is requested, so the next frame uses
        // the new settings.
        glScreenRenderer.geoMap.loadGlideRangeSettings();
        glScreenRenderer.terrainMap.reloadGlideRange();
        GlScreenRenderer.requestRenderIfDirty();
    }

    public final void resetNavigation() {
        // NAV1 is reloaded first and leg capture on the route engine is cleared after it, in that
        // order.
        FIFActivity.getNavEngine(activity).loadSelectedNav1(true);
        FIFActivity.getNavEngine(activity).routeNavEngine.resetLegCapture();
    }

    public final void pickAircraft() {
        Intent intent = new Intent(activity, AircraftList.class);
        // The extra is set to true, and the request code tags the result when the aircraft list
        // returns to the activity.
        intent.putExtra("SelectItemPossible", true);
        activity.startActivityForResult(intent, FIFActivity.AIRCRAFT_LIST_POSITION_INFO);
    }
}
