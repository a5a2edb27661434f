package gps.ils.vor.glasscockpit.data.route;

import aircraft.Aircraft;

/**
 * Container for aircraft performance and fuel data used in route planning.
 */
public class AircraftPerformance
{
  /** Registration */
  public String mRegistration = "";

  /** Cruise TAS, kt */
  public float mCruiseSpeed_kt = -1000000;
  /** Cruise Fuel flow */
  public float mCruiseFuelFlow = -1000000;
  /** Climb TAS, kt */
  public float mClimbSpeed_kt = -1000000;
  /** Climb Fuel flow */
  public float mClimbFuelFlow = -1000000;
  /** Descend TAS, kt */
  public float mDescendSpeed_kt = -1000000;
  /** Descend Fuel flow */
  public float mDescendFuelFlow = -1000000;

  /** Extra time for fuel planning, h */
  public double mFuelExtraTime_h = 0;
  /** Extra time for route planning, h */
  public double mRouteExtraTime_h = 0;
  /** Reserve time, h */
  public double mReserveTime_h = 0;
  /** Minimum rest fuel */
  public double mMinRestFuel = 0;

  /** Fuel quantities */
  public float mFuelTankCapacity = -1000000;
  /**
   * -1000000 marks a value as not set; copyFromAircraft overwrites it from the aircraft.
   */
  public float mFuelUnusable = -1000000;
  public float mFuelTaxi = -1000000;

  //=============================================================================================
  /** Copy performance and fuel values from the aircraft, nothing is done for null */
  public final void copyFromAircraft(Aircraft aircraft)
  {
    // A null aircraft leaves every field unchanged, including the -1000000 markers.
    if (aircraft == null) return;

    //General
    mRegistration = aircraft.callSign;

    //Performance
    mCruiseSpeed_kt = aircraft.cruiseTAS_kt;
    mCruiseFuelFlow = aircraft.cruiseFuelFlow_l;
    mClimbSpeed_kt = aircraft.climbTAS_kt;
    mClimbFuelFlow = aircraft.climbFuelFlow_l;
    mDescendSpeed_kt = aircraft.descendTAS_kt;
    mDescendFuelFlow = aircraft.descendFuelFlow_l;

    //Fuel
    mFuelTankCapacity = aircraft.fuelTankCapacity;
    mFuelUnusable = aircraft.fuelUnusable;
    // The taxi fuel is taken from the aircraft's fuelExtra field.
    mFuelTaxi = aircraft.fuelExtra;
  }
}
