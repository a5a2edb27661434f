/*
 * Models a logbook pilot and the rules for pairing the two crew seats. Position codes map to
 * display strings that loadTypes replaces with localized resources, so getPositionFromString and
 * getPositionString match the current language only after it has run. The active pilots for seats
 * 1 and 2 are kept in default shared preferences as name, surname and position; getActivePilot
 * reads them back and then fills the rest from the logbook database through readPilotFromDatabase.
 * The database helpers each open a Logbook, make one call and close it again.
 */
package gps.ils.vor.glasscockpit.data.logbook;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;

public class PilotItem {
    public static final int VACANT = 0;
    public static final int PIC = 1;
    public static final int CO_PILOT = 2;
    public static final int INSTRUCTOR = 3;
    public static final int DUAL = 4;

    /**
     * VACANT_STR is final and empty, while VACANT_STR_LIST is the label shown in selection lists;
     * getPositionString returns "" for VACANT, never this label.
     */
    private static final String VACANT_STR = "";
    private static String VACANT_STR_LIST = "Vacant";
    private static String PIC_STR = "PIC";
    private static String CO_PILOT_STR = "Co-pilot";
    private static String INSTRUCTOR_STR = "Instructor";
    private static String DUAL_STR = "Dual";

    /**
     * loadTypes does not replace the abbreviations, so they stay the same in every language.
     */
    private static String PIC_STR_ABR = "PIC";
    private static String CO_PILOT_STR_ABR = "C";
    private static String INSTRUCTOR_STR_ABR = "I";
    private static String DUAL_STR_ABR = "D";

    public long id = -1;
    public String name = "";
    public String surname = "";
    public int position = 0; // 0 = vacant, 1 = PIC, 2 = Co-pilot, 3 = Instructor, 4 = Dual
    public String airportCode = "";
    public String telephone = "";
    public String email = "";
    public String www = "";
    public String address = "";

    // Validate dual pilots
    public static boolean validatePilots(PilotItem p1, PilotItem p2)
    {
        // A pilot counts as vacant only when both name and surname are empty; one filled part is
        // enough to count as present.
        if (p1.name.isEmpty() && p1.surname.isEmpty()) // Pilot 1 can not be vacant
            return false;
        // Since pilot 1 is known to be named here, a match means the same person sits in both
        // seats; case is ignored, so "jan novak" and "Jan Novak" are rejected.
        if (p1.name.equalsIgnoreCase(p2.name) && p1.surname.equalsIgnoreCase(p2.surname)) // pilots can not be the same
            return false;
        switch (p1.position)
        {
            case PIC: // PIC can only be with co-pilot
                // Example: p1 PIC and p2 with empty names and VACANT gives true; the same empty p2
                // marked CO_PILOT gives false, and a named p2 marked VACANT also gives false.
                if (p2.name.isEmpty() && p2.surname.isEmpty()) // without a second pilot the position must be vacant
                    return p2.position == VACANT;
                else
                    return p2.position == CO_PILOT;
            case INSTRUCTOR: // Instructor can only be with Dual
                // Unlike PIC, an instructor with no named second pilot always fails.
                if (p2.name.isEmpty() && p2.surname.isEmpty())
                    return false;
                return p2.position == DUAL;
            // Any other p1 position, including CO_PILOT and DUAL, fails, so pilot 1 must be PIC or
            // INSTRUCTOR.
            default:
                return false;
        }
    }

    // Check if name/surname are the same or different
    public static boolean checkPilotsName(PilotItem p1, PilotItem p2)
    {
        // True when either part differs, ignoring case, so it is the negation of equals.
        return (!p1.name.equalsIgnoreCase(p2.name) || !p1.surname.equalsIgnoreCase(p2.surname));
    }

    // Check if the positions combination is OK
    public static boolean checkPilotsPosition(PilotItem p1, PilotItem p2)
    {
        // Same pairing table as validatePilots but names are never looked at, so a PIC with a
        // named second pilot marked VACANT passes here and fails there.
        switch (p1.position)
        {
            case PIC: // PIC can only be with co-pilot or vacant
                if (p2.position == VACANT)
                    return true;
                if (p2.position == CO_PILOT)
                    return true;
                else
                    return false;
            case INSTRUCTOR: // Instructor can only be with Dual
                return p2.position == DUAL;
            default:
                return false;
        }
    }

    /**
     * The strings are static and shared by all instances; until this runs, lookups use the English
     * defaults.
     */
    public static void loadTypes(Context context)
    {
        VACANT_STR_LIST = context.getString(R.string.PilotPosition_Vacant);
        PIC_STR = context.getString(R.string.PilotPosition_PIC);
        CO_PILOT_STR = context.getString(R.string.PilotPosition_CoPilot);
        INSTRUCTOR_STR = context.getString(R.string.PilotPosition_Instructor);
        DUAL_STR = context.getString(R.string.PilotPosition_Dual);
    }

    public static int getPositionFromString(String posStr)
    {
        // Matching ignores case against the current strings, so "co-pilot" gives CO_PILOT with the
        // defaults; any unmatched text, including the vacant list label, gives VACANT.
        if (posStr.equalsIgnoreCase(PIC_STR))
            return PIC;
        if (posStr.equalsIgnoreCase(CO_PILOT_STR))
            return CO_PILOT;
        if (posStr.equalsIgnoreCase(INSTRUCTOR_STR))
            return INSTRUCTOR;
        if (posStr.equalsIgnoreCase(DUAL_STR))
            return DUAL;
        return VACANT;
    }

    public static String getPositionString(int pos)
    {
        switch (pos) {
            case PIC: return PIC_STR;
            case CO_PILOT: return CO_PILOT_STR;
            case INSTRUCTOR: return INSTRUCTOR_STR;
            case DUAL: return DUAL_STR;
            default: return "";
        }
    }

    public static String getPositionStringAbbreviation(int pos)
    {
        switch (pos) {
            case PIC: return PIC_STR_ABR;
            case CO_PILOT: return CO_PILOT_STR_ABR;
            case INSTRUCTOR: return INSTRUCTOR_STR_ABR;
            case DUAL: return DUAL_STR_ABR;
            default: return "";
        }
    }

    // Available positions: pilot 1 can be PIC or Instructor,
    // pilot 2 gets the positions pairing with the position of p1, or null
    public static String[] getAvailablePositions(PilotItem p1, int pilotPosition, boolean allowVacant)
    {
        // pilotPosition is the seat number here, not a position code; seat 1 is offered PIC and
        // Instructor whatever p1 holds.
        if (pilotPosition == 1) {
            String[] arr = {PIC_STR, INSTRUCTOR_STR};
            return arr;
        }
        if (allowVacant) {
            switch (p1.position) {
                case PIC:
                    String[] arr1 = {VACANT_STR_LIST, CO_PILOT_STR};
                    return arr1;
                case INSTRUCTOR:
                    String[] arr2 = {VACANT_STR_LIST, DUAL_STR};
                    return arr2;
                // Null is returned when p1 is neither PIC nor INSTRUCTOR, for example when no
                // active pilot is stored and the position is 0, so callers must handle null.
                default:
                    return null;
            }
        }
        else
        {
            switch (p1.position) {
                case PIC:
                    String[] arr1 = {CO_PILOT_STR};
                    return arr1;
                case INSTRUCTOR:
                    String[] arr2 = {DUAL_STR};
                    return arr2;
                default:
                    return null;
            }
        }
    }

    public static String[] getAvailablePositions(int pilot, Context context)
    {
        PilotItem p1 = new PilotItem();
        // The boolean result is ignored: the position from preferences is set before the name
        // check, so it is used even when the stored names are empty.
        getActivePilot(p1, context, 1);
        return getAvailablePositions(p1, pilot, false);
    }

    public static boolean getActivePilot(PilotItem pilot, Context context, int pilotNum)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Any pilotNum other than 1 reads the seat 2 keys.
        if (pilotNum == 1) {
            pilot.name = prefs.getString("ActivePilotName1", "");
            pilot.surname = prefs.getString("ActivePilotSurname1", "");
            // These key names must match those used by setActivePilot and removeActivePilot
            // exactly.
            pilot.position = prefs.getInt("ActivePilotFunctin1", 0);
        }
        else
        {
            pilot.name = prefs.getString("ActivePilotName2", "");
            pilot.surname = prefs.getString("ActivePilotSurname2", "");
            pilot.position = prefs.getInt("ActivePilotFunctin2", 0);
        }
        // When either name part is empty this returns false without touching the database, leaving
        // the values read from preferences in the object.
        if (pilot.name.isEmpty() || pilot.surname.isEmpty())
            return false;
        // Try to read the pilot from database
        return readPilotFromDatabase(pilot);
    }

    public static void removeActivePilot(Context context, int pilotNum)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (pilotNum == 1)
        {
            editor.putString("ActivePilotName1", "");
            editor.putString("ActivePilotSurname1", "");
            editor.putInt("ActivePilotFunctin1", 0);
        }
        else {
            editor.putString("ActivePilotName2", "");
            editor.putString("ActivePilotSurname2", "");
            editor.putInt("ActivePilotFunctin2", 0);
        }
        // commit writes synchronously, so a getActivePilot that follows sees the cleared values.
        editor.commit();
    }

    public static boolean readPilotFromDatabase(PilotItem pilot)
    {
        Logbook logbook = new Logbook();
        // False covers both a database that cannot be opened and a pilot that readPilot does not
        // find; the database is closed in both opened branches.
        if (logbook.open(false)) {
            if (logbook.readPilot(pilot)) {
                logbook.close();
                return true;
            }
            else
            {
                logbook.close();
                return false;
            }
        }
        else
            return false;
    }

    // Store this pilot as active pilot 1 or 2 in preferences
    public void setActivePilot(Context context, int pilotNum) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (pilotNum == 1)
        {
            // Only name, surname and position are stored; the id and contact fields come back from
            // the database when the pilot is read.
            editor.putString("ActivePilotName1", name);
            editor.putString("ActivePilotSurname1", surname);
            editor.putInt("ActivePilotFunctin1", position);
        }
        else {
            editor.putString("ActivePilotName2", name);
            editor.putString("ActivePilotSurname2", surname);
            editor.putInt("ActivePilotFunctin2", position);
        }
        editor.commit();
    }

    // Reset to an empty pilot without database id
    public void Free() {
        // The contact fields airportCode, telephone, email, www and address are left as they are.
        id = -1;
        name = "";
        surname = "";
        position = 0;
    }

    // Compare, if this pilot is equal to another pilot, by name
    public boolean equals(PilotItem another)
    {
        // The parameter is PilotItem, not Object, so this is an overload that calls typed as
        // Object never reach.
        return name.equalsIgnoreCase(another.name) && surname.equalsIgnoreCase(another.surname);
    }

    // Order by surname, then name
    public int compareTo(PilotItem another)
    {
        // Example: "Adams" sorts before "brown" because case is ignored; only a tie on surname
        // falls back to name.
        int cmp = surname.compareToIgnoreCase(another.surname);
        if (cmp != 0)
            return cmp;
        return name.compareToIgnoreCase(another.name);
    }

    public String getWholeName()
    {
        String str = name + " " + surname;
        // trim drops the separating space when one part is empty: name "" with surname "Novak"
        // gives "Novak".
        return str.trim();
    }

    // If pilotID == -1, insert a new pilot, otherwise update the pilot with pilotID
    // returns 1 when the database can't be opened
    public int save(long pilotID)
    {
        int res = 0;
        Logbook logbook = new Logbook();
        if (logbook.open(false)) {
            // -1 inserts through savePilot, any other id updates through updatePilotWithCheck;
            // apart from 1 for an unopened database, the result codes are those of Logbook.
            if (pilotID == -1)
                res = logbook.savePilot(this);
            else
                res = logbook.updatePilotWithCheck(this, pilotID);
            logbook.close();
        }
        else
            res = 1;
        return res;
    }

    // Name and surname must not be blank
    public boolean validate() {
        // Whitespace-only values count as blank, so "  " fails here, whereas validatePilots only
        // checks isEmpty without trimming.
        String nameStr = name.trim();
        if (nameStr.length() == 0)
            return false;
        String surnameStr = surname.trim();
        if (surnameStr.length() == 0)
            return false;
        return true;
    }
}
