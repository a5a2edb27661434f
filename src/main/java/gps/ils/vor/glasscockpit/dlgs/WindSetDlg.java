/*
 * Takes a manually entered wind speed and direction and stores it as a true-direction Wind in the
 * navigation engine's wind engine. onCreate labels the units and pre-fills the fields from the
 * current wind. On OK, the speed is converted from the display unit to m/s, and the direction is
 * checked and turned into true using the magnetic variation at the current position. The wind is
 * then handed to windEngine.setWind before the dialog closes. show can hide the system UI while
 * displaying the dialog.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.Wind;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

import java.util.Calendar;
import java.util.TimeZone;

public class WindSetDlg extends Dialog implements View.OnClickListener
{
	private NavigationEngine navEngine;
	private boolean hideUI;
	private OnNewWindListener listener;
	
	//________________________________________________________

	public interface OnNewWindListener
	{
		public void newWind(float speedInM_s, float directionInDeg);
	}
	
	//________________________________________________________
	
	public WindSetDlg(Context context, NavigationEngine navEngine, boolean hideUI, OnNewWindListener listener)
	{
		super(context);
		this.navEngine = navEngine;
		this.hideUI = hideUI;
		this.listener = listener;
	}
	
	//________________________________________________________

	private void okPressed()
	{
		try
		{
			// Blank fields count as 0, and a comma decimal separator is accepted, so "12,5" parses
			// as 12.5.
			String value = ((EditTextWithDelete)findViewById(R.id.windSpeed)).getText().toString().trim();
			value = value.replaceAll(",", ".");
			if (value.isEmpty())
				value = "0";
			
			String value2 = ((EditTextWithDelete)findViewById(R.id.windDir)).getText().toString().trim();
			value2 = value2.replaceAll(",", ".");
			if (value2.isEmpty())
				value2 = "0";
			
			// Non-numeric text makes Float.valueOf throw NumberFormatException, which the catch
			// below reports with a toast while leaving the dialog open.
			float speedInNativeUnits = Float.valueOf(value);
			float directionInDeg = Float.valueOf(value2);
			
			Wind wind = new Wind();
			// getTimeInMillis is epoch milliseconds whichever time zone the calendar uses.
			wind.timeStamp = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
			wind.latitude = NavigationEngine.currLatitude;
			wind.longitude = NavigationEngine.currLongitude;
	
			// Convert the speed to m/s
			wind.speed_ms = NavigationEngine.convertWindSpeed(speedInNativeUnits, NavigationEngine.getWindSpeedUnit(), 3);
			// Manual entry carries no gusts, so they get -1E06F, the value this code treats as "no
			// value".
			wind.gusts_ms = -1E06F;
			
			// Only 0..360 inclusive is accepted. A rejected value returns before setWind, so the
			// stored wind stays unchanged.
			if ((directionInDeg < 0) || (directionInDeg > 360))
			{
				InfoEngine.toast(getContext(), R.string.error_MissingOrBadValue, Toast.LENGTH_LONG);
				return;
			}
				
			// 360 and 0 name the same direction, so only 0 is stored.
			if (directionInDeg == 360f)
				directionInDeg = 0;

			// For example, a magnetic entry of 350 with a variation of 15 becomes 365 before
			// repairCourse adjusts it.
			if (NavigationEngine.isDirMagnetic)
			{
				// Lat and long are needed to calculate the magnetic variation to convert the entered magnetic direction to true
				if ((wind.latitude == -1E06F) || (wind.longitude == -1E06F))
				{
					InfoEngine.toast(getContext(), R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
					return;
				}
				
				float mv = NavigationEngine.getMagVar(wind.latitude, wind.longitude);
				directionInDeg += mv;			
				directionInDeg = NavigationEngine.repairCourse(directionInDeg);
			}
			
			wind.dir_true = directionInDeg;
			navEngine.windEngine.setWind(1, wind);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			InfoEngine.toast(getContext(), R.string.error_MissingOrBadValue, Toast.LENGTH_LONG);
			return;
		}

		// Reached only after a successful setWind; every error path returns earlier and keeps the
		// dialog open.
		try { dismiss(); }
		catch (Exception e) { }
	}

	//________________________________________________________

	private void setUnits()
	{
		((TextView)findViewById(R.id.windSpeedUnit)).setText(NavigationEngine.getWindSpeedUnitStr());

		// Only the magnetic case relabels the direction unit; otherwise the layout's own label
		// stays.
		if (NavigationEngine.isDirMagnetic)
			((TextView)findViewById(R.id.windDirUnit)).setText(R.string.unit_mag);
	}
	
	//________________________________________________________

	private void setValues()
	{
		// Fields are filled only when the engine has a value other than -1E06F. "%.0f" rounds to
		// whole units, so 12.6 shows as "13".
		float value = navEngine.windEngine.getSpeed();
		if (value != -1E06F)
			((EditTextWithDelete)findViewById(R.id.windSpeed)).setText(String.format("%.0f", value));
		
		value = navEngine.windEngine.getDirection();
		if (value != -1E06F)
		{
			EditTextWithDelete et = ((EditTextWithDelete)findViewById(R.id.windDir));
			// When the wind in use is variable, the direction field is left blank rather than
			// showing a fixed direction.
			if (!navEngine.windEngine.isWindInUseVariable())
				et.setText(String.format("%.0f", value));
		}
	}
	
	//________________________________________________________
	
	@Override
	public void onClick(View v)
	{
		// Only the OK and cancel buttons are registered with this listener in onCreate.
		int id = v.getId();
		if (id == R.id.okButton)
		{
			okPressed();
			return;
		}
		else if (id == R.id.cancelButton)
		{
			try { dismiss(); }
			catch (Exception e) { }
			return;
		}
	}
	
	//________________________________________________________
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.dlg_wind_set);
    	
    	findViewById(R.id.okButton).setOnClickListener(this);
    	findViewById(R.id.cancelButton).setOnClickListener(this);
    	
    	setUnits();		
    	setValues();
    }

	//________________________________________________________

	@Override
	public void show()
	{
		// The flag is set before super.show and cleared only after hideSystemUi, so the system
		// bars are already hidden when the window becomes focusable.
		if (hideUI)
		{
			// Set the dialog to not focusable.
			getWindow().setFlags(8, 8);
			
			// Show the dialog!
			super.show();

			FIFActivity.hideSystemUi(getWindow().getDecorView());
			
			// Set the dialog to focusable again.
			getWindow().clearFlags(8);			
		}
		else
			super.show();
	}
}
