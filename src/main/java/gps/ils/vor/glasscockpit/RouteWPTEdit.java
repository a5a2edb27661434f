/*
 * Edits one route waypoint held in the static mWPI, which the caller must set before starting this
 * activity; if it is null, the activity cancels at once. A worker thread first works out the
 * flight-plan position strings (nearest name, coordinates, nearest VOR and NDB). It then posts
 * message 61 to mHandlerProgress, which fills the form on the main thread and closes the progress
 * dialog. Save checks the name, altitude, wind and FIR, writes them into mWPI and finishes with
 * RESULT_OK. Every exit goes through FinishActivity, which returns the terrain results and the
 * apply-wind choice and clears mWPI.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class RouteWPTEdit extends Activity
{
	/**
	 * Request codes for the child activities. FILL_VALUES is sent as the "total" of message 61 and
	 * tells the handler to fill the form.
	 */
	private static final int EDIT_VORILS_ACTIVITY = 10001;
	private static final int FILL_VALUES = 1000;
	private static final int MAX_TERRAIN_CALC_ACTIVITY = 10124;

	/**
	 * Shared with the caller: save writes into this object in place, and FinishActivity sets it to
	 * null, so it never outlives one edit session.
	 */
	public static RouteWPT mWPI;
	private boolean mReadOnly = false;
	private String mWPT1Name = "";
	/**
	 * -1e6 is the "no value" sentinel used throughout. These are the previous waypoint's
	 * coordinates, passed on to the terrain calculator.
	 */
	private float mWPT1Latitude = (float) -1e6;
	private float mWPT1Longitude = (float) -1e6;
	/**
	 * Filled from the terrain calculator's result and returned in the result extras; they stay
	 * -1e6 if no calculation ran.
	 */
	private float mMaxElev_m = (float) -1e6;
	private float mMaxObst_m = (float) -1e6;
	private int mMaxElevErrors = 0;
	/**
	 * Flight-plan position texts built on the worker thread. An empty string disables the matching
	 * radio button.
	 */
	private String mNamePos = "";
	private String mCoordPos = "";
	private String mVORPos = "";
	private String mNDBPos = "";
	/**
	 * Index into the apply-wind menu items: 0 this waypoint, 1 all waypoints, 2 all waypoints
	 * below this one.
	 */
	private int mApplyWind = 0;
	/**
	 * Working copy of the waypoint's nav item in serialized form. The name field and the NavItem
	 * editor change it, and it is copied into mWPI.vi only on save.
	 */
	private String mVIString;
	private ProgressDialog mProgressDialog = null;
	private boolean mHideUI = false;

    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen(this);
        setContentView(R.layout.route_wpt_edit);

        if (mWPI == null)
        	FinishActivity(RESULT_CANCELED);
        else
        {        	
        	// Altitude unit 0 shows the imperial label and 1 the metric one; any other value shows
        	// "???".
        	switch (NavigationEngine.getAltUnit())
			{
				case 0:
		        	((TextView) findViewById(R.id.altitudeUunit)).setText(R.string.routeWPTEdit_InfoImperial);
					break;
				case 1:
					((TextView) findViewById(R.id.altitudeUunit)).setText(R.string.routeWPTEdit_InfoMetric);
					break;
				default:
					((TextView) findViewById(R.id.altitudeUunit)).setText("???");
					break;
			}
        	
			Intent data = getIntent();			
			// Only the presence of the extra counts, not its value. Read-only hides saving here
			// and is also passed on to the NavItem editor.
			if (data.hasExtra("ReadOnly"))
			{
				((ImageButton) findViewById(R.id.save)).setEnabled(false);
				((ImageView) findViewById(R.id.okIcon)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.saveButton)).setVisibility(View.INVISIBLE);
				mReadOnly = true;
			}
			// Optional. Without it the terrain calculator receives the -1e6 sentinel coordinates
			// for the first waypoint.
			if (data.hasExtra("WPT1Name"))
			{
				mWPT1Latitude = data.getExtras().getFloat("WPT1Latitude");
				mWPT1Longitude = data.getExtras().getFloat("WPT1Longitude");
				mWPT1Name = data.getExtras().getString("WPT1Name");
			}

			mVIString = mWPI.vi.FormatStringToFile();			
			((TextView) findViewById(R.id.windSpeedUnit)).setText(NavigationEngine.getWindSpeedUnitStr());
			((TextView) findViewById(R.id.windDirUnit)).setText(NavigationEngine.getDirectionUnitString());		        
			// Form fields stay empty until the worker thread finishes and message 61 arrives.
			fillValuesThread();	        			
		}
	}	
	
    @Override
	public void onBackPressed() 
	{			
		// The result set here is replaced by the setResult in FinishActivity, so back ends with
		// RESULT_CANCELED and mWPI is not written.
		Intent data = new Intent();
		setResult(RESULT_OK, data);		
		fillValues(true);	
		FinishActivity(RESULT_CANCELED);        	
	}	
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
       super.onActivityResult(requestCode, resultCode, data);
       // Only OK results are handled; for those, data is read without a null check.
       if (resultCode == RESULT_OK)
       {
    	   switch (requestCode)
    	   {
    	   	case MAX_TERRAIN_CALC_ACTIVITY:
    	   		// Each value is reset to its sentinel or to 0 before reading, so a missing extra
    	   		// cannot leave a figure from an earlier calculation.
    	   		if (data.hasExtra("MaxAltitude"))
    	   				{
    	   					((Button) findViewById(R.id.pressToCalculate)).setText(data.getExtras().getString("MaxAltitude") + " " + NavigationEngine.getAltUnitStr());
       						if (data.hasExtra("MaxAltitude"))
		   	   					mMaxElev_m = (float) -1e6;
    	   					mMaxElev_m = (float) -1e6;
		   	   				if (data.hasExtra("MaxElevMetre"))
		   	   					mMaxElev_m = data.getExtras().getFloat("MaxElevMetre", (float) -1e6);
		   	   				mMaxObst_m = (float) -1e6;   	   				
		   	   				if (data.hasExtra("MaxObstMetre"))
		   	   					mMaxObst_m = data.getExtras().getFloat("MaxObstMetre", (float) -1e6);
		   	   				mMaxElevErrors = 0;
		   	   				if (data.hasExtra("MaxElevErrors"))
		   	   					mMaxElevErrors = data.getExtras().getInt("MaxElevErrors", 0);
       					}
    	   		break;
    	   	case EDIT_VORILS_ACTIVITY:
    	   		// Both extras must be present; the returned string then replaces the working copy
    	   		// and the name field.
    	   		if (data.hasExtra("Edit") && data.hasExtra("VORILS"))
    	   			SaveEditedChanges(data.getExtras().getString("VORILS"));
    	   		break;
    	   }
       }
    }
    
   /**
    * Runs on the thread that created the activity. Message 3 toasts the text, 47 toasts the string
    * resource whose id is in "total", and 61 marks the end of the background fill.
    */
   Handler mHandlerProgress = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{	
			String message = msg.getData().getString("message");
			int total = msg.getData().getInt("total");
			if (message == null)
				message = "";
			
			switch (msg.what)
			{
				case 3:
					InfoEngine.Toast(RouteWPTEdit.this, message, Toast.LENGTH_LONG);
					break;
				case 47:
					InfoEngine.Toast(RouteWPTEdit.this, getString(total), Toast.LENGTH_LONG);
					break;
				case 61:	
					switch (total)
    	           	{
	        			case FILL_VALUES:
	        				fillValues(false);	        				
	        				break;
    	           	}
					// The dialog is dismissed for every message 61, whatever its total.
					dismissProgress();		
					break;		
			}
		}
    };

    /**
     * Clearing the field after dismissing makes a second call do nothing; exceptions from dismiss
     * are ignored.
     */
    private void dismissProgress()
    {
    	if (mProgressDialog != null && mProgressDialog.isShowing())
    		try
    		{
    			mProgressDialog.dismiss();
    			mProgressDialog = null;
    		}
    		catch (Exception e) {}
    }
    
   private void HideKeyboard()
	{
		try
		{
			InputMethodManager inputManager =
					(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus() can return null when nothing has focus; the resulting exception is
			// caught and printed.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e) { e.printStackTrace();	}
	}
   
    /**
     * The terrain and wind extras are attached for every result code, including cancel.
     */
    private void FinishActivity(int result)
    {
    	HideKeyboard();
    	
    	Intent data = new Intent();
		data.putExtra("MaxElevMetre", mMaxElev_m);
		data.putExtra("MaxObstMetre", mMaxObst_m);
		data.putExtra("MaxElevErrors", mMaxElevErrors);
		data.putExtra("ApplyWind", mApplyWind);
		setResult(result, data);		
    	
    	mWPI = null;
    	
    	finish();
    }
    
    public void onClosePressed(View v)
    {
    	FinishActivity(RESULT_CANCELED);
    }
    
    public void onMorePressed(View v)
    {
    	// Copies the current name field into the working string so the editor opens with the name
    	// as typed.
    	ReFillVIString();
    	
    	Intent i = new Intent(this, NavItemEdit.class);
    	i.putExtra("VORILSActionEdit", "Edit");
    	i.putExtra("VORILS", mVIString);
		if (mReadOnly)
			i.putExtra("ReadOnly", "true");
    	startActivityForResult(i, EDIT_VORILS_ACTIVITY);
    }
    
    public void onCalculateMaxTerrainElevPressed(View v)
    {
    	Intent i = new Intent(this, MaxTerrainElevCalculator.class);
    	i.putExtra("WPT1Name", mWPT1Name);
    	i.putExtra("WPT1Latitude", mWPT1Latitude);
    	i.putExtra("WPT1Longitude", mWPT1Longitude);
    	// This waypoint is WPT2: its name comes from the field and its coordinates from the
    	// working string, so the previous waypoint to this one is the leg measured.
    	String name = ((EditText) findViewById(R.id.NameEdit)).getText().toString();
    	NavItem vi = new NavItem();
    	vi.TranslateString(mVIString);
    	
    	i.putExtra("WPT2Name", name);
    	i.putExtra("WPT2Latitude", (float) vi.Latitude);
    	i.putExtra("WPT2Longitude", (float) vi.Longitude);
    	i.putExtra("CalculateNow", true);
    	
    	startActivityForResult(i, MAX_TERRAIN_CALC_ACTIVITY);
    }    
    
    /**
     * Trims the field, stores the name in mVIString and returns NavItem.TestName. onSavePressed
     * treats true as a rejected name.
     */
    public boolean ReFillVIString()
    {
    	NavItem vi = new NavItem();
    	
        String name = ((EditText) findViewById(R.id.NameEdit)).getText().toString();
        vi.TranslateString(mVIString);
        vi.Name = name.trim();
        mVIString = vi.FormatStringToFile();
        return NavItem.TestName(vi.Name);
     }
    
    public void onSavePressed(View v)
    {
    	if (ReFillVIString() == true)
    	{
    		InfoEngine.Toast(this, getString(R.string.error_BadName) + " " + NavItem.GetBadString(), Toast.LENGTH_SHORT);
    		return;
    	}
    	
		// Type 0 means no altitude, so alt stays -1. Type 2 is stored as typed; other types are
		// converted from the display unit to unit 0. Integer.valueOf rejects "1500.5", so that
		// input shows the bad-altitude toast.
		int altType = AirspaceItem.GetAltType(((Button) findViewById(R.id.altitudeTypeBtn)).getText().toString());
		float alt = -1;
		if (altType != 0)
		{
			try { alt = Integer.valueOf(((EditText) findViewById(R.id.altitudeEdit)).getText().toString()).intValue();
				if (altType != 2)
					alt = (float) NavigationEngine.convertAltitude(alt, NavigationEngine.getAltUnit(), 0); }
			catch (NumberFormatException e) 
			{
	    		InfoEngine.Toast(this, getString(R.string.error_BadAltitude) + " " + NavItem.GetBadString(), Toast.LENGTH_SHORT);
	    		return;
			}
		}

		float windDir = getWindDir_true();
		float windSpeed = getWindSpeed_kmh();
		// Wind is kept only as a pair. For example, direction 270 with an empty speed stores -1e6
		// for both.
		if (windDir == (float) -1e6 || windSpeed == (float) -1e6)
		{
			windDir = (float) -1e6;
			windSpeed = (float) -1e6;
		}
		
		// An empty FIR is accepted; a non-empty one must pass ICAOCodeValidator.
		String fir = ((EditText) findViewById(R.id.newFIRCode)).getText().toString().trim();
		if (!fir.isEmpty())
		{
			ICAOCodeValidator validator = new ICAOCodeValidator();
			if (validator.validate(fir) == false)
			{
				InfoEngine.Toast(this,
						getString(R.string.error_badFIR), Toast.LENGTH_SHORT);
				return;
			}
		}
		
		// 0 = name, 1 = coordinates, 2 = VOR, 3 = NDB. It stays 0 when none of the last three
		// buttons is checked.
		int positionForFPL = 0;
		if (((RadioButton) findViewById(R.id.positionCoord)).isChecked())
			positionForFPL = 1;
		if (((RadioButton) findViewById(R.id.positionVOR)).isChecked())
			positionForFPL = 2;
		if (((RadioButton) findViewById(R.id.positionNDB)).isChecked())
			positionForFPL = 3;
		
		// Every check above returns before this point, so a rejected save leaves mWPI unchanged.
		mWPI.mWindDir_true = windDir;
		mWPI.mWindSpeed_kmh = windSpeed;
		mWPI.mFIR = fir;
		mWPI.mPositionTypeForFPL = positionForFPL;
		mWPI.Altitude = alt;
		mWPI.AltitudeType = altType;
		mWPI.Reminder = ((EditText) findViewById(R.id.reminderEdit)).getText().toString().trim();
		mWPI.TimeOverWPT = RouteWPT.GetTimeFromString(((Button) findViewById(R.id.desiredTimeEdit)).getText().toString());
		
		mWPI.vi.TranslateString(mVIString);		
		
		FinishActivity(RESULT_OK);
    }
    
    public void onDesiredTimePressed(View v)
    {
    	// A negative parsed time is raised to 0 before the dialog opens.
    	long time = RouteWPT.GetTimeFromString(((Button) findViewById(R.id.desiredTimeEdit)).getText().toString());
    	if (time < 0)
    		time = 0;
    	
 	
        final TimeSetDlg dlg = new TimeSetDlg(this, time, true, 1, "", new TimeSetDlg.OnTimeChangedListener()
        {			
			@Override
			public void TimeChanged(long t, String subject, boolean utc) 
			{
				((Button) findViewById(R.id.desiredTimeEdit)).setText(RouteWPT.FormatTimeToString(t));	
			}
		}, mHideUI);
        // No dialog is shown while the activity is finishing.
        if (this.isFinishing() == false)
        	dlg.show();
    }
    public void onResetDesiredTimePressed(View v)
    {
		((Button) findViewById(R.id.desiredTimeEdit)).setText("");
    }

    private void SaveEditedChanges(String viString)
    {
    	mVIString = viString;
		NavItem vi = new NavItem();
		vi.TranslateString(mVIString);
    	((EditText) findViewById(R.id.NameEdit)).setText(vi.Name);
    }
    
    private void fillValues(boolean fromCreate)
    {
    	// With ItemOrder 0 the reminder and terrain calculation are disabled, and the stored
    	// reminder is not shown.
    	if (mWPI.ItemOrder == 0)
    	{
    		((EditText) findViewById(R.id.reminderEdit)).setEnabled(false);
    		((Button) findViewById(R.id.pressToCalculate)).setEnabled(false);
    	}
    	else
    		((EditText) findViewById(R.id.reminderEdit)).setText(mWPI.Reminder);
    	
    	((EditText) findViewById(R.id.NameEdit)).setText(mWPI.vi.Name);
    	((Button) findViewById(R.id.altitudeTypeBtn)).setText(AirspaceItem.GetAltTypeString(mWPI.AltitudeType));		    	
    	((Button) findViewById(R.id.desiredTimeEdit)).setText(RouteWPT.FormatTimeToString(mWPI.TimeOverWPT));
    	    	
    	// Types 1 and 3 are stored in unit 0, then converted and rounded by adding 0.5 and
    	// truncating (1234.6 shows 1235); values of 0 or below leave the field empty. Type 2 shows
    	// the stored number truncated.
    	switch (mWPI.AltitudeType)
    	{
    		case 1:
    		case 3:
    			if (mWPI.Altitude > 0)
    				((EditText) findViewById(R.id.altitudeEdit)).setText(((int) (0.5F + NavigationEngine.convertAltitude(mWPI.Altitude, 0))) + "");
    			break;
    		//vertikalni rozsah (flight level)
    		case 2:
    			((EditText) findViewById(R.id.altitudeEdit)).setText(((int) mWPI.Altitude) + "");
    			break;
    	}
    	
    	// Sentinel wind values leave the fields empty. Direction goes back through the
    	// declination, the reverse of getWindDir_true.
    	if (mWPI.mWindDir_true != (float) -1e6)
    	{
			int truncatedDir = NavigationEngine.getTruncatedDirection(mWPI.mWindDir_true, mWPI.vi.GetDeclination());			
			((EditTextWithDelete) findViewById(R.id.windDirection)).setText(truncatedDir + "");
    	}
    	if (mWPI.mWindSpeed_kmh != (float) -1e6)
    	{
    		// Converted from the stored unit 1 to the display unit and rounded half up.
    		int speed = (int) (0.5 + NavigationEngine.convertWindSpeed(mWPI.mWindSpeed_kmh, 1));
			((EditTextWithDelete) findViewById(R.id.windSpeed)).setText(speed + "");
    	}
		((EditTextWithDelete) findViewById(R.id.newFIRCode)).setText(mWPI.mFIR);
		
		// FPL
		if (mWPI.mPositionTypeForFPL == 0 && mNamePos.isEmpty())
			mWPI.mPositionTypeForFPL = 1;
		switch (mWPI.mPositionTypeForFPL)
		{
			case 0:
				((RadioButton) findViewById(R.id.positionName)).setChecked(true);
				break;
			case 1:
				((RadioButton) findViewById(R.id.positionCoord)).setChecked(true);
				break;
			case 2:
				((RadioButton) findViewById(R.id.positionVOR)).setChecked(true);
				break;
			case 3:
				((RadioButton) findViewById(R.id.positionNDB)).setChecked(true);
				break;
			default:
				((RadioButton) findViewById(R.id.positionName)).setChecked(true);
				break;
		}		
		// Labels and enabled states are set only on the handler's call; the call with fromCreate
		// true refills values alone.
		if (fromCreate == false)
		{
			if (mNamePos.isEmpty())
				((RadioButton) findViewById(R.id.positionName)).setEnabled(false);
			else
			{
				((RadioButton) findViewById(R.id.positionName)).setEnabled(true);
				((RadioButton) findViewById(R.id.positionName)).setText(getString(R.string.routeWPTEdit_Name) + " " + mNamePos);
			}
			((RadioButton) findViewById(R.id.positionCoord)).setText(getString(R.string.routeWPTEdit_Coordinates) + " " + mCoordPos);
			
			if (mVORPos.isEmpty())
				((RadioButton) findViewById(R.id.positionVOR)).setEnabled(false);
			else
			{
				((RadioButton) findViewById(R.id.positionVOR)).setEnabled(true);
				((RadioButton) findViewById(R.id.positionVOR)).setText(getString(R.string.routeWPTEdit_VOR) + " " + mVORPos);
			}
			
			if (mNDBPos.isEmpty())
				((RadioButton) findViewById(R.id.positionNDB)).setEnabled(false);
			else
			{
				((RadioButton) findViewById(R.id.positionNDB)).setEnabled(true);
				((RadioButton) findViewById(R.id.positionNDB)).setText(getString(R.string.routeWPTEdit_NDB) + " " + mNDBPos);
			}			
			Enable();
		}
    }

    public void onAltitudeTypePressed(View v)
    {
		// Single-column menu of altitude types. If findItem finds no item, the exception is
		// swallowed and nothing is preselected.
		CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 1);
   		cm.setType(3);
		cm.setRootTitle(getString(R.string.OtherMenuHeaders_SelectALTType));
		cm.setItems(AirspaceItem.GetAllAltTypes());
		
		int altType = AirspaceItem.GetAltType(((Button) findViewById(R.id.altitudeTypeBtn)).getText().toString());
		try {cm.findItem(altType).setSelected(true);}catch (Exception e) {}
		
		final CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{			
			@Override
			public void menuItemPressed(int id, int position) 
			{									
				((Button) findViewById(R.id.altitudeTypeBtn)).setText(AirspaceItem.GetAltTypeString(id));
				// A new type may enable or disable the altitude field.
				Enable();
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{			
			@Override
			public void detachedFromWindow() 
			{}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
    	 // Show the dialog unless the activity is finishing.
		 if (this.isFinishing() == false)
			 dlg.show();
    }
    
    /**
     * The altitude field is editable for every type except 0.
     */
    private void Enable()
    {
		if (AirspaceItem.GetAltType(((Button) findViewById(R.id.altitudeTypeBtn)).getText().toString()) ==
				0)
    		((EditText) findViewById(R.id.altitudeEdit)).setEnabled(false);
		else
    		((EditText) findViewById(R.id.altitudeEdit)).setEnabled(true);
    }
    
    public void onCancelPressed(View v)
    {
    	onClosePressed(v);
    }
    public void onBorderCrossingPressed(View v)
    {
    	
    }
    
    
    public void onApplyWindPressed(View v)
    {
		CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 1);
   		cm.setType(3);
		cm.setRootTitle(getString(R.string.routeWPTEdit_ApplyWind));
		final String[] items = {
				getString(R.string.routeWPTEdit_ToThisWPT), 
				getString(R.string.routeWPTEdit_ToAllWPTs), 
				getString(R.string.routeWPTEdit_ToAllWPTsBellowThis)};
		cm.setItems(items);
		
		try {cm.findItem(mApplyWind).setSelected(true);}catch (Exception e) {}
		
		final CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{			
			@Override
			public void menuItemPressed(int id, int position) 
			{									
				// The menu id is used directly as the index into items.
				mApplyWind = id;
				((Button) findViewById(R.id.applyWind)).setText(items[id]);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{			
			@Override
			public void detachedFromWindow() 
			{}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
    	 // Show the dialog unless the activity is finishing.
		 if (this.isFinishing() == false)
			 dlg.show();
    }
    
	/**
	 * The dialog is shown before the thread starts. Message 61 follows fillFPLRadioButtonText's
	 * return, including its early return when the database fails to open.
	 */
	private void fillValuesThread()
	{    
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Updating), 
		        getString(R.string.dialogs_PleaseWait), true);
		
		Thread thread = new Thread()
	    {
	        @Override
	        public void run()
	        {
	           // Off the main thread, so this only sets string fields; the widgets are touched
	           // later by the handler.
	           fillFPLRadioButtonText();
	           MyPrefs.SendMessage(61, FILL_VALUES, mHandlerProgress, "");
	        }    
	    };

	    thread.start();
	}

	private void fillFPLRadioButtonText()
	{	
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String rangeStr = sharedPreferences.getString("maxnearestdistance", "100.0");
		// The preference is scaled by 1851.66 into metres, so the default "100.0" gives 185166.
		float nearestRange_m = 1851.66F * Float.valueOf(rangeStr);
		
		mCoordPos = MyPrefs.getRouteCoordinateString(mWPI.vi.Latitude, mWPI.vi.Longitude);
		mNamePos = FlightPlanEditActivity.getWPTNameForFPL(mWPI.vi, 0, nearestRange_m, false);
		// A name equal to the coordinate string, ignoring case, is dropped so the same text is not
		// offered twice.
		if (mNamePos.equalsIgnoreCase(mCoordPos))
			mNamePos = "";
		// Reset before the database opens, so a failed open leaves the VOR and NDB options empty.
		mVORPos = "";
		mNDBPos = "";
		
    	FIFDatabase db = new FIFDatabase();
		if (db.OpenForReadOnly() == false)
		{
			// On open failure VOR and NDB stay empty, so their buttons get disabled; the caller
			// still sends message 61, which fills the form and closes the progress dialog.
			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
			return;
		}
		
		mVORPos = RouteEdit.getNearestVORString(db, nearestRange_m, mWPI.vi.ItemType, mWPI.vi.Latitude, mWPI.vi.Longitude);
		mNDBPos = RouteEdit.getNearestNDBString(db, nearestRange_m, mWPI.vi.ItemType, mWPI.vi.Latitude, mWPI.vi.Longitude);
		
		// Closed only after both nearest-beacon lookups.
		db.Close();
	}
	
	/**
	 * Returns the true direction, or -1e6 for empty, non-numeric or out-of-range (below 0 or above
	 * 360) input.
	 */
	private float getWindDir_true()
	{
		try
		{
			String str = ((EditTextWithDelete) findViewById(R.id.windDirection)).getText().toString().trim();
			if (str.isEmpty())
				return (float) -1e6;
			
			float f = Float.valueOf(str);
			
			if (f < 0 || f > 360)
				return (float) -1e6;
			
			if (NavigationEngine.ShowMagnetic)
			{
				// With magnetic display the declination is added and the sum normalised by
				// RepairCourse; for example, 350 with declination 15 gives 365 before that call.
				float deklinacija = mWPI.vi.GetDeclination();
				f = NavigationEngine.RepairCourse(f + deklinacija);
			}			
			return f;
		}
		catch (NumberFormatException e) 
		{
			return (float) -1e6;
		}
	}
	/**
	 * Returns the speed converted from the display unit to unit 1, or -1e6 for empty, negative or
	 * non-numeric input.
	 */
	private float getWindSpeed_kmh()
	{			
		try
		{
			String str = ((EditTextWithDelete) findViewById(R.id.windSpeed)).getText().toString().trim();
			if (str.isEmpty())
				return (float) -1e6;
			
			float f = Float.valueOf(str);
			if (f < 0)
				return (float) -1e6;
			
			return (float) NavigationEngine.convertWindSpeed(f, NavigationEngine.getWindSpeedUnit(), 1);
		}
		catch (NumberFormatException e) 
		{}
		
		return (float) -1e6;
	}
}
