/*
 * Dialog that lets the user pick an ILS glide slope angle in degrees and a threshold crossing
 * height, starting from values saved in shared preferences. The constructor loads the stored
 * values and range-checks them. onCreate shows them, with the height converted from feet to the
 * current height unit. The plus and minus buttons step them through adjustAngle and adjustHeight.
 * OK validates the values, stores them back in feet and hands them to the listener together with
 * the NavItem. Only the edit boxes use display units; the height field keeps feet.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.navitem.ApproachSettingsListener;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/*
Dialog to set up an ILS glide slope angle and threshold crossing height
*/
public final class ApproachDialog extends Dialog implements View.OnClickListener {

	private ApproachSettingsListener listener;
	public NavItem navItem;
	/**
	 * Angle in degrees, accepted from 1 to 7; height in feet, accepted from 10 to 150. -1000000 is
	 * the no-value marker, also returned by readFloat.
	 */
	private float glideSlopeAngle, thrCrossAltitude_feet;

	/*
	Creates a dialog to setup an ILS
	owner: owner
	navItem: the item passed back to the listener
	listener: notified when valid settings are confirmed
	*/
	public ApproachDialog(NavItemList owner, NavItem navItem, ApproachSettingsListener listener) {
		super(owner);
		this.listener = listener;
		this.navItem = navItem;
		// Both start at the -1000000 marker, so the checks below fill them from preferences, with
		// defaults of 3 degrees and 50 feet when nothing has been saved.
		glideSlopeAngle = -1000000;
		thrCrossAltitude_feet = -1000000;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		if (glideSlopeAngle == -1000000)
			glideSlopeAngle = prefs.getFloat("IlsSetupDlg.glideSlopeAngle", 3);
		if (thrCrossAltitude_feet == -1000000)
			thrCrossAltitude_feet = prefs.getFloat("IlsSetupDlg.thrCrossAlt", 50);
		// A stored value out of range is replaced by the default rather than clamped, e.g. a saved
		// angle of 8 becomes 3, not 7.
		if (glideSlopeAngle < 1 || glideSlopeAngle > 7)
			glideSlopeAngle = 3;
		if (thrCrossAltitude_feet < 10 || thrCrossAltitude_feet > 150)
			thrCrossAltitude_feet = 50;
	}

//	---------------------------------------------------------------------------
	public final void adjustAngle(float value) {
		// An unparsable box reads as -1000000 and resets the angle to 3. Otherwise the step is
		// added and the result clamped to 1..7, e.g. 6.5 plus 1 gives 7.5, which is stored as 7.
		float angle = readFloat(R.id.editAngle);
		if(angle == -1000000) {
			angle = 3;
		} else {
			angle += value;
			if(angle > 7)
				angle = 7;
			else if(angle < 1)
				angle = 1;
		}
		((EditText)findViewById(R.id.editAngle)).setText(""+angle);
	}

//	---------------------------------------------------------------------------
	public final void adjustHeight(int value) {
		// For height unit type 0 one click moves 5 units; for other types it moves 1 unit. The
		// sign comes from the caller (+1 or -1).
		if(NavigationState.getHeightUnitType() == 0)
			value *= 5;
		// An unparsable box resets to 50 feet shown in the current unit. Any result is written
		// back truncated to a whole number.
		float height = readFloat(R.id.editHeight);
		if(height == -1000000)
			height = (float)NavigationState.convertFeetToHeightUnits(50,0);
		else {
			height += value;
			// For types other than 1 the limits 10..150 apply directly to the displayed number;
			// type 1 converts the feet limits instead.
			if(NavigationState.getHeightUnitType() != 1) {
				if(height < 10)
					height = 10;
				else if(height > 150)
					height = 150;
			} else {
				// min_h holds the upper limit (150 ft converted, rounded down) and max_h the lower
				// one (10 ft converted, rounded up). Rounding inward keeps the whole-number limits
				// inside the 10..150 ft range.
				float min_h = (float)Math.floor(NavigationState.convertFeetToHeightUnits(150,0));
				float max_h = (float)Math.ceil(NavigationState.convertFeetToHeightUnits(10,0));
				if(height < max_h)
					height = max_h;
				else if(height > min_h)
					height = min_h;
			}
		}
		((EditText)findViewById(R.id.editHeight)).setText(""+(int)height);
	}

//	---------------------------------------------------------------------------
	public final float readFloat(int id) {
		EditText te = (EditText)findViewById(id);
		try {
			// A comma is turned into a dot, so input such as "3,5" parses as 3.5. Empty or other
			// unparsable text yields the -1000000 marker, which callers treat as no value.
			return Float.valueOf(te.getText().toString().replace(',', '.'));
		} catch(NumberFormatException not_float) {
			not_float.printStackTrace();
			return -1000000;
		}
	}

//	---------------------------------------------------------------------------
	@Override
	public final void onClick(View button) {
		// Buttons are told apart by comparing the clicked view with each view looked up by id.
		if(button == findViewById(R.id.cancelButton))
			try {
				dismiss();
			} catch (Exception e) {

			}
		else if(button == findViewById(R.id.okButton)) {
			glideSlopeAngle = readFloat(R.id.editAngle);
			// The entered height is converted from the display unit to feet, so the range check
			// below is done in feet.
			thrCrossAltitude_feet = NavigationState.convertHeightUnitsToFeet(readFloat(R.id.editHeight),NavigationState.getHeightUnitType(), 0);
			// An unparsable angle reads as -1000000 and is rejected here. On any rejection the
			// dialog stays open and nothing is saved.
			if(glideSlopeAngle < 1 || glideSlopeAngle > 7)
				InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG,
						getContext(),getContext().getString(R.string.ILSSettings_BadGlideSlopeAngle));
			else if(thrCrossAltitude_feet < 10 || thrCrossAltitude_feet > 150)
				InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG,
						getContext(),getContext().getString(R.string.ILSSettings_BadTHRCrossingHeight));
			else {
				// Only valid values get here: the dialog closes, the values become the starting
				// values of the next dialog, and the listener receives them with the NavItem.
				try {
					dismiss();
				} catch (Exception e) {

				}

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				SharedPreferences.Editor edit = prefs.edit();
				edit.putFloat("IlsSetupDlg.glideSlopeAngle", glideSlopeAngle);
				edit.putFloat("IlsSetupDlg.thrCrossAlt", thrCrossAltitude_feet);
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so a dialog built right after this already sees the new values.
				edit.apply();
				((ApproachSettingsListener)listener).onApproachSettingsSaved(navItem, glideSlopeAngle, thrCrossAltitude_feet);
			}
		} else if(button == findViewById(R.id.buttonPlusHeight)) {
				adjustHeight(1);
		} else if(button == findViewById(R.id.buttonMinusHeight))
			adjustHeight(-1);
		else if(button == findViewById(R.id.buttonPlusGs))
			adjustAngle(1);
		else if(button == findViewById(R.id.buttonMinusGs))
			adjustAngle(-1);
	}

//	---------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which would otherwise make
		// Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The angle is shown as is. The height is converted from feet and rounded to the nearest
		// whole unit by adding 0.5 before truncating, e.g. 49.6 shows as 50.
		setContentView(R.layout.dlg_make_ils);
		((EditText)findViewById(R.id.editAngle)).setText(""+glideSlopeAngle);
		((EditText)findViewById(R.id.editHeight)).
				setText("" +(int)(NavigationState.convertFeetToHeightUnits(thrCrossAltitude_feet, 0) + 0.5));
		((TextView)findViewById(R.id.heightUnit)).setText(NavigationState.getHeightUnitLabel());
		// All six buttons share onClick.
		findViewById(R.id.okButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.buttonPlusHeight).setOnClickListener(this);
		findViewById(R.id.buttonMinusHeight).setOnClickListener(this);
		findViewById(R.id.buttonPlusGs).setOnClickListener(this);
		findViewById(R.id.buttonMinusGs).setOnClickListener(this);
	}
}
