/*
 * Edits an aircraft's performance figures: speeds, vertical speeds, fuel flows, fuel amounts,
 * runway and crosswind limits, and an altimeter calibration triple. onCreateView inflates the
 * layout, labels each field with the current display unit and attaches change watchers. When
 * setAircraft supplied an aircraft in edit mode, it also fills the fields by converting the stored
 * values into display units. The read helpers convert back the other way, and saveToAircraft
 * writes every field into the shared aircraftItem. The value -1000000 marks an unset number
 * throughout: readFloat returns it, setFormattedField shows it as an empty field, and
 * readFuelLiters and absOrUnset leave it untouched.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.tools.ListUtils;

public class AircraftPerformanceFragment extends androidx.fragment.app.Fragment 
    {
    /**
     * Null until onCreateView runs; saveToAircraft and updateFieldStates return early while it is
     * null, and every field helper looks views up through it.
     */
    private View fragmentView = null;
    /**
     * Consumption unit code read from preferences; it selects both the fuel conversion factor and
     * the unit names shown beside the fuel fields.
     */
    private int consumptionUnit = 0;
    private Aircraft aircraftItem = null;
    /**
     * Fields are filled from aircraftItem only when this is true and an aircraft was supplied;
     * otherwise the form opens empty.
     */
    private boolean isEdit = false;

    /**
     * Shows tank capacity minus unusable and taxi fuel, as computed by Aircraft.remainingFuel, in
     * the chosen fuel unit with one decimal. It does nothing when no aircraft is set.
     */
    public final void updateUsableFuel()
        {
        if (aircraftItem == null)
            return;
        // Read values of fuel capacity, unusable fuel, taxi fuel
        int engineType = aircraftItem.engineType;
        // All three inputs are first converted to liters; an unset field reaches remainingFuel as
        // the raw unset value.
        float tank = readFuelLiters(R.id.editFuelTankCapacity, engineType);
        float unusable = readFuelLiters(R.id.editFuelUnusable, engineType);
        float taxi = readFuelLiters(R.id.editfuelTaxi, engineType);
        // Compute usable amount
        float usable = Aircraft.remainingFuel(tank, unusable, taxi);
        // Display
        if (!(usable > 0))
            ((TextView)fragmentView.findViewById(R.id.textUsableFuel)).setText("");
        else
            {
            // Reached only for a positive result; zero, negative or NaN results leave the label
            // blank, because the test above is negated rather than written as usable <= 0.
            TextView view = (TextView) fragmentView.findViewById(R.id.textUsableFuel);
            // Converts liters back to the display unit, e.g. 30 liters with a factor of 2 is shown
            // as 15.0.
            usable /= Aircraft.fuelConversionFactor(consumptionUnit, engineType);
            view.setText(String.format("%.1f", usable));
            }
        }

    /**
     * Must be called before onCreateView for the fields to be filled. The reference is kept, so
     * saveToAircraft later writes into this same object.
     */
    public final void setAircraft(Aircraft aircraft, boolean isEdit)
        {
        this.aircraftItem = aircraft;
        this.isEdit = isEdit;
        }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // Kept in fragmentView, which every read, write and label helper below uses to find its
        // view.
        fragmentView = inflater.inflate(R.layout.frag_aircraft_edit_performance, container, false);

        // Display units
        String u = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("consumptionselect", "0");
        // The preference defaults to "0"; a stored string that is not an integer makes
        // Integer.valueOf throw NumberFormatException here.
        consumptionUnit = Integer.valueOf(u).intValue();
        ((TextView)fragmentView.findViewById(R.id.textSpeedUnit)).setText(UnitConverter.getSpeedUnitLabel());
        ((TextView)fragmentView.findViewById(R.id.textVSpeedUnit)).setText(UnitConverter.getVsUnitLabel());
        ((TextView)fragmentView.findViewById(R.id.textConsumptUnit)).setText(Aircraft.fuelFlowUnitName(consumptionUnit));
        ((TextView)fragmentView.findViewById(R.id.altCalibrationSpeedUnit)).setText(UnitConverter.getSpeedUnitLabel());
        ((TextView)fragmentView.findViewById(R.id.correctAltUnit)).setText(UnitConverter.getCurrentAltUnitLabel());
        ((TextView)fragmentView.findViewById(R.id.fifAltUnit)).setText(UnitConverter.getCurrentAltUnitLabel());
        // One amount-unit name serves the capacity, unusable, taxi, usable and general fuel
        // labels; setLabelText skips any of these views that the layout lacks.
        String fuelCapacityNameRes = Aircraft.fuelAmountUnitName( consumptionUnit);
        setLabelText(R.id.textFuelTankCapacityUnit, fuelCapacityNameRes);
        setLabelText(R.id.textFuelUnusableUnit, fuelCapacityNameRes);
        setLabelText(R.id.textFuelTaxiUnit, fuelCapacityNameRes);

        setLabelText(R.id.textFuelUsableUnit, fuelCapacityNameRes);
        setLabelText(R.id.fuelUnit, fuelCapacityNameRes);

        ((TextView)fragmentView.findViewById(R.id.minRWYLengthUnit)).setText(UnitConverter.getRwyLengthUnitLabel());
        ((TextView)fragmentView.findViewById(R.id.crosswindLimitUnit)).setText(UnitConverter.getWindSpeedUnitLabel());
        // Compute usable fuel on input field change
        ((EditText)fragmentView.findViewById(R.id.editFuelTankCapacity)).addTextChangedListener(new AircraftPerformanceTextWatcher(this));
        ((EditText)fragmentView.findViewById(R.id.editFuelUnusable)).addTextChangedListener(new AircraftPerformanceTextWatcher(this));
        ((EditText)fragmentView.findViewById(R.id.editfuelTaxi)).addTextChangedListener(new AircraftPerformanceTextWatcher(this));
        // Compute glide ratio on input field change
        addRecalcWatcher(R.id.editClimbSpeed);
        // These watchers are attached before the fields are filled below, so setText in edit mode
        // already fires them.
        addRecalcWatcher(R.id.editClimbVSpeed);
        addRecalcWatcher(R.id.editDescendSpeed);
        addRecalcWatcher(R.id.editDescendVSpeed);
        addRecalcWatcher(R.id.editNoEngineSpeed);
        addRecalcWatcher(R.id.editNoEngineVSpeed);
        // Display data
        if (isEdit && aircraftItem != null)
            {
            // Speeds
            setFormattedField(R.id.editCruiseSpeed, UnitConverter.convertSpeedBasic(aircraftItem.cruiseTAS_kt, 0, UnitConverter.getSpeedUnit()), 0);
            // Stored speeds are converted from unit 0 into the selected speed unit and shown as
            // whole numbers.
            setFormattedField(R.id.editClimbSpeed, UnitConverter.convertSpeedBasic(aircraftItem.climbTAS_kt, 0, UnitConverter.getSpeedUnit()), 0);
            setFormattedField(R.id.editDescendSpeed, UnitConverter.convertSpeedBasic(aircraftItem.descendTAS_kt, 0, UnitConverter.getSpeedUnit()), 0);
            setFormattedField(R.id.editNoEngineSpeed, UnitConverter.convertSpeedBasic(aircraftItem.noEngineTAS_kt, 0, UnitConverter.getSpeedUnit()), 0);
            // Vertical speeds
            setVerticalSpeedField(aircraftItem.climbVS_feetmin, R.id.editClimbVSpeed);
            // Vertical speeds use the precision chosen in setVerticalSpeedField.
            setVerticalSpeedField(aircraftItem.descendVS_feetmin, R.id.editDescendVSpeed);
            setVerticalSpeedField(aircraftItem.noEngineVS_feetmin, R.id.editNoEngineVSpeed);
            // Consumptions
            setConsumptionField(R.id.editCruiseConsumpt, aircraftItem.cruiseFuelFlow_l, aircraftItem.engineType);
            // Fuel flows and fuel amounts are stored in liters and shown in the chosen unit with
            // one decimal.
            setConsumptionField(R.id.editClimbConsumpt, aircraftItem.climbFuelFlow_l, aircraftItem.engineType);
            setConsumptionField(R.id.editDescendConsumpt, aircraftItem.descendFuelFlow_l, aircraftItem.engineType);
            // Fuel capacity, unusable, taxi
            setConsumptionField(R.id.editFuelTankCapacity, aircraftItem.fuelTankCapacity, aircraftItem.engineType);
            setConsumptionField(R.id.editFuelUnusable, aircraftItem.fuelUnusable, aircraftItem.engineType);
            setConsumptionField(R.id.editfuelTaxi, aircraftItem.fuelExtra, aircraftItem.engineType);

            // Only a positive runway length is shown; zero, negative or unset leaves the field
            // empty. The same rule applies to the crosswind limit below.
            if (aircraftItem.minRwyLength_ft > 0)
                {
                float f = UnitConverter.convertRwyLength(aircraftItem.minRwyLength_ft, 0, UnitConverter.getRwyLengthUnit());
                ((EditText)fragmentView.findViewById(R.id.minRWYLength)).setText(String.format("%.0f", f));
                }
            if (aircraftItem.crosswindLimit_kt > 0)
                setFormattedField(R.id.crosswindLimit, UnitConverter.convertWindSpeed(aircraftItem.crosswindLimit_kt, 0), 0);
            // Calibration
            float baroCalibration[] = gps.ils.vor.glasscockpit.tools.CabinBaroAltCorrection.parseBaroAltitudeCalibrationString(aircraftItem.baroCalibration);
            // A null result leaves all three calibration fields empty. Index 0 is the speed and
            // indexes 1 and 2 are the two altitudes; all are converted from unit 1, the unit
            // saveToAircraft converts into.
            if (baroCalibration != null)
                {
                setFormattedField(R.id.altCalibrationSpeed, UnitConverter.convertSpeedBasic(baroCalibration[0], 1, UnitConverter.getSpeedUnit()), 0);
                setFormattedField(R.id.correctAlt, UnitConverter.convertAltitude(baroCalibration[1], 1, UnitConverter.getAltUnit()), 0);
                setFormattedField(R.id.fifAlt, UnitConverter.convertAltitude(baroCalibration[2], 1, UnitConverter.getAltUnit()), 0);
                }
            // Compute remaining usable fuel
            updateUsableFuel();
            // Recomputed once every field is filled, so the read-outs match the loaded values even
            // where no watcher fired.
            updateGlideRatio();
            }
        return fragmentView;
        }


/**
 * Shows the climb, descent and no-engine slope angles and derives the no-engine glide ratio. It
 * returns without effect when no aircraft is set.
 */
public final void updateGlideRatio()
    {
    if (aircraftItem == null)
        return;
    //Compute angles
    showGlideAngle(readSpeed(R.id.editClimbSpeed), readVerticalSpeed(R.id.editClimbVSpeed), R.id.textClimbAngle);
    showGlideAngle(readSpeed(R.id.editDescendSpeed), readVerticalSpeed(R.id.editDescendVSpeed), R.id.textDescendAngle);
    showGlideAngle(readSpeed(R.id.editNoEngineSpeed), readVerticalSpeed(R.id.editNoEngineVSpeed), R.id.textNoEngineAngle);
    //Compute glide ratio
    float f = Aircraft.computeSlopeAngle(readSpeed(R.id.editNoEngineSpeed), readVerticalSpeed(R.id.editNoEngineVSpeed));
    TextView view = (TextView)fragmentView.findViewById(R.id.textNoEngineGlideRatio);
    // A ratio is shown only for a positive, computable angle. For example, 5.71 degrees gives tan
    // of about 0.1, so 1/0.1 rounds to 10 and the label reads "10:1".
    if (f != -1000000 && !(f <= 0))
        {
        double r = Math.tan(Math.toRadians(f));
        long glideRatio = Math.round(1 / r);
        view.setText("" + glideRatio + ":1");
        }else
        view.setText("");
    }


    /**
     * Converts the typed value from the selected speed unit into unit 0; an unset field reaches
     * the converter as -1000000, like any other number.
     */
    public final float readSpeed(int viewid)
        {
        float f = readFloat(viewid);
        return UnitConverter.convertSpeedBasic(f, UnitConverter.getSpeedUnit(), 0);
        }

    public void addRecalcWatcher(int viewId)
        {
        ((EditText) fragmentView.findViewById(viewId)).addTextChangedListener(new AircraftPerformanceInputWatcher(this));
        }

    /**
     * Shows the angle with one decimal and a degree sign, or blanks the view when
     * computeSlopeAngle returns the unset value.
     */
    public final void showGlideAngle(float hSpeed_kt, float vSpeed_feet_min, int viewid)
        {
        float angle = Aircraft.computeSlopeAngle(hSpeed_kt, vSpeed_feet_min);
        TextView e = (TextView)fragmentView.findViewById(viewid);
        if (angle == -1000000)
            e.setText("");
        else
            e.setText(String.format("%.1f\u00b0", angle));
        }

    /**
     * Parses the trimmed field text with AppUtils.parseFloatSafe. Any exception, such as a missing
     * view or a failed cast, is printed and leaves the unset value as the result.
     */
    public final float readFloat(int viewid)
        {
        float f = -1000000;
        try    {
            EditText editText = (EditText) fragmentView.findViewById(viewid);
            String s = editText.getText().toString().trim();
            f = AppUtils.parseFloatSafe(s);
            }catch (Exception e)
            {
            e.printStackTrace();
            }
        return f;
        }

    public final float readVerticalSpeed(int viewid)
        {
        float f = readFloat(viewid);
        return UnitConverter.convertVerticalSpeed(f, UnitConverter.getVsUnit(), 0);
        }

    /**
     * Multiplies by the fuel conversion factor, e.g. 10 with a factor of 2 gives 20 liters. The
     * unset value is skipped so that it stays recognizable.
     */
    public final float readFuelLiters(int viewid, int engineType)
        {
        float f = readFloat(viewid);
        if (f != -1000000)
            f = f * Aircraft.fuelConversionFactor(consumptionUnit, engineType);
        return f;
        }

    /**
     * Needed because Math.abs would turn the unset marker into 1000000. For example, -500 becomes
     * 500 while -1000000 is kept.
     */
    public final static float absOrUnset(float value)
        {
        return (value == -1000000)? value : Math.abs(value);
        }

    /**
     * Returns false only when the view does not exist yet; otherwise it overwrites the aircraft's
     * performance fields and returns true. aircraftItem must be non-null here, because it is
     * dereferenced without a check.
     */
    public final boolean saveToAircraft()
        {
        if (fragmentView == null)
            return false;
        // Speeds, vertical speeds and fuel flows are stored as magnitudes, so a sign typed by the
        // user is dropped.
        aircraftItem.cruiseTAS_kt = absOrUnset(readSpeed(R.id.editCruiseSpeed));
        aircraftItem.climbTAS_kt = absOrUnset(readSpeed(R.id.editClimbSpeed));
        aircraftItem.descendTAS_kt = absOrUnset(readSpeed(R.id.editDescendSpeed));
        aircraftItem.noEngineTAS_kt = absOrUnset(readSpeed(R.id.editNoEngineSpeed));

        aircraftItem.climbVS_feetmin = absOrUnset(readVerticalSpeed(R.id.editClimbVSpeed));
        aircraftItem.descendVS_feetmin = absOrUnset(readVerticalSpeed(R.id.editDescendVSpeed));
        aircraftItem.noEngineVS_feetmin = absOrUnset(readVerticalSpeed(R.id.editNoEngineVSpeed));

        int engineType = aircraftItem.engineType;
        aircraftItem.cruiseFuelFlow_l = absOrUnset(readFuelLiters(R.id.editCruiseConsumpt, engineType));
        aircraftItem.climbFuelFlow_l = absOrUnset(readFuelLiters(R.id.editClimbConsumpt, aircraftItem.engineType));
        aircraftItem.descendFuelFlow_l = absOrUnset(readFuelLiters(R.id.editDescendConsumpt, aircraftItem.engineType));
        // Tank, unusable and taxi fuel are stored with the sign as entered.
        aircraftItem.fuelTankCapacity = readFuelLiters(R.id.editFuelTankCapacity, aircraftItem.engineType);
        aircraftItem.fuelUnusable = readFuelLiters(R.id.editFuelUnusable, aircraftItem.engineType);
        aircraftItem.fuelExtra = readFuelLiters(R.id.editfuelTaxi, aircraftItem.engineType);

        // Calibration values are converted into unit 1, the same unit onCreateView converts from
        // when it fills these fields.
        float calSpeed = UnitConverter.convertSpeedBasic(readFloat(R.id.altCalibrationSpeed), UnitConverter.getSpeedUnit(), 1);
        float correctAlt = UnitConverter.convertAltitude(readFloat(R.id.correctAlt), UnitConverter.getAltUnit(), 1);
        float fifAlt = UnitConverter.convertAltitude(readFloat(R.id.fifAlt), UnitConverter.getAltUnit(), 1);

        // Min rwy length
        try {
            // An empty field marks the length unset. Text that Float.valueOf cannot parse also
            // ends up unset, through the catch below.
            String txt = ((EditText) fragmentView.findViewById(R.id.minRWYLength)).getText().toString().trim();
            if (txt.isEmpty())
                aircraftItem.minRwyLength_ft = -1000000;
            else
                {
                float f = (float) Float.valueOf(txt);
                aircraftItem.minRwyLength_ft = UnitConverter.convertRwyLength(f, UnitConverter.getRwyLengthUnit(), 0);
                }
            }catch (Exception ex)
            {aircraftItem.minRwyLength_ft = -1000000;}

        // Max crosswind
        float f = readFloat(R.id.crosswindLimit);
        // A zero, negative or unset crosswind limit is stored as unset.
        if (f == -1000000 || f <= 0)
            aircraftItem.crosswindLimit_kt = -1000000;
        else
            aircraftItem.crosswindLimit_kt = UnitConverter.convertWindSpeedUnits(f, UnitConverter.getWindSpeedUnit(), 0);

        // Calibration speed
        aircraftItem.baroCalibration = "";
        // The calibration string is written only when all three values are inside these bounds;
        // otherwise it stays empty. replaceAll turns locale decimal commas into dots, e.g.
        // "120,000000;..." becomes "120.000000;...", and this leaves the ";" separators intact.
        if (calSpeed > 0 && calSpeed < 1000 &&
                correctAlt > 0 && correctAlt < 10000 &&
                fifAlt > 0 && fifAlt < 10000)
                aircraftItem.baroCalibration = String.format("%f;%f;%f", calSpeed, correctAlt, fifAlt).replaceAll(",", ".");

        return true;
        }

    /**
     * Enables the input groups according to the aircraft's plane type, then refreshes the usable
     * fuel read-out.
     */
    public final void updateFieldStates()
        {
        if (fragmentView == null) return;
        if (aircraftItem == null) return;
        String planeTypeName = Aircraft.planeTypeToString(aircraftItem.planeType);
        // The plane type is compared after a round trip through its name, not as the raw stored
        // field.
        int planeType = Aircraft.planeTypeFromString(planeTypeName);
        // Engine-powered fields are disabled for plane types 3, 6 and 9; the no-engine fields are
        // disabled only for type 6.
        boolean engineEnabled     = !(planeType == 3 ||
                                        planeType == 6 ||
                                        planeType == 9);
        boolean noEngineEnabled   = Aircraft.planeTypeFromString(planeTypeName) != 6;
        ((EditText)fragmentView.findViewById(R.id.editCruiseSpeed)).setEnabled(engineEnabled);
        ((EditText)fragmentView.findViewById(R.id.editCruiseConsumpt)).setEnabled(engineEnabled);

        ((EditText)fragmentView.findViewById(R.id.editClimbSpeed)).setEnabled(engineEnabled);
        ((EditText)fragmentView.findViewById(R.id.editClimbVSpeed)).setEnabled(engineEnabled);
        ((EditText)fragmentView.findViewById(R.id.editClimbConsumpt)).setEnabled(engineEnabled);

        ((EditText)fragmentView.findViewById(R.id.editDescendSpeed)).setEnabled(engineEnabled);
        ((EditText)fragmentView.findViewById(R.id.editDescendVSpeed)).setEnabled(engineEnabled);
        ((EditText)fragmentView.findViewById(R.id.editDescendConsumpt)).setEnabled(engineEnabled);

        ((EditText)fragmentView.findViewById(R.id.editNoEngineSpeed)).setEnabled(noEngineEnabled);
        ((EditText)fragmentView.findViewById(R.id.editNoEngineVSpeed)).setEnabled(noEngineEnabled);
        updateUsableFuel();
        }

    /**
     * Unlike the other helpers, this one tolerates a view id that is not in the layout.
     */
    public final void setLabelText(int i, String t)
        {
        TextView v = (TextView)fragmentView.findViewById(i);
        if (v != null) v.setText(t);
        }

    /**
     * An unset value empties the field; any other value is formatted with a format string
     * assembled from precision by ListUtils.concat.
     */
    public final void setFormattedField(int viewid, float value, int precision)
        {
        EditText v = (EditText) fragmentView.findViewById(viewid);
        if (value == -1000000)
            v.setText("");
        else
            {
            String format = ListUtils.concat
                    (
                    precision,
                    "%.",
                    "f"
                    );
            v.setText(String.format(format, value));
            }
        }

    /**
     * Converts a stored liter value into the display unit and shows it with one decimal; the unset
     * value is passed through unconverted so it still shows as empty.
     */
    public final void setConsumptionField(int viewid, float measure, int engineType)
        {
        if (measure != -1000000)
            measure /= Aircraft.fuelConversionFactor(consumptionUnit, engineType);
        setFormattedField(viewid, measure, 1);
        }

    /**
     * Converts from vertical-speed unit 0 into the selected unit, with whole numbers for unit code
     * 0 and one decimal for any other unit.
     */
    public final void setVerticalSpeedField(float value, int viewid)
        {
        value = UnitConverter.convertVerticalSpeed(value, 0, UnitConverter.getVsUnit());
        if (UnitConverter.getVsUnit() != 0)
            setFormattedField(viewid, value, 1);
        else
            setFormattedField(viewid, value, 0);
        }
    }
