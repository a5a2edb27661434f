/*
 * Applies a finished route wind forecast to the active route. The combined wind goes to every
 * waypoint and is marked as applied, and toasts report when no leg had data or only some legs did.
 * onIndexChanged shows the message whose resource id it receives. Both callbacks do nothing once
 * the activity is finishing.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.OptionSelectionListener;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.RouteMapAutoWind;
import gps.ils.vor.glasscockpit.tools.RouteWindCalculator;

/**
 * Callback for the wind forecast result of the route.
 */
public final class ActiveRouteWindListener implements OptionSelectionListener {
	/**
	 * The activity supplies the finishing check, the strings and the progress handler passed to
	 * RouteManager.
	 */
	final FIFActivity activity;

	public ActiveRouteWindListener(FIFActivity fifActivity) {
		activity = fifActivity;
	}

	@Override
	public final void onOptionSelected(RouteWindCalculator.WindResult result) {
		// A result that arrives after the activity started finishing, or after the route was
		// deactivated, is dropped without touching the route.
		if (activity.isFinishing())
			return;
		if (!RouteManager.isRouteActive()) {
			return;
		}
		// With no usable leg there is nothing to apply, so the route wind is left unchanged and
		// only a notice is shown.
		if (result.legsOk == 0) {
			InfoDialogManager.showToastResource(activity, R.string.routeLegAlt_WindForecastNoData, Toast.LENGTH_LONG);
			return;
		}
		// Applies the single combined wind to every waypoint, even when only some legs had
		// forecast data.
		RouteManager.setWindForAllWaypoints(result.windDir_true, result.windSpeed_kmh, FIFActivity.getHandlerProgress(activity), true, true);
		RouteMapAutoWind.markCurrentApplied();
		// Partial coverage is still applied; the toast reports how many legs lacked data, e.g. 2
		// of 5 when 3 of 5 were ok.
		if (result.legsOk < result.legsTotal) {
			InfoDialogManager.showToast(Toast.LENGTH_LONG, activity,
					activity.getString(R.string.routeLegAlt_WindForecastPartial, result.legsTotal - result.legsOk, result.legsTotal));
		}
	}

	@Override
	public final void onIndexChanged(int index) {
		// The index is passed straight through as a string resource id.
		if (!activity.isFinishing())
			InfoDialogManager.showToastResource(activity,  index, Toast.LENGTH_LONG);
	}
}
