/*
 * Holds an aircraft's speeds, fuel flows and tank figures for route planning, copied in by
 * copyFromAircraftItem, plus extra, reserve and minimum-fuel values set elsewhere.
 */
package gps.ils.vor.glasscockpit;

public class RouteSummaryData {
    public String mRegistration = "";
    /**
     * Every float performance field starts at -1E06F and keeps it until copyFromAircraftItem
     * overwrites it.
     */
    public float mCruiseSpeed_kt = -1E06F;
    public float mCruiseFuelFlow = -1E06F;
    public float mClimbSpeed_kt = -1E06F;
    public float mClimbFuelFlow = -1E06F;
    public float mDescendSpeed_kt = -1E06F;
    public float mDescendFuelFlow = -1E06F;
    public double mFuelExtraTime_h = 0d;  // Extra fuel time, in hours
    public double mRouteExtraTime_h = 0d;  // Extra route time, in hours
    public double mReserveTime_h = 0d;    // Reserve time, in hours
    public double mMinRestFuel = 0d;      // Minimum remaining fuel
    public float mFuelTankCapacity = -1E06F;
    public float mFuelUnusable = -1E06F;
    public float mFuelTaxi = -1E06F;

    /**
     * Returns false and changes no field when ai is null; otherwise copies ten fields but leaves
     * the extra times, reserve time and minimum remaining fuel untouched.
     */
    public boolean copyFromAircraftItem(AircraftItem ai) {
        if (ai == null)
            return false;
        mRegistration = ai.mRegistration;
        mCruiseSpeed_kt = ai.mCruiseS;
        mCruiseFuelFlow = ai.mCruiseC;
        mClimbSpeed_kt = ai.mClimbS;
        mClimbFuelFlow = ai.mClimbC;
        mDescendSpeed_kt = ai.mDescendS;
        mDescendFuelFlow = ai.mDescendC;
        mFuelTankCapacity = ai.mFuelTankCapacity;
        mFuelUnusable = ai.mFuelUnusable;
        mFuelTaxi = ai.mFuelTaxi;
        return true;
    }
}
