/*
 * Holds one pilot's identity and contact data, plus the crew-position codes VACANT to DUAL and
 * their display names. Two active crew slots are kept in the default shared preferences as name,
 * surname and position. GetActivePilot reads a slot and fills the rest from the logbook database,
 * while SetActivePilot and RemoveActivePilot write it. GetAvailablePositions, CheckPilotsPosition
 * and validatePilots encode the allowed pairings: a PIC with no second pilot or a co-pilot, and an
 * instructor with a DUAL pilot. Save inserts or updates the record through Logbook.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class PilotItem
//=============
{
	/**
	 * These codes are stored in mPosition and in the preference position keys.
	 */
	public static final int VACANT = 0;
	public static final int PIC = 1;
	public static final int CO_PILOT = 2;
	public static final int INSTRUCTOR = 3;
	public static final int DUAL = 4;

	private static final String VACANT_STR = "";

	/**
	 * Static and shared by all items; the English defaults are used until ReadTypes replaces them
	 * with localized strings.
	 */
	private static String VACANT_STR_LIST = "Vacant";
	private static String PIC_STR = "PIC";
	private static String CO_PILOT_STR = "Co-pilot";
	private static String INSTRUCTOR_STR = "Instructor";
	private static String DUAL_STR = "Dual";
	/**
	 * Abbreviations are never localized; ReadTypes leaves them unchanged.
	 */
	private static String PIC_STR_ABR = "PIC";
	private static String CO_PILOT_STR_ABR = "C";
	private static String INSTRUCTOR_STR_ABR = "I";
	private static String DUAL_STR_ABR = "D";

	/**
	 * -1 is the default before an id is assigned and matches the add case of Save.
	 */
	public long mID = -1;
	public String mName = "";
	public String mSurname = "";
	public int mPosition = 0;
	public String mAirportCode = "";
	public String mTelephone = "";
	public String mEmail = "";
	public String mWww = "";
	public String mAddress = "";
	
	// For PilotsView purposes
	public int mSelected = 0;
	
	public void Free()
	//-----------------
	{
		// Only identity and position are reset; telephone, email and the other contact fields keep
		// their values.
		mID = -1;
		mName = "";
		mSurname = "";
		mPosition = 0;
	}
	//----------------------------------------------
	public String getWholeName()
	//----------------------------------------------
	{
		// trim drops the joining space when one part is empty, so "Ann" and "" give "Ann".
		return (mName + " " + mSurname).trim();
	}
	//----------------------------------------------
	public static void ReadTypes(Context context)
	//----------------------------------------------
	{
		VACANT_STR_LIST = context.getString(R.string.PilotPosition_Vacant);
		PIC_STR = context.getString(R.string.PilotPosition_PIC);
		CO_PILOT_STR = context.getString(R.string.PilotPosition_CoPilot);
		INSTRUCTOR_STR = context.getString(R.string.PilotPosition_Instructor);
		DUAL_STR = context.getString(R.string.PilotPosition_Dual);
	}
	//----------------------------------------------
	public static String GetPositionString(int function)
	//----------------------------------------------
	{
		String name = "";
		
		switch (function)
		{
			case VACANT:
				// VACANT shows as an empty string here, unlike the "Vacant" label used in
				// selection lists; unknown codes also give "".
				name = "";
				break;

			case PIC:
				name = PIC_STR;
				break;

			case CO_PILOT:
				name = CO_PILOT_STR;
				break;

			case INSTRUCTOR:
				name = INSTRUCTOR_STR;
				break;

			case DUAL:
				name = DUAL_STR;
				break;
		}

		return name;
	}
	//----------------------------------------------
	public static String GetPositionStringAbbreviation(int function)
	//----------------------------------------------
	{
		String name = "";
		
		switch (function)
		{
			case VACANT:
				name = "";
				break;

			case PIC:
				name = PIC_STR_ABR;
				break;

			case CO_PILOT:
				name = CO_PILOT_STR_ABR;
				break;

			case INSTRUCTOR:
				name = INSTRUCTOR_STR_ABR;
				break;

			case DUAL:
				name = DUAL_STR_ABR;
				break;
		}

		return name;
	}
    //----------------------------------------------
	public static int GetPositionFromString(String function)
	//----------------------------------------------
	{
		// Matching uses the current, possibly localized, labels ignoring case, so input must come
		// from the same labels. Anything else, including the Vacant label, maps to VACANT.
		if (function.equalsIgnoreCase(PIC_STR))
			return PIC;

		if (function.equalsIgnoreCase(CO_PILOT_STR))
			return CO_PILOT;

		if (function.equalsIgnoreCase(INSTRUCTOR_STR))
			return INSTRUCTOR;

		if (function.equalsIgnoreCase(DUAL_STR))
			return DUAL;

		return VACANT;
	}
	//----------------------------------------------
	public static String[] GetAvailablePositions(PilotItem pi1, int order, boolean moreChoices)
	//----------------------------------------------
	// Can return null when no other position available
	{
		String[] positions = null;

		// Order 1 is the first seat and always offers PIC or Instructor. pi1 is read only for
		// other orders, which all count as the second seat.
		if (order == 1)
		{
			positions = new String[2];
			positions[0] = PIC_STR;
			positions[1] = INSTRUCTOR_STR;
		}
		else
		{
			if (moreChoices)
			{
				// With moreChoices the second seat may also stay Vacant. First-seat positions
				// other than PIC and Instructor leave positions null.
				switch (pi1.mPosition)
				{
					case CO_PILOT:
						break;

					case PIC:
						positions = new String[2];
						positions[0] = VACANT_STR_LIST;
						positions[1] = CO_PILOT_STR;
						break;

					case INSTRUCTOR:
						positions = new String[2];
						positions[0] = VACANT_STR_LIST;
						positions[1] = DUAL_STR;
						break;

					case DUAL:
						break;
				}
			}
			else
			{
				switch (pi1.mPosition)
				{
					case CO_PILOT:
						break;

					case PIC:
						positions = new String[1];
						positions[0] = CO_PILOT_STR;
						break;

					case INSTRUCTOR:
						positions = new String[1];
						positions[0] = DUAL_STR;
						break;

					case DUAL:
						break;
				}
			}
		}

		return positions;
	}
	//----------------------------------------------
	public static String[] GetAvailablePositions(int order, Context context)
	// Read the first pilot from shared preferences and return available positions for the given order
	//----------------------------------------------
	{
		PilotItem pi1 = new PilotItem();

		// The boolean result is ignored, so the position read from preferences is used even when
		// the database lookup fails.
		GetActivePilot(pi1, context, 1);

		return GetAvailablePositions(pi1, order, false);
	}
	//----------------------------------------------
	public static boolean GetActivePilot(PilotItem pi, Context context, int order)
	//----------------------------------------------
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Order 1 selects the keys ending in 1; any other value uses the slot-2 keys.
		if (order == 1)
		{
			pi.mName = prefs.getString("ActivePilotName1", "");
			pi.mSurname = prefs.getString("ActivePilotSurname1", "");
			pi.mPosition = prefs.getInt("ActivePilotFunctin1", PilotItem.VACANT);
		}
		else
		{
			pi.mName = prefs.getString("ActivePilotName2", "");
			pi.mSurname = prefs.getString("ActivePilotSurname2", "");
			pi.mPosition = prefs.getInt("ActivePilotFunctin2", PilotItem.VACANT);
		}

		// Name, surname and position have already been copied into pi when this returns false.
		if (pi.mName.isEmpty() || pi.mSurname.isEmpty())
			return false;

		return readPilotFromDatabase(pi);
	}
	//----------------------------------------------
	public static boolean readPilotFromDatabase(PilotItem pi)
	//----------------------------------------------
	// Read pilot from database
	{
		Logbook lb = new Logbook();
		if (lb.Open(false))
		{
			// The logbook is closed on both outcomes; a failed Open returns false without a close.
			if (lb.readPilot(pi))
			{
				lb.Close();
				return true;
			}
			else
			{
				lb.Close();
				return false;
			}
		}

		return false;
	}
	//----------------------------------------------
	public void SetActivePilot(Context context, int order)
	//----------------------------------------------
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Only name, surname and position are persisted; the other fields are reloaded from the
		// database by GetActivePilot.
		if (order == 1)
		{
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
		
		// commit writes synchronously, and its success result is ignored.
		editor.commit();
	}
	//----------------------------------------------
	public static void RemoveActivePilot(Context context, int order)
	//----------------------------------------------
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		if (order == 1)
		{
			// Blank names make a later GetActivePilot for this slot return false.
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

		editor.commit();
	}    
	//----------------------------------------------
	public static boolean CheckPilotsName(PilotItem pi1, PilotItem pi2)
	//----------------------------------------------
	// true when names differ
	{
		// The comparison ignores case, so "ann smith" and "Ann Smith" count as the same pilot.
		if (!pi1.mName.equalsIgnoreCase(pi2.mName) || !pi1.mSurname.equalsIgnoreCase(pi2.mSurname))
			return true;
		else
			return false;
	}
	//----------------------------------------------
	public static boolean CheckPilotsPosition(PilotItem pi1, PilotItem pi2) 
	//----------------------------------------------
	// return true when end with success
	{
		switch (pi1.mPosition) 
		{
			case PIC:
				// Every inner branch returns, so the PIC case never falls through into INSTRUCTOR.
				switch (pi2.mPosition)
				{
				case VACANT:
					return true;

				case CO_PILOT:
					return true;

				default:
					return false;

				}

			case INSTRUCTOR:
				switch (pi2.mPosition)
				{
				case DUAL:
					return true;

				default:
					return false;
				}

			default:
				return false;
		}
	}
	//-------------------------------------------------------
	public int Save(long idToUpdate)
	// Save pilot to database, idToUpdate = -1 means add new pilot else update existing one
	//-------------------------------------------------------
	{
		Logbook logBook = new Logbook();	
		// Returns 1 when the logbook cannot be opened; otherwise it returns the logbook's code,
		// and PilotEdit treats only 0 as success.
		if (!logBook.Open(false))
			return  1;		
		
		int result;
		
		if (idToUpdate == -1)
			result = logBook.SavePilot(this);
		else
			result = logBook.UpdatePilotWithCheck(this, idToUpdate);
			
		logBook.Close();

		return result;
	}
	//-------------------------------------------------------
	public boolean Validate()
	//-------------------------------------------------------
	{
		// Whitespace-only names fail as well as empty ones.
		if (mName.trim().length() == 0)
			return false;
		
		if (mSurname.trim().length() == 0)
			return false;
		
		return true;
	}
	//-------------------------------------------------------
	public static boolean validatePilots(PilotItem pilot1, PilotItem pilot2)
	// Validates names and positions for pilot1 and pilot2 
	//-------------------------------------------------------
	{
		// check invalid names
		if (pilot1.mName.isEmpty() && pilot1.mSurname.isEmpty())
			return false;
		
		// pilot1 is rejected only when both name parts are empty. Two pilots with the same name,
		// ignoring case, are also rejected.
		if (pilot1.mName.equalsIgnoreCase(pilot2.mName) && pilot1.mSurname.equalsIgnoreCase(pilot2.mSurname))
			return false;
		
		switch (pilot1.mPosition)
		{
			case PilotItem.INSTRUCTOR:
				if ((pilot2.mName.isEmpty() && pilot2.mSurname.isEmpty()) || pilot2.mPosition != PilotItem.DUAL)
					return false;
				break;
				
			case PilotItem.PIC:
				// For example, a PIC with an unnamed second pilot whose position is CO_PILOT
				// fails; that position must be VACANT.
				if (pilot2.mName.isEmpty() && pilot2.mSurname.isEmpty())
				{
					if (pilot2.mPosition != PilotItem.VACANT)
						return false;
				}
				else
				{
					if (pilot2.mPosition != PilotItem.CO_PILOT)
						return false;
				}
				break;

			// Any pilot1 position other than PIC or INSTRUCTOR is never valid.
			default:
				return false;
		}

		return true;
	}
}
