/*
 * Models a logbook crew member and keeps two active-pilot seats in the default shared preferences
 * under per-seat keys. Seat 1 uses the keys ending in 1, and every other seat number uses the keys
 * ending in 2, in both loadActivePilot and clearActivePilot. Position codes map to display labels
 * and one-letter abbreviations. The labels start as English defaults and are replaced by
 * loadPositionLabels, which should run before positionLabel, positionFromLabel or
 * getPositionOptions so that the labels shown and the labels parsed back agree.
 */
package aircraft;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;

public class Pilot
{
	public static final int VACANT = 0;
	public static final int PIC = 1;
	public static final int CO_PILOT = 2;
	public static final int INSTRUCTOR = 3;
	public static final int DUAL = 4;

	/**
	 * Stays empty and is never reloaded, so VACANT maps to an empty label; the list entry for a
	 * vacant seat uses VACANT_STR_LIST instead.
	 */
	private static final String VACANT_STR = "";
	private static String PIC_STR = "PIC";
	private static String CO_PILOT_STR = "Co-pilot";
	private static String DUAL_STR = "Dual";
	private static String INSTRUCTOR_STR = "Instructor";
	private static String VACANT_STR_LIST = "Vacant";
	private static String PIC_STR_ABR = "PIC";
	private static String CO_PILOT_STR_ABR = "C";
	private static String INSTRUCTOR_STR_ABR = "I";
	private static String DUAL_STR_ABR = "D";

	public long id = -1;
	public String name = "";
	public String surname = "";
	public int position = VACANT;
	public String airportCode = "";
	public String telephone = "";
	public String email = "";
	public String www = "";
	public String address = "";

	/**
	 * Clears identity and position only; airportCode and the contact fields keep their values.
	 */
	public final void reset()
	{
		id = -1;
		name = "";
		surname = "";
		position = VACANT;
	}

	public final String getFullName()
	{
		// Trimming drops the separator when one part is empty, so name "X" with an empty surname
		// gives "X", not "X ".
		return (name + " " + surname).trim();
	}

	public final boolean hasName()
	{
		// Both parts must hold a non-blank character, so a surname made only of spaces makes this
		// false.
		return name.trim().length() != 0 && surname.trim().length() != 0;
	}

	static public boolean loadActivePilot(Pilot activePilot, Context context, int id)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		if (id == 1) {
			activePilot.name = sharedPref.getString("ActivePilotName1", "");
			activePilot.surname = sharedPref.getString("ActivePilotSurname1", "");
			activePilot.position = sharedPref.getInt("ActivePilotFunctin1", 0);
		}
		else {
			activePilot.name = sharedPref.getString("ActivePilotName2", "");
			activePilot.surname = sharedPref.getString("ActivePilotSurname2", "");
			activePilot.position = sharedPref.getInt("ActivePilotFunctin2", 0);
		}
		// The fields are overwritten before this check, so on a false return the caller's object
		// already holds the stored values. The check uses the raw strings, so whitespace-only
		// names pass it.
		if (activePilot.name.isEmpty() ||
			activePilot.surname.isEmpty())
			return false;

		LogbookDatabase logbookDb = new LogbookDatabase();

		if (logbookDb.openAndUpgrade(false) == false)
			return false;

		// True comes back only when both preferences hold a name and the logbook lookup succeeds;
		// once the database is open it is closed on both paths.
		if (logbookDb.findPilotByName(activePilot) == false)
		{
			logbookDb.closeDatabase();
			return false;
		}

		logbookDb.closeDatabase();
		return true;
	}

	// Returns array of strings to display in the list for the given seat,
	// or null when the active pilot's position offers no choice.
	static public String[] getPositionOptions(Pilot activePilot, int seat, boolean withVacantOption)
	{
		if (seat == 1) {
			return new String[] { PIC_STR, INSTRUCTOR_STR };
		}
		else {
			// Only PIC and INSTRUCTOR yield a list for the second seat; any other active position
			// falls through to null.
			if (withVacantOption) {
				if (activePilot.position == Pilot.PIC)
					return new String[] { VACANT_STR_LIST, CO_PILOT_STR };
				else if (activePilot.position == Pilot.INSTRUCTOR)
					return new String[] { VACANT_STR_LIST, DUAL_STR };
			}
			else {
				if (activePilot.position == Pilot.PIC)
					return new String[] { CO_PILOT_STR };
				else if (activePilot.position == Pilot.INSTRUCTOR)
					return new String[] { DUAL_STR };
			}
		}
		return null;
	}

	static public int positionFromLabel(String label)
	{
		// Matching ignores case and uses the labels currently loaded, so "pic" gives PIC. The
		// vacant list label and any unknown text give VACANT, and a null label throws.
		if (label.equalsIgnoreCase(PIC_STR))
			return PIC;
		else if (label.equalsIgnoreCase(CO_PILOT_STR))
			return CO_PILOT;
		else if (label.equalsIgnoreCase(INSTRUCTOR_STR))
			return INSTRUCTOR;
		else if (label.equalsIgnoreCase(DUAL_STR))
			return DUAL;
		else
			return VACANT;
	}

	static public String positionLabel(int position)
	{
		switch (position)
		{
			case PIC: return PIC_STR;
			case CO_PILOT: return CO_PILOT_STR;
			case INSTRUCTOR: return INSTRUCTOR_STR;
			case DUAL: return DUAL_STR;
			default: return "";
		}
	}

	static public String positionAbbreviation(int position)
	{
		switch (position)
		{
			case PIC: return PIC_STR_ABR;
			case CO_PILOT: return CO_PILOT_STR_ABR;
			case INSTRUCTOR: return INSTRUCTOR_STR_ABR;
			case DUAL: return DUAL_STR_ABR;
			default: return "";
		}
	}

	/**
	 * Leaves the abbreviations and VACANT_STR as declared.
	 */
	static public void loadPositionLabels(Context context)
	{
		VACANT_STR_LIST = context.getString(R.string.PilotPosition_Vacant);
		PIC_STR = context.getString(R.string.PilotPosition_PIC);
		CO_PILOT_STR = context.getString(R.string.PilotPosition_CoPilot);
		INSTRUCTOR_STR = context.getString(R.string.PilotPosition_Instructor);
		DUAL_STR = context.getString(R.string.PilotPosition_Dual);
	}

	static public void clearActivePilot(Context context, int id)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor spe = sharedPref.edit();

		if (id == 1) {
			spe.putString("ActivePilotName1", "");
			spe.putString("ActivePilotSurname1", "");
			spe.putInt("ActivePilotFunctin1", Pilot.VACANT);
		}
		else {
			spe.putString("ActivePilotName2", "");
			spe.putString("ActivePilotSurname2", "");
			spe.putInt("ActivePilotFunctin2", Pilot.VACANT);
		}
		// commit writes synchronously, so a loadActivePilot for this seat right afterwards finds
		// empty names and returns false.
		spe.commit();
	}
}
