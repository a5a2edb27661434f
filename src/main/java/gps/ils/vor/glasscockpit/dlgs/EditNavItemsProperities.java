/*
 * Edits a shared navigation-item map filter in a dialog: item type, VFR/IFR class, an ICAO search
 * text, a per-type detail and nine category check boxes. onCreate seeds the check boxes from the
 * static mFilter. The three selector buttons each open a CustomMenuDlg whose callback writes the
 * chosen label back onto the button, so the button texts are the only working state. On save,
 * OKPressed parses those labels back into codes through NavItem and stores them in the static
 * fields. It then copies the check boxes into mFilter, sends message 22 to the handler and
 * dismisses.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.opengl.DatabaseObjectsFilter;
import gps.ils.vor.glasscockpit.tools.Tools;

// Change navigation item map display properties dialog box
public class EditNavItemsProperities  extends Dialog implements OnClickListener {             
    /**
     * Receives message 22 from OKPressed when the user saves.
     */
    private Handler mHandler;
    private Context mOwnerContext=null;  
    /**
     * Read in onCreate and overwritten in OKPressed, so it must be assigned before the dialog is
     * created or the check box loading dereferences null.
     */
    public static DatabaseObjectsFilter mFilter;                 // Filter
    /**
     * Written only by OKPressed, from the VFR/IFR button label.
     */
    public static int mVFRIFRSelect;                             // VFR/IFR
    public static int mItemTypeSelect;                           // Item Type
    public static String mICAO;                                  // ICAO Search field
    /**
     * Set to -1 by OKPressed when the detail button still shows NOT_USED_STRING, otherwise a
     * detail code for the chosen item type.
     */
    public static int mDetail;                                   // Detail
    /**
     * Replaced in onCreate by the localized resource string; OKPressed and ShowDetails compare
     * against or assign this value to mark "no detail chosen".
     */
    public static String NOT_USED_STRING="Not used";             // "Not used"
    /**
     * Passed on to every sub-menu dialog too, so they hide the system UI the same way.
     */
    private boolean mHideUI=false;
    
    // Constructor
    public EditNavItemsProperities(Context context,Handler handler,boolean hideUI) {
        super(context);
        mOwnerContext=context;                        
        mHandler=handler;
        mHideUI=hideUI;        
    }
    
    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.editnavitemsproperities);
    	// Must be loaded before the detail button text is set below and before ShowDetails, both
    	// of which use it.
    	NOT_USED_STRING=getContext().getString(R.string.editNavItemProperties_NotUsed);    	
    	
    	// Set buttons
        ImageButton button=(ImageButton)findViewById(R.id.saveButton);
        button.setOnClickListener(this);  
        button=(ImageButton)findViewById(R.id.cancelButton);
        button.setOnClickListener(this);
        Button textButton=(Button)findViewById(R.id.itemtypeselect);
        textButton.setOnClickListener(this);
        textButton=(Button)findViewById(R.id.vfrifrselect);
        textButton.setOnClickListener(this);
        textButton=(Button)findViewById(R.id.detatilSelect);
        textButton.setOnClickListener(this);
        textButton.setText(NOT_USED_STRING);        
        
        // Set check boxes
        if(mFilter.ils==true) {CheckBox cb=(CheckBox)findViewById(R.id.cbils); cb.setChecked(true);}
        if(mFilter.vor==true) {CheckBox cb=(CheckBox)findViewById(R.id.cbvor); cb.setChecked(true);}        
        if(mFilter.fix==true) {CheckBox cb=(CheckBox)findViewById(R.id.cbfix); cb.setChecked(true);}        
        if(mFilter.loc==true) {CheckBox cb=(CheckBox)findViewById(R.id.cbloc); cb.setChecked(true);}
        if(mFilter.ndb==true) {CheckBox cb=(CheckBox)findViewById(R.id.cbndb); cb.setChecked(true);}
        if(mFilter.wpt==true) {CheckBox cb=(CheckBox)findViewById(R.id.cbwpt); cb.setChecked(true);}
        if(mFilter.twpt==true) {CheckBox cb=(CheckBox)findViewById(R.id.cbtwpt); cb.setChecked(true);}
        if(mFilter.rwy==true) {CheckBox cb=(CheckBox)findViewById(R.id.cbrwy); cb.setChecked(true);}
        if(mFilter.apt==true) {CheckBox cb=(CheckBox)findViewById(R.id.cbapt); cb.setChecked(true);}
        
        // May disable and so uncheck boxes just checked above, when the item type label rules them
        // out.
        EnableCheckBoxes();
        // Called with -1, so whether the detail row shows at start depends on
        // NavItem.HasDetail(-1).
        ShowDetails(-1);
    }
    
    /**
     * For hiding Android UI (navigation bar and so on)
     */
    @Override
    public void show() {
    	if(mHideUI==true) {                                // Hide Android UI elements
    		// The window is non-focusable while it is shown and the system UI is hidden, and
    		// becomes focusable only after the decor view carries the hide settings.
    		getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);    //add the FLAG_NOT_FOCUSABLE flag
            super.show();   // Display the dialog box
            FIFActivity.hideAndroidUI(getWindow().getDecorView());      // Hide UI
            getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);  //clear the FLAG_NOT_FOCUSABLE flag
    	}
    	else super.show();     // Show dialog box without hiding Android ui    	
    }
    
    // Click listener
    @Override
    public void onClick(View v) {
    	// Matches the clicked view by identity against each button looked up by id; an exception
    	// from dismiss is swallowed.
    	if(v==findViewById(R.id.cancelButton)) try{dismiss();} catch(Exception e){return;}
    	else if(v==findViewById(R.id.saveButton)) OKPressed();
    	else if(v==findViewById(R.id.itemtypeselect)) ItemTypeSelectPressed();
    	else if(v==findViewById(R.id.vfrifrselect)) VFRIFRSelectPressed();
    	else if(v==findViewById(R.id.detatilSelect)) DetailSelectPressed();
    }
    
    // OK pressed - store the filter result and notify the handler
    private void OKPressed() {
    	String str=null;
    	
    	// Item type
    	Button button=(Button)findViewById(R.id.itemtypeselect);
    	str=button.getText().toString();
    	// The button label is parsed back to a code, since the menu callbacks keep the choice only
    	// as text.
    	mItemTypeSelect=NavItem.GetItemType(str);
    	
    	// VFRIFR
    	button=(Button)findViewById(R.id.vfrifrselect);
    	str=button.getText().toString();
    	mVFRIFRSelect=NavItem.GetVFRIFRFromString(str);
    	
    	// ICAO code for search    	
    	EditText edittext=(EditText) findViewById(R.id.editicao);
		mICAO=edittext.getText().toString();
			    
    	// Details
    	Button detailbutton=(Button)findViewById(R.id.detatilSelect);
    	// The item type must be read first, because the detail text is parsed relative to
    	// mItemTypeSelect.
    	if(detailbutton.getText().toString().equalsIgnoreCase(NOT_USED_STRING)) mDetail=-1;
    	else mDetail=NavItem.GetDetail(mItemTypeSelect,detailbutton.getText().toString());
    	    		    		
    	// Checkboxes
    	CheckBox cb=(CheckBox) findViewById(R.id.cbils);
		// Boxes disabled by EnableCheckBox were also unchecked, so they are saved as false.
		if(cb.isChecked()==true) mFilter.ils=true; else mFilter.ils=false;
        cb=(CheckBox) findViewById(R.id.cbvor);
        if(cb.isChecked()==true) mFilter.vor=true; else mFilter.vor=false;
        cb=(CheckBox) findViewById(R.id.cbfix);
        if(cb.isChecked()==true) mFilter.fix=true; else mFilter.fix=false;
        cb=(CheckBox) findViewById(R.id.cbloc);
        if(cb.isChecked()==true) mFilter.loc=true; else mFilter.loc=false;
        cb=(CheckBox) findViewById(R.id.cbndb);
        if(cb.isChecked()==true) mFilter.ndb=true; else mFilter.ndb=false;
        cb=(CheckBox) findViewById(R.id.cbwpt);
        if(cb.isChecked()==true) mFilter.wpt=true; else mFilter.wpt=false;
        cb=(CheckBox) findViewById(R.id.cbtwpt);
        if(cb.isChecked()==true) mFilter.twpt=true; else mFilter.twpt=false;
        cb=(CheckBox) findViewById(R.id.cbrwy);
        if(cb.isChecked()==true) mFilter.rwy=true; else mFilter.rwy=false;
        cb=(CheckBox) findViewById(R.id.cbapt);
        if(cb.isChecked()==true) mFilter.apt=true; else mFilter.apt=false;
    	
        // Sent before dismiss, after all static fields and mFilter are updated, so the handler
        // sees the final values.
        Tools.SendMessage(22,0,mHandler,"");
        dismiss();
    }
    
    // Enable/disable check box; a disabled check box gets unchecked
    private void EnableCheckBox(int id,boolean enable) {	
    	CheckBox cb=(CheckBox)findViewById(id);
    	cb.setEnabled(enable);
    	// Unchecking keeps a category that the item type rules out from being saved as true.
    	if(enable==false) cb.setChecked(false);
    }
    
    // Enable/disable check boxes according to item type string
    private void EnableCheckBoxes() {
    	Button button=(Button)findViewById(R.id.itemtypeselect);    	
    	// Reads the type from the button label, so callers must set the label first, as the item
    	// type callback does.
    	int lItemType=NavItem.GetItemType(button.getText().toString());
    	boolean ilsgs=NavItem.HasRWYParameters(lItemType);
    	boolean vorls=NavItem.HasAltitudeGuidance(lItemType);
    	// ILS stays enabled for every type. If HasAltitudeGuidance is true, all eight other boxes
    	// are disabled. If only HasRWYParameters is true, LOC and RWY stay enabled alongside ILS.
    	// Example: ilsgs true, vorls false gives ILS, LOC and RWY enabled, and VOR, FIX, NDB, WPT,
    	// TWPT and APT disabled and unchecked.
    	EnableCheckBox(R.id.cbils,true);
    	EnableCheckBox(R.id.cbloc,!vorls);
    	EnableCheckBox(R.id.cbrwy,!vorls);    	
    	EnableCheckBox(R.id.cbvor,!vorls && !ilsgs);
    	EnableCheckBox(R.id.cbfix,!vorls && !ilsgs);
    	EnableCheckBox(R.id.cbndb,!vorls && !ilsgs);
    	EnableCheckBox(R.id.cbwpt,!vorls && !ilsgs);
    	EnableCheckBox(R.id.cbtwpt,!vorls && !ilsgs);
    	    	
    	EnableCheckBox(R.id.cbapt,!vorls && !ilsgs);
    	
    }

    // Show details
    public void ShowDetails(int lItemType) {    	
        Button button=(Button)findViewById(R.id.detatilSelect);        
        TextView textview=(TextView)findViewById(R.id.textViewDetail);

        // The label set just below is overwritten by every branch of the switch that follows.
        if(NavItem.HasDetail(lItemType)==true) {
        	button.setVisibility(View.VISIBLE);
            textview.setVisibility(View.VISIBLE);
            textview.setText(NavItem.GetAbbreviation(lItemType)+ " " +getContext().getString(R.string.editNavItemProperties_type));
            switch(lItemType) {
            // Types 0, 3 and 7 all show the abbreviation of type 7 with the surface text; type 8
            // shows its own abbreviation with the type text; any other type shows the generic type
            // text.
            case 0: case 3: case 7:
            	textview.setText(NavItem.GetAbbreviation(7)+ " "+getContext().getString(R.string.editNavItemProperties_Surface));
            	break;
            case 8:
            	textview.setText(NavItem.GetAbbreviation(lItemType)+ " "+getContext().getString(R.string.editNavItemProperties_type));
            	break;
            default:
            	textview.setText(R.string.editNavItemProperties_Type);
            	break;
            }
        }
        else {
        	button.setVisibility(View.GONE);
            textview.setVisibility(View.GONE);
            // A hidden detail selector is reset to NOT_USED_STRING so OKPressed saves mDetail as
            // -1.
            button.setText(NOT_USED_STRING);
        } 
    }
    
    /**
     * VFR/IFR select pressed - show the selection menu
     */
    private void VFRIFRSelectPressed() {
    	CustomMenu menu=new CustomMenu(getContext());    	                                                            
    	menu.setColumnNum(1,2);   	
    	menu.setType(3);
    	menu.setRootTitle(R.string.OtherMenuHeaders_Select);
    	
    	// Get the VFR/IFR type strings
    	String str[]=NavItem.GetAllVFRIFRDescription();
    	
    	// Add strings to menu
    	menu.setItems(str);
       
    	// Mark the current selection
    	try {        		
    		final Button button=(Button)findViewById(R.id.vfrifrselect);
    		String sel=button.getText().toString();
        	// Selects the entry whose title equals the current label; if none matches, the
        	// exception is swallowed and the menu opens with nothing marked.
        	menu.findItemByTitle(sel).setSelected(true);
    	}
        catch(Exception e){}
    	   		    	    	
    	// Create the dialog box for VFR/IFR selection    	
        CustomMenuDlg dlg = new CustomMenuDlg(getContext(),menu,-1,new CustomMenuDlg.OnMenuItemClickListener() {
			@Override
			public void menuItemPressed(int itemid,int rootid) {    		
				Button button=(Button)findViewById(R.id.vfrifrselect);
				// The id becomes display text here, and OKPressed turns it back with
				// GetVFRIFRFromString.
				button.setText(NavItem.GetVFRIFRString(itemid));      		
			}
    	}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {
				
			}
    	},mHideUI);          
        dlg.setTitleBarVisibility(1);
        dlg.show();
    }
    
    /**
     * Show the item type select menu
     */
    private void ItemTypeSelectPressed() {    	    	
        final Button btItemType=(Button)findViewById(R.id.itemtypeselect);        
        // Captured before the menu opens so the callback can tell whether the type actually
        // changed.
        final int oldItemType=NavItem.GetItemType(btItemType.getText().toString());
    	
    	CustomMenu menu=new CustomMenu(getContext());    	                                                            
    	menu.setColumnNum(1,2);   	
    	menu.setType(2);
    	menu.setRootTitle(R.string.OtherMenuHeaders_SelectItemType);
    	
    	menu.setItems(NavItem.GetAllItemTypeWithDescriptionForMenu());
       
    	// Mark the current selection
    	try {        		    		
        	menu.findItem(oldItemType).setSelected(true);
    	}
        catch(Exception e){}
    	   		    	    	
    	// Create the dialog box for item type selection    	
        CustomMenuDlg dlg = new CustomMenuDlg(getContext(),menu,-1,new CustomMenuDlg.OnMenuItemClickListener() {
			@Override
			public void menuItemPressed(int newItemType,int rootid) {    		
				
				// The label is updated first because EnableCheckBoxes, called below, reads the
				// type from it.
				btItemType.setText(NavItem.GetAbbreviation(newItemType));
				
        		// Update VFR/IFR button
        		final Button btVFRIFR=(Button)findViewById(R.id.vfrifrselect);
        		// For a type that does not allow a VFR/IFR choice, the button is forced to the
        		// text for code 0 and disabled.
        		if(NavItem.GetEnableVFRIFRSelect(newItemType)==true) btVFRIFR.setEnabled(true);
        		else {
        			btVFRIFR.setText(NavItem.GetVFRIFRString(0));
        			btVFRIFR.setEnabled(false);        		
        		}        		
        		
        		// Update Detail button
        		if(newItemType!=oldItemType) {
        			final Button btDetail=(Button)findViewById(R.id.detatilSelect);
        			btDetail.setText(NOT_USED_STRING);        		        		        		        		        			
        		}
        		
        		// Update checkboxes according to new item type
        		EnableCheckBoxes();
        		// Show details for the new item type
        		ShowDetails(newItemType);
			}
    	}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
    	},mHideUI);
          
        dlg.setTitleBarVisibility(1);
        dlg.show();
    }
    
    /**
     * Detail select (DME,LOC,APT etc) pressed - show the selection menu
     */
    private void DetailSelectPressed() {
    	final Button btItemType=(Button)findViewById(R.id.itemtypeselect);
    	int itemType=NavItem.GetItemType(btItemType.getText().toString());
    	// No detail menu opens when the item type label does not parse to a type.
    	if(itemType==-1) return;
    	
    	CustomMenu menu=new CustomMenu(getContext());    	                                                            
    	menu.setColumnNum(1,2);   	
    	menu.setType(2);
    	menu.setRootTitle(NavItem.GetAbbreviation(itemType));
    	
    	// The menu entries depend on the item type, so each type offers its own detail list.
    	menu.setItems(NavItem.GetDetailStringsForMenu(itemType));
       
    	// Mark the current selection
    	try {        		
    		final Button btDetail=(Button)findViewById(R.id.detatilSelect);    		
    		String sel=btDetail.getText().toString();
        	// The current label is mapped back to its detail id to mark the matching entry; a
        	// failed lookup is swallowed.
        	menu.findItem(NavItem.GetDetail(itemType,sel)).setSelected(true);
    	}
        catch(Exception e){}
    	   		    	    	
    	// Create the dialog box for selection    	
        CustomMenuDlg dlg = new CustomMenuDlg(getContext(),menu,-1,new CustomMenuDlg.OnMenuItemClickListener() {
			@Override
			public void menuItemPressed(int itemid,int rootid) {    		
				Button btDetail=(Button)findViewById(R.id.detatilSelect);
				// Uses the item type captured when the menu opened, so the text matches the list
				// that was shown.
				btDetail.setText(NavItem.GetDetailString(itemType, itemid));				
			}			
    	}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
    	},mHideUI);
          
        dlg.setTitleBarVisibility(1);
        // The menu dialog opens on top of this one, and its callback updates the detail button
        // only after a pick.
        dlg.show();
    	
    }
}
