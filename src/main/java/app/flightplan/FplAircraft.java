/*
 * Holds the aircraft part of a flight plan as plain fields and moves it to and from an Android
 * form view. Checkbox states are stored as 0 or 1 ints, and counts are stored as ints where 0
 * means an empty field. Colour texts are trimmed and filtered through NavItem.stripBadChars.
 * readFromView pulls the survival, jacket, dinghy, colour and level values from the widgets, and
 * writeToView pushes every field back, including the coded buttons rendered by FlightPlan helpers.
 * levelType, flight rules, type of flight, wake turbulence and the equipment lists are never read
 * back by readFromView; writeToView only displays them.
 */
package app.flightplan;

import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import gps.ils.vor.glasscockpit.tools.ListUtils;

import geo.NavItem;

import gps.ils.vor.glasscockpit.R;

public class FplAircraft {

    /**
     * Each of these holds 0 or 1 for a checkbox, except the dinghy counts and the coded selections
     * levelType, levelValue, flightRules, typeOfFlight and wakeTurbulence.
     */
    public int  dinghiesCover, dinghiesCapacity, dinghiesNumber,
                jacketsFluores, jacketsLight, jacketsUHF, jacketsVHF, jackets, survivalDesert,
                survival,
                emergencyRadioELBA, emergencyRadioUHF, emergencyRadioVHF,
                levelType, levelValue, flightRules, typeOfFlight, wakeTurbulence,
                survivalPolar, survivalJungle, survivalMaritime;
    /**
     * Selected code indexes passed to FlightPlan.equipmentCodes and surveillanceCodes; null until
     * assigned.
     */
    public int[] equipments, surveillances;
    public String aircraftColor, dinghiesColor, otherInfo,
            remarks
            ;

    {
        // -1 marks the coded selections as unset, and the FlightPlan code lookups in writeToView
        // receive it as is.
        flightRules = typeOfFlight = wakeTurbulence = -1;
        equipments = surveillances = null;
        levelType = -1;
        levelValue = 0;
        // survival equipment
        emergencyRadioUHF = emergencyRadioVHF = emergencyRadioELBA =
        survival = survivalPolar = survivalDesert = survivalMaritime = survivalJungle =
        // life jackets
        jackets = jacketsLight = jacketsFluores = jacketsUHF = jacketsVHF =
        // dinghies
        dinghiesNumber = dinghiesCapacity = dinghiesCover =
        0;

        // Empty strings keep the text fields non-null from the start.
        dinghiesColor = aircraftColor = remarks = otherInfo = "";
    }


    /**
     * Reads an integer from the EditText with the given id. Any failure yields 0, including empty
     * or non-numeric text, a value outside the int range, or a missing view. For example " 12 "
     * gives 12 and "" gives 0.
     */
    public static int parseIntField(View rootView, int intEdit_) {
        try {
            return Integer.valueOf(((EditText)rootView.findViewById(intEdit_)).
                    getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Inverse of parseIntField: 0 is written as an empty field, so a round trip through
     * parseIntField turns it back into 0, and 5 becomes "5".
     */
    public static void setIntField(View rootView, int intEdit_, int value) {
        if (value == 0) {
            ((EditText)rootView.findViewById(intEdit_)).setText("");
        } else {
            ((EditText)rootView.findViewById(intEdit_)).setText("" + value);
        }
    }

    /**
     * Refreshes the level button label and configures levelEdit for the given type. Types 0 and 2
     * take up to 3 digits, and types 1 and 3 up to 4. Type 4 disables and clears the field. Any
     * other value enables it with an empty hint but keeps whatever length filter was set before.
     */
    public static void updateLevelFields(View rootView, int levelType) {
        ((Button)rootView.findViewById(R.id.levelButton)).
                setText(FlightPlan.levelCode(levelType));
        EditText levelEdit = rootView.findViewById(R.id.levelEdit);
        // set hint
        switch (levelType) {
            case 0:
            case 2:
                levelEdit.setHint("000");
                break;

            case 1:
            case 3:
                levelEdit.setHint("0000");
                break;

            default:
                levelEdit.setHint("");
                break;
        }
        // enable input and limit its length
        switch (levelType) {
            case 0:
            case 2:
                levelEdit.setEnabled(true);
                levelEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
                break;

            case 1:
            case 3:
                levelEdit.setEnabled(true);
                levelEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                break;

            // Type 4 keeps no level value, which matches readFromView storing 0 for it.
            case 4:
                levelEdit.setEnabled(false);
                levelEdit.setText("");
                break;

            default:
                levelEdit.setEnabled(true);
                break;
        }
    }


    /**
     * Copies the form state into the fields. levelType must already match the form, since it
     * decides whether the level edit is read at all.
     */
    public final void readFromView(View rootView) {

        // Survival equipment
        emergencyRadioUHF = ((CheckBox)rootView.findViewById(R.id.radioUHF)).isChecked() ? 1 : 0;
        emergencyRadioVHF = ((CheckBox)rootView.findViewById(R.id.radioVHF)).isChecked() ? 1 : 0;
        emergencyRadioELBA = ((CheckBox)rootView.findViewById(R.id.radioELBA)).isChecked() ? 1 : 0;

        // polar1 feeds the general survival flag and polar2 the polar one; writeToView uses the
        // same pairing.
        survival = ((CheckBox)rootView.findViewById(R.id.polar1)).isChecked() ? 1 : 0;
        survivalPolar = ((CheckBox)rootView.findViewById(R.id.polar2)).isChecked() ? 1 : 0;
        survivalDesert = ((CheckBox)rootView.findViewById(R.id.desert)).isChecked() ? 1 : 0;
        survivalMaritime = ((CheckBox)rootView.findViewById(R.id.maritime)).isChecked() ? 1 : 0;
        survivalJungle = ((CheckBox)rootView.findViewById(R.id.jungle)).isChecked() ? 1 : 0;

        // Jackets
        jackets = ((CheckBox)rootView.findViewById(R.id.jacket_light1)).isChecked() ? 1 : 0;
        // As with the survival group, jacket_light1 (read just above) sets the general jackets
        // flag and jacket_light2 sets jacketsLight.
        jacketsLight = ((CheckBox)rootView.findViewById(R.id.jacket_light2)).isChecked() ? 1 : 0;
        jacketsFluores = ((CheckBox)rootView.findViewById(R.id.jacket_fluores)).isChecked() ? 1 : 0;
        jacketsUHF = ((CheckBox)rootView.findViewById(R.id.jacket_uhf)).isChecked() ? 1 : 0;
        jacketsVHF = ((CheckBox)rootView.findViewById(R.id.jacket_vhf)).isChecked() ? 1 : 0;

        // dinghies
        dinghiesNumber = parseIntField(rootView, R.id.dinghiesNumber);
        dinghiesCapacity = parseIntField(rootView, R.id.dinghiesCapacity);
        dinghiesCover = ((CheckBox)rootView.findViewById(R.id.dinghiesCover)).isChecked() ? 1 : 0;
        // Text is trimmed before stripBadChars, so surrounding spaces never reach the stored
        // colour.
        dinghiesColor = NavItem.stripBadChars(((EditText)rootView.findViewById(R.id.dinghiesColor)).getText().toString().trim());

        // aircraft
        aircraftColor = NavItem.stripBadChars(((EditText)rootView.findViewById(R.id.aircraftColor)).getText().toString().trim());

        // level value
        int value;
        // Level type 4 stores 0 whatever the edit contains.
        if (levelType == 4)
            value = 0;
        else {
            String s = ListUtils.textOf((EditText) rootView.findViewById(R.id.levelEdit));
            // Empty text, or text that is not a valid int such as "abc", stores 0 instead of
            // throwing.
            if (s.isEmpty()) {
                value = 0;
            } else {
                try {
                    value = Integer.valueOf(s);
                } catch (NumberFormatException e) {
                    value = 0;
                }
            }
        }
        levelValue = value;
    }

    /**
     * Pushes every field to the widgets. updateLevelFields runs before the level text is set, so
     * the edit is enabled or disabled for the current type before formatLevelValue's text is
     * written.
     */
    public final void writeToView(View rootView) {
        // Populate the buttons with info
        ((Button)rootView.findViewById(R.id.wakeTurbulenceButton)).setText(FlightPlan.wakeTurbulenceCode(wakeTurbulence));
        ((Button)rootView.findViewById(R.id.equipmentButton)).setText(FlightPlan.equipmentCodes(equipments));
        ((Button)rootView.findViewById(R.id.surveillanceButton)).setText(FlightPlan.surveillanceCodes(surveillances));
        ((Button)rootView.findViewById(R.id.flightRulesButton)).setText(FlightPlan.flightRuleCode(flightRules));
        ((Button)rootView.findViewById(R.id.typeOfFlightButton)).setText(FlightPlan.typeOfFlightCode(typeOfFlight));

        // survival equipment
        ((CheckBox)rootView.findViewById(R.id.radioUHF)).setChecked(emergencyRadioUHF != 0);
        ((CheckBox)rootView.findViewById(R.id.radioVHF)).setChecked(emergencyRadioVHF != 0);
        ((CheckBox)rootView.findViewById(R.id.radioELBA)).setChecked(emergencyRadioELBA != 0);

        ((CheckBox)rootView.findViewById(R.id.polar1)).setChecked(survival != 0);
        ((CheckBox)rootView.findViewById(R.id.polar2)).setChecked(survivalPolar != 0);
        ((CheckBox)rootView.findViewById(R.id.desert)).setChecked(survivalDesert != 0);
        ((CheckBox)rootView.findViewById(R.id.maritime)).setChecked(survivalMaritime != 0);
        ((CheckBox)rootView.findViewById(R.id.jungle)).setChecked(survivalJungle != 0);

        // Jackets
        ((CheckBox)rootView.findViewById(R.id.jacket_light1)).setChecked(jackets != 0);
        ((CheckBox)rootView.findViewById(R.id.jacket_light2)).setChecked(jacketsLight != 0);
        ((CheckBox)rootView.findViewById(R.id.jacket_fluores)).setChecked(jacketsFluores != 0);
        ((CheckBox)rootView.findViewById(R.id.jacket_uhf)).setChecked(jacketsUHF != 0);
        ((CheckBox)rootView.findViewById(R.id.jacket_vhf)).setChecked(jacketsVHF != 0);

        // dinghies
        setIntField(rootView, R.id.dinghiesNumber, dinghiesNumber);
        // A zero count comes back as an empty field through setIntField.
        setIntField(rootView, R.id.dinghiesCapacity, dinghiesCapacity);
        ((CheckBox)rootView.findViewById(R.id.dinghiesCover)).setChecked(dinghiesCover != 0);
        ((EditText)rootView.findViewById(R.id.dinghiesColor)).setText(dinghiesColor);

        // aircraft
        ((EditText)rootView.findViewById(R.id.aircraftColor)).setText(aircraftColor);

        // level fields
        updateLevelFields(rootView, levelType);
        ((EditText)rootView.findViewById(R.id.levelEdit)).
                setText(FlightPlan.formatLevelValue(levelType, levelValue));
    }
}
