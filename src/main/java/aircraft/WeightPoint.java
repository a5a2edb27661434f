package aircraft;

import gps.ils.vor.glasscockpit.tools.UnitConverter;

//--------------------------------------------------------------------------------------------------
// Point of a weight and balance envelope chart (arm and weight)
//--------------------------------------------------------------------------------------------------
public class WeightPoint
{

//--------- Constructor of WeightPoint --------
public WeightPoint()
{
}

public float arm_m = (float)-1e6;          // m
public float weight_kg = (float)-1e6;      // kg


//---------- Return string name of this space ----------
@Override
public final String toString()
{
return arm_m +  " m, " + weight_kg + " kg";
}

//----------- Format arm length as string according to the length unit of 0,1,2 ---------
public static String formatFuel(float fuelAmount, int fuelUnits, boolean addUnitStr)
{
String unitLabel;

// Unknown values become an empty string, not a number.
if(fuelAmount == -1e6) return "";

if(addUnitStr) unitLabel = " " + UnitConverter.getArmUnitLabel(fuelUnits);
else unitLabel = "";

switch(fuelUnits)
{
case 0  : return(String.format("%.0f%s", UnitConverter.convertLength(fuelAmount,1,fuelUnits), unitLabel));

case 1  : return(String.format("%.2f%s", UnitConverter.convertLength(fuelAmount,1,fuelUnits), unitLabel));

case 2  : return(String.format("%.2f%s", UnitConverter.convertLength(fuelAmount,1,fuelUnits), unitLabel));
}

return "?";
}

//----------- Format weight as string according to the units of 0,1 ---------
public static String formatWeight(float wt_kg, int wtUnits, boolean addUnitStr)
{
String unitLabel;

// Unit 0 is kilograms and is printed as stored; unit 1 is converted from unit 0. Other units give
// "?".
if(wt_kg == -1e6) return "";

if(addUnitStr) unitLabel = " " + UnitConverter.getWeightUnitLabel(wtUnits);
else unitLabel = "";

switch(wtUnits)
{
case 0  : return(String.format("%.0f%s", wt_kg, unitLabel));

case 1  : return(String.format("%.0f%s", UnitConverter.convertWeight(wt_kg,0,wtUnits), unitLabel));
}

return "?";
}

}
