/*
 * Edits five VHF type priority lists, one per key (APT, CTR, NoCTR, TMZ, RMZ), each kept as a
 * semicolon-separated list of type abbreviations in shared preferences. The dialog shows each
 * stored list with its default as hint, lets the user append types from a menu, and on OK
 * validates all five before saving any. Separately, LoadPreferences parses the stored lists, or
 * the defaults for empty ones, into the static int arrays of type codes, and GetVHF walks such an
 * array to pick the first type that is present.
 */
package gps.ils.vor.glasscockpit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.data.VHF;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;

public class VHFPriorityDlg extends DialogPreference
{
	/**
	 * Preference keys for the five stored lists; an absent or empty value means the matching
	 * default below is used.
	 */
	private static final String CTR_PREFS = "VHFPriorityCTR";
	private static final String NO_CTR_PREFS = "VHFPriorityNoCTR";
	private static final String TMZ_PREFS = "VHFPriorityTMZ";
	private static final String RMZ_PREFS = "VHFPriorityRMZ";
	private static final String APT_PREFS = "VHFPriorityAPT";
	/**
	 * Defaults, shown as field hints and parsed by GetPriority whenever the stored list is empty.
	 */
	private static final String APT_DEFAULT = "TWR;APP;INF;IFO;RDO;MUL;UNI;ULM;CTAF;STA;SEG;UND";
	private static final String CTR_DEFAULT = "TWR;APP;INF;IFO;RDO;MUL;UNI;ULM;CTAF;SEG;UND";
	private static final String NO_CTR_DEFAULT = "APP;TWR;INF;IFO;RDO;MUL;UNI;ULM;CTAF;SEG;UND";
	private static final String TMZ_DEFAULT = "RDR;APP;TWR;ARR;INF;IFO;RDO;MUL;UNI;ULM;CTAF;SEG;UND";
	private static final String RMZ_DEFAULT = "INF;RDR;APP;TWR;ARR;IFO;RDO;MUL;UNI;ULM;CTAF;SEG;UND";
	/**
	 * Type codes in priority order; these initial values stay in effect until LoadPreferences
	 * replaces all five arrays, and saving in OKClick does not update them.
	 */
	public static int[] mAPTPriority = {39, 4, 24, 43, 29, 26, 41, 47, 45, 46, 50, 0}; 
	public static int[] mCTRPriority = {39, 4, 24, 43, 29, 26, 41, 47, 45, 50, 0};
	public static int[] mNoCTRPriority = {4, 39, 24, 43, 29, 26, 41, 47, 13, 50, 0};
	public static int[] mTMZPriority = {30, 4, 5, 39, 24, 43, 29, 26, 41, 47, 13, 50, 0};
	public static int[] mRMZPriority = {24, 30, 4, 5, 39, 43, 29, 26, 41, 47, 13, 50, 0};
	private EditText mAPT = null;
	private EditText mCTR = null;
	private EditText mNoCTR = null;
	private EditText mRMZ = null;
	private EditText mTMZ = null;
	private boolean mHideUI = false;
	
	public VHFPriorityDlg(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setPersistent(false);
		setDialogLayoutResource(R.layout.vhf_priority);
	}

	/**
	 * Lists every VHF type with its description; the picked item's index is turned into its
	 * abbreviation and appended to the given field.
	 */
	private void AddVHF (final EditText e)
    {
    	final CustomMenu menu = new CustomMenu (getContext());
    	menu.setColumnNum(1, 2);
    	menu.setType(3);
    	menu.setRootTitle(R.string.OtherMenuHeaders_VHFType);
    	String[] allVHFTypes = VHF.GetAllItemTypeWithDescriptio();
   		menu.setItems(allVHFTypes);
		CustomMenuDlg dlg = new CustomMenuDlg (getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener() 
		{
   			@Override
   			public void menuItemPressed(int itemIdx, int menuColumnIdx)
   			{
   				AddVHF (e, VHF.GetAbbreviation(itemIdx));
   			}
   		}, new CustomMenuDlg.OnDetachedFromWindow()
   		{
			@Override
			public void detachedFromWindow() 
			{
			}
   		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		dlg.show();
    }
	
	/**
	 * Adds a separator only when needed: "TWR" plus APP gives "TWR;APP", while "" or "TWR;" just
	 * get APP appended.
	 */
	private void AddVHF (EditText e, String type)
	{
		String currentText  = e.getText().toString();
		if (currentText.length() == 0 || currentText.endsWith(";"))
			currentText += type;
		else
			currentText += ";" + type;
		e.setText(currentText);			
	}

	/**
	 * Empty stored text selects the default list; each item is trimmed and mapped to its type code
	 * by VHF.GetCommType, keeping the order.
	 */
	private static int[] GetPriority (String currentPriority, String defValue)
	{
		String defPref = "".equals(currentPriority) ? defValue : currentPriority; 
		String[] items = defPref.split ("[;]");
		int[] array = new int[items.length];
		for (int i=0; i<items.length; i++)
		{
			items[i] = items[i].trim();
			array[i] = VHF.GetCommType(items[i]);
		}
		return array;
	}
	
	/**
	 * Returns the connected entry for the first code in priority order whose index lies inside
	 * connectedVHFTypes and holds a non-null value, or "" if none does. E.g. with {4, 39},
	 * connectedVHFTypes[4] null and [39] set, the result is entry 39.
	 */
	public static String GetVHF (int[] priorityArray, String[] connectedVHFTypes)
	{
		for (int i=0; i<priorityArray.length; i++)
			if (priorityArray[i] < connectedVHFTypes.length && connectedVHFTypes[priorityArray[i]] != null) return connectedVHFTypes[priorityArray[i]];
		return "";
	}
	
	/**
	 * Normalizes a field for saving: items are trimmed and rejoined with ";", and String.split
	 * drops trailing empty items, so " TWR ; APP;" becomes "TWR;APP" when both types are known.
	 */
	private String GetVHFPriorityString (EditText editText)
	{
		String string = editText.getText().toString();
		// An empty field saves as "", which later loads as the default list.
		if (string.length() == 0) return "";
		String[] items = string.split ("[;]");
		String returnString = "";
		for (int i=0; i<items.length; i++)
		{
			items[i] = items[i].trim();
			// A type code of 0 marks the whole list as invalid; null tells OKClick to reject it.
			if (VHF.GetCommType(items[i]) == 0) return null;
			if (i != 0) returnString += ";";
			returnString += items[i];
		}
		return returnString;
	}
	
	/**
	 * Each empty key falls back to its default, so all five arrays are always replaced.
	 */
	public static void LoadPreferences (SharedPreferences mPrefs)
	{
		mAPTPriority = GetPriority (mPrefs.getString (APT_PREFS, ""), APT_DEFAULT);
		mCTRPriority =  GetPriority (mPrefs.getString (CTR_PREFS, ""), CTR_DEFAULT);
		mNoCTRPriority =  GetPriority (mPrefs.getString (NO_CTR_PREFS, ""), NO_CTR_DEFAULT);
		mTMZPriority = GetPriority (mPrefs.getString (TMZ_PREFS, ""), TMZ_DEFAULT);
		mRMZPriority = GetPriority (mPrefs.getString (RMZ_PREFS, ""), RMZ_DEFAULT);
	}
	
	/**
	 * All five lists are checked before anything is written, so one bad list leaves every stored
	 * list unchanged; its toast names the list and the dialog stays open.
	 */
	private void OKClick()
	{
		String aptPriorityStr = GetVHFPriorityString(mAPT);
		if (aptPriorityStr == null)
		{
			InfoEngine.Toast(getContext(), R.string.vhfPriority_BadNavItems, Toast.LENGTH_LONG);
			return;
		}
		String ctrPriorityStr = GetVHFPriorityString(mCTR); 
		if (ctrPriorityStr == null)
		{
			InfoEngine.Toast(getContext(), R.string.vhfPriority_BadCTRsATZs, Toast.LENGTH_LONG);
			return;
		}
		String noCtrPriorityStr = GetVHFPriorityString(mNoCTR); 
		if (noCtrPriorityStr == null)
		{
			InfoEngine.Toast(getContext(), R.string.vhfPriority_BadOthers, Toast.LENGTH_LONG);
			return;
		}
		
		String tmzPriorityStr = GetVHFPriorityString(mTMZ);
		if (tmzPriorityStr == null)
		{
			InfoEngine.Toast(getContext(), R.string.vhfPriority_BadTMZ, Toast.LENGTH_LONG);
			return;
		}
		String rmzPriorityStr = GetVHFPriorityString(mRMZ);
		if (rmzPriorityStr == null)
		{
			InfoEngine.Toast(getContext(), R.string.vhfPriority_BadRMZ, Toast.LENGTH_LONG);
			return;
		}
				
		// Writes all five keys in one commit and only then closes the dialog.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(APT_PREFS, aptPriorityStr);
		editor.putString(CTR_PREFS, ctrPriorityStr); 
		editor.putString(NO_CTR_PREFS, noCtrPriorityStr);
		editor.putString(TMZ_PREFS, tmzPriorityStr);
		editor.putString(RMZ_PREFS, rmzPriorityStr);        		        
		editor.commit();			

		try 
		{ 
			getDialog().dismiss();
		} 
		catch(Exception e)
		{
		}    	
	}
	
	/**
	 * Wires cancel (close without saving) and OK, then loads each field with its stored text and
	 * default hint; an unset key gives an empty field, so the hint shows the list that will apply.
	 * Each add button appends to its own field through AddVHF.
	 */
	@Override
	public void onBindDialogView(View v)
	{
		ImageButton button = (ImageButton)v.findViewById(R.id.cancelButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
        		try 
        		{ 
        			getDialog().dismiss();
        		} 
        		catch(Exception e)
        		{
        		}    	
            }
        });      
        button = (ImageButton)v.findViewById(R.id.okButton);            
        button.setOnClickListener(new View.OnClickListener()
        {        
        	@Override    
        	public void onClick(View view)
        	{           
        		OKClick();
        	}    
        });      

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		mAPT = (EditText) v.findViewById(R.id. aptPriority);
		mAPT.setHint(APT_DEFAULT);
		mAPT.setText(prefs.getString(APT_PREFS, ""));     
		Button AdddAPTVHFButton = (Button) v.findViewById(R.id. addAPT_VHFButton);
		AdddAPTVHFButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddVHF(mAPT);

			}
		});      
		
		mCTR = (EditText) v.findViewById(R.id. ctrPriority);
		mCTR.setHint(CTR_DEFAULT);
		mCTR.setText(prefs.getString(CTR_PREFS, ""));     
		Button AddCRTVHFButton = (Button) v.findViewById(R.id.addCTR_VFFButton);
		AddCRTVHFButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddVHF(mCTR);
			}
		});
		
		mNoCTR = (EditText) v.findViewById(R.id.noCTRPriority);
		mNoCTR.setHint(NO_CTR_DEFAULT);
		mNoCTR.setText(prefs.getString(NO_CTR_PREFS, ""));		
		Button AddNoCRTVHFButton = (Button) v.findViewById(R.id.addNoCTR_VFFButton);
		AddNoCRTVHFButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddVHF(mNoCTR);
			}
		});     
		
		mTMZ = (EditText) v.findViewById(R.id.tmzPriority);
		mTMZ.setHint(TMZ_DEFAULT);
		mTMZ.setText(prefs.getString(TMZ_PREFS, ""));		
		Button AddTMZCRTVHFButton = (Button) v.findViewById(R.id.addTMZ_VHFButton);
		AddTMZCRTVHFButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddVHF(mTMZ);
			}
		});     
		
		mRMZ = (EditText) v.findViewById(R.id.rmzPriority);
		mRMZ.setHint(RMZ_DEFAULT);
		mRMZ.setText(prefs.getString(RMZ_PREFS, ""));		
		Button AddRMZCRTVHFButton = (Button) v.findViewById(R.id.addRMZ_VHFButton);
		AddRMZCRTVHFButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddVHF(mRMZ);
			}
		});     
		
		
		super.onBindDialogView(v);
	}
	

	/**
	 * Removes the builder's title and buttons; the layout's own image buttons replace them.
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) 
	{
		builder.setTitle(null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		super.onPrepareDialogBuilder(builder);
	}

}
