/*
 * Shows a route's length, flight time and fuel needs, and lets the user tune the inputs behind
 * them. onCreate parses the route legs from the intent into a RouteCalculator. It then fills the
 * input fields from stored preferences, the intent and the selected aircraft profile. After that,
 * every edit runs recalculate, which validates the fields, colours their labels and feeds the
 * values to the calculator, and then setValues, which reads the results back into the output
 * fields. A value of -1E6 means "missing" throughout, both for fields and for calculator results.
 * Leaving with OK stores the inputs in preferences, and every exit returns the cruise speed in
 * knots when it is valid.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteCalculator;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

/**
 * Class for route summary info about currently open route calculated from route APT-WPT sequence from route activity
 **/

public class RouteSummary extends Activity
{
    /**
     * Intent extra holding an aircraft profile as JSON, parsed with AircraftItem.parse in
     * onCreate; a profile with an empty registration is ignored.
     */
    public static final String AIRCRAFT_JSON_KEY = "RouteSummary.aircraftJson";
    /**
     * Request code for AircraftList; onActivityResult acts only on results carrying this code.
     */
    private final static int AIRCRAFT_LIST_ACTIVITY = 10101;
    /**
     * Shown in an output field whenever the calculator returns the -1E6 "missing" value.
     */
    private final static String NONE_STRING = "???";

    private boolean hideUI = false;
    /**
     * Read from the "consumptionselect" preference in loadUnits, and passed to
     * AircraftItem.litreTo when fuel is converted between litres and this unit.
     */
    private int consumtionUnit = 0; // 0=l/h, 1=gal/h, 2=kg/h, 3=lb/h
    /**
     * Set only through setWindUsing, restored from and stored to preferences, and passed unchanged
     * to calculator.calculate.
     */
    private int globalWindUsing = 0; // 0=For all, 1=Undefined leg specific
    /**
     * Changes only which figures setValues reads from the calculator; it is not an input to
     * calculate.
     */
    private boolean useALTN1 = false;
    /**
     * Resolved once in onCreate; setFuelColor uses it for fuel values that fit the tank or cannot
     * be checked.
     */
    private int colorNormal;

    /**
     * Created in onCreate and filled by parseArray. It holds the legs and the results of the last
     * calculate call, which setValues reads.
     */
    private RouteCalculator calculator = null;
    private AircraftItem aircraftItem = null;
    private String aircraftReg = "";
    /**
     * -1E6 while no aircraft is selected; recalculate compares it with the speed field to decide
     * whether the aircraft button keeps the registration.
     */
    private float aircraftCruiseSpeed = -1E6f; // in speed unit
    private float aircraftFuelFlow = -1E6f;  // in consumption unit

    /**
     * Reads the cruise speed in the display speed unit and converts it to speed unit code 1, the
     * unit handed to the calculator. A minimum of 0.001 means zero or a negative speed turns the
     * label red.
     */
    private double GetCruiseTAS_kmh ()
    {
        double crTASVal = GetEditTextDoubleValue (R.id.cruiseSpeed, R.id.cruiseSpeedLabel, -1, OpenGLLabel.getOkTextColor (),
                OpenGLLabel.getErrorTextColor (), 0.001f);
        return NavigationEngine.convertSpeed (crTASVal, NavigationEngine.getSpeedUnit (), 1);
    }

    /**
     * Parses a numeric field and colours its label, and an optional second label, to show
     * validity. Returns -1E6 for an unparsable value or one below minValue. A missing second label
     * is passed as id -1, for which findViewById yields null, hence the null checks.
     */
    private double GetEditTextDoubleValue (int editTextviewID, int labelID, int additionalLabelId, int colorOK,
                                           int colorError, float minValue)
    {
        TextView label = (TextView) findViewById (labelID);
        TextView addLabel = (TextView) findViewById (additionalLabelId);
        EditTextWithDelete textView = (EditTextWithDelete) findViewById (editTextviewID);
        try
        {
            // Commas become dots, so "12,5" parses as 12.5. Empty text makes Double.valueOf throw,
            // so an empty field takes the catch branch.
            double value = Double.valueOf (textView.getText ().toString ().replaceAll (",", "."));
            // A value that parses but is too small always gets the error colour, whatever
            // colorError the caller passed.
            if (value < minValue)
            {
                label.setTextColor (OpenGLLabel.getErrorTextColor ());
                if (addLabel != null)
                    addLabel.setTextColor (OpenGLLabel.getErrorTextColor ());
                return -1E6;
            }
            label.setTextColor (colorOK);
            if (addLabel != null)
                addLabel.setTextColor (colorOK);
            return value;
        }
        catch (NumberFormatException e)
        {
            // Callers of optional fields pass the middle colour here, so an empty optional field
            // is shown in that colour rather than in red.
            label.setTextColor (colorError);
            if (addLabel != null)
                addLabel.setTextColor (colorError);
            return -1E6;
        }
    }

    /**
     * Converts the route extra time from minutes to hours, e.g. 30 becomes 0.5. The -1E6 sentinel
     * is returned untouched so callers can still test for it.
     */
    private double GetRouteReserveHour ()
    {
        double minuteValue = GetEditTextDoubleValue (R.id.routeTimeReserve, R.id.routeReserveLabel, R.id.contingencyFuelLabel,
                OpenGLLabel.getOkTextColor (), OpenGLLabel.getMiddleTextColor (), 0.001f);
        if (minuteValue == -1E6)
            return -1E6;
        return minuteValue / 60.0;
    }

    /**
     * Same conversion for the final reserve time; its validity also tints the holding fuel label.
     */
    private double GetTimeReserveHour ()
    {
        double minuteValue = GetEditTextDoubleValue (R.id.timeReserve, R.id.finalReserveFuelLabel, R.id.holdingFuelLabel,
                OpenGLLabel.getOkTextColor (), OpenGLLabel.getMiddleTextColor (), 0.001f);
        if (minuteValue == -1E6)
            return -1E6;
        return minuteValue / 60.0;
    }

    /**
     * The minimum is 0.0, so a direction of 0 is accepted while a negative one is rejected.
     */
    private double GetWindDir ()
    {
        double windDir = GetEditTextDoubleValue (R.id.windDirection, R.id.windDirectionLabel, -1, OpenGLLabel.getOkTextColor (),
                OpenGLLabel.getMiddleTextColor (), 0.0f);
        if (windDir == -1E6)
            return -1E6;
        return windDir;
    }

    /**
     * Converts the wind speed from the display wind unit to unit code 1, matching the unit
     * loadLastValues assumes for the stored wind speed.
     */
    private double GetWindSpeed_kmh ()
    {
        double wsVal = GetEditTextDoubleValue (R.id.windSpeed, R.id.windSpeedLabel, -1, OpenGLLabel.getOkTextColor (),
                OpenGLLabel.getMiddleTextColor (), 0.001f);
        return NavigationEngine.convertWindSpeed (wsVal, NavigationEngine.getWindSpeedUnit (), 1);
    }

    /**
     * Writes -1E6 as an empty field and anything else with the given decimals, e.g. 12.46 with 1
     * decimal becomes "12.5". String.format uses the default locale, so the text may contain a
     * comma, which GetEditTextDoubleValue accepts.
     */
    private void SetEditTextNumberValue (int editTextviewID, float value, int decimals)
    {
        EditTextWithDelete textView = (EditTextWithDelete) findViewById (editTextviewID);
        if (value == -1E6f)
            textView.setText ("");
        else
            textView.setText (String.format ("%." + decimals + "f", value));
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Sets listener that recalculate text in TextView if text in EditText is changed.
     */
    ////////////////////////////////////////////////////////////////////////////
    private void SetListener (int editTextviewID)
    {
        EditTextWithDelete textView = (EditTextWithDelete) findViewById (editTextviewID);
        // Listeners are attached only at the end of onCreate, so text set during setup does not
        // trigger this.
        textView.addTextChangedListener (new TextWatcher ()
        {
            @Override
            public void afterTextChanged (Editable s)
            {
            }

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {
                // recalculate must run first, because setValues only reads the results that
                // calculate produced.
                recalculate ();
                setValues ();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Selects the default aircraft
     */
    ////////////////////////////////////////////////////////////////////////////
    private void fillActiveAircraft ()
    {
        // The id goes through selectAircraft(long), which loads the item from the logbook; if no
        // item is found, the aircraft fields are cleared.
        long acid = AircraftItem.getDefaultAircraft (this);
        selectAircraft (acid);
    }

    ////////////////////////////////////////////////////////////////////////////
    private void fillBaseLabel ()
    {
        // Builds the legend line for the trip figures. Each part is coloured like a referenced
        // label, so it mirrors the validation colours that recalculate just applied.
        TextView textView = (TextView) findViewById (R.id.baseLabel);
        String routeString;
        if (calculator.hasWind ())
        {
            routeString = getString (R.string.routeSummary_RouteCalcInfo) + " + ";
        }
        else
        {
            routeString = getString (R.string.routeSummary_RouteCalcInfoNoWind) + " + ";
        }
        textView.setText (getSpannable (routeString, R.id.aircraftLabel));

        textView.append (getSpannable (R.string.routeSummary_RouteExtraTime, R.id.routeReserveLabel));
    }

    ////////////////////////////////////////////////////////////////////////////
    private void fillExtraLabel ()
    {
        TextView textView = (TextView) findViewById (R.id.extraLabel);

        // Legend for the total figures; the alternate term appears only while useALTN1 is set.
        textView.setText (getSpannable ("+ ", R.id.aircraftLabel));
        textView.append (getSpannable (R.string.routeSummary_FinalReserveFuel, R.id.finalReserveFuelLabel));

        textView.append (getSpannable (" + ", R.id.aircraftLabel));
        textView.append (getSpannable (R.string.routeSummary_MinFuel, R.id.extraFuelLabel));

        if (useALTN1)
        {
            textView.append (getSpannable (" + ", R.id.aircraftLabel));
            textView.append (getSpannable (R.string.routeSummary_Altn, R.id.aircraftLabel));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Fill route name
     */
    ////////////////////////////////////////////////////////////////////////////
    private void fillRouteName (String RouteName)
    {
        // A layout may have a routeName view or only a headingInfo view. In the second case an
        // empty name leaves the heading text as it is.
        TextView textView = (TextView) findViewById (R.id.routeName);
        if (textView != null)
            textView.setText (RouteName);
        else if (!RouteName.isEmpty ())
        {
            TextView headingInfo = (TextView) findViewById (R.id.headingInfo);
            if (headingInfo != null)
            {
                headingInfo.setText (getString (R.string.routeSummary_Heading) + ": " + RouteName);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    private void finishMyActivity (int result)
    {
        // Runs for OK, Cancel and Back alike, so the cruise speed extra is returned on every exit.
        // The inputs are stored only on OK.
        hideKeyboard ();
        Intent data = new Intent ();
        double speed = GetCruiseTAS_kmh ();
        // The speed is converted from unit code 1 to unit code 0 for the "Speed_knot" extra, the
        // same key onCreate reads as knots.
        if (speed != -1E06)
            data.putExtra ("Speed_knot", NavigationEngine.convertSpeed (speed, 1, 0));

        setResult (result, data);
        if (result == RESULT_OK)
            writeLastValues ();
        finish ();
    }

    ////////////////////////////////////////////////////////////////////////////
    public static String formatHourTimeToString (double timehour)
    {
        // h:mm
        int hour = (int) timehour;
        // Adding 0.9 rounds a fraction up unless it is under 0.1 minute. For example, 1.5 h gives
        // 1 and (int)30.9 = 30, which is "01:30", and 1.999 h gives 59.94+0.9, which is 60.
        int minute = (int) (60.0 * (timehour - hour) + 0.9);

        // Carries a rounded-up 60 minutes into the hour, so 1.999 h is shown as "02:00" instead of
        // "01:60".
        if (minute >= 60)
        {
            minute = 0;
            hour++;
        }
        return String.format ("%02d:%02d", hour, minute);
    }

    ////////////////////////////////////////////////////////////////////////////
    private double getExtraFuel ()
    {
        // Extra fuel in the consumption unit; its validity also tints the min-fuel description
        // label.
        return GetEditTextDoubleValue (R.id.extraFuel, R.id.extraFuelLabel, R.id.minFuelLabelDescription,
                OpenGLLabel.getOkTextColor (), OpenGLLabel.getMiddleTextColor (), 0.001f);
    }

    private Spannable getSpannable (int resourceString, int viewID)
    {
        return getSpannable (getString (resourceString), viewID);
    }

    /**
     * Removes every colon from the text and paints it in the default colour of the view's colour
     * list. After setTextColor(int), that default is the colour last set on the view.
     */
    private Spannable getSpannable (String text, int viewID)
    {
        text = text.replaceAll (":", "");
        Spannable spannable = new SpannableString (text);
        TextView textView = (TextView) findViewById (viewID);
        ColorStateList c = textView.getTextColors ();
        spannable.setSpan (new ForegroundColorSpan (c.getDefaultColor ()), 0, spannable.length (),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private void hideKeyboard ()
    {
        try
        {
            // getCurrentFocus may return null when nothing has focus. The exception is swallowed
            // so finishing the activity goes on.
            InputMethodManager imm = (InputMethodManager) getSystemService (this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow (this.getCurrentFocus ().getWindowToken (),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e)
        {
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    private void loadLastValues ()
    {
        // Restores the inputs that writeLastValues stored; a missing key yields -1E6, which leaves
        // the field empty.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences (this);
        useALTN1 = mSharedPreferences.getBoolean ("UseALTN1ForRouteCalculating", false);
        CheckBox checkBox = (CheckBox) findViewById (R.id.useALTN1);
        checkBox.setChecked (useALTN1);

        double value = mSharedPreferences.getFloat ("RouteSummaryRouteExtraTime", -1E6f);
        SetEditTextNumberValue (R.id.routeTimeReserve, (float) value, 0);

        value = mSharedPreferences.getFloat ("RouteSummaryReserveMinute", -1E6f);
        SetEditTextNumberValue (R.id.timeReserve, (float) value, 0);

        // Wind mode and wind are restored as stored; "undefined legs only" when nothing was stored.
        globalWindUsing = mSharedPreferences.getInt ("RouteSummaryWindUse1", 1);
        SetEditTextNumberValue (R.id.windDirection, mSharedPreferences.getFloat ("RouteSummaryWindDir1", -1E6f), 0);
        value = mSharedPreferences.getFloat ("RouteSummaryWindSpeed1", -1E6f);
        // The wind speed is stored in unit code 1 and converted to the display wind unit before it
        // is shown.
        SetEditTextNumberValue (R.id.windSpeed, (float) NavigationEngine.convertWindSpeed (value, 1, NavigationEngine.getWindSpeedUnit ()), 0);

    }

    ////////////////////////////////////////////////////////////////////////////
    private void loadUnits ()
    {
        // Must run before any aircraft is selected, because selectAircraft and setFuelColor
        // convert fuel with consumtionUnit.
        TextView speedUnit = (TextView) findViewById (R.id.speedUnit);
        speedUnit.setText (NavigationEngine.getSpeedUnitStr ());
        TextView distUnit = (TextView) findViewById (R.id.routeLengthUnit);
        distUnit.setText (NavigationEngine.getDistUnitStr ());
        TextView distAlUnit = (TextView) findViewById (R.id.routeAltnLengthUnit);
        distAlUnit.setText (NavigationEngine.getDistUnitStr ());

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences (this);
        String consumptionUnitStr = "0";
        consumptionUnitStr = mSharedPreferences.getString ("consumptionselect", "0");
        // A value outside 0–3 hits the default branch and leaves the unit labels as inflated.
        consumtionUnit = Integer.valueOf (consumptionUnitStr);
        TextView unit1 = (TextView) findViewById (R.id.consumtionUnit);
        TextView unit2 = (TextView) findViewById (R.id.fuelNeededUnit);
        TextView unit3 = (TextView) findViewById (R.id.minFuelUnit);
        TextView unit4 = (TextView) findViewById (R.id.allFuelNeededUnit);
        switch (consumtionUnit)
        {
            case 0: // Liters
                unit1.setText (R.string.unit_litresH);
                unit2.setText (R.string.unit_litres);
                unit3.setText (R.string.unit_litres);
                unit4.setText (R.string.unit_litres);
                break;

            case 1: // gallons
                unit1.setText (R.string.unit_gallonsH);
                unit2.setText (R.string.unit_gallons);
                unit3.setText (R.string.unit_gallons);
                unit4.setText (R.string.unit_gallons);
                break;

            case 2: // kg
                unit1.setText (R.string.unit_kgH);
                unit2.setText (R.string.unit_kg);
                unit3.setText (R.string.unit_kg);
                unit4.setText (R.string.unit_kg);
                break;

            case 3: // Pounds
                unit1.setText (R.string.unit_poundsH);
                unit2.setText (R.string.unit_pounds);
                unit3.setText (R.string.unit_pounds);
                unit4.setText (R.string.unit_pounds);
                break;

            default:
                break;
        }
    }

    /**
     * Each getter call here also recolours its label, so a call refreshes both the colours and the
     * calculator results.
     */
    private void recalculate ()
    {
        double windDir = GetWindDir ();
        double windSpeed = GetWindSpeed_kmh ();
        double fuelFlow = GetEditTextDoubleValue (R.id.consumtion, R.id.consumtionLabel, -1, OpenGLLabel.getOkTextColor (),
                OpenGLLabel.getErrorTextColor (), 0.001f);

        double reserveMinute = GetTimeReserveHour (); // to hours
        double cruiseTAS = GetCruiseTAS_kmh ();
        double extraFuel = getExtraFuel ();
        double routeExtraTime = GetRouteReserveHour (); // to hours

        // The aircraft speed is held in the display unit, so it is converted to unit code 1 before
        // the comparison. Once either field differs by more than 0.5 from the profile, the button
        // is cleared, showing that the inputs no longer match the selected aircraft.
        if (Tools.isDoublesSimilar (cruiseTAS, NavigationEngine.convertSpeed (aircraftCruiseSpeed,
                NavigationEngine.getSpeedUnit (), 1), 0.5) &&
                Tools.isDoublesSimilar (fuelFlow, aircraftFuelFlow, 0.5))
            ((Button) findViewById (R.id.aircraftButton)).setText (aircraftReg);
        else
            ((Button) findViewById (R.id.aircraftButton)).setText ("");

        // Wind needs both values. These checks run after the getters, so the red colour replaces
        // the middle colour that an empty field just received.
        if (windSpeed == -1E6 && windDir != -1E6)
            ((TextView) findViewById (R.id.windSpeedLabel)).setTextColor (OpenGLLabel.getErrorTextColor ());
        if (windSpeed != -1E6 && windDir == -1E6)
            ((TextView) findViewById (R.id.windDirectionLabel)).setTextColor (OpenGLLabel.getErrorTextColor ());

        calculator.calculate (globalWindUsing, windDir, windSpeed, fuelFlow, reserveMinute, cruiseTAS, extraFuel,
                routeExtraTime);
    }

    /**
     * If the logbook cannot be opened, a toast is shown and the current selection is kept. An id
     * without an item clears the selection.
     */
    private void selectAircraft (long id)
    {
        Logbook db = new Logbook ();
        if (!db.OpenForReadOnly ())
        {
            InfoEngine.Toast (this, R.string.dialogs_DatabaseReadError, Toast.LENGTH_LONG);
            return;
        }
        AircraftItem item = db.GetAircraft (id);
        db.Close ();
        selectAircraft (item);
    }

    /**
     * A null item resets the aircraft state and empties the fields it controls. Otherwise the
     * fields are filled from the profile in display units.
     */
    private void selectAircraft (AircraftItem item)
    {
        if (item == null)
        {
            aircraftItem = null;
            aircraftReg = "";
            aircraftCruiseSpeed = -1E6f;
            aircraftFuelFlow = -1E6f;
            SetEditTextNumberValue (R.id.extraFuel, (float) -1E6, 0);
            ((Button) findViewById (R.id.aircraftButton)).setText ("");
            ((EditTextWithDelete) findViewById (R.id.cruiseSpeed)).setText ("");
            ((EditTextWithDelete) findViewById (R.id.consumtion)).setText ("");
        }
        else
        {
            aircraftItem = item;
            aircraftReg = item.registration;
            // Converts the profile's knot speed into the display speed unit, which is the unit
            // recalculate assumes for aircraftCruiseSpeed.
            aircraftCruiseSpeed = (float) NavigationEngine.convertSpeed (item.cruiseTAS_kt, 0);
            // The litre flow is divided by the litreTo factor. setFuelColor multiplies by the same
            // factor to get back to the unit of the tank figures.
            aircraftFuelFlow = item.cruiseFuelFlow_l /= AircraftItem.litreTo (consumtionUnit, item.engineType);
            SetEditTextNumberValue (R.id.extraFuel, (float) aircraftItem.getFuelExtra (), 0);
            ((Button) findViewById (R.id.aircraftButton)).setText (aircraftReg);
            SetEditTextNumberValue (R.id.cruiseSpeed, aircraftCruiseSpeed, 0);
            SetEditTextNumberValue (R.id.consumtion, aircraftFuelFlow, 1);
        }
    }

    /**
     * Shows a fuel figure in red when it exceeds the usable tank. Usable tank is capacity minus
     * unusable fuel when that is known. For example, capacity 100 and unusable 5 give 95, and a
     * fuel of 100 with a factor of 1 turns red.
     */
    private void setFuelColor (TextView textView, TextView textViewUnit, double fuel)
    {
        // Without an aircraft or a known capacity, nothing can be checked, so the normal colour is
        // used.
        if (aircraftItem == null || aircraftItem.fuelTankCapacity == -1E6f)
        {
            textView.setTextColor (colorNormal);
            textViewUnit.setTextColor (colorNormal);
            return;
        }
        if (fuel == -1E6)
        {
            textView.setTextColor (colorNormal);
            textViewUnit.setTextColor (colorNormal);
            return;
        }
        double usableTank = aircraftItem.fuelUnusable == -1E6f ? aircraftItem.fuelTankCapacity :
                aircraftItem.fuelTankCapacity - aircraftItem.fuelUnusable;
        if (fuel * AircraftItem.litreTo (consumtionUnit, aircraftItem.engineType) > usableTank)
        {
            textView.setTextColor (OpenGLLabel.getErrorTextColor ()); //Red
            textViewUnit.setTextColor (OpenGLLabel.getErrorTextColor ());
        }
        else
        {
            textView.setTextColor (colorNormal);
            textViewUnit.setTextColor (colorNormal);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Set text to TextView's
     */
    ////////////////////////////////////////////////////////////////////////////
    private void setValues ()
    {
        // The alternate option can be toggled only when the parsed route has an alternate.
        findViewById (R.id.useALTN1).setEnabled (calculator.hasALTN ());

        // Route length
        TextView routeLengthTextView = (TextView) findViewById (R.id.routeLength);
        // Passing false gives the route length without the alternate; the extra length below
        // passes useALTN1 instead.
        double distance = calculator.getWholeDistance_km (false);
        if (distance != -1E6)
            routeLengthTextView.setText (String.format ("%.1f", (float) NavigationEngine.convertDist (distance, 1)));
        else
            routeLengthTextView.setText (NONE_STRING);

        // Flight time
        TextView flightTimeTextView = (TextView) findViewById (R.id.estimatedDuration);
        // Flight time and trip fuel use the same flags, so the two figures cover the same portion
        // of the route.
        double time = calculator.getEstimatedElapsedTime_h (true, false, false, false);
        if (time != -1E6)
            flightTimeTextView.setText (formatHourTimeToString (time));
        else
            flightTimeTextView.setText (NONE_STRING);

        // fuel used (for whole route with route extra time and without ext fuel and reserve fuel)
        TextView fuelNeededTextView = (TextView) findViewById (R.id.fuelNeeded);
        TextView fuelNeededUnitTextView = (TextView) findViewById (R.id.fuelNeededUnit);
        double fuel = calculator.getEstimatedFuel (true, false, false, false);
        if (fuel != -1E6)
            fuelNeededTextView.setText (String.format ("%.1f", (float) fuel));
        else
            fuelNeededTextView.setText (NONE_STRING);
        setFuelColor (fuelNeededTextView, fuelNeededUnitTextView, fuel);

        // Total time
        TextView enduranceTextView = (TextView) findViewById (R.id.endurance);
        // Same flags as the total fuel below, except that the third flag stays false here.
        time = calculator.getEstimatedElapsedTime_h (true, true, false, useALTN1);
        if (time != -1E6)
            enduranceTextView.setText (formatHourTimeToString (time));
        else
            enduranceTextView.setText (NONE_STRING);

        // fuel used for total amount
        TextView allFuelNeededTextView = (TextView) findViewById (R.id.allFuelNeeded);
        TextView allFuelNeededUnitTextView = (TextView) findViewById (R.id.allFuelNeededUnit);
        fuel = calculator.getEstimatedFuel (true, true, true, useALTN1);
        if (fuel != -1E6)
            allFuelNeededTextView.setText (String.format ("%.1f", (float) fuel));
        else
            allFuelNeededTextView.setText (NONE_STRING);
        setFuelColor (allFuelNeededTextView, allFuelNeededUnitTextView, fuel);

        // Extra route length
        TextView extraRouteLengthTextView = (TextView) findViewById (R.id.routeAltnLength);
        distance = calculator.getWholeDistance_km (useALTN1);
        if (distance != -1E6)
            extraRouteLengthTextView.setText (String.format ("%.1f", (float) NavigationEngine.convertDist (distance, 1)));
        else
            extraRouteLengthTextView.setText (NONE_STRING);

        // The legends are rebuilt last, so they pick up the label colours as left by the latest
        // recalculate.
        fillBaseLabel ();
        fillExtraLabel ();
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Stores values inserted by user
     */
    ////////////////////////////////////////////////////////////////////////////
    private void writeLastValues ()
    {
        // The hours are turned back into minutes, e.g. 0.75 becomes 45, because loadLastValues
        // shows the stored value directly in the minute field. Sentinels are stored as they are
        // and come back as empty fields.
        double timeReserve = GetTimeReserveHour ();
        if (timeReserve != -1E6)
            timeReserve *= 60.0; // Convert to minute
        double routeTimeReserve = GetRouteReserveHour ();
        if (routeTimeReserve != -1E6)
            routeTimeReserve *= 60.0; // Convert to minute

        double extraFuel = getExtraFuel ();
        double windSpeed = GetWindSpeed_kmh ();
        double windDir = GetWindDir ();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (this);
        SharedPreferences.Editor editor = settings.edit ();
        editor.putFloat ("RouteSummaryRouteExtraTime", (float) routeTimeReserve);
        editor.putFloat ("RouteSummaryReserveMinute", (float) timeReserve);
        editor.putFloat ("RouteSummaryExtraFuel", (float) extraFuel);
        editor.putFloat ("RouteSummaryWindDir1", (float) windDir);
        editor.putFloat ("RouteSummaryWindSpeed1", (float) windSpeed);
        editor.putInt ("RouteSummaryWindUse1", globalWindUsing);
        editor.putFloat ("RouteSummaryFuelFlow", (float) GetEditTextDoubleValue (R.id.consumtion, R.id.consumtionLabel,
                -1, OpenGLLabel.getOkTextColor (), OpenGLLabel.getErrorTextColor (), 0.001f));
        editor.putBoolean ("UseALTN1ForRouteCalculating", useALTN1);
        // commit writes synchronously, before finish is called.
        editor.commit ();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult (requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == AIRCRAFT_LIST_ACTIVITY)
        {
            // A result without an id keeps the current aircraft.
            if (!data.hasExtra ("AircraftID")) // Empty aircraft return from aircraftList
                return;
            Bundle b = data.getExtras ();
            long id = b.getLong ("AircraftID");
            selectAircraft (id);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Click of aircraft button. Start aircraftList activity.
     */
    ////////////////////////////////////////////////////////////////////////////
    public void onAircraftPressed (View view)
    {
        Intent intent = new Intent (this, AircraftList.class);
        // Asks the list to return a selected aircraft id rather than only showing the list.
        intent.putExtra ("SelectItemPossible", true);
        startActivityForResult (intent, AIRCRAFT_LIST_ACTIVITY);
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Click on all legs radio button
     */
    ////////////////////////////////////////////////////////////////////////////
    public void onAllLegsPressed (View view)
    {
        setWindUsing (0);
    }

    @Override
    public void onBackPressed ()
    {
        finishMyActivity (RESULT_CANCELED);
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Click default Cancel
     */
    ////////////////////////////////////////////////////////////////////////////
    public void onCancelPressed (View v)
    {
        finishMyActivity (RESULT_CANCELED);
    }

    // called when the activity is first created
    ////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // Sets up the screen before the layout is inflated, so every findViewById below works on
        // route_summary.
        FIFActivity.SetScreen (this);
        setContentView (R.layout.route_summary);

        calculator = new RouteCalculator ();
        colorNormal = ResourcesCompat.getColor (getResources (), R.color.texttiew_text_normal, null); // Normal color

        // Loading the units first also sets consumtionUnit, which the aircraft selection below
        // needs.
        loadUnits (); // After inflate, before loadLastvalues
        loadLastValues ();

        Intent i = getIntent ();
        if (i.hasExtra ("RouteName"))
        {
            Bundle b = i.getExtras ();
            // For a null extra, String.valueOf picks its Object overload and yields the text
            // "null".
            String routeName = String.valueOf (b.getString ("RouteName"));
            fillRouteName (routeName);
        }
        else
        {
            fillRouteName ("");
        }

        AircraftItem acitem = null;
        if (i.hasExtra (AIRCRAFT_JSON_KEY))
        {
            Bundle b = i.getExtras ();
            String profileJSON = b.getString (AIRCRAFT_JSON_KEY);
            acitem = AircraftItem.parse (profileJSON);
        }

        // Falls back to the stored default aircraft when no usable profile came with the intent.
        if (acitem == null || acitem.registration.isEmpty ())
            fillActiveAircraft ();
        else
            selectAircraft (acitem);

        // An incoming speed overrides the aircraft's speed. Fuel flow is applied only together
        // with a valid speed and is rounded to a whole number, e.g. 7.6 becomes 8.
        if (i.hasExtra ("Speed_knot"))
        {
            Bundle b = i.getExtras ();
            float knots = b.getFloat ("Speed_knot", -1E6f);
            if (knots != -1E6f)
                SetEditTextNumberValue (R.id.cruiseSpeed, (float) NavigationEngine.convertSpeed (knots,
                        0), 0);

            float fuelFlow = b.getFloat ("FuelFlow", -1E6f);
            if (knots != -1E6f && fuelFlow != -1E6f)
                SetEditTextNumberValue (R.id.consumtion, (int) (fuelFlow + 0.5f), 0);
        }

        if (i.hasExtra ("RouteLegs"))
        {
            Bundle b = i.getExtras ();
            String routeLegs = b.getString ("RouteLegs");
            // If the legs cannot be parsed, the activity closes without calling setResult, so the
            // caller gets RESULT_CANCELED.
            if (!calculator.parseArray (routeLegs))
            {
                finish ();
                return;
            }
        }
        // Applies the restored wind mode to the radio buttons; setWindUsing also runs recalculate
        // and setValues, which the next two lines repeat.
        setWindUsing (globalWindUsing);

        recalculate ();
        setValues ();

        // Init text changed listeners
        SetListener (R.id.cruiseSpeed);
        SetListener (R.id.consumtion);
        SetListener (R.id.windSpeed);
        SetListener (R.id.windDirection);
        SetListener (R.id.timeReserve);
        SetListener (R.id.extraFuel);
        SetListener (R.id.routeTimeReserve);
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Called on OK button
     */
    ////////////////////////////////////////////////////////////////////////////
    public void onOKPressed (View v)
    {
        finishMyActivity (RESULT_OK);
    }

    ////////////////////////////////////////////////////////////////////////////
    public void onOptionMenuPressed (View v)
    {
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Click on undefined legs radio button
     */
    ////////////////////////////////////////////////////////////////////////////
    public void onUndefinedLegsPressed (View view)
    {
        setWindUsing (1);
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Click on use ALTN1 check box
     */
    ////////////////////////////////////////////////////////////////////////////
    public void onUseALTN1Pressed (View view)
    {
        CheckBox checkBox = (CheckBox) findViewById (R.id.useALTN1);
        // Only setValues is needed, because useALTN1 affects which results are read, not the
        // calculation.
        useALTN1 = checkBox.isChecked ();
        setValues ();
    }

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Sets UI values for global wind using
     *
     * @param wid 0=For all legs, 1=Undefined legs only
     */
    public void setWindUsing (int wid)
    {
        // Any value other than 1 checks the all-legs button. Both buttons are set by hand, and the
        // results are refreshed because the mode is a calculate input.
        globalWindUsing = wid;
        if (globalWindUsing != 1)
        {
            ((RadioButton) findViewById (R.id.allLegs)).setChecked (true);
            ((RadioButton) findViewById (R.id.undefinedLegs)).setChecked (false);
        }
        else
        {
            ((RadioButton) findViewById (R.id.allLegs)).setChecked (false);
            ((RadioButton) findViewById (R.id.undefinedLegs)).setChecked (true);
        }
        recalculate ();
        setValues ();
    }

}
