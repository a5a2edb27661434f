/*
 * Holds the aircraft part of a flight plan as public fields and moves them between three places:
 * an Android form view, XML attributes, and the fields themselves. getValues copies check boxes
 * and edit fields into the object, setValues paints the object back onto the same view ids, and
 * serializeXML/parseXML write and read one flat attribute set. Boolean options are stored as 0/1
 * ints throughout. The view methods need a view containing every referenced id, and the XML
 * methods must be paired because the attribute names are the shared keys.
 */
package gps.ils.vor.glasscockpit;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class FlightPlanAircraft {
	/**
	 * The coded fields start at -1 and keep that value until parseXML or a caller assigns them;
	 * getValues never sets them.
	 */
	public int mFlightRules=-1;
	public int mTypeOfFlight=-1;
	public int mWakeTurbulence=-1;
	/**
	 * Stays null until parsed or assigned, and is handed unchanged to the FlightPlanDef conversion
	 * helpers.
	 */
	public int[] mEquipments=null;
	public int[] mSurveillances=null;
	public int mLevelType=-1;
	public int mLevelValue=0;
	/**
	 * Flag fields: getValues writes only 0 or 1, and setValues treats any nonzero value as
	 * checked.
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
	 * Plain counts; a value of 0 is shown as an empty edit field, and an empty field reads back as
	 * 0.
	 */
	public int mDinghiesNumber=0;
	public int mDinghiesCapacity=0;
	public int mDinghiesCover=0;
	public String mDinghiesColor="";
	public String mAircraftColor="";
	/**
	 * Not touched by getValues or setValues; only parseXML and direct assignment change these two
	 * fields.
	 */
	public String mRemarks="";
	public String mOtherInfo="";
	
	//----------------------------------------------------------
	
	private static int getInt(boolean b)
	{
		return b ? 1 : 0;
	}
	//--------------------------------------------------------------
	
	private static int getInt(View v, int id)
	{
		// Blank or non-numeric text falls back to 0, so " 3 " gives 3 and "abc" gives 0.
		int result=0;
		try
		{
			String str=((EditText) v.findViewById(id)).getText().toString().trim();
			result=Integer.valueOf(str);
		}
		catch (Exception e)
		{
		}
		return result;
	}
	//--------------------------------------------------------------
	
	private static void setInt(View v, int id, int val)
	{
		// Zero is written as an empty string, which getInt(View,int) turns back into 0, so zero
		// round-trips through the form.
		if (val==0) 
		{
			((EditText) v.findViewById(id)).setText("");
			return;
		}
		else ((EditText) v.findViewById(id)).setText(val+"");
	}
	//--------------------------------------------------------------
	
	private static boolean getBoolean(int val)
	{
		// Any nonzero value counts as true, so a parsed 2 shows as checked and a later getValues
		// stores it as 1.
		return val==0 ? false : true;
	}
	//--------------------------------------------------------------------
	
	public int getLevelValue(View v)
	{
		// The decision uses the mLevelType field, not the button text, so the field must be
		// current before this runs.
		int result=0;
		// Level type 4 carries no numeric value
		if (mLevelType==4)
		{
			result=0;
		}
		else
		{
			String str=((EditText) v.findViewById(R.id.levelEdit)).getText().toString().trim();
			if (str.isEmpty()) result=0;
			else
			{
				try
				{
					result=Integer.valueOf(str);
				}
				catch (NumberFormatException e)
				{
					result=0;
				}
			}
		}
		return result;
	}
	//-------------------------------------------------------------------
	
	public static void setLevelType(View v, int levelType)
	{
		((Button) v.findViewById(R.id.levelButton)).setText(FlightPlanDef.getLevelSymbol(levelType));
		((EditText) v.findViewById(R.id.levelEdit)).setHint(FlightPlanDef.getLevelHint(levelType));
		// The level edit's enabled state and text follow the levelType argument only; mLevelType
		// is not changed here. Type 4 disables the edit and clears it, and every other type
		// re-enables it.
		switch (levelType)
		{
			case 4:
				((EditText) v.findViewById(R.id.levelEdit)).setEnabled(false);
				((EditText) v.findViewById(R.id.levelEdit)).setText("");
			break;
			default:
				((EditText) v.findViewById(R.id.levelEdit)).setEnabled(true);			
		}
	}
	//------------------------------------------------------------------------
	
	public boolean getValues(View v)
	{
		// Only check boxes and edit fields are read here; flight rules, type of flight, wake
		// turbulence, equipment, surveillance, level type and remarks keep their current values.
		mEmergencyRadioUHF=getInt(((CheckBox) v.findViewById(R.id.radioUHF)).isChecked());
		mEmergencyRadioVHF=getInt(((CheckBox) v.findViewById(R.id.radioVHF)).isChecked());
		mEmergencyRadioELBA=getInt(((CheckBox) v.findViewById(R.id.radioELBA)).isChecked());
		mSurvival=getInt(((CheckBox) v.findViewById(R.id.polar1)).isChecked());
		mSurvivalPolar=getInt(((CheckBox) v.findViewById(R.id.polar2)).isChecked());
		mSurvivalDesert=getInt(((CheckBox) v.findViewById(R.id.desert)).isChecked());
		mSurvivalMaritime=getInt(((CheckBox) v.findViewById(R.id.maritime)).isChecked());
		mSurvivalJungle=getInt(((CheckBox) v.findViewById(R.id.jungle)).isChecked());
		mJackets=getInt(((CheckBox) v.findViewById(R.id.jacket_light1)).isChecked());
		mJacketsLight=getInt(((CheckBox) v.findViewById(R.id.jacket_light2)).isChecked());
		mJacketsFluores=getInt(((CheckBox) v.findViewById(R.id.jacket_fluores)).isChecked());
		mJacketsUHF=getInt(((CheckBox) v.findViewById(R.id.jacket_uhf)).isChecked());
		mJacketsVHF=getInt(((CheckBox) v.findViewById(R.id.jacket_vhf)).isChecked());
		// Unparseable dinghy counts become 0 rather than failing the read.
		mDinghiesNumber=getInt(v, R.id.dinghiesNumber);
		mDinghiesCapacity=getInt(v, R.id.dinghiesCapacity);
		mDinghiesCover=getInt(((CheckBox) v.findViewById(R.id.dinghiesCover)).isChecked());
		mDinghiesColor=((EditText) v.findViewById(R.id.dinghiesColor)).getText().toString().trim();
		// Colour text is trimmed and then passed through NavItem.RemoveAllBadChars before it is
		// stored.
		mDinghiesColor=NavItem.RemoveAllBadChars(mDinghiesColor);
		mAircraftColor=((EditText) v.findViewById(R.id.aircraftColor)).getText().toString().trim();
		mAircraftColor=NavItem.RemoveAllBadChars(mAircraftColor);
		// Read last, and it depends on mLevelType already being set.
		mLevelValue=getLevelValue(v);
		// Always reports success; bad numbers are turned into 0 rather than reported.
		return true;		
	}
	//------------------------------------------------------------------

	public void setValues(View v)
	{
		((Button) v.findViewById(R.id.wakeTurbulenceButton)).setText(FlightPlanDef.getWakeTurbulenceSymbol(mWakeTurbulence));		
		// The coded fields are shown as symbols on their buttons. The level text is written after
		// setLevelType, so the clearing that setLevelType does for type 4 cannot erase the
		// formatted value that follows.
		String str=FlightPlanDef.getEquipmentSymbols(mEquipments);
		((Button) v.findViewById(R.id.equipmentButton)).setText(str);
		str=FlightPlanDef.getSurvellianceSymbols(mSurveillances);
		((Button) v.findViewById(R.id.surveillanceButton)).setText(str);		
		((Button) v.findViewById(R.id.flightRulesButton)).setText(FlightPlanDef.getFlightRulesSymbol(mFlightRules));		
		((Button) v.findViewById(R.id.typeOfFlightButton)).setText(FlightPlanDef.getTypeOfFlightSymbol(mTypeOfFlight));
		//----------------------------------------------------------------------------------
		((CheckBox) v.findViewById(R.id.radioUHF)).setChecked(getBoolean(mEmergencyRadioUHF));
		((CheckBox) v.findViewById(R.id.radioVHF)).setChecked(getBoolean(mEmergencyRadioVHF));
		((CheckBox) v.findViewById(R.id.radioELBA)).setChecked(getBoolean(mEmergencyRadioELBA));
		((CheckBox) v.findViewById(R.id.polar1)).setChecked(getBoolean(mSurvival));
		((CheckBox) v.findViewById(R.id.polar2)).setChecked(getBoolean(mSurvivalPolar));
		((CheckBox) v.findViewById(R.id.desert)).setChecked(getBoolean(mSurvivalDesert));
		((CheckBox) v.findViewById(R.id.maritime)).setChecked(getBoolean(mSurvivalMaritime));
		((CheckBox) v.findViewById(R.id.jungle)).setChecked(getBoolean(mSurvivalJungle));
		((CheckBox) v.findViewById(R.id.jacket_light1)).setChecked(getBoolean(mJackets));
		((CheckBox) v.findViewById(R.id.jacket_light2)).setChecked(getBoolean(mJacketsLight));
		((CheckBox) v.findViewById(R.id.jacket_fluores)).setChecked(getBoolean(mJacketsFluores));
		((CheckBox) v.findViewById(R.id.jacket_uhf)).setChecked(getBoolean(mJacketsUHF));
		((CheckBox) v.findViewById(R.id.jacket_vhf)).setChecked(getBoolean(mJacketsVHF));
		// Zero counts show as blank fields instead of "0".
		setInt(v,R.id.dinghiesNumber,mDinghiesNumber);
		setInt(v,R.id.dinghiesCapacity,mDinghiesCapacity);
		((CheckBox) v.findViewById(R.id.dinghiesCover)).setChecked(getBoolean(mDinghiesCover));
		((EditText) v.findViewById(R.id.dinghiesColor)).setText(mDinghiesColor);
		((EditText) v.findViewById(R.id.aircraftColor)).setText(mAircraftColor);
		//----------------------------------------------------------------------------------
		setLevelType(v, mLevelType);
		((EditText) v.findViewById(R.id.levelEdit)).setText(FlightPlanDef.formatLevelValue(mLevelType, mLevelValue));
	}
	//-----------------------------------------------------------------
	
	public boolean serializeXML(XmlSerializer ser)
	{
		// XmlSerializer.attribute is only valid right after startTag, so the caller must have an
		// open start tag. Attributes written before a failure stay in the output even when false
		// is returned.
		boolean result=true;
		try {
			// These attribute names are the keys that parseXML matches, so renaming one here
			// without renaming it there leaves that field unread in saved files.
			ser.attribute("", "wakeTurbulence", mWakeTurbulence+"");
			ser.attribute("", "equipments", FlightPlanDef.equipmentsToString(mEquipments));
			// Surveillances use the same string conversion as equipments, and parseXML reverses it
			// with equipmentsFromString.
			ser.attribute("", "surveillances", FlightPlanDef.equipmentsToString(mSurveillances));
			ser.attribute("", "emergncyRadioUHF", mEmergencyRadioUHF+"");
			ser.attribute("", "emergncyRadioVHF", mEmergencyRadioVHF+"");
			ser.attribute("", "emergncyRadioELBA", mEmergencyRadioELBA+"");
			ser.attribute("", "survival", mSurvival+"");
			ser.attribute("", "survivalPolar", mSurvivalPolar+"");
			ser.attribute("", "survivalDesert", mSurvivalDesert+"");
			ser.attribute("", "survivalMaritime", mSurvivalMaritime+"");
			ser.attribute("", "survivalJungle", mSurvivalJungle+"");
			ser.attribute("", "jackets", mJackets+"");
			ser.attribute("", "jacketsLight", mJacketsLight+"");
			ser.attribute("", "jacketsFluores", mJacketsFluores+"");
			ser.attribute("", "jacketsUHF", mJacketsUHF+"");
			ser.attribute("", "jacketsVHF", mJacketsVHF+"");
			ser.attribute("", "dinghiesNumber", mDinghiesNumber+"");
			ser.attribute("", "dinghiesCapacity", mDinghiesCapacity+"");
			ser.attribute("", "dinghiesCover", mDinghiesCover+"");
			ser.attribute("", "dinghiesColor", mDinghiesColor);
			ser.attribute("", "aircraftColor", mAircraftColor);
			// This key must keep the exact spelling that parseXML looks for.
			ser.attribute("", "flighRules", mFlightRules+"");
			ser.attribute("", "typeOfFlight", mTypeOfFlight+"");						
			ser.attribute("", "levelType", mLevelType+"");
			ser.attribute("", "levelValue", mLevelValue+"");
			ser.attribute("", "aircraftRemarks", mRemarks);
			ser.attribute("", "aircraftOtherInfo", mOtherInfo);
		}
		catch (Exception e)
		{
			// Any exception is logged and turned into a false result instead of being thrown.
			e.printStackTrace();
			result=false;
		}
		return result;
	}
	//---------------------------------------------------------------
	
	public boolean parseXML(XmlPullParser parser)
	{
		boolean result=true;
		try
		{
			// Names are matched ignoring case. Unknown attributes are skipped, and a missing
			// attribute leaves its field unchanged. If a name appears twice, the later value wins.
			int attCount=parser.getAttributeCount();
			for (int i=0;i<attCount;++i)
			{
				// Every test runs for each attribute; none is chained with else, and at most one
				// name can match.
				if (parser.getAttributeName(i).equalsIgnoreCase("wakeTurbulence")) mWakeTurbulence=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("equipments")) mEquipments=FlightPlanDef.equipmentsFromString(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("surveillances")) mSurveillances=FlightPlanDef.equipmentsFromString(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("emergncyRadioUHF")) mEmergencyRadioUHF=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("emergncyRadioVHF")) mEmergencyRadioVHF=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("emergncyRadioELBA")) mEmergencyRadioELBA=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("survival")) mSurvival=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("survivalPolar")) mSurvivalPolar=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("survivalDesert")) mSurvivalDesert=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("survivalMaritime")) mSurvivalMaritime=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("survivalJungle")) mSurvivalJungle=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("jackets")) mJackets=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("jacketsLight")) mJacketsLight=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("jacketsFluores")) mJacketsFluores=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("jacketsUHF")) mJacketsUHF=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("jacketsVHF")) mJacketsVHF=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("dinghiesNumber")) mDinghiesNumber=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("dinghiesCapacity")) mDinghiesCapacity=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("dinghiesCover")) mDinghiesCover=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("dinghiesColor")) mDinghiesColor=parser.getAttributeValue(i).trim();									
				if (parser.getAttributeName(i).equalsIgnoreCase("aircraftColor")) mAircraftColor=parser.getAttributeValue(i).trim();									
				if (parser.getAttributeName(i).equalsIgnoreCase("flighRules")) mFlightRules=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("typeOfFlight")) mTypeOfFlight=Integer.valueOf(parser.getAttributeValue(i).trim());									
				if (parser.getAttributeName(i).equalsIgnoreCase("levelType")) mLevelType=Integer.valueOf(parser.getAttributeValue(i).trim());									
				// Integer fields are trimmed before parsing, so " 50 " parses as 50.
				if (parser.getAttributeName(i).equalsIgnoreCase("levelValue")) mLevelValue=Integer.valueOf(parser.getAttributeValue(i).trim());										
				if (parser.getAttributeName(i).equalsIgnoreCase("aircraftRemarks")) mRemarks=parser.getAttributeValue(i).trim();								
				if (parser.getAttributeName(i).equalsIgnoreCase("aircraftOtherInfo")) mOtherInfo=parser.getAttributeValue(i).trim();											
			}			
		}
		catch (NumberFormatException e)
		{
			// The first non-numeric value stops the loop; fields parsed before it keep their new
			// values and later ones keep their old values. Only NumberFormatException is caught
			// here.
			e.printStackTrace();
			result=false;
		}
		return result;
	}
}
