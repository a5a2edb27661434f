/*
 * Shows a live position-information screen: coordinates, altitudes, speed, track, clocks, the
 * nearest airport, and bearings and distances to the navigation targets, under aircraft, route
 * origin and route destination buttons. Origin and destination arrive as intent strings. The
 * slower work (reading the active aircraft, formatting route names, the nearest-airport database
 * search and the next-waypoint name) runs in short-lived worker threads. These threads store their
 * results in fields and signal code 70. A one-second Timer, alive between onResume and onPause,
 * signals code 71, and the Handler made in onCreate turns 70 into displayThreadValues and 71 into
 * fillValues. The screen ends through finishActivity, which reports the chosen action under
 * ACTION_KEY.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Values read from NavigationEngine and AltitudeEngine are treated as unknown when they equal
 * -1E06, and each such field is then shown as NONE_VALUE_STRING.
 */
public class PositionInfoActivity extends Activity
	{
	public final static String ACTION_KEY = "PositionAction"; //!< Key for action identification
	public final static String ORIG_KEY = "PositionOrigin"; //!< Key for route origin identification
	public final static String DEST_KEY = "PositionDestination"; //!< Key for route destination identification
	public final static int NO_ACTION = 0; //!< Action "cancel"
	public final static int ACTION_ROUTE = 1; //!< Action "enter new origin / destination"
	public final static int ACTION_DIRECT_TO = 2; //!< Action "direct to nearest airport"
	/**
	 * Request code for the aircraft list; onActivityResult matches it and rereads the active
	 * aircraft whatever the result code.
	 */
	public final static int AIRCRAFT_LIST_ACTIVITY = 10001;
	/**
	 * Placeholder shown for every unknown value; also the initial and reset value of mNearestName.
	 */
	public final static String NONE_VALUE_STRING = "...";
	/**
	 * Passed to QNHSetDlg; nothing in this class sets it to true.
	 */
	private boolean mHideUI=false;
	/**
	 * Parsed from the ORIG_KEY or DEST_KEY extra in onCreate; null when the extra is missing or
	 * empty.
	 */
	private NavItem mNavItemRouteOrig=null;
	private NavItem mNavItemRouteDest=null;	
	/**
	 * elapsedRealtime of the last started nearest-airport search; starting at 0 lets the first
	 * search run as soon as the clock is past SEARCHING_INTERVAL.
	 */
	private long mLastNearestSearchingTime=0;
	/**
	 * Overwritten in onCreate from the maxnearestdistance preference.
	 */
	private float mNearestRangeMetre=100000.0f; //range in metre
	/**
	 * Never null: it starts as a new item and is replaced by the search thread only with a found
	 * airport; fillValues treats its Latitude of -1E06 as no airport.
	 */
	private NavItem mNearestNavItem=new NavItem();
	/**
	 * Display text of the nearest airport, written by the search thread and read by
	 * displayThreadValues.
	 */
	private String mNearestName=NONE_VALUE_STRING;
	private Handler mHandler=null;
	private boolean mIsBaroAvailable=false; ///< True, if pressure sensor available
	/**
	 * Set at the end of onCreate; the timer task sends refresh code 71 only after that.
	 */
	private boolean mOnCreateFinish=false;
	private Timer mRefreshTimer=null; ///< auxiliary timer
	private final static int SEARCHING_INTERVAL=5*1000; ///< DB searching interval in milliseconds
	private String mPressureUnit="";
	private String mDirectionUnit="";
	private String mAltitudeUnit="";
	private String mDistanceUnit="";
	/**
	 * Route destination position, or NAV1's position when no destination was passed and NAV1 has a
	 * name; -1E06 means unset.
	 */
	private double mFinalDestLat=-1E06;
	private double mFinalDestLon=-1E06;
	/**
	 * Active aircraft, filled by fillAircraftThread; null makes the aircraft button show the
	 * not-selected label.
	 */
	private AircraftItem mAircraft=null;
	/**
	 * Button texts for origin and destination, built on a worker thread; an empty string shows the
	 * not-selected label.
	 */
	private String mOrig="";
	private String mDest="";
	/**
	 * Next waypoint text and the NAV1 position it was built from; setNextWPTNameThread compares
	 * this position with NAV1 to decide whether to rebuild it.
	 */
	private String mNextWPTName="";
	private double nMextWPTLat=-1E06;
	private double nMextWPTLon=-1E06;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		setContentView(R.layout.position_info_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep the screen on
		
		SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as text, and Float.valueOf throws NumberFormatException on a
		// non-numeric value. Example: the default 100.0 gives 100 × 1851.66 = 185166 m.
		mNearestRangeMetre=Float.valueOf(sharedPref.getString("maxnearestdistance","100.0"))*1851.66f;
		//========================parsing of the intent=============================================
		Intent intent=getIntent();
    	//======parsing of the input parameters
		String routeOrigString="";
		String routeDestString="";
  	  	// Extras are read only when present, so each string stays empty otherwise.
  	  	if (intent.hasExtra(ORIG_KEY)) routeOrigString=intent.getExtras().getString(ORIG_KEY,"");
  	  	if (intent.hasExtra(DEST_KEY)) routeDestString=intent.getExtras().getString(DEST_KEY,"");

  	  	//translate inputs to the workable NavItem structures
	  	if (!routeOrigString.isEmpty())
	  		{
	  		mNavItemRouteOrig=new NavItem();
	  		// TranslateString fills the NavItem fields from the intent string.
	  		mNavItemRouteOrig.TranslateString(routeOrigString);
	  		}
	  	else
	  		{
	  		mNavItemRouteOrig=null;
	  		}
	
	  	// With a destination, its coordinates become the final destination. Without one, NAV1 is
	  	// used if it exists and has a name; otherwise the -1E06 defaults stay.
	  	if (!routeDestString.isEmpty())
			{
			mNavItemRouteDest=new NavItem();
			mNavItemRouteDest.TranslateString(routeDestString);
			mFinalDestLat=mNavItemRouteDest.Latitude;
			mFinalDestLon=mNavItemRouteDest.Longitude;
			}
	  	else
	  		{
	  		mNavItemRouteDest=null;
	  		if (NavigationEngine.mNAV1!=null)
    	  		{
    	  		if (!NavigationEngine.mNAV1.Name.isEmpty())
    	  			{
    	  			mFinalDestLat=NavigationEngine.mNAV1.Latitude;
    	  			mFinalDestLon=NavigationEngine.mNAV1.Longitude;
    	  			}
    	  		}
	  		}
    
	  	//========================end of the parsing of the intent==================================
	  	createHandler();
	  	mIsBaroAvailable=AltitudeEngine.IsBaroAvailable(); //get information about pressure sensor (hPa or mBar)
        // Depends on mIsBaroAvailable, so it must follow the line above.
        hidePressureValues();
        setUnits();//set units in the labels according to chosen unit
        // The handler must already exist when these threads start, because each passes mHandler
        // when it signals code 70.
        fillAircraftThread();
        fillOriginDestinationAndNextWPTNameThread();
        
        // QNH and all values are drawn once here so the screen is filled before the first timer
        // tick; the thread methods then update it asynchronously.
        fillQNH();
        fillValues();
    	searchNearestAPTThread();
    	setNextWPTNameThread();
    	
    	mOnCreateFinish=true;
		}
	

	@Override
	protected void onResume()
		{
		super.onResume();
		// The timer runs only while the activity is in front; onPause cancels it.
		setTimer();
		}

	@Override
	protected void onPause()
		{
		super.onPause();
		killTimer();
		}
	

	//---------------------------------------------------------------------------------
	/**
	 * Operate returned values from called activities 
	 * 
	 * @param requestCode	 request code of the called activity
	 * @param resultCode	 result code of the called activity
	 * @param data			 intent from the called activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
    	super.onActivityResult(requestCode, resultCode, data);

		// Other request codes are ignored.
		switch (requestCode)
			{
			case AIRCRAFT_LIST_ACTIVITY: //=== return from the aircraft list ===============================================
				fillAircraftThread();
			break; //AIRCRAFT_LIST_ACTIVITY
			}
		}	
	
	
	
	/** Set timers for cyclic actualization */
	public void setTimer()
        {
		// The null check keeps a repeated onResume from starting a second timer.
		if (mRefreshTimer==null)
			{
	        // schedule the new timer
			mRefreshTimer=new Timer();
	        // Runs on the Timer's own thread, first at once and then every 1000 ms. The view
	        // updates go through the handler with code 71, not through direct view access from
	        // this thread.
	        mRefreshTimer.schedule(new TimerTask() 
	        	{
	            @Override
	            public void run() 
	            	{
	            	searchNearestAPTThread();
	            	setNextWPTNameThread();
	            	if (mOnCreateFinish) MyPrefs.SendMessage(71, 0, mHandler, "");
	            	}
	        	}, 0, 1000);
			}     
        }// end of setTimer()
        
    /** Remove timers */
    public void killTimer()
        {
       	// Cancelling drops further scheduled runs; the field is cleared so a later setTimer
       	// creates a new timer.
       	try 
        	{
        	if (mRefreshTimer!=null)
        		{
        		mRefreshTimer.cancel(); //remove timer
        		mRefreshTimer=null;
        		}
        	} 
        	catch (Exception e) 
        	{
        	e.printStackTrace();
        	}
        }
    
	private void createHandler()
		{
    	// Created on the UI thread in onCreate, so handleMessage runs there; this is how results
    	// from worker and timer threads reach the views.
    	mHandler = new Handler() 
    		{
            @Override
            public void handleMessage(Message msg) 
            	{
            	String message=msg.getData().getString("message");
            	if (message==null);
            	// Only msg.what selects the work; codes other than 70 and 71 do nothing.
            	switch (msg.what)
            		{
            		case 70: //values computed in separated threads
            			displayThreadValues();
	            		break;
            		case 71: //periodically refreshed values
            			fillValues();
	            		break;
            		}
            	}
    	};
		}
			

	
    //---------------------------------------------------------------------------------
	public void onAircraftButtonPressed(View v)
		{
		Intent i = new Intent(this, AircraftList.class);
		// SelectItemPossible lets the list choose an aircraft; on return, onActivityResult rereads
		// the active aircraft.
		i.putExtra("SelectItemPossible", true);
		startActivityForResult(i,AIRCRAFT_LIST_ACTIVITY);
    	}
    
	//---------------------------------------------------------------------------------
	public void onRouteButtonPressed(View v)
		{
		// Ends the screen with ACTION_ROUTE and RESULT_OK.
		finishActivity(ACTION_ROUTE);
   		}
    
	//---------------------------------------------------------------------------------
	/**
	 * Finish the activity and return the chosen action 
	 * 
	 * @param action action returned to the calling activity
	 */
	@Override
	public void finishActivity(int action)
		{
    	// The action is put into the result intent for every case, NO_ACTION included.
    	Intent data=new Intent();
    	data.putExtra(ACTION_KEY,action);
        switch (action)
            {
        	case NO_ACTION:
        		setResult(Activity.RESULT_CANCELED,data);
        		break;	
        	case ACTION_ROUTE:
            	setResult(Activity.RESULT_OK,data);
        		break;
        	case ACTION_DIRECT_TO:
        		// Direct-to saves the current nearest airport as NAV1 in the default preferences
        		// before finishing; the button for it is visible only when that item has a name.
        		SharedPreferences mSettings=PreferenceManager.getDefaultSharedPreferences(this);
	            NavItemList.SaveNAV1ToPreferences(mSettings, mNearestNavItem.FormatStringToFile(),true,mNearestNavItem.ItemID);
            	setResult(Activity.RESULT_OK,data);
        		break;
            }
        // finish runs for every action; a value with no case sets no result here.
        finish();
		}
    
	//---------------------------------------------------------------------------------
	public void onQNHButtonPressed(View v)
		{
		openQNHSetDlg();
    	}

	/**
	 * Fill aircraft data in separated thread
	 */
	private void fillAircraftThread()
		{
        // The aircraft is read off the UI thread; the result lands in mAircraft, and code 70
        // redraws the aircraft button.
        Thread thread=new Thread() 
			{
    	    @Override
    	    public void run() 
    	    	{
    	    	mAircraft=AircraftItem.GetActiveAircraft(PositionInfoActivity.this);
            	MyPrefs.SendMessage(70, 0, mHandler, "");
				}
			};
		thread.start();
		}
	
	
	/**
	 * Fill route data in separated thread
	 */
	private void fillOriginDestinationAndNextWPTNameThread()
		{
        Thread thread=new Thread() 
			{
    	    @Override
    	    public void run() 
    	    	{
    	    	// Names are built only while a route is active or paused, from the NavItems parsed
    	    	// in onCreate; otherwise both are cleared so the buttons show the not-selected
    	    	// label.
    	    	if (RouteEngine.IsPausedOrActive())
    	    		{
    	    		if (mNavItemRouteOrig!=null) mOrig=formatNavItemToButton(mNavItemRouteOrig);
    	    		if (mNavItemRouteDest!=null) mDest=formatNavItemToButton(mNavItemRouteDest);
    	    		}
    	    	else
    	    		{
        	    	mOrig="";
        	    	mDest="";
    	    		}
    	    	        	    	     	    
	            // Code 70 is sent in both branches, so the route buttons are redrawn either way.
	            MyPrefs.SendMessage(70, 0, mHandler, "");
				}
			};
		thread.start();
		}

	/**
	 * Set next waypoint name
	 */
	private void setNextWPTName()
		{
		// Stores NAV1's text and position together. Without NAV1, or with an empty NAV1 name, the
		// text is emptied and the position reset to -1E06.
		if (NavigationEngine.mNAV1!=null)
			{
  			if (!NavigationEngine.mNAV1.Name.isEmpty())
  				{
	  			mNextWPTName=formatNavItemToString(NavigationEngine.mNAV1);
	  			nMextWPTLat=NavigationEngine.mNAV1.Latitude;
	  			nMextWPTLon=NavigationEngine.mNAV1.Longitude;
  				}
	  		else
		  		{
		  		mNextWPTName="";
	  			nMextWPTLat=-1E06;
	  			nMextWPTLon=-1E06;
		  		}
			}
  		else
	  		{
	  		mNextWPTName="";
  			nMextWPTLat=-1E06;
  			nMextWPTLon=-1E06;
	  		}
		
		}
	
	/**
	 * Set next waypoint name thread
	 */
	private void setNextWPTNameThread()
		{
		//without NAV1 the stored position is reset to unknown
		NavItem nav1=NavigationEngine.mNAV1;
		// A worker thread runs only when the cached position differs from NAV1's, so a steady NAV1
		// starts no thread on each timer tick. Example: cached 50.1/14.2 with NAV1 moved to
		// 49.0/16.5 starts a thread; no NAV1 with a cache of -1E06/-1E06 starts nothing.
		double nav1Lat=(nav1!=null)?nav1.Latitude:-1E06;
		double nav1Lon=(nav1!=null)?nav1.Longitude:-1E06;
  		if ((nMextWPTLat!=nav1Lat)||(nMextWPTLon!=nav1Lon))
  			{
	        Thread thread=new Thread() 
				{
	    	    @Override
	    	    public void run() 
	    	    	{
	    	    	setNextWPTName();    	    	     	    
		            MyPrefs.SendMessage(70, 0, mHandler, "");
					}
				};
			thread.start();
  			}
		}
	
	
	/**
	 * Format navItem position to button 
	 * 
	 * @param ni item to format
	 * @return string with formatted values
	 */
	private String formatNavItemToButton(NavItem ni)
    	{
    	// Builds the ICAO code, then ", " when both parts exist, then a name part chosen by
    	// ItemType. Nothing follows the code when Name is empty, even if Notes has text. Example:
    	// ICAO XXXX, Name Field, type 5 gives "XXXX, Field".
    	String result="";
    	if (!ni.ICAOCode.isEmpty()) result=result+ni.ICAOCode;
    	
		if (!ni.Name.isEmpty())
			{
    		if (!result.isEmpty()) result=result+", ";
    		
    		switch (ni.ItemType)
    			{
    			//airport name is looked up in the database by ICAO code
    			case 0:
    			// Types 0, 3 and 7 take the airport name from the database by ICAO code. They fall
    			// back to Name when there is no code, when the database does not open, or when the
    			// lookup returns null or empty.
    			case 3:
    			case 7:
    				boolean airportFound=false;
    				if (!ni.ICAOCode.isEmpty())
    					{
    					// A database is opened read-only on every call of this case, which is why
    					// the route names are built on a worker thread.
    					FIFDatabase fifDBApt=new FIFDatabase();
		    			if (fifDBApt.OpenForReadOnly())
		    				{
   	
		    				String name="";
		    				name=fifDBApt.GetAirportNameFromICAO(ni.ICAOCode,false);
		    				// Closed right after the single lookup.
		    				fifDBApt.Close();
    						if ((name!=null)&&(!name.isEmpty()))
    							{
    							result=result+name;
    							airportFound=true;
    							}
		    				}
    					}
    				if (!airportFound)
	    				{
		    			result=result+ni.Name;
	    				}
		    		break;
	
    			// Type 8 shows Notes in place of Name.
    			case 8:
    				result=result+ni.Notes;
    				break;

    			default:
	    			result=result+ni.Name;
    			}
			}

		return result;	
    	}
	
	
	/**
	 * Format navItem position to string 
	 * 
	 * @param ni item to format
	 * @return string with formatted values
	 */
	private String formatNavItemToString(NavItem ni)
    	{
    	// Same layout as formatNavItemToButton but with no database lookup; only type 8 differs,
    	// using Notes.
    	String result="";
    	if (!ni.ICAOCode.isEmpty()) result=result+ni.ICAOCode;
    	
		if (!ni.Name.isEmpty())
			{
    		if (!result.isEmpty()) result=result+", ";
    		
    		switch (ni.ItemType)
    			{

    			case 8:
    				result=result+ni.Notes;
    				break;

    			default:
	    			result=result+ni.Name;
    			}
			}

		return result;	
    	}
	
	
	
	/**
	 * fill QNH value for all screen
	 */
	private void fillQNH()
		{
		// Without a barometer nothing is written here; hidePressureValues has already hidden the
		// QNH layout.
		if (mIsBaroAvailable)
			{
			String qnhStr = AltitudeEngine.GetQNHString(AltitudeEngine.mPressureUnit);
			((Button) findViewById(R.id.QNHButton)).setText(qnhStr+" "+mPressureUnit);
			((TextView) findViewById(R.id.valueQNH)).setText(qnhStr);
			}
		//else - button is hidden
		}
	
	/**
	 * Hide pressure sensor related value when it is not available 
	 */
	private void hidePressureValues()
		{
		// One visibility value is applied to the QNH layout and every pressure-derived row.
		int val=View.VISIBLE;
		if (!mIsBaroAvailable) val=View.GONE;
		((LinearLayout) findViewById(R.id.layoutQNH)).setVisibility(val);
		((TableRow) findViewById(R.id.rowFLUpperTable)).setVisibility(val);
		
		((TableRow) findViewById(R.id.rowBaroALT)).setVisibility(val);
		((TableRow) findViewById(R.id.rowFL)).setVisibility(val);
		((TableRow) findViewById(R.id.rowBaroAGL)).setVisibility(val);
		((TableRow) findViewById(R.id.rowBaroVSI)).setVisibility(val);
		((TableRow) findViewById(R.id.rowQNH)).setVisibility(val);
		((TableRow) findViewById(R.id.rowPRE)).setVisibility(val);
		}//end of hidePressureValues()
	
	/**
	 * set units in labels according to chosen unit 
	 */
	private void setUnits()
		{
		// Units are read only here in onCreate, so these labels keep the units that were chosen
		// when the screen opened.
		mPressureUnit=AltitudeEngine.GetCurrentPressureUnit();
		mAltitudeUnit=NavigationEngine.getAltUnitStr();
		mDistanceUnit=NavigationEngine.getDistUnitStr();
		
		if (NavigationEngine.ShowMagnetic) mDirectionUnit=getString(R.string.unit_mag);
		else mDirectionUnit=getString(R.string.unit_true);
		
		//Do not update periodically unit labels
		((TextView) findViewById(R.id.unitNearestAirportRDL)).setText(mDirectionUnit);
		((TextView) findViewById(R.id.unitNearestAirportBRG)).setText(mDirectionUnit);
		((TextView) findViewById(R.id.unitNearestAirportDME)).setText(mDistanceUnit);
		((TextView) findViewById(R.id.unitNextWPT_RDL)).setText(mDirectionUnit);
		((TextView) findViewById(R.id.unitNextWPT_BRG)).setText(mDirectionUnit);
		((TextView) findViewById(R.id.unitNextWPT_DME)).setText(mDistanceUnit);
		((TextView) findViewById(R.id.topTableAltitudeUnit)).setText(mAltitudeUnit);
		((TextView) findViewById(R.id.unitGS)).setText(NavigationEngine.getSpeedUnitStr());
		((TextView) findViewById(R.id.unitTRK)).setText(mDirectionUnit);
		((TextView) findViewById(R.id.unitPRC)).setText(NavigationEngine.getDistDetailUnitStr());
		((TextView) findViewById(R.id.unitGPS_ALT)).setText(mAltitudeUnit);
		((TextView) findViewById(R.id.unitGPS_AGl)).setText(mAltitudeUnit);
		
		((TextView) findViewById(R.id.unitBaroALT)).setText(mAltitudeUnit);
		((TextView) findViewById(R.id.unitBaroAGL)).setText(mAltitudeUnit);
		((TextView) findViewById(R.id.unitBaroVSI)).setText(NavigationEngine.getVerticalSpeedUnitStr());
		((TextView) findViewById(R.id.unitQNH)).setText(mPressureUnit);
		((TextView) findViewById(R.id.unitPRE)).setText(mPressureUnit);
		
		((TextView) findViewById(R.id.unitBRG1)).setText(mDirectionUnit);
		((TextView) findViewById(R.id.unitDME1)).setText(mDistanceUnit);
		((TextView) findViewById(R.id.unitBRG2)).setText(mDirectionUnit);
		((TextView) findViewById(R.id.unitDME2)).setText(mDistanceUnit);
		
		((TextView) findViewById(R.id.unitGAL)).setText(mAltitudeUnit);
		((TextView) findViewById(R.id.unitELE)).setText(mAltitudeUnit);

		}
	
	
	
	/**
	 * Fill values when GPS data are changed 
	 */
	private void fillValues()
		{
		// Each nearest-airport field needs both a known aircraft position and a found airport. RDL
		// is the true bearing from the airport to the aircraft; BRG below is the reverse, from the
		// aircraft to the airport.
		if ((NavigationEngine.currLatitude==-1E06F)||(mNearestNavItem.Latitude==-1E06))
			{
			((TextView) findViewById(R.id.valueNearestAirportRDL)).setText(NONE_VALUE_STRING);
			((TextView) findViewById(R.id.geoDirNearestAirportRDL)).setText(NONE_VALUE_STRING);
			}
		else
			{
			double rdlTrue=NavigationEngine.RepairCourse(NavigationEngine.GetBearingTo(mNearestNavItem.Latitude, mNearestNavItem.Longitude, NavigationEngine.currLatitude, NavigationEngine.currLongitude));
			((TextView) findViewById(R.id.geoDirNearestAirportRDL)).setText(NavigationEngine.getGeoDirectionString((float)rdlTrue,false));
			double rdlShow=rdlTrue;
			if (NavigationEngine.ShowMagnetic)
				{
				// Magnetic display subtracts the declination and normalises again through
				// RepairCourse; with unknown declination the true value is shown even in magnetic
				// mode. The compass-point text always uses the true course.
				if (NavigationEngine.currDeclination!=-1E06F) rdlShow=NavigationEngine.RepairCourse(rdlTrue-NavigationEngine.currDeclination);
				}
			((TextView) findViewById(R.id.valueNearestAirportRDL)).setText(NavItem.GetCourseString((float)rdlShow));
			}

		if ((NavigationEngine.currLatitude==-1E06F)||(mNearestNavItem.Latitude==-1E06))
			{
			((TextView) findViewById(R.id.valueNearestAirportBRG)).setText(NONE_VALUE_STRING);
			((TextView) findViewById(R.id.geoDirNearestAirportBRG)).setText(NONE_VALUE_STRING);
			}
		else
			{
			double brgTrue=NavigationEngine.RepairCourse(NavigationEngine.GetBearingTo(NavigationEngine.currLatitude, NavigationEngine.currLongitude,mNearestNavItem.Latitude , mNearestNavItem.Longitude));
			((TextView) findViewById(R.id.geoDirNearestAirportBRG)).setText(NavigationEngine.getGeoDirectionString((float)brgTrue,false));
			double brgShow=brgTrue;
			if (NavigationEngine.ShowMagnetic)
				{
				if (NavigationEngine.currDeclination!=-1E06F) brgShow=NavigationEngine.RepairCourse(brgTrue-NavigationEngine.currDeclination);
				}
			((TextView) findViewById(R.id.valueNearestAirportBRG)).setText(NavItem.GetCourseString((float)brgShow));
			}

		if ((NavigationEngine.currLatitude==-1E06F)||(mNearestNavItem.Latitude==-1E06))
			{
			((TextView) findViewById(R.id.valueNearestAirportDME)).setText(NONE_VALUE_STRING);
			}
		else
			{
			// The distance is divided by 1000 and converted from unit code 1 to the chosen
			// distance unit. Rounding keeps two decimals: 12.346 → 1234.6 → 1235 → 12.35.
			double nearestDME=NavigationEngine.GetDistanceBetween(NavigationEngine.currLatitude, NavigationEngine.currLongitude,mNearestNavItem.Latitude , mNearestNavItem.Longitude)/1000;
			nearestDME=NavigationEngine.convertDist(nearestDME, 1, NavigationEngine.getDistUnit());
			((TextView) findViewById(R.id.valueNearestAirportDME)).setText(String.format("%.2f",(float) (Math.round(nearestDME*100)/100.0f)));
			}
		//===============Next waypoint value==============================
		
		if (NavigationEngine.mRDL_true!=-1E06F)
			{
			// NavigationEngine supplies both the magnetic and true radials; only the -1E06 test on
			// the true value decides whether either is shown.
			if (NavigationEngine.ShowMagnetic) ((TextView) findViewById(R.id.valueNextWPT_RDL)).setText(NavItem.GetCourseString(NavigationEngine.mRDL_mag));
			else ((TextView) findViewById(R.id.valueNextWPT_RDL)).setText(NavItem.GetCourseString(NavigationEngine.mRDL_true));
			((TextView) findViewById(R.id.geoDirNextWPT_RDL)).setText(NavigationEngine.getGeoDirectionString(NavigationEngine.mRDL_true,false));
			}
		else
			{
			((TextView) findViewById(R.id.valueNextWPT_RDL)).setText(NONE_VALUE_STRING);
			((TextView) findViewById(R.id.geoDirNextWPT_RDL)).setText("");
			}

		if (NavigationEngine.mBRG1_true_Show!=-1E06F)
			{
			if (NavigationEngine.ShowMagnetic) ((TextView) findViewById(R.id.valueNextWPT_BRG)).setText(NavItem.GetCourseString(NavigationEngine.mBRG1_mag_Show));
			else ((TextView) findViewById(R.id.valueNextWPT_BRG)).setText(NavItem.GetCourseString(NavigationEngine.mBRG1_true_Show));
			((TextView) findViewById(R.id.geoDirNextWPT_BRG)).setText(NavigationEngine.getGeoDirectionString(NavigationEngine.mBRG1_true_Show,false));
			}
		else
			{
			((TextView) findViewById(R.id.valueNextWPT_BRG)).setText(NONE_VALUE_STRING);
			((TextView) findViewById(R.id.geoDirNextWPT_BRG)).setText("");
			}
		
		// Known/unknown is tested on the km value, while getDME1 supplies the number in the
		// display unit.
		if (NavigationEngine.mDME1_km!=-1E06F)
			{
			((TextView) findViewById(R.id.valueNextWPT_DME)).setText(String.format("%.2f",(float) (Math.round(NavigationEngine.getDME1()*100)/100.0f)));
			}
		else
			{
			((TextView) findViewById(R.id.valueNextWPT_DME)).setText(NONE_VALUE_STRING);			
			}

		// ETA needs a named NAV1 and a positive time, and is shown as hours and minutes in GMT.
		if ((NavigationEngine.mNAV1==null)||(NavigationEngine.mNAV1.Name.isEmpty())||(NavigationEngine.mNAV1_ETA<=0))
			{
			((TextView) findViewById(R.id.valueNextWPT_ETA)).setText(NONE_VALUE_STRING);
			}
		else
			{
			((TextView) findViewById(R.id.valueNextWPT_ETA)).setText(get24TimeStringNoSeconds(NavigationEngine.mNAV1_ETA, TimeZone.getTimeZone("GMT")));
			}

		
		//first line - ALT, FLT, GS, TRK
		if (AltitudeEngine.GetAltitude(NavigationEngine.getAltUnit())!=-1E06F)
			((TextView) findViewById(R.id.topTableAltitude)).setText(""+Math.round(AltitudeEngine.GetAltitude(NavigationEngine.getAltUnit())));
		else ((TextView) findViewById(R.id.topTableAltitude)).setText(NONE_VALUE_STRING);
		//Set source of the altitude value (barometric or GPS)
		if (AltitudeEngine.IsBaroAvailableForTerrain()) ((TextView) findViewById(R.id.topTableAltitudeSource)).setText(R.string.valueLabel_Baro);
		else ((TextView) findViewById(R.id.topTableAltitudeSource)).setText(R.string.valueLabel_GPS);
		
		if (AltitudeEngine.GetFL()!=-1E06F)
			((TextView) findViewById(R.id.topTableFL)).setText(String.valueOf(Math.round(AltitudeEngine.GetFL())));
		else ((TextView) findViewById(R.id.topTableFL)).setText(NONE_VALUE_STRING);

		if (NavigationEngine.mGS_kmh!=-1E06F)
			((TextView) findViewById(R.id.valueGS)).setText(String.valueOf(Math.round(NavigationEngine.getGS())));
		else ((TextView) findViewById(R.id.valueGS)).setText(NONE_VALUE_STRING);
		
		// Known/unknown is tested on the magnetic track, then either the magnetic or the true
		// track is shown.
		if (NavigationEngine.mTRK_mag!=-1E06F)
			{
			if (NavigationEngine.ShowMagnetic) ((TextView) findViewById(R.id.valueTRK)).setText(NavItem.GetCourseString(NavigationEngine.mTRK_mag));
			else ((TextView) findViewById(R.id.valueTRK)).setText(NavItem.GetCourseString(NavigationEngine.mTRK_true));
			}
		else ((TextView) findViewById(R.id.valueTRK)).setText(NONE_VALUE_STRING);
		
		//second line - LAT, LON
		if (NavigationEngine.currLatitude!=-1E06F)
			{
			// Some coordinate formats put latitude and longitude into one string in valueLAT;
			// valueLON is then left as it was.
			if (MyPrefs.isOneCoordinateFormat(FIFActivity.mCoordinateUnit))
				{
				((TextView) findViewById(R.id.valueLAT)).setText(MyPrefs.getOneCoordinatesString(NavigationEngine.currLatitude, NavigationEngine.currLongitude, FIFActivity.mCoordinateUnit));
				}
			else
				{
				((TextView) findViewById(R.id.valueLAT)).setText(MyPrefs.ConvertCoordinate(NavigationEngine.currLatitude, FIFActivity.mCoordinateUnit, true));
				((TextView) findViewById(R.id.valueLON)).setText(MyPrefs.ConvertCoordinate(NavigationEngine.currLongitude, FIFActivity.mCoordinateUnit, false));
				}
			}
		else
			{
			((TextView) findViewById(R.id.valueLAT)).setText(NONE_VALUE_STRING);
			((TextView) findViewById(R.id.valueLON)).setText(NONE_VALUE_STRING);
			}
		
	
		//third line - ACC, GPS ALT, GPS AGL
		if (NavigationEngine.mACC_m!=-1E06F)
			{
			// Detail unit 0 shows feet and 1 shows metres; any other value leaves the previous
			// text.
			switch (NavigationEngine.getDistDetailUnit())
				{
				case 0: //feet
					((TextView) findViewById(R.id.valueACC)).setText(String.valueOf(Math.round(NavigationEngine.mACC_ft)));
					break;
				case 1: //metres
					((TextView) findViewById(R.id.valueACC)).setText(String.valueOf(Math.round(NavigationEngine.mACC_m)));
					break;
				}
			}
		else ((TextView) findViewById(R.id.valueACC)).setText(NONE_VALUE_STRING);

		if (AltitudeEngine.GetCorrectedAltitude(NavigationEngine.getAltUnit())!=-1E06F)
			((TextView) findViewById(R.id.valueGPS_ALT)).setText(String.valueOf(Math.round(AltitudeEngine.GetCorrectedAltitude(NavigationEngine.getAltUnit()))));
		else ((TextView) findViewById(R.id.valueGPS_ALT)).setText(NONE_VALUE_STRING);

		if (AltitudeEngine.GetGPSAGL()!=-1E06F)
			((TextView) findViewById(R.id.valueGPS_AGL)).setText(String.valueOf(Math.round(AltitudeEngine.GetGPSAGL())));
		else ((TextView) findViewById(R.id.valueGPS_AGL)).setText(NONE_VALUE_STRING);

		//fourth line - ALT, FLT, AGL
		if (AltitudeEngine.GetBaroAlt(NavigationEngine.getAltUnit())!=-1E06F)
			((TextView) findViewById(R.id.valueBaroALT)).setText(String.valueOf(Math.round(AltitudeEngine.GetBaroAlt(NavigationEngine.getAltUnit()))));
		else ((TextView) findViewById(R.id.valueBaroALT)).setText(NONE_VALUE_STRING);

		if (AltitudeEngine.GetFL()!=-1E06F)
			((TextView) findViewById(R.id.valueFL)).setText(String.valueOf(Math.round(AltitudeEngine.GetFL())));
		else ((TextView) findViewById(R.id.valueFL)).setText(NONE_VALUE_STRING);

		if (AltitudeEngine.GetBaroAGL(NavigationEngine.getAltUnit())!=-1E06F)
			((TextView) findViewById(R.id.valueBaroAGL)).setText(String.valueOf(Math.round(AltitudeEngine.GetBaroAGL(NavigationEngine.getAltUnit()))));
		else ((TextView) findViewById(R.id.valueBaroAGL)).setText(NONE_VALUE_STRING);

		//Baro VSI
		if (AltitudeEngine.getVS(NavigationEngine.getVerticalSpeedUnit())!=-1E06F)
			((TextView) findViewById(R.id.valueBaroVSI)).setText(String.valueOf(Math.round(AltitudeEngine.getVS(NavigationEngine.getVerticalSpeedUnit()))));
		else ((TextView) findViewById(R.id.valueBaroVSI)).setText(NONE_VALUE_STRING);


		//pressure 1013.25 hPa (mBar)
		if (AltitudeEngine.GetStatPressureAve(NavigationEngine.getVerticalSpeedUnit())!=-1E06F)
			((TextView) findViewById(R.id.valuePRE)).setText(String.valueOf(Math.round(AltitudeEngine.GetStatPressureAve(AltitudeEngine.mPressureUnit))));
		else ((TextView) findViewById(R.id.valuePRE)).setText(NONE_VALUE_STRING);

		//fifth line - BRG1, DME1
		if (NavigationEngine.mBRG1_true_Show!=-1E06F)
			{
			if (NavigationEngine.ShowMagnetic) ((TextView) findViewById(R.id.valueBRG1)).setText(NavItem.GetCourseString(NavigationEngine.mBRG1_mag_Show));
			else ((TextView) findViewById(R.id.valueBRG1)).setText(NavItem.GetCourseString(NavigationEngine.mBRG1_true_Show));
			}
		else
			{
			((TextView) findViewById(R.id.valueBRG1)).setText(NONE_VALUE_STRING);
			}
		
		if (NavigationEngine.mDME1_km!=-1E06F)
			{
			((TextView) findViewById(R.id.valueDME1)).setText(String.format("%.2f",(float) (Math.round(NavigationEngine.getDME1()*100)/100.0f)));
			}
		else
			{
			((TextView) findViewById(R.id.valueDME1)).setText(NONE_VALUE_STRING);			
			}
		
		//ET1
		if (NavigationEngine.mNAV1_ET>0)
			((TextView) findViewById(R.id.valueET1)).setText(MyPrefs.FormatHourMinuteSecond(NavigationEngine.mNAV1_ET));
		else ((TextView) findViewById(R.id.valueET1)).setText(NONE_VALUE_STRING);

		
		//sixth line - BRG2, DME2
		
		
		if (NavigationEngine.mBRG2_true_Show!=-1E06F)
			{
			if (NavigationEngine.ShowMagnetic) ((TextView) findViewById(R.id.valueBRG2)).setText(NavItem.GetCourseString(NavigationEngine.mBRG2_mag_Show));
			else ((TextView) findViewById(R.id.valueBRG2)).setText(NavItem.GetCourseString(NavigationEngine.mBRG2_true_Show));
			}
		else
			{
			((TextView) findViewById(R.id.valueBRG2)).setText(NONE_VALUE_STRING);
			}
		
		if (NavigationEngine.mDME2_km!=-1E06F)
			{
			((TextView) findViewById(R.id.valueDME2)).setText(String.format("%.2f",(float) (Math.round(NavigationEngine.getDME2()*100)/100.0f)));
			}
		else
			{
			((TextView) findViewById(R.id.valueDME2)).setText(NONE_VALUE_STRING);			
			}

		//ET2
		if (NavigationEngine.mNAV2_ET>0)
			((TextView) findViewById(R.id.valueET2)).setText(MyPrefs.FormatHourMinuteSecond(NavigationEngine.mNAV2_ET));
		else ((TextView) findViewById(R.id.valueET2)).setText(NONE_VALUE_STRING);

		// In simulator mode both clocks show the placeholder instead of the time.
		if (PositionSource.IsSimulatorActive())
			{
			((TextView) findViewById(R.id.valueUTC)).setText(NONE_VALUE_STRING);														

			((TextView) findViewById(R.id.valueLT)).setText(NONE_VALUE_STRING);														
			}
		else
			{
			// mUTC is converted twice: in GMT for UTC and in the device's default zone for local
			// time.
			if (NavigationEngine.mUTC>0)
				((TextView) findViewById(R.id.valueUTC)).setText(get24TimeString(NavigationEngine.mUTC, TimeZone.getTimeZone("GMT")));														
			else ((TextView) findViewById(R.id.valueUTC)).setText(NONE_VALUE_STRING);														

			if (NavigationEngine.mUTC>0)
				((TextView) findViewById(R.id.valueLT)).setText(get24TimeString(NavigationEngine.mUTC, TimeZone.getDefault()));														
			else ((TextView) findViewById(R.id.valueLT)).setText(NONE_VALUE_STRING);														
			}

		//LOG-TTD	(FET)
		if (LogbookEngine.GetFET()>0)
			((TextView) findViewById(R.id.valueLOG)).setText(MyPrefs.FormatHourMinuteSecond(LogbookEngine.GetFET()));
		else ((TextView) findViewById(R.id.valueLOG)).setText(NONE_VALUE_STRING);

		//sunrise, sunset
		if (NavigationEngine.mSR>0)
			((TextView) findViewById(R.id.valueSR)).setText(get24TimeString(NavigationEngine.mSR, TimeZone.getTimeZone("GMT")));														
		else ((TextView) findViewById(R.id.valueSR)).setText(NONE_VALUE_STRING);														

		if (NavigationEngine.mSS>0)
			((TextView) findViewById(R.id.valueSS)).setText(get24TimeString(NavigationEngine.mSS, TimeZone.getTimeZone("GMT")));														
		else ((TextView) findViewById(R.id.valueSS)).setText(NONE_VALUE_STRING);														

		// Sunrise and sunset use the same pair of zones as the clock.
		if (NavigationEngine.mSR>0)
			((TextView) findViewById(R.id.valueSR_LT)).setText(get24TimeString(NavigationEngine.mSR, TimeZone.getDefault()));														
		else ((TextView) findViewById(R.id.valueSR_LT)).setText(NONE_VALUE_STRING);														

		if (NavigationEngine.mSS>0)
			((TextView) findViewById(R.id.valueSS_LT)).setText(get24TimeString(NavigationEngine.mSS, TimeZone.getDefault()));														
		else ((TextView) findViewById(R.id.valueSS_LT)).setText(NONE_VALUE_STRING);														

		//VAR (declination)
		if (NavigationEngine.currDeclination!=-1E06F)
			((TextView) findViewById(R.id.valueVAR)).setText(String.valueOf(Math.round(NavigationEngine.currDeclination*10)/10.0f));
		else ((TextView) findViewById(R.id.valueVAR)).setText(NONE_VALUE_STRING);

		//ELE
		if (AltitudeEngine.GetTerrainElev()!=-1E06F)
			((TextView) findViewById(R.id.valueELE)).setText(String.valueOf(Math.round(AltitudeEngine.GetTerrainElev())));
		else ((TextView) findViewById(R.id.valueELE)).setText(NONE_VALUE_STRING);

		//GAL
		if (AltitudeEngine.getGeoidHeight()!=-1E06F)
			((TextView) findViewById(R.id.valueGAL)).setText(String.valueOf(Math.round(AltitudeEngine.getGeoidHeight())));
		else ((TextView) findViewById(R.id.valueGAL)).setText(NONE_VALUE_STRING);

		}//end of fillValues()
	
	/**
	 * Splits a millisecond time into hour, minute and second in the given zone. Example: 3723000
	 * ms in GMT gives hour 1, minute 2, second 3.
	 */
	private static String get24TimeString(long longTime, TimeZone tz)
		{
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeInMillis(longTime);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		return MyPrefs.FormatHourMinuteSecond(hour, minute, second);
		}//end of get24TimeString()

	/**
	 * Like get24TimeString but without seconds; used only for the NAV1 ETA.
	 */
	private static String get24TimeStringNoSeconds(long longTime, TimeZone tz)
		{
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeInMillis(longTime);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		return MyPrefs.FormatHourAndMinute(hour, minute);
		}//end of get24TimeStringNoSeconds()
	
	/**
	 * Open pressure setting dialog
	 */	
	private void openQNHSetDlg()
		{
		// Only one QNH dialog is open at a time; when QNH changes, the listener refreshes the QNH
		// button and value.
		if (!QNHSetDlg.IsAlreadyOpened())
			{
			QNHSetDlg dlg=new QNHSetDlg(this,new QNHSetDlg.OnQNHSetListener()
				{
				@Override
				public void QNHChaged()
					{
					fillQNH();
					}
				},mHideUI);
			// Show is skipped while the activity is finishing.
			if (!isFinishing()) dlg.show();
	        }
		}//end of openQNHSetDlg()
    //---------------------------------------------------------------------------------
	private void displayThreadValues()
		{
		// Draws everything the worker threads produce; it runs on the UI thread for code 70 and
		// shows whatever each thread has stored so far.
		if (mAircraft==null)
			{
			((Button) findViewById(R.id.aircraftButton)).setText(getString(R.string.valueLabel_AircraftNotSelected));
			}
		else
			{
			((Button) findViewById(R.id.aircraftButton)).setText(mAircraft.mRegistration+" "+mAircraft.mName);
			}
		if (mOrig.isEmpty())
			{
			((Button) findViewById(R.id.originButton)).setText(getString(R.string.valueLabel_RouteNotSelected));
			}
		else ((Button) findViewById(R.id.originButton)).setText(mOrig);

		if (mDest.isEmpty())
			{
			((Button) findViewById(R.id.destinationButton)).setText(getString(R.string.valueLabel_RouteNotSelected));
			}
		else ((Button) findViewById(R.id.destinationButton)).setText(mDest);

		if (mNextWPTName.isEmpty()) ((TextView) findViewById(R.id.valueNextWPTName)).setText(NONE_VALUE_STRING);
		else ((TextView) findViewById(R.id.valueNextWPTName)).setText(mNextWPTName);
		
		
		
		// The direct-to button is visible only when a named airport was found.
		if (mNearestNavItem.Name.isEmpty())
			{
			((TextView) findViewById(R.id.nearestAPTName)).setText(NONE_VALUE_STRING);
			((Button) findViewById(R.id.navigateToNearestAPT)).setVisibility(View.GONE);
			}
		else 
			{
			((TextView) findViewById(R.id.nearestAPTName)).setText(mNearestName);
			((Button) findViewById(R.id.navigateToNearestAPT)).setVisibility(View.VISIBLE);
			}
		
		}
	//---------------------------------------------------------------------------------
	/**
	 * Reset nearest airport name and coordinates
	 */
	private void resetNearest()
    	{
    	mNearestName=NONE_VALUE_STRING; //string "..." means unknown
    	// The item is cleaned in place, not replaced, so fields reading it keep the same object.
    	mNearestNavItem.Clean();
    	}

	
	/**
	 * Search nearest airport in local database
	 */
	private void searchNearestAPTThread()
		{
		// Without a position the nearest airport is cleared at once, with no SEARCHING_INTERVAL
		// wait, and redrawn via code 70.
		if (NavigationEngine.currLatitude==-1E06F)
			{
			resetNearest();
			MyPrefs.SendMessage(70, 0, mHandler, "");
			}
		else
		    {
			long currentTime = SystemClock.elapsedRealtime();
			// Searches at most once per SEARCHING_INTERVAL. With the last search at 12000 ms, a
			// call at 13000 ms is skipped and the next search starts after 17000 ms. The stamp is
			// set when the thread starts, not when it ends.
			if (currentTime - mLastNearestSearchingTime > SEARCHING_INTERVAL) //run thread only when searching interval is reached
				{
				mLastNearestSearchingTime=currentTime;
    	        Thread thread=new Thread() 
        			{
    	    	    @Override
    	    	    public void run() 
    	    	    	{
		    			FIFDatabase db = new FIFDatabase();
		    			// If the working database does not open, nothing changes and no redraw is
		    			// sent.
		    			boolean workingDBExist=db.Open(true,null);
		    			if (workingDBExist)
			    			{
			    			NavItem vi = db.GetNearestAPT(mNearestRangeMetre,NavigationEngine.currLatitude, NavigationEngine.currLongitude,true);
			    			// When no airport lies within mNearestRangeMetre, the previous result
			    			// stays on screen.
			    			if (vi!=null)
					    		{
					    		// These fields are written on this worker thread and read on the
					    		// UI thread by displayThreadValues and fillValues, with no
					    		// locking.
					    		mNearestNavItem = vi;
					    		mNearestName = formatNavItemToString(mNearestNavItem);
			    				//Refresh displayed values only when an airport was found
	    						MyPrefs.SendMessage(70, 0, mHandler, "");
					    		}
		    				db.Close();
			    			}
   	    	    		}
    	    		};		
    	    	thread.start();
			  	}
		    }
		}//end of searchNearestAPTThread()
	
	public void onCancelPressed(View v)
    	{
   		// Handled the same way as the system back key.
   		onBackPressed();
    	}

	public void onOptionMenuPressed(View v)
		{
    	}

    public void onNavigateToNearestAPTPressed(View v)
		{
    	// Saves the nearest airport as NAV1 and ends the screen through finishActivity.
    	finishActivity(ACTION_DIRECT_TO);
		}//end of onNavigateToNearestAPTPressed()
    
	
    
    //=========================================================================================================

    }//end of class
