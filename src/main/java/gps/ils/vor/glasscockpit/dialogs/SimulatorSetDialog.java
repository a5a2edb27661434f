/*
 * Dialog for choosing between the simulated position and the real GPS. onCreate fills the
 * position, altitude, speed, vertical speed and direction fields from the Simulator, converting
 * stored values into the user's current units and direction mode. When the simulator has no valid
 * position, it falls back to the current or last good fix, with a suggested altitude from
 * elevation data. applySimulatorSettings validates the fields, converts them back and writes them
 * into the Simulator, then tells the GpsToggleListener which source to use. Throughout, -1E06F
 * marks a value that is not set.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.GpsToggleListener;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.location.Simulator;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.MagneticDeclination;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public final class SimulatorSetDialog extends Dialog implements View.OnClickListener {
	private Context context;
	/**
	 * Shared Simulator that onCreate reads to fill fields and applySimulatorSettings writes back
	 * into.
	 */
	private Simulator simulatorLocation;
	private SimulatorSetListener listener;
	/**
	 * When true, show() hides the system UI around the dialog.
	 */
	private boolean hideUI;
	
	public SimulatorSetDialog(FIFActivity context, Simulator simulatorLocation,
							  GpsToggleListener listener, boolean hideUI) {
		super(context);
		
		this.context = context;
		this.simulatorLocation = simulatorLocation;
		this.listener = listener;
		this.hideUI = hideUI;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setgps:
			applySimulatorSettings(false); // Call listener with false
			break;
		
		case R.id.setsimulator:
			applySimulatorSettings(true); // Call listener with true
			break;

		case R.id.gpsPressed1:
		case R.id.gpsPressed2:
			// Copies the live fix into the coordinate fields. If either coordinate is -1E06F, a
			// toast appears instead and the fields stay as they were.
			if (NavigationState.currLatitude != -1E06F &&
					NavigationState.currLongitude != -1E06F)
				AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(),
						R.id.editSimLatitude, R.id.editSimLongitude,
						NavigationState.currLatitude, NavigationState.currLongitude);
			else
				InfoDialogManager.showToastResource(context, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_flight_simulator_set);
		
		// Unit labels follow the current coordinate, altitude, speed and vertical-speed settings,
		// matching the conversions used below.
		TextView tv = (TextView)findViewById(R.id.textViewCoordinate); 
		tv.setText(FIFActivity.getCoordinateUnitLabel(true));
		tv = (TextView)findViewById(R.id.textaltitude);
		tv.setText(NavigationState.getCurrentAltUnitLabel());
		tv = (TextView)findViewById(R.id.textspeed);
		tv.setText(NavigationState.getSpeedUnitLabel());
		tv = (TextView)findViewById(R.id.textvspeed);
		tv.setText(NavigationState.getVsUnitLabel());
		
		// Change label for directions if in "true" mode
		if (!NavigationState.isDirMagnetic) {
			tv = (TextView)findViewById(R.id.directionUnit);
			tv.setText(R.string.unit_true);
		}
		
		// For MGRS coordinates change row name and hide the second (longitude) row
		if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit)) {
			TableRow tr = (TableRow)findViewById(R.id.longitudeRow);
			tr.setVisibility(View.GONE);
			tv = (TextView)findViewById(R.id.textLatitude);
			tv.setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true));
		}
		
		if (simulatorLocation.isPositionValid()) {
			AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(), R.id.editSimLatitude,
					R.id.editSimLongitude,
					simulatorLocation.getLatitude(), simulatorLocation.getLongitude());
		}
		
		// applySimulatorSettings adds getMagneticCorrection when storing, so it is subtracted here
		// before converting from meters (unit 1). At the same position, a stored 980 with
		// correction -20 shows as 1000 m again.
		if (simulatorLocation.getAltitude() != -1E06F) {
			float altitudeCorrection = getMagneticCorrection((float)simulatorLocation.getLatitude(),
					(float)simulatorLocation.getLongitude());
			float altMeters = simulatorLocation.getAltitude() - altitudeCorrection;
			float altCur = NavigationState.convertAltitudeToCurrentUnit(altMeters, 1);
			EditText et = (EditText)findViewById(R.id.editaltitude);
			et.setText(Math.round(altCur) + "");
		}
		
		if (!simulatorLocation.isPositionValid()) {
			// Set it to real coordinates from GPS or to last good coordinates plus
			// "suggested altitude" from the elevation database for that location
			float currLat = NavigationState.currLatitude;
			float currLon = NavigationState.currLongitude;
			// Without a live fix, the last good coordinates are tried; if those are also unset,
			// the fields stay empty.
			if (currLat == -1E06F || currLon == -1E06F) {
				currLat = NavigationState.lastGoodLatitude;
				currLon = NavigationState.lastGoodLongitude;
			}

			if (currLat != -1E06F && currLon != -1E06F) {
				double lat = currLat;
				double lon = currLon;
				View coordinateRootView = getWindow().getDecorView().getRootView();
				AppUtils.setCoordinateViews(
						coordinateRootView, R.id.editSimLatitude, R.id.editSimLongitude,
												  lat, lon);

				// A suggested altitude is computed only when the simulator holds no altitude, so a
				// stored one set above is never overwritten.
				if (simulatorLocation.getAltitude() == -1E06F) {
					// Install reasonable elevation value from the elevation database
					int suggestedAlt = ElevationField.lookupElevation3(lat, lon);
					// A lookup of -9999 or below is treated as no elevation data, and the altitude
					// field stays empty.
					if (suggestedAlt > -9999) {
						boolean useMeters = NavigationState.getAltUnit() == 1;
						if (useMeters) {
							// Meters: add 300 and round to a 50 m step. An elevation of 437 gives
							// 737, and 737/50 = 14.74 rounds to 15, giving 750.
							suggestedAlt = 300 + suggestedAlt;
							int step = 50;
							suggestedAlt = (int) Math.round((double) suggestedAlt / step) * step;
						}
						else {
							// meters to feet, then round to the nearest step
							int step = 100;
							// Any altitude unit other than 1 takes this path, adding 1000 ft. For
							// 437 m: 437/0.3048 ≈ 1433.7, plus 1000 is 2433.7, which rounds to 24
							// steps, giving 2400.
							suggestedAlt = (int) (Math.round((suggestedAlt / 0.3048F + 1000.0) / step) * step);
						}

						EditText et = (EditText) findViewById(R.id.editaltitude);
						et.setText(suggestedAlt + "");
					}
				}
			}
		}
		
		// Stored speed is in km/h (unit 1) and is shown in the current unit; when it is unset the
		// field shows 0.
		if (simulatorLocation.getSpeedKmh() != -1E06F) {
			float speed = NavigationState.convertToCurrentSpeed(simulatorLocation.getSpeedKmh(), 1);
			EditText et = (EditText)findViewById(R.id.editspeed);
			et.setText(Math.round(speed) + "");
		}
		else {
			EditText et = (EditText)findViewById(R.id.editspeed);
			et.setText("0");			
		}

		// Vertical speed is read through a static accessor on Simulator rather than from
		// simulatorLocation; when it is unset the field shows 0.
		if (Simulator.getVerticalSpeed() != -1E06F) {
			float vs = NavigationState.convertVerticalSpeedToCurrent(Simulator.getVerticalSpeed());
			EditText et = (EditText)findViewById(R.id.editvspeed);
			et.setText(Math.round(vs) + "");
		}
		else {
			EditText et = (EditText)findViewById(R.id.editvspeed);
			et.setText("0");			
		}
		
		// Direction is stored as true. In magnetic mode, the declination at the simulator's own
		// position is subtracted (0 if that position is invalid). For example, true 100 with
		// declination 5 shows 95.
		if (simulatorLocation.getDirectionTrue() != -1E06F) {
			float magdir = 0;
			// now the magnetic variation should be relative to the
			// simulator location, not the gps location
			float magvar = 0;
			if (NavigationState.isDirMagnetic) {
				if (simulatorLocation.isPositionValid()) {
					magvar = NavItem.magneticDeclination( // update magdev if the location is good
							simulatorLocation.getLatitude(),
							simulatorLocation.getLongitude());
				}
				magdir = simulatorLocation.getDirectionTrue() - magvar;
				magdir = NavigationState.normalizeCourse(magdir);
			}
			else {
				magdir = simulatorLocation.getDirectionTrue();
			}
			// A value such as 359.96 would print as 360.0 with %.1f, so anything above 359.9 is
			// shown as 0.0.
			if (magdir > 359.9)
				magdir = 0;
			EditText et = (EditText)findViewById(R.id.editSimDirection);
			// String.format uses the default locale, so a decimal comma may appear; readFieldText
			// turns it back into a dot.
			String format = "%.1f";
			et.setText(String.format(format, magdir));
		}
		else {
			EditText et = (EditText)findViewById(R.id.editSimDirection);
			et.setText("0");			
		}
		View button = findViewById(R.id.setsimulator);
		button.setOnClickListener(this);
		button = findViewById(R.id.setgps);
		button.setOnClickListener(this);
		button = findViewById(R.id.gpsPressed1);
		button.setOnClickListener(this);
		button = findViewById(R.id.gpsPressed2);
		button.setOnClickListener(this);
		
		final TitleBarView headerView = (TitleBarView) 
				findViewById(R.id.titleBar);
		headerView.setListener(new SimulatorTitleBarListener(this));
	}

	/** Returns the altitude correction in meters for the given position. */
	public float getMagneticCorrection(float lat, float lon)
	{
		// In automatic mode, in-range coordinates give the negated variation, while out-of-range
		// coordinates or BAD_CORRECTION give 0. In manual mode, the configured correction is
		// negated, with -1E06F treated as 0. Callers add this value when saving and subtract it
		// when displaying.
		float correction = 0;	// in meters
		if (MagneticDeclination.mUseAutomaticCorrection)
		{
			if (!(lat < -90) && !(lat > 90) && !(lon < -180) && !(lon > 180)) {
				float magvar =
						MagneticDeclination.getMagneticVariation(lat, lon, context);
				if (magvar != MagneticDeclination.BAD_CORRECTION)
					correction = -magvar;
				else
					correction = 0;
			}
			else
				correction = 0;
		}
		else
		{
			correction = AirDataHelper.getAltCorrectionMeters();
			if (correction == -1E06F)
				correction = 0;
			correction = -correction;
		}
		return correction;
	}

	public String readFieldText(int control) {
		EditText et = (EditText)findViewById(control);
		String fieldText = et.getText().toString();
		// Lets entries typed with a decimal comma parse with Float.valueOf; for example, "12,5"
		// becomes "12.5".
		fieldText = fieldText.replace(',', '.');
		return fieldText;
	}

	public void showToast(int messageId) {
		InfoDialogManager.showToast(Toast.LENGTH_LONG,
				getContext(),
				getContext().getString(messageId));
	}

	/**
	 * @param newSimulator - true to start simulator, false to simulate Real GPS
	 */
	public void applySimulatorSettings(boolean newSimulator) {
		// Only the simulator branch reads fields; choosing real GPS skips all validation and
		// leaves the simulator values untouched.
		if (newSimulator) {

			// Read latitude and longitude from fields of different formats and
			// store result in decimal degrees in simulatorLocation
			double newPos[] = AppUtils.getCoordinatesFromViews(getContext(),
					getWindow().getDecorView().getRootView(),
					R.id.editSimLatitude,
					R.id.editSimLongitude,
					R.string.error_BadLatitude,
					R.string.error_BadLongitude,
					R.string.error_BadMGRS);
			// A null result means the coordinates could not be read; nothing is stored and the
			// dialog stays open.
			if (newPos == null)
				return;

			String altString = readFieldText(R.id.editaltitude);
			// Every field is validated before anything is stored, so one bad entry leaves the
			// Simulator unchanged and the dialog open.
			if (!NavItem.isFloat(altString)) {
				showToast(R.string.error_BadAltitude);
				return;
			}
			float altValue = Float.valueOf(altString);

			String speedString = readFieldText(R.id.editspeed);
			if (!NavItem.isFloat(speedString)) {
				showToast(R.string.error_BadSpeed);
				return;
			}
			float speedValue = Float.valueOf(speedString);

			String vspeedString = readFieldText(R.id.editvspeed);
			if (!NavItem.isFloat(vspeedString)) {
				showToast(R.string.error_BadVerticalSpeed);
				return;
			}
			float vspeedValue = Float.valueOf(vspeedString);

			String directionString = readFieldText(R.id.editSimDirection);
			if (!NavItem.isFloat(directionString)) {
				showToast(R.string.error_BadHeading);
				return;
			}
			float directionValue = Float.valueOf(directionString);

			// The heading is checked in the displayed mode, 0 to 360 inclusive, before any
			// declination is added.
			if (directionValue < 0 || directionValue > 360) {
				showToast(R.string.error_BadHeading);
				return;
			}

			simulatorLocation.setLatitude(newPos[0]);
			simulatorLocation.setLongitude(newPos[1]);
			// The altitude is converted from the current unit to unit 1, then
			// getMagneticCorrection is added; onCreate reverses this. For example, 1000 m with
			// correction -20 is stored as 980.
			float altCorrection = NavigationState.convertAltitude(altValue,
					NavigationState.getAltUnit(), 1);
			float altitude = altCorrection + getMagneticCorrection(
					(float)simulatorLocation.getLatitude(), (float)simulatorLocation.getLongitude());
			simulatorLocation.setAltitude(altitude);

			// Speed is stored in km/h (unit 1), matching the conversion onCreate applies when
			// showing it.
			float speed = NavigationState.convertSpeedBasic(speedValue,
					NavigationState.getSpeedUnit(), 1);
			simulatorLocation.setSpeedKmh(speed);

			float vspeed = NavigationState.convertVerticalSpeed(vspeedValue,
					NavigationState.getVsUnit(), 1);
			// Vertical speed is stored through the static setter that onCreate reads from.
			Simulator.setVerticalSpeed(vspeed);

			// A magnetic entry becomes true by adding the declination at the new position. For
			// example, magnetic 95 with declination 5 stores 100, which onCreate shows again as
			// 95.
			if (NavigationState.isDirMagnetic) {			
				float magvar = NavItem.magneticDeclination(
						simulatorLocation.getLatitude(),
						simulatorLocation.getLongitude());
				directionValue += magvar;
				directionValue = NavigationState.normalizeCourse(directionValue);
			}
			simulatorLocation.setDirectionTrue(directionValue);
		}

		((GpsToggleListener)listener).onToggled(newSimulator);
		
		// The listener learns the choice before dismissal; exceptions from dismiss are ignored.
		try { dismiss(); } catch(Exception e) {}
	}
	
	@Override
	public void show() {
		// The window is kept not focusable while super.show() runs and the system UI is hidden on
		// its decor view. Focusability is restored afterwards so the fields can take input.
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
