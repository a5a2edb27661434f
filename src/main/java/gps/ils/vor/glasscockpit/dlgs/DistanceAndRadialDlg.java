/*
 * Lets the user type a radial and a distance from a fixed origin coordinate, computes the point
 * they lead to, and hands it to a listener when OK is pressed. Text watchers on both fields call
 * Recalculate on every edit. Recalculate validates the input and colours the labels. It turns a
 * magnetic radial into a true one with the declination found in onCreate, converts the distance to
 * metres, then computes and shows the destination. The value -1E06 marks an invalid or not yet
 * computed result; it keeps the OK button disabled and OKPressed inert.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

public class DistanceAndRadialDlg extends Dialog implements View.OnClickListener
{
	private double mOrigLatitude;
	private double mOrigLongitude;
	/**
	 * Stays at the -1E06 marker until Recalculate produces a point, and is reset to it whenever
	 * the input becomes invalid.
	 */
	private double mCountedLatitude = -1E06;
	private double mCountedLongitude = -1E06;
	private static final int COLOR_RED = Color.rgb(255, 60, 60);
	private static final int COLOR_GREEN = Color.rgb(0, 255, 0);

	public static final int PASTE = 1;
	public static final int DIRECT_TO = 2;
	
	public interface OnNewCoordinatesListener
	{
		public void coordinatesChanged(double latitude, double longitude);
	}
	private OnNewCoordinatesListener mListener;
	private boolean mHideUI;
	/**
	 * Declination in degrees from GeomagneticField at the origin; it is added to a magnetic radial
	 * to get a true bearing.
	 */
	private float mDeclination;

	public DistanceAndRadialDlg(Context context, double origLatitude, double origLongitude, int requestCode, OnNewCoordinatesListener listener, boolean hideUI)
	{
		super(context);
		mOrigLatitude = origLatitude;
		mOrigLongitude = origLongitude;
		mListener = listener;
		mHideUI = hideUI;
	}
	
	/**
	 * Parses the field, accepting a comma as decimal point, and checks the value against an
	 * inclusive range; the label turns green on success and red otherwise. Empty, non-numeric or
	 * out-of-range text returns -1E06, which neither caller's range allows, so it works as an
	 * error marker. For example, "12,5" with range 0..359.999 gives 12.5, while "360" gives -1E06.
	 */
	private double GetEditTextDoubleValue(int editId, int labelId, double lowerLimit, double upperLimit)
	{
		TextView label = (TextView) findViewById(labelId);
		EditTextWithDelete edit = (EditTextWithDelete)findViewById(editId);
		try
		{
			String s = edit.getText().toString();
			s = s.replaceAll(",", "."); // accept comma as decimal separator
			double d = Double.valueOf(s);
			if ((d < lowerLimit) || (d > upperLimit))
			{
				label.setTextColor(COLOR_RED);
				return -1E06;
			}
			label.setTextColor(COLOR_GREEN);
			return d;
		}
		catch (NumberFormatException nfe)
		{
		}
		label.setTextColor(COLOR_RED);
		return -1E06;
	}
	
	private void OKPressed()
	{
		// Guards against sending a point while the last input was invalid, although Recalculate
		// also disables the button then.
		if ((mCountedLatitude != -1E06) && (mCountedLongitude != -1E06))
		{
			mListener.coordinatesChanged(mCountedLatitude, mCountedLongitude);
			try { dismiss(); } catch (Exception e) {}
		}
	}
	
	private void Recalculate()
	{
		double radial = GetEditTextDoubleValue(R.id.radial, R.id.radialLabel, 0, 359.999);
		double distance = GetEditTextDoubleValue(R.id.distance, R.id.distanceLabel, 0.001, 1e6);
		ImageButton okButton = (ImageButton)findViewById(R.id.okButton);
		// Invalid input drops the previous result so OKPressed cannot send a stale point.
		if ((radial == -1E06) || (distance == -1E06))
		{
			mCountedLatitude = -1E06;
			mCountedLongitude = -1E06;
			TextView latitudeLabel = (TextView) findViewById(R.id.countedLatitude);
			TextView longitudeLabel = (TextView) findViewById(R.id.countedLongitude);
			latitudeLabel.setText("");
			longitudeLabel.setText("");
			okButton.setEnabled(false);
			return;
		}

		// A magnetic radial is corrected to true by adding the declination, e.g. 090 magnetic with
		// 4 degrees east declination becomes 094 before repairCourse.
		if (NavigationEngine.isDirMagnetic)
			radial = NavigationEngine.repairCourse(radial + mDeclination);
		
		// The distance typed in the user's display unit is converted and scaled by 1000 so the
		// bearing calculation gets metres.
		distance = NavigationEngine.convertDist(distance, NavigationEngine.getDistUnit(), 1) * 1e3f; // [m]

		double[] coord2 = new double[2];
		NavigationEngine.getCoord2FromCoord1AndBearing(mOrigLatitude, mOrigLongitude, radial, distance, coord2);
		mCountedLatitude = coord2[0];
		mCountedLongitude = coord2[1];
		
		// In the single-string format the whole coordinate goes into the latitude view, since
		// onCreate hid the longitude rows.
		if (Tools.isOneCoordinateFormat(FIFActivity.coordinateUnit))
		{
			TextView coordLabel = (TextView)findViewById(R.id.countedLatitude);
			coordLabel.setText(Tools.getOneCoordinatesString(mCountedLatitude, mCountedLongitude, FIFActivity.coordinateUnit));
		}
		else
		{
			SetCoordinate(mCountedLatitude, R.id.countedLatitude, true);
			SetCoordinate(mCountedLongitude, R.id.countedLongitude, false);
		}
		okButton.setEnabled(true);
	}


	/**
	 * Formats one coordinate in the app's chosen unit and replaces any comma with a dot before
	 * display.
	 */
	private void SetCoordinate(double coord, int id, boolean isLatitude)
	{
		TextView textView = (TextView)findViewById(id);
		String str = Tools.convertCoordinate((float)coord, FIFActivity.coordinateUnit, isLatitude);
		String newStr = str.replace(',', '.');
		textView.setText(newStr);
	}

	
	private void SetListener(int editId)
	{
		EditTextWithDelete edit = (EditTextWithDelete)findViewById(editId);
		edit.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				Recalculate();
			}
		});
	}

	public void onClick(View v)
	{
		if (v == findViewById(R.id.okButton))
		{
			OKPressed();
		}
		else if (v == findViewById(R.id.cancelButton))
			try { dismiss(); } catch (Exception e) {}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_distance_radial);

		TextView tw_unit = (TextView) findViewById(R.id.distanceUnit);
		tw_unit.setText(NavigationEngine.getDistUnitStr());

		if (NavigationEngine.isDirMagnetic)
			((TextView)findViewById(R.id.radialUnit)).setText(R.string.unit_mag);
		
		if (Tools.isOneCoordinateFormat(FIFActivity.coordinateUnit))
		{
			// hide longitudes
			((TableRow)findViewById(R.id.originalLongitudeRow)).setVisibility(View.GONE);
			((TableRow)findViewById(R.id.countedLongitudeRow)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.originalLatitudeLabel)).setText(R.string.distanceRadial_OriginalCoord);
			((TextView)findViewById(R.id.countedLatitudeLabel)).setText(R.string.distanceRadial_CalculatedCoord);
			((TextView)findViewById(R.id.originalLatitude)).setText(Tools.getOneCoordinatesString(mOrigLatitude, mOrigLongitude, FIFActivity.coordinateUnit));
		}
		else
		{
			SetCoordinate(mOrigLatitude, R.id.originalLatitude, true);
			SetCoordinate(mOrigLongitude, R.id.originalLongitude, false);
		}
		
		ImageButton but = (ImageButton)findViewById(R.id.okButton);
		but.setOnClickListener(this);

		but = (ImageButton)findViewById(R.id.cancelButton);
		but.setOnClickListener(this);

		SetListener(R.id.distance);
		SetListener(R.id.radial);
		
		// Declination is taken once for the origin at 500 m altitude and the current time; it must
		// be set before the Recalculate call below uses it.
		GeomagneticField gmf = new GeomagneticField((float)mOrigLatitude, (float)mOrigLongitude, 500, System.currentTimeMillis());
		mDeclination = gmf.getDeclination();

		Recalculate();
	}
	

	/**
	 * With hideUI the window is non-focusable while it is shown, so showing it does not bring back
	 * the system bars. The bars are then hidden again, and focus is allowed back so the fields can
	 * take input.
	 */
	@Override
	public void show()
	{
		if (mHideUI)
		{
        	// Set the dialog to not focusable.
			getWindow().setFlags(
					LayoutParams.FLAG_NOT_FOCUSABLE,
					LayoutParams.FLAG_NOT_FOCUSABLE);

			super.show();

			// Hide all the navigation bars again.
	        Window win = getWindow();
			View decorView = win.getDecorView();
			FIFActivity.hideAndroidUi(decorView);

	        // Clear the not focusable flag from the window.
	        getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}
