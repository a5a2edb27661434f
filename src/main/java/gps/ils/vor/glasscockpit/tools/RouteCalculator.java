/*
 * Builds a list of flight-plan legs from waypoints or from a serialized string, can append legs to
 * up to two alternate airports, and computes ground speed, true heading, times and fuel for each
 * leg. The first regularLegsNum entries are the route legs, and any alternate legs follow them. A
 * caller sets the legs first and then calls recalculate, which writes running totals into each leg
 * and stores the reserve values that the total time and fuel getters add. The value -1E06 marks an
 * undefined number throughout, and an undefined input makes the results that depend on it
 * undefined.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.activities.route.RouteEditItem;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.TextJoiner;
import gps.ils.vor.glasscockpit.tools.ListUtils;

public class RouteCalculator
{
    /**
     * Wind modes for recalculate; any value other than the two below is handled like USE_ALL_LEGS
     * by the switch default.
     */
    public static final int USE_ALL_LEGS = 0;
    public static final int USE_UNDEFINED_LEGS = 1;
    public static final int GLOBAL_WIND_NOT_USED = 2;

    /**
     * Ends each encoded leg; loadLegs splits on it as the regex class "[|]" because a bare | is a
     * regex operator.
     */
    public static final String LEG_SPLITTER = "|";

    private ArrayList<NavLegData> legs;
    /**
     * Count of route legs at the front of legs; entries past it are alternate legs added by
     * addLegTo.
     */
    private int regularLegsNum;
    /**
     * Reserve values stored by recalculate: the _h fields are hours and the _fuel fields are fuel
     * amounts, where fuel equals hours times the burn rate.
     */
    private double routeReserve_h = 0;
    private double finalReserveFuel_h = 0;
    private double extraFuel_h = 0;
    private double finalReserveFuel_fuel = 0;
    private double routeReserve_fuel = 0;
    private double extraFuel_fuel = 0;
    private NavItem altnAirport1 = null;
    private NavItem altnAirport2 = null;

    public RouteCalculator()
    {
        legs = new ArrayList<NavLegData>();
        regularLegsNum = 0;
    }

    /**
     *
     * @param bearing - single leg bearing
     * @param dist - single leg distance
     * @param wind_dir - single leg wind direction
     * @param wind_kmh - single leg wind speed in km/hr
     * @param lat - leg end latitude
     * @param lon - leg end longitude
     */
    public static String encodeLeg(double bearing, double dist, double declination, double wind_dir, double wind_kmh, double lat, double lon)
    {
        // Seven ";"-separated fields in the order loadLegs reads them; fir is not encoded, so a
        // string round trip loses it.
        return bearing + ";" + dist + ";" + declination + ";" + wind_dir + ";" + wind_kmh + ";" + lat + ";" + lon + LEG_SPLITTER;
    }

    public static NavLegData createLeg(double latitudeFrom, double longitudeFrom, double latitudeTo, double longitudeTo, double declination, double wind_dir, double wind_kmh, String fir)
    {
        // The distance is divided by 1000 to give distance_km. The leg's stored position is its
        // end point, so the next leg can start from it.
        double dist = UnitConverter.calculateDistance(latitudeFrom, longitudeFrom, latitudeTo, longitudeTo) / 1000d;
        double bearingTo  = UnitConverter.normalizeAngle360(UnitConverter.calculateBearing(latitudeFrom, longitudeFrom, latitudeTo, longitudeTo));

        NavLegData leg = new NavLegData();
        leg.bearing = bearingTo;
        leg.distance_km = dist;
        leg.declination = declination;
        leg.windDir_true = wind_dir;
        leg.windSpeed_kmh = wind_kmh;
        leg.fir = fir;
        leg.latitude = latitudeTo;
        leg.longitude = longitudeTo;

        return leg;
    }

    /**
     *
     * @param trueHeading_out						- receives the true heading, or -1E06 if it cannot be calculated
     * @return groundspeed or -1E06 if cannot be calculated
     */
    public static double groundSpeed(double airspeed, double course, double windSpeed, double windDir, double[] trueHeading_out)
    {
        // Without airspeed or course nothing can be solved, and trueHeading_out is left untouched.
        if ((airspeed == -1E06)
                || (course == -1E06))
            return -1E06;
        else
        {
            // With undefined wind the airspeed is returned and trueHeading_out is not written, so
            // a caller's new array keeps 0.0.
            if( (windSpeed == -1E06 )
            || (windDir == -1E06))
                return airspeed;	//	no wind update

            double windSrc = windDir + 180d;
            if(windSrc >= 360d)
                windSrc -= 360d;

            // Wind triangle: temp1 is the sine of the wind correction angle. Example: airspeed
            // 200, course 90, windSpeed 20, windDir 0 gives windSrc 180 and sin(-90)*20/200 =
            // -0.1, so the heading is 90 + asin(-0.1) ≈ 84.26 and the result is 200*cos(-5.74°) +
            // 20*cos(-90°) ≈ 199.0.
            double temp1 = course -  windSrc;
            temp1 = windSpeed * Math.sin( Math.toRadians(temp1) ) / airspeed;

            double trueHeading;
            // A magnitude of 1 or more means the crosswind part exceeds the airspeed, so no
            // heading exists and both outputs become -1E06.
            if( (temp1 <= -1d) || (temp1 >= 1d) )
                trueHeading = -1E06;
            else
            {
                trueHeading = UnitConverter.normalizeAngle360(course + Math.toDegrees(Math.asin(temp1)));
                if(trueHeading >= 360d)
                    trueHeading = 0d;
            }

            if(trueHeading == -1E06)
            {
                if(trueHeading_out != null)
                    trueHeading_out[0] = -1E06;
                return -1E06;
            }
            if(trueHeading_out != null)
                trueHeading_out[0] = trueHeading;
            return airspeed * Math.cos( Math.toRadians(trueHeading - course) )
                    + windSpeed * Math.cos( Math.toRadians( course -  windSrc) );
        }
    }

    public final void addLegTo(NavItem airport)
    {
        // The new leg starts at the end of the current last leg, so a second alternate starts
        // where the first one ends; alternate legs carry no wind and an empty fir.
        if(legs.isEmpty())
            return;
        NavLegData lastLeg = ListUtils.getFromEnd(legs, 1);
        NavLegData alternateLeg = createLeg(lastLeg.latitude,
                lastLeg.longitude,
                airport.latitude,
                airport.longitude,
                airport.getMagVariation(),
                -1E06,
                -1E06,
                "");
        legs.add(alternateLeg);
    }

    /**
     * Recalculates ground speed, times and fuel of all legs.
     */
    public final void recalculate(int wind_mode, double windDir_global, double windSpeed_global,
            double fuelBurn_lHr,
            double finalReserveFuel_h,
            double aiPlaneSpeed_kmh,
            double extraFuel_fuel,
            double routeReserve_h)
    {
        // Undefined reserve times and extra fuel count as 0 in the sums below.
        this.finalReserveFuel_h = finalReserveFuel_h;
        if(finalReserveFuel_h == -1E06)
            this.finalReserveFuel_h = 0;
        this.routeReserve_h = routeReserve_h;
        if(routeReserve_h == -1E06)
            this.routeReserve_h = 0;
        this.extraFuel_fuel = extraFuel_fuel;
        if(extraFuel_fuel == -1E06)
            this.extraFuel_fuel = 0;

        if(fuelBurn_lHr != -1E06)
        {
            // Example: 0.5 h final reserve at 30 l/h is 15; extra fuel is given as an amount and
            // converted back, so 12 at 30 l/h is 0.4 h.
            this.finalReserveFuel_fuel = this.finalReserveFuel_h * fuelBurn_lHr;
            this.routeReserve_fuel = this.routeReserve_h * fuelBurn_lHr;
            if(fuelBurn_lHr > 0)
                extraFuel_h = this.extraFuel_fuel / fuelBurn_lHr;
            else
                extraFuel_h = 0;
        }
        else
        {
            this.finalReserveFuel_fuel = 0;
            this.routeReserve_fuel = 0;
            this.extraFuel_h = 0;
        }

        int legsNum = legs.size();
        double totalDistance_km = 0;
        double totalTime_h = 0;
        // Covers every leg, alternates included, so the running totals continue through the
        // alternate legs.
        for(int index = 0; index < legsNum; index++)
        {
            NavLegData leg = legs.get(index);
            totalDistance_km += leg.distance_km;

            //	global wind direction, converted to true when directions are magnetic
            double globalDir = windDir_global;
            if((globalDir != -1E06) && UnitConverter.isDirMagnetic)
            {
                globalDir = UnitConverter.normalizeBearing(globalDir + leg.declination);
            }

            double temp1;	//	wind direction
            double temp2;	//	wind speed
            switch(wind_mode)
            {
                // A leg's own wind is used only if both its direction and its speed are defined;
                // otherwise both come from the global wind.
                case USE_UNDEFINED_LEGS:
                    temp1 = leg.windDir_true;
                    if(temp1 == -1E06)
                    {
                        temp1 = globalDir;
                        temp2 = windSpeed_global;
                    }
                    else
                    {
                        temp2 = leg.windSpeed_kmh;
                        if(temp2 == -1E06)
                        {
                            temp2 = windSpeed_global;
                            temp1 = globalDir;
                        }
                    }
                    break;
                // Legs without their own wind get no wind correction, because groundSpeed then
                // returns the airspeed.
                case GLOBAL_WIND_NOT_USED:
                    temp1 = leg.windDir_true;
                    temp2 = leg.windSpeed_kmh;
                    break;
                default:	//	USE_ALL_LEGS
                    temp1 = globalDir;
                    temp2 = windSpeed_global;
            }

            double [] trueHeading = new double[1];
            leg.gs_kmh = groundSpeed(aiPlaneSpeed_kmh, leg.bearing, temp2, temp1, trueHeading);
            // Once any leg's time is undefined, totalTime_h stays -1E06, so every later leg also
            // gets undefined EET, heading and fuel.
            if( (leg.gs_kmh == -1E06) || (totalTime_h == -1E06))
            {
                leg.legEET_h = -1E06;
                leg.heading_true = -1E06;
                totalTime_h = -1E06;
            }
            else
            {
                // Example: 150 km at a ground speed of 200 km/h gives 0.75 h.
                leg.legEET_h = leg.distance_km / leg.gs_kmh;
                totalTime_h += leg.legEET_h;
                if(trueHeading[0] != -1E06)
                    leg.heading_true = trueHeading[0];
                else
                    leg.heading_true = -1E06;
            }
            leg.totalEET_h = totalTime_h;
            leg.totalDistance_km = totalDistance_km;
            double totalFuel;
            // Leg fuel and cumulative fuel are both burn rate times hours, for example 0.75 h at
            // 30 l/h gives 22.5.
            if( (totalTime_h != -1E06) && (fuelBurn_lHr != -1E06) )
            {
                if(leg.legEET_h == -1E06)
                    leg.legFuel = -1E06;
                else
                    leg.legFuel = leg.legEET_h * fuelBurn_lHr;
                totalFuel = totalTime_h * fuelBurn_lHr;
            }
            else
            {
                leg.legFuel = -1E06;
                totalFuel = -1E06;
            }
            leg.totalFuel = totalFuel;

            // A heading of exactly 0, which includes the no-wind case where groundSpeed left the
            // array at 0.0, is replaced by the leg bearing.
            if(leg.heading_true == 0)
                leg.heading_true = leg.bearing;
        }
    }

    /**
	 *
	 * @param randomList	- ArrayList of RouteEditItem
	 * @param wptsNum		- number of waypoints used from the start of randomList
	 */
    public final void setRouteLegs(ArrayList randomList, int wptsNum)
    {
        // Any earlier legs, including alternate legs, are discarded; fewer than 2 waypoints leaves
        // an empty route.
        legs.clear();
        regularLegsNum = 0;
        if(wptsNum < 2)
            return;

        // Leg i runs from item i to item i+1, taking the declination from the start waypoint and
        // the wind and fir from the end waypoint; for example, 4 waypoints give 3 legs.
        for(int index = 0; index < (wptsNum - 1); index++)
        {
            Waypoint waypoint2 = ((RouteEditItem) randomList.get(index)).routeWpt;
            Waypoint waypoint1 = ((RouteEditItem) randomList.get(index + 1)).routeWpt;

            NavLegData leg = createLeg(waypoint2.navItem.latitude,
                    waypoint2.navItem.longitude,
                    waypoint1.navItem.latitude,
                    waypoint1.navItem.longitude,
                    waypoint2.navItem.getMagVariation(),
                    waypoint1.windDir_true,
                    waypoint1.windSpeed_kmh,
                    waypoint1.fir);
            legs.add(leg);
        }
        regularLegsNum = legs.size();
    }

    /**
     *
     * @param randomList	- ArrayList of Waypoint
     */
    public final boolean setRouteLegsFromList(ArrayList randomList)
    {
        legs.clear();
        regularLegsNum = 0;

        // Same leg construction as setRouteLegs, but it reads Waypoint objects directly and uses
        // the whole list, returning false for fewer than 2.
        int wptsNum = randomList.size();
        if(wptsNum < 2)
            return false;

        for(int index = 0; index < (wptsNum - 1); index++)
        {
            Waypoint waypoint2 = (Waypoint) randomList.get(index);
            Waypoint waypoint1 = (Waypoint) randomList.get(index + 1);

            NavLegData leg = createLeg(waypoint2.navItem.latitude,
                    waypoint2.navItem.longitude,
                    waypoint1.navItem.latitude,
                    waypoint1.navItem.longitude,
                    waypoint2.navItem.getMagVariation(),
                    waypoint1.windDir_true,
                    waypoint1.windSpeed_kmh,
                    waypoint1.fir);
            legs.add(leg);
        }
        regularLegsNum = legs.size();

        return true;
    }

    public final String serializeLegs()
    {
        String result = "";
        // Only route legs are written; an empty route yields "".
        for(int index = 0; index < regularLegsNum; index++)
        {
            NavLegData leg = legs.get(index);
            result = TextJoiner.builder(result)
            .append(encodeLeg(leg.bearing,
                    leg.distance_km,
                    leg.declination,
                    leg.windDir_true,
                    leg.windSpeed_kmh,
                    leg.latitude,
                    leg.longitude)
                    ).toString();
        }
        return result;
    }

    /**
     * Gets total route time in hours, optionally including route and final reserve time.
     * @return -1E06 if it cannot be calculated
     */
    public final double getTotalTimeHours(boolean addRouteReserve, boolean addFinalReserve, boolean takeLastLegs)
    {
        NavLegData leg = getLastLeg(takeLastLegs);
        // A total of 0, as well as an undefined one, is reported as -1E06.
        if( (leg == null) || (leg.totalEET_h == 0)
        	|| (leg.totalEET_h == -1E06) )
            return -1E06;

        double totalTime_h = leg.totalEET_h;

        if(addRouteReserve)
            totalTime_h += routeReserve_h;

        if(addFinalReserve)
            totalTime_h += finalReserveFuel_h;
        
        return totalTime_h;
    }
    
    /**
     * Gets total fuel for route, always including routeReserve_fuel.
     * @param addFinalReserve  - adds finalReserveFuel_fuel fuel
     * @param addExtraFuel  - adds extraFuel_fuel fuel
     * @param takeLastLegs - if true then takes fuel from last leg, otherwise from regularLegsNum leg
     * @return -1E06 if total fuel cannot be calculated
     */
    public final double getTotalFuel(boolean addFinalReserve, boolean addExtraFuel, boolean takeLastLegs)
    {
        NavLegData leg = getLastLeg(takeLastLegs);
        if( (leg == null) || (leg.totalFuel == -1E06) )
            return -1E06;
        double totalFuel = leg.totalFuel;
        // The route reserve is added unconditionally; the final reserve and the extra fuel are
        // added on request.
        totalFuel += routeReserve_fuel;
        if(addFinalReserve)
        	totalFuel += finalReserveFuel_fuel;
        if(addExtraFuel)
        	totalFuel += extraFuel_fuel;
        return totalFuel;
    }
    
    public final NavLegData getLastLeg(boolean takeLastLegs)
    {
    	if(legs.isEmpty())
    		return null;
    	try
    	{
    		NavLegData leg;
    		// True takes the very last leg, alternates included; false takes the last route leg.
    		// An index outside the list, such as regularLegsNum of 0, is caught and yields null.
    		if(takeLastLegs)
    			leg = legs.get(legs.size() - 1);
    		else
    			leg = legs.get(regularLegsNum - 1);
    		return leg;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return null;
    	}
    }

    public final NavLegData getLeg(int legNumber)
    {
        try
        {
            // Any index outside the list returns null rather than throwing.
            return legs.get(legNumber);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public final int getRegularLegsNum()
    {
        return regularLegsNum;
    }

    public final boolean hasWindData()
    {
        for(int index = 0, count = legs.size(); index < count; index++)
        {
            NavLegData leg = legs.get(index);
            // A leg counts only when both its direction and its speed are defined, so alternate
            // legs, which have neither, never count.
            if( (leg.windDir_true != -1E06)
            	&& (leg.windSpeed_kmh != -1E06) )
                return true;
        }
        return false;
    }

    public final boolean loadLegs(String buffer)
    {
        legs.clear();
        regularLegsNum = 0;

        // The encoded string ends with a splitter, and String.split drops the trailing empty
        // entry. An empty buffer still yields one empty entry, which fails to parse and returns
        // false.
        String [] splitZero = buffer.split("" + "[" + LEG_SPLITTER + "]");
        for(int index = 0; index < splitZero.length; index++)
        {
            String params = splitZero[index];
            String [] splitOne = params.split("[;]");
            NavLegData leg = new NavLegData();
            try
            {
                leg.bearing = Double.valueOf(splitOne[0]);
                leg.distance_km = Double.valueOf(splitOne[1]);
                leg.declination = Double.valueOf(splitOne[2]);
                leg.windDir_true = Double.valueOf(splitOne[3]);
                leg.windSpeed_kmh = Double.valueOf(splitOne[4]);
                leg.latitude = Double.valueOf(splitOne[5]);
                leg.longitude = Double.valueOf(splitOne[6]);
            }
            catch(Exception e)
            {
                // On a bad entry the method returns with the legs parsed so far still in the list
                // and regularLegsNum left at 0.
                return false;
            }
            legs.add(leg);
        }
        regularLegsNum = legs.size();

        return true;
    }

    public final void setAltnAirports(NavItem altnAirport1, NavItem altnAirport2)
    {
        this.altnAirport1 = altnAirport1;
        this.altnAirport2 = altnAirport2;
        // Removes alternate legs from any earlier call before adding new ones, so repeated calls
        // do not stack legs.
        while(legs.size() > regularLegsNum)
            legs.remove(legs.size() - 1);
        if( (altnAirport1 != null) && altnAirport1.isValid())
            addLegTo(altnAirport1);
        if( (altnAirport2 != null) && altnAirport2.isValid())
            addLegTo(altnAirport2);
    }

    @Override
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer(1024);
        // Lists only route legs, one per line.
        for(int index = 0; index < regularLegsNum; index++)
            buffer.append(legs.get(index).toString() + "\n");
        return buffer.toString();
    }
}
