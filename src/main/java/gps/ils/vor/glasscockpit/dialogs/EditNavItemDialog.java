/*
 * Lets the user edit a navigation item filter and reports the result to a listener. The
 * constructor starts from a filter on which enableAll is called, then clears holdPat and
 * forceUserDefined and empties forceString. onCreate inflates the layout, ticks a check box for
 * each set type flag, adjusts which boxes are usable and hides the detail selector. Three buttons
 * open ListDialog pickers for item type, detail and flight rule, and each picker's listeners are
 * given this dialog. The button texts carry the selected values: on save, onClick parses them back
 * with NavItem lookups, copies the check boxes into the filter and calls listener.onFilterChanged
 * before dismissing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemFilterListener;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import geo.NavItem;
import geo.NavItemFilter;

public final class EditNavItemDialog extends Dialog implements View.OnClickListener {
	/**
	 * Called once per save with the folder name, the filter and the parsed selections.
	 */
	private NavItemFilterCallback listener;
	/**
	 * Passed back unchanged as the first argument of onFilterChanged.
	 */
	private String folderName;
	
	/**
	 * A single filter instance reused across saves. onClick overwrites its nine type flags each
	 * time and hands the same object to the listener.
	 */
	private NavItemFilter filter;
	/**
	 * When true, show keeps the window non-focusable while it appears. The value is also handed to
	 * every ListDialog this dialog opens.
	 */
	private boolean hideUI;
	private int itemTypeSelect;
	private int flightRuleSelect;
	/**
	 * Set to -1 when the detail button shows NOT_USED_STRING, otherwise to the index returned by
	 * NavItem.findDetailIndex.
	 */
	private int detail;
	private String icao;
	/**
	 * The NavItemList activity serves as the dialog's Context.
	 */
	public EditNavItemDialog(NavItemList list, String folderName, boolean hideUI, NavItemFilterListener listener){
		super(list);
		this.hideUI = hideUI;
		this.folderName = folderName;
		this.listener = listener;
		
		filter = new NavItemFilter();
		filter.enableAll();
		filter.holdPat = false;
		filter.forceUserDefined = false;
		filter.forceString = "";
	}
	
	/**
	 * Disabling a box also unticks it, so a type that cannot apply to the chosen item type is
	 * saved as false in onClick.
	 */
	public final void setCheckBoxEnabled(int id, boolean enabled)
	{
		CheckBox cb = ((CheckBox)findViewById(id));
		cb.setEnabled(enabled);
		if(!enabled)
			cb.setChecked(false);
	}
	
	public final void updateCheckBoxes()
	{
		Button selb = (Button)findViewById(R.id.itemtypeselect);
		String itemText = selb.getText().toString();
		// Item type 0 leaves only ILS usable. A landing type also enables LOC and RWY. A type that
		// is neither 0 nor landing enables all nine boxes. Example: type 0 disables and clears
		// LOC, RWY, VOR, FIX, NDB, WPT, TWPT and APT.
		int itemType = NavItem.indexOfItemType(itemText);
		boolean isLandingType = NavItem.isLandingItem(itemType);
		boolean isNoType = (itemType == 0);
		setCheckBoxEnabled(R.id.cbils, true);
		setCheckBoxEnabled(R.id.cbloc, !isNoType);
		setCheckBoxEnabled(R.id.cbrwy, !isNoType);
		setCheckBoxEnabled(R.id.cbvor, !isLandingType && !isNoType);
		setCheckBoxEnabled(R.id.cbfix, !isLandingType && !isNoType);
		setCheckBoxEnabled(R.id.cbndb, !isLandingType && !isNoType);
		setCheckBoxEnabled(R.id.cbwpt, !isLandingType && !isNoType);
		setCheckBoxEnabled(R.id.cbtwpt, !isLandingType && !isNoType);
		setCheckBoxEnabled(R.id.cbapt, !isLandingType && !isNoType);
	}
	
	/**
	 * Static, and therefore shared by all instances. onCreate replaces it with the localized text,
	 * and save compares the detail button's text against it, ignoring case, to decide that no
	 * detail is set.
	 */
	public static String NOT_USED_STRING = "Not used";
	public final void updateDetailView(int itemType)
	{
		Button selb = (Button)findViewById(R.id.detatilSelect);
		TextView label = (TextView)findViewById(R.id.textViewDetail);
		String detail = NavItem.EXPORT_AIRAC_CYCLE;
		// Only these item types have a detail selector
		switch(itemType)
		{
		case 0:
		case 1:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			// Types with details show the selector and get a provisional label, which the if chain
			// below then replaces.
			selb.setVisibility(View.VISIBLE);
			label.setVisibility(View.VISIBLE);
			label.setText(NavItem.getItemTypeAbbrev(itemType) + " "+getContext().getString(R.string.editNavItemProperties_type));
			break;
		// Types without details, including the -1 passed from onCreate, hide both views and reset
		// the button to NOT_USED_STRING, so a later save records detail as -1. The return skips
		// the labelling below.
		default:
			selb.setVisibility(View.GONE);
			label.setVisibility(View.GONE);
			selb.setText(NOT_USED_STRING);
			return;
		}
		// Types 0, 3 and 7 are labelled with type 7's abbreviation plus the Surface string. Type 8
		// keeps its own abbreviation. The rest show the generic Type string.
		if(itemType == 0 || itemType == 3 || itemType == 7)
			label.setText(NavItem.getItemTypeAbbrev(7) + " "+getContext().getString(R.string.editNavItemProperties_Surface));
		else if(itemType == 8)
			label.setText(NavItem.getItemTypeAbbrev(itemType) + " "+getContext().getString(R.string.editNavItemProperties_type));
		else
			label.setText(R.string.editNavItemProperties_Type);
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId())
		{
		case R.id.saveButton:
		{
			Button selb = (Button)findViewById(R.id.itemtypeselect);
			String itemText = selb.getText().toString();
			// Item type, flight rule and detail are recovered from the button texts rather than
			// kept when picked, so these lookups depend on the exact text each button shows.
			itemTypeSelect = NavItem.indexOfItemType(itemText);

			Button frs = (Button)findViewById(R.id.flightRuleSelect);
			flightRuleSelect = NavItem.parseFlightRule(frs.getText().toString());
			
			EditText eicao = (EditText)findViewById(R.id.editicao);
			icao = eicao.getText().toString();
			
			Button dbtn = (Button)findViewById(R.id.detatilSelect);
			if(dbtn.getText().toString().equalsIgnoreCase(NOT_USED_STRING))
				detail = -1;
			else
				detail = NavItem.findDetailIndex(itemTypeSelect, dbtn.getText().toString());	
			
			// Each check box maps to one filter flag. Boxes unticked by setCheckBoxEnabled
			// therefore clear their flag.
			if(((CheckBox)findViewById(R.id.cbils)).isChecked())
				filter.ils = true;
			else
				filter.ils = false;
			if(((CheckBox)findViewById(R.id.cbvor)).isChecked())
				filter.vor = true;
			else
				filter.vor = false;
			if(((CheckBox)findViewById(R.id.cbfix)).isChecked())
				filter.fix = true;
			else
				filter.fix = false;
			if(((CheckBox)findViewById(R.id.cbloc)).isChecked())
				filter.loc = true;
			else
				filter.loc = false;
			if(((CheckBox)findViewById(R.id.cbndb)).isChecked())
				filter.ndb = true;
			else
				filter.ndb = false;
			if(((CheckBox)findViewById(R.id.cbwpt)).isChecked())
				filter.wpt = true;
			else
				filter.wpt = false;
			if(((CheckBox)findViewById(R.id.cbtwpt)).isChecked())
				filter.twpt = true;
			else
				filter.twpt = false;
			if(((CheckBox)findViewById(R.id.cbrwy)).isChecked())
				filter.rwy = true;
			else
				filter.rwy = false;
			if(((CheckBox)findViewById(R.id.cbapt)).isChecked())
				filter.apt = true;
			else
				filter.apt = false;
			// The listener is called before dismiss, while the dialog and its views are still
			// present.
			listener.onFilterChanged(folderName, filter, itemTypeSelect, flightRuleSelect, detail, icao );
			dismiss();
		}
			break;
		case R.id.cancelButton:
		
		{
			// Exceptions from dismiss are discarded, so cancelling never propagates an error.
			try {
				dismiss();
			}
			catch(Exception e){}
		}
			break;
		case R.id.itemtypeselect:
		{
			Button selb = (Button)findViewById(R.id.itemtypeselect);
			String itemText = selb.getText().toString();
			int itemType = NavItem.indexOfItemType(itemText);
			ContextMenuBuilder typeBuilder = new ContextMenuBuilder(getContext());
			typeBuilder.setColumns(1, 2);
			typeBuilder.setType(ContextMenuBuilder.WIDE_ICON_LEFT);
			typeBuilder.setRootTitleRes(R.string.OtherMenuHeaders_SelectItemType);
			typeBuilder.addItemsFromDefs(NavItem.buildItemTypeList());
			// Marks the current type in the list. Any exception while doing so is ignored, so the
			// picker still opens, just without a mark.
			try{
				typeBuilder.findItemById(itemType).selected = true;
			}
			catch(Exception e){}	
			// ItemTypeSelectListener receives this dialog, the type button and the type that was
			// current when the picker opened.
			ListDialog typeDlg = new ListDialog(getContext(), typeBuilder, -1, new ItemTypeSelectListener(this, selb, itemType),
					new TypeListNoOpCallback(this), hideUI);
			typeDlg.setMode(ListDialog.SHOW_ALWAYS);
			typeDlg.show();
		}
			break;
		case R.id.detatilSelect:
		{
			Button itemTypeBtn = (Button)findViewById(R.id.itemtypeselect);
			String itemText = itemTypeBtn.getText().toString();
			int itemType = NavItem.indexOfItemType(itemText);
			// Button text that NavItem does not recognise yields -1, and in that case no detail
			// picker opens.
			if(itemType == -1)
				break;
			
			ContextMenuBuilder typeBuilder = new ContextMenuBuilder(getContext());
			typeBuilder.setColumns(1, 2);
			typeBuilder.setType(ContextMenuBuilder.WIDE_ICON_LEFT);
			typeBuilder.setRootTitle(NavItem.getItemTypeAbbrev(itemType));
			
			typeBuilder.addItemsFromDefs(NavItem.buildDetailItems(itemType));
			
			try{
				Button dbtn = (Button)findViewById(R.id.detatilSelect);
				int detailIdx = NavItem.findDetailIndex(itemType, dbtn.getText().toString());
				typeBuilder.findItemById(detailIdx).selected = true;
			}
			catch(Exception e){}	
			ListDialog typeDlg = new ListDialog(getContext(), typeBuilder, -1, new DetailSelectListener(this, itemType),
					new DismissNoOpListener(this), hideUI);
			typeDlg.setMode(ListDialog.SHOW_ALWAYS);
			typeDlg.show();
		}
			break;
		case R.id.flightRuleSelect:
		{
			ContextMenuBuilder typeBuilder = new ContextMenuBuilder(getContext());
			typeBuilder.setColumns(1, 2);
			typeBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
			typeBuilder.setRootTitleRes(R.string.OtherMenuHeaders_Select);
			// A fixed list of three choices, whose titles are later parsed by
			// NavItem.parseFlightRule on save.
			String items[] = {NavItem.NOT_SPECIFIED_STRING, "VFR", "IFR"};
			typeBuilder.addItems(items);
			try{
				Button frs = (Button)findViewById(R.id.flightRuleSelect);
				String itemStr = frs.getText().toString();
				// Preselects the entry whose title equals the current button text. A miss is
				// ignored.
				typeBuilder.findFirstItemWithTitle(itemStr).selected = true;
			}
			catch(Exception e){}	
			ListDialog typeDlg = new ListDialog(getContext(), typeBuilder, -1, new FlightRuleSelectListener(this), new EmptyActionListener(this), hideUI);
			typeDlg.setMode(ListDialog.SHOW_ALWAYS);
			typeDlg.show();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_edit_nav_item_properties);
		
    	// Must run before the detail button's text is set below and before any save, because both
    	// rely on the localized value.
    	NOT_USED_STRING = getContext().getString(R.string.editNavItemProperties_NotUsed);

		View dv = findViewById(R.id.saveButton);
		dv.setOnClickListener(this);
		dv = findViewById(R.id.cancelButton);
		dv.setOnClickListener(this);
		dv = findViewById(R.id.itemtypeselect);
		dv.setOnClickListener(this);
		dv = findViewById(R.id.flightRuleSelect);
		dv.setOnClickListener(this);
		
		dv = findViewById(R.id.detatilSelect);
		dv.setOnClickListener(this);
		((Button)dv).setText(NOT_USED_STRING);
		
		// Only set flags tick a box. updateCheckBoxes then disables and unticks the boxes that the
		// current item type excludes.
		if(filter.ils)
			((CheckBox)findViewById(R.id.cbils)).setChecked(true);
		if(filter.vor)
			((CheckBox)findViewById(R.id.cbvor)).setChecked(true);
		if(filter.fix)
			((CheckBox)findViewById(R.id.cbfix)).setChecked(true);
		if(filter.loc)
			((CheckBox)findViewById(R.id.cbloc)).setChecked(true);
		if(filter.ndb)
			((CheckBox)findViewById(R.id.cbndb)).setChecked(true);
		if(filter.wpt)
			((CheckBox)findViewById(R.id.cbwpt)).setChecked(true);
		if(filter.twpt)
			((CheckBox)findViewById(R.id.cbtwpt)).setChecked(true);
		if(filter.rwy)
			((CheckBox)findViewById(R.id.cbrwy)).setChecked(true);
		if(filter.apt)
			((CheckBox)findViewById(R.id.cbapt)).setChecked(true);
		updateCheckBoxes();
		// -1 takes the default branch of updateDetailView, hiding the detail selector and its
		// label.
		updateDetailView(-1);
	}
	
	@Override
	public final void show()
	{
		if(hideUI)
		{
			// The window is non-focusable at the moment it is shown, and hideSystemUi is applied
			// to its decor view. Clearing the flag afterwards makes the dialog's inputs focusable
			// again.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,  
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	        super.show();
	        FIFActivity.hideSystemUi(getWindow().getDecorView());
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}
