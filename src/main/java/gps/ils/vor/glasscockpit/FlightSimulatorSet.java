/*
 * Dialog that lets the user view and edit the simulated position, altitude, speed, vertical speed
 * and direction kept in static PositionSource fields, or switch back to GPS. onCreate fills the
 * edit boxes from those fields. It converts them to display units and, for altitude and direction,
 * removes the geoid correction and the magnetic declination. SetValues reverses the same steps
 * when the simulator button is pressed and writes the globals only after every field has passed
 * validation. Both action buttons end by calling the listener with the chosen mode and dismissing
 * the dialog, while the GPS "set" buttons only copy the current fix into the coordinate boxes.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class FlightSimulatorSet extends Dialog implements
		View.OnClickListener
{
	/**
	 * Callback the owner receives when the dialog closes through an action button; clickSimulator
	 * is true for the simulator button and false for the GPS button.
	 */
	public  interface OnButtonPressedListener
	{
		void buttonPressed (boolean clickSimulator);
	};

	//----------------------------------------------------------
	private OnButtonPressedListener mListener;
	/**
	 * Used for the geoid lookup and for the no-fix toast.
	 */
	private Context mOwnerContext;
	/**
	 * When true, show() hides the Android system UI over the dialog.
	 */
	private boolean	mHideUI = false;


	//----------------------------------------------------------
	public FlightSimulatorSet (final Context context, OnButtonPressedListener listener, boolean HideUI)
	{
		super (context);

		mListener = listener;
		mOwnerContext = context;

		mHideUI = HideUI;
	}


	//----------------------------------------------------------
	// On creation
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.flightsim);

		// Fill the texts
		TextView tw = findViewById (R.id.textVievCoordinate);
		tw.setText (FIFActivity.GetCoordintesFormat (true));

		tw = findViewById (R.id.textaltitude);
		tw.setText (NavigationEngine.getAltUnitStr ());

		tw = findViewById (R.id.textspeed);
		tw.setText (NavigationEngine.getSpeedUnitStr ());

		tw = findViewById (R.id.textvspeed);
		tw.setText (NavigationEngine.getVerticalSpeedUnitStr ());

		// Only the true-heading case relabels the direction unit; otherwise the label from the
		// layout stays.
		if (!NavigationEngine.ShowMagnetic) 					// If TRUE heading
      {
      tw = findViewById (R.id.directionUnit);
      tw.setText (R.string.unit_true);
      }

		// With a single-field coordinate format the longitude row is hidden and the latitude row
		// is relabelled to hold the whole coordinate.
		if (MyPrefs.isOneCoordinateFormat (FIFActivity.mCoordinateUnit))
		{
			TableRow tbr = findViewById (R.id.longitudeRow);
			tbr.setVisibility (View.GONE);

			tw = findViewById (R.id.textlatitude);
			tw.setText (MyPrefs.getOneCoordinateLabel (FIFActivity.mCoordinateUnit, true));
		}

		// Set the coordinates
		if (PositionSource.mSimLatitude > -90 && PositionSource.mSimLatitude < 90 &&
		    PositionSource.mSimLongitude > -180 && PositionSource.mSimLongitude < 180)
		{
			// The stored position is shown only when both values lie strictly inside the ranges,
			// so a latitude of exactly 90 or a longitude of exactly 180 leaves the boxes empty.
			MyPrefs.fillLatLon (getWindow().getDecorView().getRootView (),
					R.id.editlatitude1, R.id.editlongitude1,
					PositionSource.mSimLatitude, PositionSource.mSimLongitude);
		}

		// Set values
		if (PositionSource.mSimAltitude != -1E06F)
		{
			// Sub geoid undulation
			float metreCorrection = GetGeoidCorrection ((float) PositionSource.mSimLatitude, (float) PositionSource.mSimLongitude);
			// A stored altitude equal to -1E06F leaves this box empty. The correction is
			// subtracted here and added back in SetValues, so an unchanged value round-trips apart
			// from rounding: if GeoidCalc gives 40, GetGeoidCorrection returns -40, the box shows
			// the stored altitude plus 40 (after unit conversion), and saving adds -40 again.
			EditText et = findViewById (R.id.editaltitude);
			int val = Math.round (NavigationEngine.convertAltitude (PositionSource.mSimAltitude - metreCorrection, 1));
			et.setText ("" + val);
		}

		if (PositionSource.mSimSpeed != -1E06F)
		{
			EditText et = findViewById (R.id.editspeed);
			// Speed and vertical speed are shown rounded to whole display units; the -1E06F value
			// leaves the box empty.
			int val = Math.round (NavigationEngine.convertSpeed (PositionSource.mSimSpeed, 1));
			et.setText ("" + val);
		}

		if (PositionSource.mSimVSpeed != -1E06F)
		{
			EditText et = findViewById (R.id.editvspeed);
			int val = Math.round (NavigationEngine.convertVerticalSpeed (PositionSource.mSimVSpeed, 1));
			et.setText ("" + val);
		}

		if (PositionSource.mSimDirection != -1E06F)
		{
			// In magnetic mode the stored true direction becomes magnetic by subtracting the
			// declination from GetDeclination, then RepairCourse normalises it.
			float dir = PositionSource.mSimDirection;
      if (NavigationEngine.ShowMagnetic)            // If MAGNETIC, else TRUE
        dir = NavigationEngine.RepairCourse (dir - GetDeclination ());

			// With one decimal a value such as 359.96 would format as "360.0", so anything above
			// 359.9 is shown as 0.0.
			if (dir > 359.9f)
				dir = 0.0f;

			EditText et = findViewById (R.id.editdirection);
			et.setText (String.format ("%.1f", dir));
		}

		// Listeners for buttons
		Button button = findViewById (R.id.setsimulator);
		button.setOnClickListener (this);

		button = findViewById (R.id.setgps);
		button.setOnClickListener (this);

		button = findViewById (R.id.gpspressed1);
		button.setOnClickListener (this);
		button = findViewById (R.id.gpspressed2);
		button.setOnClickListener (this);
	}


	//----------------------------------------------------------
	public void show ()
	{
		if (mHideUI)
		{
			// The window is non-focusable while it appears, so the system UI can be hidden on its
			// decor view; the flag is then cleared so the dialog accepts input again.
			getWindow().setFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show ();
			FIFActivity.hideAndroidUI (getWindow().getDecorView());
			getWindow().clearFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show ();
	}


	//-------------------------------------------
	// Gets geoid correction
	public float GetGeoidCorrection (float latitude, float longitude)
	{
		// Out-of-range coordinates and a BAD_CORRECTION result both give 0, leaving the altitude
		// unchanged. The sign is flipped so callers add the result when storing and subtract it
		// when displaying.
		if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180)
			return (0.0f);

		// Sub geoid undulation
		float corrm = GeoidCalc.GetCorrection (latitude, longitude, mOwnerContext);

		if (corrm == GeoidCalc.BAD_CORRECTION)
			return (0.0f);

		return (-corrm);
	}


	//----------------------------------------------------------
	// Gets magnetic declination
	public float GetDeclination ()
	{
		float declination = 0.0f;
		
		// Without a stored position the declination stays 0 and the direction is shown unchanged.
		// The field is evaluated with a fixed altitude argument of 500 and the current time.
		if (PositionSource.mSimLatitude != -1E06 && PositionSource.mSimLongitude != -1E06)
		{
			GeomagneticField geoField = new GeomagneticField ((float)PositionSource.mSimLatitude, (float)PositionSource.mSimLongitude,
					500.0f, System.currentTimeMillis());
			declination = geoField.getDeclination();
		}

		return (declination);
	}


	//----------------------------------------------------------
	// Reads a string number from Edit box
	private String GetNumberString (int ID)
	{
		EditText et = findViewById (ID);
		String ret = et.getText().toString ();

		// Commas become dots, so a value typed as "12,5" parses as 12.5 with Float.valueOf.
		return (ret.replace (',', '.'));
	}


	//----------------------------------------------------------
	private void SetHelpText (int id)
	{
		InfoEngine.Toast (getContext(), getContext().getString (id), Toast.LENGTH_LONG);
	}

	//----------------------------------------------------------
	@SuppressWarnings ("UnnecessaryUnboxing")
	private void SetValues (boolean clickSimulator)
	{
		double mySimLatitude;
		double mySimLongitude;
		float mySimAltitude;
		float mySimSpeed;
		float mySimVSpeed;
		float mySimDirection;

		// Only the simulator button reads and validates the form; the GPS button goes straight to
		// the listener call.
		if (clickSimulator)
    	{
			String numberString;
			

			// Lat,lon
	    	double[] LatLon = MyPrefs.getLatLon (
	    			getContext(), getWindow().getDecorView().getRootView(),
	    			R.id.editlatitude1, R.id.editlongitude1,
	    			R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);

	    	// MyPrefs.getLatLon returns null on a bad coordinate. This and each check below return
	    	// early after a toast, which leaves PositionSource untouched and the dialog open.
	    	if (LatLon == null)
	    		return;
			
			// Altitude
			numberString = GetNumberString (R.id.editaltitude);
			// A true result from NavItem.TestNumber means the text is not accepted as a number.
			if (NavItem.TestNumber (numberString))
			{
				SetHelpText (R.string.error_BadAltitude);
				return;
			}
    		float altitude = Float.valueOf (numberString);

    		// Speed
			numberString = GetNumberString (R.id.editspeed);
			if (NavItem.TestNumber (numberString))
			{
				SetHelpText (R.string.error_BadSpeed);
				return;
			}
    		float speed = Float.valueOf (numberString);

    		// Vertical speed
			numberString = GetNumberString (R.id.editvspeed);
			if (NavItem.TestNumber (numberString))
			{
				SetHelpText (R.string.error_BadVerticalSpeed);
				return;
			}
    		float vspeed = Float.valueOf (numberString);

    		// Direction
			numberString = GetNumberString (R.id.editdirection);
			if (NavItem.TestNumber (numberString))
			{
				SetHelpText (R.string.error_BadHeading);
				return;
			}
    		float direction = Float.valueOf (numberString);

    		// Check the direction range
    		if (direction < 0 || direction > 360)
			{
				// Both 0 and 360 are accepted; values such as -1 or 360.5 are rejected.
				SetHelpText (R.string.error_BadHeading);
				return;
			}

    		// Set
    		mySimLatitude = LatLon[0];
    		// Every field is valid from here on, and the six globals are written together at the
    		// end, so a rejected form never leaves a partly updated position.
    		mySimLongitude = LatLon[1];
      		
      		// Altitude - add the geoid correction
      		float metreCorrection = GetGeoidCorrection ((float) mySimLatitude, (float) mySimLongitude);
      		// The entered altitude is converted from the display unit and the geoid correction is
      		// added back, the inverse of what onCreate showed.
      		mySimAltitude = NavigationEngine.convertAltitude (altitude, NavigationEngine.getAltUnit(), 1) + metreCorrection;
	        //VerticalSpeed
      		mySimVSpeed = NavigationEngine.convertVerticalSpeed (vspeed, NavigationEngine.getVerticalSpeedUnit(), 1);
      		
      		//Speed
      		mySimSpeed = NavigationEngine.convertSpeed (speed, NavigationEngine.getSpeedUnit (), 1);
      		
   		    // Direction=360 is the same as direction=0
      	  if (NavigationEngine.ShowMagnetic)            // If MAGNETIC, else TRUE
          mySimDirection = NavigationEngine.RepairCourse (NavItem.getDeclination (mySimLatitude, mySimLongitude) + direction);
        else mySimDirection = direction;

        // Assignement to global variables
        PositionSource.mSimLatitude = mySimLatitude;
        PositionSource.mSimLongitude = mySimLongitude;
        PositionSource.mSimAltitude = mySimAltitude;
        PositionSource.mSimVSpeed = mySimVSpeed;
        PositionSource.mSimSpeed = mySimSpeed;
        PositionSource.mSimDirection = mySimDirection;
      }
		
		// The listener runs before dismiss, for both buttons.
		mListener.buttonPressed (clickSimulator);
		
		try {
			// Exceptions from dismiss are swallowed, so the listener's result stands.
			dismiss ();
		}
		catch (final Exception anye)
		{
			// EMPTY
		}
	}


	@Override
	public void onClick(View v) 
	{
		// When the button "SET" in GPS group is clicked
		if (v == findViewById (R.id.gpspressed1) || v == findViewById (R.id.gpspressed2))
		{
			// GPS fix available
			if (NavigationEngine.currLatitude != -1E06F &&
					NavigationEngine.currLongitude != -1E06F)
			{
				// Copies the live fix into the coordinate boxes only; nothing is stored until the
				// simulator button is pressed.
				MyPrefs.fillLatLon (getWindow().getDecorView().getRootView(),
						R.id.editlatitude1, R.id.editlongitude1,
						NavigationEngine.currLatitude, NavigationEngine.currLongitude);
			}

			// GPS fix unavailable
			else
				InfoEngine.Toast (mOwnerContext, "No GPS fix", Toast.LENGTH_LONG);
   		}

		else if (v == findViewById (R.id.setsimulator))
    		SetValues (true);

		// The GPS button closes the dialog without reading the form.
		if (v == findViewById (R.id.setgps))
    		SetValues (false);
	}
}
