/*
 * An Android activity for editing one airspace record's header fields. onCreate loads the record
 * named by the "AirspaceID" intent extra from FIFDatabase into mAi, and FillDialog copies it into
 * the form. Each picker (altitude types, country, airspace type, class) opens a CustomMenuDlg
 * whose callback writes straight into mAi and relabels its button. onOKButtonPressed then reads
 * the text fields, validates them, converts altitudes to feet and writes mAi back with
 * UpdateAirspaceHeader. Every handler dereferences mAi, so they rely on onCreate having loaded it;
 * when loading fails the activity finishes instead of showing the form.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

public class AirspaceEdit extends Activity {

	/**
	 * Record being edited, null until ReadAirspaceItem succeeds. Picker callbacks change it in
	 * memory only; nothing reaches the database until OK succeeds, so Cancel just drops these
	 * changes.
	 */
	private AirspaceItem mAi = null;
	
	/**
	 * Request code passed to startActivityForResult when VHFList is opened from onVHFPressed.
	 */
	private static final int VHF_ACTIVITY  = 10100;

	/**
	 * Passed to every CustomMenuDlg this activity creates; within this class it keeps its initial
	 * false.
	 */
	private boolean mHideUI = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView (R.layout.airspaceedit);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        
    	// Set the lavel of altitude
        TextView tw = (TextView) findViewById(R.id.altitudeinfo);
        // The label names the unit for the altitude fields, 0 for feet and 1 for meters. That is
        // the same unit GetAltString formats with and onOKButtonPressed converts from, so the
        // three must agree.
        switch (NavigationEngine.getAltUnit())
        {
	        case 0:		// feet
	        	tw.setText (getString (R.string.airspaceEdit_ALTUnit) + " " + getString (R.string.unit_feet) + ", " + getString (R.string.unit_FL));
	        	break;
	        case 1:		// meters
	        	tw.setText (getString (R.string.airspaceEdit_ALTUnit) + " " + getString (R.string.unit_m) + ", " + getString (R.string.unit_FL));
	        	break;
        	default:
	        	tw.setText (getString (R.string.airspaceEdit_ALTUnit) + " ?" );
	        	break;
        }
        
        Intent data = getIntent();
    	// Without the extra there is no record to edit, so the activity reports a read error and
    	// closes.
    	if (data.hasExtra ("AirspaceID"))
    	{
    		long id = data.getExtras().getLong ("AirspaceID");
    		
    		// On failure FillDialog is skipped, so no widget is filled from a null mAi before
    		// finish takes effect.
    		if (ReadAirspaceItem (id) == false)
    		{
    			InfoEngine.Toast (this, R.string.airspaceEdit_RadingError, Toast.LENGTH_SHORT);
    			finish();
    		}
    		else
    			FillDialog();
    	}
    	else
    	{
    		InfoEngine.Toast (this, R.string.airspaceEdit_RadingError, Toast.LENGTH_SHORT);
			finish();
    	}
	}
	
	/**
	 * Closes the database before checking the result and returns true only when a record came
	 * back. If Open fails, mAi is left untouched and false is returned.
	 */
	private boolean ReadAirspaceItem (long id)
	{
		boolean OK = false;
		FIFDatabase db = new FIFDatabase();
		if (db.Open (true, null) == true)
		{
			mAi = db.GetAirspaceFromID (id, false);
			db.Close();
			if (mAi != null) OK = true;
		}
		
		return OK;
	}
	
	/**
	 * Altitude text uses the current unit setting, so a value shown here round-trips through the
	 * meter-to-feet conversion in onOKButtonPressed.
	 */
	private void FillDialog()
	{
		// Fill last update dates
		NavItem.SetIssueTypeAndDate (mAi.mIssueType, mAi.mIssueDate, 
				(TextView) findViewById (R.id.issuetype),
				(TextView) findViewById (R.id.issuedate));
		
		EditText et = (EditText) findViewById (R.id.editname);
		et.setText (mAi.mName);
		et = (EditText) findViewById (R.id.editcode);
		et.setText (mAi.mCode);
		
		et = (EditText) findViewById (R.id.editVHFCode);
		et.setText (mAi.mVHFCode);
		
		et = (EditText) findViewById (R.id.editSquawk);
		et.setText (mAi.mSquawk);
		
		Button b = (Button) findViewById (R.id.countrycodeselect);
		b.setText (mAi.mCountryCode);
		b = (Button) findViewById (R.id.bottomselect);
		b.setText (AirspaceItem.GetAltTypeString (mAi.mBottomType));
		b = (Button) findViewById (R.id.topselect);
		b.setText (AirspaceItem.GetAltTypeString (mAi.mTopType));

		et = (EditText) findViewById (R.id.edittop);
		et.setText (AirspaceItem.GetAltString (mAi.mTop, mAi.mTopType, NavigationEngine.getAltUnit()));
		et = (EditText) findViewById (R.id.editbottom);
		et.setText (AirspaceItem.GetAltString (mAi.mBottom, mAi.mBottomType, NavigationEngine.getAltUnit()));

		b = (Button) findViewById (R.id.typeselect);
		b.setText (AirspaceItem.GetAirspaceTypeString (mAi.mType));
		
		b = (Button) findViewById (R.id.classselect);
		
		// Each airspace type has its own set of class codes, so mClass is formatted by the getter
		// for mType; type 0 or any unlisted type shows an empty label.
		switch (mAi.mType)
		{
			case 1:
				b.setText (AirspaceItem.GetZodanClassString (mAi.mClass));
				break;
			case 2:
				b.setText (AirspaceItem.GetZoneControlleClassString (mAi.mClass));
				break;
			case 3:
				b.setText (AirspaceItem.GetPatternClassString (mAi.mClass));
				break;
			case 4:
				b.setText (AirspaceItem.GetTMZClassString (mAi.mClass));
				break;
			case 5:
				b.setText (AirspaceItem.GetRMZClassString (mAi.mClass));
				break;
			case 6:
				b.setText (AirspaceItem.GetParkClassString (mAi.mClass));
				break;
			case 7:
				b.setText (AirspaceItem.GetFIRClassString (mAi.mClass));
				break;
			case 8:
				b.setText (AirspaceItem.GetParaClassString (mAi.mClass));
				break;
			case 9:
				b.setText (AirspaceItem.GetGolfClassString (mAi.mClass));
				break;
			case 10:
				b.setText (AirspaceItem.GetARAClassString (mAi.mClass));
				break;
			default:
				b.setText ("");
				break;
		}
	}
	
	/**
	 * Shows the altitude-type list with the current top type preselected. The catch lets the menu
	 * open without a preselection when findItem throws or returns null.
	 */
	public void onTopSelect (View v)
	{
		CustomMenu cm = new CustomMenu (this);
		cm.setColumnNum (1, 1);
		cm.setType (3);
		cm.setRootTitle (R.string.OtherMenuHeaders_SelectALTType);
		
		cm.setItems (AirspaceItem.GetAllAltTypes());
		
		try
		{
			CustomMenu.Item item = cm.findItem (mAi.mTopType);
			item.setSelected (true);
		}
		catch (Exception e) {}
				
        CustomMenuDlg dlg = new CustomMenuDlg (this, cm, -1,
            new CustomMenuDlg.OnMenuItemClickListener() {
	    		public void menuItemPressed (int id, int pos) {
            	
	    			Button bt = (Button) findViewById (R.id.topselect);
	    			bt.setText (AirspaceItem.GetAltTypeString (id));
	    			// Only the type changes here; the top value text is not reformatted, so on OK
	    			// the typed number is read under the newly chosen type.
	    			mAi.mTopType = id;
                }
        	},
        	new CustomMenuDlg.OnDetachedFromWindow() {
        		public void detachedFromWindow() {
        		}
            }, mHideUI);
        
        dlg.setTitleBarVisibility (1);
        // Avoids showing a dialog on an activity that is already closing.
        if (this.isFinishing() == false)
        	dlg.show();
	}

	/**
	 * Same flow as onTopSelect, applied to mBottomType and the bottom button.
	 */
	public void onBottomSelect (View v)
	{
		CustomMenu cm = new CustomMenu (this);
		cm.setColumnNum (1, 1);
		cm.setType (3);
		cm.setRootTitle (R.string.OtherMenuHeaders_SelectALTType);
		
		cm.setItems (AirspaceItem.GetAllAltTypes());
		
		try
		{
			CustomMenu.Item item = cm.findItem (mAi.mBottomType);
			item.setSelected (true);
		}
		catch (Exception e) {}
				
        CustomMenuDlg dlg = new CustomMenuDlg (this, cm, -1,
            new CustomMenuDlg.OnMenuItemClickListener() {
	    		public void menuItemPressed (int id, int pos) {
            	
	    			Button bt = (Button) findViewById (R.id.bottomselect);
	    			bt.setText (AirspaceItem.GetAltTypeString (id));
	    			mAi.mBottomType = id;
                }
        	},
        	new CustomMenuDlg.OnDetachedFromWindow() {
        		public void detachedFromWindow() {
        		}
            }, mHideUI);
        
        dlg.setTitleBarVisibility (1);
        if (this.isFinishing() == false)
        	dlg.show();
	}

	/**
	 * Each database entry starts with the country code followed by a description. The menu item id
	 * is the array index, so the callback can look the entry up again. If the database fails to
	 * open, nothing is shown and no message is given.
	 */
	public void onCountryCodeSelect (View v)
	{
		FIFDatabase db = new FIFDatabase();
		if (db.Open (true, null) == true)
		{
			final String[] allCountries = db.GetAllCountryCodesWithDescription();
			db.Close();
		
			if (allCountries != null)
			{
				CustomMenu cm = new CustomMenu (this);
				cm.setColumnNum (1, 1);
				cm.setType (3);
				cm.setRootTitle (R.string.OtherMenuHeaders_SelectCountry);
				
				for (int i = 0; i < allCountries.length; i++)
				{
					CustomMenu.Item item = cm.addMenuItem (i, -1, allCountries [i], "", -1);
					
					// The code is the first space-separated token; for example "XX Somewhere"
					// gives "XX". Entries with no space are never preselected, and picking one
					// changes nothing.
					String[] splitted = allCountries [i].split ("[ ]");
					if (splitted.length > 1)
						if (splitted [0].equals (mAi.mCountryCode))
							item.setSelected (true);
				}
				
		        CustomMenuDlg dlg = new CustomMenuDlg (this, cm, -1,
		            new CustomMenuDlg.OnMenuItemClickListener() {
			    		public void menuItemPressed (int id, int pos) {
		            	
			    			// id is the index i given to addMenuItem above, so it indexes
			    			// allCountries directly.
			    			String[] splitted = allCountries [id].split ("[ ]");
			    			if (splitted.length > 1)
			    			{
			    				Button bt = (Button) findViewById (R.id.countrycodeselect);
			    				bt.setText (splitted [0]);
			    				mAi.mCountryCode = splitted [0];
			    			}
		                }
		        	},
		        	new CustomMenuDlg.OnDetachedFromWindow() {
		        		public void detachedFromWindow() {
		        		}
		            }, mHideUI);
		        
		        dlg.setTitleBarVisibility (1);
		        if (this.isFinishing() == false)
		        	dlg.show();
			}
			else
				InfoEngine.Toast (this, R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Two-column menu of airspace types with the current type preselected when it is found.
	 */
	public void onTypeSelect (View v)
	{
		CustomMenu cm = new CustomMenu (this);
		cm.setColumnNum (1, 2);
		cm.setType (3);
		cm.setRootTitle (R.string.OtherMenuHeaders_SelectAirspaceType);
		cm.setItems (AirspaceItem.GetAllAirspaceTypes());
		
		try
		{
			CustomMenu.Item item = cm.findItem (mAi.mType);
			item.setSelected (true);
		}
		catch (Exception e) {}
				
        CustomMenuDlg dlg = new CustomMenuDlg (this, cm, -1,
            new CustomMenuDlg.OnMenuItemClickListener() {
	    		public void menuItemPressed (int id, int pos) {
            	
	    			Button bt = (Button) findViewById (R.id.typeselect);
	    			bt.setText (AirspaceItem.GetAirspaceTypeString (id));
	    			// Must run before mType is updated: SetClassButton compares the new type with
	    			// the old one in mAi.mType. Swapping the two lines would stop the class being
	    			// reset on a type change.
	    			SetClassButton (id);
	    			mAi.mType = id;
                }
        	},
        	new CustomMenuDlg.OnDetachedFromWindow() {
        		public void detachedFromWindow() {
        		}
            }, mHideUI);
        
        dlg.setTitleBarVisibility (1);
        if (this.isFinishing() == false)
        	dlg.show();
	}
	
	// Resets the class to the default of the newly selected airspace type
	private void SetClassButton (int type)
	{
		// Resets class and label only when the type actually changes, or always for type 0, so
		// reselecting the same type keeps the chosen class. For example, changing type 3 to 7 sets
		// mClass to 1400 with the FIR undefined label. Types outside 0..10 leave both unchanged.
		if ((type != mAi.mType) || (type == 0))
		{
			Button bt = (Button) findViewById (R.id.classselect);
			switch (type)
			{
				case 0:
					bt.setText ("");
					mAi.mClass = 0;
					break;
				
				case 5:
					bt.setText (AirspaceItem.RMZ_UNDEFINED_STR);
					mAi.mClass = 1200;
					break;
				case 4:
					bt.setText (AirspaceItem.TMZ_UNDEFINED_STR);
					mAi.mClass = 1100;
					break;
				case 6:
					bt.setText (AirspaceItem.PARK_UNDEFINED_STR);
					mAi.mClass = 1200;
					break;
				case 7:
					bt.setText (AirspaceItem.FIR_UNDEFINED_STR);
					mAi.mClass = 1400;
					break;
				case 8:
					bt.setText (AirspaceItem.PARA_UNDEFINED_STR);
					mAi.mClass = 1500;
					break;
				case 9:
					bt.setText (AirspaceItem.GOLF_UNDEFINED_STR);
					mAi.mClass = 1600;
					break;
				case 10:
					bt.setText (AirspaceItem.ARA_UNDEFINED_STR);
					mAi.mClass = 1700;
					break;
				case 3:
					bt.setText (AirspaceItem.PATTERN_UNDEFINED_STR);
					mAi.mClass = 1000;
					break;
				case 2:
					bt.setText (AirspaceItem.ZONE_CONTROLLE_UNKNOWN_STR);
					mAi.mClass = 0;
					break;
				case 1:
					bt.setText (AirspaceItem.ZODAN_UNKNOWN_STR);
					mAi.mClass = 20;
					break;
			}
		}
	}
	
	/**
	 * Picks the title and the parallel name and ID arrays for the current type; allTypeStr[i] is
	 * the label for allTypeID[i]. With type 0 or an unlisted type no menu is shown, so a type must
	 * be chosen first.
	 */
	public void onClassSelect (View v)
	{
		String title = null;
		String[] allTypeStr;
		int[] allTypeID;
		
		switch (mAi.mType)
		{
			case 1:
				title = getString (R.string.OtherMenuHeaders_SelectClass);
				allTypeStr = AirspaceItem.GetAllZodanClass();
				allTypeID = AirspaceItem.GetAllZodanClassID();
				break;
			case 2:
				title = getString (R.string.OtherMenuHeaders_SelectClass);
				allTypeStr = AirspaceItem.GetAllZoneControlleClass();
				allTypeID = AirspaceItem.GetAllZoneControlleClassID();
				break;
			case 3:
				title = getString (R.string.OtherMenuHeaders_SelectType);
				allTypeStr = AirspaceItem.GetAllPatternClass();
				allTypeID = AirspaceItem.GetAllPatternClassID();
				break;
			case 4:
				title = getString (R.string.OtherMenuHeaders_SelectType);
				allTypeStr = AirspaceItem.GetAllTMZClass();
				allTypeID = AirspaceItem.GetAllTMZClassID();
				break;
			case 5:
				title = getString (R.string.OtherMenuHeaders_SelectType);
				allTypeStr = AirspaceItem.GetAllRMZClass();
				allTypeID = AirspaceItem.GetAllRMZClassID();
				break;
			case 6:
				title = getString (R.string.OtherMenuHeaders_SelectType);
				allTypeStr = AirspaceItem.GetAllParkClass();
				allTypeID = AirspaceItem.GetAllParkClassID();
				break;
			case 7:
				title = getString (R.string.OtherMenuHeaders_SelectType);
				allTypeStr = AirspaceItem.GetAllFIRClass();
				allTypeID = AirspaceItem.GetAllFIRClassID();
				break;
			case 8:
				title = getString (R.string.OtherMenuHeaders_SelectType);
				allTypeStr = AirspaceItem.GetAllParaClass();
				allTypeID = AirspaceItem.GetAllParaClassID();
				break;
			case 9:
				title = getString (R.string.OtherMenuHeaders_SelectType);
				allTypeStr = AirspaceItem.GetAllGolfClass();
				allTypeID = AirspaceItem.GetAllGolfClassID();
				break;
			case 10:
				title = getString (R.string.OtherMenuHeaders_SelectType);
				allTypeStr = AirspaceItem.GetAllARAClass();
				allTypeID = AirspaceItem.GetAllARAClassID();
				break;
			default:
				return;
		}
		
		// Final because the click callback reads the item titles from it.
		final CustomMenu cm = new CustomMenu (this);
		cm.setColumnNum (1, 2);
		cm.setType (3);
		cm.setRootTitle (title);
		
		for (int i = 0; i < allTypeStr.length; i++)
		{
			// Class IDs are used as menu item ids, so the callback receives the class code itself
			// rather than a position.
			CustomMenu.Item item = cm.addMenuItem (allTypeID [i], -1, allTypeStr [i], "", -1);
			if (allTypeID [i] == mAi.mClass)
				item.setSelected (true);
		}
				
        CustomMenuDlg dlg = new CustomMenuDlg (this, cm, -1,
            new CustomMenuDlg.OnMenuItemClickListener() {
	    		public void menuItemPressed (int id, int pos) {
	    			// mClass is stored first; if the title lookup fails, the label is blanked but
	    			// the chosen code is kept.
	    			mAi.mClass = id;
	    			try
	    			{
	    				Button bt = (Button) findViewById (R.id.classselect);
	    				bt.setText (cm.findItem (mAi.mClass).mTitle);
	    			}
	    			catch (Exception e)
	    			{
	    				Button bt = (Button) findViewById (R.id.classselect);
	    				bt.setText ("");
	    			}
                }
        	},
        	new CustomMenuDlg.OnDetachedFromWindow() {
        		public void detachedFromWindow() {
        		}
            }, mHideUI);
        
        dlg.setTitleBarVisibility (1);
        if (this.isFinishing() == false)
        	dlg.show();
	}

	public void onOKButtonPressed (View v)
	{
		// Get the current date
		Calendar cal = Calendar.getInstance (TimeZone.getTimeZone ("GMT"));
		// Whole days since the epoch in UTC. For example, 172,800,001 ms divided by 86,400,000
		// gives day 2.
		mAi.mIssueDate = (int) (cal.getTimeInMillis() / 86400000);
		mAi.mIssueType = 3;
		
		EditText et = (EditText) findViewById (R.id.editname);
		mAi.mName = et.getText().toString().trim();
		// TestName returning true rejects the name, and the toast appends GetBadString. Each
		// failed check shows a toast and leaves the form open; fields already copied into mAi stay
		// changed in memory.
		if (NavItem.TestName (mAi.mName) == true)
			InfoEngine.Toast (this, getString (R.string.error_BadName) + NavItem.GetBadString(), Toast.LENGTH_SHORT);
		else if (mAi.mName.length() == 0)
			InfoEngine.Toast (this, R.string.error_NoName, Toast.LENGTH_SHORT);
		
		else
		{
			et = (EditText) findViewById (R.id.editcode);
			mAi.mCode = et.getText().toString().trim();
			
			et = (EditText) findViewById (R.id.editVHFCode);
			mAi.mVHFCode = et.getText().toString().trim();
			
			et = (EditText) findViewById (R.id.editSquawk);
			mAi.mSquawk = et.getText().toString().trim();
			// Squawk is optional, but when given it must be exactly four characters. "7000" passes
			// and "700" is rejected; the characters themselves are not checked.
			if (mAi.mSquawk.isEmpty() == false && mAi.mSquawk.length() != 4)
				InfoEngine.Toast (this, R.string.airspaceEdit_BadSquawk, Toast.LENGTH_SHORT);
			else
			{
				et = (EditText) findViewById (R.id.edittop);
				String str = et.getText().toString();
				// "UNL" in any letter case forces top type 1 and the value 1000000, whatever type
				// was picked.
				if (str.equalsIgnoreCase ("UNL") == true)
				{
					mAi.mTopType = 1;
					mAi.mTop = 1000000.0f;
				}
				else
				{
					try
					{
						// Empty or non-numeric text makes Float.valueOf throw
						// NumberFormatException, which is reported below and ends the save with
						// the form still open.
						mAi.mTop = Float.valueOf (str).floatValue();
						switch (NavigationEngine.getAltUnit())
						{
							case 0:		// feet
								break;
							case 1:		// meters, flight levels stay unconverted
								// Meters become feet by dividing by 0.3048; for example, 300 m is
								// stored as about 984.25. Type 2 values and any unit setting other
								// than 0 or 1 are kept as typed.
								if (mAi.mTopType != 2)
									mAi.mTop = mAi.mTop / 0.3048f;
								break;
						}
					}
					catch (NumberFormatException nfe)
					{
						InfoEngine.Toast (this, R.string.airspaceEdit_BadTopAltitude, Toast.LENGTH_SHORT);
						return;
					}		
				}
	
				et = (EditText) findViewById (R.id.editbottom);
				str = et.getText().toString();
				// "GND" in any letter case forces bottom type 1 and the value -100000.
				if (str.equalsIgnoreCase ("GND") == true)
				{
					mAi.mBottomType = 1;
					mAi.mBottom = -100000.0f;
				}
				else
				{
					try
					{
						mAi.mBottom = Float.valueOf (str).floatValue();
						switch (NavigationEngine.getAltUnit())
						{
							case 0:		// feet
								break;
							case 1:		// meters, flight levels stay unconverted
								// Same meter-to-feet conversion as the top altitude, again
								// skipping type 2.
								if (mAi.mBottomType != 2)
									mAi.mBottom = mAi.mBottom / 0.3048f;
								break;
						}
					}
					catch (NumberFormatException nfe)
					{
						InfoEngine.Toast (this, R.string.airspaceEdit_BadBottomAltitude, Toast.LENGTH_SHORT);
						return;
					}
				}
						
				// Write back the airspace header
				FIFDatabase db = new FIFDatabase();
				// If the database cannot be opened, the edits are not saved and the form stays
				// open.
				if (db.Open (true, null) == false)
					InfoEngine.Toast (this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_SHORT);
				else
				{
					if (db.UpdateAirspaceHeader (mAi) == false)
						InfoEngine.Toast (this, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_SHORT);
					else
					{
						// Only a successful header write returns RESULT_OK and closes the editor.
						db.Close();
						
						Intent data = new Intent();
						setResult (RESULT_OK, data);
						finish();
					}
				}
			}
		}
	}
	
	/**
	 * Nothing is written; changes held in mAi are dropped with the activity.
	 */
	public void onCancelButtonPressed (View v)
	{
		Intent data = new Intent();
		setResult (RESULT_CANCELED, data);

		finish();
	}
	
	/**
	 * Reads the VHF code field trimmed. Fewer than three characters shows a toast and yields an
	 * empty string, which callers treat as "no code".
	 */
	public String getICAOCode()
	{
		EditText text = (EditText) findViewById (R.id.editVHFCode);
		String icao = text.getText().toString().trim();
		
		if (icao.length() < 3)
		{
			InfoEngine.Toast (this, R.string.navItemList_NotValidICAO, Toast.LENGTH_SHORT);
			icao = "";
		}
		
		return icao;
	}
	
	public void onVHFPressed (View v)
	{
		String icao = getICAOCode();
		// An empty result means getICAOCode has already warned the user, so VHFList is not opened.
		if (icao.length() != 0)
		{
			Intent i = new Intent (this, VHFList.class);
			// The code is passed as the "FilterICAO" extra, and VHF_ACTIVITY tags the result.
			i.putExtra ("FilterICAO", icao);
			startActivityForResult (i, VHF_ACTIVITY);
		}
	}
	
}
