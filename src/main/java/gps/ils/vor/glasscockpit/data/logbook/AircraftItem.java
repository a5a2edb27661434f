/*
 * Holds one aircraft's logbook record: identity, speeds, climb and descent rates and fuel flow for
 * each flight phase, fuel tank figures, checklist, flight plan data and weight and balance. It
 * also has static helpers for fuel unit conversion, for mapping type codes to names and for
 * picking the active aircraft. The value -1E06F marks an unset number, and each fuel and endurance
 * calculation passes it on rather than using it as a quantity. Fuel is stored in litres, and the
 * static fuelFlowUnit set by loadPreferences chooses the display unit. readTypes must run before
 * the unit label getters return anything but "???". The active aircraft is the route's aircraft if
 * one is set; otherwise it is the aircraft whose registration is saved in preferences, and failing
 * that the only aircraft in the logbook.
 */
package gps.ils.vor.glasscockpit.data.logbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanAircraft;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
import gps.ils.vor.glasscockpit.externaldata.Gdl90Receiver;
import gps.ils.vor.glasscockpit.tools.CabinBaroAltCorrection;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteEngine;

public class AircraftItem {

	/**
	 * Display unit code, matching the FUEL_FLOW_* constants; it stays 0 (litres) until
	 * loadPreferences runs.
	 */
	private static int fuelFlowUnit;
	/**
	 * Both label arrays are indexed by the FUEL_FLOW_* code and stay null until readTypes fills
	 * them.
	 */
	private static String[] fuelFlowUnitStr = null;
	private static String[] fuelAmountUnitStr = null;

	public static final int FUEL_FLOW_LPH = 0;
	public static final int FUEL_FLOW_GPH = 1;
	public static final int FUEL_FLOW_KGPH = 2;
	public static final int FUEL_FLOW_PPH = 3;

	public static final int REQUIRED_FUEL_OK = 0; // Enough fuel
	public static final int REQUIRED_FUEL_NOT_CALCULATED = 1; // Fuel not calculated
	public static final int REQUIRED_FUEL_NOT_ENOUGH = 2; // Not enough fuel

	/**
	 * Engine type codes are 0 to 4 and 6; code 5 is TYPE_NO_ENGINE, declared among the plane types
	 * below.
	 */
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_PISTON_GASOLINE = 1;
	public static final int TYPE_TURBOPROP = 2;
	public static final int TYPE_JET = 3;
	public static final int TYPE_ELECTRIC = 4;
	public static final int TYPE_PISTON_DIESEL = 6;

	/**
	 * Plane type codes run 1 to 10; getPlaneType returns 0 for a name it does not know, and that
	 * code is shown as Other.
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
	public static final int TYPE_NO_ENGINE = 5;

	/**
	 * The whole string must match and be upper case: a prefix of one or two letters or digits, or
	 * one of the four listed prefixes, then an optional hyphen, then 2 to 7 letters or digits, or
	 * three of them, a space and two digits. For example, "OK-ABC" matches as "OK", "-", "ABC".
	 */
	public static final String REGISTRATION_PATTERN = "([A-Z0-9]{1,2}|9XR|A4O|A9C|RDPL)-?(([A-Z0-9]{2,7})|([A-Z0-9]{3} [0-9]{2}))"; // World wide registration pattern
	public static final String DESIGNATOR_PATTERN = "[A-Z0-9]{2,4}";

	/**
	 * English defaults that readTypes replaces with resource strings; the name-to-code lookups
	 * compare against whichever value is current.
	 */
	public static String TYPE_PISTON_GASOLINE_STR = "Piston gasoline";
	public static String TYPE_TURBOPROP_STR = "Turbo Prop";
	public static String TYPE_JET_STR = "Jet";
	public static String TYPE_ELECTRIC_STR = "Electric";
	public static String TYPE_OTHER_STR = "Other";
	public static String TYPE_PISTON_DIESEL_STR = "Piston diesel";
	public static String TYPE_LAND_STR = "Land";
	public static String TYPE_SEA_STR = "Sea";
	public static String TYPE_GLIDER_STR = "Glider";
	public static String TYPE_HELICOPTER_STR = "Helicopter";
	public static String TYPE_AMPHIBIAN_STR = "Amphibian";
	public static String TYPE_GYROCOPTER_STR = "Gyrocopter";
	public static String TYPE_NO_ENGINE_STR = "No engine";
	public static String TYPE_BALLOON_STR = "Balloon";
	public static String TYPE_TOUR_MOTOR_GLIDER_STR = "Touring motor glider";
	public static String TYPE_HANG_GLIDER_STR = "Hang glider";
	public static String TYPE_POWERED_HANG_GLIDER_STR = "Powered hang glider";

	/**
	 * The order does not follow the codes (diesel, code 6, comes second), so a list position must
	 * go through getEngineType rather than be used as a code.
	 */
	private static String[] engineTypes = { TYPE_PISTON_GASOLINE_STR, TYPE_PISTON_DIESEL_STR, TYPE_TURBOPROP_STR,
			TYPE_JET_STR, TYPE_ELECTRIC_STR, TYPE_OTHER_STR };

	/**
	 * The first ten entries follow codes 1 to 10 in order, so position + 1 is the code; Other
	 * comes last.
	 */
	private static String[] planeTypes = { TYPE_LAND_STR, TYPE_SEA_STR, TYPE_GLIDER_STR, TYPE_HELICOPTER_STR, 
			TYPE_GYROCOPTER_STR, TYPE_BALLOON_STR, TYPE_AMPHIBIAN_STR, TYPE_TOUR_MOTOR_GLIDER_STR, TYPE_HANG_GLIDER_STR, 
			TYPE_POWERED_HANG_GLIDER_STR, TYPE_OTHER_STR };

	public long id = -1; // Database id
	public String callSign = ""; // [N12345]
	public String name = ""; // Cessna 172
	public String designator = ""; // C172
	public int transponderAddress = 0;
	public int planeType = 0;
	public int engineType = 0;
	public int engineNum = 1; // Number of engines
	public String notes = "";
	/**
	 * -1E06F here and in the fields below means the value was not entered; the helpers compare
	 * against this exact value.
	 */
	public float cruiseTAS_kt = -1E06F; // True airspeed knots; default -1000000
	public final float cruiseVS_feetmin = 0; // Feet/min; default 0
	public float cruiseFuelFlow_l = -1E06F; // Litre/hour
	public float climbTAS_kt = -1E06F; 
	public float climbVS_feetmin = -1E06F; 
	public float climbFuelFlow_l = -1E06F; // Litre/hour
	public float descendTAS_kt = -1E06F;
	public float descendVS_feetmin = -1E06F;
	public float descendFuelFlow_l = -1E06F; // Litre/hour
	public float noEngineTAS_kt = -1E06F;
	public float noEngineVS_feetmin = -1E06F;
	public final float noEngineFuelFlow_l = 0; // Litre/hour
	public float fuelTankCapacity = -1E06F; // Total capacity
	public float fuelUnusable = -1E06F; // Unusable fuel
	public float fuelExtra = -1E06F; // Extra fuel for surprises - save always in litres
	public String checkList = ""; // Aircraft-specific checklist
	public String baroCalibration = "";
	public float minRwyLength_ft = -1E06F;
	public FlightPlanAircraft FPL_AFCT = new FlightPlanAircraft(); // For IFR/VFR Flight Plans
	public WeightAndBalance weightAndBalance = new WeightAndBalance();
	
	/**
	 * Litres per gallon; litreTo returns it as the litres in one unit.
	 */
	private static final float LITRE_TO_GALLON = 3.7854118F;
	private static final float KG_TO_POUNDS = 2.2046F;
	
	/**
	 * Fuel densities in kg per litre; litreTo takes their inverse to get litres per kilogram.
	 */
	private static final float GASOLINE_KG_TO_LITRE = 0.74F;
	private static final float JET_KG_TO_LITRE = 0.81F;
	private static final float DIESEL_KG_TO_LITRE = 0.84F;
	
	public static float getFuelConst(int engineType) {
		// Only gasoline (1) and diesel (6) have their own density; every other code, electric and
		// other included, uses the jet value.
		switch (engineType) {
			case 1:
				return GASOLINE_KG_TO_LITRE;
			case 6:
				return DIESEL_KG_TO_LITRE;
		}
		return JET_KG_TO_LITRE;
	}
	
	// Litres per one unit of the given consumption unit
	public static float litreTo(int consumptionUnit, int engineType) {
		// Trace for gasoline: kg gives 1 / 0.74 ≈ 1.351 L, pounds gives 1.351 / 2.2046 ≈ 0.613 L,
		// and litres or any unknown unit code gives 1.
		switch (consumptionUnit) {
			case 1:
				return LITRE_TO_GALLON;
			case 2:
				return 1 / getFuelConst(engineType);
			case 3:
				return (1 / getFuelConst(engineType)) / KG_TO_POUNDS;
		}
		return 1;
	}
	
	public static float convertFuel(float amount, int engineType, int from, int to) {
		if (amount == -1E06F)
			return -1E06F;
		// The amount is turned into litres and then into the target unit; for example, 10 gallons
		// to litres is 10 × 3.785 / 1 = 37.85.
		return amount * litreTo(from, engineType) / litreTo(to, engineType);
	}
	
	public static AircraftItem getActiveAircraft(Context context){
		// A route aircraft takes priority; the fallback can still return null when the logbook
		// cannot be opened or gives no aircraft.
		var activeAircraft = RouteEngine.getRouteAircraft();
		return activeAircraft != null ? activeAircraft : AircraftItem.getDefaultAircraft(context);
	}
	
	public static AircraftItem getActiveAircraftIfOneIsInDatabase(Logbook logbook) {
		try {
			var aircraftCursor = logbook.getAircraftCursor();
			if (aircraftCursor == null)
				return null;
			// Zero or several stored aircraft give null, so the fallback applies only when the
			// choice is unambiguous.
			if (aircraftCursor.getCount() != 1) {
				aircraftCursor.close();
				return null;
			}
			aircraftCursor.moveToFirst(); // Get only one record
			var aircraft = new AircraftItem();
			logbook.fillAircraftItem(aircraft, aircraftCursor);
			aircraftCursor.close();
			return aircraft;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}	

	public static float getActiveAircraftMinRwyLength(Context context){
		// Uses the preference and logbook aircraft only, so a route aircraft set in RouteEngine is
		// ignored here.
		var aircraft = getDefaultAircraft(context);
		return aircraft == null ? -1E06F : aircraft.minRwyLength_ft;
	}

	public int compareTo(AircraftItem item) {
		return callSign.compareToIgnoreCase(item.callSign);
	}
	
	public static AircraftItem getDefaultAircraft(Context context) {
		var preferences = PreferenceManager.getDefaultSharedPreferences(context); 
		// The key is the one written by setDefaultAircraft; with no stored registration the lookup
		// gets an empty string.
		String registration = preferences.getString("ActiveAircraftRegistration", "");
		Logbook logbook = new Logbook();
		// A logbook that cannot be opened gives null, and nothing is left to close.
		if (!logbook.open(false))
			return null;
		AircraftItem aircraft = logbook.getAircraft(registration);
		if (aircraft == null)
			aircraft = getActiveAircraftIfOneIsInDatabase(logbook);
		logbook.close();
		return aircraft;
	}
	
	public float getEndurance_h(float fuelFlow_lph) {
		// A zero or negative flow would give a division by zero or a negative time, so it yields
		// unset; for example, 150 L usable at 30 L/h gives 5 h.
		if ((fuelFlow_lph <= 0) || (fuelFlow_lph == -1E06F))
			return -1E06F;
		float maxFuel = getMaxFuelForFlight();
		if (maxFuel == -1E06F)
			return -1E06F;
		return maxFuel / fuelFlow_lph;
	}
	
	public float getCruiseSpeedEndurance_h() {
		return getEndurance_h(cruiseFuelFlow_l);
	}
	
	public int getFuelCheckStatus(float requiredFuel_l) { // Required fuel, litres
		float maxFuel = getMaxFuelForFlight();
		if (maxFuel == -1E06F)
			return REQUIRED_FUEL_NOT_CALCULATED;
		// A requirement equal to the usable fuel still counts as enough.
		if (requiredFuel_l > maxFuel)
			return REQUIRED_FUEL_NOT_ENOUGH;
		return REQUIRED_FUEL_OK;
	}
	
	public static boolean isRegistrationValid(String registration) {
		return registration.matches(REGISTRATION_PATTERN); 
	}
	
	public static boolean isDesignatorValid(String designator) {
		return designator.matches(DESIGNATOR_PATTERN);
	}

	public static boolean isGlidingPossible(int planeType) {
		// Only a balloon is refused; every other code, unknown ones included, returns true.
		switch (planeType) {
			case TYPE_BALLOON:
				return false;
		}
		return true;
	}
	
	public static boolean isGlidingPossible(String planeTypeName) {
		return isGlidingPossible(getPlaneType(planeTypeName));
	}
	
	public boolean isGlider() {
		// The same three types that hasEngine treats as having no engine; note that a balloon is a
		// glider here, though isGlidingPossible returns false for it.
		switch (planeType) {
			case TYPE_GLIDER: 
			case TYPE_BALLOON: 
			case TYPE_HANG_GLIDER:
				return true;
		}
		return false;
	}
	
	public static boolean hasEngine(int planeType) {
		// Powered hang gliders and touring motor gliders count as having an engine; an unknown
		// code also does.
		return (planeType != TYPE_GLIDER) && (planeType != TYPE_BALLOON) && (planeType != TYPE_HANG_GLIDER);
	}
	
	public static boolean hasEngine(String planeTypeName) {
		return hasEngine(getPlaneType(planeTypeName));
	}
	
	public float getFuelExtra() {
		// Turns the stored litres into the display unit; for example, 20 L shown in gallons is 20
		// / 3.785 ≈ 5.28.
		return (fuelExtra == -1E06F) ? -1E06F : (fuelExtra / litreTo(fuelFlowUnit, engineType));
	}
	
	public float getMaxFuelForFlight() { // All values in litres
		return getMaxFuelForFlight(fuelTankCapacity, fuelUnusable, fuelExtra);
	}
	
	public static float getMaxFuelForFlight(float tankCapacity_l, float fuelUnusable_l, float extraFuel_l) {
		// An unknown capacity makes the result unknown, while unknown unusable or extra fuel is
		// just left out. For example, 200 − 10 − 20 = 170, but 30 − 40 gives a negative value,
		// which returns unset.
		if (tankCapacity_l == -1E06F)
			return -1E06F;
		float maxFuel = tankCapacity_l;
		if (fuelUnusable_l != -1E06F)
			maxFuel -= fuelUnusable_l;
		if (extraFuel_l != -1E06F)
			maxFuel -= extraFuel_l;
		return (maxFuel < 0) ? -1E06F : maxFuel;
	}

	public boolean validate() {
		if (callSign.trim().length() == 0)
			return false;
		// Only the call sign is trimmed, so a name made of spaces still passes.
		if (name.length() == 0)
			return false;
		return true;
	}

	public static void loadPreferences(SharedPreferences preferences)  {
		// The preference is stored as a string; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		fuelFlowUnit = Integer.valueOf(preferences.getString("consumptionselect", "0"));
	}
	
	public static boolean validateAircraft(AircraftItem item) {
		if (item == null)
			return false;
		// Checks only null and an empty call sign, so, unlike validate, a call sign made of blanks
		// passes.
		return !item.callSign.isEmpty();
	}
	
	public static void updateActiveAircraft(Context context) {
		// The same instance, which may be null, is given to all four consumers.
		var aircraft = AircraftItem.getActiveAircraft(context);
		CabinBaroAltCorrection.loadActiveAircraft(aircraft);
		InternalRadar.loadActiveAircraft(aircraft);
		Gdl90Receiver.loadActiveAircraft(aircraft);
		NavigationEngine.loadActiveAircraft(aircraft);
	}
	
	public static String getFuelAmountUnitStr() {
		return getFuelAmountUnitStr(fuelFlowUnit);
	}

	public static String getFuelAmountUnitStr(int consumptionUnit) {
		try {
			// The catch covers both label arrays still being null before readTypes and a unit code
			// out of range.
			return fuelAmountUnitStr[consumptionUnit];
		} catch (Exception ex) {
			return "???";
		}
	}
	
	public static String getFuelFlowUnitStr() {
		return getFuelFlowUnitStr(fuelFlowUnit);
	}
	
	public static String getFuelFlowUnitStr(int consumptionUnit) {
		try {
			return fuelFlowUnitStr[consumptionUnit];
		} catch (Exception ex) {
			return "???";
		}
	}
	
	public static String getEngineTypeString(int engineType) {
		// Codes 0, 5 and any unknown code all give Other.
		switch (engineType) {
			case 1:
				return TYPE_PISTON_GASOLINE_STR;
			case 2:
				return TYPE_TURBOPROP_STR;
			case 3:
				return TYPE_JET_STR;
			case 4:
				return TYPE_ELECTRIC_STR;
			case 6:
				return TYPE_PISTON_DIESEL_STR;
		}
		return TYPE_OTHER_STR;
	}
	
	/**
	 * Matching ignores case; an unmatched name, including the no-engine name, gives 0.
	 */
	public static int getEngineType(String engineTypeStr) {
		if (engineTypeStr.equalsIgnoreCase(TYPE_PISTON_GASOLINE_STR))
			return 1;
		if (engineTypeStr.equalsIgnoreCase(TYPE_TURBOPROP_STR))
			return 2;
		if (engineTypeStr.equalsIgnoreCase(TYPE_JET_STR))
			return 3;
		if (engineTypeStr.equalsIgnoreCase(TYPE_ELECTRIC_STR))
			return 4;
		if (engineTypeStr.equalsIgnoreCase(TYPE_PISTON_DIESEL_STR))
			return 6;
		return 0;
	}
	
	public static String[] getEngineTypes() {
		// Returns the shared array itself, so a caller that changes it changes it for all callers.
		return engineTypes;
	}

	public static String getPlaneTypeString(int planeType) {
		switch (planeType) {
			case 1:
				return TYPE_LAND_STR;
			case 2:
				return TYPE_SEA_STR;
			case 3:
				return TYPE_GLIDER_STR;
			case 4:
				return TYPE_HELICOPTER_STR;
			case 5:
				return TYPE_GYROCOPTER_STR;
			case 6:
				return TYPE_BALLOON_STR;
			case 7:
				return TYPE_AMPHIBIAN_STR;
			case 8:
				return TYPE_TOUR_MOTOR_GLIDER_STR;
			case 9:
				return TYPE_HANG_GLIDER_STR;
			case 10:
				return TYPE_POWERED_HANG_GLIDER_STR;
		}
		return TYPE_OTHER_STR;
	}
	
	public static int getPlaneType(String planeTypeStr) {
		if (planeTypeStr.equalsIgnoreCase(TYPE_LAND_STR))
			return 1;
		if (planeTypeStr.equalsIgnoreCase(TYPE_SEA_STR))
			return 2;
		if (planeTypeStr.equalsIgnoreCase(TYPE_GLIDER_STR))
			return 3;
		if (planeTypeStr.equalsIgnoreCase(TYPE_HELICOPTER_STR))
			return 4;
		if (planeTypeStr.equalsIgnoreCase(TYPE_GYROCOPTER_STR))
			return 5;
		if (planeTypeStr.equalsIgnoreCase(TYPE_BALLOON_STR))
			return 6;
		if (planeTypeStr.equalsIgnoreCase(TYPE_AMPHIBIAN_STR))
			return 7;
		if (planeTypeStr.equalsIgnoreCase(TYPE_TOUR_MOTOR_GLIDER_STR))
			return 8;
		if (planeTypeStr.equalsIgnoreCase(TYPE_HANG_GLIDER_STR))
			return 9;
		if (planeTypeStr.equalsIgnoreCase(TYPE_POWERED_HANG_GLIDER_STR))
			return 10;
		return 0;
	}
	
	public static String[] getPlaneTypes() {
		return planeTypes;
	}

	/**
	 * The arrays are rebuilt because they hold the string references captured when they were made;
	 * reassigning only the fields would leave the lists showing the old names.
	 */
	public static void readTypes(Context context) {
		TYPE_OTHER_STR = context.getString(R.string.AirctaftEngineType_Other);
		TYPE_PISTON_GASOLINE_STR = context.getString(R.string.AirctaftEngineType_PistonPetrol);
		TYPE_TURBOPROP_STR = context.getString(R.string.AirctaftEngineType_TurboProp);
		TYPE_JET_STR = context.getString(R.string.AirctaftEngineType_Jet);
		TYPE_ELECTRIC_STR = context.getString(R.string.AirctaftEngineType_Electric);
		TYPE_NO_ENGINE_STR = context.getString(R.string.AirctaftEngineType_NoEngine);
		TYPE_PISTON_DIESEL_STR = context.getString(R.string.AirctaftEngineType_PistonDiesel);
			
		engineTypes = new String[] { TYPE_PISTON_GASOLINE_STR, TYPE_PISTON_DIESEL_STR, TYPE_TURBOPROP_STR, TYPE_JET_STR,
				TYPE_ELECTRIC_STR, TYPE_OTHER_STR };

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
			
		planeTypes = new String[] { TYPE_LAND_STR, TYPE_SEA_STR, TYPE_GLIDER_STR, TYPE_HELICOPTER_STR, 
				TYPE_GYROCOPTER_STR, TYPE_BALLOON_STR, TYPE_AMPHIBIAN_STR, TYPE_TOUR_MOTOR_GLIDER_STR, TYPE_HANG_GLIDER_STR,				
				TYPE_POWERED_HANG_GLIDER_STR, TYPE_OTHER_STR };

		// The order must follow the FUEL_FLOW_* codes 0 to 3, because the getters index these
		// arrays by that code.
		fuelFlowUnitStr = new String[] 
			       { 		context.getString(R.string.unit_litresH),
							context.getString(R.string.unit_gallonsH),
							context.getString(R.string.unit_kgH),
							context.getString(R.string.unit_poundsH)
						};
		fuelAmountUnitStr = new String[] {
						context.getString(R.string.unit_litres),
						context.getString(R.string.unit_gallons),
						context.getString(R.string.unit_kg),
						context.getString(R.string.unit_pounds),
			};
	}

	public static int getFuelFlowUnit(AircraftItem aircraft) {
		int unit = fuelFlowUnit;
		// Litres and gallons pass through; kilograms and pounds depend on an engine type through
		// getFuelConst, so without an aircraft they fall back to litres, as does any unknown code.
		switch (unit) {
			case FUEL_FLOW_LPH:
			case FUEL_FLOW_GPH:
				return fuelFlowUnit;
			case FUEL_FLOW_KGPH:
			case FUEL_FLOW_PPH:
				if (aircraft == null)
					return FUEL_FLOW_LPH;
				break;
			default:
				return FUEL_FLOW_LPH;
		}
		return unit;
	}

	public static int getFuelFlowUnit() {
		return fuelFlowUnit;
	}
	
	public static int getEnvelopeColor(Context context, int index) {
		// Indexes 0 to 2 have theme colours; any other index gives black.
		switch (index) {
			case 0:
				return ContextCompat.getColor(context, R.color.weighBalanceEnvelope0);
			case 1:
				return ContextCompat.getColor(context, R.color.weighBalanceEnvelope1);
			case 2:
				return ContextCompat.getColor(context, R.color.weighBalanceEnvelope2);
		}
		return Color.rgb(0,0,0);
	}
	
	public static boolean testMultiEngineOk(int engineNum) {
		// True for 2 to 29 engines; a single engine is not multi-engine.
		return (engineNum > 1) && (engineNum < 30);
	}
	
	public int save(long oldID) { 
		var logbook = new Logbook();
		if (!logbook.open(false))
			return 1;
		// An oldID of -1 inserts a new record; any other value updates that record through the
		// logbook's checked update. The result is the logbook's return code, or 1 if the logbook
		// cannot be opened.
		int rc = (oldID == -1) ? logbook.saveAircraft(this) : logbook.updateAircraftWithCheck(this, oldID);
		logbook.close();
		return rc;
	}
	
	public static String serialize(AircraftItem aircraft) {
		try {
			GsonBuilder builder = new GsonBuilder();
			// serializeNulls writes null fields as JSON null instead of leaving them out.
			Gson gson = builder.serializeNulls().create();
			return gson.toJson(aircraft);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}
	
    public static AircraftItem parse(String aircraftJson) {  
        try {
        	// A null or empty string gives null without calling Gson, and malformed JSON also
        	// gives null.
        	if ((aircraftJson != null) && !aircraftJson.isEmpty())  {
				var gson = new Gson();
				return gson.fromJson(aircraftJson, AircraftItem.class);
        	}
		} catch (JsonSyntaxException ex) {
			ex.printStackTrace();
		}
        return null;
    }
	
	public void setDefaultAircraft(Context context) {
		var default_values = PreferenceManager.getDefaultSharedPreferences(context);
		var edit= default_values.edit();
		edit.putString("ActiveAircraftRegistration", callSign);
		// commit writes synchronously, so a getDefaultAircraft call that follows sees the new
		// registration.
		edit.commit(); 
	}

	@Override
	public String toString() {
		return callSign + ", " + designator + ", " + name + ", TAS = " + cruiseTAS_kt;
	}
}
