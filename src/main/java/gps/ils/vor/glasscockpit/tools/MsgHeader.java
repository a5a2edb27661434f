package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;

// Message informations for warnings, infos etc.

public class MsgHeader
{
	/**
	 * Shared counter behind the per-message ids; not synchronized, so ids are unique only when
	 * messages are created on one thread.
	 */
	public static int messageIdCount = 0;
	
	// Message priority limits
	public static final int PRIORITY_MIN = 0;
	/**
	 * Values 11 to 13 are above PRIORITY_MAX but still pass TestPriority; they act as commands to
	 * show at once and clear other messages.
	 */
	public static final int PRIORITY_MAX = 10;
	public static final int PRIORITY_NOW = 11;
	public static final int PRIORITY_NOW_REMOVE_INFORMATION = 12;
	public static final int PRIORITY_NOW_REMOVE_ALL = 13;
	
	public static final int NO_MSG = -1;
	public static final int TAP_INFORMATION = 0;
	public static final int IMPORTANT_INFORMATION = 1;
	public static final int DANGER = 2;
	
	// Priority - MIN is the lowest priority
	public int priority = 5;
	
	// How long message is visible (milliseconds)
	public long duration = 0;
	
	// Information type
	public int infoType = IMPORTANT_INFORMATION;
	
	// Whether a sound is played for the message
	public boolean sound = false;
	
	// Navigation listener
	public onNavigateListener navigateListener = null;
	
	// Duration of messages
	public static long gpsLossDuration = 20 * 1000;
	public static long routeSwitchDuration = 20 * 1000;
	public static long dmeAlertDuration = 20 * 1000;
	public static long airspaceDuration = 20 * 1000;
	public static long alarmClockDuration = 20 * 1000;
	public static long infoWithReminderDuration = 60 * 60 * 1000;
	public static long mapTapObjectDuration = 5 * 1000;

	private int id;
	
	public MsgHeader()
	{
		// Unique message id
		id = messageIdCount++;
	}
	
	/**
	 * Durations are stored as seconds in strings; each one that is missing or not a number falls
	 * back to its default. Example: "30" becomes 30,000 ms.
	 */
	public static void loadPreferences(SharedPreferences pref)
	{
		// Warning durations
		String durStr = "";
		
		try
		{
			durStr = pref.getString("GPSLossDuration", "20");
			gpsLossDuration = Long.valueOf(durStr) * 1000;
		} 
		catch(Exception e)
		{
			gpsLossDuration = 20 * 1000;
		}

		try
		{
			durStr = pref.getString("RouteSwitchDuration", "20");
			routeSwitchDuration = Long.valueOf(durStr) * 1000;
		} 
		catch(Exception e)
		{	
			routeSwitchDuration = 20 * 1000; 
		}
		
		try
		{
			durStr = pref.getString("DMEAlertDuration", "20");
			dmeAlertDuration = Long.valueOf(durStr) * 1000;
		} 
		catch(Exception e)
		{	
			dmeAlertDuration = 20 * 1000; 
		}
		
		try
		{
			durStr = pref.getString("AirspaceDuration", "20");
			airspaceDuration = Long.valueOf(durStr) * 1000;
		} 
		catch(Exception e)
		{	
			airspaceDuration = 20 * 1000; 
		}
		
		try
		{
			durStr = pref.getString("AlarmClockDuration", "20");
			alarmClockDuration = Long.valueOf(durStr) * 1000;
		} 
		catch(Exception e)
		{	
			alarmClockDuration = 20 * 1000; 
		}
		
		try
		{
			durStr = pref.getString("TapMapObjectDuration", "5");
			mapTapObjectDuration = Long.valueOf(durStr) * 1000;
		} 
		catch(Exception e)
		{	
			mapTapObjectDuration = 5 * 1000; 
		}

	}
	
	public int GetID()
	{
		return id;
	}

	// Sets priority and returns true, if priority is legal otherwise sets priority to the default (5)
	public boolean SetPriority(int _priority)
	{
		priority = _priority;
		// An illegal value is replaced with 5 rather than kept, and false reports the replacement.
		if(!TestPriority() )
		{
			priority = 5;
			return false;
		}
		return true;
	}
	
	// Tests legality of a priority
	public boolean TestPriority()
	{
		// The legal range runs up to PRIORITY_NOW_REMOVE_ALL, not PRIORITY_MAX.
		if(priority < PRIORITY_MIN || priority > PRIORITY_NOW_REMOVE_ALL)
			return false;
		return true;
	}

	public interface  onNavigateListener
	{
		void longTapDismissDlg(Context c, int key);
	}
	
}
