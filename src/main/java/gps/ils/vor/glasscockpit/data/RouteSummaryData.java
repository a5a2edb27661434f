package gps.ils.vor.glasscockpit.data;

/**
 * Fields set to -1E06 mean "not initialised" and must be checked before any speed or fuel
 * calculation uses them.
 */
public class RouteSummaryData
{
    public RouteSummaryData()
    {
        mRegistration = "";
        mCruiseSpeed_kt = -1E06F; // flag data not initialised
        mCruiseFuelFlow = -1E06F; // flag data not initialised
        mClimbSpeed_kt = -1E06F; // flag data not initialised
        mClimbFuelFlow = -1E06F; // flag data not initialised
        mDescendSpeed_kt = -1E06F; // flag data not initialised
        mDescendFuelFlow = -1E06F; // flag data not initialised
        // Extra, reserve and minimum rest values start at zero rather than the sentinel, so they
        // add nothing to totals until set.
        mFuelExtraTime_h = 0.0;
        mRouteExtraTime_h = 0.0;
        mReserveTime_h = 0.0;
        mMinRestFuel = 0.0;
        // Tank capacity, unusable and taxi fuel keep the -1E06 sentinel until copyFromAircraftItem
        // fills them from an aircraft profile.
        mFuelTankCapacity = -1E06F; // flag data not initialised
        mFuelUnusable = -1E06F; // flag data not initialised
        mFuelTaxi = -1E06F; // flag data not initialised
    }

    /**
     * Returns false and leaves every field unchanged when no aircraft is given; the timing and
     * reserve fields are never touched here.
     */
    public boolean copyFromAircraftItem(AircraftItem ai)
    {
        if(ai == null)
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

    public String mRegistration;

    // cruise parameters
    public float mCruiseSpeed_kt;
    public float mCruiseFuelFlow;

    // climb parameters
    public float mClimbSpeed_kt;
    public float mClimbFuelFlow;

    // descend parameters
    public float mDescendSpeed_kt;
    public float mDescendFuelFlow;

    // fuel/timing parameters
    public double mFuelExtraTime_h;
    public double mRouteExtraTime_h;
    public double mReserveTime_h;
    public double mMinRestFuel;

    // fuel parameters, taken from aircraft profile
    public float mFuelTankCapacity;
    public float mFuelUnusable;
    public float mFuelTaxi;
}
