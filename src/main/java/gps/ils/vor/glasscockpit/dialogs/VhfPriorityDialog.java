/*
 * Lets the user set, for each of seven airspace categories, the order of VHF station types as
 * semicolon-separated abbreviations, and keeps that order in static int arrays for lookups
 * elsewhere. onCreate fills seven EditTexts from the default SharedPreferences and shows the
 * built-in order as each field's hint. Each field's add button opens a type picker built by
 * showTypePicker. savePriorities checks every field with readPriorityList and writes all seven
 * strings only when all of them pass. It then rebuilds the arrays through loadPreferences and
 * parseTypeIds, which turn an empty stored string into the category's default list.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

public final class VhfPriorityDialog extends Dialog {
    /**
     * Preference keys shared by onCreate, savePriorities and loadPreferences; a stored value is a
     * field's cleaned text, and "" means the default list applies.
     */
    private static final String APT_PREFS = "VHFPriorityAPT";
    private static final String CTR_PREFS = "VHFPriorityCTR";
    private static final String NO_CTR_PREFS = "VHFPriorityNoCTR";
    private static final String TMZ_PREFS = "VHFPriorityTMZ";
    private static final String RMZ_PREFS = "VHFPriorityRMZ";
    private static final String PATTERN_PREFS = "VHFPriorityTrafficPattern";
    private static final String PARA_PREFS = "VHFPriorityPara";

    /**
     * These stay null until onCreate assigns them, so the static getters and savePriorities need
     * onCreate to have run first.
     */
    private EditText apt;
    private EditText ctr;
    private EditText noCTR;
    private EditText tmz;
    private EditText rmz;
    private EditText pattern;
    private EditText para;

    /**
     * Id arrays that end in 0, read by AirspaceItem.getPriorityList; loadPreferences replaces them
     * with the saved (or default) lists.
     */
    public static int[] aptPriority = {39, 4, 43, 29, 45, 24, 26, 41, 47, 46, 50, 0};
    public static int[] ctrPriority = {39, 4, 43, 29, 45, 24, 26, 41, 47, 50, 0};
    public static int[] noCtrPriority = {4, 30, 39, 24, 43, 29, 26, 41, 47, 13, 50, 0};
    public static int[] tmzPriority = {30, 4, 5, 39, 24, 43, 29, 26, 41, 47, 13, 50, 0};
    public static int[] rmzPriority = {24, 39, 4, 30, 5, 43, 29, 26, 41, 47, 13, 50, 0};
    public static int[] patternPriority = {39, 43, 29, 24, 30, 26, 41, 47, 50, 13, 4, 0};
    public static int[] paraPriority = {39, 4, 43, 29, 45, 24, 26, 41, 47, 50, 30, 0};

    /**
     * Default orders, used both as each field's hint and by parseTypeIds when the stored string is
     * empty; loadPreferences replaces the arrays above with these parsed lists when nothing is
     * stored.
     */
    private static final String APT_DEFAULT     = "TWR;APP;IFO;RDO;CTAF;INF;MUL;UNI;ULM;STA;SEG;UND";
    private static final String CTR_DEFAULT     = "TWR;APP;IFO;RDO;CTAF;INF;MUL;UNI;ULM;SEG;UND";
    private static final String NO_CTR_DEFAULT  = "APP;RDR;TWR;INF;IFO;RDO;MUL;UNI;ULM;CTAF;SEG;UND";
    private static final String TMZ_DEFAULT     = "RDR;APP;TWR;ARR;INF;IFO;RDO;MUL;UNI;ULM;CTAF;SEG;UND";
    private static final String RMZ_DEFAULT     = "INF;TWR;APP;RDR;ARR;IFO;RDO;MUL;UNI;ULM;CTAF;SEG;UND";
    private static final String PATTERN_DEFAULT = "TWR;IFO;RDO;INF;RDR;MUL;UNI;ULM;SEG;CTAF;APP;UND";    
    /**
     * The trailing ";" adds no entry, because String.split drops trailing empty strings.
     */
    private static final String PARA_DEFAULT    = "TWR;APP;IFO;RDO;CTAF;INF;MUL;UNI;ULM;SEG;RDR;UND;";

    
    /**
     * Handed to each type picker ListDialog built by showTypePicker.
     */
    private boolean hideUI = false;
    
    public VhfPriorityDialog(Context context)
    {
    	super(context);
    	// A tap outside the window does not dismiss the dialog.
    	setCanceledOnTouchOutside(false);
	}

    /**
     * Static accessors take the dialog instance and return one of its fields; each returns null
     * until onCreate has run.
     */
    static public EditText getApt(VhfPriorityDialog parent) {
    	return parent.apt;
    }

    static public EditText getCtr(VhfPriorityDialog parent) {
    	return parent.ctr;
    }

    static public EditText getNoCTR(VhfPriorityDialog parent) {
    	return parent.noCTR;
    }

    static public EditText getPara(VhfPriorityDialog parent) {
    	return parent.para;
    }

    static public EditText getPattern(VhfPriorityDialog parent) {
    	return parent.pattern;
    }

    static public EditText getRmz(VhfPriorityDialog parent) {
    	return parent.rmz;
    }

    static public EditText getTmz(VhfPriorityDialog parent) {
    	return parent.tmz;
    }
    
    /**
     * Lists every VHF type abbreviation with its description from VhfStation in a ListDialog in
     * SHOW_ALWAYS mode, with a ListItemAppender built on this dialog and the target field, and
     * passes along this dialog's hideUI flag.
     */
    static public void showTypePicker(VhfPriorityDialog parent, EditText text) {

    	ContextMenuBuilder lb = new ContextMenuBuilder(parent.getContext());
        lb.setColumns(1, 2);
        lb.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        lb.setRootTitleRes(R.string.OtherMenuHeaders_VHFType);
        lb.addItems(VhfStation.getAbbreviationsWithDescriptions());
        ListDialog dialog = new ListDialog(parent.getContext(), lb, -1, new ListItemAppender(parent, text), new PriorityListNoOpCallback(parent), parent.hideUI);
        dialog.setMode(ListDialog.SHOW_ALWAYS);
        dialog.show();
    }

    static public void savePriorities(VhfPriorityDialog parent)
    {
    	// Fields are checked in a fixed order, and the first bad one shows its own toast and
    	// returns, so nothing is written unless all seven pass; an empty field passes as "".
    	String s1, s2, s3, s4, s5, s6, s7;
    	s1 = readPriorityList(parent.apt);
    	if (s1 == null) {
    		InfoDialogManager.showToastResource(parent.getContext(), R.string.vhfPriority_BadNavItems, InfoDialogManager.LENGTH_LONG);
        	return;
    	}
    	s2 = readPriorityList(parent.ctr);
    	if (s2 == null) {
    		InfoDialogManager.showToastResource(parent.getContext(), R.string.vhfPriority_BadCTRsATZs, InfoDialogManager.LENGTH_LONG);
        	return;
    	}
    	s3 = readPriorityList(parent.noCTR);
    	if (s3 == null) {
    		InfoDialogManager.showToastResource(parent.getContext(), R.string.vhfPriority_BadOthers, InfoDialogManager.LENGTH_LONG);
        	return;
    	}
    	s4 = readPriorityList(parent.tmz);
    	if (s4 == null) {
    		InfoDialogManager.showToastResource(parent.getContext(), R.string.vhfPriority_BadTMZ, InfoDialogManager.LENGTH_LONG);
        	return;
    	}
    	s5 = readPriorityList(parent.rmz);
    	if (s5 == null) {
    		InfoDialogManager.showToastResource(parent.getContext(), R.string.vhfPriority_BadRMZ, InfoDialogManager.LENGTH_LONG);
        	return;
    	}
    	s6 = readPriorityList(parent.pattern);
    	if (s6 == null) {
    		InfoDialogManager.showToastResource(parent.getContext(), R.string.vhfPriority_BadPattern, InfoDialogManager.LENGTH_LONG);
        	return;
    	}
    	s7 = readPriorityList(parent.para);
    	if (s7 == null) {
    		InfoDialogManager.showToastResource(parent.getContext(), R.string.vhfPriority_BadPara, InfoDialogManager.LENGTH_LONG);
        	return;
    	}

    	// All seven keys go into one editor; commit writes synchronously, so the loadPreferences
    	// call below reads the new values and the static arrays match what was just stored.
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(parent.getContext()).edit();
    	editor.putString(APT_PREFS, s1);
    	editor.putString(CTR_PREFS, s2);
    	editor.putString(NO_CTR_PREFS, s3);
    	editor.putString(TMZ_PREFS, s4);
    	editor.putString(RMZ_PREFS, s5);
    	editor.putString(PATTERN_PREFS, s6); 
    	editor.putString(PARA_PREFS, s7); 
    	editor.commit();
    	loadPreferences(PreferenceManager.getDefaultSharedPreferences(parent.getContext()));
    	// The dialog is dismissed only after the arrays have been rebuilt.
    	try {
    		parent.dismiss();
    	} catch (Exception e) { }
    }

    // Must run at start and after the lists are saved, so that lookups use the saved orders.
    public static void loadPreferences(SharedPreferences sp) {
    	// Each stored string, or "" when the key is missing, goes through parseTypeIds with its
    	// category's default, so every array reflects either the user's list or the built-in one.
    	aptPriority = parseTypeIds(sp.getString(APT_PREFS, ""), APT_DEFAULT);
    	ctrPriority = parseTypeIds(sp.getString(CTR_PREFS, ""), CTR_DEFAULT);
    	noCtrPriority = parseTypeIds(sp.getString(NO_CTR_PREFS, ""), NO_CTR_DEFAULT);
    	tmzPriority = parseTypeIds(sp.getString(TMZ_PREFS, ""), TMZ_DEFAULT);
    	rmzPriority = parseTypeIds(sp.getString(RMZ_PREFS, ""), RMZ_DEFAULT);
    	patternPriority = parseTypeIds(sp.getString(PATTERN_PREFS, ""), PATTERN_DEFAULT);
    	paraPriority = parseTypeIds(sp.getString(PARA_PREFS, ""), PARA_DEFAULT);
    }

    // An empty stored list falls back to the default list.
    static public int[] parseTypeIds(String prefs, String def) {
    	// An empty field saved as "" ends up here and takes the default; APT_DEFAULT, for example,
    	// yields twelve ids.
    	if ("".equals(prefs))
    		prefs = def;
    	String[] tokens;
    	tokens = prefs.split("[;]");
        // One id per token, in the given order, with nothing appended; " TWR ; APP" splits into
        // two tokens that trim to "TWR" and "APP" and give two ids.
        int[] res = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
        	tokens[i] = tokens[i].trim();
            res[i] = VhfStation.getTypeByAbbreviation(tokens[i]);
        }
        return res;
    }
    
    // Returns null if any entry is not a known VHF type.
    static public String readPriorityList(EditText text) {
    	String s = text.getText().toString();
    	// An empty field returns "" at once and skips the token check, because splitting "" would
    	// give one empty token.
    	if (s.length() == 0)
    		return "";
    	String prefs = s;
    	String final1 = "";
    	// Tokens are trimmed and rejoined with ";", so "TWR ; APP ;" is stored as "TWR;APP": the
    	// spaces go and split drops the trailing separator.
    	String[] tokens = prefs.split("[;]");
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = tokens[i].trim();
			int ttype = VhfStation.getTypeByAbbreviation(tokens[i]);
		    // A type id of 0 other than that of the undefined type's own abbreviation marks an
		    // unknown token, so the whole list is rejected; an empty token such as in "TWR;;APP"
		    // also fails.
		    if (ttype == 0 && !tokens[i].equalsIgnoreCase(VhfStation.getAbbreviation(0)))
		    	return null;
		    // The separator goes before every token except the first, so no leading or trailing
		    // ";" is stored.
		    if (i != 0)
		    	final1 = StringUtils.concat(final1, ";");
		    final1 = TextBuilder.newBuilder(final1).append(tokens[i]).toString();
		}
    	return final1;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if features are
        // requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dlg_vhf_priority);
      ImageButton cancelButton = (ImageButton) findViewById(R.id.cancelButton);
      cancelButton.setOnClickListener(new PriorityCancelListener(this));

      ImageButton okButton = (ImageButton) findViewById(R.id.okButton);
      okButton.setOnClickListener(new PrioritySaveListener(this));
     
      // Each field shows its stored text, or stays empty with the default order as its hint, which
      // matches the fallback in parseTypeIds.
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());

      apt = (EditText) findViewById(R.id.aptPriority);
      apt.setHint(APT_DEFAULT);
      apt.setText(settings.getString(APT_PREFS, ""));
      Button button = (Button) findViewById(R.id.addAPT_VHFButton);
      // Each add button gets its own listener class that holds this dialog.
      button.setOnClickListener(new AptTypePickerListener(this));
    
      ctr = (EditText) findViewById(R.id.ctrPriority);
      ctr.setHint(CTR_DEFAULT);
      ctr.setText(settings.getString(CTR_PREFS, ""));
	   button = (Button) findViewById(R.id.addCTR_VFFButton);
	   button.setOnClickListener(new CtrTypePickerListener(this));
	   
      noCTR = (EditText) findViewById(R.id.noCTRPriority);
      noCTR.setHint(NO_CTR_DEFAULT);
      noCTR.setText(settings.getString(NO_CTR_PREFS, ""));
	   button = (Button) findViewById(R.id.addNoCTR_VFFButton);
	   button.setOnClickListener(new NoCtrTypePickerListener(this));

      tmz = (EditText) findViewById(R.id.tmzPriority);
      tmz.setHint(TMZ_DEFAULT);
      tmz.setText(settings.getString(TMZ_PREFS, ""));
      button = (Button) findViewById(R.id.addTMZ_VHFButton);
      button.setOnClickListener(new TmzTypePickerListener(this));
     
      rmz = (EditText) findViewById(R.id.rmzPriority);
      rmz.setHint(RMZ_DEFAULT);
      rmz.setText(settings.getString(RMZ_PREFS, ""));
      button = (Button) findViewById(R.id.addRMZ_VHFButton);
      button.setOnClickListener(new RmzTypePickerListener(this));
   
      pattern = (EditText) findViewById(R.id.patternPriority);
      pattern.setHint(PATTERN_DEFAULT);
      pattern.setText(settings.getString(PATTERN_PREFS, ""));
      button = (Button) findViewById(R.id.addPattern_VFFButton);
      button.setOnClickListener(new PatternTypePickerListener(this));

      para = (EditText) findViewById(R.id.paraPriority);
      para.setHint(PARA_DEFAULT);
      para.setText(settings.getString(PARA_PREFS, ""));
      button = (Button) findViewById(R.id.addPara_VFFButton);
      button.setOnClickListener(new ParaTypePickerListener(this));
    }
}
