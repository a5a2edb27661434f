/*
 * Holds a pilot record with its crew position, maps position codes to display strings and
 * abbreviations, and keeps the occupants of two seats in the default SharedPreferences. Seat 1
 * uses the keys ending in "1"; any other seat number uses those ending in "2". GetActivePilot
 * reads name, surname and position from those keys and then completes the record from the Logbook
 * through readPilotFromDatabase, while SetActivePilot and RemoveActivePilot write the same keys.
 * The position strings are static and shared, and ReadTypes overwrites the English defaults with
 * localized resources, so string matching and the offered choices depend on whether it has run.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;

public class PilotItem {

    /**
     * Free resets this to -1; Save separately treats a pilotID argument of -1 as a new record to
     * insert rather than update.
     */
    public long mID = -1;
    public String mName = "";
    public String mSurname = "";
    /**
     * Holds one of the position codes below; a new item starts at 0, which is VACANT.
     */
    public int mPosition;
    public String mAirportCode = "";
    public String mTelephone = "";
    public String mEmail = "";
    public String mWww = "";
    public String mAddress = "";

    public int mSelected = 0;

    /**
     * Position codes stored in mPosition and in the "ActivePilotFunctin" preferences, where VACANT
     * is also the default when nothing is stored.
     */
    public static final int PIC = 1;
    public static final int CO_PILOT = 2;
    public static final int INSTRUCTOR = 3;
    public static final int DUAL = 4;
    public static final int VACANT = 0;

    /**
     * Final, and returned by both lookups for VACANT or any unknown code, while VACANT_STR_LIST is
     * the localizable label for the vacant choice in GetAvailablePositions.
     */
    private static final String VACANT_STR = "";
    private static String VACANT_STR_LIST = "Vacant";
    private static String PIC_STR = "PIC";
    private static String CO_PILOT_STR = "Co-pilot";
    private static String INSTRUCTOR_STR = "Instructor";
    private static String DUAL_STR = "Dual";
    /**
     * Abbreviations are never replaced by ReadTypes, so they stay the same in every locale.
     */
    private static String PIC_STR_ABR = "PIC";
    private static String CO_PILOT_STR_ABR = "C";
    private static String INSTRUCTOR_STR_ABR = "I";
    private static String DUAL_STR_ABR = "D";

    static public void ReadTypes( Context context )
    {
        // Only the full names are localized here; VACANT_STR and the abbreviations are left
        // unchanged.
        VACANT_STR_LIST = context.getString( R.string.PilotPosition_Vacant );
        PIC_STR = context.getString( R.string.PilotPosition_PIC );
        CO_PILOT_STR = context.getString( R.string.PilotPosition_CoPilot );
        INSTRUCTOR_STR = context.getString( R.string.PilotPosition_Instructor );
        DUAL_STR = context.getString( R.string.PilotPosition_Dual );
    }

    /**
     * Compares case-insensitively against the current strings, e.g. "co-pilot" gives CO_PILOT with
     * the defaults; the vacant label and any unmatched text give VACANT, and a null text throws.
     */
    static public int GetPositionFromString( String text )
    {
        if ( text.equalsIgnoreCase( PIC_STR ) )
            return PIC;
        else if ( text.equalsIgnoreCase( CO_PILOT_STR ) )
            return CO_PILOT;
        else if ( text.equalsIgnoreCase( INSTRUCTOR_STR ) )
            return INSTRUCTOR;
        else if ( text.equalsIgnoreCase( DUAL_STR ) )
            return DUAL;
        return VACANT;
    }

    /**
     * Clears only identity and position; contact fields such as mEmail keep their values.
     */
    public void Free()
    {
        mID = -1;
        mName = "";
        mSurname = "";
        mPosition = VACANT;
    }

    static public String GetPositionString( int position )
    {
        // Unknown codes fall through the switch, e.g. 7 returns VACANT_STR.
        switch ( position )
        {
            case PIC:
                return PIC_STR;
            case CO_PILOT:
                return CO_PILOT_STR;
            case INSTRUCTOR:
                return INSTRUCTOR_STR;
            case DUAL:
                return DUAL_STR;
        }
        return VACANT_STR;
    }

    static public String GetPositionStringAbbreviation(int position )
    {
        // For example CO_PILOT gives "C" and INSTRUCTOR gives "I"; VACANT and unknown codes fall
        // through to VACANT_STR.
        switch ( position )
        {
            case PIC:
                return PIC_STR_ABR;
            case CO_PILOT:
                return CO_PILOT_STR_ABR;
            case INSTRUCTOR:
                return INSTRUCTOR_STR_ABR;
            case DUAL:
                return DUAL_STR_ABR;
        }
        return VACANT_STR;
    }

    public static boolean GetActivePilot(PilotItem pilotItem, Context context, int seat )
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );
        // The preference values are written into pilotItem before any check, so the item is filled
        // even when false is returned.
        if ( seat == 1 ) {
            pilotItem.mName = sharedPreferences.getString("ActivePilotName1", "");
            pilotItem.mSurname = sharedPreferences.getString("ActivePilotSurname1", "");
            pilotItem.mPosition = sharedPreferences.getInt("ActivePilotFunctin1", VACANT );
        }
        else {
            pilotItem.mName = sharedPreferences.getString("ActivePilotName2", "");
            pilotItem.mSurname = sharedPreferences.getString("ActivePilotSurname2", "");
            pilotItem.mPosition = sharedPreferences.getInt("ActivePilotFunctin2", VACANT );
        }
        // Skips the logbook when either name part is missing, returning false; otherwise the
        // result is whether the logbook read succeeded.
        if ( pilotItem.mName.isEmpty() || pilotItem.mSurname.isEmpty() )
            return false;
        return readPilotFromDatabase( pilotItem );
    }

    public static boolean CheckPilotsName(PilotItem pilot1, PilotItem pilot2 )
    {
        // True when the two differ in name or surname ignoring case, so "A B" against "a b" gives
        // false.
        return !pilot1.mName.equalsIgnoreCase(pilot2.mName ) || !pilot1.mSurname.equalsIgnoreCase(pilot2.mSurname );
    }

    public static boolean CheckPilotsPosition(PilotItem pilot1, PilotItem pilot2 )
    {
        // Allowed pairs are PIC with VACANT or CO_PILOT, and INSTRUCTOR with DUAL; any other first
        // position gives false.
        switch ( pilot1.mPosition )
        {
            case PIC:
                return pilot2.mPosition == VACANT || pilot2.mPosition == CO_PILOT;
            case INSTRUCTOR:
                return pilot2.mPosition == DUAL;
        }
        return false;
    }

    static public String[] GetAvailablePositions( int seat, Context context ) {
        // Loads the seat 1 occupant despite the variable name, and ignores whether the logbook
        // read succeeded, since only the stored position matters for the choices.
        PilotItem pilot2 = new PilotItem();
        PilotItem.GetActivePilot(pilot2, context, 1);
        return PilotItem.GetAvailablePositions( pilot2, seat, false );
    }

    static public String[] GetAvailablePositions(PilotItem pilot1, int seat1, boolean pilot2isVacant )
    {
        // Seat 1 always offers PIC or Instructor; for the other seat the choices follow the first
        // pilot's position, and null comes back when that is neither PIC nor INSTRUCTOR.
        if ( seat1 == 1 )
            return new String[]{PIC_STR, INSTRUCTOR_STR};
        if ( pilot2isVacant ) {
            switch (pilot1.mPosition) {
                case PIC:
                    return new String[]{VACANT_STR_LIST, CO_PILOT_STR};
                case INSTRUCTOR:
                    return new String[]{VACANT_STR_LIST, DUAL_STR};
            }
        }
        else
        {
            switch (pilot1.mPosition) {
                case PIC:
                    return new String[]{CO_PILOT_STR};
                case INSTRUCTOR:
                    return new String[]{DUAL_STR};
            }
        }
        return null;
    }

    static public boolean validatePilots( PilotItem pilot1, PilotItem pilot2 )
    {
        // Seat 1 needs at least one name part, and the same name and surname ignoring case in both
        // seats is rejected.
        if ( pilot1.mName.isEmpty() && pilot1.mSurname.isEmpty() )
            return false;
        if ( pilot1.mName.equalsIgnoreCase( pilot2.mName ) && pilot1.mSurname.equalsIgnoreCase( pilot2.mSurname ) )
            return false;
        switch ( pilot1.mPosition )
        {
            case PIC:
                // A PIC flying alone is valid only if the empty second seat is VACANT; with
                // someone there the second pilot must be CO_PILOT, while an instructor always
                // needs an occupied seat with DUAL.
                if ( pilot2.mName.isEmpty() && pilot2.mSurname.isEmpty() )    // Only one seat occupied
                    return pilot2.mPosition == VACANT;
                return pilot2.mPosition == CO_PILOT;
            case INSTRUCTOR:
                if ( pilot2.mName.isEmpty() && pilot2.mSurname.isEmpty() )    // nobody there
                    return false;
                return pilot2.mPosition == DUAL;
        }
        return false;
    }

    static public void RemoveActivePilot(Context context, int seat )
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );

        // Clear active pilot
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ( seat == 1 ) {
            editor.putString("ActivePilotName1", "");
            editor.putString("ActivePilotSurname1", "");
            editor.putInt("ActivePilotFunctin1", VACANT);
        }
        else
        {
            editor.putString("ActivePilotName2", "");
            editor.putString("ActivePilotSurname2", "");
            editor.putInt("ActivePilotFunctin2", VACANT);
        }
        // commit writes synchronously, so a following GetActivePilot already sees the cleared
        // seat.
        editor.commit();
    }

    public int Save(long pilotID)    // return 1 - cannot access the logbook, otherwise the logbook's result
    {
        Logbook logbook = new Logbook();
        if ( !logbook.Open( false ) )
            return 1;
        int Result;
        // A pilotID of -1 inserts this record, any other value updates the record with that ID;
        // the logbook is closed before either result is returned.
        if ( pilotID == -1 )
            Result = logbook.SavePilot( this );
        else
            Result = logbook.UpdatePilotWithCheck( this, pilotID );
        logbook.Close();
        return Result;
    }

    public void SetActivePilot(Context context, int seat )
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );

        // Write active pilot
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ( seat == 1 ) {
            // Only name, surname and position are kept; GetActivePilot restores the other fields
            // from the logbook.
            editor.putString("ActivePilotName1", mName);
            editor.putString("ActivePilotSurname1", mSurname);
            editor.putInt("ActivePilotFunctin1", mPosition);
        }
        else
        {
            editor.putString("ActivePilotName2", mName);
            editor.putString("ActivePilotSurname2", mSurname);
            editor.putInt("ActivePilotFunctin2", mPosition);
        }
        editor.commit();
    }

    static public boolean readPilotFromDatabase(PilotItem pilotDst )    // false - pilot not read from the logbook
    {
        Logbook logbook = new Logbook();
        // readPilot fills pilotDst; the logbook is closed after either outcome of the read, and
        // when Open fails there is nothing to close.
        if ( logbook.Open( false ) )
            if ( logbook.readPilot( pilotDst ) ) {
                logbook.Close();
                return true;
            }
            else
            {
                logbook.Close();
            }
        return false;
    }

    public String getWholeName()
    {
        // Trimming drops the separator when one part is empty, e.g. "" and "X" give "X".
        return (mName + " " + mSurname).trim();
    }

    public boolean Validate()
    {
        // Requires both parts to be non-blank after trimming, stricter than validatePilots, which
        // accepts either part alone.
        return mName.trim().length()!=0 && mSurname.trim().length()!=0;
    }
}
