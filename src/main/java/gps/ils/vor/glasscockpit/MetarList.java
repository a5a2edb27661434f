/*
 * Shows METAR reports for stations around a given point (type 1) or along a stored route (type 2),
 * with a switch to a favourites-only view. onCreate reads the intent extras, then either reuses
 * the lists retained across a configuration change or loads favourites and starts a background
 * download. The worker thread downloads the reports, fills mMetarList and mTafList, sorts them by
 * distance and copies the weather files to backup names. It then posts message 2 to
 * handlerProgress, which refreshes the adapter, closes the progress dialog and unlocks the buttons
 * and the screen orientation. A failed download posts message 18 instead, which opens a dialog
 * offering to restore the backup. Favourite station codes are kept in the "MetarFavorites"
 * preference as one string joined by ';'.
 */
package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class MetarList extends ListActivity {
	
	/**
	 * Ids for the long-tap menu entries; onContextMenuItemPressed switches on them.
	 */
	private static final int MENUITEM_ADJUST_QNH = 10000;
	private static final int MENUITEM_ADDTOFAVORITES = 10002;
	private static final int MENUITEM_DELFROMFAVORITES = 10003;

	/**
	 * Shown while a worker thread runs; handler message 2 dismisses it and sets it to null.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * UTC milliseconds taken when a download starts; row ages are measured against this, not
	 * against the clock at drawing time.
	 */
	private long mCurrentTime = 0;
	/**
	 * True while the favourites-only view is active; passed to the MetarTaf fill calls and picks
	 * add or delete in the long-tap menu.
	 */
	private boolean mIsFavorite = false;			
	/**
	 * Set when the favourites list is edited and cleared after a download; decides whether
	 * switching to the favourites view needs a new download.
	 */
	private boolean mFavoritesWasChanged = false;
	/**
	 * Cleared by the refresh and favourite buttons and set again only by handler message 2, so a
	 * second press cannot start another thread while one is running.
	 */
	private boolean mButtonPressEnable = true;
	private Thread mCheckFilesThread = null;
	private boolean mHideUI = false;
	private int mType=0; // 1-MetarRange 2-MetarFromRoute
    /**
     * Search range passed to the MetarTaf download calls in both modes.
     */
    private float mRange=50;
	private String mName="???";
	private float mLongitude = 0;
	private float mLatitude = 0;
	private boolean mExitOnQNHSet = false;
	/**
	 * mRoutePath and mName select the route's waypoints in the database; mRouteCoords caches the
	 * coordinate string built from them.
	 */
	private String mRoutePath = "";
	private String mRouteCoords = "";
	/**
	 * Installed as the list's touch listener in onCreate.
	 */
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	
	/**
	 * Carries the lists and view state across a configuration change through
	 * onRetainNonConfigurationInstance, so the new instance is rebuilt without downloading again.
	 */
	class SavedState {
		private ArrayList<String> mFavoriteList;
		private boolean mIsFavorite;
		public ArrayList<Metar> mMetarList;		
		public ArrayList<Taf> mTafList;		
		private String mRouteCoords;
		private long mCurrentTime;
	}	
	/**
	 * Favourite station codes, loaded from and saved to the "MetarFavorites" preference.
	 */
	private ArrayList<String> mFavoriteList = new ArrayList<String>();
	/**
	 * Rows shown by the adapter; worker threads fill it while holding its monitor.
	 */
	private ArrayList<Metar> mMetarList = new ArrayList<Metar>();
	/**
	 * TAF entries; they are matched to rows by station code only when a row is tapped.
	 */
	private ArrayList<Taf> mTafList = new ArrayList<Taf>();

	/**
	 * Created on the first NotifyDataChanged and reused after that.
	 */
	private MetarAdapter adapter = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FIFActivity.SetScreen(this);               
      
      setContentView(R.layout.metarlist);
      
      MyPrefs.SetListDivider(getListView());
     
      getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                FIFActivity.LongTapAction(100, MetarList.this);
				onCreateCustomContextMenu(position);
				return true;
			}
      });      

      // Non-null only when the activity is recreated after a configuration change; the retained
      // lists then replace the download.
      SavedState savedState = (SavedState) getLastNonConfigurationInstance();
      
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
      
  	  // Get start values
   	  Intent data = getIntent();  	         		   	 
  	  // Each extra is optional; a missing one leaves the field default (type 0, range 50, name
  	  // "???", position 0,0).
  	  if(data.hasExtra("MetarListType")){
  		  mType = (int)data.getExtras().getInt("MetarListType");
	  }  	  
  	  if(data.hasExtra("MetarListRange")){
  		  mRange = (float)data.getExtras().getFloat("MetarListRange");
  	  }  	   	           
  	  if(data.hasExtra("MetarListName")){
  		  mName = (String)data.getExtras().getString("MetarListName");
	  }
  	  if(data.hasExtra("MetarListLatitude")){
  		mLatitude = (float)data.getExtras().getFloat("MetarListLatitude");
  	  }
  	 if(data.hasExtra("MetarListLongitude")){
      		mLongitude = (float)data.getExtras().getFloat("MetarListLongitude");
      }
	  	  	 	  	   	  	   	        
  	  // Only types 1 and 2 are handled; any other type ends the activity with RESULT_CANCELED.
  	  switch(mType){
  		case 1: // MetarRange
  			if(data.hasExtra("MetarListExitOnQNHSet"))
  				mExitOnQNHSet = (boolean)data.getExtras().getBoolean("MetarListExitOnQNHSet");
  			SetInfo();  			
  			break;
  		case 2: // MetarFromRoute
  			if(data.hasExtra("MetarListRoutePath"))
  				mRoutePath = (String)data.getExtras().getString("MetarListRoutePath");
  			SetInfo();
  			break;
  		default:  			
  			Intent i = new Intent();
		    setResult(RESULT_CANCELED, i);
		    finish();
  	  }
      // On a first start the favourites must be loaded before the download, because the thread
      // also downloads a report for each favourite.
      if (savedState == null) {
          LoadFavoritesFromPref();
          DownloadMetarsAndFillListBoxThread();
      } else {
    	  mMetarList = savedState.mMetarList;   
    	  mTafList = savedState.mTafList;
    	  mFavoriteList = savedState.mFavoriteList;
    	  mIsFavorite = savedState.mIsFavorite;
    	  mRouteCoords = savedState.mRouteCoords;
    	  mCurrentTime = savedState.mCurrentTime;
    	  // Binds the adapter to the restored list.
    	  NotifyDataChanged();
      }
      ListView lv = getListView();
      lv.setOnTouchListener(mSwipeDetector);
      lv.setBackgroundColor(0);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// The same list objects are handed over rather than copies, so the new instance shows
    	// exactly what this one showed.
    	SavedState state = new SavedState();    	
    	state.mMetarList = mMetarList;
    	state.mTafList = mTafList;
    	state.mFavoriteList = mFavoriteList;
    	state.mIsFavorite = mIsFavorite;
    	state.mRouteCoords = mRouteCoords;
    	state.mCurrentTime = mCurrentTime;
        return state;
    }
	    
    /**
     * The long-tap menu always offers QNH adjustment, plus delete-from-favourites in the
     * favourites view or add-to-favourites otherwise; position is passed on to
     * onContextMenuItemPressed.
     */
    public void onCreateCustomContextMenu(int position) {
    	CustomMenu cm = new CustomMenu(this);
    	cm.setType(1);
    	cm.setInteligentLandscape(true);
    	cm.addMenuItem(MENUITEM_ADJUST_QNH,-1,getString(R.string.MetarList_AdjustQNH),"",R.drawable.icon_qnh_white);
    	if(mIsFavorite)
    		cm.addMenuItem(MENUITEM_DELFROMFAVORITES,-1,getString(R.string.MetarList_DeleteFromFavorites),"",R.drawable.icon_delete_red);
    	else
    		cm.addMenuItem(MENUITEM_ADDTOFAVORITES,-1,getString(R.string.MetarList_AddToFavorites),"",R.drawable.icon_favorite_add_white);
    	
    	if(cm.getItemNum() > 0)
    		openCustomContextCustomMenu(cm,position);
    }
    
    // Open custom menu 
	private void openCustomContextCustomMenu(CustomMenu cm, int position) {
		// Nothing opens while a custom menu dialog is already showing, so repeated long taps do
		// not stack menus.
		if(!CustomMenuDlg.isAlreadyOpened()){
			CustomMenuDlg dlg = new CustomMenuDlg(	this,
													cm,
													position,
													new CustomMenuDlg.OnMenuItemClickListener(){
														public void menuItemPressed(int id, int position) {
															onContextMenuItemPressed(id,position);
														}									
													},
													new CustomMenuDlg.OnDetachedFromWindow(){
														public void detachedFromWindow() {								
														}									
													},
													mHideUI);
			dlg.setTitleBarVisibility(1);
			// Dialogs are not shown once the activity is finishing; the same guard is used for
			// each dialog here.
			if(!isFinishing())
				dlg.show();
		}
	}
	
	// Action from context menu
	private void onContextMenuItemPressed(int id, int listBoxPos) {							
		// listBoxPos indexes mMetarList directly, which matches the list view because the adapter
		// is backed by this same list.
		Metar m = mMetarList.get(listBoxPos);
	    switch(id) {
		case MENUITEM_ADJUST_QNH:
			// Placeholder rows (type -1) and reports without QNH (the -1000000 marker) leave the
			// altimeter setting unchanged.
			if(m.mMetarType==-1 || m.mQNH==-1000000)
				break;
			// Rounds to one decimal: 1013.26 gives round(10132.6)=10133, then 1013.3.
			float newQNH = ((float)Math.round(m.mQNH*10.0f))/10.0f;
			AltitudeEngine.SetQNH(0,newQNH,PreferenceManager.getDefaultSharedPreferences(this));            	        			
			InfoEngine.Toast(this,getString(R.string.metarList_QNHAdjusted) + " " +
					AltitudeEngine.FormatPressureToString(AltitudeEngine.mPressureUnit,newQNH,true),
					1);			
			// When the screen was opened to pick a QNH, it closes as soon as one is set.
			if(mExitOnQNHSet){
				finish();
			}
			break;
		case MENUITEM_ADDTOFAVORITES:
			AddToFavorites(m);
			break;
		case MENUITEM_DELFROMFAVORITES:
			// The row position is passed so the row can also be removed from the list.
			DelFromFavorites(m,listBoxPos);
			break;
		}
	}		    
	  	
	/**
	 * Example: 20 gives 36+32 = 68.
	 */
	public static float GetFahrenheitFromCelsius(float c){
	   return (1.8f*c) + 32f;
	}

	/**
	 * Example: 68 gives 36*5/9 = 20.
	 */
	public static float GetCelsiusFromFahrenheit(float f){
		return ((f-32f)*5f)/9f;
	}
	
	/**
	 * Fills one cloud layer field: empty text clears it, a -1000000 height shows the text alone,
	 * otherwise the height follows in the altitude unit. Unit 1 multiplies by 0.3048 and rounds to
	 * tens: 2500 gives 762, then 76.2, 76 and 760. Any other unit shows "???".
	 */
	private void FillLayerString(String s, float val, int id, View row){		
		TextView v = (TextView)row.findViewById(id);		
		if(s.length()==0){
			v.setText("");
		}
		else if(val==-1000000){
			v.setText(s);
		}
		else{				
			switch(NavigationEngine.getAltUnit()){
			case 0:
				v.setText(s + " " + (int)val + " " + NavigationEngine.getAltUnitStr());
				break;
			case 1:
				v.setText(s + " " + Math.round(val*0.3048f/10.0f)*10 + " " + NavigationEngine.getAltUnitStr());
				break;
			default:
				v.setText("???");
				break;					
			}	         
		}							
	}
	
	/**
	 * Case-insensitive linear search returning the first matching TAF's raw text, or "" so
	 * stations without a TAF still get a detail message.
	 */
	private String GetTafRawData(String ICAO){				
		for(int i=0;i<mTafList.size();i++){
			Taf t = mTafList.get(i);
			if(t.mICAO.equalsIgnoreCase(ICAO)){
				return t.mRAW;				 
			}
		}
		return "";
	}
			
    /**
     * A tap shows the raw METAR, a blank line, then the raw TAF for the same station; the OK
     * listener does nothing, so the dialog only closes.
     */
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	Metar m = mMetarList.get(position);    	
    	
    	MessageDlg dlg = new MessageDlg(this,null,
    									new MessageDlg.OKListener(){							
    				public void okPressed(String edit) {
    				}
    			},
    			mHideUI
    		);    		    	
    	dlg.setTitle(R.string.metarList_Raw);
    	dlg.setMessage(m.mRAW + "\n\n" + GetTafRawData(m.mICAO));
    	dlg.setTitleIcon(R.drawable.info);
    	if(!isFinishing())
    		dlg.show();
    }
			  
	/**
	 * Row adapter over mMetarList; getView draws one Metar into a recycled or newly inflated
	 * metarrow layout.
	 */
	class MetarAdapter extends ArrayAdapter<Metar> {
		MetarAdapter() {
			super(MetarList.this, R.layout.metarrow, mMetarList);
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each branch below writes every field; a field left untouched
			// would keep a previous station's data.
			View row = convertView;
			if(row==null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.metarrow, parent, false);
			}
					
			String s;			
			TextView v;
			Metar m = mMetarList.get(position);

			v = (TextView)row.findViewById(R.id.icaocode);
			v.setText(m.mICAO);
			v = (TextView)row.findViewById(R.id.airportName);
			v.setText(m.mAirportName);
			
			// mMetarType -1 marks a placeholder for a favourite with no downloaded report; such a
			// row only gets its code, name and "not available".
			if(m.mMetarType!=-1){
				v = (TextView)row.findViewById(R.id.wxstring);
				v.setText(m.mWXString);
													
				v = (TextView)row.findViewById(R.id.qnh);				
				if(m.mQNH!=-1000000)					
					v.setText(AltitudeEngine.FormatPressureToString(AltitudeEngine.mPressureUnit,m.mQNH,true));
				else
					v.setText("");
				
				v = (TextView)row.findViewById(R.id.FlightCathegory);
				v.setText(m.mFlightCathegory);
				// VFR is green, MVFR yellow, IFR amber (238,154,0), and any other text, unknown
				// values included, red.
				if(m.mFlightCathegory.equalsIgnoreCase("VFR"))
					v.setTextColor(Color.GREEN);
				else if(m.mFlightCathegory.equalsIgnoreCase("MVFR"))
					v.setTextColor(Color.YELLOW);				
				else if(m.mFlightCathegory.equalsIgnoreCase("IFR"))
					v.setTextColor(Color.rgb(238,154,0));
				else
					v.setTextColor(Color.RED);
									
				v = (TextView)row.findViewById(R.id.visibility);
				s="";
				if(m.mVisibility!=-1000000){
					// The converted visibility is rounded to one decimal: 6.27 gives 62.7, then
					// 63, then 6.3.
					s = String.format("%.1f %s", (float)((float)(Math.round(NavigationEngine.convertVisibility(m.mVisibility,1)*10)))/10,NavigationEngine.getVisibilityUnitStr());		
				}
				v.setText(s);
			
				ImageView diri = (ImageView)row.findViewById(R.id.directionicon);
				
				v = (TextView)row.findViewById(R.id.winddirection);				

				// A direction of 0 counts as variable when there is wind and as calm when the
				// speed is also 0.
				if(m.mWindDirection==0){
					if(m.mWindSpeed!=0){
						s = "Variable";
						diri.setImageResource(R.drawable.a4);						
					}	
					else{
						s = "Calm";
						diri.setImageResource(R.drawable.a_nowind);						
					}	
				}
				else if(m.mWindDirection!=-1000000){									
					float windDirection;
					if(NavigationEngine.ShowMagnetic) {
						// Magnetic display subtracts the station's declination and passes the
						// result through RepairCourse before rounding.
						float magCourse = m.mWindDirection - 
							NavigationEngine.GetDeclination(m.mLatitude,m.mLongitude);					
						windDirection = NavigationEngine.RepairCourse(magCourse);
						// Rounded to tens and printed with three digits: 247 gives 24.7, then 25,
						// then "250"; 4 gives "000".
						s = String.format("%03d",(int)(Math.round(windDirection/10f)*10f)) +
							" " + getString(R.string.unit_mag);
					} 	  	        	        					
					else{
						windDirection = m.mWindDirection;
						s = String.format("%03d",(int)(Math.round(windDirection/10f)*10f)) +
							" " + getString(R.string.unit_true);					
					}
					// The arrow is turned 180 degrees from the reported direction, so it points
					// where the wind blows to.
					float angle = NavigationEngine.RepairCourse(180+windDirection);
						
					NavItem.SetDirectionArrow(diri,angle,true);					
				}
				else{
					s="";
					diri.setImageResource(R.drawable.axxx);
				}
				v.setText(s);				

				v = (TextView)row.findViewById(R.id.windspeed);
				// Speeds up to 0.1 count as no wind and leave the field empty; a gust is appended
				// as " G" only when it is above zero.
				if(m.mWindSpeed<=0.1f)
					s="";
				else{
					s = "" + Math.round(NavigationEngine.convertWindSpeed(m.mWindSpeed,3));					
					if(m.mWindGustSpeed>0)
						s+=(" G" + Math.round(NavigationEngine.convertWindSpeed(m.mWindGustSpeed,3)));
					s = s + " " + NavigationEngine.getWindSpeedUnitStr();
				}
				v.setText(s);				
				
				FillLayerString(m.mLayerStrings[0],m.mLayerValues[0],R.id.layer0,row);
				FillLayerString(m.mLayerStrings[1],m.mLayerValues[1],R.id.layer1,row);
				FillLayerString(m.mLayerStrings[2],m.mLayerValues[2],R.id.layer2,row);
				FillLayerString(m.mLayerStrings[3],m.mLayerValues[3],R.id.layer3,row);
				
				// If either value is missing the temperature field is cleared.
				if(m.mTemperature!=-1000000 && m.mDewPoint!=-1000000){
					v = (TextView)row.findViewById(R.id.temperature);
					// Celsius values are cut to whole degrees by the int cast, while Fahrenheit
					// values are rounded after conversion.
					if(AltitudeEngine.mShowCelsiusUnit)
						v.setText((int)m.mTemperature + "/" +(int)m.mDewPoint + " " + getString(R.string.unit_C));
					else
						v.setText(Math.round(GetFahrenheitFromCelsius(m.mTemperature)) + "/" +
								Math.round(GetFahrenheitFromCelsius(m.mDewPoint)) + " " + getString(R.string.unit_F));						
				}
				else{
					v = (TextView)row.findViewById(R.id.temperature);
					v.setText("");
				}
				v = (TextView)row.findViewById(R.id.timeago);
				// The age is measured from download time: under 60 minutes it shows minutes plus
				// the unit text, otherwise hours:minutes, so 135 minutes gives "2:15".
				long minutesAgo = (mCurrentTime-m.mTime)/60000;		
				if(minutesAgo<60)
					v.setText(minutesAgo + getString(R.string.unit_minute));
				else
					v.setText((minutesAgo/60) + ":" + String.format("%02d",(minutesAgo%60)));
					
				v = (TextView)row.findViewById(R.id.time);
							
				// The observation time is printed as HH:mm in UTC whatever the device's time zone.
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				cal.setTimeInMillis(m.mTime);
				v.setText(
					String.format("%02d",cal.get(Calendar.HOUR_OF_DAY)) + ":" +
					String.format("%02d",cal.get(Calendar.MINUTE)) + " UTC");

				// The age colours both time fields: up to 30 minutes green, up to 60 yellow, older
				// red.
				if(minutesAgo<=30){
					v.setTextColor(Color.GREEN);
					v = (TextView)row.findViewById(R.id.timeago);
					v.setTextColor(Color.GREEN);
				}
				else if (minutesAgo<=60){
					v.setTextColor(Color.YELLOW);
					v = (TextView)row.findViewById(R.id.timeago);
					v.setTextColor(Color.YELLOW);
				}
				else{
					v.setTextColor(Color.RED);
					v = (TextView)row.findViewById(R.id.timeago);
					v.setTextColor(Color.RED);
				}
			}// STANDARD METAR
			else { // MISSED METAR	
				v = (TextView)row.findViewById(R.id.FlightCathegory);
				v.setText(R.string.dialogs_NotAvailable);
				v.setTextColor(Color.RED);
				
				v = (TextView)row.findViewById(R.id.qnh);
				v.setText("");
				v = (TextView)row.findViewById(R.id.visibility);
				v.setText("");
				v = (TextView)row.findViewById(R.id.winddirection);
				v.setText("");
				v = (TextView)row.findViewById(R.id.windspeed);
				v.setText("");
				
				v = (TextView)row.findViewById(R.id.layer3);
				v.setText("");
				v = (TextView)row.findViewById(R.id.layer2);
				v.setText("");
				v = (TextView)row.findViewById(R.id.layer1);
				v.setText("");
				v = (TextView)row.findViewById(R.id.layer0);
				v.setText("");
				
				v = (TextView)row.findViewById(R.id.temperature);
				v.setText("");
				v = (TextView)row.findViewById(R.id.wxstring);
				v.setText("");
				v = (TextView)row.findViewById(R.id.time);
				v.setText("");
				v = (TextView)row.findViewById(R.id.timeago);	
				v.setText("");
				((ImageView)row.findViewById(R.id.directionicon)).setImageResource(R.drawable.donotshow);				
			}
			return(row);
		}	
	}
	
    /**
     * The first call creates and binds the adapter and later calls only notify it; the adapter
     * keeps the list object it was given, so reassigning mMetarList afterwards would leave it
     * showing the old list.
     */
    private void NotifyDataChanged(){
    	if(adapter==null){
    		adapter=new MetarAdapter();
    		setListAdapter(adapter);
    	}
    	else{
    		adapter.notifyDataSetChanged();    		
    	}    		
    }
        
	/**
	 * Interrupts the download thread and posts message 20, which finishes the activity, so
	 * cancelling closes the screen rather than showing a partial list.
	 */
	private void CancelThread() {		
		if(mCheckFilesThread != null){
			if (!mCheckFilesThread.isInterrupted())
				mCheckFilesThread.interrupt();
		}
		// send cancel message to close activity
		MyPrefs.SendMessage(20,0,handlerProgress,"");
	}
    
	/**
	 * Builds mRouteCoords once from the route's waypoints, each appended as ";longitude,latitude",
	 * so two waypoints give ";14.2,50.1;16.6,49.2" with a leading separator. A cached non-empty
	 * string is reused and returns true. Returns false when the database cannot open, no cursor is
	 * returned, or a waypoint cannot be read.
	 */
	private boolean ReadRouteCoords(){
		boolean result = true;
		if(mRouteCoords.length()==0){
			FIFDatabase db = new FIFDatabase();    		    		
			if(db.Open(true,null)){
				Cursor cursor = db.GetRouteItemCursor(mRoutePath,mName);					    			
	    		if(cursor!=null){										
	        		cursor.moveToFirst();
	        		while(!cursor.isAfterLast()){
	        			RouteWPT wpi = new RouteWPT();
	        			if(db.FillWPItemForListBox(wpi,cursor,false)==false){
	        				result = false;
	        				break;
	        			}
	        			String s = mRouteCoords;
	        			mRouteCoords = s + ";" + 	 
	        				wpi.vi.Longitude + "," +
	        				wpi.vi.Latitude;	        			
	        			// The loop ends on the last row instead of moving past it; moveToNext runs
	        			// only while more rows remain.
	        			if(cursor.isLast()){
	        				break;
	        			}
	        			else{	        					        				
	        				cursor.moveToNext();
	        			}
	        		}
	        		cursor.close();
	        		db.Close();	        				    		
	    		}
				else{
					db.Close();
					result = false;
				}		
	    	}
			else{
				result = false;
			}
		}
		return result;
	}
    
    /**
     * Both the back key and the Cancel button call CancelThread, and setCancelable(false) stops
     * outside touches from closing the dialog, so it closes only by cancelling or by the thread's
     * completion message.
     */
    private void ShowImportProgressDialog(){
    	mProgressDialog = new ProgressDialog(this){
    		@Override public void onBackPressed(){
    			CancelThread();				    			
			}			
    	};
		mProgressDialog.setButton(getString(R.string.dialogs_Cancel), new DialogInterface.OnClickListener() {				    			
			public void onClick(DialogInterface dialog, int whichButton) {
				CancelThread();				    			
			}
		});
    	mProgressDialog.setTitle(getString(R.string.metarList_Downloading));
    	mProgressDialog.setMessage(getString(R.string.dialogs_PleaseWait));
    	mProgressDialog.setCancelable(false);
    	if(!isFinishing())
    		mProgressDialog.show();        				
    }

	/**
	 * Locks the orientation, shows progress and downloads on a worker thread. Holding mMetarList's
	 * monitor keeps FillListBoxThread from filling the same list at the same time. Handler message
	 * 2 later unlocks the orientation and buttons.
	 */
	private void DownloadMetarsAndFillListBoxThread(){   		
		FIFActivity.FixCurrentOrientation(this);
		ShowImportProgressDialog();
		
		mCheckFilesThread = new Thread(){
			public void run() {
				synchronized(mMetarList) {
		            int[] error=new int[1];
		            boolean result = true;

		            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		            // Taken before downloading so every row's age uses one reference time.
		            mCurrentTime = cal.getTimeInMillis();

		        	switch(mType){
			  		case 1: // MetarRange
			  			result = MetarTaf.DownloadMetarTafRange(mLatitude,mLongitude,mRange,error);			  			
			  			if(result){
			  				result = MetarTaf.DownloadMetarTafFavorites(mFavoriteList,error);
			  				if(result){
			  					// Interruption is checked between steps; an interrupted thread
			  					// returns without posting message 2, since CancelThread has
			  					// already posted the finish message.
			  					if(isInterrupted()) return;	// exit thread		            
			  					MetarTaf.FillMetarArray(mMetarList,mIsFavorite,error);
			  					if(isInterrupted()) return;	// exit thread
			  					SortByDistance(mLatitude,mLongitude);
			  					if(isInterrupted()) return;	// exit thread
			  					MetarTaf.FillTafArray(mTafList,mIsFavorite,error);
			  					if(isInterrupted()) return;	// exit thread
			  					// After a successful fill, the current weather files are copied to
			  					// the backup names so that a later failed download can restore
			  					// them.
			  					CopyFiles(false,true);		  							  					
			  					if(isInterrupted()) return;	// exit thread
			  				}
			  			}
			  			break;
			  		case 2: // MetarFromRoute			  			
			  			result = ReadRouteCoords();			  			
			  			if(result){
			  				result = MetarTaf.DownloadMetarTafRoute(mRouteCoords,mRange,error);
				  			if(result){
				  				result = MetarTaf.DownloadMetarTafFavorites(mFavoriteList,error);
				  				if(result){
				  					if(isInterrupted()) return;	// exit thread
				  					MetarTaf.FillMetarArray(mMetarList,mIsFavorite,error);
				  					if(isInterrupted()) return;	// exit thread
				  					// Route mode also sorts by the position given in the intent
				  					// extras.
				  					SortByDistance(mLatitude,mLongitude);
				  					if(isInterrupted()) return;	// exit thread
				  					MetarTaf.FillTafArray(mTafList,mIsFavorite,error);
				  					if(isInterrupted()) return;	// exit thread
				  					CopyFiles(false,true);				  							  					
				  					if(isInterrupted()) return;	// exit thread
				  				}
				  			}			  				  				
			  			}
			  			break;
			  		default: 			  			
		  				break;
		        	}
		        	// A failure posts the error dialog, and message 2 still follows so the
		        	// progress dialog closes and the buttons unlock.
		        	if(result==false){
		        		if(isInterrupted()) return;	// exit this thread				
						// send message to show this error in the UI thread
						MyPrefs.SendMessage(Handlers.STMSG_METAR_ERROR_DOWNLOAD_DIALOG,0,handlerProgress,"");            				
		        	}		            
				    
		            // Favourites have now been downloaded, so a later switch to the favourites
		            // view can refill from the stored files.
		            mFavoritesWasChanged = false;
		           	MyPrefs.SendMessage(2,0,handlerProgress,"");
		            
	            }
			}
		};
		mCheckFilesThread.start();		
    }                
			
	/**
	 * Refills both lists from the stored files without a download, on a worker thread under the
	 * same monitor. In the favourites view, favourites missing from the files get placeholder rows
	 * after sorting, so they appear at the end.
	 */
	private void FillListBoxThread() {
        FIFActivity.FixCurrentOrientation(this);
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
		
		Thread CheckFilesThread = new Thread(){
			public void run() {
				synchronized(mMetarList) {
		            int[] error=new int[1];
		            if(MetarTaf.FillMetarArray(mMetarList,mIsFavorite,error)){
		            	SortByDistance(mLatitude,mLongitude);
		            	if(mIsFavorite){
		            		AddNotDownloadedMETARs();
		            	}
		            }
		            MetarTaf.FillTafArray(mTafList,mIsFavorite,error);
		           	MyPrefs.SendMessage(2,0,handlerProgress,"");
	            }
			}
		};
		CheckFilesThread.start();		
    }      
	
	/**
	 * Case-insensitive linear search of the rows for a station code.
	 */
	private boolean IncludeMetarListICAO(String ICAO){
		for(int i=0;i<mMetarList.size();i++){
			Metar m = mMetarList.get(i);
			if(m.mICAO.equalsIgnoreCase(ICAO))	
					return true;
		}
		return false;
	}
	
	/**
	 * Appends a placeholder row (type -1, name from the database or "") for each favourite without
	 * a row; returns false and adds nothing if the database cannot open.
	 */
	private boolean AddNotDownloadedMETARs(){
		boolean result = false;
		FIFDatabase db = new FIFDatabase();
		if(db.OpenForReadOnly()){
			result = true;
			for(int i=0;i<mFavoriteList.size();i++){
				String cur = mFavoriteList.get(i);							
				if(IncludeMetarListICAO(cur)==false){
					Metar m = new Metar();
					m.mICAO = cur;
					m.mMetarType = -1;
					m.mAirportName = db.GetAirportNameFromICAO(m.mICAO,true);
					if(m.mAirportName==null)
						m.mAirportName="";
					mMetarList.add(m);							
				}					
			}
			db.Close();			
		}
		return result;
	}
	
	/**
	 * Returns -1, 0 or 1 when m1 is nearer to, as far from, or farther from the sort point than
	 * m2.
	 */
	private int CompareMetarDistance(Metar m1, Metar m2, float sortLatitude, float sortLongitude){
		double distance1;
		double distance2;

		int result = 0;
		// -1000000 is the "no value" marker used throughout; stations with no position sort after
		// those with one and compare as equal among themselves.
		if(m1.mLatitude!=-1000000 && m1.mLongitude!=-1000000 &&
				m2.mLatitude!=-1000000 && m2.mLongitude!=-1000000){
			distance1 = NavigationEngine.GetDistanceBetween(
					sortLatitude,
					sortLongitude,
					m1.mLatitude,
					m1.mLongitude);				
			distance2 = NavigationEngine.GetDistanceBetween(
					sortLatitude,
					sortLongitude,
					m2.mLatitude,
					m2.mLongitude);

			if(distance1 < distance2)
				result = -1;
			else if (distance1 > distance2)
				result = 1;
		}
		else if(m1.mLatitude!=-1000000 && m1.mLongitude!=-1000000)
			result = -1;
		else if(m2.mLatitude!=-1000000 && m2.mLongitude!=-1000000)
			result = 1;
		return result;
	}
	
	/**
	 * Comparator that fixes the reference point so Collections.sort can call CompareMetarDistance.
	 */
	class CompareByDistance implements Comparator<Metar> {
		private float mSortLatitude;
		private float mSortLongitude;
		
		public CompareByDistance(float latitude, float longitude) {		
			mSortLatitude = latitude;
			mSortLongitude = longitude;
		}
	
		public int compare(Metar m1, Metar m2) {
			return CompareMetarDistance(m1,m2,mSortLatitude,mSortLongitude);
		}		
	}

	/**
	 * Sorting is skipped for fewer than two rows or when the reference point carries the -1000000
	 * marker, which keeps the fill order.
	 */
	private void SortByDistance(float latitude, float longitude){
		if(mMetarList.size()>=2){
			if(latitude!=-1000000 && longitude!=-1000000){
				CompareByDistance cbd = new CompareByDistance(latitude,longitude);				
				Collections.sort(mMetarList,cbd);
			}
		}
	}

	
	public void onOptionMenuPressed(View view) {    	
	}

    /**
     * Toggles the favourites-only view and refills. Turning it on downloads again only if
     * favourites were edited since the last download; otherwise the stored files are enough.
     * Presses are ignored until the previous fill ends.
     */
    public void onFavoritePressed(View view) {    	    	
    	if(mButtonPressEnable){
    		mButtonPressEnable = false;
	    	ImageButton ib = (ImageButton)findViewById(R.id.favoriteButton);
	    	if(mIsFavorite){
	        	ib.setImageResource(R.drawable.favoritegray);
	        	mIsFavorite = false;
	        	SetInfo();
	        	FillListBoxThread();
	    	}else{
	        	ib.setImageResource(R.drawable.favorite);
	     	   	mIsFavorite = true;
	     	   	SetInfo();
	     	   	if(mFavoritesWasChanged)
	     	   		DownloadMetarsAndFillListBoxThread();
	     	   	else
	     	   		FillListBoxThread();
	    	}
    	}
    }
    
    public void onRefreshPressed(View view) {
    	if(mButtonPressEnable){
    		mButtonPressEnable = false;
    		DownloadMetarsAndFillListBoxThread();
    	}
    }
    
	/**
	 * Index of the code in mFavoriteList, ignoring case, or -1 when absent.
	 */
	private int GetFavoritePos(String ICAO){
		for(int i=0;i<mFavoriteList.size();i++){
			String s = mFavoriteList.get(i);
			if(s.equalsIgnoreCase(ICAO))
				return i;
		}
		return -1;
	}
    
    /**
     * Duplicates are ignored; a real change is saved at once and marks that a new download is
     * needed.
     */
    private void AddToFavorites(Metar m){
		if(GetFavoritePos(m.mICAO)==-1){
			mFavoriteList.add(m.mICAO);
			mFavoritesWasChanged = true;
			SaveFavoritesToPref();
		}
    }
    
    /**
     * The row is removed even when its code was not a favourite; later rows shift up and the
     * adapter is notified.
     */
    private void DelFromFavorites(Metar m, int listBoxPos){
    	int i = GetFavoritePos(m.mICAO);    	
		if(i!=-1){
			mFavoriteList.remove(i);
			mFavoritesWasChanged = true;
			SaveFavoritesToPref();
		}
		mMetarList.remove(listBoxPos);
		NotifyDataChanged();
    }
    
    /**
     * Stored as one string joined by ';' with no trailing separator: ["AAAA","BBBB"] gives
     * "AAAA;BBBB"; commit writes it synchronously.
     */
    private void SaveFavoritesToPref(){
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String str = "";
    	for(int i=0;i<mFavoriteList.size();i++){
    		if(i==mFavoriteList.size()-1)
    			str += mFavoriteList.get(i);
    		else
    			str += (mFavoriteList.get(i) + ";");
    	}
    	SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("MetarFavorites",str);        	  	    		        	
	    editor.commit();  
    }

    /**
     * Reverses SaveFavoritesToPref: a missing or empty preference gives an empty list, otherwise
     * the string is split on ';'.
     */
    private void LoadFavoritesFromPref(){
    	mFavoriteList.clear();
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String favString = prefs.getString("MetarFavorites", "");
    	if(favString.length()!=0){
	    	String[] strarr = favString.split("[;]");	    	  		
	      	for(int i=0; i<strarr.length; i++	)
	      	{
	      		mFavoriteList.add(strarr[i]);					      		
	      	}
    	}    	
    }
   
    /**
     * Header text: the favourites title in the favourites view, else "around" plus mName for type
     * 1 or the route title for type 2.
     */
    private void SetInfo(){
    	TextView info = (TextView)findViewById(R.id.info);
    	if(mIsFavorite)
    		info.setText(getString(R.string.metarList_FavoriteMETARs));
    	else{		    			
			switch(mType){
	  		case 1: 
	  			info.setText(getString(R.string.metarList_METARsAround) + " " + mName);
	  			break;
	  		case 2: 
	  			info.setText(getString(R.string.metarList_METARsAroundRoute));
	  			break;
	  		default: 
	  			break;
			}
    	}
    }
	    	
	/**
	 * Named message ids; handlerProgress also uses literal ids such as 20 to finish and 2 for data
	 * changed.
	 */
	private class Handlers {
		private static final int STMSG_METAR_ERROR_DOWNLOAD_DIALOG = 18;
		private static final int STMSG_FILL_LISBOX_THREAD = 19;
	};
	
	/**
	 * Shown after a failed download. Cancel closes the activity through message 20; OK copies the
	 * backup files back and refills from them through message 19.
	 */
	private void MetarErrorDownloadDialog(){    	
		try{
			MessageDlg dlg = new MessageDlg(this,
					new MessageDlg.CancelListener(){				
						public void cancelPressed() {
							// send cancel message to close activity
							MyPrefs.SendMessage(20,0,handlerProgress,"");
						}
				},
				new MessageDlg.OKListener(){
					public void okPressed(String edit) {
						CopyFiles(true,false);
						// refill the list from the restored files
						MyPrefs.SendMessage(Handlers.STMSG_FILL_LISBOX_THREAD,0,handlerProgress,"");
					}
				},
					mHideUI
					);
			dlg.setTitle(R.string.metarList_METARDownloadError);
			dlg.setMessage(R.string.metarList_METARDownloadErrorTxt);
			dlg.setTitleIcon(R.drawable.stop);
			if(!isFinishing())
				dlg.show();
		}catch(Exception e){
			e.printStackTrace();
		}					
	}
	
	/**
	 * Copies the two METAR files and the two TAF files, each from the name chosen by restoreAction
	 * to the name chosen by doBackup, so the (false,true) call after a download and the
	 * (true,false) call after a failure copy in opposite directions.
	 */
	private void CopyFiles(boolean restoreAction, boolean doBackup){
		MyPrefs.copyFile(DataFolderDlg.GetWeatherDirectory() + "/" + MetarTaf.GetMetarFileName(false,restoreAction),
												DataFolderDlg.GetWeatherDirectory() + "/" + MetarTaf.GetMetarFileName(false,doBackup)
												);
		MyPrefs.copyFile(DataFolderDlg.GetWeatherDirectory() + "/" + MetarTaf.GetMetarFileName(true,restoreAction),
				DataFolderDlg.GetWeatherDirectory() + "/" + MetarTaf.GetMetarFileName(true,doBackup)
				);
		MyPrefs.copyFile(DataFolderDlg.GetWeatherDirectory() + "/" + MetarTaf.GetTafFileName(false,restoreAction),
				DataFolderDlg.GetWeatherDirectory() + "/" + MetarTaf.GetTafFileName(false,doBackup)
				);
		MyPrefs.copyFile(DataFolderDlg.GetWeatherDirectory() + "/" + MetarTaf.GetTafFileName(true,restoreAction),
				DataFolderDlg.GetWeatherDirectory() + "/" + MetarTaf.GetTafFileName(true,doBackup)
				);			
	}
	
	/**
	 * Worker threads post here so that view changes happen on the activity's thread; the optional
	 * "message" string defaults to "", and numeric payloads are read from "total".
	 */
	Handler handlerProgress = new Handler() {
        public void handleMessage(Message msg) {
        	String message = msg.getData().getString("message");
        	if(message==null)
        		message = "";
        	switch(msg.what){
        	case Handlers.STMSG_METAR_ERROR_DOWNLOAD_DIALOG: 
            	MetarErrorDownloadDialog();            		
            	break;
        	case Handlers.STMSG_FILL_LISBOX_THREAD:
	           	FillListBoxThread();
	           	break;
	        case 20: // finish
	        	finish();
	        	break;
        	case 3: // toast
            	InfoEngine.Toast(MetarList.this,message,1);  
            	break;
        	case 5: // progress max
        		mProgressDialog.setMax(msg.getData().getInt("total"));
            	break;
        	case 1: // progress position
        		mProgressDialog.setProgress(msg.getData().getInt("total"));										
            	break;
        	case 4: // progress message
        		mProgressDialog.setMessage(message);
            	break;
        	case 48: // progress message from resource
        		if(mProgressDialog!=null)
        			mProgressDialog.setMessage(getString(msg.getData().getInt("total")));        				            	
            	break;
        	case 47: // toast from resource
            	InfoEngine.Toast(MetarList.this,getString(msg.getData().getInt("total")),1);           
            	break;
        	case 6: // list selection
            	setSelection(msg.getData().getInt("total"));            	
            	break;
        	// Ends every fill: update the list, close the progress dialog, and unlock the buttons
        	// and orientation.
        	case 2: // data changed
        		NotifyDataChanged();
        		if(mProgressDialog!=null && mProgressDialog.isShowing()){
	        		try{
	        			mProgressDialog.dismiss();
	        			mProgressDialog = null;
	        		}
	               	catch(Exception e){	               	
	               	}
        		}        			
        		mButtonPressEnable = true;
        		FIFActivity.SetRequestOrientation(MetarList.this);
            	break;        	            
        	}
	    }
	};

	/**
	 * The on-screen Cancel button behaves like the back key.
	 */
	public void onCancelPressed(View view){
		onBackPressed();
	}

}
