/*
 * Edits the header fields of one airspace record, chosen by the "AirspaceID" extra, and saves them
 * back to FIFDatabase. onCreate loads the record into mAi and fills the widgets. If the extra is
 * missing or the read fails, it toasts and finishes. Each selector button opens a CustomMenuDlg
 * whose callback writes the choice straight into mAi and the button label. The text fields are
 * read, checked and converted only in onOKButtonPressed, which writes mAi with
 * UpdateAirspaceHeader and returns RESULT_OK. Every handler dereferences mAi, so it relies on
 * onCreate having loaded it.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.util.Calendar;
import java.util.TimeZone;

public class AirspaceEdit extends Activity
{
/**
 * Record being edited, shared by all handlers. Menu callbacks change it at once, but nothing
 * reaches the database until OK, so Cancel discards those changes.
 */
private AirspaceItem mAi = null;
/**
 * Passed to every CustomMenuDlg; it is never set to true in this class.
 */
private boolean mHideUI = false;

/**
 * Request code used when starting VHFList for a result.
 */
private static final int VHF_ACTIVITY = 10100;

@SuppressWarnings("deprecation")
protected void onCreate(Bundle savedInstanceState)
	{	
	super.onCreate(savedInstanceState);
	FIFActivity.SetScreen(this);
	setContentView(R.layout.airspaceedit);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

	// Unit hint for the altitude fields: 0 shows feet and 1 shows metres, both alongside FL; any
	// other unit shows "?". The same unit value 1 triggers the metre conversion on OK.
	TextView tv = (TextView) findViewById(R.id.altitudeinfo);
	switch (NavigationEngine.getAltUnit())
		{
		case 0:
		tv.setText(getString(R.string.airspaceEdit_ALTUnit) + " " + getString(R.string.unit_feet) + ", " + getString(R.string.unit_FL));
		break;
		case	1:
		tv.setText(getString(R.string.airspaceEdit_ALTUnit) + " " + getString(R.string.unit_m) + ", " + getString(R.string.unit_FL));
		break;
		default:
		tv.setText(getString(R.string.airspaceEdit_ALTUnit) + " ?");
		break;
		}
	Intent launchingIntent = getIntent();
	if (launchingIntent.hasExtra("AirspaceID"))
		{
		Bundle b = launchingIntent.getExtras();
		long ID = b.getLong("AirspaceID");
		if (!ReadAirspaceItem(ID))
			{
			InfoEngine.Toast(this,R.string.airspaceEdit_RadingError,0);
			finish();
			return;
			}
		FillDialog();
		return;
		}
	InfoEngine.Toast(this,R.string.airspaceEdit_RadingError,0);
	finish();
	}

/**
 * Returns false when the database cannot be opened or GetAirspaceFromID yields null; otherwise mAi
 * holds the loaded record.
 */
private boolean ReadAirspaceItem(long ID)
	{
	boolean ok = true;
	FIFDatabase db = new FIFDatabase();

	if (!db.Open(true,null))
		return(false);
	mAi = db.GetAirspaceFromID(ID,false);
	if (mAi == null)
		ok = false;
	db.Close();
	return(ok);
	}

private void FillDialog()
	{
	NavItem.SetIssueTypeAndDate(mAi.mIssueType,mAi.mIssueDate,(TextView) findViewById(R.id.issuetype),(TextView) findViewById(R.id.issuedate));
	
	EditText et = (EditText) findViewById(R.id.editname);
	et.setText(mAi.mName);
	et = (EditText) findViewById(R.id.editcode);
	et.setText(mAi.mCode);
	et = (EditText) findViewById(R.id.editVHFCode);
	et.setText(mAi.mVHFCode);
	et = (EditText) findViewById(R.id.editSquawk);
	et.setText(mAi.mSquawk);
	
	Button b = (Button) findViewById(R.id.countrycodeselect);
	b.setText(mAi.mCountryCode);

	b = (Button) findViewById(R.id.bottomselect);
	b.setText(AirspaceItem.GetAltTypeString(mAi.mBottomType));
	b = (Button) findViewById(R.id.topselect);
	b.setText(AirspaceItem.GetAltTypeString(mAi.mTopType));
	et = (EditText) findViewById(R.id.edittop);
	// Top and bottom are formatted from the stored value, its altitude type and the current unit
	// setting. OK parses them back using the same unit.
	et.setText(AirspaceItem.GetAltString(mAi.mTop,mAi.mTopType,NavigationEngine.getAltUnit()));
	et = (EditText) findViewById(R.id.editbottom);
	et.setText(AirspaceItem.GetAltString(mAi.mBottom,mAi.mBottomType,NavigationEngine.getAltUnit()));

	b = (Button) findViewById(R.id.typeselect);
	b.setText(AirspaceItem.GetAirspaceTypeString(mAi.mType));
	b = (Button) findViewById(R.id.classselect);
	// The class label depends on the airspace type, because types 1 to 10 each have their own
	// class list. Other types show a blank label.
	switch (mAi.mType)
		{
		case 1:
		b.setText(AirspaceItem.GetZodanClassString(mAi.mClass));
		break;
		case 2:
		b.setText(AirspaceItem.GetZoneControlleClassString(mAi.mClass));
		break;
		case 3:
		b.setText(AirspaceItem.GetPatternClassString(mAi.mClass));
		break;
		case 4:
		b.setText(AirspaceItem.GetTMZClassString(mAi.mClass));
		break;
		case 5:
		b.setText(AirspaceItem.GetRMZClassString(mAi.mClass));
		break;
		case 6:
		b.setText(AirspaceItem.GetParkClassString(mAi.mClass));
		break;
		case 7:
		b.setText(AirspaceItem.GetFIRClassString(mAi.mClass));
		break;
		case 8:
		b.setText(AirspaceItem.GetParaClassString(mAi.mClass));
		break;
		case 9:
		b.setText(AirspaceItem.GetGolfClassString(mAi.mClass));
		break;
		case 10:
		b.setText(AirspaceItem.GetARAClassString(mAi.mClass));
		break;
		default:
		b.setText("");
		break;
		}
	}

/**
 * Called from the type menu before mAi.mType is updated, so comparing against mAi.mType tells
 * whether the type really changed. Reselecting the same nonzero type keeps the current class.
 * Otherwise the class resets to that type's default; for example, switching to type 3 shows
 * PATTERN_UNDEFINED_STR and sets mClass to 1000. Types outside 0 to 10 leave both the button and
 * the class untouched.
 */
private void SetClassButton(int type)
	{
	if (type == mAi.mType)
		{
		if (type != 0)
			return;
		}
	Button b = (Button) findViewById(R.id.classselect);
	switch (type)
		{
		case 0:
		b.setText("");
		mAi.mClass = 0;
		break;
		case 1:
		b.setText(AirspaceItem.ZODAN_UNKNOWN_STR);
		mAi.mClass = 20;
		break;
		case 2:
		b.setText(AirspaceItem.ZONE_CONTROLLE_UNKNOWN_STR);
		mAi.mClass = 0;
		break;
		case 3:
		b.setText(AirspaceItem.PATTERN_UNDEFINED_STR);
		mAi.mClass = 1000;
		break;
		case 4:
		b.setText(AirspaceItem.TMZ_UNDEFINED_STR);
		mAi.mClass = 1100;
		break;
		case 5:
		b.setText(AirspaceItem.RMZ_UNDEFINED_STR);
		mAi.mClass = 1200;
		break;
		case 6:
		b.setText(AirspaceItem.PARK_UNDEFINED_STR);
		mAi.mClass = 1200;
		break;
		case 7:
		b.setText(AirspaceItem.FIR_UNDEFINED_STR);
		mAi.mClass = 1400;
		break;
		case 8:
		b.setText(AirspaceItem.PARA_UNDEFINED_STR);
		mAi.mClass = 1500;
		break;
		case 9:
		b.setText(AirspaceItem.GOLF_UNDEFINED_STR);
		mAi.mClass = 1600;
		break;
		case 10:
		b.setText(AirspaceItem.ARA_UNDEFINED_STR);
		mAi.mClass = 1700;
		break;
		}
	}

public void onOKButtonPressed(View view)
	{
	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	// issue date is stored as whole days since the epoch
	int millis = (int) (cal.getTimeInMillis() / (1000*60*60*24));
	// Whole days since the epoch in GMT; for example, 172,800,000 ms divided by 86,400,000 gives
	// 2.
	mAi.mIssueDate = millis;
	// Issue date and type are stamped before validation, so a save rejected below still leaves
	// them changed in mAi.
	mAi.mIssueType = 3;
	
	EditText et = (EditText) findViewById(R.id.editname);
	mAi.mName = et.getText().toString().trim();
	// TestName returns true for a bad name, and the toast lists the offending characters. An empty
	// name is caught by the separate check that follows.
	if (NavItem.TestName(mAi.mName))
		{
		InfoEngine.Toast(this,getString(R.string.error_BadName)+NavItem.GetBadString(),0);
		return;
		}
	if (mAi.mName.length() == 0)
		{
		InfoEngine.Toast(this,R.string.error_NoName,0);
		return;
		}
	et = (EditText) findViewById(R.id.editcode);
	mAi.mCode = et.getText().toString().trim();

	et = (EditText) findViewById(R.id.editVHFCode);
	mAi.mVHFCode = et.getText().toString().trim();

	et = (EditText) findViewById(R.id.editSquawk);
	mAi.mSquawk = et.getText().toString().trim();
	// The squawk is optional, but when present it must be exactly four characters. Only its length
	// is checked.
	if (!mAi.mSquawk.isEmpty())
		{
		if (mAi.mSquawk.length() != 4)
			{
			InfoEngine.Toast(this,R.string.airspaceEdit_BadSquawk,0);
			return;
			}
		}

	et = (EditText) findViewById(R.id.edittop);
	String top = et.getText().toString().trim();
	// "UNL", in any case, forces type 1 with a value of 1000000. Any other text must parse as a
	// float. In metre mode, values whose type is not 2 are divided by 0.3048 to store feet, so
	// 1500 becomes about 4921.26. The type used here is whatever the top menu last set.
	if (top.equalsIgnoreCase("UNL"))
		{
		mAi.mTopType = 1;
		mAi.mTop = 1000000f;
		}
	else
		{
		try
			{
			mAi.mTop = Float.valueOf(top);
			if ((NavigationEngine.getAltUnit() == 1) && (mAi.mTopType != 2))
				mAi.mTop = mAi.mTop / 0.3048f;
			}
		catch (NumberFormatException e)
			{
			InfoEngine.Toast(this,R.string.airspaceEdit_BadTopAltitude,0);
			return;
			}
		}
	
	et = (EditText) findViewById(R.id.editbottom);
	String bottom = et.getText().toString().trim();
	// "GND", in any case, forces type 1 with a value of -100000. Other text is parsed and
	// converted exactly as for the top.
	if (bottom.equalsIgnoreCase("GND"))
		{
		mAi.mBottomType = 1;
		mAi.mBottom = -100000f;
		}
	else
		{
		try
			{
			mAi.mBottom = Float.valueOf(bottom);
			if ((NavigationEngine.getAltUnit() == 1) && (mAi.mBottomType != 2))
				mAi.mBottom = mAi.mBottom / 0.3048f;
			}
		catch (NumberFormatException e)
			{
			InfoEngine.Toast(this,R.string.airspaceEdit_BadBottomAltitude,0);
			return;
			}
		}
	
	// Only a successful write closes the database and reports RESULT_OK. Either failure stays on
	// screen with a toast.
	FIFDatabase db = new FIFDatabase();
	if (!db.Open(true,null))
		{
		InfoEngine.Toast(this,R.string.dialogs_DatabaseOpeningError,0);
		return;
		}

	if (!db.UpdateAirspaceHeader(mAi))
		{
		InfoEngine.Toast(this,R.string.dialogs_DatabaseWriteError,0);
		return;
		}
	db.Close();
	setResult(Activity.RESULT_OK,new Intent());
	finish();
	}

public	void	onCancelButtonPressed(View view)
	{
	// Nothing is written; the edits held in mAi are simply dropped.
	setResult(Activity.RESULT_CANCELED,new Intent());
	finish();
	}

/**
 * Offers the altitude types with the current top type preselected. If marking that item throws,
 * the exception is ignored and the menu opens without a preselection.
 */
public	void	onTopSelect(View view)
	{
	CustomMenu cm = new CustomMenu(this);
	cm.setColumnNum(1,1);
	cm.setType(3);
	cm.setRootTitle(R.string.OtherMenuHeaders_SelectALTType);
	cm.setItems(AirspaceItem.GetAllAltTypes());
	try
		{
		cm.findItem(mAi.mTopType).setSelected(true);
		}
	catch (Exception e)
		{
		}
	
	CustomMenuDlg menu = new CustomMenuDlg(this,cm,-1,new CustomMenuDlg.OnMenuItemClickListener()
		{
		public	void menuItemPressed(int Value,int SubMenuID)
			{
			Button b = (Button) findViewById(R.id.topselect);
			b.setText(AirspaceItem.GetAltTypeString(Value));
			// Stored at once; it decides whether the top value is converted from metres on OK.
			mAi.mTopType = Value;
			}    		
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
		public	void detachedFromWindow()
			{
			}    		
		}, mHideUI);
	menu.setTitleBarVisibility(1);
	// Avoids showing a dialog while the activity is finishing.
	if (!isFinishing())
		menu.show();
	}

/**
 * Same as onTopSelect, but for the bottom altitude type.
 */
public	void	onBottomSelect(View view)
	{
	CustomMenu cm = new CustomMenu(this);
	cm.setColumnNum(1,1);
	cm.setType(3);
	cm.setRootTitle(R.string.OtherMenuHeaders_SelectALTType);
	cm.setItems(AirspaceItem.GetAllAltTypes());
	try
		{
		cm.findItem(mAi.mBottomType).setSelected(true);
		}
	catch (Exception e)
		{
		}
	
	CustomMenuDlg menu = new CustomMenuDlg(this,cm,-1,new CustomMenuDlg.OnMenuItemClickListener()
		{
		public	void menuItemPressed(int Value,int SubMenuID)
			{
			Button b = (Button) findViewById(R.id.bottomselect);
			b.setText(AirspaceItem.GetAltTypeString(Value));
			mAi.mBottomType = Value;
			}    		
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
		public	void detachedFromWindow()
			{
			}    		
		}, mHideUI);
	menu.setTitleBarVisibility(1);
	if (!isFinishing())
		menu.show();
	}

/**
 * Offers the airspace types with the current one preselected.
 */
public	void	onTypeSelect(View view)
	{
	CustomMenu cm = new CustomMenu(this);
	cm.setColumnNum(1,2);
	cm.setType(3);
	cm.setRootTitle(R.string.OtherMenuHeaders_SelectAirspaceType);
	cm.setItems(AirspaceItem.GetAllAirspaceTypes());
	try
		{
		cm.findItem(mAi.mType).setSelected(true);
		}
	catch (Exception e)
		{
		}
	
	CustomMenuDlg menu = new CustomMenuDlg(this,cm,-1,new CustomMenuDlg.OnMenuItemClickListener()
		{
		public	void menuItemPressed(int Value,int SubMenuID)
			{
			Button b = (Button) findViewById(R.id.typeselect);
			b.setText(AirspaceItem.GetAirspaceTypeString(Value));
			// Must run before mType is assigned, because SetClassButton compares the new value
			// against the old type.
			SetClassButton(Value);
			mAi.mType = Value;
			}    		
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
		public	void detachedFromWindow()
			{
			}    		
		}, mHideUI);
	menu.setTitleBarVisibility(1);
	if (!isFinishing())
		menu.show();
	}

/**
 * Chooses the parallel name and ID arrays for the current type, where classes[i] is labelled with
 * classIDs[i]. Type 0 and unknown types return without opening a menu.
 */
public	void	onClassSelect(View view)
	{
	String title;
	String [] classes;
	int [] classIDs;
	
	switch (mAi.mType)
		{
		case	1:
		title = getString(R.string.OtherMenuHeaders_SelectClass);
		classes = AirspaceItem.GetAllZodanClass();
		classIDs = AirspaceItem.GetAllZodanClassID();
		break;
		
		case	2:
		title = getString(R.string.OtherMenuHeaders_SelectClass);
		classes = AirspaceItem.GetAllZoneControlleClass();
		classIDs = AirspaceItem.GetAllZoneControlleClassID();
		break;
		
		case	3:
		title = getString(R.string.OtherMenuHeaders_SelectType);
		classes = AirspaceItem.GetAllPatternClass();
		classIDs = AirspaceItem.GetAllPatternClassID();
		break;
		
		case	4:
		title = getString(R.string.OtherMenuHeaders_SelectType);
		classes = AirspaceItem.GetAllTMZClass();
		classIDs = AirspaceItem.GetAllTMZClassID();
		break;
		
		case	5:
		title = getString(R.string.OtherMenuHeaders_SelectType);
		classes = AirspaceItem.GetAllRMZClass();
		classIDs = AirspaceItem.GetAllRMZClassID();
		break;
		
		case	6:
		title = getString(R.string.OtherMenuHeaders_SelectType);
		classes = AirspaceItem.GetAllParkClass();
		classIDs = AirspaceItem.GetAllParkClassID();
		break;
		
		case	7:
		title = getString(R.string.OtherMenuHeaders_SelectType);
		classes = AirspaceItem.GetAllFIRClass();
		classIDs = AirspaceItem.GetAllFIRClassID();
		break;
		
		case	8:
		title = getString(R.string.OtherMenuHeaders_SelectType);
		classes = AirspaceItem.GetAllParaClass();
		classIDs = AirspaceItem.GetAllParaClassID();
		break;
		
		case	9:
		title = getString(R.string.OtherMenuHeaders_SelectType);
		classes = AirspaceItem.GetAllGolfClass();
		classIDs = AirspaceItem.GetAllGolfClassID();
		break;
		
		case	10:
		title = getString(R.string.OtherMenuHeaders_SelectType);
		classes = AirspaceItem.GetAllARAClass();
		classIDs = AirspaceItem.GetAllARAClassID();
		break;
		
		default:
		return;
		}

	final CustomMenu cm = new CustomMenu(this);
	cm.setColumnNum(1,2);
	cm.setType(3);
	cm.setRootTitle(title);
	for (int i=0;i<classes.length;i++)
		{
		// Menu item IDs are the class IDs themselves, so the callback receives a class ID directly
		// and the current class is preselected.
		CustomMenu.Item item = cm.addMenuItem(classIDs[i],-1,classes[i],"",-1);
		if (classIDs[i] == mAi.mClass)
			item.setSelected(true);
		}
	
	CustomMenuDlg menu = new CustomMenuDlg(this,cm,-1,new CustomMenuDlg.OnMenuItemClickListener()
		{
		public	void menuItemPressed(int Value,int SubMenuID)
			{
			// The class is stored before the label is looked up. If the item's title cannot be
			// found, the label is cleared, but mClass keeps the chosen value.
			mAi.mClass = Value;
			try
				{
				Button b = (Button) findViewById(R.id.classselect);
				b.setText(cm.findItem(mAi.mClass).mTitle);
				}
			catch (Exception e)
				{
				((Button) findViewById(R.id.classselect)).setText("");
				}
			}    		
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
		public	void detachedFromWindow()
			{
			}    		
		}, mHideUI);
	menu.setTitleBarVisibility(1);
	if (!isFinishing())
		menu.show();
	}

/**
 * Takes the trimmed VHF code field. Anything shorter than three characters produces a toast and an
 * empty string.
 */
public String getICAOCode()
	{
	EditText et = (EditText) findViewById(R.id.editVHFCode);
	String ICAOCode = et.getText().toString().trim();
	if (ICAOCode.length() < 3)
		{
		InfoEngine.Toast(this,R.string.navItemList_NotValidICAO,0);
		ICAOCode = "";
		}
	return(ICAOCode);
	}

/**
 * Opens VHFList filtered by that code; an empty code means the toast was already shown, so nothing
 * starts.
 */
public void onVHFPressed(View view)
	{
	String ICAO = getICAOCode();
	if (ICAO.length() == 0)
		return;

	Intent i = new Intent(this,VHFList.class);
	i.putExtra("FilterICAO",ICAO);
	startActivityForResult(i,VHF_ACTIVITY);
	}

/**
 * Returns silently if the database cannot be opened, and toasts if no country list comes back.
 */
public	void	onCountryCodeSelect(View view)
	{
	FIFDatabase db = new FIFDatabase();
	if (!db.Open(true,null))
		return;
	final String [] allCountries = db.GetAllCountryCodesWithDescription();
	db.Close();
	if (allCountries == null)
		{
		InfoEngine.Toast(this,R.string.dialogs_CountryCodeNotFound,Toast.LENGTH_LONG);
		return;
		}

	final CustomMenu cm = new CustomMenu(this);
	cm.setColumnNum(1,1);
	cm.setType(3);
	cm.setRootTitle(R.string.OtherMenuHeaders_SelectCountry);
	for (int i=0;i<allCountries.length;i++)
		{
		// Item IDs are array indices, so the callback can index allCountries directly. Each entry
		// is split on single spaces, and its first token is the code compared against
		// mCountryCode.
		CustomMenu.Item item = cm.addMenuItem(i,-1,allCountries[i],"",-1);
		String [] idx = allCountries[i].split("[ ]");
		if (idx.length > 1)
			if (idx[0].equals(mAi.mCountryCode))
				item.setSelected(true);
		}
	
	CustomMenuDlg menu = new CustomMenuDlg(this,cm,-1,new CustomMenuDlg.OnMenuItemClickListener()
		{
		public	void menuItemPressed(int Value,int SubMenuID)
			{
			// Only entries containing a space yield a code. Choosing an entry without one changes
			// neither the button nor mAi.
			String [] idx = allCountries[Value].split("[ ]");
			if (idx.length > 1)
				{
				Button b = (Button) findViewById(R.id.countrycodeselect);
				b.setText(idx[0]);
				mAi.mCountryCode = idx[0];
				}
			}    		
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
		public	void detachedFromWindow()
			{
			}    		
		}, mHideUI);
	menu.setTitleBarVisibility(1);
	if (!isFinishing())
		menu.show();
	}


}
