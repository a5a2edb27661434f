/*
 * Shows the current wind for manual correction and, on OK, stores the entered wind as a new wind
 * report. The fields are prefilled from navEngine's wind engine in display units. On OK the text
 * is parsed, speed is converted to unit code 3, a magnetic direction is turned true using the
 * variation at the current position, and the result is passed to setWindData. Invalid input shows
 * a toast and leaves the dialog open; success falls through to the cancel branch, which dismisses
 * the dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FIFActivityCallbackA;
import gps.ils.vor.glasscockpit.data.WindReport;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

import java.util.Calendar;
import java.util.TimeZone;

public final class WindSetDialog extends Dialog implements View.OnClickListener {

	private NavigationState	navEngine;
	private DialogActionListener	listener;
	private boolean hideUI;
	
	public WindSetDialog(FIFActivity activity, NavigationState navEngine, boolean hideUI, FIFActivityCallbackA listener) {
		super(activity);
		this.navEngine = navEngine;
		this.hideUI = hideUI;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_wind_set);

		findViewById(R.id.okButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);

		// Units
		((TextView) findViewById(R.id.windSpeedUnit)).setText(NavigationState.getWindSpeedUnitLabel());
		// The direction unit label changes only in magnetic mode; otherwise the layout's own text
		// stays.
		if(NavigationState.isDirMagnetic)
			((TextView) findViewById(R.id.windDirUnit)).setText(R.string.unit_mag);
		// Actual values
		float displayedData = NavigationState.toDisplayWindSpeed(navEngine.windEngine.getCurrentWind().speed_ms, 3);
		if (displayedData != -1E06F)
			((EditTextWithDelete) findViewById(R.id.windSpeed)).setText(String.format("%.0f", Float.valueOf(displayedData)));
		displayedData = navEngine.windEngine.getWindDirection(NavigationState.isDirMagnetic);
		if (displayedData != -1E06F) {
			WindReport currentWind = navEngine.windEngine.getCurrentWind();
			if (!WindReport.isCalm(currentWind.dir_true, currentWind.speed_ms))
				((EditTextWithDelete) findViewById(R.id.windDir)).setText(String.format("%.0f", Float.valueOf(displayedData)));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.okButton:
				try {
					// Commas become dots so decimal commas parse, and an empty field counts as
					// zero.
					String strValue = ((EditTextWithDelete) findViewById(R.id.windSpeed)).getText().toString().trim().replaceAll(",", ".");
					if (strValue.isEmpty())
						strValue = "0";
					float speed_ms = Float.valueOf(strValue);
					strValue = ((EditTextWithDelete) findViewById(R.id.windDir)).getText().toString().trim().replaceAll(",", ".");
					if (strValue.isEmpty())
						strValue = "0";
					float dir = Float.valueOf(strValue);
					WindReport report = new WindReport();
					// Time and position
					report.timeStamp = Calendar.getInstance(TimeZone
			                .getTimeZone("GMT")).getTimeInMillis();
					report.latitude = NavigationState.currLatitude;
					report.longitude = NavigationState.currLongitude;
					report.speed_ms = NavigationState.convertSpeed(speed_ms, NavigationState.getWindSpeedUnit(),
						3);
					report.gusts_ms = -1E06F;
					// Direction must lie in 0..360 inclusive, and 360 is stored as 0.
					if (dir < 0 || dir > 360) {
						InfoDialogManager.showToastResource(getContext(), R.string.error_MissingOrBadValue, Toast.LENGTH_LONG);
						return;
					}
					if (dir == 360)
						dir = 0;
					// Magnetic input needs a position fix to get the variation; without one, a
					// toast is shown and the dialog stays open.
					if (NavigationState.isDirMagnetic) {
						if (report.latitude == -1E06F) {
							InfoDialogManager.showToastResource(getContext(), R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
							return;
						}
						if (report.longitude == -1E06F) {
							InfoDialogManager.showToastResource(getContext(), R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
							return;
						}
						// True direction is the magnetic value plus the variation at the fix,
						// normalized by NavigationState.normalizeDirection.
						dir = (float) NavigationState.normalizeDirection(dir
								+ NavigationState.getMagneticVariation(report.latitude, report.longitude)); //true heading
					}
					report.dir_true = dir;
	        		// The report goes to the wind engine together with its timestamp and fix
	        		// position.
	        		navEngine.windEngine.setWindData(1, report.dir_true, report.speed_ms, report.timeStamp,
	        			report.latitude, report.longitude);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
					InfoDialogManager.showToastResource(getContext(), R.string.error_MissingOrBadValue, Toast.LENGTH_LONG);
					return;
				}
				// fall through to close the dialog
			case R.id.cancelButton:
				try {
					// Failures while dismissing are ignored.
					dismiss();
				}
				catch (Exception e) {
				}
				break;
		}
	}



	@Override
	public void show() {
		// The window is shown non-focusable while the system bars are hidden, then made focusable
		// again so its fields accept input.
		if (hideUI) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}
