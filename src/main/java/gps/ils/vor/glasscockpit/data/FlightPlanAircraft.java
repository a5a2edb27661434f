/*
 * Holds the aircraft and equipment part of a flight plan and moves it between three places: an
 * Android form View, XML attributes, and its own public fields. getValues copies the form into the
 * fields and setValues copies the fields back into the form. parseXML reads the fields from the
 * attributes of the parser's current tag, and serializeXML writes them as attributes of the
 * serializer's current tag. Yes/no items are kept as int 0/1, not boolean, so they can be written
 * and read as plain numbers in XML.
 */
package gps.ils.vor.glasscockpit.data;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import gps.ils.vor.glasscockpit.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Aircraft fpd.
 *
 */
public class FlightPlanAircraft {
    /**
     * Starts at -1 and stays there until parseXML or another caller sets it; setValues passes it
     * unchanged to FlightPlanDef to get the button symbol.
     */
    public int mWakeTurbulence =-1;
    /**
     * Stays null until parseXML fills it; setValues and serializeXML hand it to FlightPlanDef as
     * is, null included.
     */
    public int[] mEquipments = null;
    public int[] mSurveillances = null;
    public int mFlightRules=-1;
    public int mTypeOfFlight=-1;
    /**
     * getLevelValue and setLevelType treat type 4 specially: the level edit is disabled and its
     * value reads as 0.
     */
    public int mLevelType = -1;
    public int mLevelValue = 0;

    /**
     * Any exception gives 0, so a blank field, text such as "abc", or a value out of int range all
     * read as 0. For example, " 12 " is trimmed and gives 12. Because setInt shows 0 as an empty
     * field, a blank field survives a save and reload as blank.
     */
    private static int getInt(View view, int id)
    {
        try {
            EditText e = (EditText) view.findViewById(id);
            String s = e.getText().toString().trim();
            int r = Integer.valueOf(s);
            return r;
        } catch (Exception ex)
        {
            return 0;
        }
    }

    /**
     * Any nonzero value counts as checked, so a value of 2 read from XML still ticks the box.
     */
    private static boolean getBoolean(int i)
    {
        return i!=0 ? true:false;
    }

    private static int getInt(boolean b)
    {
        return b ? 1:0;
    }

    /**
     * Each flag in these groups is 0 or 1 when it comes from the form. XML may carry other
     * integers, which getBoolean treats as checked.
     */
    public int mEmergencyRadioUHF=0;
    public int mEmergencyRadioVHF=0;
    public int mEmergencyRadioELBA=0;

    public int mSurvival=0;
    public int mSurvivalPolar=0;
    public int mSurvivalDesert=0;
    public int mSurvivalMaritime=0;
    public int mSurvivalJungle=0;

    public int mJackets=0;
    public int mJacketsLight=0;
    public int mJacketsFluores=0;
    public int mJacketsUHF=0;
    public int mJacketsVHF=0;

    /**
     * Number and capacity are typed in as text and go through getInt, so bad input becomes 0. The
     * cover flag is a check box.
     */
    public int mDinghiesNumber=0;
    public int mDinghiesCapacity=0;
    public int mDinghiesCover=0;
    public String mDinghiesColor ="";

    public String mAircraftColor ="";

    public String mRemarks="";
    public String mOtherInfo="";

    /**
     * Reads only check boxes and text fields. Values set through buttons (wake turbulence,
     * equipment, surveillance, flight rules, type of flight, level type) are not read here and
     * keep their current values. The method always returns true.
     */
    public boolean getValues(View view)
    {
        // Every id used here must exist in the given view and have the cast type, or the cast or
        // the call on a null result throws out of this method.
        mEmergencyRadioUHF =  getInt(((CheckBox)view.findViewById(R.id.radioUHF)).isChecked());
        mEmergencyRadioVHF =  getInt(((CheckBox)view.findViewById(R.id.radioVHF)).isChecked());
        mEmergencyRadioELBA =  getInt(((CheckBox)view.findViewById(R.id.radioELBA)).isChecked());

        mSurvival=  getInt(((CheckBox)view.findViewById(R.id.polar1)).isChecked());
        mSurvivalPolar=  getInt(((CheckBox)view.findViewById(R.id.polar2)).isChecked());
        mSurvivalDesert=  getInt(((CheckBox)view.findViewById(R.id.desert)).isChecked());
        mSurvivalMaritime=  getInt(((CheckBox)view.findViewById(R.id.maritime)).isChecked());
        mSurvivalJungle=  getInt(((CheckBox)view.findViewById(R.id.jungle)).isChecked());

        mJackets=  getInt(((CheckBox)view.findViewById(R.id.jacket_light1)).isChecked());
        mJacketsLight=  getInt(((CheckBox)view.findViewById(R.id.jacket_light2)).isChecked());
        mJacketsFluores=  getInt(((CheckBox)view.findViewById(R.id.jacket_fluores)).isChecked());
        mJacketsUHF=  getInt(((CheckBox)view.findViewById(R.id.jacket_uhf)).isChecked());
        mJacketsVHF=  getInt(((CheckBox)view.findViewById(R.id.jacket_vhf)).isChecked());

        // Uses the view-reading overload of getInt, so empty or non-numeric text gives 0 and never
        // throws a parse error.
        mDinghiesNumber = getInt(view, R.id.dinghiesNumber);
        mDinghiesCapacity = getInt(view, R.id.dinghiesCapacity);
        mDinghiesCover =  getInt(((CheckBox)view.findViewById(R.id.dinghiesCover)).isChecked());
        // The colour text is trimmed and then passed through NavItem.RemoveAllBadChars before it
        // is stored. The stored string is later written to XML unchanged.
        mDinghiesColor = ((EditText)view.findViewById(R.id.dinghiesColor)).getText().toString().trim();
        mDinghiesColor = NavItem.RemoveAllBadChars(mDinghiesColor);

        mAircraftColor = ((EditText)view.findViewById(R.id.aircraftColor)).getText().toString().trim();
        mAircraftColor = NavItem.RemoveAllBadChars(mAircraftColor);

        // mLevelType must already hold the chosen level type, because getLevelValue returns 0 for
        // type 4 without reading the edit field.
        mLevelValue = getLevelValue(view);

        return true;
    }

    /**
     * Zero is shown as an empty field, not as "0". For example, 0 dinghies leaves the box blank
     * and 3 shows "3".
     */
    private static void setInt(View view, int id, int value)
    {
        if (value==0)
            ((EditText)view.findViewById(id)).setText("");
        else
            ((EditText)view.findViewById(id)).setText(""+value);
    }

    /**
     * Updates only the view, not mLevelType, so a caller that changes the type must also store it
     * in the field. The symbol and hint come from FlightPlanDef for the given type.
     */
    public static void setLevelType(View view, int type)
    {
        ((Button)view.findViewById(R.id.levelButton)).setText(FlightPlanDef.getLevelSymbol(type));
        ((EditText)view.findViewById(R.id.levelEdit)).setHint(FlightPlanDef.getLevelHint(type));

        // Type 4 disables the level edit and clears it, which matches getLevelValue returning 0
        // for that type.
        if (type!=4)
            ((EditText)view.findViewById(R.id.levelEdit)).setEnabled(true);
        else {
            ((EditText)view.findViewById(R.id.levelEdit)).setEnabled(false);
            ((EditText)view.findViewById(R.id.levelEdit)).setText("");
        }
    }

    /**
     * Gives 0 in three cases: type 4, an empty field, or text that is not an integer. Otherwise it
     * returns the parsed number. For example, "085" gives 85.
     */
    public int getLevelValue(View view)
    {
        if (mLevelType==4)
            return 0;
        String sLevelValue = ((EditText)view.findViewById(R.id.levelEdit)).getText().toString().trim();
        if (sLevelValue.isEmpty())
            return 0;
        try {
            int iLevelValue = Integer.valueOf(sLevelValue);
            return iLevelValue;
        } catch (NumberFormatException nf)
        {
            return 0;
        }
    }

    /**
     * Fills every form control from the fields, so the view must contain all the ids that
     * getValues reads, plus the buttons set here.
     */
    public void setValues(View view) {
        ((Button) view.findViewById(R.id.wakeTurbulenceButton)).setText(FlightPlanDef.getWakeTurbulenceSymbol(mWakeTurbulence));
        // Equipment and surveillance arrays are turned into display strings by FlightPlanDef. A
        // null array is passed through unchanged.
        String equipmentSymbols = FlightPlanDef.getEquipmentSymbols(mEquipments);
        ((Button)view.findViewById(R.id.equipmentButton)).setText(equipmentSymbols);
        String survSymbols = FlightPlanDef.getSurvellianceSymbols(mSurveillances);
        ((Button)view.findViewById(R.id.surveillanceButton)).setText(survSymbols);

        ((Button)view.findViewById(R.id.flightRulesButton)).setText(FlightPlanDef.getFlightRulesSymbol(mFlightRules));
        ((Button)view.findViewById(R.id.typeOfFlightButton)).setText(FlightPlanDef.getTypeOfFlightSymbol(mTypeOfFlight));

        ((CheckBox)view.findViewById(R.id.radioUHF)).setChecked(getBoolean(mEmergencyRadioUHF));
        ((CheckBox)view.findViewById(R.id.radioVHF)).setChecked(getBoolean(mEmergencyRadioVHF));
        ((CheckBox)view.findViewById(R.id.radioELBA)).setChecked(getBoolean(mEmergencyRadioELBA));

        ((CheckBox)view.findViewById(R.id.polar1)).setChecked(getBoolean(mSurvival));
        ((CheckBox)view.findViewById(R.id.polar2)).setChecked(getBoolean(mSurvivalPolar));
        ((CheckBox)view.findViewById(R.id.desert)).setChecked(getBoolean(mSurvivalDesert));
        ((CheckBox)view.findViewById(R.id.maritime)).setChecked(getBoolean(mSurvivalMaritime));
        ((CheckBox)view.findViewById(R.id.jungle)).setChecked(getBoolean(mSurvivalJungle));

        ((CheckBox)view.findViewById(R.id.jacket_light1)).setChecked(getBoolean(mJackets));
        ((CheckBox)view.findViewById(R.id.jacket_light2)).setChecked(getBoolean(mJacketsLight));
        ((CheckBox)view.findViewById(R.id.jacket_fluores)).setChecked(getBoolean(mJacketsFluores));
        ((CheckBox)view.findViewById(R.id.jacket_uhf)).setChecked(getBoolean(mJacketsUHF));
        ((CheckBox)view.findViewById(R.id.jacket_vhf)).setChecked(getBoolean(mJacketsVHF));

        // setInt blanks zero counts, so a stored 0 does not show up as a literal "0" in the dinghy
        // fields.
        setInt(view, R.id.dinghiesNumber, mDinghiesNumber);
        setInt(view, R.id.dinghiesCapacity, mDinghiesCapacity);
        ((CheckBox)view.findViewById(R.id.dinghiesCover)).setChecked(getBoolean(mDinghiesCover));
        ((EditText)view.findViewById(R.id.dinghiesColor)).setText(mDinghiesColor);

        ((EditText)view.findViewById(R.id.aircraftColor)).setText(mAircraftColor);

        // setLevelType clears the level edit for type 4, so it runs before the formatted value is
        // written. In the other order, the clear would wipe the value just written.
        setLevelType(view, mLevelType);
        ((EditText)view.findViewById(R.id.levelEdit)).setText(FlightPlanDef.formatLevelValue(mLevelType, mLevelValue));
    }

    /**
     * Reads the attributes of the parser's current tag, so the parser must be on a start tag.
     * Names are matched without regard to case, unknown attributes are skipped, and any field
     * whose attribute is absent keeps its current value.
     */
    public boolean parseXML(XmlPullParser parser)
    {
        try {
            int np = parser.getAttributeCount();
            // Each attribute is checked against every name in turn. For a repeated name, the last
            // occurrence wins.
            for (int ip = 0; ip < np; ip++) {
                if (parser.getAttributeName(ip).equalsIgnoreCase("wakeTurbulence"))
                    mWakeTurbulence = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("equipments"))
                    mEquipments = FlightPlanDef.equipmentsFromString(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("surveillances"))
                    mSurveillances = FlightPlanDef.equipmentsFromString(parser.getAttributeValue(ip).trim());

                // These attribute names must be spelled exactly as serializeXML writes them, or
                // saved values will not be read back.
                if (parser.getAttributeName(ip).equalsIgnoreCase("emergncyRadioUHF"))
                    mEmergencyRadioUHF = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("emergncyRadioVHF"))
                    mEmergencyRadioVHF = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("emergncyRadioELBA"))
                    mEmergencyRadioELBA = Integer.valueOf(parser.getAttributeValue(ip).trim());

                if (parser.getAttributeName(ip).equalsIgnoreCase("survival"))
                    mSurvival = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("survivalPolar"))
                    mSurvivalPolar = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("survivalDesert"))
                    mSurvivalDesert = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("survivalMaritime"))
                    mSurvivalMaritime = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("survivalJungle"))
                    mSurvivalJungle = Integer.valueOf(parser.getAttributeValue(ip).trim());

                if (parser.getAttributeName(ip).equalsIgnoreCase("jackets"))
                    mJackets = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("jacketsLight"))
                    mJacketsLight = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("jacketsFluores"))
                    mJacketsFluores = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("jacketsUHF"))
                    mJacketsUHF = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("jacketsVHF"))
                    mJacketsVHF = Integer.valueOf(parser.getAttributeValue(ip).trim());

                if (parser.getAttributeName(ip).equalsIgnoreCase("dinghiesNumber"))
                    mDinghiesNumber = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("dinghiesCapacity"))
                    mDinghiesCapacity = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("dinghiesCover"))
                    mDinghiesCover = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("dinghiesColor"))
                    mDinghiesColor = parser.getAttributeValue(ip).trim();

                if (parser.getAttributeName(ip).equalsIgnoreCase("aircraftColor"))
                    mAircraftColor = parser.getAttributeValue(ip).trim();

                // The key "flighRules" matches the name serializeXML writes for mFlightRules.
                // Changing either spelling alone breaks the round trip.
                if (parser.getAttributeName(ip).equalsIgnoreCase("flighRules"))
                    mFlightRules = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("typeOfFlight"))
                    mTypeOfFlight = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("levelType"))
                    mLevelType = Integer.valueOf(parser.getAttributeValue(ip).trim());
                if (parser.getAttributeName(ip).equalsIgnoreCase("levelValue"))
                    mLevelValue = Integer.valueOf(parser.getAttributeValue(ip).trim());

                if (parser.getAttributeName(ip).equalsIgnoreCase("aircraftRemarks"))
                    mRemarks = parser.getAttributeValue(ip).trim();
                if (parser.getAttributeName(ip).equalsIgnoreCase("aircraftOtherInfo"))
                    mOtherInfo = parser.getAttributeValue(ip).trim();
            }
            // Returns true only if every numeric attribute parsed.
            return true;
        } catch (NumberFormatException ex)
        {
            // On a bad number, the fields set from earlier attributes keep their new values and
            // the rest keep their old ones, so the object can be partly updated when false is
            // returned.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the fields as attributes, so the caller must have just called startTag and not yet
     * written text or a child tag. Returns false on any exception. Attributes written before the
     * failure stay in the output.
     */
    public boolean serializeXML(XmlSerializer serializer) {
        try {
            // Integers are written in decimal through string concatenation, which is the form
            // Integer.valueOf in parseXML reads back.
            serializer.attribute("", "wakeTurbulence", "" + mWakeTurbulence);
            // Both arrays use FlightPlanDef.equipmentsToString, matching parseXML, which decodes
            // both with equipmentsFromString.
            serializer.attribute("", "equipments", FlightPlanDef.equipmentsToString(mEquipments));
            serializer.attribute("", "surveillances", FlightPlanDef.equipmentsToString(mSurveillances));
            // The names must match the keys in parseXML letter for letter, case aside, for a saved
            // plan to load back.
            serializer.attribute("", "emergncyRadioUHF", "" + mEmergencyRadioUHF);
            serializer.attribute("", "emergncyRadioVHF", "" + mEmergencyRadioVHF);
            serializer.attribute("", "emergncyRadioELBA", "" + mEmergencyRadioELBA);
            serializer.attribute("", "survival", "" + mSurvival);
            serializer.attribute("", "survivalPolar", "" + mSurvivalPolar);
            serializer.attribute("", "survivalDesert", "" + mSurvivalDesert);
            serializer.attribute("", "survivalMaritime", "" + mSurvivalMaritime);
            serializer.attribute("", "survivalJungle", "" + mSurvivalJungle);
            serializer.attribute("", "jackets", "" + mJackets);
            serializer.attribute("", "jacketsLight", "" + mJacketsLight);
            serializer.attribute("", "jacketsFluores", "" + mJacketsFluores);
            serializer.attribute("", "jacketsUHF", "" + mJacketsUHF);
            serializer.attribute("", "jacketsVHF", "" + mJacketsVHF);
            serializer.attribute("", "dinghiesNumber", "" + mDinghiesNumber);
            serializer.attribute("", "dinghiesCapacity", "" + mDinghiesCapacity);
            serializer.attribute("", "dinghiesCover", "" + mDinghiesCover);
            serializer.attribute("", "dinghiesColor", mDinghiesColor);
            serializer.attribute("", "aircraftColor", mAircraftColor);
            serializer.attribute("", "flighRules", "" + mFlightRules);
            serializer.attribute("", "typeOfFlight", "" + mTypeOfFlight);
            serializer.attribute("", "levelType", "" + mLevelType);
            serializer.attribute("", "levelValue", "" + mLevelValue);
            serializer.attribute("", "aircraftRemarks", mRemarks);
            serializer.attribute("", "aircraftOtherInfo", mOtherInfo);
            // Reached only after all attributes have been written without an exception.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
