/*
 * Implements RouteMapEditHost for FIFActivity by turning each host callback into a few static
 * calls on FIFActivity, RouteManager or the renderer. Callback names do not always match the work.
 * For example, onOpenMenu calls resetRouteMap, onResetSettings calls RouteManager.undo, and
 * isRunningInBackground reports canStartRouteNav. Aircraft selection opens AircraftList under
 * AIRCRAFT_LIST_ROUTE_EDIT, so the activity can tell this result apart from the start-route
 * selection.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Intent;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.dialogs.RouteMapEditHost;
import gps.ils.vor.glasscockpit.dialogs.WindForecastDialog2;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.RouteMapAutoWind;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * Handles menu dialog parameters and operations
 */
public final class FIFMenuHandler implements RouteMapEditHost {
    final FIFActivity activity;

    public FIFMenuHandler(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowUi() {
        FIFActivity.setControlsVisible(activity, true);
    }

    @Override
    public void onClearSelection() {
        FIFActivity.resetRouteState(activity);
    }

    @Override
    public void onRefreshViews() {
        // The screen reload is marked before the render request, so the request sees the new mark.
        FIFActivity.getRenderer(activity).markReloadScreen();
        GlScreenRenderer.requestRenderIfDirty();
    }

    @Override
    public void onSaveAndRefresh() {
        // Map state is refreshed and the mode updated before the render request. The automatic
        // wind refresh is scheduled last, on the activity's progress handler.
        activity.refreshMapState();
        activity.updateMode();
        GlScreenRenderer.requestRenderIfDirty();
        RouteMapAutoWind.scheduleRefresh(activity, FIFActivity.getHandlerProgress(activity));
    }

    @Override
    public void onRestoreDefaults() {
        FIFActivity.stopRouteMapEdit(activity);
    }

    @Override
    public boolean isRunningInBackground() {
        // The result comes from FIFActivity.canStartRouteNav.
        return FIFActivity.canStartRouteNav(activity);
    }

    @Override
    public void onSelectAircraft() {
        Intent intent = new Intent(activity, AircraftList.class);
        intent.putExtra("SelectItemPossible", true);
        // if aircraft is active, select it in the list
        Aircraft aircraft = RouteManager.getAircraft();
        // Unlike the start-navigation path, the preselected aircraft comes only from the route,
        // with no fallback to the stored active aircraft.
        if (Aircraft.hasCallSign(aircraft)) {
            intent.putExtra("AircraftList.usedCallSign", aircraft.callSign);
        }
        activity.startActivityForResult(intent, FIFActivity.AIRCRAFT_LIST_ROUTE_EDIT);
    }

    @Override
    public void onOpenMenu() {
        FIFActivity.resetRouteMap(activity);
    }

    @Override
    public void onOpenSettings() {
        FIFActivity.refreshMapDisplay(activity);
    }

    @Override
    public void onResetSettings() {
        RouteManager.undo(FIFActivity.getHandlerProgress(activity));
    }

    @Override
    public void onShowInfoDialog() {
        WindForecastDialog2 windForecastDialog = new WindForecastDialog2(activity, FIFActivity.hideUi, new ExportDialogListener(activity));
        // The dialog is always built but shown only while the activity is not finishing, so no
        // window opens on a closing activity.
        if (!activity.isFinishing())
            windForecastDialog.show();
    }

    @Override
    public void onCloseMenu() {
        FIFActivity.runRouteWizard(activity);
    }

    /** Finish of the route edited on the map: the route is saved under its name. */
    public void onSaveRoute() {
        RouteManager.saveRouteWithOrigName(activity);
    }

    /** The route's airspaces button. */
    public void onShowAirspaces() {
        FIFActivity.scanRouteAirspaces(activity);
    }

    /** The route's terrain button: leg terrain, then the altitude calculator. */
    public void onCalculateElevation() {
        FIFActivity.showAltitudeCalculator(activity, true);
    }
}
