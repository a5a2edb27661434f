/*
 * Holds one weight-and-balance entry with a type code, name, arm in metres and weights in
 * kilograms, where -1e6 marks any unknown value.
 */
package aircraft;

//--------------------------------------------------------------------------------------------------
public class WeightItem
//--------------------------------------------------------------------------------------------------
{
public static final int LOAD = 1;
public static final int FUEL = 2;
public static final int EMPTY_WEIGHT = 0;

//--------- Constructor of WeightItem --------
public WeightItem()
{
}

/**
 * New items default to LOAD rather than EMPTY_WEIGHT.
 */
public int itemType = LOAD;     
public String name = "";                   // Item name
public float arm_m = (float)-1e6;          // m
public float weight_kg = (float)-1e6;      // kg
public float minWeight_kg = (float)-1e6;   // kg
public float maxWeight_kg = (float)-1e6;   // kg

//---------- Return true if overweight ----------
public final boolean isOverweight()
{
// An unknown limit or weight skips the check, so 85 kg against an 80 kg limit is overweight, but
// 85 kg with no limit is not.
if(maxWeight_kg != -1e6 && weight_kg != -1e6)
  {
  if(weight_kg > maxWeight_kg) return true;
  }

return false;
}

//---------- Return string name of this item ----------
@Override
public final String toString()
{
return name + ", " + arm_m +  " m, itemType = " + itemType + ", " + weight_kg + " kg";
}

}
