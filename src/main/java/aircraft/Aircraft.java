package aircraft;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import base.BaseActivity;
import app.flightplan.FplAircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
import gps.ils.vor.glasscockpit.externaldata.Gdl90Decoder;
import gps.ils.vor.glasscockpit.tools.AircraftHolder;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

//----------------------------------------------------------------------------
public class Aircraft
//----------------------------------------------------------------------------
{
// Pattern for airplane designator, from 2 to 4 alphanumeric characters
public static final String DESIGNATOR_PATTERN = "[A-Z0-9]{2,4}";

// Pattern for airplane registration
public static final String REGISTRATION_PATTERN = "([A-Z0-9]{1,2}|9XR|A4O|A9C|RDPL)-?(([A-Z0-9]{2,7})|([A-Z0-9]{3} [0-9]{2}))";

// Conversion constants between kg and litres or gallons
private static final float GASOLINE_KG_TO_LITRE  = (float)0.74;
/**
 * Density in kg per litre, so kilograms divided by this gives litres. Example: 100 kg of jet fuel
 * / 0.81 = about 123.5 litres.
 */
private static final float JET_KG_TO_LITRE       = (float)0.81;
private static final float DIESEL_KG_TO_LITRE    = (float)0.84;
/**
 * Despite the name, this is litres per US gallon: multiplying gallons by it gives litres. Example:
 * 10 gal * 3.785 = 37.85 l.
 */
private static final float LITRE_TO_GALLON       = (float)3.7854118;
private static final float KG_TO_POUNDS          = (float)2.2046;

// Constants for planeEngineType        
public static final int TYPE_PISTON_GASOLINE = 1;
public static final int TYPE_PISTON_DIESEL = 6;
public static final int TYPE_TURBOPROP     = 2; 
public static final int TYPE_JET           = 3; 
public static final int TYPE_ELECTRIC      = 4; 
public static final int TYPE_NO_ENGINE     = 5;
public static final int TYPE_OTHER         = 0;

// String names for planeEngineType        
public static String TYPE_PISTON_GASOLINE_STR = "Piston gasoline";
public static String TYPE_PISTON_DIESEL_STR   = "Piston diesel";
public static String TYPE_TURBOPROP_STR       = "Turbo Prop"; 
public static String TYPE_JET_STR             = "Jet"; 
public static String TYPE_ELECTRIC_STR        = "Electric"; 
public static String TYPE_NO_ENGINE_STR       = "No engine";
public static String TYPE_OTHER_STR           = "Other";

/**
 * Display order here does not follow the numeric constants, and TYPE_NO_ENGINE_STR is absent, so a
 * spinner position cannot be used as an engine type value; map through planeEngineTypeFromString
 * instead.
 */
private static String[] engineTypes = {TYPE_PISTON_GASOLINE_STR, TYPE_PISTON_DIESEL_STR, 
                                       TYPE_TURBOPROP_STR, TYPE_JET_STR, 
                                       TYPE_ELECTRIC_STR, TYPE_OTHER_STR};

// Constants and array for planeType (TYPE_OTHER is shared with engine types)
public static final int TYPE_LAND                = 1; 
/**
 * Plane type values start at 1, so planeTypes index i holds the name for value i + 1, and
 * TYPE_OTHER (0) is placed last.
 */
public static final int TYPE_SEA                 = 2; 
public static final int TYPE_GLIDER              = 3;
public static final int TYPE_HELICOPTER          = 4;
public static final int TYPE_GYROCOPTER          = 5;
public static final int TYPE_BALLOON             = 6;
public static final int TYPE_AMPHIBIAN           = 7;
public static final int TYPE_TOUR_MOTOR_GLIDER   = 8; 
public static final int TYPE_HANG_GLIDER         = 9;
public static final int TYPE_POWERED_HANG_GLIDER = 10;

// String names for planeType
public static String  TYPE_LAND_STR                = "Land"; 
public static String  TYPE_SEA_STR                 = "Sea"; 
public static String  TYPE_GLIDER_STR              = "Glider";
public static String  TYPE_HELICOPTER_STR          = "Helicopter";
public static String  TYPE_GYROCOPTER_STR          = "Gyrocopter";
public static String  TYPE_BALLOON_STR             = "Balloon";
public static String  TYPE_AMPHIBIAN_STR           = "Amphibian";
public static String  TYPE_TOUR_MOTOR_GLIDER_STR   = "Touring motor glider"; 
public static String  TYPE_HANG_GLIDER_STR         = "Hang glider";
public static String  TYPE_POWERED_HANG_GLIDER_STR = "Powered hang glider";

// Note that the index of the array of plane type names is dependent from the discrete
// values of the respective constants
private static String[] planeTypes = {TYPE_LAND_STR, TYPE_SEA_STR, TYPE_GLIDER_STR, TYPE_HELICOPTER_STR, 
                                      TYPE_GYROCOPTER_STR, TYPE_BALLOON_STR, 
                                      TYPE_AMPHIBIAN_STR, TYPE_TOUR_MOTOR_GLIDER_STR, 
                                      TYPE_HANG_GLIDER_STR, TYPE_POWERED_HANG_GLIDER_STR,
                                      TYPE_OTHER_STR};

// Constants and array for fuelFlowUnit
public static final int FUEL_FLOW_LPH = 0;
public static final int FUEL_FLOW_GPH = 1;
public static final int FUEL_FLOW_KGPH = 2;
public static final int FUEL_FLOW_PPH = 3;

/**
 * Shared by every Aircraft; set by loadFuelFlowUnit and read by the unit label and conversion
 * helpers, so it is 0 (litres per hour) until preferences are loaded.
 */
private static int fuelFlowUnit;
/**
 * Both label arrays stay null until loadLocalizedStrings runs; the name lookups catch the
 * resulting exception and return "???".
 */
private static String[] fuelFlowUnitStr = null;
private static String[] fuelAmountUnitStr = null;

public final static int REQUIRED_FUEL_OK             = 0;
public final static int REQUIRED_FUEL_NOT_CALCULATED = 1;
public final static int REQUIRED_FUEL_NOT_ENOUGH     = 2;

/**
 * Volatile makes the latest value visible across threads, but the ++ in incrementChangeStamp is
 * not atomic, so concurrent increments can be lost.
 */
private static volatile int changeStamp = 0;             // It is incremented on every change of any active plane

//--------- Constructor of Aircraft ---------
public Aircraft ()
{
}

// ID fields -----------------------------------
public long id = -1;                     // Unique ID of record in database, not used with Active Aircraft

public String callSign = "";             // Call Sign (registration)
public String name = "";                 // Name e.g. "Boeing 707", not used with Active Aircraft
public String designator = "";           // Must follow the DESIGNATOR_PATTERN 
public int transponderAddress = 0;       // ICAO address
public int planeType = Aircraft.TYPE_OTHER;     
public int engineType = Aircraft.TYPE_OTHER;    
public int engineNum = 1;
public String notes = "";                // Text notes, not used with Active Aircraft

// Performance fields (set -1E06F if unknown) --------------------------------
public float cruiseTAS_kt = (float)-1e6;      // True airspeed at cruise altitude (knots)
/**
 * Final and zero, so it is never edited and always serialized as 0.
 */
public final float cruiseVS_feetmin = 0;      // Vertical speed at cruise altitude (feet/minute)
public float cruiseFuelFlow_l = (float)-1e6;  // Fuel flow at cruise (litres/hour, consistent with fuelFlowUnit)

// Optional
public float climbTAS_kt = (float)-1e6;       // True airspeed at climb (knots)
public float climbVS_feetmin = (float)-1e6;   // Vertical speed at climb (Feet/minute)
public float climbFuelFlow_l = (float)-1e6;   // Fuel flow at climb (litres/hour, consistent with fuelFlowUnit)

// Optional
public float descendTAS_kt = (float)-1e6;     // True airspeed at descend (knots)
public float descendVS_feetmin = (float)-1e6; // Vertical speed at descend positive (Feet/minute)
public float descendFuelFlow_l = (float)-1e6; // Fuel flow at descend (litres/hour, consistent with fuelFlowUnit)

// Optional (for planes with engine)
public float noEngineTAS_kt = (float)-1e6;    // True airspeed for plane with no engine
public float noEngineVS_feetmin = (float)-1e6;// Vertical speed for plane with no engine (feet/minute)
/**
 * Final and zero: gliding flight burns no fuel.
 */
public final float noEngineFuelFlow_l = 0;    // Fuel flow with no engine (litres/hour)

// Planning fields       ---------------------------------------------------
public float fuelTankCapacity = (float)-1e6;  // Total fuel tank capacity (litres, consistent with fuelFlowUnit)
public float fuelUnusable = (float)-1e6;      // Fuel undrainable (litres, consistent with fuelFlowUnit)
public float fuelExtra = (float)-1e6;         // Fuel reserve to be kept at final
public String checkList = "";                 // Check list, not used with Active Aircraft
public String baroCalibration = "";           // Altitude Calibration Procedures, not used with Active Aircraft
public float minRwyLength_ft = (float)-1e6;   // Minimum runway length (feet)
public float crosswindLimit_kt = (float)-1e6; // Maximum crosswind (knots)

// Flight Plan specific data
public FplAircraft FPL_AFCT = new FplAircraft();
public WeightAndBalance weightAndBalance = new WeightAndBalance();

//--------- To JSON ---------
public static String toJson(Aircraft pl)
{
// Returns an empty string if serialization throws, never null.
String json = "";

     try
     {
     GsonBuilder builder = new GsonBuilder();
                                // create Gson instance
     builder.serializeSpecialFloatingPointValues();
     Gson gson = builder.create();
     json = gson.toJson(pl);
     }
     catch(Exception e) { e.printStackTrace(); }

return json;
}

//--------- From JSON ---------
public static Aircraft fromJson(String jsonStr)
{
// Returns null for null, empty or malformed JSON; callers must check.
Aircraft plane = null;

      try
      {
      if (jsonStr != null && jsonStr.isEmpty() == false)
         {
         Gson gson = new Gson();
         plane = gson.fromJson(jsonStr,Aircraft.class);
         }
      }
      catch(JsonSyntaxException e) { e.printStackTrace(); }

return plane;
}

//--------- Notify editing finished ---------
static public void notifyChanged(Context ctx)
{
// The active aircraft is resolved once and the same object is handed to every module below, so all
// of them see one instance.
Aircraft aft = getActiveAircraft(ctx);

// Increment global change stamp, this is used to notify other algorithms of active plane changes
Aircraft.incrementChangeStamp();

// Set static plane object
AircraftHolder.setActive(aft);

// Set pointer to the plane object to modules that use plane performance data 
InternalRadar.setPlaneInfo(aft);
Gdl90Decoder.setActivePlane(aft);
NavigationState.setActiveAircraft(aft);
}

//---------- Return true if the plane record contains data for active plane ----------- 
static public boolean hasCallSign(Aircraft aft)
{
if(aft == null) return false;
return !aft.callSign.isEmpty();
}

//--------- Convert fuel amount from e.g. gallons to litres or versa ---------
static public float convertFuelAmount(float fuelAmount, int engineType, int fromUnits, int toUnits)
{
// Sanity check
if(fuelAmount == -1e6) return -1e6F;

// Covert to litres
float factor = fuelConversionFactor(fromUnits,engineType);
// fromUnits per unit factor gives litres; dividing by the toUnits factor then gives the target
// unit. Example: 10 gal * 3.785 / 1.0 = 37.85 l.
float litres = fuelAmount * factor;

// Covert to target volume units (gallons or litres) 
factor = fuelConversionFactor(toUnits,engineType);
return litres / factor;
}

//--------- Return active plane object ---------
public static Aircraft getActiveAircraft(Context context)
{
// If we have a valid plane part of route, use this plane
Aircraft routePlane = RouteOpener.getRouteAircraft();
// A plane attached to the open route takes precedence over the one stored as active in
// preferences.
if(routePlane != null) return routePlane;

// Try to load the plane data from database, if no valid plane information is found return null
return loadActiveAircraft(context);
}

 //----------- Get global change stamp -------------
static public int getChangeStamp() { return changeStamp; }

 //---------- Compute slope angle in degrees from vertical speed and True air speed ----------
 // Slope angle is returned as a positive value 
static public float computeSlopeAngle(float tasKnots, float vsFeetMin)
{
// Returns -1e6 when either input is unknown or the speed is zero, to avoid dividing by zero.
if(tasKnots == -1e6F || vsFeetMin == -1e6F) return -1e6F;

// Assure positive values
float tasKnotsR = Math.abs(tasKnots);
float vsFeetMinR = Math.abs(vsFeetMin);

// Signs are dropped first, so climb and descent both give a positive angle.
if(tasKnotsR == 0) return -1e6F;         // Sanity check

// Horizontal speed in feet/minute
float hmperSec = tasKnotsR * 6075F / 60F;

// Compute as arc tangent of the ratio of Average steady vertical speed/average steady ground speed
double angleRad = Math.atan(vsFeetMinR / hmperSec);

// Average slope angle in degrees
return (float)Math.abs(Math.toDegrees(angleRad));
}

//----------- Re-load from database by registration ----------
static public Aircraft reloadFromDatabase(Aircraft plane)
{
LogbookDatabase DB;

// Without a registration there is no key to search by, so the input is returned unchanged.
if(plane == null) return plane;
if(plane.callSign == null) return plane;
if(plane.callSign.isEmpty()) return plane;

DB = new LogbookDatabase();
if(DB.openReadOnly() == false) return plane;

try
  {
  Aircraft plane2 = DB.findAircraftByRegistration(plane.callSign);
  // Falls back to the passed object if no record matches or the lookup throws; the database is
  // closed in every case.
  return (plane2 != null) ? plane2 : plane;
  }
  catch(Exception e) { return plane; }
  finally
  {
  DB.closeDatabase();
  }
}  

//---------- Load active plane from database ------------
public static Aircraft loadActiveAircraft(Context ctx)
{
Aircraft active, plane;
SharedPreferences prefs;
Cursor cursor;
String activeAircraftRegistration;
LogbookDatabase DB;

// Read registration of active plane from shared preferences
prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
activeAircraftRegistration = prefs.getString("ActiveAircraftRegistration","");

// Read plane data from database
active = null;
DB = new LogbookDatabase();
// Returns null if the database cannot be opened.
if(DB.openAndUpgrade(false) == false) return null;   // Open database without upgrade
  
// Use registration as key to read plane data from database
plane = DB.findAircraftByRegistration(activeAircraftRegistration);
// An empty stored registration simply finds no record and falls through to the single-record rule.
if(plane != null) active = plane;

// If not found, use the only record of the database if there is exactly one 
if(active == null)
 {
 try
    {
    cursor = DB.queryAllAircraft();

    // Read plane data to Active object
    if(cursor != null)
      {
      // With zero or several records nothing is chosen, because there is no way to tell which one
      // is active.
      if(cursor.getCount() == 1) 
         {
         cursor.moveToFirst();
         Aircraft readPlane = new Aircraft();
         LogbookDatabase.readAircraft(readPlane,cursor);
         cursor.close();
         active = readPlane;
         }
      else cursor.close();
      }
    }
    catch(Exception e) { e.printStackTrace(); }
 }

// Close database
DB.closeDatabase();

return active;
}

//---------------------------------------------------------------------------
// Convert the string plane engine type to corresponding constant integer
//---------------------------------------------------------------------------
public static int planeEngineTypeFromString(String typeName)
{
// Matching is case-insensitive against the current, possibly localized names; a name from a
// different language falls through to TYPE_OTHER. Throws if typeName is null.
if(typeName.equalsIgnoreCase(Aircraft.TYPE_PISTON_GASOLINE_STR)) return TYPE_PISTON_GASOLINE;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_TURBOPROP_STR)) return TYPE_TURBOPROP;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_JET_STR    )) return TYPE_JET;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_PISTON_DIESEL_STR)) return TYPE_PISTON_DIESEL;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_ELECTRIC_STR)) return TYPE_ELECTRIC;

return TYPE_OTHER;
}

//---------------------------------------------------------------------------
// Convert plane engine type to string
//---------------------------------------------------------------------------
public static String engineTypeToString(int engineType)
{
switch(engineType)
{
case TYPE_ELECTRIC      : return TYPE_ELECTRIC_STR;      

case TYPE_PISTON_DIESEL : return TYPE_PISTON_DIESEL_STR;   

case TYPE_PISTON_GASOLINE : return TYPE_PISTON_GASOLINE_STR; 

case TYPE_TURBOPROP     : return TYPE_TURBOPROP_STR;    

case TYPE_JET           : return TYPE_JET_STR;               
}
   
// Also covers TYPE_NO_ENGINE, which has no case here.
return TYPE_OTHER_STR;
}

//---------------------------------------------------------------------------
// Return array containing strings of the names of supported engine types
//---------------------------------------------------------------------------
public static String[] getEngineTypes()
{
return engineTypes;
}

//---------------------------------------------------------------------------
// Return color of the weight and balance chart for the given segment
//---------------------------------------------------------------------------
static public int getBalanceColor(Context context, int segment)
{
switch(segment)
      {
      case 0 : return context.getColor(R.color.weighBalanceEnvelope0);

      case 1 : return context.getColor(R.color.weighBalanceEnvelope1);

      case 2 : return context.getColor(R.color.weighBalanceEnvelope2);
      }

// Default black
return Color.rgb(0,0,0);
}

//--------- Return string label for the Current fuel Amount unit ---------
static public String currentFuelAmountUnit()
{
return fuelAmountUnitName(fuelFlowUnit);        // Units consistent with fuel flow unit
}

//--------- Return string label for the given fuel Amount unit ---------
static public String fuelAmountUnitName(int unit)
{
String u;

try { u = fuelAmountUnitStr[unit]; }
catch(Exception e) { u = "???"; }

return u;
}

//--------- Return current fuel flow unit ---------
static public int getFuelFlowUnit()
{
return fuelFlowUnit;
}

//--------- Return fuel flow unit, valid for the given plane ---------
static public int validFuelFlowUnit(Aircraft plane)
{
// Kilograms and pounds need a fuel density, so they fall back to litres per hour when no plane is
// given; unknown unit values also fall back to litres.
int unit = fuelFlowUnit;

switch(unit)
     {
     case FUEL_FLOW_LPH  : return unit;

     case FUEL_FLOW_GPH  : return unit;

     case FUEL_FLOW_KGPH : if(plane == null) return FUEL_FLOW_LPH;
                           return unit;

     case FUEL_FLOW_PPH  : if(plane == null) return FUEL_FLOW_LPH;
                           return unit;

     default             : return FUEL_FLOW_LPH;
     }
}

//--------- Return string label for the Current Fuel Flow unit ---------
static public String currentFuelFlowUnitName()
{
return fuelFlowUnitName(fuelFlowUnit);
}

//--------- Return string label for given Fuel Flow unit ---------
static public String fuelFlowUnitName(int unit)
{
String u;

try { u = fuelFlowUnitStr[unit]; }
catch(Exception e) { u = "???"; }

return u;
}

//--------- Compute remaining fuel in plane tank ---------
static public float remainingFuel(float tankVolume, float unusableVolume, float extraVolume)
{
// Sanity check
if(tankVolume == -1e6) return -1e6F;
// Usable fuel is tank minus unusable minus reserve; either of the last two is skipped if unknown.
// Example: 150 - 5 - 30 = 115. A negative result is reported as unknown.
float vol = tankVolume;

// Subtract optional unusable volume  
if(unusableVolume != -1e6) vol = vol - unusableVolume;

// Subtract optional extra 
if(extraVolume != -1e6) vol = vol - extraVolume;

if(vol < 0) return -1e6F;

return vol;
}

//---------------------------------------------------------------------------
// Convert the string plane type to corresponding constant integer
//---------------------------------------------------------------------------
static public int planeTypeFromString(String typeName)
{
// Throws if typeName is null; TYPE_OTHER is returned for any unrecognized name.
if(typeName.equalsIgnoreCase(Aircraft.TYPE_LAND_STR)) return TYPE_LAND;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_SEA_STR)) return TYPE_SEA;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_GLIDER_STR)) return TYPE_GLIDER;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_HELICOPTER_STR)) return TYPE_HELICOPTER;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_GYROCOPTER_STR)) return TYPE_GYROCOPTER;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_BALLOON_STR)) return TYPE_BALLOON;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_AMPHIBIAN_STR)) return TYPE_AMPHIBIAN;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_TOUR_MOTOR_GLIDER_STR)) return TYPE_TOUR_MOTOR_GLIDER;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_HANG_GLIDER_STR)) return TYPE_HANG_GLIDER;

if(typeName.equalsIgnoreCase(Aircraft.TYPE_POWERED_HANG_GLIDER_STR)) return TYPE_POWERED_HANG_GLIDER;

return TYPE_OTHER;
}

//---------------------------------------------------------------------------
// Convert plane type to string
//---------------------------------------------------------------------------
public static String planeTypeToString(int planeType)
{
switch(planeType)
      {
      case TYPE_LAND                : return TYPE_LAND_STR;

      case TYPE_SEA                 : return TYPE_SEA_STR;   

      case TYPE_GLIDER              : return TYPE_GLIDER_STR;

      case TYPE_HELICOPTER          : return TYPE_HELICOPTER_STR;

      case TYPE_GYROCOPTER          : return TYPE_GYROCOPTER_STR;

      case TYPE_BALLOON             : return TYPE_BALLOON_STR;   

      case TYPE_AMPHIBIAN           : return TYPE_AMPHIBIAN_STR;

      case TYPE_TOUR_MOTOR_GLIDER   : return TYPE_TOUR_MOTOR_GLIDER_STR;

      case TYPE_HANG_GLIDER         : return TYPE_HANG_GLIDER_STR;

      case TYPE_POWERED_HANG_GLIDER : return TYPE_POWERED_HANG_GLIDER_STR;
      }

return TYPE_OTHER_STR;
}

//---------------------------------------------------------------------------
// Return array containing strings of the names of supported plane types
//---------------------------------------------------------------------------
public static String[] getPlaneTypes()
{
return planeTypes;
}

//--------- Return volume unit conversion factor ---------
// Value must multiplied by the returned factor to convert from volume units to litres
public static float fuelConversionFactor(int flowUnit, int engineType)
{
float factor;

switch(flowUnit)
     {
     case FUEL_FLOW_LPH  : return (float)1.0;

     case FUEL_FLOW_GPH  : return LITRE_TO_GALLON;

     case FUEL_FLOW_KGPH : switch(engineType)
                           {
                           case Aircraft.TYPE_JET             : factor = JET_KG_TO_LITRE ; break;
                           case Aircraft.TYPE_PISTON_DIESEL   : factor = DIESEL_KG_TO_LITRE ; break;
                           case Aircraft.TYPE_PISTON_GASOLINE : factor = GASOLINE_KG_TO_LITRE ; break;
                           default: factor = JET_KG_TO_LITRE ; 
                           }

                           // Return reciprocal
                           return (float)1.0 / factor;


     case FUEL_FLOW_PPH  : switch(engineType)
                           {
                           case Aircraft.TYPE_JET             : factor = JET_KG_TO_LITRE; break;
                           case Aircraft.TYPE_PISTON_DIESEL   : factor = DIESEL_KG_TO_LITRE; break;
                           case Aircraft.TYPE_PISTON_GASOLINE : factor = GASOLINE_KG_TO_LITRE; break;
                           default: factor = JET_KG_TO_LITRE; 
                           }

                           // Return reciprocal, converted to pounds
                           return (float)1.0 / factor / KG_TO_POUNDS;

     default: return (float)1.0;
     }

}

//----------- Read fuel flow unit from shared preferences ------------- 
public static void loadFuelFlowUnit(SharedPreferences pref)
{
String fuelFlowUstr = pref.getString("consumptionselect", "0");
// The unit is stored as a string preference; a non-numeric value throws NumberFormatException.
fuelFlowUnit = Integer.valueOf(fuelFlowUstr);
}

//----------- Increment global change stamp ------------- 
public static void incrementChangeStamp()
{
changeStamp++;
}

//----------- Load localized labels from resources ------------
static public void loadLocalizedStrings(Context context)
{
// Plane engine type 
TYPE_OTHER_STR            = context.getString(R.string.AirctaftEngineType_Other);
// Must run before the name lookups and label helpers are used, since it rebuilds the static arrays
// from the new strings.
TYPE_PISTON_GASOLINE_STR  = context.getString(R.string.AirctaftEngineType_PistonPetrol);
TYPE_TURBOPROP_STR        = context.getString(R.string.AirctaftEngineType_TurboProp);
TYPE_JET_STR              = context.getString(R.string.AirctaftEngineType_Jet);
TYPE_ELECTRIC_STR         = context.getString(R.string.AirctaftEngineType_Electric);
TYPE_NO_ENGINE_STR        = context.getString(R.string.AirctaftEngineType_NoEngine); 
TYPE_PISTON_DIESEL_STR    = context.getString(R.string.AirctaftEngineType_PistonDiesel);

// Note that the index of the array of plane engine type names is dependent from the discrete
// values of the respective constants
engineTypes = new String[] { TYPE_PISTON_GASOLINE_STR, TYPE_PISTON_DIESEL_STR, 
                             TYPE_TURBOPROP_STR, TYPE_JET_STR, 
                             TYPE_ELECTRIC_STR, TYPE_OTHER_STR };

// Plane type
TYPE_LAND_STR                = context.getString(R.string.AirctaftPlaneType_Land);
TYPE_SEA_STR                 = context.getString(R.string.AirctaftPlaneType_Sea);
TYPE_GLIDER_STR              = context.getString(R.string.AirctaftPlaneType_Glider);
TYPE_HELICOPTER_STR          = context.getString(R.string.AirctaftPlaneType_Helicopter);
TYPE_GYROCOPTER_STR          = context.getString(R.string.AirctaftPlaneType_Gyrocopter);
TYPE_BALLOON_STR             = context.getString(R.string.AirctaftPlaneType_Baloon);
TYPE_AMPHIBIAN_STR           = context.getString(R.string.AirctaftPlaneType_Amphibian);
TYPE_TOUR_MOTOR_GLIDER_STR   = context.getString(R.string.AirctaftPlaneType_TouringMotorGlider); 
TYPE_HANG_GLIDER_STR         = context.getString(R.string.AirctaftPlaneType_HangGlider);
TYPE_POWERED_HANG_GLIDER_STR = context.getString(R.string.AirctaftPlaneType_PoweredHangGlider);

// Note that the index of the array of plane type names is dependent from the discrete
// values of the respective constants
planeTypes = new String[] { TYPE_LAND_STR, TYPE_SEA_STR, TYPE_GLIDER_STR, TYPE_HELICOPTER_STR, 
                            TYPE_GYROCOPTER_STR, TYPE_BALLOON_STR, 
                            TYPE_AMPHIBIAN_STR, TYPE_TOUR_MOTOR_GLIDER_STR, 
                            TYPE_HANG_GLIDER_STR, TYPE_POWERED_HANG_GLIDER_STR,
                            TYPE_OTHER_STR };

// Constants and array for fuel flow units
fuelFlowUnitStr = new String[]{context.getString(R.string.unit_litresH), context.getString(R.string.unit_gallonsH), 
                               context.getString(R.string.unit_kgH), context.getString(R.string.unit_poundsH)};

// Amount
fuelAmountUnitStr = new String[]{context.getString(R.string.unit_litres), context.getString(R.string.unit_gallons), 
                                 context.getString(R.string.unit_kg), context.getString(R.string.unit_pounds)};
 
}

//--------- Store registration of active plane to shared preferences ---------
public final void saveActiveRegistration(BaseActivity context)
{
// Store registration of active plane to shared preferences
SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
editor.putString("ActiveAircraftRegistration",this.callSign);
// commit writes synchronously; the stored value is the key later read by loadActiveAircraft.
editor.commit();  
}

//--------- Return string name of this plane ---------
@Override
public final String toString()
{
return callSign + ", " + designator + ", " + name + ", TAS = " + cruiseTAS_kt;
}

//--------- Return extra fuel volume ---------
public final float getFuelExtraVolume()
{
if(fuelExtra == -1e6) return -1e6F;

// Divides by the litres-per-unit factor, so the stored litres are reported in the current unit.
return fuelExtra / fuelConversionFactor(fuelFlowUnit,this.engineType);
}

}
