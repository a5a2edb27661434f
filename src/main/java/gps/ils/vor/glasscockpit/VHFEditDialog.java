/*
 * Collects a user-entered VHF communication record and stores it in the FIF database. The layout
 * and listeners are set up in the constructor. The type and country code buttons open
 * CustomMenuDlg pickers that write the chosen abbreviation or code back as the button text, and
 * SaveVHF later reads those texts back. SaveVHF checks each field in turn, stops with a toast at
 * the first failure and rejects a record that already exists. It then inserts the record, looks up
 * its key, sends message 11 carrying that key to the progress handler and dismisses the dialog.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

public class VHFEditDialog extends Dialog implements android.view.View.OnClickListener {

	private Context mOwnerContext = null;
	private String mCountryCode = "";
	private String mICAO = "";
	/**
	 * Receives message 11 with the key of the newly inserted record in the "total" field.
	 */
	private Handler mhandlerProgress = null;
	private boolean mHideUI = false;
	
	public VHFEditDialog(Context context, String countrycode, String icao, Handler handlerProgress, boolean hideUI) {
    	super(context);
    	mOwnerContext = context;
    	mCountryCode = countrycode;
    	mICAO = icao;
    	mhandlerProgress = handlerProgress;
    	mHideUI = hideUI;

        // Content is set in the constructor, and the title feature must be requested before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vhfedit);

		// Set icao
        EditText text = (EditText) findViewById(R.id.editicao);
        // An empty ICAO leaves the field with its layout default.
        if (!mICAO.isEmpty())
        	text.setText(mICAO);
        
		// Set default button listeners
        ImageButton button = (ImageButton) findViewById(R.id.saveButton);
        button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.cancelButton);
        button.setOnClickListener(this);
        
        // Set VHF button 
        Button typebutton = (Button) findViewById(R.id.vhftypebutton);
        typebutton.setOnClickListener(this);
        // The type button starts on the abbreviation for type 0, and SaveVHF refuses a record
        // whose type works out to 0.
        typebutton.setText(VHF.GetAbbreviation(0));
        
        // Set country code
        Button ccbutton = (Button) findViewById(R.id.countryCode);
        ccbutton.setOnClickListener(this);
        if (!mCountryCode.isEmpty())
        	ccbutton.setText(mCountryCode);
    }    
    
	@Override
    public void show()
    {
    	if (mHideUI)
    	{
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    		super.show();
    		FIFActivity.hideAndroidUI(getWindow().getDecorView());
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    	}
    	else
    		super.show();
    }
    
	@Override
	public void onClick(View v) 
	{
		// Buttons are told apart by view id.
		int id = v.getId();
		switch (id)
		{
		case R.id.countryCode:
			selectCountryCode();
			break;
		case R.id.vhftypebutton:
			selectVHFType();
			break;
		case R.id.saveButton:
			SaveVHF();
			break;
		case R.id.cancelButton:
			try 
			{
				dismiss();
			} 
			catch (Exception e) 
			{        	
			}
			break;
		}			
	}
	
	private void selectVHFType()
	{		
    	CustomMenu cm = new CustomMenu(getContext());
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_VHFType);
		cm.setItems(VHF.GetAllItemTypeWithDescriptio());
		
		// Set selected
    	Button cb = (Button) findViewById(R.id.vhftypebutton);
		// The current button text is mapped back to a type so the picker can preselect it.
		int type = VHF.GetCommType(cb.getText().toString());
		// Any exception from finding or selecting the current type is swallowed, leaving nothing
		// preselected.
		try 
		{
			cm.findItem(type).setSelected(true);
		} 
		catch (Exception e1) 
		{
		}
				
		CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, 
		new CustomMenuDlg.OnMenuItemClickListener() 
		{
			public void menuItemPressed(int ID, int position)
	        {
				Button button = (Button) findViewById(R.id.vhftypebutton);
				// Only the abbreviation is stored as button text; SaveVHF converts it back with
				// GetCommType.
				button.setText(VHF.GetAbbreviation(ID));
	        }
        },	new CustomMenuDlg.OnDetachedFromWindow() 
        {
            public void detachedFromWindow()
            {
            }
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		dlg.show();
	}
	
	// Country code selection
	private void selectCountryCode()
	{	    	    
	    // The database is opened only to read the country list and is closed before the menu is
	    // shown.
	    FIFDatabase database = new FIFDatabase();
		if (!database.Open(true, null))
		{		
			InfoEngine.Toast(getContext(), getContext().getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);	
			return;
		}
		final String[] allCountries = database.GetAllCountryCodesWithDescription();
		database.Close();
		// A null list gives a toast and no picker.
		if (allCountries == null)
		{
			InfoEngine.Toast(getContext(), R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);	
			return;
		}
			
    	CustomMenu cm = new CustomMenu(getContext());
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_AirspaceImportInfo);
		cm.setItems(allCountries);
		
		// Set selected
    	Button cb = (Button) findViewById(R.id.countryCode);
    	String selectedCC = cb.getText().toString().trim();
		if (!selectedCC.isEmpty())
		{
			for (int i = 0; i < allCountries.length; i++)
			{
				// Each entry is split on single spaces and its first token is compared with the
				// button text, ignoring case; for example, the entry "AB Name" matches a button
				// showing "ab".
				String[] items = allCountries[i].split("[ ]");
				if (selectedCC.equalsIgnoreCase(items[0]))
					cm.getItem(i).setSelected(true);				
			}			
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, 
		new CustomMenuDlg.OnMenuItemClickListener() 
		{
			public void menuItemPressed(int ID, int position)
	        {
				// The pressed item's ID is used directly as an index into allCountries, and only
				// the first space-separated token goes onto the button.
				String[] items = allCountries[ID].split("[ ]");
				if (items.length >= 1)
				{
					Button button = (Button) findViewById(R.id.countryCode);
					button.setText(items[0]);
				}
	        }
        },	new CustomMenuDlg.OnDetachedFromWindow() 
        {
            public void detachedFromWindow()
            {
            }
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		dlg.show();
	}
	
	/**
	 * Packs total and msg into a Bundle under the keys "total" and "message", the same keys
	 * TrialDlg's handler reads, and sends the message on the given handler.
	 */
	private void SendProgressMessage(int message, int total, Handler handler, String msg)
	{
		Message m = handler.obtainMessage();
		m.what = message;
		Bundle b = new Bundle();
		b.putInt("total", total);
		b.putString("message", msg);
		m.setData(b);
		handler.sendMessage(m);
	}
	
	private void SaveVHF()
	{
		VHF cf = new VHF();
        EditText text = (EditText) findViewById(R.id.editicao);
		cf.mICAOCode = text.getText().toString();
		// The ICAO needs at least 3 characters and is rejected when NavItem.TestName returns true;
		// the same test guards the name and frequency below.
		if (cf.mICAOCode.length() < 3 || NavItem.TestName(cf.mICAOCode))
		{
			InfoEngine.Toast(mOwnerContext, R.string.vhfEdit_NoICAO, Toast.LENGTH_LONG);	
			return;
		}
		
		cf.mCountryCode = ((Button) findViewById(R.id.countryCode)).getText().toString().trim();
		if (cf.mCountryCode.isEmpty())
		{
			InfoEngine.Toast(mOwnerContext, R.string.vhfEdit_FillCountryCode, Toast.LENGTH_LONG);	
			return;
		}

		Button button2 = (Button) findViewById(R.id.vhftypebutton);
		cf.mType = VHF.GetCommType(button2.getText().toString());
		if (cf.mType == 0)
		{
			InfoEngine.Toast(mOwnerContext, R.string.vhfEdit_SelectVHFType, Toast.LENGTH_LONG);	
			return;
		}

		text = (EditText) findViewById(R.id.editname);
		cf.mName = text.getText().toString();
		if ((cf.mName.length() == 0) || NavItem.TestName(cf.mName))
		{
			InfoEngine.Toast(mOwnerContext, R.string.dialogs_BadCallSign, Toast.LENGTH_LONG);	
			return;
		}

		text = (EditText) findViewById(R.id.editfrequency);
		// Dots become commas before the check and the save, so "118.105" is stored as "118,105".
		cf.mFrequency = text.getText().toString().replaceAll("[.]", ",");
		if ((cf.mFrequency.length() == 0) || NavItem.TestName(cf.mFrequency))
		{
			InfoEngine.Toast(mOwnerContext, R.string.vhfEdit_BadFrequency, Toast.LENGTH_LONG);	
			return;
		}
				
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    	// Whole days since the epoch in GMT: one day is 86,400,000 ms, so 172,800,000 ms gives day
    	// 2.
    	cf.mIssueDate = (int) (cal.getTimeInMillis() / 86400000L);
		cf.mIssueType = 4;

		FIFDatabase database = new FIFDatabase();
		if (!database.Open(true, null))
		{
			InfoEngine.Toast(mOwnerContext, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);	
			return;	
		}
		
		// A duplicate is matched on country code, ICAO, frequency and type; passing null asks for
		// no key back.
		if (database.checkIfCommExists(cf.mCountryCode, cf.mICAOCode, cf.mFrequency, cf.mType, null) > 0)
		{
			InfoEngine.Toast(mOwnerContext, R.string.vhfEdit_VHFExists, Toast.LENGTH_LONG);	
			database.Close();
			return;
		}
		
	    // When the insert fails, a toast shows and the dialog stays open.
	    if (!database.insertCommToTable(cf)) 
        {
			InfoEngine.Toast(mOwnerContext, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);	
			return;
        }
	    else
	    {
			// The one-element array is an out-parameter through which checkIfCommExists returns
			// the key of the inserted row.
			int[] keyID = new int[1];
	    	if (database.checkIfCommExists(cf.mCountryCode, cf.mICAOCode, cf.mFrequency, cf.mType, keyID) > 0)
	    	{
        		// Message 11 is sent only when the new row is found again.
        		SendProgressMessage(11, keyID[0], mhandlerProgress, "");        		
	    	}
	    }
	    
		database.Close();

		try 
		{
			dismiss();
		} 
		catch (Exception e) 
		{        	
		}
	}
	
}
