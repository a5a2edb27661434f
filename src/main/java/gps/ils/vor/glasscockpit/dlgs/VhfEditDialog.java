/*
 * Dialog for adding a VHF station by hand and storing it in the database. The constructor fills in
 * the ICAO field and the country button when non-empty values are passed, and shows the
 * abbreviation for type 0. The type and country buttons open menu dialogs, and a choice is written
 * back into the button text. Save reads those texts and the edit fields and checks them in order,
 * stopping at the first failure with a toast. It then refuses duplicates, inserts the record and
 * passes it to the listener before closing.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.Vhf;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;

import java.util.Calendar;
import java.util.TimeZone;

public class VhfEditDialog extends Dialog implements android.view.View.OnClickListener
{
	/**
	 * Receives the saved station, only after a successful insert.
	 */
	private OnVhfAddedListener listener;
	private Context context;
	private boolean hideUI;
	private String countryCode;
	private String icaoCode;
	
	public interface OnVhfAddedListener
	{void onAdded(Vhf vhf);}
	
	public VhfEditDialog(Context context, String cc, String icao, boolean hideUI, 
			OnVhfAddedListener listener)
	{
		super(context);
		this.context = context;
		this.countryCode = cc;
		this.icaoCode = icao;
		this.hideUI = hideUI;
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_vhf_edit);
		EditText etI = (EditText)findViewById(R.id.editicao);
		// cc and icao must be non-null, since isEmpty is called on them.
		if(!icaoCode.isEmpty()) etI.setText(icaoCode);
        ((ImageButton)findViewById(R.id.saveButton)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.cancelButton)).setOnClickListener(this);
        Button btnType = (Button)findViewById(R.id.vhftypebutton);
        btnType.setOnClickListener(this);
        // SaveVHF treats type 0 as not selected, so Save is refused until another type is chosen.
        btnType.setText(Vhf.getAbbreviation(0));
        Button btnCc = (Button)findViewById(R.id.countryCode);
        btnCc.setOnClickListener(this);
        if(!countryCode.isEmpty()) btnCc.setText(countryCode);
	}
	
    private void SaveVHF()
    {
    	Vhf vhf = new Vhf();
    	String s;
        vhf.icaoCode = ((EditText)findViewById(R.id.editicao)).getText().toString();
		// Each check rejects when NavItem.testName returns true; the ICAO code also needs at least
		// three characters.
		if(vhf.icaoCode.length() < 3 || NavItem.testName(vhf.icaoCode))
		{
			InfoEngine.toast(context, R.string.vhfEdit_NoICAO, Toast.LENGTH_LONG);
			return;
		}
        vhf.countryCode = ((Button)findViewById(R.id.countryCode)).getText().toString().trim();
        if(vhf.countryCode.isEmpty())
		{
			InfoEngine.toast(context, R.string.vhfEdit_FillCountryCode, Toast.LENGTH_LONG);
			return;
		}
        s = ((Button)findViewById(R.id.vhftypebutton)).getText().toString();
        vhf.type = Vhf.getVhfType(s);
        if(vhf.type == 0)
		{
			InfoEngine.toast(context, R.string.vhfEdit_SelectVHFType, Toast.LENGTH_LONG);
			return;
		}
        vhf.callSign = ((EditText)findViewById(R.id.editname)).getText().toString();
        if(vhf.callSign.length() == 0 || NavItem.testName(vhf.callSign))
		{
			InfoEngine.toast(context, R.string.dialogs_BadCallSign, Toast.LENGTH_LONG);
			return;
		}
		// Dots become commas before the check and storage, for example "118.100" is stored as
		// "118,100".
		s = ((EditText)findViewById(R.id.editfrequency)).getText().toString().replaceAll("[.]", ",");
		if(s.length() == 0 || NavItem.testName(s))
		{
			InfoEngine.toast(context, R.string.vhfEdit_BadFrequency, Toast.LENGTH_LONG);
			return;
		}
		vhf.frequency = s;
		// Whole days since the epoch in GMT, truncated: 86,400,000 ms gives 1.
		vhf.issueDate = (int)(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis()/(1000*60*60*24));
		vhf.issueType = 4;
		FIFDatabase db = new FIFDatabase();
		if(!db.open(true, null))
		{
			InfoEngine.toast(context, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
			return;
		}
		// A station with the same country, ICAO, frequency and type is refused. When the insert
		// fails, the method returns without calling db.close().
		if(db.checkIfVhfExists(vhf.countryCode, vhf.icaoCode, vhf.frequency, vhf.type, null) > 0)
		{
			InfoEngine.toast(context, R.string.vhfEdit_VHFExists, Toast.LENGTH_LONG);
			db.close();
			return;
		}
		if(!db.insertVhfToTable(vhf))
		{
			InfoEngine.toast(context, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);
			return;
		}
		// The listener runs before the database is closed and the dialog dismissed.
		listener.onAdded(vhf);
		db.close();
		try{dismiss();} catch(Exception e){}
    }
    
    // Select country code for the VHF station
    private void selectCountryCode()
    {
    	// Each country string begins with the code, followed by a space and its description.
    	FIFDatabase db = new FIFDatabase();
		if(!db.open(true, null))
		{
			InfoEngine.toast(getContext(), getContext().getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);
			return;
		}
		final String[] allCountryCodes = db.getAllCountryCodesWithDescription();
		// Closed right after the read; the array alone feeds the menu and the click callback.
		db.close();
		if(allCountryCodes == null)
		{
			InfoEngine.toast(getContext(), R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);
			return;
		}
    	CustomMenu menu = new CustomMenu(getContext());
    	menu.setColumnNum(1, 2);
    	menu.setType(3);
    	menu.setRootTitle(R.string.OtherMenuHeaders_AirspaceImportInfo);
    	menu.setItems(allCountryCodes);
    	String s = ((Button)findViewById(R.id.countryCode)).getText().toString().trim();
    	if(!s.isEmpty())
    	{
    		// Only the first token is compared, ignoring case, so a button reading "AB" selects an
    		// item "ab Something".
    		for(int ii = 0; ii < allCountryCodes.length; ii++)
    		{
    			if(s.equalsIgnoreCase(allCountryCodes[ii].split("[ ]")[0]))
    			{
    				menu.getItem(ii).setSelected(true);
    			}
    		}
    	}
    	CustomMenuDlg dlg = new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener()
    	{public void menuItemPressed(int position, int mainItemNum)
    	{
    		// Only the code token goes on the button, which SaveVHF later trims and reads.
    		String[] itemCc = allCountryCodes[position].split("[ ]");
    		if(itemCc.length >= 1)
    			((Button)VhfEditDialog.this.findViewById(R.id.countryCode)).setText(itemCc[0]);
    	}}, new CustomMenuDlg.OnDetachedFromWindow(){public void detachedFromWindow(){}}, hideUI);
    	dlg.setTitleBarVisibility(1);
    	dlg.show();
    }
    
    /**
     * The menu position is used as the type number, both for preselecting with findItem and on
     * click with getAbbreviation; a failed preselection is ignored.
     */
    private void selectVHFType()
    {
    	CustomMenu menu = new CustomMenu(getContext());
    	menu.setColumnNum(1, 2);
    	menu.setType(3);
    	menu.setRootTitle(R.string.OtherMenuHeaders_VHFType);
    	menu.setItems(Vhf.getAllItemTypeWithDescription());
    	int vhfType = Vhf.getVhfType(((Button)findViewById(R.id.vhftypebutton)).getText().toString());
    	try{menu.findItem(vhfType).setSelected(true);}catch(Exception e){}
    	CustomMenuDlg dlg = new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener()
    	{public void menuItemPressed(int position, int mainItemNum)
    	{((Button)VhfEditDialog.this.findViewById(R.id.vhftypebutton)).setText(Vhf.getAbbreviation(position));}},
    		new CustomMenuDlg.OnDetachedFromWindow(){public void detachedFromWindow(){}}, hideUI);
    	dlg.setTitleBarVisibility(1);
    	dlg.show();
    }
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.saveButton:
			SaveVHF();
			break;
		case R.id.cancelButton:
			// Closes without saving; any exception from dismiss is ignored.
			try{dismiss();} catch(Exception e){}
			break;
		case R.id.vhftypebutton:
			selectVHFType();
			break;
		case R.id.countryCode:
			selectCountryCode();
			break;
		}
	}
	   
    @Override
	public void show()
    {
		// The window is not focusable while it is shown and hideAndroidUi runs, then focus is
		// allowed again.
		if(hideUI)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUi(this.getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
    }
}
