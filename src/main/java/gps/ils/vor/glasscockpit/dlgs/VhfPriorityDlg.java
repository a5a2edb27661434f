/*
 * Edits, stores and applies a priority order of VHF types for each of seven airspace categories.
 * Each order is saved in default shared preferences as a semicolon-separated list of type
 * abbreviations. loadPreferences rebuilds the public static arrays from those strings through
 * getPriority, and uses a category's default string when nothing is stored. The getVhf overloads
 * walk an array to pick the first entry that is present. The dialog shows one field per category
 * with its default as the hint, and each add button appends a picked abbreviation. OK validates
 * all seven fields before writing any of them, and the arrays pick up the new orders only when
 * loadPreferences runs again.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.Vhf;

/**
 * Each category pairs a public array of VHF type codes with a preference key and a default
 * abbreviation string; the array initializers are the orders in effect until loadPreferences
 * replaces them.
 */
public class VhfPriorityDlg extends Dialog
{
	//----------------------------------------------------------
	// VHF priorities for Airports
	//----------------------------------------------------------
	public static int[] aptPriority = { 39, 4, 43, 29, 45, 24, 26, 41, 47, 46, 50, 0 };
	private static final String APT_PREFS = "VHFPriorityAPT";
	/**
	 * Serves twice: as the aptPriority field hint, and as the list getPriority parses when the
	 * stored string is empty.
	 */
	private static final String APT_DEFAULT = "TWR;APP;IFO;RDO;CTAF;INF;MUL;UNI;ULM;STA;SEG;UND";
	
	//----------------------------------------------------------
	// VHF priorities for CTRs and ATZs
	//----------------------------------------------------------
	public static int[] ctrPriority = { 39, 4, 43, 29, 45, 24, 26, 41, 47, 50, 0 };
	private static final String CTR_PREFS = "VHFPriorityCTR";
	private static final String CTR_DEFAULT = "TWR;APP;IFO;RDO;CTAF;INF;MUL;UNI;ULM;SEG;UND";
	
	//----------------------------------------------------------
	// VHF priorities for other FIF zones
	//----------------------------------------------------------
	public static int[] noCtrPriority = { 4, 30, 39, 24, 43, 29, 26, 41, 47, 13, 50, 0 };
	private static final String NO_CTR_PREFS = "VHFPriorityNoCTR";
	private static final String NO_CTR_DEFAULT = "APP;RDR;TWR;INF;IFO;RDO;MUL;UNI;ULM;CTAF;SEG;UND";
	
	//----------------------------------------------------------
	// VHF priorities for Traffic Monitoring Zones
	//----------------------------------------------------------
	public static int[] tmzPriority = { 30, 4, 5, 39, 24, 43, 29, 26, 41, 47, 13, 50, 0 };
	private static final String TMZ_PREFS = "VHFPriorityTMZ";
	private static final String TMZ_DEFAULT = "RDR;APP;TWR;ARR;INF;IFO;RDO;MUL;UNI;ULM;CTAF;SEG;UND";

	//----------------------------------------------------------
	// VHF priorities for Radio Mandatory Zones
	//----------------------------------------------------------
	public static int[] rmzPriority = { 24, 39, 4, 30, 5, 43, 29, 26, 41, 47, 13, 50, 0 };
	private static final String RMZ_PREFS = "VHFPriorityRMZ";
	private static final String RMZ_DEFAULT = "INF;TWR;APP;RDR;ARR;IFO;RDO;MUL;UNI;ULM;CTAF;SEG;UND";

	//----------------------------------------------------------
	// VHF priorities for Traffic pattern
	//----------------------------------------------------------
	public static int[] patternPriority = { 39, 43, 29, 24, 30, 26, 41, 47, 50, 13, 4, 0 };
	private static final String PATTERN_PREFS = "VHFPriorityTrafficPattern";
	private static final String PATTERN_DEFAULT = "TWR;IFO;RDO;INF;RDR;MUL;UNI;ULM;SEG;CTAF;APP;UND";
	
	//----------------------------------------------------------
	// VHF priorities for Paragliding
	//----------------------------------------------------------
	public static int[] paraPriority = { 39, 4, 43, 29, 45, 24, 26, 41, 47, 50, 30, 0 };
	private static final String PARA_PREFS = "VHFPriorityPara";
	/**
	 * String.split drops trailing empty strings, so the final semicolon still yields twelve items,
	 * like the other default lists.
	 */
	private static final String PARA_DEFAULT = "TWR;APP;IFO;RDO;CTAF;INF;MUL;UNI;ULM;SEG;RDR;UND;";

	//^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
	
	private EditText apt, ctr, noCTR, tmz, rmz, pattern, para;
	
	/**
	 * Passed to CustomMenuDlg; nothing in this class changes it from false.
	 */
	private boolean hideUI = false;
		
	//________________________________________________________________________
	
	public VhfPriorityDlg(Context ctx)
	{
		super(ctx);		
		// A touch outside the dialog does not close it, so a stray tap cannot throw away edits in
		// the seven fields.
		setCanceledOnTouchOutside(false);
	}
	
	//________________________________________________________________________
	// Append a VHF type abbreviation to the end of the priority list

	private void addVhf(final EditText et, String abbreviation)
	{
		String priority = et.getText().toString();
		int l = priority.length();
		
		String vhfType = priority;
		// A separator is added only between existing text and the new item, e.g. "TWR" + "APP"
		// gives "TWR;APP", "TWR;" + "APP" gives "TWR;APP", and an empty field gives "APP".
		if ((l != 0) && !priority.endsWith(";"))
			vhfType += ";";
		vhfType += abbreviation;
		et.setText(vhfType);
	}
	
	//________________________________________________________________________
	
	private void addVhf(final EditText et)
	{
		// Opens a menu of every VHF type with its description; appending happens in the item
		// callback, not here.
		CustomMenu menu = new CustomMenu(getContext());
		menu.setColumnNum(1, 2);
		menu.setType(3);
		menu.setRootTitle(R.string.OtherMenuHeaders_VHFType);
		menu.setItems(Vhf.getAllItemTypeWithDescription());
		
		// The pressed group index is turned back into an abbreviation with Vhf.getAbbreviation, so
		// the menu's groups are taken to follow the VHF type codes.
		CustomMenuDlg menuDlg = new CustomMenuDlg(getContext(), menu, -1,
			new CustomMenuDlg.OnMenuItemClickListener()
			{
				@Override
				public void menuItemPressed(int group, int item) { addVhf(et, Vhf.getAbbreviation(group)); }
				
			}, new CustomMenuDlg.OnDetachedFromWindow() { @Override public void detachedFromWindow() { } }, hideUI);
		
		menuDlg.setTitleBarVisibility(1);
		menuDlg.show();
	}
	
	//________________________________________________________________________

	private static int[] getPriority(String s, String def)
	{
		// Converts a stored list into type codes, one per item, so " TWR ; APP" yields a
		// two-element array. An empty item between two adjacent semicolons is kept and looked up
		// as an empty string.
		if ("".equals(s)) s = def; // Empty preference means the default order
		
		String[] items = s.split("[;]");
		int[] arr = new int[items.length];
	
		for (int i = 0; i < items.length; i++)
		{
			items[i] = items[i].trim(); // Trim whitespaces just in case
			arr[i] = Vhf.getVhfType(items[i]);
		}
		
		return arr;
	}
	
	//________________________________________________________________________
	
	public static Vhf getVhf(int[] vhfPriority, Vhf[] vhfs)
	{
		// Returns the first entry, in priority order, whose code indexes a non-null slot of vhfs.
		// Codes beyond the array end are skipped, and codes must not be negative. For priority {5,
		// 2} and a four-slot array with only slot 2 set, 5 is skipped and vhfs[2] is returned.
		// Returns null when nothing matches.
		for (int i = 0; i < vhfPriority.length; i++)
		{
			int idx = vhfPriority[i];
			if ((idx < vhfs.length) && (vhfs[idx]) != null)
				return vhfs[idx]; 
		}
		
		return null;
	}
	
	//________________________________________________________________________
	
	public static String getVhf(int[] vhfPriority, String[] vhfs)
	{
		// Same walk as the Vhf overload, but over a string table, returning an empty string when
		// nothing matches.
		for (int i = 0; i < vhfPriority.length; i++)
		{
			int idx = vhfPriority[i];
			if ((idx < vhfs.length) && (vhfs[idx]) != null)
				return vhfs[idx]; 
		}
		
		return "";
	}

	//________________________________________________________________________

	private String getVhfPriorityString(final EditText et)
	{
		String priority = et.getText().toString();
		int l = priority.length();
		
		// An empty field is saved as an empty string, which getPriority later turns into the
		// category default.
		if (l == 0)
			return "";
		
		// Rebuilds the list with trimmed items and single separators. It returns null as soon as
		// any abbreviation other than that of type 0 maps to type 0, so the caller can name the
		// field that failed.
		String[] items = priority.split("[;]");
		priority = "";
		for (int i = 0; i < items.length; i++)
		{
			items[i] = items[i].trim(); // Trim whitespaces just in case
			if (Vhf.getVhfType(items[i]) == 0 && !items[i].equals(Vhf.getAbbreviation(0))) return null; // Bad VHF abbreviation
			// Rebuilt from trimmed items, so " TWR ; APP" is saved as "TWR;APP".
			if (i != 0) priority += ";";
			priority += items[i];
		}
		
		return priority;
	}
	
	//________________________________________________________________________

	public static void loadPreferences(SharedPreferences sp)
	{
		// Each call assigns new arrays. A key that was never saved reads as "", which selects that
		// category's default.
		aptPriority = getPriority(sp.getString(APT_PREFS, ""), APT_DEFAULT);
		ctrPriority = getPriority(sp.getString(CTR_PREFS, ""), CTR_DEFAULT);
		noCtrPriority = getPriority(sp.getString(NO_CTR_PREFS, ""), NO_CTR_DEFAULT);
		tmzPriority = getPriority(sp.getString(TMZ_PREFS, ""), TMZ_DEFAULT);
		rmzPriority = getPriority(sp.getString(RMZ_PREFS, ""), RMZ_DEFAULT);
		patternPriority = getPriority(sp.getString(PATTERN_PREFS, ""), PATTERN_DEFAULT);
		paraPriority = getPriority(sp.getString(PARA_PREFS, ""), PARA_DEFAULT);
	}
	
	//________________________________________________________________________

	private void onOkClick()
	{
		// The fields are checked in a fixed order, and the first invalid one shows its own message
		// and returns. Nothing is written unless all seven pass, so a partly valid edit is never
		// half-saved.
		String aptPriority = getVhfPriorityString(apt);
		if (aptPriority == null)
		{
			InfoEngine.toast(getContext(), R.string.vhfPriority_BadNavItems, Toast.LENGTH_LONG);
			return;
		}

		String ctrPriority = getVhfPriorityString(ctr);
		if (ctrPriority == null)
		{
			InfoEngine.toast(getContext(), R.string.vhfPriority_BadCTRsATZs, Toast.LENGTH_LONG);
			return;
		}

		String noCtrPriority = getVhfPriorityString(noCTR);
		if (noCtrPriority == null)
		{
			InfoEngine.toast(getContext(), R.string.vhfPriority_BadOthers, Toast.LENGTH_LONG);
			return;
		}

		String tmzPriority = getVhfPriorityString(tmz);
		if (tmzPriority == null)
		{
			InfoEngine.toast(getContext(), R.string.vhfPriority_BadTMZ, Toast.LENGTH_LONG);
			return;
		}

		String rmzPriority = getVhfPriorityString(rmz);
		if (rmzPriority == null)
		{
			InfoEngine.toast(getContext(), R.string.vhfPriority_BadRMZ, Toast.LENGTH_LONG);
			return;
		}

		String patternPriority = getVhfPriorityString(pattern);
		if (patternPriority == null)
		{
			InfoEngine.toast(getContext(), R.string.vhfPriority_BadPattern, Toast.LENGTH_LONG);
			return;
		}

		String paraPriority = getVhfPriorityString(para);
		if (paraPriority == null)
		{
			InfoEngine.toast(getContext(), R.string.vhfPriority_BadPara, Toast.LENGTH_LONG);
			return;
		}

		// All seven strings go into one editor, and commit writes them synchronously before the
		// dialog closes.
		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		
		sp.putString(APT_PREFS, aptPriority);
		
		sp.putString(CTR_PREFS, ctrPriority);

		sp.putString(NO_CTR_PREFS, noCtrPriority);

		sp.putString(TMZ_PREFS, tmzPriority);

		sp.putString(RMZ_PREFS, rmzPriority);

		sp.putString(PATTERN_PREFS, patternPriority);
		
		sp.putString(PARA_PREFS, paraPriority);
		sp.commit();
		
		// Any exception from dismiss is swallowed, so a failed close cannot undo the save that has
		// just been committed.
		try { dismiss(); }
		catch (Exception e) { }
	}

	//________________________________________________________________________
	
	public void bindDialog()
	{
		((ImageButton)findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { try { dismiss(); } catch (Exception e) { } }
		});
		
		((ImageButton)findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { onOkClick(); }
		});

		// Needs setContentView to have run first, because every view here is looked up by id. Each
		// field shows the raw stored string, which is empty when never saved, so the hint then
		// shows the default order.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

		apt = (EditText)findViewById(R.id.aptPriority);
		apt.setHint(APT_DEFAULT);
		apt.setText(sp.getString(APT_PREFS, ""));

		((Button)findViewById(R.id.addAPT_VHFButton)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { addVhf(apt); }
		});		

		ctr = (EditText)findViewById(R.id.ctrPriority);
		ctr.setHint(CTR_DEFAULT);
		ctr.setText(sp.getString(CTR_PREFS, ""));

		((Button)findViewById(R.id.addCTR_VFFButton)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { addVhf(ctr); }
		});		
		
		noCTR = (EditText)findViewById(R.id.noCTRPriority);
		noCTR.setHint(NO_CTR_DEFAULT);
		noCTR.setText(sp.getString(NO_CTR_PREFS, ""));

		((Button)findViewById(R.id.addNoCTR_VFFButton)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { addVhf(noCTR); }
		});		

		tmz = (EditText)findViewById(R.id.tmzPriority);
		tmz.setHint(TMZ_DEFAULT);
		tmz.setText(sp.getString(TMZ_PREFS, ""));

		((Button)findViewById(R.id.addTMZ_VHFButton)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { addVhf(tmz); }
		});		

		rmz = (EditText)findViewById(R.id.rmzPriority);
		rmz.setHint(RMZ_DEFAULT);
		rmz.setText(sp.getString(RMZ_PREFS, ""));

		((Button)findViewById(R.id.addRMZ_VHFButton)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { addVhf(rmz); }
		});		

		pattern = (EditText)findViewById(R.id.patternPriority);
		pattern.setHint(PATTERN_DEFAULT);
		pattern.setText(sp.getString(PATTERN_PREFS, ""));
		
		((Button)findViewById(R.id.addPattern_VFFButton)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { addVhf(pattern); }
		});		

		para = (EditText)findViewById(R.id.paraPriority);
		para.setHint(PARA_DEFAULT);
		para.setText(sp.getString(PARA_PREFS, ""));

		((Button)findViewById(R.id.addPara_VFFButton)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { addVhf(para); }
		});		
	}

	//________________________________________________________________________
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// requestWindowFeature has to come before setContentView, as Android requires, and
    	// bindDialog after it so the views exist.
    	setContentView(R.layout.dlg_vhf_priority);
    	bindDialog();
    }	
}
