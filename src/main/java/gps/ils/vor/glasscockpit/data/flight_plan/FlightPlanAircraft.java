/*
 * Holds the aircraft part of a flight plan as integer codes, 0/1 flags and strings, and moves it
 * between an Android form and XML attributes. setValues fills the form widgets and getValues reads
 * them back, while parseXML and serializeXML read and write the same set of attribute names.
 * Boolean options are kept as ints: getInt(boolean) stores 1 or 0, and getBoolean treats any
 * nonzero value as checked. getValues reads only the checkboxes, dinghy fields, colours and level
 * value; wake turbulence, equipment, surveillance, flight rules, type of flight, level type,
 * remarks and other info keep whatever values they already had.
 */
package gps.ils.vor.glasscockpit.data.flight_plan;

import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class FlightPlanAircraft {
    /**
     * Code fields start at -1 and are written to XML unchanged, so an unset code round-trips as
     * "-1".
     */
    public  int             flightRules         = -1;
    public  int             typeOfFlight        = -1;
    public  int             wakeTurbulence      = -1;
    /**
     * Stays null until parseXML sets it; serializeXML and setValues pass it to FlightPlanDef as it
     * is.
     */
    public  int[]           equipments          = null;
    public  int[]           surveillances       = null;
    public  int             levelType           = -1;
    public  int             levelValue          = 0;
    /**
     * Flag fields: 0 means unchecked, and getValues writes 1 for checked.
     */
    public  int             emergencyRadioUHF   = 0;
    public  int             emergencyRadioVHF   = 0;
    public  int             emergencyRadioELBA  = 0;
    public  int             survival            = 0;
    public  int             survivalPolar       = 0;
    public  int             survivalDesert      = 0;
    public  int             survivalMaritime    = 0;
    public  int             survivalJungle      = 0;
    public  int             jackets             = 0;
    public  int             jacketsLight        = 0;
    public  int             jacketsFluores      = 0;
    public  int             jacketsUHF          = 0;
    public  int             jacketsVHF          = 0;
    /**
     * Dinghy counts where 0 is shown as an empty field by setInt.
     */
    public  int             dinghiesNumber      = 0;
    public  int             dinghiesCapacity    = 0;
    public  int             dinghiesCover       = 0;
    /**
     * Strings start empty rather than null, so serializeXML gets a value even when no XML was
     * parsed.
     */
    public  String          dinghiesColor       = "";
    public  String          aircraftColor       = "";
    public  String          remarks             = "";
    public  String          otherInfo           = "";

    /**
     * Any nonzero value counts as true; a "2" read from XML shows as checked and getValues then
     * stores it back as 1.
     */
    private static boolean getBoolean(int v) {
        return v != 0;
    }

    /**
     * Reads the trimmed text of an EditText and parses it; empty text, letters or a number too
     * large for an int throw, and the catch leaves 0. For example "12 " gives 12 and "" gives 0.
     */
    private static int getInt(View lay, int item) {
        int i = 0;
        try {
            String s = ((EditText) lay.findViewById(item)).getText().toString().trim();
            i = Integer.valueOf(s);
        } catch (Exception ex) {
            // not a number, keep 0
        }
        return i;
    }

    private static int getInt(boolean v) {
        return v ? 1 : 0;
    }

    /**
     * Zero is shown as an empty field, which pairs with getInt(View, int) turning empty text back
     * into 0.
     */
    private static void setInt(View lay, int item, int v) {
        if (v == 0)
            ((EditText) lay.findViewById(item)).setText("");
        else
            ((EditText) lay.findViewById(item)).setText("" + v);
    }

    /**
     * Sets the level button label and hint from FlightPlanDef, then sets the edit field by type: 0
     * and 2 allow 3 characters, 1 and 3 allow 4, and 4 disables and clears the field. This method
     * is static and does not change the levelType field.
     */
    public static void setLevelType(View lay, int levelType) {
        ((Button) lay.findViewById(R.id.levelButton)).setText(FlightPlanDef.getLevelSymbol(levelType));
        EditText editInput = (EditText) lay.findViewById(R.id.levelEdit);
        editInput.setHint(FlightPlanDef.getLevelHint(levelType));
        switch (levelType) {
            case 0:
            case 2:
                editInput.setEnabled(true);
                editInput.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(3)
                });
                break;
            case 1:
            case 3:
                editInput.setEnabled(true);
                editInput.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(4)
                });
                break;
            // The field is cleared for type 4, and getLevelValue returns 0 for this type to match.
            case 4:
                editInput.setEnabled(false);
                editInput.setText("");
                break;
            // Other types only re-enable the field and keep whatever input filters were set
            // before, so after type 1, a type of -1 still limits input to 4 characters.
            default:
                editInput.setEnabled(true);
                break;
        }
    }

    /**
     * Checks the levelType field, not the button label, so the field must already hold the type
     * shown in the form. Empty or non-numeric text gives 0.
     */
    public int getLevelValue(View lay) {
        if (levelType == 4)
            return 0;
        String s = ((EditText) lay.findViewById(R.id.levelEdit)).getText().toString().trim();
        if (s.isEmpty())
            return 0;
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Copies the form back into the fields and always returns true. Checkbox states become 1 or 0,
     * dinghy counts are parsed with 0 for bad input, and colours are trimmed and passed through
     * NavItem.removeAllBadChars.
     */
    public boolean getValues(View lay) {
        emergencyRadioUHF   = getInt(((CheckBox) lay.findViewById(R.id.radioUHF)).isChecked());
        emergencyRadioVHF   = getInt(((CheckBox) lay.findViewById(R.id.radioVHF)).isChecked());
        emergencyRadioELBA  = getInt(((CheckBox) lay.findViewById(R.id.radioELBA)).isChecked());
        // The polar1 box maps to survival and polar2 to survivalPolar; setValues uses the same
        // mapping, so the two stay in step.
        survival            = getInt(((CheckBox) lay.findViewById(R.id.polar1)).isChecked());
        survivalPolar       = getInt(((CheckBox) lay.findViewById(R.id.polar2)).isChecked());
        survivalDesert      = getInt(((CheckBox) lay.findViewById(R.id.desert)).isChecked());
        survivalMaritime    = getInt(((CheckBox) lay.findViewById(R.id.maritime)).isChecked());
        survivalJungle      = getInt(((CheckBox) lay.findViewById(R.id.jungle)).isChecked());
        // The jacket_light1 box maps to jackets and jacket_light2 to jacketsLight, matching
        // setValues.
        jackets             = getInt(((CheckBox) lay.findViewById(R.id.jacket_light1)).isChecked());
        jacketsLight        = getInt(((CheckBox) lay.findViewById(R.id.jacket_light2)).isChecked());
        jacketsFluores      = getInt(((CheckBox) lay.findViewById(R.id.jacket_fluores)).isChecked());
        jacketsUHF          = getInt(((CheckBox) lay.findViewById(R.id.jacket_uhf)).isChecked());
        jacketsVHF          = getInt(((CheckBox) lay.findViewById(R.id.jacket_vhf)).isChecked());
        dinghiesNumber      = getInt(lay, R.id.dinghiesNumber);
        dinghiesCapacity    = getInt(lay, R.id.dinghiesCapacity);
        dinghiesCover       = getInt(((CheckBox) lay.findViewById(R.id.dinghiesCover)).isChecked());
        // Colours typed in the form are filtered here, whereas parseXML stores XML colours only
        // trimmed.
        dinghiesColor       = NavItem.removeAllBadChars(((EditText) lay.findViewById(R.id.dinghiesColor)).getText().toString().trim());
        aircraftColor       = NavItem.removeAllBadChars(((EditText) lay.findViewById(R.id.aircraftColor)).getText().toString().trim());
        // Read last through getLevelValue, which returns 0 when the levelType field is 4.
        levelValue          = getLevelValue(lay);
        return true;
    }

    /**
     * Reads the attributes of the parser's current tag and matches each name without regard to
     * case. Unknown attributes are ignored and missing ones leave their field unchanged. Names
     * such as emergncyRadioUHF and flighRules are matched exactly as serializeXML writes them, so
     * renaming one side stops the other from reading its files.
     */
    public boolean parseXML(XmlPullParser parser) {
        try {
            int atts = parser.getAttributeCount();
            // If an attribute name appears twice, the later value wins because each one is
            // assigned in turn.
            for (int j = 0; j < atts; j++) {
                // Integer.valueOf on the trimmed value accepts " 3" as 3; an empty or non-numeric
                // value throws and makes the method return false.
                if (parser.getAttributeName(j).equalsIgnoreCase("wakeTurbulence"))         wakeTurbulence      = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("equipments"))              equipments          = FlightPlanDef.equipmentsFromString(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("surveillances"))           surveillances       = FlightPlanDef.equipmentsFromString(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("emergncyRadioUHF"))        emergencyRadioUHF   = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("emergncyRadioVHF"))        emergencyRadioVHF   = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("emergncyRadioELBA"))       emergencyRadioELBA  = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("survival"))                survival            = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("survivalPolar"))           survivalPolar       = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("survivalDesert"))          survivalDesert      = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("survivalMaritime"))        survivalMaritime    = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("survivalJungle"))          survivalJungle      = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("jackets"))                 jackets             = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("jacketsLight"))            jacketsLight        = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("jacketsFluores"))          jacketsFluores      = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("jacketsUHF"))              jacketsUHF          = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("jacketsVHF"))              jacketsVHF          = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("dinghiesNumber"))          dinghiesNumber      = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("dinghiesCapacity"))        dinghiesCapacity    = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("dinghiesCover"))           dinghiesCover       = Integer.valueOf(parser.getAttributeValue(j).trim());
                // Colour and text attributes are stored as trimmed strings with no number check,
                // so they can never cause the false return.
                if (parser.getAttributeName(j).equalsIgnoreCase("dinghiesColor"))           dinghiesColor       = parser.getAttributeValue(j).trim();
                if (parser.getAttributeName(j).equalsIgnoreCase("aircraftColor"))           aircraftColor       = parser.getAttributeValue(j).trim();
                if (parser.getAttributeName(j).equalsIgnoreCase("flighRules"))              flightRules         = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("typeOfFlight"))            typeOfFlight        = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("levelType"))               levelType           = Integer.valueOf(parser.getAttributeValue(j).trim());
                if (parser.getAttributeName(j).equalsIgnoreCase("levelValue"))              levelValue          = Integer.valueOf(parser.getAttributeValue(j).trim());
                // The XML names aircraftRemarks and aircraftOtherInfo differ from the field names
                // remarks and otherInfo.
                if (parser.getAttributeName(j).equalsIgnoreCase("aircraftRemarks"))         remarks             = parser.getAttributeValue(j).trim();
                if (parser.getAttributeName(j).equalsIgnoreCase("aircraftOtherInfo"))       otherInfo           = parser.getAttributeValue(j).trim();
            }
            return true;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Adds every field as an attribute of the tag the serializer has open, so the caller must call
     * startTag first and write no content before this call. All fields are written, including -1
     * codes and 0 flags, and the names match those parseXML looks for.
     */
    public boolean serializeXML(XmlSerializer xmlSerializer) {
        try {
            xmlSerializer.attribute("", "wakeTurbulence",       "" + wakeTurbulence);
            // Equipment arrays are turned into text by FlightPlanDef.equipmentsToString, and
            // parseXML reads them back with equipmentsFromString.
            xmlSerializer.attribute("", "equipments",           FlightPlanDef.equipmentsToString(equipments));
            xmlSerializer.attribute("", "surveillances",        FlightPlanDef.equipmentsToString(surveillances));
            xmlSerializer.attribute("", "emergncyRadioUHF",     "" + emergencyRadioUHF);
            xmlSerializer.attribute("", "emergncyRadioVHF",     "" + emergencyRadioVHF);
            xmlSerializer.attribute("", "emergncyRadioELBA",    "" + emergencyRadioELBA);
            xmlSerializer.attribute("", "survival",             "" + survival);
            xmlSerializer.attribute("", "survivalPolar",        "" + survivalPolar);
            xmlSerializer.attribute("", "survivalDesert",       "" + survivalDesert);
            xmlSerializer.attribute("", "survivalMaritime",     "" + survivalMaritime);
            xmlSerializer.attribute("", "survivalJungle",       "" + survivalJungle);
            xmlSerializer.attribute("", "jackets",              "" + jackets);
            xmlSerializer.attribute("", "jacketsLight",         "" + jacketsLight);
            xmlSerializer.attribute("", "jacketsFluores",       "" + jacketsFluores);
            xmlSerializer.attribute("", "jacketsUHF",           "" + jacketsUHF);
            xmlSerializer.attribute("", "jacketsVHF",           "" + jacketsVHF);
            xmlSerializer.attribute("", "dinghiesNumber",       "" + dinghiesNumber);
            xmlSerializer.attribute("", "dinghiesCapacity",     "" + dinghiesCapacity);
            xmlSerializer.attribute("", "dinghiesCover",        "" + dinghiesCover);
            xmlSerializer.attribute("", "dinghiesColor",        dinghiesColor);
            xmlSerializer.attribute("", "aircraftColor",        aircraftColor);
            xmlSerializer.attribute("", "flighRules",           "" + flightRules);
            xmlSerializer.attribute("", "typeOfFlight",         "" + typeOfFlight);
            xmlSerializer.attribute("", "levelType",            "" + levelType);
            xmlSerializer.attribute("", "levelValue",           "" + levelValue);
            xmlSerializer.attribute("", "aircraftRemarks",      remarks);
            xmlSerializer.attribute("", "aircraftOtherInfo",    otherInfo);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Fills the form from the fields: code buttons get their symbols from FlightPlanDef, flags set
     * the checkboxes, and dinghy counts and colours fill the edit fields.
     */
    public void setValues(View lay) {
        ((Button) lay.findViewById(R.id.wakeTurbulenceButton))      .setText(FlightPlanDef.getWakeTurbulenceSymbol(wakeTurbulence));
        String s = FlightPlanDef.getEquipmentSymbols(equipments);
        ((Button) lay.findViewById(R.id.equipmentButton))           .setText(s);
        s = FlightPlanDef.getSurvellianceSymbols(surveillances);
        ((Button) lay.findViewById(R.id.surveillanceButton))        .setText(s);
        ((Button) lay.findViewById(R.id.flightRulesButton))         .setText(FlightPlanDef.getFlightRulesSymbol(flightRules));
        ((Button) lay.findViewById(R.id.typeOfFlightButton))        .setText(FlightPlanDef.getTypeOfFlightSymbol(typeOfFlight));
        ((CheckBox) lay.findViewById(R.id.radioUHF))                .setChecked(getBoolean(emergencyRadioUHF));
        ((CheckBox) lay.findViewById(R.id.radioVHF))                .setChecked(getBoolean(emergencyRadioVHF));
        ((CheckBox) lay.findViewById(R.id.radioELBA))               .setChecked(getBoolean(emergencyRadioELBA));
        ((CheckBox) lay.findViewById(R.id.polar1))                  .setChecked(getBoolean(survival));
        ((CheckBox) lay.findViewById(R.id.polar2))                  .setChecked(getBoolean(survivalPolar));
        ((CheckBox) lay.findViewById(R.id.desert))                  .setChecked(getBoolean(survivalDesert));
        ((CheckBox) lay.findViewById(R.id.maritime))                .setChecked(getBoolean(survivalMaritime));
        ((CheckBox) lay.findViewById(R.id.jungle))                  .setChecked(getBoolean(survivalJungle));
        ((CheckBox) lay.findViewById(R.id.jacket_light1))           .setChecked(getBoolean(jackets));
        ((CheckBox) lay.findViewById(R.id.jacket_light2))           .setChecked(getBoolean(jacketsLight));
        ((CheckBox) lay.findViewById(R.id.jacket_fluores))          .setChecked(getBoolean(jacketsFluores));
        ((CheckBox) lay.findViewById(R.id.jacket_uhf))              .setChecked(getBoolean(jacketsUHF));
        ((CheckBox) lay.findViewById(R.id.jacket_vhf))              .setChecked(getBoolean(jacketsVHF));
        // A count of 0 leaves the field empty rather than showing "0".
        setInt(lay, R.id.dinghiesNumber,                                dinghiesNumber);
        setInt(lay, R.id.dinghiesCapacity,                              dinghiesCapacity);
        ((CheckBox) lay.findViewById(R.id.dinghiesCover))           .setChecked(getBoolean(dinghiesCover));
        ((EditText) lay.findViewById(R.id.dinghiesColor))           .setText(dinghiesColor);
        ((EditText) lay.findViewById(R.id.aircraftColor))           .setText(aircraftColor);
        // The level type is set before the level text because input filters on an EditText also
        // apply to setText, so the formatted value is cut to 3 or 4 characters for types 0 to 3.
        setLevelType(lay, levelType);
        ((EditText) lay.findViewById(R.id.levelEdit))               .setText(FlightPlanDef.formatLevelValue(levelType, levelValue));
    }
}
