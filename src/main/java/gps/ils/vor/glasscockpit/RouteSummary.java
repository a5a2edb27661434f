/*
 * Shows a route's distance, duration and fuel estimates and lets the user edit the inputs behind
 * them: cruise speed, fuel flow, wind, reserves, minimum fuel and the alternate option. onCreate
 * fills the fields from preferences, the active aircraft and the calling Intent, and passes the
 * route legs to a RouteCalculator. After that, every edit of a watched field runs Recalculate and
 * then SetValues. Empty or invalid inputs travel as -1E06, and any result equal to -1E06 is shown
 * as "?". Both OK and cancel return the current cruise speed, but only OK saves the inputs to
 * preferences.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class RouteSummary extends Activity {

    /**
     * Request code for the aircraft list, matched in onActivityResult.
     */
    private static final int AIRCRAFT_LIST_ACTIVITY = 10101;

    /**
     * Label colours set by GetEditTextDoubleValue and Recalculate. Green marks a valid value.
     * Yellow marks an empty optional field. Red marks an empty required field, a value below its
     * minimum, or a missing half of the wind.
     */
    private static final int COLOR_RED = Color.rgb( 255, 60, 60 );
    private static final int COLOR_GREEN = Color.rgb( 0, 255, 0 );
    private static final int COLOR_YELLOW = Color.rgb( 255, 255, 0 );

    private boolean mHideUI = false;
    /**
     * Read from the "consumptionselect" preference. Judging by the labels set in loadUnits, 0 is
     * litres, 1 gallons, 2 kilograms and 3 pounds.
     */
    private int mConsumtionUnit = 0;
    /**
     * Value 1 applies the entered wind only to legs without their own wind; any other value is
     * shown as applying it to all legs.
     */
    private int mGlobalWindUsing = 0;
    private boolean mUseALTN1 = false;

    private RouteCalculator mCalculator = null;

    private String mAircraftReg = "";
    /**
     * Speed in the display unit and fuel flow of the chosen aircraft, or -1E06 with none.
     * Recalculate compares the fields against these to decide whether the registration stays on
     * the button.
     */
    private float mAircraftCruiseSpeed = -1E06F;
    private float mAircraftFuelFlow = -1E06F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen( this );

        setContentView(R.layout.route_summary);

        mCalculator = new RouteCalculator();

        loadUnits();
        loadLastValues();
        // --------------------------------------------------------------------------

        Intent data = getIntent();


        TextView label = (TextView) findViewById (R.id.routeName);
        if (data.hasExtra( "RouteName" ))
            label.setText( String.valueOf(data.getExtras().getString("RouteName")) );
        else
            label.setText( "" );

        // --------------------------------------------------------------------------
        fillActiveAircraft();
        // --------------------------------------------------------------------------

        if (data.hasExtra( "Speed_knot" )) {
            // A speed from the caller replaces the aircraft's. The fuel flow is used only together
            // with a valid speed and is rounded to whole units, so 23.6 becomes 24.
            float cs_knot = data.getExtras().getFloat("Speed_knot", -1E06F);
            if( cs_knot != -1E06F )
                SetEditTextNumberValue( R.id.cruiseSpeed, NavigationEngine.convertSpeed( cs_knot, 0 ), 0 );
            float fuelFlow = data.getExtras().getFloat("FuelFlow", -1E06F);
            if( cs_knot != -1E06F && fuelFlow != -1E06F )
                SetEditTextNumberValue( R.id.consumtion, (int)(0.5f + fuelFlow), 0);
        }

        // If legs are passed but cannot be parsed, the screen closes at once.
        if (data.hasExtra( "RouteLegs" ) && !mCalculator.parseArray( data.getExtras().getString( "RouteLegs" ) )) {
            finish();
            return;
        }

        // Ticks the radio button matching the mode loaded from preferences.
        setWindUsing( mGlobalWindUsing );


        Recalculate();
        SetValues();

        // Watchers are attached only after every field is filled, so the setText calls above do
        // not each trigger a recalculation.
        SetListener( R.id.cruiseSpeed );
        SetListener( R.id.consumtion );
        SetListener( R.id.windSpeed  );
        SetListener( R.id.windDirection );
        SetListener( R.id.timeReserve);
        SetListener( R.id.minFuel);
        SetListener( R.id.routeTimeReserve);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // An aircraft is replaced only on a successful pick that carries an AircraftID; cancelling
        // the list keeps the current one.
        if( resultCode == RESULT_OK )

            switch( requestCode ) {

                case AIRCRAFT_LIST_ACTIVITY:
                    if( data.hasExtra( "AircraftID" ) )
                        selectAircraft( data.getExtras().getLong( "AircraftID" ) );
                    break;
            }
    }

    @Override
    public void onBackPressed()
    {
        // Back acts like cancel: the speed is still returned, but nothing is saved.
        finishMyActivity( RESULT_CANCELED );
    }

    private void hideKeyboard() {
        // Failures, such as no focused view, are ignored; hiding the keyboard is not needed in
        // order to finish.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch( Exception e )
        {}
    }

    private void finishMyActivity( int result )
    {
        hideKeyboard();

        Intent data = new Intent();
        // The cruise speed field is read in km/h and returned as "Speed_knot" whenever it holds a
        // valid value, whatever the result code.
        double cs_kmh = GetCruiseTAS_kmh();
        if( cs_kmh != -1E06 )
            data.putExtra("Speed_knot", NavigationEngine.convertSpeed(cs_kmh, 1, 0));
        setResult( result, data );

        if( result == RESULT_OK )
            writeLastValues();

        finish();
    }

    private void loadUnits()
    {
        // speed-------------------------------------------------------------------

        TextView tw = (TextView) findViewById(R.id.speedUnit);
        tw.setText( NavigationEngine.getSpeedUnitStr() );

        // distance-----------------------------------------------------------------

        tw = (TextView) findViewById(R.id.routeLengthUnit);
        tw.setText( NavigationEngine.getDistUnitStr() );
        tw = (TextView) findViewById(R.id.routeAltnLengthUnit);
        tw.setText( NavigationEngine.getDistUnitStr() );

        // consumption-----------------------------------------------------------------

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
        // The preference is stored as a string and parsed here. A value outside 0 to 3 leaves the
        // unit labels as the layout has them.
        mConsumtionUnit = Integer.valueOf( prefs.getString("consumptionselect", "0") );

        TextView tw1 = (TextView) findViewById(R.id.consumtionUnit);
        TextView tw2 = (TextView) findViewById(R.id.fuelNeededUnit);
        TextView tw3 = (TextView) findViewById(R.id.minFuelUnit);
        TextView tw4 = (TextView) findViewById(R.id.allFuelNeededUnit);

        switch( mConsumtionUnit ) {
            case 0:
                tw1.setText( R.string.unit_litresH );
                tw2.setText( R.string.unit_litres );
                tw3.setText( R.string.unit_litres );
                tw4.setText( R.string.unit_litres );
                break;
            case 1:
                tw1.setText( R.string.unit_gallonsH );
                tw2.setText( R.string.unit_gallons );
                tw3.setText( R.string.unit_gallons );
                tw4.setText( R.string.unit_gallons );
                break;
            case 2:
                tw1.setText( R.string.unit_kgH );
                tw2.setText( R.string.unit_kg );
                tw3.setText( R.string.unit_kg );
                tw4.setText( R.string.unit_kg );
                break;
            case 3:
                tw1.setText( R.string.unit_poundsH );
                tw2.setText( R.string.unit_pounds );
                tw3.setText( R.string.unit_pounds );
                tw4.setText( R.string.unit_pounds );
                break;
        }

    }

    private void SetListener( int id )
    {
        // Every change to the text, down to each typed digit, recomputes and redisplays all
        // results.
        EditTextWithDelete et = (EditTextWithDelete) findViewById(id);
        et.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Recalculate();
                SetValues();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void onAircraftPressed( View v )
    {
        Intent i = new Intent( this, AircraftList.class );
        i.putExtra( "SelectItemPossible", true );
        startActivityForResult( i, AIRCRAFT_LIST_ACTIVITY );
    }

    private void selectAircraft( long id )
    {
        // Opens the logbook read-only for one lookup. If it cannot be opened, only a toast is
        // shown and the previous aircraft stays.
        Logbook logBook = new Logbook();
        if (!logBook.OpenForReadOnly()) {
            InfoEngine.Toast( this, R.string.dialogs_DatabaseReadError, Toast.LENGTH_LONG );
        }
        else {
            AircraftItem aircraft = logBook.GetAircraft( id );
            logBook.Close();
            SelectAircraft( aircraft );
        }
    }

    private void fillActiveAircraft()
    {
        AircraftItem aircraft = AircraftItem.GetActiveAircraft( this );
        SelectAircraft( aircraft );
    }

    private void SelectAircraft( AircraftItem aircraft )
    {
        // With no aircraft, the speed and fuel flow fields are cleared, and the next Recalculate
        // marks those required inputs red.
        if( aircraft == null ) {
            mAircraftReg = "";
            mAircraftCruiseSpeed = -1E06F;
            mAircraftFuelFlow = -1E06F;
            Button bt = (Button) findViewById( R.id.aircraftButton );
            bt.setText( "" );
            EditTextWithDelete et = (EditTextWithDelete) findViewById( R.id.cruiseSpeed );
            et.setText( "" );
            et = (EditTextWithDelete) findViewById( R.id.consumtion );
            et.setText( "" );
        }
        else {
            mAircraftReg = aircraft.mRegistration;
            mAircraftCruiseSpeed = NavigationEngine.convertSpeed( aircraft.mCruiseS, 0 );
            // The aircraft's fuel flow is divided by AircraftItem.LitreTo for the chosen
            // consumption unit and engine type, so it matches the unit shown next to the field.
            mAircraftFuelFlow = aircraft.mCruiseC /= AircraftItem.LitreTo(mConsumtionUnit, aircraft.mEngineType);
            Button bt = (Button) findViewById( R.id.aircraftButton );
            bt.setText( mAircraftReg );
            SetEditTextNumberValue( R.id.cruiseSpeed, mAircraftCruiseSpeed, 0 );
            SetEditTextNumberValue( R.id.consumtion, mAircraftFuelFlow, 1 );
        }
    }

    private void SetEditTextNumberValue( int id, float value, int precision )
    {
        EditTextWithDelete text = (EditTextWithDelete) findViewById(id);
        // -1E06 stands for no value and gives an empty field. Otherwise String.format in the
        // default locale prints the given number of decimals: 12.345 with precision 1 gives
        // "12.3", and a comma separator is accepted again when read back.
        if (value == -1E06F)
            text.setText("");
        else {
            String format = "%." + precision + "f";
            text.setText( String.format(format, value) );
        }
    }

    private void Recalculate()
    {
        // Reading each input also colours its label, so the wind checks below can overwrite those
        // colours afterwards.
        double windDir = GetWindDir();
        double windSpeed_kmh = GetWindSpeed_kmh();
        double consumption = GetEditTextDoubleValue( R.id.consumtion, R.id.consumtionLabel, COLOR_GREEN, COLOR_RED, 0.001f );
        double reserveTimeHour = GetTimeReserveHour();
        double cruiseSpeed = GetCruiseTAS_kmh();
        double minFuel = GetMinFuel();
        double routeReserveHour = GetRouteReserveHour();

        // check aircraft---------------------------------------------------------------------------------------

        double speed_kmh = NavigationEngine.convertSpeed( mAircraftCruiseSpeed, NavigationEngine.getSpeedUnit(), 1 );

        // If speed or fuel flow moves outside the 0.5 tolerance given to isDoublesSimilar, the
        // registration is cleared from the button. Typing the matching values again puts it back.
        if( !MyPrefs.isDoublesSimilar( cruiseSpeed, speed_kmh, 0.5 ) ||
                !MyPrefs.isDoublesSimilar( consumption, mAircraftFuelFlow, 0.5 ) )
        {
            Button bt = (Button) findViewById( R.id.aircraftButton );
            bt.setText( "" );
        }
        else {
            Button bt = (Button) findViewById( R.id.aircraftButton );
            bt.setText( mAircraftReg );
        }

        // ----------------------------------------------------------------------------------------

        if( windSpeed_kmh == -1E06 && windDir != -1E06 )
        {
            // Wind needs both values. When only the direction is given, the speed label turns red,
            // replacing the yellow it got while being read.
            TextView tw = (TextView) findViewById( R.id.windSpeedLabel );
            tw.setTextColor( COLOR_RED );

        }
        if( windSpeed_kmh != -1E06 && windDir == -1E06 )
        {
            // The same check in reverse: the speed is given, so the missing direction is marked
            // red.
            TextView tw = (TextView) findViewById( R.id.windDirectionLabel );
            tw.setTextColor( COLOR_RED );

        }

        // The calculator keeps the results itself; SetValues reads them, so it must run after this
        // call.
        mCalculator.calculate( mGlobalWindUsing, windDir, windSpeed_kmh, consumption, reserveTimeHour, cruiseSpeed, minFuel, routeReserveHour );
    }

    private double GetWindDir()
    {
        double windDir = GetEditTextDoubleValue( R.id.windDirection, R.id.windDirectionLabel, COLOR_GREEN, COLOR_YELLOW, 0 );
        if (windDir == -1E06)
            windDir = -1E06;
        return windDir;
    }

    private double GetWindSpeed_kmh()
    {
        // Entered in NavigationEngine's wind unit and converted to km/h for the calculator.
        double windSpeed = GetEditTextDoubleValue( R.id.windSpeed, R.id.windSpeedLabel, COLOR_GREEN, COLOR_YELLOW, 0.001f );
        return NavigationEngine.convertWindSpeed( windSpeed, NavigationEngine.getWindSpeedUnit(), 1 );
    }

    private double GetMinFuel()
    {
        return GetEditTextDoubleValue( R.id.minFuel, R.id.minFuelLabel, COLOR_GREEN, COLOR_YELLOW, 0.001f );
    }

    private double GetRouteReserveHour()
    {
        double reserveTimeMinute = GetEditTextDoubleValue( R.id.routeTimeReserve, R.id.routeExtraTimeLabel, COLOR_GREEN, COLOR_YELLOW, 0.001f );
        // The field holds minutes and is returned in hours, so 45 gives 0.75. The -1E06 marker
        // passes through unchanged.
        return reserveTimeMinute == -1E06 ? -1E06 : reserveTimeMinute / 60;
    }

    private double GetTimeReserveHour()
    {
        double reserveTimeMinute = GetEditTextDoubleValue( R.id.timeReserve, R.id.timeReserveLabel, COLOR_GREEN, COLOR_YELLOW, 0.001f );
        return reserveTimeMinute == -1E06 ? -1E06 : reserveTimeMinute / 60;
    }

    private double GetCruiseTAS_kmh()
    {
        // Required field, marked red when empty. The 0.001 minimum rejects zero and negative
        // speeds.
        double cruiseSpeed = GetEditTextDoubleValue( R.id.cruiseSpeed, R.id.cruiseSpeedLabel, COLOR_GREEN, COLOR_RED, 0.001f);
        return NavigationEngine.convertSpeed( cruiseSpeed, NavigationEngine.getSpeedUnit(), 1 );
    }

    private double GetEditTextDoubleValue( int editID, int labelID, int colorGood, int colorBad, float minValue )
    {
        TextView tw = (TextView) findViewById( labelID );
        EditTextWithDelete et = (EditTextWithDelete) findViewById( editID );
        double doubleValue;
        try {
            // Commas become dots, so "12,5" parses as 12.5. An empty field throws
            // NumberFormatException and gets colorBad.
            doubleValue = Double.valueOf( et.getText().toString().replaceAll(",", ".") );
            // A value below minValue is always painted red, whatever colorBad is, and is treated
            // as missing.
            if (doubleValue < minValue) {
                tw.setTextColor( COLOR_RED );
                doubleValue = -1E06;
            }
            else
                tw.setTextColor( colorGood );
        } catch (NumberFormatException e) {
            tw.setTextColor( colorBad );
            doubleValue = -1E06;
        }

        return doubleValue;
    }

    private void SetValues()
    {
        // ALTN1------------------------------------------

        CheckBox cb = (CheckBox) findViewById(R.id.useALTN1);
        // The alternate checkbox can be used only when the calculator reports an alternate.
        cb.setEnabled( mCalculator.hasALTN() );

        // route length---------------------------------------------


        TextView rl = (TextView) findViewById( R.id.routeLength );
        // The first three results call the calculator with every flag false. The three further
        // down pass true flags and mUseALTN1, giving the totals that fillExtraLabel names.
        double dist = mCalculator.getWholeDistance_km( false );

        if( dist != -1E06 )
            rl.setText( String.format( "%.1f", NavigationEngine.convertDist( dist, 1 ) ) );
        else
            rl.setText( "?" );

        // duration-----------------------------------------------------------

        TextView ed = (TextView) findViewById( R.id.estimatedDuration );
        double time = mCalculator.getEstimatedElapsedTime_h( false, false, false );
        if( time != -1E06 )
            ed.setText( formatHourTimeToString( time ) );
        else
            ed.setText( "?" );

        // fuel-----------------------------------------------------------------

        TextView fn = (TextView) findViewById( R.id.fuelNeeded );
        double fuel = mCalculator.getEstimatedFuel( false, false, false );
        if( fuel != -1E06 )
            fn.setText( String.format( "%.1f", (float)fuel ) );
        else
            fn.setText( "?" );

        // Altn1 duration-----------------------------------------------------------

        TextView ed1 = (TextView) findViewById( R.id.endurance );
        // Depends on mUseALTN1, so ticking the checkbox changes these totals without recomputing
        // the inputs.
        time = mCalculator.getEstimatedElapsedTime_h( true, true, mUseALTN1 );
        if( time != -1E06 )
            ed1.setText( formatHourTimeToString( time ) );
        else
            ed1.setText( "?" );

        // Altn1 fuel-----------------------------------------------------------------

        TextView fn1 = (TextView) findViewById( R.id.allFuelNeeded );
        fuel = mCalculator.getEstimatedFuel( mUseALTN1, true, true );
        if( fuel != -1E06 )
            fn1.setText( String.format( "%.1f", (float)fuel ) );
        else
            fn1.setText( "?" );


        // Altn1 lenght---------------------------------------------

        TextView rl1 = (TextView) findViewById( R.id.routeAltnLength );
        dist = mCalculator.getWholeDistance_km( mUseALTN1 );

        if( dist != -1E06 )
            rl1.setText( String.format( "%.1f", NavigationEngine.convertDist( dist, 1 ) ) );
        else
            rl1.setText( "?" );

        // extra label
        fillExtraLabel();
    }

    public static String formatHourTimeToString( double time_h )
    {
        // Whole hours come from truncation, and the remainder becomes minutes.
        int hour = (int) time_h;
        double min_d = 60 * (time_h - hour );
        // Adding 0.9 before truncating rounds up any fraction of a minute above 0.1. 1.5 h gives
        // 30 + 0.9 → "01:30", and 1.26 h gives 15.6 + 0.9 = 16.5 → "01:16".
        int min = (int)(0.9 + min_d );

        // Rounding up can reach 60, which carries into the hour. 1.99 h gives 59.4 + 0.9 = 60.3,
        // so the result is "02:00".
        if( min >= 60 )
        {
            min  = 0;
            hour = hour + 1;
        }

        return String.format( "%02d:%02d", hour, min );
    }

    private void writeLastValues()
    {

        // The hour values are turned back into minutes, the unit the fields and loadLastValues
        // use. -1E06 is kept as is.
        double reserveMinute = GetTimeReserveHour();
        if( reserveMinute != -1E06 )
            reserveMinute *= 60;
        double routeReserveMinute = GetRouteReserveHour();
        if( routeReserveMinute != -1E06 )
            routeReserveMinute *= 60;
        double minFuel = GetMinFuel();
        double windSpeed = GetWindSpeed_kmh();
        double windDir = GetWindDir();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat( "RouteSummaryRouteExtraTime", (float)routeReserveMinute );
        editor.putFloat( "RouteSummaryReserveMinute", (float)reserveMinute );
        editor.putFloat( "RouteSummaryMinFuel", (float)minFuel );
        editor.putFloat( "RouteSummaryWindDir1", (float)windDir );
        // Wind speed is saved in km/h; loadLastValues converts it back into the current wind unit.
        editor.putFloat( "RouteSummaryWindSpeed1", (float)windSpeed );
        editor.putInt( "RouteSummaryWindUse1", mGlobalWindUsing );
        editor.putFloat( "RouteSummaryFuelFlow", (float)GetEditTextDoubleValue( R.id.consumtion, R.id.consumtionLabel, COLOR_GREEN, COLOR_RED, 0.001f ) );
        editor.putBoolean( "UseALTN1ForRouteCalculating", mUseALTN1 );
        // commit writes synchronously, so the values are stored before finish() runs.
        editor.commit();
    }

    private void loadLastValues()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The checkbox state is restored before the first SetValues, so the initial totals already
        // follow it.
        mUseALTN1 = prefs.getBoolean( "UseALTN1ForRouteCalculating", false );
        CheckBox cb = (CheckBox) findViewById(R.id.useALTN1);
        cb.setChecked( mUseALTN1 );

        SetEditTextNumberValue( R.id.routeTimeReserve, prefs.getFloat("RouteSummaryRouteExtraTime", -1E06F), 0);
        SetEditTextNumberValue( R.id.timeReserve, prefs.getFloat("RouteSummaryReserveMinute", -1E06F), 0);
        SetEditTextNumberValue( R.id.minFuel, prefs.getFloat("RouteSummaryMinFuel", -1E06F), 0);

        // by default the wind is used only for legs without their own wind
        mGlobalWindUsing = prefs.getInt( "RouteSummaryWindUse1", 1 );
        SetEditTextNumberValue( R.id.windDirection, prefs.getFloat("RouteSummaryWindDir1", -1E06F), 0);
        float windSpeed = prefs.getFloat("RouteSummaryWindSpeed1", -1E06F);
        // The marker is checked before converting, so a missing speed stays -1E06 and the field
        // stays empty.
        if( windSpeed != -1E06F )
            windSpeed = (float)NavigationEngine.convertWindSpeed( windSpeed, 1, NavigationEngine.getWindSpeedUnit() );
        SetEditTextNumberValue( R.id.windSpeed, windSpeed, 0 );
    }


    public void onOptionMenuPressed( View v )
    {
    }

    public void onCancelPressed( View v )
    {
        finishMyActivity( RESULT_CANCELED );
    }

    public void onAllLegsPressed( View v )
    {
        setWindUsing( 0 );
    }

    public void onUndefinedLegsPressed( View v )
    {
        setWindUsing( 1 );
    }

    public void setWindUsing( int whichWindUse )
    {
        mGlobalWindUsing = whichWindUse;

        // Any value other than 1 ticks "all legs", but the number is stored exactly as passed.
        switch( mGlobalWindUsing ) {
            case 1:
                RadioButton rb = (RadioButton) findViewById(R.id.allLegs);
                rb.setChecked(false);
                rb = (RadioButton) findViewById(R.id.undefinedLegs);
                rb.setChecked(true);
                break;
            default:
                rb = (RadioButton) findViewById(R.id.allLegs);
                rb.setChecked(true);
                rb = (RadioButton) findViewById(R.id.undefinedLegs);
                rb.setChecked(false);
                break;
        }

        // The mode is an input to the calculator, so the results are recomputed at once.
        Recalculate();
        SetValues();
    }

    public void onUseALTN1Pressed( View v )
    {
        CheckBox cb = (CheckBox) findViewById(R.id.useALTN1);
        // Only SetValues is needed here, because the flag is applied when the calculator's results
        // are read, not when it calculates.
        mUseALTN1 = cb.isChecked();
        SetValues();
    }

    public void onOKPressed( View v )
    {
        finishMyActivity( RESULT_OK );
    }

    private void fillExtraLabel()
    {
        // Names the parts that make up the total fuel, adding the alternate only when it is used.
        // Colons in the strings are removed from the combined label.
        String label = getString( R.string.routeEdit_HeadingRoute ) + " + " + getString( R.string.routeSummary_FuelExtraTime ) + " + " + getString( R.string.routeSummary_MinFuel );
        if( mUseALTN1 )
            label += " + " + getString( R.string.routeSummary_Altn );
        TextView tw = (TextView) findViewById(R.id.extraLabel);
        tw.setText( label.replaceAll( ":", "" ) );
    }
}
