/*
 * Shows a summary of a flight plan. It reads cruise speed, fuel flow, wind, reserve times and
 * extra fuel from edit fields, passes them with the route legs and any chosen alternates to a
 * RouteCalculator, and shows the resulting distance, duration, fuel, endurance and ETA. The value
 * -1E06 marks "missing" everywhere: in fields, preferences, aircraft data and calculator results.
 * Every change must run recalculateRoute before refreshSummary, because refreshSummary only reads
 * the calculator's last results. Pressing OK stores the used parameters in the default shared
 * preferences, and onCreate reads them back the next time. The result intent returns the cruise
 * speed and the departure time.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import base.BaseActivity;
import geo.NavItem;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.dialogs.DateTimeDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.RouteCalculator;
import gps.ils.vor.glasscockpit.tools.NavLegData;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.TimeZone;

// Route calculator for flight plan
public class RouteSummary extends BaseActivity
{
	/**
	 * Result of ActivityHelper.setupActivity; it is passed on to the DateTimeDialog opened for the
	 * departure time.
	 */
	private boolean hideUi = false;
	/**
	 * Created in onCreate, so any method that reads results must not run before onCreate.
	 */
	private RouteCalculator calculator = null;
	private Aircraft aircraftItem = null;
	/**
	 * Read from the "consumptionselect" preference; the switch in onCreate labels 0 as litres, 1
	 * as gallons, 2 as kg and 3 as pounds.
	 */
	private int consumptionUnit = 0;
	private String aircraftReg = "";
	/**
	 * In the current display speed unit, or -1E06 when no aircraft is set; recalculateRoute
	 * compares it with the typed speed.
	 */
	private float aircraftCruiseSpeed = -1E06f;
	/**
	 * In the chosen consumption unit after setAircraft converts it, or -1E06 when no aircraft is
	 * set.
	 */
	private float aircraftFuelFlow = -1E06f;
	private int appBackgroundColor;
	private int textColorNormal, textColorAltn, tagOutlineColor, tagBackgroundColor;
	/**
	 * Epoch milliseconds; any value below 1000 counts as unset, so the button shows nothing and
	 * the ETA shows NONE_STRING.
	 */
	private long departureTime = 0;
	private boolean showUTC = true;
	private boolean timeTypeForced = false; // true when time type was forced by intent "showUTC" parameter
	/**
	 * 1 selects the undefinedLegs radio button and any other value selects allLegs; it is passed
	 * unchanged to RouteCalculator.recalculate and defaults to 1 from preferences.
	 */
	private int globalWindUsing = 0;
	/**
	 * A flag only takes effect when the matching alternate airport is non-null and valid (see
	 * usesAlternates).
	 */
	private boolean useAltn1 = false, useAltn2 = false;
	private NavItem alternateAirport1 = null, alternateAirport2 = null;
	/**
	 * Request code matched in onActivityResult to recognise the answer from AircraftList.
	 */
	private static final int AIRCRAFT_LIST_ACTIVITY = 10101;
	/**
	 * Shown in place of any value the calculator cannot provide.
	 */
	private static final String NONE_STRING = "???";
	/**
	 * Intent extra holding an aircraft as JSON; onCreate uses it only when the parsed aircraft has
	 * a non-empty callSign.
	 */
	public static final String AIRCRAFT_JSON_KEY = "RouteSummary.aircraftJson";

	/**
	 * Bundle key under which onSaveInstanceState stores SavedState as a Gson JSON string.
	 */
	private static final String KEY_SAVED_STATE = "RouteSummary.SavedState";

	/**
	 * Only these three values survive activity recreation through the Gson round trip; the edit
	 * fields are not part of it.
	 */
	public static class SavedState
	{
		long departureTime;
		boolean useAltn1, useAltn2;

		private SavedState()
		{
		}
	}

	// Clears the departure time and refreshes the summary
	public static void clearDepartureTime(RouteSummary summary)
	{
		// Zero is below the 1000 threshold, so the ETA falls back to NONE_STRING after the
		// refresh.
		summary.departureTime = 0;
		((Button) summary.findViewById(R.id.departureDateTime)).setText("");
		// Recalculation must come first, because refreshSummary only reads the calculator's stored
		// results.
		summary.recalculateRoute();
		summary.refreshSummary();
	}

	public static void setTimeType(RouteSummary summary, boolean showUTC)
	{
		// The flag takes effect at once for labels and times, even when it is not persisted.
		summary.showUTC = showUTC;
		// remember the choice only when it was not forced by the caller
		if (!summary.timeTypeForced)
			TimeDisplayPrefs.saveUtcSetting(PreferenceManager.getDefaultSharedPreferences(summary), showUTC);
		summary.updateUnitLabels();
		// Passing the unchanged time reformats the button in the new zone and also recalculates
		// and refreshes the summary.
		summary.setDepartureTime(summary.departureTime);
	}

	// Puts up to two alternate airports into the intent extras
	public static void putAlternateAirports(Intent intent, NavItem[] alternates)
	{
		// A null array adds nothing and entries beyond the second are ignored; the entries used
		// must be non-null because serialize is called on them. onCreate reads these keys back
		// with NavItem.parseLine.
		if (alternates != null)
		{
			if (alternates.length >= 1)
				intent.putExtra("AlternateAirport1", alternates[0].serialize());
			if (alternates.length >= 2)
				intent.putExtra("AlternateAirport2", alternates[1].serialize());
		}
	}

	/**
	 * Writes a value into an edit field, with -1E06 shown as an empty field. For example, 12.345
	 * with decimalDigits 1 becomes "12.3". String.format uses the default locale, so the separator
	 * may be a comma, which readNumericField turns back into a dot.
	 */
	public final void setNumericField(int id, float value, int decimalDigits)
	{
		EditTextWithDelete tv = findViewById(id);
		if (value == -1E06f)
			tv.setText("");
		else
			tv.setText(String.format("%." + decimalDigits + "f",
			                         value));
	}

	public final void watchField(int fieldId)
	{
		EditTextWithDelete tv = findViewById(fieldId);
		// Each call adds a new watcher, so calling this twice for one field attaches two.
		tv.addTextChangedListener(new RouteSummaryTextWatcher(this));
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		// Wraps the context so the activity uses the locale chosen by ActivityHelper.
		super.attachBaseContext(ActivityHelper.applyLocale(newBase));
	}
	
	public final void setRouteTitle(String routeName)
	{
		// Null means the layout has no routeName view, so the name goes into the title bar
		// instead.
		AppCompatTextView tv = findViewById(R.id.routeName);
		// new layout has separate TextView for filename
		if (tv != null)
			tv.setText(routeName);
		else
		{
			// old layout: set filename in the template as the part of titlebar name
			if (!routeName.isEmpty())
			{
				TitleBarView titleBar = findViewById(R.id.titleBar);
				titleBar.setName(getString(R.string.routeSummary_Heading) + ": " + routeName);
			}
		}
	}
	
	/**
	 * The cruise speed is returned for both OK and cancel; preferences and the departure time are
	 * written only for RESULT_OK.
	 */
	public final void finishWithResult(int result)
	{
		// Hide virtual keyboard
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// With no focused view, getCurrentFocus() is null and the exception is swallowed, so
			// finishing always goes ahead.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception ex)
		{
		}

		Intent intent = new Intent();
		double cruiseSpeed = readNumericField(R.id.cruiseSpeed,
		                                      R.id.cruiseSpeedLabel,
		                                      -1,
		                                      textColorNormal,
		                                      CockpitDisplayRenderer.getMiddleTextColor(),
		                                      0.001f);
		// The field is in the display unit; it is converted to unit code 1, and the extra below is
		// then converted from code 1 to code 0.
		cruiseSpeed = NavigationState.convertSpeedBasic(cruiseSpeed, NavigationState.getSpeedUnit(), 1);
		if (cruiseSpeed != -1E06)
			intent.putExtra("Speed_knot", NavigationState.convertSpeedBasic(cruiseSpeed, 1, 0));
		
		if (result == RESULT_OK)
		{
			// The reserve is typed in minutes, as in recalculateRoute.
			double timeReserve = readNumericField(R.id.timeReserve,
			                                      R.id.finalReserveFuelLabel,
			                                      R.id.holdingFuelLabel,
			                                      textColorNormal,
			                                      textColorNormal,
			                                      0.001f);
			// Dividing and then multiplying by 60 leaves the typed minutes, so 45 is stored as 45,
			// the unit onCreate reads back into the field.
			if (timeReserve != -1E06)
				timeReserve /= 60.0;  //convert 'minutes from field' to proper 'hours'
			if (timeReserve != -1E06)
				timeReserve *= 60.0;  //convert hours used in calculation to minutes for preference
			double routeReserve = readNumericField(R.id.routeTimeReserve,
			                                       R.id.routeReserveLabel,
			                                       R.id.contingencyFuelLabel,
			                                       textColorNormal,
			                                       textColorNormal,
			                                       0.001f);
			if (routeReserve != -1E06)
				routeReserve /= 60.0;  //convert 'minutes from field' to proper 'hours'
			if (routeReserve != -1E06)
				routeReserve *= 60.0;  //convert hours used in calculation to minutes for preference
			double extraFuel = readNumericField(R.id.extraFuel,
			                                    R.id.extraFuelLabel,
			                                    R.id.minFuelLabelDescription,
			                                    textColorNormal,
			                                    textColorNormal,
			                                    0.001f);

			double wSpeed_km = readNumericField(R.id.windSpeed,
			                                    R.id.windSpeedLabel,
			                                    -1,
			                                    CockpitDisplayRenderer.getOkTextColor(),
			                                    CockpitDisplayRenderer.getMiddleTextColor(),
			                                    0.001f);

			// Stored in unit code 1; onCreate converts from code 1 back to the wind display unit
			// when it refills the field.
			wSpeed_km = NavigationState.convertSpeed(wSpeed_km, NavigationState.getWindSpeedUnit(), 1);

			double wDir_deg = readNumericField(R.id.windDirection,
			                                   R.id.windDirectionLabel,
			                                   -1,
			                                   CockpitDisplayRenderer.getOkTextColor(),
			                                   CockpitDisplayRenderer.getMiddleTextColor(),
			                                   0.0f);

			if (wDir_deg == -1E06)
				wDir_deg = -1E06;

			// Store last used route parameters into preferences
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// Empty or invalid fields are stored as -1E06, so onCreate shows them as empty fields
			// again.
			ed.putFloat("RouteSummaryRouteExtraTime", (float) routeReserve);
			ed.putFloat("RouteSummaryReserveMinute", (float) timeReserve);
			ed.putFloat("RouteSummaryExtraFuel", (float) extraFuel);
			ed.putFloat("RouteSummaryWindDir1", (float) wDir_deg);
			ed.putFloat("RouteSummaryWindSpeed1", (float) wSpeed_km);
			ed.putInt("RouteSummaryWindUse1", globalWindUsing);
			// The fuel flow is read and stored in the display consumption unit.
			double flow = readNumericField(R.id.consumtion,
			                               R.id.consumtionLabel,
			                               -1,
			                               textColorNormal,
			                               CockpitDisplayRenderer.getMiddleTextColor(),
			                               0.001f);
			ed.putFloat("RouteSummaryFuelFlow", (float) flow);
			// onCreate uses these flags as defaults unless a saved instance state overrides them.
			ed.putBoolean("UseALTN1ForRouteCalculating", useAltn1);  // use for route calculation by default too
			ed.putBoolean("UseALTN2ForRouteCalculating", useAltn2);
			// commit writes the values synchronously, before the activity finishes below.
			ed.commit();

			// set departure time
			intent.putExtra("Departure", departureTime);
		}

		// Without a call to this method, the activity finishes with the platform default
		// RESULT_CANCELED.
		setResult(result, intent);
		finish();
	}
	
	// Returns -1E06 when not valid
	public final double readNumericField(int fieldID,
	                                     int labelID,
	                                     int secondaryLabelID,
	                                     int goodTextColor,
	                                     int badTextColor,
	                                     float minimalValue)
	{
		// An id of -1 (View.NO_ID) gives a null view, which is why labelSecond is null-checked.
		// Label colours report the outcome: below the minimum shows the error colour, unparsable
		// or empty text shows badTextColor, and a valid value shows goodTextColor.
		TextView label = findViewById(labelID);
		TextView labelSecond = findViewById(secondaryLabelID);
		EditTextWithDelete tv = findViewById(fieldID);
		
		double ret = -1;
		try
		{
			String s = tv.getText().toString();
			// For example, "12,5" parses as 12.5, but "1,234.5" becomes "1.234.5" and fails to
			// parse.
			s = s.replaceAll(",", ".");  // for locales where ',' is used as decimal separator
			// An empty field throws NumberFormatException here and is reported as missing.
			ret = Double.valueOf(s);

			// Wind direction passes 0.0 as the minimum, so 0 is valid there; other fields pass
			// 0.001, so a typed "0" returns -1E06 and shows the error colour.
			if (ret < minimalValue)
			{
				label.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
				if (labelSecond != null)
					labelSecond.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
				ret = -1E06;
			}
			else
			{
				label.setTextColor(goodTextColor);
				if (labelSecond != null)
					labelSecond.setTextColor(goodTextColor);
			}
		}
		catch (NumberFormatException nfe)
		{
			ret = -1E06;
			label.setTextColor(badTextColor);
			if (labelSecond != null)
				labelSecond.setTextColor(badTextColor);
		}
		return ret;
	}

	/**
	 * Removes colons from the text and colours it with the current default colour of another
	 * label. Because readNumericField recolours those labels, the explanation lines echo whether
	 * each input is valid.
	 */
	public final SpannableString colorizedLabel(int colorizingLabelId, String text)
	{
		// Remove colon symbol
		text = text.replaceAll(":", "");
		SpannableString spanString = new SpannableString(text);
		AppCompatTextView tv = findViewById(colorizingLabelId);
		ColorStateList colors = tv.getTextColors();
		spanString.setSpan(new ForegroundColorSpan(colors.getDefaultColor()), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * True when at least one alternate is ticked, present and valid; this matches the filter
	 * recalculateRoute uses when it hands alternates to the calculator.
	 */
	public final boolean usesAlternates()
	{
		boolean ret = false;
		if(useAltn1 && (alternateAirport1 != null) && alternateAirport1.isValid())
			ret = true;
		if(useAltn2 && (alternateAirport2 != null) && alternateAirport2.isValid())
			ret = true;
		return ret;
	}

	/**
	 * Reads every input field, which also recolours its labels, converts the values to the units
	 * the calculator takes and runs the calculation. Missing values reach the calculator as -1E06.
	 */
	public final void recalculateRoute()
	{
		// Get values from editboxes
		double wDir_deg = readNumericField(R.id.windDirection,
		                                   R.id.windDirectionLabel,
		                                   -1,
		                                   CockpitDisplayRenderer.getOkTextColor(),
		                                   CockpitDisplayRenderer.getMiddleTextColor(),
		                                   0.0f);
		if (wDir_deg == -1E06)
			wDir_deg = -1E06;
		double wSpeed_km = readNumericField(R.id.windSpeed,
		                                    R.id.windSpeedLabel,
		                                    -1,
		                                    CockpitDisplayRenderer.getOkTextColor(),
		                                    CockpitDisplayRenderer.getMiddleTextColor(),
		                                    0.001f);

		// Converted to unit code 1, the same unit that finishWithResult stores in preferences.
		wSpeed_km = NavigationState.convertSpeed(wSpeed_km, NavigationState.getWindSpeedUnit(), 1);

		double fuelRate_LH = readNumericField(R.id.consumtion,
		                                      R.id.consumtionLabel,
		                                      -1,
		                                      textColorNormal,
		                                      CockpitDisplayRenderer.getMiddleTextColor(),
		                                      0.001f);
		
		double timeReserve = readNumericField(R.id.timeReserve,
		                                      R.id.finalReserveFuelLabel,
		                                      R.id.holdingFuelLabel,
		                                      textColorNormal,
		                                      textColorNormal,
		                                      0.001f);

		// For example, 45 minutes becomes 0.75 hours.
		if (timeReserve != -1E06)
			timeReserve /= 60.0;  //convert 'minutes from field' to proper 'hours'

		double cruiseSpeed = readNumericField(R.id.cruiseSpeed,
		                                      R.id.cruiseSpeedLabel,
		                                      -1,
		                                      textColorNormal,
		                                      CockpitDisplayRenderer.getMiddleTextColor(),
		                                      0.001f);
		// The aircraft's speed is converted the same way below, so both compared values share one
		// unit.
		cruiseSpeed = NavigationState.convertSpeedBasic(cruiseSpeed, NavigationState.getSpeedUnit(), 1); 

		double extraFuel = readNumericField(R.id.extraFuel,
		                                    R.id.extraFuelLabel,
		                                    R.id.minFuelLabelDescription,
		                                    textColorNormal,
		                                    textColorNormal,
		                                    0.001f);
		
		double routeReserve = readNumericField(R.id.routeTimeReserve,
		                                       R.id.routeReserveLabel,
		                                       R.id.contingencyFuelLabel,
		                                       textColorNormal,
		                                       textColorNormal,
		                                       0.001f);
		if (routeReserve != -1E06)
			routeReserve /= 60.0;  //convert 'minutes from field' to proper 'hours'
		
		// remove aircraft label when differs from aircraft setting
		boolean speedDiffers = (Math.abs(cruiseSpeed - NavigationState.convertSpeedBasic(aircraftCruiseSpeed, NavigationState.getSpeedUnit(), 1)) > 0.5);
		// Both values are in the display consumption unit. With aircraft values 100 and 30, typed
		// values 100.4 and 30 keep the registration shown, while 101 clears it.
		boolean fuelDiffers = (Math.abs(fuelRate_LH - aircraftFuelFlow) > 0.5);
		if((speedDiffers) || (fuelDiffers))
		{
			Button tv = findViewById(R.id.aircraftButton);
			tv.setText("");
		}
		else
		{
			Button tv = findViewById(R.id.aircraftButton);
			tv.setText(aircraftReg);
		}

		// mark fields when will be recalculated
		if ((wSpeed_km == -1E06) && (wDir_deg != -1E06))
		{
			// Only one wind value is given, so the missing one's label is forced to the error
			// colour, overriding the middle colour readNumericField gave it.
			AppCompatTextView tv = findViewById(R.id.windSpeedLabel);
			tv.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
		}
		if ((wSpeed_km != -1E06) && (wDir_deg == -1E06))
		{
			AppCompatTextView tv = findViewById(R.id.windDirectionLabel);
			tv.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
		}

		// Alternates that are unticked, missing or invalid are passed as null.
		NavItem altn1 = null, altn2 = null;
		if (useAltn1 && (alternateAirport1 != null) && alternateAirport1.isValid())
		{
			altn1 = alternateAirport1;
		}
		if (useAltn2 && (alternateAirport2 != null) && alternateAirport2.isValid())
		{
			altn2 = alternateAirport2;
		}
		// The alternates must be set before recalculate, which uses them.
		calculator.setAltnAirports(altn1, altn2);
		calculator.recalculate(globalWindUsing,
		                       wDir_deg,
		                       wSpeed_km,
		                       fuelRate_LH,
		                       timeReserve,
		                       cruiseSpeed,
		                       extraFuel,
		                       routeReserve);
	}
	
	/**
	 * A null aircraft clears the aircraft values and the speed, fuel flow and extra-fuel fields.
	 * Otherwise the fields are filled from the aircraft, so this overwrites anything typed there.
	 */
	public final void setAircraft(Aircraft aircraft)
	{
		if (aircraft == null)
		{
			aircraftItem = null;
			aircraftReg = "";
			aircraftCruiseSpeed = -1E06f;
			aircraftFuelFlow = -1E06f;
			setNumericField(R.id.extraFuel, -1E06f, 0);
			Button tv = findViewById(R.id.aircraftButton);
			tv.setText("");
			EditTextWithDelete tvCruise = findViewById(R.id.cruiseSpeed);
			tvCruise.setText("");
			EditTextWithDelete tvCons = findViewById(R.id.consumtion);
			tvCons.setText("");
		}
		else
		{
			aircraftItem = aircraft;
			aircraftReg = aircraft.callSign;
			aircraftCruiseSpeed = NavigationState.convertToCurrentSpeed(aircraft.cruiseTAS_kt,
			                                                            0);
			aircraftFuelFlow = aircraftItem.cruiseFuelFlow_l;
			// Dividing by the conversion factor turns the aircraft's stored flow into the chosen
			// consumption unit; colorFuelFields multiplies by the same factor to undo it.
			aircraftFuelFlow = aircraftFuelFlow /
			                   Aircraft.fuelConversionFactor(consumptionUnit, aircraftItem.engineType);
			// The passed Aircraft object is modified: from now on its cruiseFuelFlow_l holds the
			// converted value.
			aircraftItem.cruiseFuelFlow_l = aircraftFuelFlow;
			// Extra fuel is shown with no decimals.
			setNumericField(R.id.extraFuel, aircraftItem.getFuelExtraVolume(), 0);
			Button tv = findViewById(R.id.aircraftButton);
			tv.setText(aircraftReg);
			setNumericField(R.id.cruiseSpeed, aircraftCruiseSpeed, 0);
			setNumericField(R.id.consumtion, aircraftFuelFlow, 1);
		}
	}
	
	/**
	 * Turns a fuel value and its unit label red when the fuel exceeds the usable tank capacity.
	 * The check needs an aircraft with a known capacity and a known fuel value; otherwise both
	 * keep the normal colour.
	 */
	public final void colorFuelFields(AppCompatTextView fieldFuelNeeded, AppCompatTextView fieldUnit, double fuelUsed)
	{
		boolean warning = false;
		if ((aircraftItem != null) && (aircraftItem.fuelTankCapacity != -1E06f))
		{
			if (fuelUsed != -1E06)
			{
				// Converts back from the display consumption unit to the aircraft's own unit
				// before comparing with capacity.
				fuelUsed *= Aircraft.fuelConversionFactor(consumptionUnit, aircraftItem.engineType);
		
				float fuelCapacity = aircraftItem.fuelTankCapacity;
				if (aircraftItem.fuelUnusable != -1E06f)
					fuelCapacity -= aircraftItem.fuelUnusable;
		
				// For example, capacity 100 with 5 unusable leaves 95, so 96 triggers the warning
				// and 95 does not.
				if (fuelUsed > fuelCapacity)
					warning = true;
			}
		}
		if (warning)
		{
			fieldFuelNeeded.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
			fieldUnit.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
		}
		else
		{
			fieldFuelNeeded.setTextColor(textColorNormal);
			fieldUnit.setTextColor(textColorNormal);
		}
	}
	
	/**
	 * When the layout has no departure button, only the field is updated and nothing is
	 * recalculated.
	 */
	public final void setDepartureTime(long epochTime)
	{
		departureTime = epochTime;
		Button dt = findViewById(R.id.departureDateTime);
		if (dt != null)
		{
			// UTC uses the GMT zone; local time uses the device's default zone.
			dt.setText((departureTime < 1000) ? "" :
				 AppUtils.formatTimeHourMinute(departureTime, showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault()));
			recalculateRoute();
			refreshSummary();
		}
	}
	
	/**
	 * Refreshes the whole summary from the calculator's last results, so it must follow
	 * recalculateRoute.
	 */
	public final void refreshSummary()
	{
		// Each missing alternate hides its checkbox; with none at all, the whole alternate section
		// is hidden.
		int numAltns = 0;		
		if (alternateAirport1 != null)
		{
			CheckBox altn1 = findViewById(R.id.altn1);
			altn1.setText(alternateAirport1.name);
			numAltns++;
		}
		else
		{
			View altn1 = findViewById(R.id.altn1);
			altn1.setVisibility(View.GONE);
		}
		
		if (alternateAirport2 != null)
		{
			CheckBox altn2 = findViewById(R.id.altn2);
			altn2.setText(alternateAirport2.name);
			numAltns++;
		}
		else
		{
			View altn2 = findViewById(R.id.altn2);
			altn2.setVisibility(View.GONE);
		}
		
		if (numAltns <= 0) {
			findViewById(R.id.routeExtendLayout).setVisibility(View.GONE);
			findViewById(R.id.routeExtendLabel).setVisibility(View.GONE);
		}
		else
		{
			// set alternate checkbox states
			CheckBox altn1 = findViewById(R.id.altn1);
			altn1.setChecked(useAltn1);
			CheckBox altn2 = findViewById(R.id.altn2);
			altn2.setChecked(useAltn2);
		}

		// without alternates
		double tmp;
		AppCompatTextView value = findViewById(R.id.routeLength);
		// Null when the calculator has no legs, which shows NONE_STRING.
		NavLegData lastPoint = calculator.getLastLeg(false);
		double routeDistance = (lastPoint == null) ? -1E06 : lastPoint.totalDistance_km;
		if (routeDistance != -1E06)
			value.setText(String.format("%.1f", NavigationState.convertToCurrentDistance(routeDistance, 1)));
		else
			value.setText(NONE_STRING);

		TextView duration = findViewById(R.id.estimatedDuration);
		// The same arguments are used for the ETA below, so the duration and the ETA always agree.
		tmp = calculator.getTotalTimeHours(true, false, false);
		if (tmp != -1E06)
			duration.setText(formatHoursMinutes(tmp));
		else
			duration.setText(NONE_STRING);

		AppCompatTextView fuel = findViewById(R.id.fuelNeeded);
		AppCompatTextView fuelUnit = findViewById(R.id.fuelNeededUnit);
		double fuelNeeded = calculator.getTotalFuel(false, false, false);
		if (fuelNeeded != -1E06)
			fuel.setText(String.format("%.1f", (float) fuelNeeded));
		else
			fuel.setText(NONE_STRING);
		// Compared against the usable tank capacity of the current aircraft.
		colorFuelFields(fuel, fuelUnit, fuelNeeded);

		// with all "extra" legs
		TextView durationAll = findViewById(R.id.endurance);
		// Alternates count toward endurance only when usesAlternates confirms a ticked, valid one.
		double allLegsHours = calculator.getTotalTimeHours(true, true, usesAlternates());
		if (allLegsHours != -1E06)
			durationAll.setText(formatHoursMinutes(allLegsHours));
		else
			durationAll.setText(NONE_STRING);

		AppCompatTextView fuelAll = findViewById(R.id.allFuelNeeded);
		AppCompatTextView fuelAllUnit = findViewById(R.id.allFuelNeededUnit);
		double fuelAllNeeded = calculator.getTotalFuel(true, true, usesAlternates());
		if (fuelNeeded != -1E06)
		{
			fuelAll.setText(String.format("%.1f", (float) fuelAllNeeded));
			AppCompatTextView fuelAltnOnly = findViewById(R.id.altnOnlyFuelNeeded);
			// Alternate-only fuel is the difference between totals with and without alternates.
			// For example, 120.0 - 95.5 shows 24.5, while a difference of 0.01 or less leaves the
			// field blank.
			double fuelAltnOnlyVal = fuelAllNeeded - calculator.getTotalFuel(true, true, false);
			if (fuelAltnOnlyVal > 0.01)
				fuelAltnOnly.setText(String.format("%.1f", (float) fuelAltnOnlyVal));
			else
				fuelAltnOnly.setText("");
		}
		else
			fuelAll.setText(NONE_STRING);
		colorFuelFields(fuelAll, fuelAllUnit, fuelAllNeeded);
		
		AppCompatTextView valueAll = findViewById(R.id.routeAltnLength);
		NavLegData lastPointAll = calculator.getLastLeg(usesAlternates());
		double routeDistanceAll = (lastPointAll == null) ? -1E06 : lastPointAll.totalDistance_km;
		if (routeDistance != -1E06)
		{
			valueAll.setText(String.format("%.1f", NavigationState.convertToCurrentDistance(routeDistanceAll, 1)));

			AppCompatTextView altnValue = findViewById(R.id.routeAltnOnlyLength);
			// Same difference method as for fuel; for example, 350 km - 310 km gives 40 km before
			// conversion to the display unit.
			double toAlternateOnly = routeDistanceAll - routeDistance;
			if (toAlternateOnly > 0.01)
				altnValue.setText(String.format("%.1f", NavigationState.convertToCurrentDistance(toAlternateOnly, 1)));
			else
				altnValue.setText("");
		}
		else
			valueAll.setText(NONE_STRING);
		
		// calculate ETA
		TextView eta = findViewById(R.id.eta);
		// The ETA is departure plus duration; for example, 1.5 h adds 5,400,000 ms.
		double totalHours = calculator.getTotalTimeHours(true, false, false);
		if ((totalHours != -1E06) && (departureTime > 1000))
		{
			long totalMillis = Math.round(totalHours * 3600000.0);
			// Format to HH:MM
			eta.setText(AppUtils.formatTimeHourMinute(departureTime + totalMillis, showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault()));
		}
		else
			eta.setText(NONE_STRING);

		TextView base = findViewById(R.id.baseLabel);
		// The text depends on whether the calculator has wind data. Each fragment takes the colour
		// of the label it refers to.
		String additionalInfoString = calculator.hasWindData() ? getString(R.string.routeSummary_RouteCalcInfo) : getString(R.string.routeSummary_RouteCalcInfoNoWind);
		base.setText(colorizedLabel(R.id.aircraftLabel, additionalInfoString + " + "));
		base.append(colorizedLabel(R.id.routeReserveLabel, getString(R.string.routeSummary_RouteExtraTime)));
		
		TextView extra = findViewById(R.id.extraLabel);
		extra.setText(colorizedLabel(R.id.aircraftLabel, "+ "));
		extra.append(colorizedLabel(R.id.finalReserveFuelLabel, getString(R.string.routeSummary_FinalReserveFuel)));
		extra.append(colorizedLabel(R.id.aircraftLabel, " + "));
		extra.append(colorizedLabel(R.id.extraFuelLabel, getString(R.string.routeSummary_MinFuel)));
		if(useAltn1)
		{
			extra.append(colorizedLabel(R.id.aircraftLabel, " + "));
			extra.append(colorizedLabel(R.id.aircraftLabel, getString(R.string.routeSummary_Altn)));
		}
	}

	/**
	 * Splits fractional hours into "HH:MM". Hours above 99 print with more digits.
	 */
	public static String formatHoursMinutes(double hoursWithFraction)
	{
		int hours = (int)hoursWithFraction;
		int minutes = (int) ((hoursWithFraction - hours) * 60.0 + 0.9); // values just below a whole minute round up
		// For example, 1.99 h gives 59.4 + 0.9 = 60.3 minutes, truncated to 60, so it carries over
		// to "02:00"; 2.5 h gives 30.9, truncated to 30, so "02:30".
		if (minutes >= 60)
		{
			minutes = 0;
			hours++;
		}
	    return String.format("%02d:%02d", hours, minutes);		
	}
	
	/**
	 * Stores the wind mode, syncs the two radio buttons to it and recomputes the summary.
	 */
	public final void setWindMode(int windMode)
	{
		globalWindUsing = windMode;
		if (windMode != 1)
		{
			((RadioButton)findViewById(R.id.allLegs)).setChecked(true);
			((RadioButton)findViewById(R.id.undefinedLegs)).setChecked(false);
		}
		else
		{
			((RadioButton)findViewById(R.id.allLegs)).setChecked(false);
			((RadioButton)findViewById(R.id.undefinedLegs)).setChecked(true);
		}
		recalculateRoute();
		refreshSummary();
	}

	/**
	 * Sets the UTC or local-time unit labels and tints the departure and ETA rows for local time.
	 */
	public final void updateUnitLabels()
	{
		String tzLabel = getString(showUTC ? R.string.unit_UTC : R.string.unit_LT);
		((AppCompatTextView)findViewById(R.id.unitDeparture)).setText(tzLabel);
		((AppCompatTextView)findViewById(R.id.etaUnit)).setText(tzLabel);

		// 0 is a fully transparent colour, so the rows lose their tint in UTC mode.
		int rowColor = showUTC ? 0 : getResources().getColor(R.color.row_color_local_time, null);
		findViewById(R.id.rowEta).setBackgroundColor(rowColor);
		findViewById(R.id.rowDep).setBackgroundColor(rowColor);
	}

	/**
	 * Order matters: the layout and units are set up first, then stored preferences fill the
	 * fields, then the aircraft, then speed and flow from the intent overwrite the aircraft's
	 * values. Legs, alternates and the departure time follow before the first calculation. Text
	 * watchers are attached last, so none of the earlier setText calls reach them.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_route_summary, R.id.mainLayout, true);

		SavedState savedState = null;
		// A missing or malformed saved string leaves savedState null, and the departure time then
		// comes from the intent.
		if (savedInstanceState != null)
		{
			String savedStateStr = savedInstanceState.getString(KEY_SAVED_STATE);
			try
			{
				if (!AppUtils.isNullOrEmpty(savedStateStr))
				{
					Gson gson = new Gson();
					savedState = gson.fromJson(savedStateStr, SavedState.class);
				}
			}
			catch (JsonSyntaxException e)
			{
				e.printStackTrace();
			}
		}

		Intent intent = getIntent();
		calculator = new RouteCalculator();
		
		// Colors
		textColorNormal = getResources().getColor(R.color.textview_text_normal, null);
		textColorAltn = getResources().getColor(R.color.textview_text_altn_airports, null);
		tagOutlineColor = getResources().getColor(R.color.tag_outline, null);
		tagBackgroundColor = getResources().getColor(R.color.tag_background, null);
		appBackgroundColor = getResources().getColor(R.color.app_background_normal, null);

		// Speed and distance unit labels
		AppCompatTextView myt = findViewById(R.id.speedUnit);
		myt.setText(NavigationState.getSpeedUnitLabel());
		myt = findViewById(R.id.routeLengthUnit);
		myt.setText(NavigationState.getCurrentDistUnitLabel());
		myt = findViewById(R.id.routeAltnLengthUnit);
		myt.setText(NavigationState.getCurrentDistUnitLabel());

		// Consumption unit
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored value outside 0 to 3 matches no case, so the unit labels keep their layout
		// text.
		consumptionUnit = Integer.valueOf(sharedPref.getString("consumptionselect", "0"));
		
		AppCompatTextView lCons = findViewById(R.id.consumtionUnit);
		AppCompatTextView lFuelNeeded = findViewById(R.id.fuelNeededUnit);
		AppCompatTextView lMinFuel = findViewById(R.id.minFuelUnit);
		AppCompatTextView lFuelNeededAll = findViewById(R.id.allFuelNeededUnit);
		switch (consumptionUnit)
		{
		case 0:
			lCons.setText(R.string.unit_litresH);
			lFuelNeeded.setText(R.string.unit_litres);
			lMinFuel.setText(R.string.unit_litres);
			lFuelNeededAll.setText(R.string.unit_litres);
			break;
		case 1:
			lCons.setText(R.string.unit_gallonsH);
			lFuelNeeded.setText(R.string.unit_gallons);
			lMinFuel.setText(R.string.unit_gallons);
			lFuelNeededAll.setText(R.string.unit_gallons);
			break;
		case 3:
			lCons.setText(R.string.unit_poundsH);
			lFuelNeeded.setText(R.string.unit_pounds);
			lMinFuel.setText(R.string.unit_pounds);
			lFuelNeededAll.setText(R.string.unit_pounds);
			break;
		case 2:
			lCons.setText(R.string.unit_kgH);
			lFuelNeeded.setText(R.string.unit_kg);
			lMinFuel.setText(R.string.unit_kg);
			lFuelNeededAll.setText(R.string.unit_kg);
			break;
		}

		// Time display type
		timeTypeForced = intent.hasExtra("showUTC");
		// A caller-supplied "showUTC" wins over the stored preference and also hides the time-type
		// switch in the date-time dialog.
		showUTC = timeTypeForced ? intent.getExtras().getBoolean("showUTC", true) : TimeDisplayPrefs.loadUtcSetting(sharedPref);
		updateUnitLabels();

		// Retrieve and set last parameters from preferences
		SharedPreferences sharedPrefNextFlight = PreferenceManager.getDefaultSharedPreferences(this);
		// These defaults are replaced below when a saved instance state exists.
		useAltn1 = sharedPrefNextFlight.getBoolean("UseALTN1ForRouteCalculating", false);
		useAltn2 = sharedPrefNextFlight.getBoolean("UseALTN2ForRouteCalculating", false);

		float flv = sharedPrefNextFlight.getFloat("RouteSummaryRouteExtraTime", -1E06f);
		setNumericField(R.id.routeTimeReserve, flv, 0);
		flv = sharedPrefNextFlight.getFloat("RouteSummaryReserveMinute", -1E06f);
		setNumericField(R.id.timeReserve, flv, 0);
		globalWindUsing = sharedPrefNextFlight.getInt("RouteSummaryWindUse1", 1);
		setNumericField(R.id.windDirection, sharedPrefNextFlight.getFloat("RouteSummaryWindDir1", -1E06f), 0);
		flv = sharedPrefNextFlight.getFloat("RouteSummaryWindSpeed1", -1E06f);
		// Stored in unit code 1 and converted to the current wind speed unit for display.
		setNumericField(R.id.windSpeed, NavigationState.convertSpeed(flv, 1, NavigationState.getWindSpeedUnit()), 0);
		
		// Load intent extras
		boolean isActiveRoute = false;
		// For an active route the title bar's right icon is hidden below.
		if (intent.hasExtra("IsActive"))
		{
			Bundle b = intent.getExtras();
			isActiveRoute = b.getBoolean("IsActive", false);
		}
		
		if (intent.hasExtra("RouteName"))
		{
			Bundle b = intent.getExtras();
			setRouteTitle(b.getString("RouteName") + "");
		}
		else
			setRouteTitle("");

		// A JSON aircraft with an empty callSign is ignored in favour of the active aircraft;
		// setAircraft also accepts null when neither is available.
		Aircraft aircraftByJson = null;
		if (intent.hasExtra(AIRCRAFT_JSON_KEY)) {
			Bundle extras = intent.getExtras();
			aircraftByJson = Aircraft.fromJson(extras.getString(AIRCRAFT_JSON_KEY));
		}
		// Set aircraft from passed intent, or use the active aircraft
		if (aircraftByJson != null && !aircraftByJson.callSign.isEmpty())
			setAircraft(aircraftByJson);
		else
			setAircraft(Aircraft.loadActiveAircraft(this));

		// Speed and fuel flow passed by the caller
		if (intent.hasExtra("Speed_knot"))
		{
			Bundle b = intent.getExtras();
			// A speed from the caller overrides the aircraft's cruise speed set just above.
			float speed = b.getFloat("Speed_knot", -1E06f);
			if (speed != -1E06f) {
				setNumericField(R.id.cruiseSpeed, NavigationState.convertToCurrentSpeed(speed, 0), 0);
			}

			// The fuel flow is used only together with a valid speed and is rounded to a whole
			// number; for example, 23.6 becomes 24.
			float fuelFlow = b.getFloat("FuelFlow", -1E06f);
			if ((speed != -1E06f) && (fuelFlow != -1E06f)) {
				setNumericField(R.id.consumtion, (int) (fuelFlow + 0.5f), 0);
			}
		}
		
		// Get route legs
		if (intent.hasExtra("RouteLegs"))
		{
			Bundle b = intent.getExtras();
			// When the legs fail to parse, the activity finishes at once with the default result
			// and skips all remaining setup.
			boolean parsed = calculator.loadLegs(b.getString("RouteLegs"));
			if (!parsed)
			{
				finish();
				return;
			}
		}
		
		// Alternate airports
		if (intent.hasExtra("AlternateAirport1"))
		{
			// The do-while(false) lets each failure break out. A second alternate is parsed only
			// after the first is valid, and an invalid second one leaves the first in place.
			do
			{
				alternateAirport1 = new NavItem();
				Bundle b = intent.getExtras();
				String line = b.getString("AlternateAirport1", "");
				
				if (!alternateAirport1.parseLine(line))
				{
					alternateAirport1 = null;
					break;
				}
				if (!alternateAirport1.isValid())
				{
					alternateAirport1 = null;
					break;
				}
				
				if (intent.hasExtra("AlternateAirport2"))
				{
					alternateAirport2 = new NavItem();
					b = intent.getExtras();
					line = b.getString("AlternateAirport2", "");
					
					if (!alternateAirport2.parseLine(line))
					{
						alternateAirport2 = null;
						break;
					}
					if (!alternateAirport2.isValid())
					{
						alternateAirport2 = null;
						break;
					}
				}				
			} while(false);
		}
		
		// Set departure time
		if (savedState == null)
		{
			// A restored saved state takes priority over the intent's departure time and the
			// stored alternate flags.
			if (intent.hasExtra("Departure"))
			{
				Bundle b = intent.getExtras();
				departureTime = b.getLong("Departure");
			}
		}
		else
		{
			departureTime = savedState.departureTime;
			useAltn1 = savedState.useAltn1;
			useAltn2 = savedState.useAltn2;
		}

		// This and setWindMode below each recalculate and refresh as well.
		setDepartureTime(departureTime);

		setWindMode(globalWindUsing);
		recalculateRoute();
		refreshSummary();		

		// watch for text changes
		watchField(R.id.cruiseSpeed);
		watchField(R.id.consumtion);
		watchField(R.id.windSpeed);
		watchField(R.id.windDirection);
		watchField(R.id.timeReserve);
		watchField(R.id.extraFuel);
		watchField(R.id.routeTimeReserve);
		
		TitleBarView mTitleBar = findViewById(R.id.titleBar);
		// The right icon is hidden below only for an active route.
		mTitleBar.setListener(new RouteSummaryDialogListener(this));
		if (isActiveRoute)
			mTitleBar.hideRightIcon();

		getOnBackPressedDispatcher().addCallback(this, new RouteSummaryBackCallback(this));
		// Long-click listener for the departure time button
		findViewById(R.id.departureDateTime).setOnLongClickListener(new RouteSummaryLongClickListener(this));
	}

	/**
	 * The chosen aircraft arrives in onActivityResult under AIRCRAFT_LIST_ACTIVITY.
	 */
	public void onAircraftPressed(View target)
	{
		Intent intent = new Intent(this, AircraftList.class);
		intent.putExtra("SelectItemPossible", true);
		startActivityForResult(intent, AIRCRAFT_LIST_ACTIVITY);
	}
	
	public void onAllLegsPressed(View target)
	{
		setWindMode(0);
	}

	/**
	 * Both checkboxes are read, even hidden ones, whose state refreshSummary set from the flags.
	 */
	public void onAltnClicked(View target)
	{
		CheckBox altn1 = findViewById(R.id.altn1);
		useAltn1 = altn1.isChecked();
		
		CheckBox altn2 = findViewById(R.id.altn2);
		useAltn2 = altn2.isChecked();
		
		recalculateRoute();
		refreshSummary();
	}
	
	public void onCancelPressed(View target)
	{
		finishWithResult(RESULT_CANCELED);
	}

	public void onDepartureDateTimePressed(View target)
	{
		// Avoid double pressing when DateTime dialog is already opened
		if (DateTimeDialog.isDialogOpened())
			return;

		// Opens with the current departure time and time type, and returns its choice through
		// RouteSummaryOptionsListener.
		DateTimeDialog dlg = new DateTimeDialog(this, R.string.timeSet_Heading, departureTime, showUTC, true, hideUi, new RouteSummaryOptionsListener(this));
		// When the caller forced the time type, the user cannot switch it here.
		dlg.setShowTimeTypeSwitch(!timeTypeForced);
		dlg.show();
	}

	public void onOkPressed(View target)
	{
		finishWithResult(RESULT_OK);
	}
	
	public void onOptionMenuPressed(View target)
	{
	}
	
	public void onUndefinedLegsPressed(View target)
	{
		setWindMode(1);
	}
	
	/**
	 * Only the departure time and alternate flags are saved; onCreate restores everything else
	 * from preferences and the intent.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		SavedState s = new SavedState();
		s.departureTime = departureTime;
		s.useAltn1 = useAltn1;
		s.useAltn2 = useAltn2;

		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();
		outState.putString(KEY_SAVED_STATE, gson.toJson(s));
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results leave the current aircraft unchanged.
		if(resultCode != RESULT_OK)
			return;
		
		// Returned from Aircraft List?
		if (requestCode == AIRCRAFT_LIST_ACTIVITY)
		{
			// Check if we have aircraftID
			if (data.hasExtra("AircraftID"))
			{
				// Get aircraftID intent extra
				Bundle b = data.getExtras();
				long id = b.getLong("AircraftID");

				LogbookDatabase db = new LogbookDatabase();
				// If the database cannot be opened, a toast is shown and the aircraft stays as it
				// was.
				if (!db.openReadOnly())
				{
					InfoDialogManager.showToastResource(this, R.string.dialogs_DatabaseReadError, Toast.LENGTH_LONG);
					return;
				}
				Aircraft selectedAircraft = db.getAircraft(id);
				db.closeDatabase();
				// If getAircraft yields null, setAircraft clears the aircraft and its fields.
				setAircraft(selectedAircraft);
			}
		}
	}
}
