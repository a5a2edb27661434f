/*
 * Edits a navigation-item filter: item type, VFR/IFR choice, ICAO text, an optional detail value
 * and nine category checkboxes. The dialog shares its state through public static fields: a caller
 * must assign mFilter before the dialog is created, and can read the fields back after OKPressed
 * writes them and sends message 22 to the owner's handler. The text on each selector button holds
 * the current choice, and NavItem lookups turn that text back into numeric values. Choosing an
 * item type re-runs EnableCheckBoxes and ShowDetails, so the enabled checkboxes and the detail
 * controls always follow the selected type.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class EditNavItemsProperities extends Dialog implements View.OnClickListener  {
	private Context mOwnerContext;
	private Handler mHandler;
	/**
	 * Static results that OKPressed fills in for the caller; mDetail is -1 when the detail button
	 * still shows NOT_USED_STRING.
	 */
	public static int mItemTypeSelect = 0;
	public static int mVFRIFRSelect = 0;
	public static String mICAO;
	public static DatabaseObjectsFilter mFilter;
	public static int mDetail;
	/**
	 * onCreate replaces this with the localized text, and the comparison in OKPressed uses
	 * whatever value it holds at that time.
	 */
	public static String NOT_USED_STRING = "Not used";
	private boolean mHideUI = false;
	
    public EditNavItemsProperities(Context context, Handler handler, boolean hideUI) {
        super(context);
        mOwnerContext = context;
        mHandler = handler;
        mHideUI = hideUI;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editnavitemsproperities);
        
        // Set before the detail button is labelled below, so the button text and the value
        // OKPressed compares against come from the same string.
        EditNavItemsProperities.NOT_USED_STRING = this.getContext().getString(R.string.editNavItemProperties_NotUsed);

        ImageButton ibOK = (ImageButton)findViewById(R.id.saveButton);
        ibOK.setOnClickListener(this);
        ImageButton ibCancel = (ImageButton)findViewById(R.id.cancelButton);
        ibCancel.setOnClickListener(this);
        
        Button bt = (Button)findViewById(R.id.itemtypeselect);
        bt.setOnClickListener(this);
        Button bt1 = (Button)findViewById(R.id.vfrifrselect);
        bt1.setOnClickListener(this);
       
        Button bt2 = (Button)findViewById(R.id.detatilSelect);
        bt2.setOnClickListener(this);
        // The detail button starts as "not used" on every creation, whatever mDetail held before.
        bt2.setText(NOT_USED_STRING);
        
        // Only true flags are applied here; for a false flag the checkbox keeps whatever state the
        // layout gave it.
        if(mFilter.ils) {
        	CheckBox cb = (CheckBox)findViewById(R.id.cbils);
        	cb.setChecked(true);
        }
        if(mFilter.vor) {
        	CheckBox cb = (CheckBox)findViewById(R.id.cbvor);
        	cb.setChecked(true);
        }
        if(mFilter.fix) {
        	CheckBox cb = (CheckBox)findViewById(R.id.cbfix);
        	cb.setChecked(true);
        }
        if(mFilter.loc) {
        	CheckBox cb = (CheckBox)findViewById(R.id.cbloc);
        	cb.setChecked(true);
        }
        if(mFilter.ndb) {
        	CheckBox cb = (CheckBox)findViewById(R.id.cbndb);
        	cb.setChecked(true);
        }
        if(mFilter.wpt) {
        	CheckBox cb = (CheckBox)findViewById(R.id.cbwpt);
        	cb.setChecked(true);
        }
        if(mFilter.twpt) {
        	CheckBox cb = (CheckBox)findViewById(R.id.cbtwpt);
        	cb.setChecked(true);
        }
        if(mFilter.rwy) {
        	CheckBox cb = (CheckBox)findViewById(R.id.cbrwy);
        	cb.setChecked(true);
        }
        if(mFilter.apt) {
        	CheckBox cb = (CheckBox)findViewById(R.id.cbapt);
        	cb.setChecked(true);
        }
        
        // Runs after the boxes are checked, so a category the current item type disables is also
        // unchecked, and the filter loses that flag on save.
        EnableCheckBoxes();
        // Uses -1 rather than the type on the button, so the detail controls start in whatever
        // state HasDetail(-1) selects.
        ShowDetails(-1);
    }
    
    /**
     * In hide-UI mode the window is made not focusable while it is shown and the system UI is
     * hidden. The flag is then cleared so the ICAO field can take input again.
     */
    public void show() {
		if(mHideUI) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUI(this.getWindow().getDecorView());
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else	
			super.show();
	}

    /**
     * Matches the clicked view by identity against each button looked up in this dialog.
     */
    public void onClick(View v) {
        if (v == this.findViewById(R.id.cancelButton)) {
            // Any exception from dismiss is ignored, so Cancel never propagates an error.
            try { dismiss(); } catch (Exception e) { }
        }
        else if (v == this.findViewById(R.id.saveButton)) {
            OKPressed();
        }
        else if (v == this.findViewById(R.id.itemtypeselect)) {
            ItemTypeSelectPressed();
        }
        else if (v == this.findViewById(R.id.vfrifrselect)) {
            VFRIFRSelectPressed();
        }
        else if (v == this.findViewById(R.id.detatilSelect)) {
            DetailSelectPressed();
        }
    }
    
    /**
     * Reads every choice from the widgets as they are now, so values picked in the sub-menus are
     * committed only here.
     */
    private void OKPressed(){
    	Button bt = (Button)findViewById(R.id.itemtypeselect);
		mItemTypeSelect = NavItem.GetItemType(bt.getText().toString());
		Button bt1 = (Button)findViewById(R.id.vfrifrselect);
		mVFRIFRSelect = NavItem.GetVFRIFRFromString(bt1.getText().toString());
		
        EditText et = (EditText) findViewById(R.id.editicao);
		mICAO = et.getText().toString();
		
		Button bt2 = (Button)findViewById(R.id.detatilSelect);
		// A case-insensitive match with the localized sentinel gives mDetail -1; any other label
		// is turned back into a detail number for the selected type.
		if (bt2.getText().toString().equalsIgnoreCase(EditNavItemsProperities.NOT_USED_STRING)) {
			mDetail = -1;
		} else
			mDetail = NavItem.GetDetail(mItemTypeSelect, bt2.getText().toString());
			
		// Each flag copies its checkbox state. Boxes disabled by EnableCheckBox were unchecked, so
		// those categories are saved as false.
		CheckBox cb;
		
		cb = (CheckBox)findViewById(R.id.cbils);
		if(cb.isChecked()) {
			mFilter.ils = true;
		} else {
			mFilter.ils = false;
		}
		
		cb = (CheckBox)findViewById(R.id.cbvor);
		if(cb.isChecked()) {
			mFilter.vor = true;
		} else {
			mFilter.vor = false;
		}
		
		cb = (CheckBox)findViewById(R.id.cbfix);
		if(cb.isChecked()) {
			mFilter.fix = true;
		} else {
			mFilter.fix = false;
		}
		
		cb = (CheckBox)findViewById(R.id.cbloc);
		if(cb.isChecked()) {
			mFilter.loc = true;
		} else {
			mFilter.loc = false;
		}
		
		cb = (CheckBox)findViewById(R.id.cbndb);
		if(cb.isChecked()) {
			mFilter.ndb = true;
		} else {
			mFilter.ndb = false;
		}
		
		cb = (CheckBox)findViewById(R.id.cbwpt);
		if(cb.isChecked()) {
			mFilter.wpt = true;
		} else {
			mFilter.wpt = false;
		}
		
		cb = (CheckBox)findViewById(R.id.cbtwpt);
		if(cb.isChecked()) {
			mFilter.twpt = true;
		} else {
			mFilter.twpt = false;
		}
		
		cb = (CheckBox)findViewById(R.id.cbrwy);
		if(cb.isChecked()) {
			mFilter.rwy = true;
		} else {
			mFilter.rwy = false;
		}
		
		cb = (CheckBox)findViewById(R.id.cbapt);
		if(cb.isChecked()) {
			mFilter.apt = true;
		} else {
			mFilter.apt = false;
		}
    	
		// The owner is told through its handler before the dialog closes, while the static fields
		// already hold the new values.
		MyPrefs.SendMessage(22, 0, mHandler, "");
    	
    	this.dismiss();
    }
    
    /**
     * Disabling a box also unchecks it, so a category the item type does not allow cannot remain
     * selected unseen.
     */
    private void EnableCheckBox(int id, boolean enable) {
    	CheckBox cb;
    	cb = (CheckBox)findViewById(id);
    	cb.setEnabled(enable);
    	if (!enable)
    		cb.setChecked(false);    		
    }
    
    /**
     * Example: if the type has altitude guidance, only ILS stays enabled. With runway parameters
     * but no altitude guidance, ILS, LOC and RWY stay enabled. With neither, all nine boxes are
     * enabled.
     */
    private void EnableCheckBoxes() {
		Button bt = (Button)findViewById(R.id.itemtypeselect);
		int itemTypeSelect = NavItem.GetItemType(bt.getText().toString());
		boolean rwy = NavItem.HasRWYParameters(itemTypeSelect);
		boolean alt = NavItem.HasAltitudeGuidance(itemTypeSelect);
		
		EnableCheckBox(R.id.cbils, true);
		EnableCheckBox(R.id.cbloc, !alt);
		EnableCheckBox(R.id.cbrwy, !alt);
		EnableCheckBox(R.id.cbvor, !(rwy || alt) );
		EnableCheckBox(R.id.cbfix, !(rwy || alt) );
		EnableCheckBox(R.id.cbndb, !(rwy || alt) );
		EnableCheckBox(R.id.cbwpt, !(rwy || alt) );
		EnableCheckBox(R.id.cbtwpt, !(rwy || alt) );
		EnableCheckBox(R.id.cbapt, !(rwy || alt) );
    	
    }
    
    /**
     * Shows the detail button and its label only when the given type has details. Otherwise it
     * hides both and resets the button to the sentinel.
     */
    public void ShowDetails(int itemType){
    	Button bt = (Button) findViewById(R.id.detatilSelect);
    	TextView tw = (TextView) findViewById(R.id.textViewDetail);
    	
    	if (NavItem.HasDetail(itemType)) {
    		bt.setVisibility(View.VISIBLE);
    		tw.setVisibility(View.VISIBLE);
    		tw.setText(NavItem.GetAbbreviation(itemType) + " " + this.getContext().getString(R.string.editNavItemProperties_type));
    		// Types 0, 3 and 7 share a surface label built from type 7's abbreviation. Type 8
    		// keeps the abbreviation-plus-type text already set above. Any other type gets the
    		// generic type label instead.
    		switch (itemType) {
    		case 0: 
    		case 3: 
    		case 7: 
    			tw.setText(NavItem.GetAbbreviation(7) + " " + this.getContext().getString(R.string.editNavItemProperties_Surface));
    			break;
    		case 8: 
    			tw.setText(NavItem.GetAbbreviation(itemType) + " " + this.getContext().getString(R.string.editNavItemProperties_type));
    			break;
    		default:
    			tw.setText(R.string.editNavItemProperties_Type);
    			break;
    		}

    	} else {
    		bt.setVisibility(View.GONE);
    		tw.setVisibility(View.GONE);
    		// Resetting the text here makes OKPressed store -1 for a type without details.
    		bt.setText(NOT_USED_STRING);
    	}
    }
    
    /**
     * Opens a one-choice menu of VFR/IFR descriptions; the picked entry's string is written onto
     * the button.
     */
    private void VFRIFRSelectPressed() {
        final CustomMenu cm = new CustomMenu(this.getContext());
        cm.setColumnNum(1, 2);
        cm.setType(3);
        cm.setRootTitle(R.string.OtherMenuHeaders_Select);

        cm.setItems(NavItem.GetAllVFRIFRDescription());
        try {
        	// Marks the entry whose title equals the current button text; any failure here is
        	// ignored and the menu still opens.
        	cm.findItemByTitle(((Button)findViewById(R.id.vfrifrselect)).getText().toString()).setSelected(true);
        } catch(Exception ex){}
        
        final CustomMenuDlg dlg = new CustomMenuDlg(this.getContext(), cm, -1,
                                (new CustomMenuDlg.OnMenuItemClickListener() {
                                    public void menuItemPressed(int id, int pos) {
                                        Button bt = (Button)findViewById(R.id.vfrifrselect);
                                		bt.setText(NavItem.GetVFRIFRString(id));
                                    }
                                }),
                                (new CustomMenuDlg.OnDetachedFromWindow() {
                                    public void detachedFromWindow() {
                                    }
                                }), mHideUI);

        dlg.setTitleBarVisibility(1);
        dlg.show();
    }
    
    /**
     * The type before the menu opens is captured, so the callback can tell whether the user really
     * changed it.
     */
    private void ItemTypeSelectPressed() {
	    final Button btItemType = (Button)findViewById(R.id.itemtypeselect);
		final int oldItemType = NavItem.GetItemType(btItemType.getText().toString());
        final CustomMenu cm = new CustomMenu(this.getContext());
        cm.setColumnNum(1, 2);
        cm.setType(2);
        cm.setRootTitle(R.string.OtherMenuHeaders_SelectItemType);

        cm.setItems(NavItem.GetAllItemTypeWithDescriptionForMenu());
        try {
        	cm.findItem(oldItemType).setSelected(true);
        } catch(Exception ex){}
        
        final CustomMenuDlg dlg = new CustomMenuDlg(this.getContext(), cm, -1,
                                (new CustomMenuDlg.OnMenuItemClickListener() {
                                    public void menuItemPressed(int id, int pos) {
                                    	// The button shows the abbreviation, which is the same
                                    	// text GetItemType parses elsewhere.
                                    	btItemType.setText(NavItem.GetAbbreviation(id));
                                        Button bt = (Button)findViewById(R.id.vfrifrselect);
                                		// Types that do not allow a VFR/IFR choice get the string
                                		// for value 0 and a disabled button, so OKPressed reads
                                		// that fixed value.
                                		if (NavItem.GetEnableVFRIFRSelect(id)) {
                                			bt.setEnabled(true);
                                		} else {
                                			bt.setText(NavItem.GetVFRIFRString(0));
                                			bt.setEnabled(false);
                                		}
                                		// Detail values depend on the item type (GetDetail takes
                                		// it), so a stale detail is cleared only when the type
                                		// changes.
                                		if(id != oldItemType) {
                                	        Button btDetail = (Button)findViewById(R.id.detatilSelect);
                                	        btDetail.setText(EditNavItemsProperities.NOT_USED_STRING);
                                		}
                                		// Must follow the setText above, because EnableCheckBoxes
                                		// reads the item type from the button text.
                                		EnableCheckBoxes();
                                		ShowDetails(id);
                                    }
                                }),
                                (new CustomMenuDlg.OnDetachedFromWindow() {
                                    public void detachedFromWindow() {
                                    }
                                }), mHideUI);

        dlg.setTitleBarVisibility(1);
        dlg.show();
    }

    /**
     * Offers the detail strings for the item type currently on the button; nothing opens when that
     * text does not map to a type.
     */
    private void DetailSelectPressed(){
	
	    Button bt = (Button)findViewById(R.id.itemtypeselect);
		final int itemType = NavItem.GetItemType(bt.getText().toString());

		if (itemType == -1) return;

        final CustomMenu cm = new CustomMenu(this.getContext());
        cm.setColumnNum(1, 2);
        cm.setType(2);
        cm.setRootTitle(NavItem.GetAbbreviation(itemType));

        cm.setItems(NavItem.GetDetailStringsForMenu(itemType));
        try {
        	// Turns the current detail text back into an id so the matching entry starts selected;
        	// failures are ignored.
        	cm.findItem(NavItem.GetDetail(itemType, ((Button)findViewById(R.id.detatilSelect)).getText().toString())).setSelected(true);
        } catch(Exception ex){}
        
        final CustomMenuDlg dlg = new CustomMenuDlg(this.getContext(), cm, -1,
                                (new CustomMenuDlg.OnMenuItemClickListener() {
                                    public void menuItemPressed(int id, int pos) {
                                        Button bt = (Button)findViewById(R.id.detatilSelect);
                                		// The chosen id is stored as its display string, which
                                		// OKPressed turns back into a number through GetDetail.
                                		bt.setText(NavItem.GetDetailString(itemType, id));
                                    }
                                }),
                                (new CustomMenuDlg.OnDetachedFromWindow() {
                                    public void detachedFromWindow() {
                                    }
                                }), mHideUI);

        dlg.setTitleBarVisibility(1);
        dlg.show();
    }
}
