/*
 * Holds switches for which navigation object kinds and flight-rule categories a search includes;
 * SetAllItemTypeOn enables every kind except hp and clears the forced user-defined filter and its
 * string.
 */
package gps.ils.vor.glasscockpit;

class DatabaseObjectsFilter
	{
	boolean ils;
	boolean vor;
	boolean fix;
	boolean loc;
	boolean ndb;
	boolean wpt;
	boolean twpt;
	boolean rwy;
	boolean apt;
	boolean obst;
	boolean mb;
	boolean hp;
	
	boolean forcedUserDefined;
	String forcedString;
	
	boolean ifr;
	boolean vfr;
	boolean notSpecified;

	public void SetAllItemTypeOn()
		{
		ils = true;
		vor = true;
		fix = true;
		loc = true;
		ndb = true;
		wpt = true;
		twpt = true;
		rwy = true;
		apt = true;
		obst = true;
		mb = true;
		hp = false;
		forcedUserDefined = false;
		forcedString = "";
		
		ifr = true;
		vfr = true;
		notSpecified = true;
		}
	}
