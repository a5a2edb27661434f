/*
 * Holds one aircraft's identity, performance and fuel figures, plus static helpers that map engine
 * and airframe type codes to display names, check registration and designator text, and choose
 * fuel-flow units. Display names start as English defaults; ReadTypes swaps in localized strings,
 * so the string-to-code lookups and the unit-name getters depend on ReadTypes having run first.
 * The chosen fuel-flow unit is static state, set by LoadPreferences and shared by every instance.
 * Save writes an item through Logbook, and the active aircraft is remembered by registration in
 * the default shared preferences and looked up again by GetActiveAircraft.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

class AircraftItem {

	/**
	 * Engine type codes, stored in mEngineType. TYPE_OTHER (0) also serves as the fallback code
	 * for airframe types, so both code sets share it.
	 */
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_PISTON = 1;
	public static final int TYPE_TURBOPROP = 2;
	public static final int TYPE_JET = 3;
	public static final int TYPE_ELECTRIC = 4;
	public static final int TYPE_NO_ENGINE = 5;
	
	/**
	 * Airframe type codes, stored in mPlaneType. They reuse the values 1 to 5 of the engine codes,
	 * so a code only has meaning alongside the field it came from.
	 */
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
	
	/**
	 * Fuel-flow unit codes. They also serve as indexes into mFuelFlowUnitStr and
	 * mFuelAmountUnitStr, whose entries follow the same order: litres, gallons, kilograms, pounds.
	 */
	public static final int CONSUMPT_LPH = 0;
	public static final int CONSUMPT_GPH = 1;
	public static final int CONSUMPT_KGPH = 2;
	public static final int CONSUMPT_PPH = 3;
	
	/**
	 * Conversion constants read only by LitreTo.
	 */
	private static final float LITRE_TO_GALLON = 3.7854118F;
	private static final float KG_TO_POUNDS = 2.2046F;
	private static final float AVGAS_KG_TO_LITRE = 0.71F;
	private static final float JET_KG_TO_LITRE = 0.82F;
	
	/**
	 * String.matches needs the whole string to match. For example, "AB-CDE" matches as prefix
	 * "AB", an optional hyphen, then 2 to 7 letters or digits. Lowercase letters never match.
	 */
	public static final String REGISTRATION_PATTERN = "([A-Z0-9]{1,2}|9XR|A4O|A9C|RDPL)-?(([A-Z0-9]{2,7})|([A-Z0-9]{3} [0-9]{2}))";
	/**
	 * The whole string must be 2 to 4 uppercase letters or digits. "AB12" passes, "AB123" fails.
	 */
	public static final String DESIGNATOR_PATTERN = "[A-Z0-9]{2,4}";
	
	/**
	 * These are not final because ReadTypes replaces them with localized text, and the
	 * name-to-code lookups compare against their current values.
	 */
	public static String TYPE_OTHER_STR = "Other";
	public static String TYPE_PISTON_STR = "Piston AVGAS";
	public static String TYPE_TURBOPROP_STR = "Turbo Prop";
	public static String TYPE_JET_STR = "Jet";
	public static String TYPE_ELECTRIC_STR =  "Electric";
	public static String TYPE_NO_ENGINE_STR =  "No engine";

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
	 * Array positions are not the TYPE_ codes: piston sits at index 0 but TYPE_PISTON is 1. Map a
	 * chosen entry back to a code with GetEngineType. TYPE_NO_ENGINE_STR has no entry here.
	 */
	private static String [] mEngineTypes = new String [] {
		TYPE_PISTON_STR, TYPE_TURBOPROP_STR, TYPE_JET_STR, TYPE_ELECTRIC_STR, TYPE_OTHER_STR
	};
	
	/**
	 * The same holds as for mEngineTypes. Land is index 0 while TYPE_LAND is 1, and "Other" comes
	 * last.
	 */
	private static String [] mPlaneTypes = new String [] {
		TYPE_LAND_STR, TYPE_SEA_STR, TYPE_GLIDER_STR, TYPE_HELICOPTER_STR, TYPE_GYROCOPTER_STR, TYPE_BALLOON_STR, 
		TYPE_AMPHIBIAN_STR, TYPE_TOUR_MOTOR_GLIDER_STR, TYPE_HANG_GLIDER_STR, 
		TYPE_POWERED_HANG_GLIDER_STR, TYPE_OTHER_STR
	};

	public long mID;
	
	public String mRegistration;
	public String mName;
	public String mDesignator;
	public int mPlaneType;
	public int mEngineType;
	public int mEngineNum;
	public String mNotes;
	
	public float mCruiseS;
	/**
	 * Because this field is final, the constructor's 0 is its only value for the object's
	 * lifetime. The same applies to mNoEngineC.
	 */
	public final float mCruiseVS;
	public float mCruiseC; // fuel consumption
	public float mClimbS;
	public float mClimbVS;
	public float mClimbC;
	public float mDescendS;
	public float mDescendVS;
	public float mDescendC;
	public float mNoEngineS;
	public float mNoEngineVS;
	public final float mNoEngineC;

	public float mFuelTankCapacity;
	public float mFuelUnusable;
	public float mFuelTaxi;
	
	public String mCheckList;

	public String mBaroCalibration;
	
	public FlightPlanAircraft mFPL_AFCT;
	
	public int mSelected;

	/**
	 * Static, so one unit choice applies to every aircraft. LoadPreferences sets it.
	 */
	private static int mFuelFlowUnit = CONSUMPT_LPH;

	/**
	 * Both stay null until ReadTypes runs, and until then the unit-name getters return "???".
	 */
	private static String [] mFuelFlowUnitStr = null;
	private static String [] mFuelAmountUnitStr = null;
	
	AircraftItem () {
		mID = -1;
		mRegistration = "";
		mName = "";
		mDesignator = "";
		mPlaneType = TYPE_OTHER;
		mEngineType = TYPE_OTHER;
		mEngineNum = 1;
		mNotes = "";

		// Most performance and fuel fields start at -1000000 rather than 0. The two final fields
		// are the exceptions.
		mCruiseS = -1000000;
		mCruiseVS = 0; 
		mCruiseC = -1000000;
		mClimbS = -1000000;
		mClimbVS = -1000000;
		mClimbC = -1000000;
		mDescendS = -1000000;
		mDescendVS = -1000000;
		mDescendC = -1000000;
		mNoEngineS = -1000000;
		mNoEngineVS = -1000000;
		mNoEngineC = 0;
		
		mFuelTankCapacity = -1000000;
		mFuelUnusable = -1000000;
		mFuelTaxi = -1000000;
		
		mCheckList = "";
		
		mBaroCalibration = "";
		
		mFPL_AFCT = new FlightPlanAircraft();
		mSelected = 0;
	}

	public static boolean IsDesignatorValid (String sDesignator) {
		return sDesignator.matches(DESIGNATOR_PATTERN);
	}

	public static boolean IsRegistrationValid (String sRegistration) {
		return sRegistration.matches(REGISTRATION_PATTERN);
	}

	public static String [] GetEngineTypes () {
		return mEngineTypes;
	}
	
	/**
	 * Each array is rebuilt after its names are reassigned, because the old array still holds
	 * references to the previous strings.
	 */
	public static void ReadTypes (Context context) {
		TYPE_OTHER_STR = context.getString(R.string.AirctaftEngineType_Other);
		TYPE_PISTON_STR = context.getString(R.string.AirctaftEngineType_Piston);
		TYPE_TURBOPROP_STR = context.getString(R.string.AirctaftEngineType_TurboProp);
		TYPE_JET_STR = context.getString(R.string.AirctaftEngineType_Jet);
		TYPE_ELECTRIC_STR =  context.getString(R.string.AirctaftEngineType_Electric);
		TYPE_NO_ENGINE_STR =  context.getString(R.string.AirctaftEngineType_NoEngine);
		mEngineTypes = new String [] {
				TYPE_PISTON_STR, TYPE_TURBOPROP_STR, TYPE_JET_STR, TYPE_ELECTRIC_STR, TYPE_OTHER_STR
			};
		
		TYPE_LAND_STR = context.getString(R.string.AirctaftPlaneType_Land);
		TYPE_SEA_STR = context.getString(R.string.AirctaftPlaneType_Sea);
		TYPE_GLIDER_STR = context.getString(R.string.AirctaftPlaneType_Glider);
		TYPE_HELICOPTER_STR = context.getString(R.string.AirctaftPlaneType_Helicopter);
		TYPE_GYROCOPTER_STR = context.getString(R.string.AirctaftPlaneType_Gyrocopter);
		TYPE_BALLOON_STR = context.getString(R.string.AirctaftPlaneType_Baloon);
		TYPE_AMPHIBIAN_STR = context.getString(R.string.AirctaftPlaneType_Amphibian);
		TYPE_TOUR_MOTOR_GLIDER_STR = context.getString(R.string.AirctaftPlaneType_TouringMotorGlider);
		TYPE_HANG_GLIDER_STR = context.getString(R.string.AirctaftPlaneType_HangGlider);
		TYPE_POWERED_HANG_GLIDER_STR = context.getString(R.string.AirctaftPlaneType_PoweredHangGlider);
		mPlaneTypes = new String [] {
				TYPE_LAND_STR, TYPE_SEA_STR, TYPE_GLIDER_STR, TYPE_HELICOPTER_STR, TYPE_GYROCOPTER_STR, TYPE_BALLOON_STR, 
				TYPE_AMPHIBIAN_STR, TYPE_TOUR_MOTOR_GLIDER_STR, TYPE_HANG_GLIDER_STR, 
				TYPE_POWERED_HANG_GLIDER_STR, TYPE_OTHER_STR
			};

		mFuelFlowUnitStr = new String [] {
			context.getString(R.string.unit_litresH), context.getString(R.string.unit_gallonsH), 
			context.getString(R.string.unit_kgH), context.getString(R.string.unit_poundsH)
		};
		
		mFuelAmountUnitStr = new String [] {
			context.getString(R.string.unit_litres), context.getString(R.string.unit_gallons), 
			context.getString(R.string.unit_kg), context.getString(R.string.unit_pounds)
		};
	}
	
	/**
	 * The parameter shadows the static field of the same name, so the switch reads the argument,
	 * not the stored preference. Any unknown unit code leaves the factor at 1, the same as
	 * CONSUMPT_LPH.
	 */
	public static float LitreTo (int mFuelFlowUnit, int engineType) {
		float factor = 1;
		switch (mFuelFlowUnit) {
		case CONSUMPT_LPH: break;
		case CONSUMPT_GPH:			
			factor = LITRE_TO_GALLON;
			break;
		case CONSUMPT_KGPH:
			// For a piston engine the factor is 1/0.71 ≈ 1.408. Every other engine type uses
			// 1/0.82 ≈ 1.220, because IsGasoline is true only for pistons.
			factor = (IsGasoline(engineType) ? (1 / AVGAS_KG_TO_LITRE) : (1 / JET_KG_TO_LITRE));
			break;
		case CONSUMPT_PPH:
			// This divides the kilogram factor by 2.2046. Piston: 1.408/2.2046 ≈ 0.639. Any other
			// engine: 1.220/2.2046 ≈ 0.553.
			factor = (IsGasoline(engineType) ? (1 / AVGAS_KG_TO_LITRE / KG_TO_POUNDS) : (1 / JET_KG_TO_LITRE / KG_TO_POUNDS));
			break;
		}
		return factor;
	}
	
	/**
	 * True only for glider and balloon. Hang gliders and touring motor gliders return false.
	 */
	public boolean IsGlider () {
		return (mPlaneType == TYPE_GLIDER) || (mPlaneType == TYPE_BALLOON);
	}

	public static void LoadPreferences(SharedPreferences prefs) {
	    // The preference holds the code as text. Integer.valueOf throws NumberFormatException if
	    // the stored text is not a number.
	    mFuelFlowUnit = Integer.valueOf(prefs.getString("consumptionselect", "0")); 
	}
	
	public static int getFuelFlowUnit() {
		return mFuelFlowUnit;
	}
	
	/**
	 * Example: with the unit set to CONSUMPT_KGPH and ai null, this returns CONSUMPT_LPH. A stored
	 * code outside 0 to 3 also gives CONSUMPT_LPH.
	 */
	public static int getFuelFlowUnit(AircraftItem ai) {
		int fuelFlowUnit = CONSUMPT_LPH;
		switch (mFuelFlowUnit) {
		// litres & gallons OK even if no aircraft is selected
		case CONSUMPT_LPH: 
		case CONSUMPT_GPH:
			fuelFlowUnit = mFuelFlowUnit;
			break;
		// requires an aircraft in case it's null then return litres
		case CONSUMPT_KGPH: 
		case CONSUMPT_PPH:
			if (ai != null)
				fuelFlowUnit = mFuelFlowUnit;
			break;
		}
		return fuelFlowUnit;
	}
	
	public static String GetFuelFlowUnitStr () {
		return GetFuelFlowUnitStr(mFuelFlowUnit);
	}
	
	/**
	 * An index out of range, or a null array before ReadTypes, throws inside the try. The
	 * exception is swallowed and "???" is returned.
	 */
	public static String GetFuelFlowUnitStr (int cunsumptionUnit) {
		String ret = "???";
		try {
			ret = mFuelFlowUnitStr[cunsumptionUnit];
		}
		catch (Exception e) {
			
		}
		return ret;
	}
	
	public static String GetFuelAmountUnitStr () {
		// This indexes the amount array with the flow unit, so the flow choice also picks the
		// amount unit. For example, CONSUMPT_GPH (1) gives the gallons name.
		return GetFuelAmountUnitStr(mFuelFlowUnit);
	}
	
	public static String GetFuelAmountUnitStr (int cunsumptionUnit) {
		String ret = "???";
		try {
			ret = mFuelAmountUnitStr[cunsumptionUnit];
		}
		catch (Exception e) {
			
		}
		return ret;
	}
	
	/**
	 * The match ignores case and compares against the current, possibly localized, names.
	 * Unmatched text, including the no-engine name, gives TYPE_OTHER. A null argument throws
	 * NullPointerException.
	 */
	public static int GetEngineType  (String engine_type) {
		if (engine_type.equalsIgnoreCase(TYPE_PISTON_STR))
			return TYPE_PISTON;
		if (engine_type.equalsIgnoreCase(TYPE_TURBOPROP_STR))
			return TYPE_TURBOPROP;
		if (engine_type.equalsIgnoreCase(TYPE_JET_STR))
			return TYPE_JET;
		if (engine_type.equalsIgnoreCase(TYPE_ELECTRIC_STR))
			return TYPE_ELECTRIC;
		return TYPE_OTHER;
	}

	public static String GetEngineTypeString  (int engineType) {
		String engine_type = TYPE_OTHER_STR;
		switch (engineType) {
		case AircraftItem.TYPE_PISTON:
			engine_type = TYPE_PISTON_STR;
			break;
		case AircraftItem.TYPE_TURBOPROP:
			engine_type = TYPE_TURBOPROP_STR;
			break;
		case AircraftItem.TYPE_JET:
			engine_type = TYPE_JET_STR;
			break;
		case AircraftItem.TYPE_ELECTRIC:
			engine_type = TYPE_ELECTRIC_STR;
			break;
		// The default label sits before TYPE_OTHER and shares its body, so TYPE_NO_ENGINE and
		// unknown codes get the "Other" name.
		default:
		case AircraftItem.TYPE_OTHER:
			engine_type = TYPE_OTHER_STR;
			break;
		}
		return engine_type;
	}

	/**
	 * Only TYPE_PISTON returns true. Electric, no-engine and unknown codes reach default and
	 * return false.
	 */
	public static boolean IsGasoline (int engineType) {
		boolean gasoline = false;
		switch (engineType) {
		case AircraftItem.TYPE_PISTON:
			gasoline = true;
			break;
		case AircraftItem.TYPE_TURBOPROP:
			gasoline = false;
			break;
		case AircraftItem.TYPE_JET:
			gasoline = false;
			break;
		default:
		case AircraftItem.TYPE_OTHER:
			gasoline = false;
			break;
		}
		return gasoline;
	}

	public static String [] GetPlaneTypes () {
		return mPlaneTypes;
	}
	
	/**
	 * This works like GetEngineType. Text that matches no airframe name gives TYPE_OTHER.
	 */
	public static int GetPlaneType  (String plane_type) {
		if (plane_type.equalsIgnoreCase(TYPE_LAND_STR))
			return TYPE_LAND;
		if (plane_type.equalsIgnoreCase(TYPE_SEA_STR))
			return TYPE_SEA;
		if (plane_type.equalsIgnoreCase(TYPE_GLIDER_STR))
			return TYPE_GLIDER;
		if (plane_type.equalsIgnoreCase(TYPE_HELICOPTER_STR))
			return TYPE_HELICOPTER;
		if (plane_type.equalsIgnoreCase(TYPE_GYROCOPTER_STR))
			return TYPE_GYROCOPTER;
		if (plane_type.equalsIgnoreCase(TYPE_BALLOON_STR))
			return TYPE_BALLOON;
		if (plane_type.equalsIgnoreCase(TYPE_AMPHIBIAN_STR))
			return TYPE_AMPHIBIAN;
		if (plane_type.equalsIgnoreCase(TYPE_TOUR_MOTOR_GLIDER_STR))
			return TYPE_TOUR_MOTOR_GLIDER;
		if (plane_type.equalsIgnoreCase(TYPE_HANG_GLIDER_STR))
			return TYPE_HANG_GLIDER;
		if (plane_type.equalsIgnoreCase(TYPE_POWERED_HANG_GLIDER_STR))
			return TYPE_POWERED_HANG_GLIDER;
		return TYPE_OTHER;
	}

	public static String GetPlaneTypeString (int planeType) {
		String plane_type = TYPE_OTHER_STR;
		switch (planeType) {
		case AircraftItem.TYPE_LAND:
			plane_type = TYPE_LAND_STR;
			break;
		case AircraftItem.TYPE_SEA:
			plane_type = TYPE_SEA_STR;
			break;
		case AircraftItem.TYPE_GLIDER:
			plane_type = TYPE_GLIDER_STR;
			break;
		case TYPE_HELICOPTER:
			plane_type = TYPE_HELICOPTER_STR;
			break;
		case TYPE_GYROCOPTER:
			plane_type = TYPE_GYROCOPTER_STR;
			break;
		case TYPE_BALLOON:
			plane_type = TYPE_BALLOON_STR;
			break;
		case TYPE_AMPHIBIAN:
			plane_type = TYPE_AMPHIBIAN_STR;
			break;
		case TYPE_TOUR_MOTOR_GLIDER:
			plane_type = TYPE_TOUR_MOTOR_GLIDER_STR;
			break;
		case TYPE_HANG_GLIDER:
			plane_type = TYPE_HANG_GLIDER_STR;
			break;
		case TYPE_POWERED_HANG_GLIDER:
			plane_type = TYPE_POWERED_HANG_GLIDER_STR;
			break;
		default:
		case AircraftItem.TYPE_OTHER:
			plane_type = TYPE_OTHER_STR;
			break;
		}
		return plane_type;
	}
	
	/**
	 * 1 gives "SE", 2 or more gives "ME", and zero or a negative count gives "??".
	 */
	public static String GetSingleMultiEngineString (int engineNum) {
		String ret = "??";
		if (engineNum == 1) ret = "SE";
		else
		if (engineNum > 1) ret = "ME";
		return ret;
	}
	
	/**
	 * Only glider and balloon return false. Hang glider and every other code reach default and
	 * return true.
	 */
	public static boolean HasEngine (int planeType) {
		boolean engine = true;
		switch (planeType) {
		case TYPE_GLIDER:
		case TYPE_BALLOON:
			engine = false;
			break;
		case TYPE_POWERED_HANG_GLIDER:
		default:
			engine = true;
			break;
		}
		return engine;
	}

	/**
	 * Text that matches no airframe name becomes TYPE_OTHER, so this returns true for it.
	 */
	public static boolean HasEngine (String plane_type) {
		return HasEngine(GetPlaneType (plane_type));
	}

	/**
	 * Only TYPE_BALLOON returns false. The glider cases share default's body.
	 */
	public static boolean GlidePossible (int planeType) {
		boolean ret = true;
		switch (planeType) {
		case TYPE_GLIDER:
		case TYPE_POWERED_HANG_GLIDER:
		case TYPE_HANG_GLIDER:
		default:
			ret = true;
			break;
		case TYPE_BALLOON:
			ret = false;
			break;
		}
		return ret;
	}

	public static boolean GlidePossible (String plane_type) {
		return GlidePossible(GetPlaneType (plane_type));
	}

	/**
	 * Returns 1 when the logbook cannot be opened. Otherwise it returns the result of the insert
	 * or update call.
	 */
	public int Save (long original_reg_id) {
		int ret = -1;
		Logbook db = new Logbook();
		if (!db.Open(false))
			ret = 1;
		else {
			// -1 means a new aircraft and takes the insert path. Any other value is passed on to
			// the update as the existing record's id.
			if (original_reg_id == -1)
				ret = db.SaveAircraft(this);
			else
				ret = db.UpdateAircraftWithCheck(this, original_reg_id);
			// Close is reached only after a successful Open.
			db.Close();
		}
		return ret;
	}

	public void SetActiveAircraft (Context context) {
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = sharedPref.edit();
		// Only the registration is stored. GetActiveAircraft rebuilds the full item from the
		// logbook.
		editor.putString("ActiveAircraftRegistration", mRegistration);
		// commit writes synchronously, so a GetActiveAircraft call right after this sees the new
		// value.
		editor.commit();
	}
	
	/**
	 * Returns null if the logbook cannot be opened, or if no aircraft matches the stored
	 * registration and the single-aircraft fallback finds nothing.
	 */
	public static AircraftItem GetActiveAircraft (Context context) {
		AircraftItem active_aircraft = null;
		String registarion = "";
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		registarion = sharedPref.getString("ActiveAircraftRegistration", "");
		Logbook db = new Logbook();
		if (db.Open(false)) {
			active_aircraft = db.GetAircraft(registarion);
			if (active_aircraft == null)
				active_aircraft = GetActiveAircraftIfOneIsInDatabase (db);
			db.Close(); 
		}
		return active_aircraft;
	}

	/**
	 * The caller owns db and must have opened it. This method closes only the cursor it obtains.
	 */
	public static AircraftItem GetActiveAircraftIfOneIsInDatabase (Logbook db) {
		AircraftItem active_aircraft = null;
		try {
			Cursor cursor = db.GetAircraftCursor();
			if (cursor != null) {
				// An aircraft is chosen only when exactly one row exists. With zero or two or more
				// rows the result is null.
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					active_aircraft = new AircraftItem ();
					db.FillAircraftItem(active_aircraft, cursor);
				}
				cursor.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			active_aircraft = null;
		}
		return active_aircraft;
	}

	public boolean Validate () {
		// The registration is trimmed, so spaces alone fail. The name is only checked for length,
		// so a single space passes.
		if (mRegistration.trim().length() == 0 || mName.length() == 0)
			return false;
		return true;
	}

}
