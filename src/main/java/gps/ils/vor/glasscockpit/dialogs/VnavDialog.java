/*
 * Turns a waypoint picked from a list into a vertical-navigation target: a copy of the waypoint
 * that carries a target altitude, a descent angle, a true course and a point offset along that
 * course. The desired altitude field and the height-over-waypoint field mirror each other through
 * the waypoint elevation, and mStopEditChanged guards that pairing against feedback loops. While
 * the dialog is started, a timer refreshes position, course and current glide angle every 500 ms.
 * Each refresh re-runs computeNavItem to enable or disable OK. OK hands the computed item to the
 * listener and saves the inputs as defaults for the next opening.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemChosenListener;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import geo.NavItem;

import java.util.Timer;

/**
 * Unknown values throughout use -1E06 as a sentinel, both in fields and as the result of
 * readDoubleField for unparsable text.
 */
public final class VnavDialog extends Dialog implements View.OnClickListener {
	public static final int				INITIAL_STATE			= 0;
	/**
	 * Parent activity, used only to post UI refreshes onto its thread; it can differ from the
	 * context passed to super.
	 */
	private Activity					activity;
	/**
	 * Waypoint as picked in the list; it is only read here, for its position, texts and own
	 * elevation.
	 */
	private NavItem						listNavItem;
	/**
	 * Latest fix and derived values, each -1E06 until known; alt_ft and the altitudes compared
	 * with it use unit code 0.
	 */
	private double						lat						= -1E06;
	private double						lon						= -1E06;
	private double						alt_ft					= -1E06;
	private double						calculatedCRS_true		= -1E06;
	/**
	 * Angle in degrees from the aircraft down to the desired altitude over the waypoint.
	 */
	private double						currentGS				= -1E06;
	/**
	 * Offset of the course point from the waypoint in length unit code 1; it is written by
	 * computeNavItem and saved on OK.
	 */
	private double						locDist_m				= -1E06;

	/**
	 * Result being built, separate from listNavItem so the list entry keeps its values;
	 * computeNavItem overwrites its elev with the target altitude.
	 */
	private NavItem						navItem					= new NavItem();
	/**
	 * Raised while the dialog itself writes into an edit field, so syncDesiredAlt,
	 * updateHeightOverWpt and updateOkButton return at once instead of reacting to that write.
	 */
	private boolean						mStopEditChanged		= false;
	private NavItemChosenListener			listener;

	/**
	 * A cancelled java.util.Timer cannot be rescheduled, so this is nulled on cancel and a new one
	 * is created when needed.
	 */
	private Timer						mRefreshTimer			= null;
	private boolean						hideUI;

	public VnavDialog(NavItemList activity, NavItemList parentActivity, NavItem navItem, String path,
			NavItemChosenListener listener, boolean hideUI) {
		super(activity);
		this.activity = parentActivity;
		this.listNavItem = navItem;
		this.listener = listener;
		this.hideUI = hideUI;

		// Only position, name, notes and path are copied; elevation is resolved later in onCreate.
		this.navItem.itemType = 0;
		this.navItem.path = path;
		this.navItem.name = navItem.name;
		this.navItem.notes = navItem.notes;
		this.navItem.latitude = navItem.latitude;
		this.navItem.longitude = navItem.longitude;

		AppUtils.setBackCallback(this, new DialogDispatchRunnable(25, this));
	}

	/**
	 * Entry point for refreshing from a non-UI thread: it runs a RefreshRunnable on the parent
	 * activity's UI thread.
	 */
	public static void postUiUpdate(final VnavDialog dialog) {
		dialog.activity.runOnUiThread(new RefreshRunnable(dialog));
	}

	/**
	 * Stops the refresh timer before closing, each step in its own try, so a failure while
	 * cancelling the timer still lets the dialog close.
	 */
	public final void dismissDialog() {
		try {
			if (mRefreshTimer != null) {
				mRefreshTimer.cancel();
				mRefreshTimer = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			dismiss();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_vnav);

		// WPT elevation
		if (listNavItem.elev != -1E06F) {
			// Elevation given by the list item is used as is.
			navItem.elev = listNavItem.elev;
		}
		else {
			// Otherwise elevation is looked up by position; results at or below -9999 count as no
			// data, and other results are converted from unit code 1 to 0.
			int intWPTelev = ElevationField.lookupElevation3(listNavItem.latitude, listNavItem.longitude);
			if (intWPTelev <= -9999)
				navItem.elev = -1E06F;
			else
				navItem.elev = NavigationState.convertAltitude(intWPTelev, 1, 0);
		}

		// Load values used last time
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The choices saved by the last OK are restored, using the same keys that onClick writes.
		boolean checked = settings.getBoolean("VNAVDlgOptionsUseCalculatedGS", false);
		CheckBox useCurrentGsBox = (CheckBox) findViewById(R.id.useCurrentGS);
		useCurrentGsBox.setChecked(checked);

		checked = settings.getBoolean("VNAVDlgOptionsUseCalculatedCRS", false);
		CheckBox useCurrentCourseBox = (CheckBox) findViewById(R.id.useCurrentCourse);
		useCurrentCourseBox.setChecked(checked);

		// The saved height is in unit code 0 and is shown in the display unit, and only positive
		// values are restored. syncDesiredAlt then fills the desired altitude from it, which needs
		// navItem.elev resolved above.
		float fValue = settings.getFloat("VNAVDlgOptionsHeightOverWPT", -1000000);
		if (fValue > 0 && fValue != -1000000) {
			String strVal = String.format("%.0f",
					Float.valueOf(NavigationState.toDisplayAltitude(fValue, 0)));
			mStopEditChanged = true;
			EditText editHeightOverWPT = (EditText) findViewById(R.id.desiredHeightOverWPT);
			editHeightOverWPT.setText(strVal);
			mStopEditChanged = false;
			syncDesiredAlt();
		}

		// The distance was saved in length unit code 1 and is converted back for display.
		fValue = settings.getFloat("VNAVDlgOptionsLocDistanceM", -1000000);
		if (fValue != -1000000) {
			EditText editText = (EditText) findViewById(R.id.locDistEdit);
			editText.setText(String.format("%.0f",
					Float.valueOf(NavigationState.toDisplayRwyLength(fValue, 1))));
		}

		fValue = settings.getFloat("VNAVDlgOptionsGSAngle", -1000000);
		if (fValue != -1000000) {
			EditText editText = (EditText) findViewById(R.id.GSAngle);
			editText.setText(String.format("%.1f", Float.valueOf(fValue)));
		}
		// Fill the UI with units
		String altStr = NavigationState.getCurrentAltUnitLabel();
		((TextView) findViewById(R.id.altitudeUnit)).setText(altStr);
		((TextView) findViewById(R.id.wptAltitudeUnit)).setText(altStr);
		((TextView) findViewById(R.id.desiredAltUnit)).setText(altStr);
		((TextView) findViewById(R.id.desiredHeightOverWPTUnit)).setText(altStr);
		((TextView) findViewById(R.id.courseUnit)).setText(NavigationState.getDirectionModeLabel());
		((TextView) findViewById(R.id.locDistUnit)).setText(NavigationState.getRwyLengthUnitLabel());

		// WPT elevation text
		String strVal;
		// A looked-up elevation is shown in parentheses to tell it apart from one given by the
		// list item. With no elevation the height cannot be related to altitude, so that field is
		// disabled.
		if (navItem.elev != -1E06F) {
			strVal = String.format("%.0f",
					NavigationState.toDisplayAltitude(navItem.elev, 0));
			if (listNavItem.elev == -1E06F)
				strVal = "(" + strVal + ")"; // Looked up elevation
		}
		else {
			((TextView) findViewById(R.id.desiredHeightOverWPT)).setEnabled(false);
			strVal = "?";
		}
		((TextView) findViewById(R.id.wptAlt)).setText(strVal);

		if (AirDataHelper.isUsingBaroAltitude())
			((LinearLayout) findViewById(R.id.altitudeLayout)).setBackgroundResource(R.drawable.baro_outline_rect);

		findViewById(R.id.okButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);
		((CheckBox) findViewById(R.id.useCurrentGS)).setOnClickListener(this);
		((CheckBox) findViewById(R.id.useCurrentCourse)).setOnClickListener(this);
		((EditText) findViewById(R.id.desiredAlt)).addTextChangedListener(new ValueTextWatcher(this));
		((EditText) findViewById(R.id.desiredHeightOverWPT)).addTextChangedListener(new FilterTextWatcher(this));
		((EditText) findViewById(R.id.GSAngle)).addTextChangedListener(new InputChangeWatcher(this));
		((EditText) findViewById(R.id.courseEdit)).addTextChangedListener(new InputChangeWatcher(this));
		((EditText) findViewById(R.id.locDistEdit)).addTextChangedListener(new InputChangeWatcher(
				this));

		// Enable states and a first refresh run immediately; the timer then fires with no delay
		// and every 500 ms after that.
		updateInputEnabled();
		refreshNavData();
		// onStart runs after onCreate and finds this timer already set, so only one timer runs.
		if (mRefreshTimer == null) {
			mRefreshTimer = new Timer();
			mRefreshTimer.schedule(new RefreshTimerTask(this),
					0, 500);
		}
	}

	/*
	 * Refresh current position, course and altitude from the NavigationState
	 */
	public final void refreshNavData() {
		// Set calculated values
		try {
			// Position comes from shared NavigationState statics, and altitude from AirDataHelper
			// in unit code 0.
			lat = NavigationState.currLatitude;
			lon = NavigationState.currLongitude;
			alt_ft = AirDataHelper.getAltitude(0);
			if (lat != -1E06
					&& lon != -1E06
					&& alt_ft != -1E06) {
				// The bearing is true; in magnetic mode the waypoint's magnetic variation is
				// subtracted for display only.
				calculatedCRS_true = NavigationState.getBearing(lat, lon,
						navItem.latitude, navItem.longitude);
				navItem.magVar = navItem.getMagVariation();
				double crs = NavigationState.isDirMagnetic ? NavigationState
						.normalizeAngle(calculatedCRS_true - navItem.magVar) : calculatedCRS_true;
				TextView currentCourseText = ((TextView) findViewById(R.id.currentCourseText));
				// Rounded to the nearest degree with 360 shown as 0; for example 359.6 becomes
				// 360, which is shown as 0.
				currentCourseText.setText("" + (((int) (crs + 0.5) >= 360) ? 0 : ((int) (crs + 0.5))));
				((TextView) findViewById(R.id.altitude)).setText(String.format("%d",
						Integer.valueOf(Math.round(NavigationState.toDisplayAltitude(alt_ft, 0)))));
			}
			else {
				// Without a full fix, course and angle are reset so stale values are not reused by
				// computeNavItem.
				calculatedCRS_true = -1E06;
				currentGS = -1E06;
				((TextView) findViewById(R.id.currentCourseText)).setText("?");
				((TextView) findViewById(R.id.altitude)).setText("?");
				((TextView) findViewById(R.id.currentGSText)).setText("?");
			}
			// Glide angle and OK state follow every refresh, including when there is no fix.
			updateCurrentGS();
			updateOkButton();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The manual angle and course fields are editable only while the matching use-current box is
	 * unchecked; OK is re-evaluated because the source of those values changed.
	 */
	public final void updateInputEnabled() {
		((EditText) findViewById(R.id.GSAngle)).setEnabled(
				!((CheckBox) findViewById(R.id.useCurrentGS)).isChecked());
		((EditText) findViewById(R.id.courseEdit)).setEnabled(
				!((CheckBox) findViewById(R.id.useCurrentCourse)).isChecked());
		updateOkButton();
	}

	/*
	 * pressed Back button
	 */
	@Override
	public void onBackPressed() {
		// Back goes through dismissDialog so that the timer stops too.
		dismissDialog();
	}

	/*
	 * Pressed button OK / Cancel or an option check box
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.okButton:
				// If the inputs do not compute, nothing happens and the dialog stays open.
				if (computeNavItem()) {
					// The listener receives navItem with elev set to the target altitude by
					// computeNavItem, not to the waypoint elevation.
					listener.onNavItemChosen(navItem);
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("VNAVDlgOptionsUseCalculatedGS", ((CheckBox) findViewById(R.id.useCurrentGS))
							.isChecked());
					editor.putBoolean("VNAVDlgOptionsUseCalculatedCRS",
							((CheckBox) findViewById(R.id.useCurrentCourse))
									.isChecked());
					// The height is saved in unit code 0, converted from the current display unit.
					editor.putFloat("VNAVDlgOptionsHeightOverWPT",
							NavigationState.convertAltitude(readDoubleField(R.id.desiredHeightOverWPT),
									NavigationState.getAltitudeUnit(), 0));
					// locDist_m already holds the converted distance from computeNavItem, or 0
					// when the field was empty.
					editor.putFloat("VNAVDlgOptionsLocDistanceM",
							(float) locDist_m);
					editor.putFloat("VNAVDlgOptionsGSAngle",
							(float) readDoubleField(R.id.GSAngle));
					// commit writes synchronously before the dialog closes.
					editor.commit();
					dismissDialog();
				}
				break;
			case R.id.cancelButton:
				dismissDialog();
				break;
			case R.id.useCurrentGS:
				updateInputEnabled();
				break;
			case R.id.useCurrentCourse:
				updateInputEnabled();
				break;
		}
	}

	/*
	 * Updates the desired altitude from the height over WPT
	 */
	public final void syncDesiredAlt() {
		if (mStopEditChanged)
			return;

		// Do synchronous calculations of heights
		String strVal = "";
		double hDesiredHeightOverWPT;
		// Desired altitude equals the height over the waypoint plus the displayed waypoint
		// elevation, for example 1500 + 500 = 2000. With either value unknown the field is
		// cleared.
		if (navItem.elev != -1E06F) {
			hDesiredHeightOverWPT = readDoubleField(R.id.desiredHeightOverWPT);
			if (hDesiredHeightOverWPT != -1E06)
				strVal = String.format("%.0f",
						hDesiredHeightOverWPT + NavigationState.toDisplayAltitude(navItem.elev, 0));
		}
		mStopEditChanged = true;
		EditText editText = (EditText) findViewById(R.id.desiredAlt);
		editText.setText(strVal);
		mStopEditChanged = false;
	}

	/*
	 * Update allows/denies OK button
	 */
	public final void updateOkButton() {
		if (mStopEditChanged)
			return;
		updateCurrentGS();
		// computeNavItem overwrites navItem.elev with the target altitude, so the waypoint
		// elevation is saved and restored around it; otherwise the height/altitude sync would
		// drift.
		float wptElev = navItem.elev;
		boolean ok = computeNavItem();
		navItem.elev = wptElev;
		((ImageButton) findViewById(R.id.okButton)).setEnabled(ok);
	}

	public final void updateCurrentGS() {
		try {
			double altM = readDoubleField(R.id.desiredAlt);
			// The desired altitude is converted from the display unit to unit code 0 so it can be
			// compared with alt_ft.
			altM = NavigationState.convertAltitude(altM, NavigationState.getAltitudeUnit(), 0);
			// No angle is computed when any value is unknown or the aircraft is at or below the
			// target.
			if (lat == -1E06
					|| lon == -1E06
					|| alt_ft == -1E06
					|| altM == -1E06
					|| alt_ft <= altM) {
				currentGS = -1E06;
				((TextView) findViewById(R.id.currentGSText)).setText("?");
				return;
			}
			// Compute angle from the ground to the target WPT, distance converted to feet
			double angle = -1E06;
			try {
				// The distance in metres is divided by 0.3048 to get feet. Example: 1000 above the
				// target at 3048 m (about 10000 ft) gives atan(0.1), about 5.71°.
				angle = Math.toDegrees(Math.atan((alt_ft - altM)
						/ (NavigationState.getDistance(lat, lon, navItem.latitude, navItem.longitude)
								/ 0.30480000376701355)));
			}
			catch (Exception e) {
			}
			currentGS = angle;

			if (currentGS == -1E06) {
				((TextView) findViewById(R.id.currentGSText)).setText("?");
				return;
			}

			((TextView) findViewById(R.id.currentGSText)).setText(String.format("%.2f",
					Double.valueOf(currentGS)));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Computes navItem locations etc. to description Returns TRUE = everything
	 * ok
	 */
	public final boolean computeNavItem() {
		if (lat == -1E06
				|| lon == -1E06
				|| lon == -1E06)
			return false;

		double holdAlt_m = readDoubleField(R.id.desiredAlt);
		if (holdAlt_m == -1E06)
			return false;
		holdAlt_m = NavigationState.convertAltitude(holdAlt_m,
				NavigationState.getAltitudeUnit(), 0);
		// Get/check angle, checked and updated by updateCurrentGS()
		double gsAngle;
		CheckBox checkBox = (CheckBox) findViewById(R.id.useCurrentGS);
		// With the box checked, the angle last stored by updateCurrentGS is used.
		if (checkBox.isChecked()) {
			gsAngle = currentGS;
		}
		else
			gsAngle = readDoubleField(R.id.GSAngle);
		// Missing or negative angles are rejected.
		if (gsAngle == -1E06 || gsAngle < 0)
			return false;
		// Calculate approach course line
		double axisPerpDirTR;
		checkBox = (CheckBox) findViewById(R.id.useCurrentCourse);
		if (checkBox.isChecked()) {
			// The current course must be a valid true bearing; the -1E06 sentinel fails the range
			// check.
			axisPerpDirTR = calculatedCRS_true;
			if (axisPerpDirTR >= 360 || axisPerpDirTR < 0)
				return false;
		}
		else {
			axisPerpDirTR = readDoubleField(R.id.courseEdit);
			if (axisPerpDirTR >= 360 || axisPerpDirTR < 0)
				return false;
			// A typed magnetic course is made true by adding the variation, the inverse of the
			// conversion refreshNavData uses for display.
			if (NavigationState.isDirMagnetic)
				axisPerpDirTR = NavigationState.normalizeAngle(axisPerpDirTR
						+ navItem.magVar);
		}
		// An empty distance means no offset.
		locDist_m = readDoubleField(R.id.locDistEdit);
		if (locDist_m == -1E06)
			locDist_m = 0;
		else
			locDist_m = NavigationState.convertRwyLength(locDist_m,
					NavigationState.getRwyLengthUnit(), 1);

		// Prepare WPT
		navItem.thrCrossAltitude = 0.0F;
		// From here on elev carries the target altitude rather than the waypoint elevation.
		navItem.elev = (float) holdAlt_m;
		navItem.descentAngle = (float) gsAngle;
		navItem.locTrueDir = (float) axisPerpDirTR;
		// Distances under 1 put the course point on the waypoint itself.
		if (locDist_m < 1) {
			navItem.locLatitude = navItem.latitude;
			navItem.locLongitude = navItem.longitude;
			return true;
		}

		// Define the line axis contour
		double[] locContourTR = new double[2];
		// The course point lies locDist_m along locTrueDir from the waypoint, and the helper fills
		// its latitude and longitude into the array.
		NavigationState.getDestinationPoint(navItem.latitude,
				navItem.longitude, navItem.locTrueDir, locDist_m, locContourTR);
		navItem.locLatitude = locContourTR[0];
		navItem.locLongitude = locContourTR[1];

		return true;
	}

	/**
	 * Helper function to read field value by id
	 * 
	 * @param id view id of the edit field
	 * @return the parsed value, or -1E06 if it is not a number
	 */
	public final double readDoubleField(int id) {
		try {
			EditText editText = (EditText) findViewById(id);
			// Only NumberFormatException is caught; blank text, or text with a comma as decimal
			// separator, yields -1E06.
			return Double.valueOf(editText.getText().toString().trim()).doubleValue();
		}
		catch (NumberFormatException e) {
			return -1E06;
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

	@Override
	protected void onStart() {
		super.onStart();
		if (mRefreshTimer == null) {
			mRefreshTimer = new Timer();
			mRefreshTimer.schedule(new RefreshTimerTask(this), 0, 500);
		}
	}

	@Override
	protected void onStop() {
		// The timer stops while the dialog is not visible and is recreated on the next start.
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
		super.onStop();
	}

	/*
	 * Updates the height over WPT from the desired altitude
	 */
	public static void updateHeightOverWpt(VnavDialog dialog) {
		// mStopEditChanged to stop the cross updates infinite cycle
		if (dialog.mStopEditChanged)
			return;
		// Do synchronous calculations of heights
		double holdAlt_m;
		String strVal = "";
		// Inverse of syncDesiredAlt: height equals the desired altitude minus the displayed
		// elevation, for example 3000 − 500 = 2500.
		if (dialog.navItem.elev != -1E06F) {
			holdAlt_m = dialog.readDoubleField(R.id.desiredAlt);
			if (holdAlt_m != -1E06)
				strVal = String.format("%.0f",
						holdAlt_m - NavigationState.toDisplayAltitude(dialog.navItem.elev, 0));
		}
		dialog.mStopEditChanged = true;
		EditText editText = (EditText) dialog.findViewById(R.id.desiredHeightOverWPT);
		editText.setText(strVal);
		dialog.mStopEditChanged = false;
	}
}
