/*
 * Describes one aircraft record and a set of static helpers for its types and fuel units. The
 * static part maps plane and engine type codes to display labels and back. ReadTypes replaces
 * those labels with localized strings and builds the unit label arrays. LoadPreferences picks the
 * fuel flow unit, which indexes those arrays and feeds the unit factors in LitreTo. Instances are
 * loaded from and saved to a Logbook, which each method opens and closes around its own work. The
 * active aircraft is remembered in shared preferences by registration.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;

public class AircraftItem {
	
	////////////////////////////////////////////////////
	// STATIC SETTINGS 
	////////////////////////////////////////////////////	
	
	private static final float KG_TO_POUNDS = 2.2046f;
	/**
	 * Gallon and mass factors are combined only inside LitreTo.
	 */
	private static final float LITRE_TO_GALLON = 3.7854118f; 
	private static final float JET_KG_TO_LITRE = 0.82f;
	private static final float AVGAS_KG_TO_LITRE = 0.71f;
	
	/**
	 * The four unit codes double as indexes into mFuelFlowUnitStr and mFuelAmountUnitStr, so their
	 * order must match the order in ReadTypes.
	 */
	public static final int CONSUMPT_LPH = 0;
	public static final int CONSUMPT_GPH = 1;
	public static final int CONSUMPT_KGPH = 2;
	public static final int CONSUMPT_PPH = 3;
	
	/**
	 * Stays 0, litres per hour, until LoadPreferences sets it.
	 */
	private static int mFuelFlowUnit;
	private static String mFuelFlowUnitStr[];
	private static String mFuelAmountUnitStr[];	

	public static final int TYPE_OTHER = 0;
	public static final int TYPE_PISTON = 1;
	public static final int TYPE_TURBOPROP = 2; 
	public static final int TYPE_JET = 3;
	public static final int TYPE_ELECTRIC = 4;
	
	public static final int TYPE_NO_ENGINE = 5;
	
	public static String TYPE_OTHER_STR = "Other";
	public static String TYPE_PISTON_STR = "Piston AVGAS";
	public static String TYPE_TURBOPROP_STR = "Turbo Prop";
	public static String TYPE_JET_STR = "Jet";
	public static String TYPE_ELECTRIC_STR = "Electric";
	public static String TYPE_NO_ENGINE_STR = "No engine";
	/**
	 * The array order does not follow the numeric codes: index 0 is piston (code 1) and Other
	 * (code 0) comes last. Turn a picked label into a code with GetEngineType, not by its index.
	 * TYPE_NO_ENGINE has no entry here.
	 */
	private static String mEngineTypes[] = {TYPE_PISTON_STR,TYPE_TURBOPROP_STR,TYPE_JET_STR,TYPE_ELECTRIC_STR,TYPE_OTHER_STR};
	
	public static final int TYPE_LAND = 1;
	public static final int TYPE_SEA = 2;
	public static final int TYPE_GLIDER = 3;
	public static final int TYPE_HELICOPTER = 4;
	public static final int TYPE_GYROCOPTER = 5;
	public static final int TYPE_BALLOON = 6;
	public static final int TYPE_AMPHIBIAN = 7;
	public static final int TYPE_TOUR_MOTOR_GLIDER = 8;
	public static final int TYPE_HANG_GLIDER = 9;
	public static final int TYPE_POWERED_HANG_GLIDER = 10;
	
	public static String TYPE_LAND_STR = "Land";
	public static String TYPE_SEA_STR = "Sea";
	public static String TYPE_GLIDER_STR = "Glider";
	public static String TYPE_HELICOPTER_STR = "Helicopter";
	public static String TYPE_GYROCOPTER_STR = "Gyrocopter";
	public static String TYPE_BALLOON_STR = "Balloon";
	public static String TYPE_AMPHIBIAN_STR = "Amphibian";	
	public static String TYPE_TOUR_MOTOR_GLIDER_STR = "Touring motor glider";
	public static String TYPE_HANG_GLIDER_STR = "Hang glider";
	public static String TYPE_POWERED_HANG_GLIDER_STR = "Powered hang glider";	
	/**
	 * As with mEngineTypes, index 0 is Land (code 1) and Other (code 0) is last, so convert picked
	 * labels with GetPlaneType.
	 */
	private static String mPlaneTypes[] = { TYPE_LAND_STR, TYPE_SEA_STR, TYPE_GLIDER_STR, TYPE_HELICOPTER_STR, TYPE_GYROCOPTER_STR, TYPE_BALLOON_STR, TYPE_AMPHIBIAN_STR, TYPE_TOUR_MOTOR_GLIDER_STR, TYPE_HANG_GLIDER_STR, TYPE_POWERED_HANG_GLIDER_STR, TYPE_OTHER_STR };
	
	/**
	 * String.matches needs the whole string to match, so "C172" passes but "c172" and "C1725"
	 * fail.
	 */
	public static final String DESIGNATOR_PATTERN = "[A-Z0-9]{2,4}";
	/**
	 * A prefix of one or two capitals or digits, or one of the listed longer prefixes, then an
	 * optional hyphen, then either 2 to 7 capitals or digits, or three characters, a space and two
	 * digits. For example "OK-ABC" matches as "OK", "-", "ABC".
	 */
	public static final String REGISTRATION_PATTERN = "([A-Z0-9]{1,2}|9XR|A4O|A9C|RDPL)-?(([A-Z0-9]{2,7})|([A-Z0-9]{3} [0-9]{2}))"; 


	
	////////////////////////////////////////////////////
	// MEMBERS 
	////////////////////////////////////////////////////
	
	public long mID;
	public String mRegistration;
	public String mName;
	public String mDesignator;
	public int mTranspoderAddress;
	public int mPlaneType;
	public int mEngineType;
	public int mEngineNum;
	public String mNotes;
		
	public float mCruiseS;
	/**
	 * Final, so the constructor fixes it at 0 and nothing can reassign it later.
	 */
	public final float mCruiseVS;
	public float mCruiseC;
	public float mClimbS;
	public float mClimbVS;
	public float mClimbC;
	public float mDescendS;
	public float mDescendVS;
	public float mDescendC;
	public float mNoEngineS;
	public float mNoEngineVS;
	/**
	 * Final like mCruiseVS and fixed at 0 by the constructor.
	 */
	public final float mNoEngineC;
	
	public float mFuelTankCapacity;
	public float mFuelUnusable;
	public float mFuelTaxi;
	
	public String mCheckList;
	public String mBaroCalibration;
	
	public FlightPlanAircraft mFPL_AFCT;
	
	public int mSelected;
	
	////////////////////////////////////////////////////
	// PUBLIC METHODS 
	////////////////////////////////////////////////////
	
	public static AircraftItem GetActiveAircraft(Context context) {
		// Reads the same key that SetActiveAircraft writes.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);		
		String activeaircraft = sp.getString("ActiveAircraftRegistration", "");
		AircraftItem aircraft = null;
		Logbook logbook = new Logbook();
		// If the logbook cannot be opened, there is nothing to close, so return null at once.
		if (logbook.Open(false) == false) return null;		
		// A missing or unmatched registration leaves aircraft null, which triggers the
		// single-aircraft fallback below.
		aircraft = logbook.GetAircraft(activeaircraft);					
		if (aircraft == null) {
        	// If there is only one aircraft, set this one
        	aircraft = GetActiveAircraftIfOneIsInDatabase(logbook);
        }        
		// Closed only after the fallback, because that fallback reads through this same open
		// logbook.
		logbook.Close();
		return aircraft;
	}
	
	/**
	 * The caller must pass an open logbook and stays responsible for closing it. Only a table with
	 * exactly one aircraft yields a result. Zero or several rows, a null cursor or any exception
	 * give null.
	 */
	public static AircraftItem GetActiveAircraftIfOneIsInDatabase(Logbook logbook) {
		try {
        	Cursor cursor = logbook.GetAircraftCursor();
        	if (cursor == null) return null;
        	if (cursor.getCount() == 1) {
        		cursor.moveToFirst();
        		AircraftItem aircraft = new AircraftItem();
        		logbook.FillAircraftItem(aircraft,cursor);
        		cursor.close();
        		return aircraft;
        	}
        	cursor.close();
        	return null;
        }
        catch (Exception e) { e.printStackTrace(); return null; }
	}
	
	/**
	 * Compares against the current label values, ignoring case, so after ReadTypes it matches the
	 * localized labels. Any label it does not know, including the no-engine label, maps to
	 * TYPE_OTHER.
	 */
	public static int GetEngineType(String engineTypeStr) {
		if (engineTypeStr.equalsIgnoreCase(TYPE_PISTON_STR)) return TYPE_PISTON;
		if (engineTypeStr.equalsIgnoreCase(TYPE_TURBOPROP_STR)) return TYPE_TURBOPROP;
		if (engineTypeStr.equalsIgnoreCase(TYPE_JET_STR)) return TYPE_JET;
		if (engineTypeStr.equalsIgnoreCase(TYPE_ELECTRIC_STR)) return TYPE_ELECTRIC;
		return TYPE_OTHER;
	}
	
	/**
	 * Codes without a case, such as TYPE_NO_ENGINE, fall back to the Other label.
	 */
	public static String GetEngineTypeString(int engineType) {
		switch (engineType) {
			case TYPE_PISTON: return TYPE_PISTON_STR;
			case TYPE_TURBOPROP: return TYPE_TURBOPROP_STR;
			case TYPE_JET: return TYPE_JET_STR;
			case TYPE_ELECTRIC: return TYPE_ELECTRIC_STR;
		}
		return TYPE_OTHER_STR;
	}
	
	public static String[] GetEngineTypes() {
		return mEngineTypes;
	}
	
	public static String GetFuelAmountUnitStr() {
		return GetFuelAmountUnitStr(mFuelFlowUnit);
	}
	/**
	 * Both a code outside 0..3 and arrays not yet built by ReadTypes throw inside the try, so the
	 * caller gets "???" instead.
	 */
	public static String GetFuelAmountUnitStr(int unitType) {
		try { return mFuelAmountUnitStr[unitType]; }
		catch (Exception e) { return "???"; }
	}
	public static String GetFuelFlowUnitStr() {
		return GetFuelFlowUnitStr(mFuelFlowUnit);
	}
	
	public static String GetFuelFlowUnitStr(int unitType) {
		try { return mFuelFlowUnitStr[unitType]; }
		catch (Exception e) { return "???"; }
	}
	
	/**
	 * Unknown labels map to TYPE_OTHER, which is code 0, the same value as the engine Other code.
	 */
	public static int GetPlaneType(String aircraftTypeStr) {
		if (aircraftTypeStr.equalsIgnoreCase(TYPE_LAND_STR)) return TYPE_LAND;
		if (aircraftTypeStr.equalsIgnoreCase(TYPE_SEA_STR)) return TYPE_SEA;
		if (aircraftTypeStr.equalsIgnoreCase(TYPE_GLIDER_STR)) return TYPE_GLIDER;
		if (aircraftTypeStr.equalsIgnoreCase(TYPE_HELICOPTER_STR)) return TYPE_HELICOPTER;
		if (aircraftTypeStr.equalsIgnoreCase(TYPE_GYROCOPTER_STR)) return TYPE_GYROCOPTER;
		if (aircraftTypeStr.equalsIgnoreCase(TYPE_BALLOON_STR)) return TYPE_BALLOON;
		if (aircraftTypeStr.equalsIgnoreCase(TYPE_AMPHIBIAN_STR)) return TYPE_AMPHIBIAN;
		if (aircraftTypeStr.equalsIgnoreCase(TYPE_TOUR_MOTOR_GLIDER_STR)) return TYPE_TOUR_MOTOR_GLIDER;
		if (aircraftTypeStr.equalsIgnoreCase(TYPE_HANG_GLIDER_STR)) return TYPE_HANG_GLIDER;
		if (aircraftTypeStr.equalsIgnoreCase(TYPE_POWERED_HANG_GLIDER_STR)) return TYPE_POWERED_HANG_GLIDER;
		return TYPE_OTHER;
	}
	
	public static String GetPlaneTypeString(int aircraftType) {
		switch (aircraftType) {
			case TYPE_LAND: return TYPE_LAND_STR;
			case TYPE_SEA: return TYPE_SEA_STR;
			case TYPE_GLIDER: return TYPE_GLIDER_STR;
			case TYPE_HELICOPTER: return TYPE_HELICOPTER_STR;
			case TYPE_GYROCOPTER: return TYPE_GYROCOPTER_STR;
			case TYPE_BALLOON: return TYPE_BALLOON_STR;
			case TYPE_AMPHIBIAN: return TYPE_AMPHIBIAN_STR;
			case TYPE_TOUR_MOTOR_GLIDER: return TYPE_TOUR_MOTOR_GLIDER_STR; 
			case TYPE_HANG_GLIDER: return TYPE_HANG_GLIDER_STR;
			case TYPE_POWERED_HANG_GLIDER: return TYPE_POWERED_HANG_GLIDER_STR;
		}
		return TYPE_OTHER_STR;
	}
	
	public static String[] GetPlaneTypes() {
		return mPlaneTypes;
	}
	
	/**
	 * Zero or negative engine counts give "??".
	 */
	public static String GetSingleMultiEngineString(int engineNum) {
		if (engineNum == 1) return "SE";
		else if (engineNum > 1) return "ME";
		return "??";
	}
	
	/**
	 * Only a balloon is treated as unable to glide; every other code, unknown ones included,
	 * returns true.
	 */
	public static boolean GlidePossible(int planeType) {
		if (planeType == TYPE_BALLOON) return false;
		return true;
	}
	
	public static boolean GlidePossible(String planeTypeStr) {
		return GlidePossible(GetPlaneType(planeTypeStr));
	}
	
	/**
	 * Gliders and balloons are the only types reported without an engine; hang gliders and all
	 * other codes return true.
	 */
	public static boolean HasEngine(int planeType) {
		if (planeType == TYPE_GLIDER) return false;		
		if (planeType == TYPE_BALLOON) return false;
		return true;
	}
	
	public static boolean HasEngine(String planeTypeStr) {
		return HasEngine(GetPlaneType(planeTypeStr));
	}
	
	
	public static boolean IsDesignatorValid(String designator) {
		return designator.matches(DESIGNATOR_PATTERN);	
	}
	
	/**
	 * Only piston engines count as AVGAS; every other engine type takes the jet fuel density in
	 * LitreTo.
	 */
	public static boolean IsGasoline(int engineType) {
		if (engineType == TYPE_PISTON) return true;		
		return false;
	}
	
	public static boolean IsRegistrationValid(String registration) {
		return registration.matches(REGISTRATION_PATTERN);
	}
	
	/**
	 * Returns a multiplier chosen by the target unit and, for the two mass units, by whether the
	 * engine is a piston one. For example, CONSUMPT_PPH with a jet engine gives 1 / (0.82 ×
	 * 2.2046) ≈ 0.553. An unknown unit code gives 1.
	 */
	public static float LitreTo(int toUnit, int engineType) {
		switch (toUnit) {
			case CONSUMPT_LPH: return 1.0f;
			case CONSUMPT_GPH: return LITRE_TO_GALLON;
			case CONSUMPT_KGPH: 
				if (IsGasoline(engineType)) return 1.0f / AVGAS_KG_TO_LITRE;
				else return 1.0f / JET_KG_TO_LITRE;
			case CONSUMPT_PPH: 
				if (IsGasoline(engineType)) return 1.0f / (AVGAS_KG_TO_LITRE * KG_TO_POUNDS);
				else return 1.0f / (JET_KG_TO_LITRE * KG_TO_POUNDS);
		}
		return 1.0f;
	}
	
	public static void LoadPreferences(SharedPreferences sp) {
		// The preference is stored as a string, so it is parsed here. A non-numeric value throws
		// NumberFormatException.
		mFuelFlowUnit = Integer.valueOf(sp.getString("consumptionselect","0")); 
	}
	
	/**
	 * Must run before the unit label getters, which return "???" until these arrays exist. It also
	 * rebuilds both type arrays, so arrays fetched earlier keep the old labels.
	 */
	public static void ReadTypes(Context c) {
		TYPE_OTHER_STR = c.getString(R.string.AirctaftEngineType_Other);
		TYPE_PISTON_STR = c.getString(R.string.AirctaftEngineType_Piston);
		TYPE_TURBOPROP_STR = c.getString(R.string.AirctaftEngineType_TurboProp);
		TYPE_JET_STR = c.getString(R.string.AirctaftEngineType_Jet);
		TYPE_ELECTRIC_STR = c.getString(R.string.AirctaftEngineType_Electric);
		TYPE_NO_ENGINE_STR = c.getString(R.string.AirctaftEngineType_NoEngine);
		mEngineTypes = new String[]{TYPE_PISTON_STR,TYPE_TURBOPROP_STR,TYPE_JET_STR,TYPE_ELECTRIC_STR,TYPE_OTHER_STR};
		
		TYPE_LAND_STR = c.getString(R.string.AirctaftPlaneType_Land);
		TYPE_SEA_STR = c.getString(R.string.AirctaftPlaneType_Sea);
		TYPE_GLIDER_STR = c.getString(R.string.AirctaftPlaneType_Glider);
		TYPE_HELICOPTER_STR = c.getString(R.string.AirctaftPlaneType_Helicopter);
		TYPE_GYROCOPTER_STR = c.getString(R.string.AirctaftPlaneType_Gyrocopter);
		TYPE_BALLOON_STR = c.getString(R.string.AirctaftPlaneType_Baloon);
		TYPE_AMPHIBIAN_STR = c.getString(R.string.AirctaftPlaneType_Amphibian);	
		TYPE_TOUR_MOTOR_GLIDER_STR = c.getString(R.string.AirctaftPlaneType_TouringMotorGlider);
		TYPE_HANG_GLIDER_STR = c.getString(R.string.AirctaftPlaneType_HangGlider);
		TYPE_POWERED_HANG_GLIDER_STR = c.getString(R.string.AirctaftPlaneType_PoweredHangGlider);
		mPlaneTypes = new String[] {TYPE_LAND_STR,TYPE_SEA_STR,TYPE_GLIDER_STR,TYPE_HELICOPTER_STR,TYPE_GYROCOPTER_STR,
				TYPE_BALLOON_STR,TYPE_AMPHIBIAN_STR, TYPE_TOUR_MOTOR_GLIDER_STR, TYPE_HANG_GLIDER_STR, TYPE_POWERED_HANG_GLIDER_STR, TYPE_OTHER_STR };
		
		mFuelFlowUnitStr = new String[] {
			c.getString(R.string.unit_litresH), 
			c.getString(R.string.unit_gallonsH),
			c.getString(R.string.unit_kgH),
			c.getString(R.string.unit_poundsH) };
		
		mFuelAmountUnitStr = new String[] {
				c.getString(R.string.unit_litres), 
				c.getString(R.string.unit_gallons),
				c.getString(R.string.unit_kg),
				c.getString(R.string.unit_pounds) };
	}
	
	public static int getFuelFlowUnit() {
		return mFuelFlowUnit;
	}
	
	/**
	 * The mass units are kept only when an aircraft is given. With a null aircraft, or a stored
	 * code outside 0..3, the result falls back to litres per hour.
	 */
	public static int getFuelFlowUnit(AircraftItem aircraft) {
		if (mFuelFlowUnit == CONSUMPT_LPH) return CONSUMPT_LPH;
		if (mFuelFlowUnit == CONSUMPT_GPH) return CONSUMPT_GPH;
		if (mFuelFlowUnit == CONSUMPT_KGPH || mFuelFlowUnit == CONSUMPT_PPH) {
			if (aircraft != null) {
				return mFuelFlowUnit;
			} else return CONSUMPT_LPH;		
		}
		return CONSUMPT_LPH;
	}
	
	/**
	 * mID of -1 is the value Save treats as a new record. Most performance and fuel figures start
	 * at -1E6f, while the two final fields start at 0.
	 */
	public AircraftItem() {
		mID = -1;
		mRegistration = "";
		mName = "";
		mDesignator = "";
		mTranspoderAddress = 0x000000;
		mPlaneType = TYPE_OTHER;
		mEngineType = TYPE_OTHER;
		mEngineNum = 1;
		mNotes = "";
		
		mCruiseS = -1E6f;
		mCruiseVS = 0;
		mCruiseC = -1E6f;
		mClimbS = -1E6f;		
		mClimbVS = -1E6f;
		mClimbC = -1E6f;
		mDescendS = -1E6f;
		mDescendVS = -1E6f;
		mDescendC = -1E6f;
		mNoEngineS = -1E6f;
		mNoEngineVS = -1E6f;
		mNoEngineC = 0;
		
		mFuelTankCapacity = -1E6f;
		mFuelUnusable = -1E6f;
		mFuelTaxi = -1E6f;
		
		mCheckList = "";
		mBaroCalibration = "";
		
		mFPL_AFCT = new FlightPlanAircraft();
		
		mSelected = 0;
	}
	
	/**
	 * Also true for balloons, so it is wider than a check for the glider code alone.
	 */
	public boolean IsGlider() {
		return mPlaneType == TYPE_GLIDER || mPlaneType == TYPE_BALLOON;
	}
	
	/**
	 * Returns 1 when the logbook cannot be opened; otherwise returns the logbook's own result. An
	 * id of -1 inserts a new record and any other id updates that record.
	 */
	public int Save(long aircraft_id) {
		Logbook logbook = new Logbook();
        if (logbook.Open(false) == false) return 1;
        
        int saveResult = 0;
        if (aircraft_id == -1) saveResult = logbook.SaveAircraft(this);
		else saveResult = logbook.UpdateAircraftWithCheck(this, aircraft_id);
        
        logbook.Close();
        return saveResult;
	}
	
	public void SetActiveAircraft(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("ActiveAircraftRegistration", mRegistration);
        // commit writes synchronously, so a GetActiveAircraft call right after sees the new
        // registration.
        ed.commit();
	}
	
	public boolean Validate() {
		// The registration is trimmed before the check but the name is not, so a name of only
		// spaces still passes.
		if (mRegistration.trim().length() == 0)
			return false;
		if (mName.length() == 0)
			return false;
		return true;
	}
	
}
