package gps.ils.vor.glasscockpit.data.route;

import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;

public class RouteSummaryData {

    public String mRegistration = "";
    /**
     * -1e6f is the initial value of the performance and tank fields until an aircraft is copied
     * in.
     */
    public float mCruiseSpeed_kt = -1e6f;  // Kts true
    public float mCruiseFuelFlow = -1e6f;  // l/h
    public float mClimbSpeed_kt = -1e6f;   // Kts true
    public float mClimbFuelFlow = -1e6f;   // l/h
    public float mDescendSpeed_kt = -1e6f; // Knts true
    public float mDescendFuelFlow = -1e6f; // l/h

    public double mFuelExtraTime_h = 0;
    public double mRouteExtraTime_h = 0;
    public double mReserveTime_h = 0;
    public double mMinRestFuel = 0;

    public float mFuelTankCapacity = -1e6f;
    public float mFuelUnusable = -1e6f;
    public float mFuelTaxi = -1e6f;

    public RouteSummaryData(){
    }

    /**
     * Returns false and leaves every field unchanged when no aircraft is given.
     */
    public boolean copyFromAircraftItem(AircraftItem aircraftItem){
        if (aircraftItem == null) return false;

        mRegistration = aircraftItem.callSign;
        mCruiseSpeed_kt = aircraftItem.cruiseTAS_kt;
        mCruiseFuelFlow = aircraftItem.cruiseFuelFlow_l;

        mClimbSpeed_kt = aircraftItem.climbTAS_kt;
        mClimbFuelFlow = aircraftItem.climbFuelFlow_l;
        mDescendSpeed_kt = aircraftItem.descendTAS_kt;
        mDescendFuelFlow = aircraftItem.descendFuelFlow_l;

        mFuelTankCapacity = aircraftItem.fuelTankCapacity;
        mFuelUnusable = aircraftItem.fuelUnusable;
        // The taxi figure is taken from the aircraft's fuelExtra field.
        mFuelTaxi = aircraftItem.fuelExtra;

        return true;
    }


}
