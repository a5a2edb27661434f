/*
 * Holds a flight route as a list of waypoints read from the app database, tracks which waypoint is
 * active, and keeps the navigation state (not active, active, paused) in default SharedPreferences
 * so it survives a restart. The constructor restores name, path, status and active index from
 * preferences and reloads the waypoints when a route was active or paused. SetActiveWPT is the
 * central step: it moves the active index, recomputes the remaining distance, writes the selected
 * waypoint to preferences, sets the altitude bug and posts switch messages. CheckSwitchWPTs
 * decides automatic advancing from DME, desired track and ground speed. Status, name, path, active
 * index and edit flag are static and shared by every instance; most changes to the waypoint list
 * are made while holding its monitor.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.GeomagneticField;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class RouteEngine
{
	/**
	 * Error codes left in mError by LoadRouteFromDatabase; each load starts by resetting it to
	 * ERROR_NO_ERROR.
	 */
	public static final int ERROR_NO_ERROR=0;
	public static final int ERROR_DB_OPEN=1;
	public static final int ERROR_NO_NAME=2;	
	public static final int ERROR_ROUTE_NOT_EXISTS=3;	
	public static final int ERROR_DATABASE_READ=4;
	
	public int mError;
	
	static public final int NOT_ACTIVE=0;
	static public final int ACTIVE=1;	
	static public final int PAUSED=2;
	
	static private int mStatus=0;
	
	static private boolean mRouteEditActive=false;
	// distances used to switch wp
	static private float mMaxDMEDistanceToSwitch=3700;
	/**
	 * Above this abeam distance in metres no switch happens; LoadPreferences does not change it.
	 */
	static private float mMaxAbeamDistanceToSwitch=1000;
	/**
	 * Below this distance in metres the switch is unconditional, checked both against DME and
	 * against the abeam distance.
	 */
	static private float mDistanceSwitchAlways=200;
	static private float mBankAngle=25;
	/**
	 * Computed once when the class loads from the 25 degree bank; assigning mBankAngle later would
	 * not update it.
	 */
	static private float mTanBankAngle=(float)Math.tan(mBankAngle*Math.PI/180);

	private Context mOwnerContext;
	private static String mRouteName;
	private static String mRoutePath;
	private static int mActiveWP;
	/**
	 * True while rows are being read, so GetVIToDraw returns null instead of a half-filled list.
	 */
	private boolean mIsLoading=false;

	/**
	 * Alternate airports of the route; getALTN reads indexes 0 and 1.
	 */
	private NavItem[] mALTNs=null;
	
	/**
	 * -1000000 means not computed; otherwise the sum of leg distances divided by 1000.
	 */
	public float mDistanceToEnd=-1000000;
	
	public ArrayList<RouteWPT> GetWPList(){ return(mWPList); };
	
	private ArrayList<RouteWPT> mWPList=new ArrayList<RouteWPT>();
	
	public static boolean IsPausedOrActive()
	{
		if(mStatus==ACTIVE || mStatus==PAUSED)
			return(true);
		else
			return(false);
	}

	public static boolean IsActive()
	{
		if(mStatus==ACTIVE)
			return(true);
		else
			return(false);
	}
	
	public static boolean IsPaused()
	{
		if(mStatus==PAUSED)
			return(true);
		else
			return(false);
	}
	
	public static int GetStatus(){ return(mStatus); };

	/**
	 * Relies on the stored active index being a valid list index when the route reloads, since it
	 * is used directly for get().
	 */
	RouteEngine(Context c)
	{
		mOwnerContext=c;
		LoadRouteFromPreferences();
		if(IsPausedOrActive()==true)
		{
			if(LoadRouteFromDatabase()==true)
			{
				CountDistanceToEnd(mActiveWP);
				RouteWPT wpt=mWPList.get(mActiveWP);
				NavigationEngine.SetTimeOverWPT(wpt.TimeOverWPT);
			}
		}
	}
	
	/**
	 * Needs at least two rows, that is one leg. On any failure it sets mError, forces NOT_ACTIVE,
	 * clears mIsLoading and returns false, leaving the list empty or partly filled.
	 */
	private boolean LoadRouteFromDatabase()
	{
		synchronized(mWPList)
		{
			mError=ERROR_NO_ERROR;
			mWPList.clear();
			if(mRouteName.length()==0)
			{
				mError=ERROR_NO_NAME;
				mStatus=NOT_ACTIVE;
				return(false);
			}

			FIFDatabase db=new FIFDatabase();
			if(db.Open(false, null)==false)
			{
				mError=ERROR_DB_OPEN;
				mStatus=NOT_ACTIVE;
				return(false);
			}	
			mIsLoading=true;
			Cursor cursor=db.GetRouteItemCursor(mRoutePath, mRouteName);
			if(cursor==null)
			{
				db.Close();
				mError=ERROR_ROUTE_NOT_EXISTS;
				mStatus=NOT_ACTIVE;
				mIsLoading=false;
				return(false);
			}
			
			// Fewer than two rows is reported as a missing route.
			if(cursor.getCount()>=2)
			{
				cursor.moveToFirst();
				int readed=0;
				while(cursor.isAfterLast()==false)
				{
					RouteWPT wpt=new RouteWPT();
					if(db.FillWPItemForListBox(wpt, cursor, false)==false)
					{
						cursor.close();
						db.Close();
						mError=ERROR_DATABASE_READ;
						mStatus=NOT_ACTIVE;
						mIsLoading=false;
						return(false);
					}
					mWPList.add(wpt);
					cursor.moveToNext();
					// Direction is set after the add because GetTrueWPCourse needs both this row
					// and the previous one in the list; the first waypoint keeps its default
					// Direction. Example: the third row (readed=2) gets the course from waypoint 1
					// to waypoint 2.
					if(readed>0)
						wpt.Direction=(float)GetTrueWPCourse(readed);										
					readed++;
				}
				cursor.close();
				// Alternates are read before the database is closed.
				mALTNs=db.getAltnAirports(mRoutePath, mRouteName);
				db.Close();
				mIsLoading=false;
				return(true);
			}
			else
			{
				cursor.close();
				db.Close();
				mError=ERROR_ROUTE_NOT_EXISTS;
				mStatus=NOT_ACTIVE;
				mIsLoading=false;
				return(false);
			}
		}
	}
	
	/**
	 * Missing keys give an empty name and path, NOT_ACTIVE and active index -1.
	 */
	private boolean LoadRouteFromPreferences()
	{
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		mRouteName=sp.getString("RouteName", "");
		mRoutePath=sp.getString("RoutePath", "");
		mStatus=sp.getInt("RouteStatus", NOT_ACTIVE);
		mActiveWP=sp.getInt("RouteWPName", -1);
		return(true);	
	}
	
	public void PauseNavigationIfActive()
	{
		if(mStatus==ACTIVE)
			PauseNavigation();
	}
	
	/**
	 * Only the status is persisted; the active index stays so ResumeNavigation can continue from
	 * it.
	 */
	private void PauseNavigation()
	{
		synchronized(mWPList)
		{
			mStatus=PAUSED;
			NavigationEngine.SetTimeOverWPT(-1);
			
			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
			SharedPreferences.Editor edit=sp.edit();			
			
			edit.putInt("RouteStatus", mStatus);
			
			edit.commit();
		}
	}

	public void ResumeNavigation()
	{
		synchronized(mWPList)
		{
			if(mStatus==PAUSED)
			{
				mStatus=ACTIVE;
				// Reset here; SetActiveWPT recomputes it.
				mDistanceToEnd=-1000000;
				// Same index as before, so prevWP equals mActiveWP and no switch alert is shown;
				// selection, altitude bug and time over waypoint are reapplied. The nested
				// synchronized on mWPList is reentrant.
				SetActiveWPT(mActiveWP, null, false);
				
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
				SharedPreferences.Editor edit=sp.edit();			
				
				edit.putInt("RouteStatus", mStatus);
				
				edit.commit();			
			}
		}
	}	
	
	/**
	 * Clears list, name, path and status, and stores index 0.
	 */
	public void StopNavigation()	
	{
		synchronized(mWPList)
		{
			mWPList.clear();
			mRoutePath="";
			mRouteName="";
			mStatus=NOT_ACTIVE;
			mDistanceToEnd=-1000000;
			NavigationEngine.SetTimeOverWPT(-1);
			
			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
			SharedPreferences.Editor edit=sp.edit();			
			
			edit.putString("RoutePath", "");
			edit.putString("RouteName", "");
			edit.putInt("RouteStatus", NOT_ACTIVE);
			edit.putInt("RouteWPName", 0);
			
			edit.commit();			
		}
	}
	
	/**
	 * Sums the legs from actWP to the last waypoint. Example: actWP=2 in a five-waypoint list adds
	 * legs 2→3 and 3→4. When actWP is the last index or beyond, the result is 0.
	 */
	private boolean CountDistanceToEnd(int actWP)
	{	
		mDistanceToEnd=0;

		if(actWP<mWPList.size()-1)
		{
			for(int i=actWP; i<mWPList.size()-1; i++)
			{
				RouteWPT wpt1=mWPList.get(i);
				RouteWPT wpt2=mWPList.get(i+1);
				mDistanceToEnd+=(float)(NavigationEngine.GetDistanceBetween(wpt1.vi.Latitude, wpt1.vi.Longitude,
						wpt2.vi.Latitude, wpt2.vi.Longitude)/1000.0);
			}
		}
		return(true);
	}
	
	// True is returned when the wp is set
	public boolean SetActiveWPT(int newWP, boolean[] routeWasFinished, boolean showSwitchAlert)
	{
		// Cleared first so every return except the finish case reports false.
		if(routeWasFinished!=null)
			routeWasFinished[0]=false;
			
		if(IsPausedOrActive()==false)
			return(false);
		
		if(newWP<0)
			return(false);
		
		// Stepping past the last waypoint ends the route: flag set, navigation stopped, false
		// returned.
		if(newWP>=mWPList.size())
		{
			if(routeWasFinished!=null)
				routeWasFinished[0]=true;
			StopNavigation();
			return(false);
		}
		
		// Read before the lock; compared later to choose between next and previous wording.
		int prevWP=mActiveWP;
		
		synchronized(mWPList)
		{
			mStatus=ACTIVE;
			mActiveWP=newWP;
			
			CountDistanceToEnd(newWP);

			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
			SharedPreferences.Editor edit=sp.edit();
			
			edit.putInt("RouteWPName", mActiveWP);
			edit.putInt("RouteStatus", ACTIVE);
			
			RouteWPT actRouteItem=mWPList.get(mActiveWP);

			NavigationEngine.SetTimeOverWPT(actRouteItem.TimeOverWPT);
			
			// localizer is kept only for the last wp
			if(IsLastWPActive()==false && NavItem.HasLocalizer(actRouteItem.vi.ItemType)==true)
			{
				// Alters the NavItem stored in mWPList, so the change lasts until the route is
				// loaded again.
				actRouteItem.vi.ItemType=1;
			}
			
			edit.putString("SelectedWP", actRouteItem.vi.FormatStringToFile());
			edit.putInt("SelectedWPID", actRouteItem.vi.ItemID);
			
			// DirTo is false only when the last waypoint is active and its ItemType is 0.
			if(mActiveWP<mWPList.size()-1 || actRouteItem.vi.ItemType!=0)
				edit.putBoolean("SelectedWPDirTo", true);
			else
				edit.putBoolean("SelectedWPDirTo", false);
						
			edit.commit();
			
			SetAltitudeBug(actRouteItem.Altitude, actRouteItem.AltitudeType);
			
			if(prevWP!=mActiveWP)
			{
				if(showSwitchAlert==true)
				{
					String message=mOwnerContext.getString(R.string.RouteEngine_NextRouteWPT)+"\n"+actRouteItem.vi.Name+"\n"+
							mOwnerContext.getString(R.string.RouteEngine_Selected);
					// Moving backward switches the message to the previous-waypoint text.
					if(prevWP>mActiveWP)
						message=mOwnerContext.getString(R.string.RouteEngine_PrevRouteWPT)+"\n"+actRouteItem.vi.Name+"\n"+
								mOwnerContext.getString(R.string.RouteEngine_Selected);
					String details="";
					if(actRouteItem.Reminder.trim().length()!=0)
						details=mOwnerContext.getString(R.string.routeWPTEdit_Reminder)+"\n"+actRouteItem.Reminder;
					if(IsThisWPLast(newWP)==true)
					{
						if(NavItem.HasLocalizer(actRouteItem.vi.ItemType)==true)
							message+="\n"+mOwnerContext.getString(R.string.FIFActivity_CourseSetToRWY);
					}
					InfoEngine.AddSimpleMessage(mOwnerContext.getString(R.string.routeEdit_HeadingRoute), message, details, actRouteItem.vi.countryCode, actRouteItem.vi.ICAOCode,
							MsgHeader.RouteSwitchDuration, 8, 1, true, null);
				}
				else
				{
					// Without an alert, a message appears only when reaching a last waypoint with
					// a localizer.
					if(IsThisWPLast(newWP)==true)
					{
						if(NavItem.HasLocalizer(actRouteItem.vi.ItemType)==true)							
							InfoEngine.AddSimpleMessage(mOwnerContext.getString(R.string.routeEdit_HeadingRoute), mOwnerContext.getString(R.string.FIFActivity_CourseSetToRWY),
									"", actRouteItem.vi.countryCode, actRouteItem.vi.ICAOCode,
									MsgHeader.RouteSwitchDuration, 5, 1, true, null);
					}
				}
			}
		}
		
		return(true);
	}
	
	/**
	 * Type 1 uses the value as is, type 2 multiplies it by 100 (35 becomes 3500), type 3 hides the
	 * bug, and any other type leaves the bug unchanged. Adding 0.5 before the int cast rounds
	 * non-negative values, so 3499.6 becomes 3500.
	 */
	private void SetAltitudeBug(float altitude, int altitudeType)
	{
		switch(altitudeType)
		{
			case 1: break;
			case 2: altitude=altitude*100; break;
			case 3: NavigationEngine.HideAltitudeBug(); return;
			default: return;
		}
		altitude=NavigationEngine.convertAltitude(altitude, 0);
		NavigationEngine.SetAltitudeBug((int)(altitude+0.5f));		
	}
	
	/**
	 * Starts at index 1, the end of the first leg. The load result is not checked here; a failed
	 * load sets NOT_ACTIVE, so SetActiveWPT returns at once.
	 */
	public boolean startNavigation()
	{
		LoadRouteFromPreferences();		
		mActiveWP=1;
		mStatus=ACTIVE;
		LoadRouteFromDatabase();
		SetActiveWPT(mActiveWP, null, false);		
		return(true);
	}
	
	public static String GetRouteName(){ return(mRouteName); };
	public static String GetRoutePath(){ return(mRoutePath); };
	public static int GetActiveWP(){ return(mActiveWP); };

	/**
	 * Returns null when the active index is out of range; the exception is caught and printed.
	 */
	public RouteWPT GetActiveWPItem()
	{
		RouteWPT wpt=null;
		try
		{
			wpt=mWPList.get(mActiveWP);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return(wpt);
	}	
	
	/**
	 * Takes the bearing from wp2 back to wp1, moves negatives into 0..360, then adds 180 and
	 * passes the result through RepairCourse to get the leg course into wp2. Index 0 or out of
	 * range returns the -1000000 sentinel.
	 */
	public double GetTrueWPCourse(int actWP)
	{
		double wpCourse=-1000000;
		
		if(actWP>0 && actWP<mWPList.size())
		{
			RouteWPT wp1=mWPList.get(actWP-1);
			RouteWPT wp2=mWPList.get(actWP);
			
			wpCourse=NavigationEngine.GetBearingTo(wp2.vi.Latitude, wp2.vi.Longitude, wp1.vi.Latitude, wp1.vi.Longitude);
			if(wpCourse<0 && wpCourse>-360)
				wpCourse+=360;
			wpCourse=NavigationEngine.RepairCourse((wpCourse+180));
		}
		return(wpCourse);
	}
	
	/**
	 * The sentinel passes through unchanged; otherwise declination is subtracted.
	 */
	public double GetMagWPCourse(int actWP)
	{
		double wpCourse=GetTrueWPCourse(actWP);
		if(wpCourse!=-1000000)
			wpCourse=NavigationEngine.RepairCourse(wpCourse-GetWPDeclination(actWP));
		
		return(wpCourse);
	}

	/**
	 * For a last waypoint with a localizer the item's TrueDirection is used instead of the leg
	 * course.
	 */
	public double GetWPTCourse(int actWP, boolean isMagnetic)
	{
		RouteWPT wpt=mWPList.get(actWP);
		
		// if last wp then use localizer course if available
		if(IsThisWPLast(actWP)==true && NavItem.HasLocalizer(wpt.vi.ItemType)==true)
		{
			if(isMagnetic==true)			
				return(NavigationEngine.RepairCourse(wpt.vi.TrueDirection-GetWPDeclination(actWP)));
			else
				return(wpt.vi.TrueDirection);
		}
		if(isMagnetic==true)
			return(GetMagWPCourse(actWP));
		else
			return(GetTrueWPCourse(actWP));
	}	
	
	public float GetWPDeclination(int actWP)
	{
		RouteWPT wp2=mWPList.get(actWP);
		
		// Declination at the waypoint for an altitude of 1000 metres and the current time;
		// GeomagneticField gives east as positive.
		GeomagneticField geomagneticField=new GeomagneticField((float)wp2.vi.Latitude, (float)wp2.vi.Longitude, 1000, System.currentTimeMillis());
		return(geomagneticField.getDeclination());
	}
	
	public boolean IsThisWPLast(int actWP)
	{
		if(actWP==mWPList.size()-1)
			return(true);
		else
			return(false);
	}
	
	public boolean IsLastWPActive()
	{
		return(IsThisWPLast(mActiveWP));
	}
	
	public int GetWPNum()
	{
		return(mWPList.size());
	}

	// dirDis[0] is true course, dirDis[1] is distance
	public boolean GetTrueDirAndDistanceToWP(int actWP, double[] dirDis)
	{
		// Index 0 has no incoming leg and is rejected.
		if(actWP<1 || actWP>=mWPList.size())
			return(false);
			
		RouteWPT wp1=mWPList.get(actWP-1);
		RouteWPT wp2=mWPList.get(actWP);
		
		// Unlike GetTrueWPCourse, the bearing is taken forward from wp1 to wp2 without
		// RepairCourse.
		dirDis[0]=NavigationEngine.GetBearingTo(wp1.vi.Latitude, wp1.vi.Longitude, wp2.vi.Latitude, wp2.vi.Longitude);
		if(dirDis[0]<0 && dirDis[0]>-360)
			dirDis[0]+=360;
		dirDis[1]=NavigationEngine.GetDistanceBetween(wp1.vi.Latitude, wp1.vi.Longitude, wp2.vi.Latitude, wp2.vi.Longitude);
		return(true);
	}
	
	// dirDis[0] is true course, dirDis[1] is distance
	public boolean GetTrueDirAndDistanceFromCoordToWP(int actWP, float aLat, float aLon, double[] dirDis)
	{
		// Index 0 is allowed here because the start point is a coordinate.
		if(actWP<0 || actWP>=mWPList.size())
			return(false);
			
		RouteWPT wp2=mWPList.get(actWP);
		
		dirDis[0]=NavigationEngine.GetBearingTo(aLat, aLon, wp2.vi.Latitude, wp2.vi.Longitude);
		if(dirDis[0]<0 && dirDis[0]>-360)
			dirDis[0]+=360;
		dirDis[1]=NavigationEngine.GetDistanceBetween(aLat, aLon, wp2.vi.Latitude, wp2.vi.Longitude);
		return(true);
	}
	
	public RouteWPT GetWPItem(int i)
	{
		if(i>=0 && i<mWPList.size())
			return(mWPList.get(i));
		else	
			return(null);
	}
	
	// new wp is selected when the distance is lower than the calculated distance
	// first check dme, then check abeam distance
	public boolean CheckSwitchWPTs(float GS, float dme, float dtkToWP, boolean[] routeWasFinished)
	{		
		RouteWPT wpt;
		
		// -1000000 is the sentinel for a missing DME.
		if(dme==-1000000)
			return(false);
		
		// dme arrives in kilometres and is converted to metres to match the switch thresholds.
		dme=dme*1000;
		
		// ground speed is needed only when dme > mDistanceSwitchAlways
		if(GS==-1000000)
			return(false);				
		
		// Paused navigation never switches.
		if(mStatus!=ACTIVE || mActiveWP>mWPList.size()-1)
			return(false);
			
		// if dme is high then switch is imposible for sure
		if(dme>mMaxDMEDistanceToSwitch)
			return(false);
		
		// Inside the always-switch radius the next waypoint is taken at once; SetActiveWPT ends
		// the route past the last one.
		if(dme<mDistanceSwitchAlways)
			return(SetActiveWPT(mActiveWP+1, routeWasFinished, true));
		
		float xtkDis;
		float diff=0;
		
		// dme is within range, lets count abeam distance
		if(IsLastWPActive()==true)
		{
			wpt=mWPList.get(mActiveWP);
			
			// On the last waypoint the reference line is perpendicular to the incoming leg.
			xtkDis=GetDistAbeam(dme, dtkToWP, wpt.Direction+90);
		}
		else
		{
			RouteWPT wpt1=mWPList.get(mActiveWP);
			RouteWPT wpt2=mWPList.get(mActiveWP+1);
			// Direction of each waypoint holds the true course of the leg ending at it, so this is
			// the course change at the active waypoint; only the absolute value is used, wrapped
			// at 360, so 350 vs 10 counts as 20.
			diff=wpt1.Direction-wpt2.Direction;
			if(diff<0)
				diff=-diff;
			if(diff>180)
				diff=360-diff;
			if(diff<30)
			{
				// courses differ by less than 30 degrees -> use abeam of the next leg
				xtkDis=GetDistAbeam(dme, dtkToWP, wpt2.Direction+90);
			}
			else
			{
				// courses differ more -> use course of the next leg
				xtkDis=GetDistAbeam(dme, dtkToWP, wpt2.Direction);
			}
		}
		if(xtkDis<0)
			xtkDis=-xtkDis;
		
		if(xtkDis>mMaxAbeamDistanceToSwitch)
			return(false);

		if(xtkDis<mDistanceSwitchAlways)
			return(SetActiveWPT(mActiveWP+1, routeWasFinished, true));
		
		// Clamped to 30..90 degrees; on the last waypoint diff stays 0, so the angle is 30.
		float angle=diff;
		if(angle>90)
			angle=90;
		if(angle<30)
			angle=30;

		// GS squared over 127 and tan bank is the turn radius in metres for GS in km/h. Example:
		// GS=200 gives 40000/127/0.466≈675; with diff=60 the limit is 450, so an abeam distance of
		// 400 switches.
		float turnDiameter=GS*GS/127/mTanBankAngle;
		if(xtkDis<turnDiameter*angle/90)
			return(SetActiveWPT(mActiveWP+1, routeWasFinished, true));
		
		return(false);
	}

	/**
	 * dis times the sine of (tk minus course) in degrees. Example: dis 1000, tk 90, course 0 gives
	 * 1000.
	 */
	private float GetDistAbeam(float dis, float tk, float course)
	{
		float angel;
		
		angel=tk-course;
		return((float)Math.sin(angel*Math.PI/180)*dis);
	}

	/**
	 * Hands the list to RouteMapEdit.GetEditedList while holding the list lock.
	 */
	public boolean ReloadEditList()
	{
		synchronized(mWPList)
		{
			RouteMapEdit.GetEditedList(mWPList);		
		}
		return(true);
	}
	
	/**
	 * Index -1 marks no active waypoint while editing.
	 */
	public boolean StartEdit()
	{
		mActiveWP=-1;
		mRouteEditActive=true;

		RouteMapEdit.GetEditedList(mWPList);
		return(true);
	}
	
	public void StopEdit()
	{
		mRouteEditActive=false;
	}
		
	public static boolean IsEditActive()
	{
		return(mRouteEditActive);
	}
	
	/**
	 * Returns the NavItems of waypoints whose mSource is not 1, or null when neither a route nor
	 * editing is active, or while a load runs. The first pass counts them to size the array, the
	 * second fills it, and actVI<wptNum keeps writes inside the array.
	 */
	public NavItem[] GetVIToDraw()
	{
		NavItem[] vi=null;
		
		if(IsPausedOrActive()==false && mRouteEditActive==false)
			return(null);

		if(mIsLoading==true)
			return(null);
		
		synchronized(mWPList)
		{
			int wptNum=0;
			int i;
			for(i=0; i<mWPList.size(); i++)
			{
				RouteWPT wpt=mWPList.get(i);
				if(wpt.mSource!=1)
					wptNum++;
			}
			
			if(mIsLoading==true)
				return(null);			

			vi=new NavItem[wptNum];
			int actVI=0;
			for(i=0; i<mWPList.size(); i++)
			{
				RouteWPT wpt=mWPList.get(i);
				if(wpt.mSource!=1)
				{
					if(actVI<wptNum)
					{
						vi[actVI]=wpt.vi;
						actVI++;
					}
				}
			}
		}
		return(vi);
	}
	

	/**
	 * Values are stored as strings and parsed with Float.valueOf, which throws on non-numeric
	 * text. The defaults 3704 and 274 differ from the field initializers.
	 */
	public static void LoadPreferences(SharedPreferences prefs)
	{
		mMaxDMEDistanceToSwitch=Float.valueOf(prefs.getString("MaxDMEDistanceToSwitch", "3704"));
		mDistanceSwitchAlways=Float.valueOf(prefs.getString("DistanceSwitchAlways", "274"));
	}

	/**
	 * Unlike GetWPNum, returns 0 when no route is active or paused, even if the list holds edit
	 * waypoints.
	 */
	public int GetWPTNum()
	{
		if(IsPausedOrActive()==true)
			return(mWPList.size());
		else
			return(0);
	}
	
	public NavItem getALTN1()
	{
		return(getALTN(0));
	}
	
	public NavItem getALTN2()
	{
		return(getALTN(1));
	}	

	/**
	 * Returns null when there are no alternates, no route is active or paused, the name is empty,
	 * or the index is missing; exceptions are swallowed.
	 */
	private NavItem getALTN(int altN)
	{
		NavItem ni=null;
		try
		{
			if(mALTNs!=null && IsPausedOrActive()==true && mALTNs[altN].Name.isEmpty()==false)
				ni=mALTNs[altN];
		}
		catch(Exception e) {}
	
		return(ni);
	}

}
