/*
 * Lets the user pick a nav item type, a flight rule, an optional detail, ICAO text and a set of
 * item-kind filter flags, then passes them with the folder name to the caller's onOk. The chosen
 * type, flight rule and detail are kept only as button labels. Each picker opens a CustomMenuDlg
 * and writes the picked string back into its button, and okPressed turns the labels back into
 * numbers through NavItem. Picking a type decides which filter check boxes stay enabled and
 * whether the detail row is shown. The filter starts with every flag except hold pattern set,
 * ticks the boxes in onCreate, and is overwritten from them on OK.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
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
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;

public class EditNavItemsProperties extends Dialog implements View.OnClickListener
{
	private boolean hideUI;
	private EditNavItemsProperties.OnClickListener listener;
	private String folderName;
	/**
	 * itemTypeSelect, flightRuleSelect, icao and detail are only assigned in okPressed, just
	 * before they are passed to the listener.
	 */
	private int itemTypeSelect;
	private int flightRuleSelect;
	private String icao;
	/**
	 * Created in the constructor, read in onCreate to tick the boxes, and overwritten flag by flag
	 * in okPressed; this same instance is handed to onOk.
	 */
	private NavItemFilter filter;
	private int detail;
	/**
	 * onCreate replaces this with the localized string before any button shows it, and okPressed
	 * compares against it to yield detail -1.
	 */
	public static String NOT_USED_STRING = "Not used";
	
	  /********************************interface***************************************************/ 
	
	  public interface OnClickListener
	  {
	    /**
	     * detail is -1 when no detail was chosen; itemTypeSelect can be -1, the value
	     * detailSelectPressed treats as no type.
	     */
	    public void onOk( String folderPath, NavItemFilter filter, int itemTypeSelect, int flightRuleSelect, int detail, String icao );

	  }
	  
	  /****************************constructor*****************************************************/
	  
	  public EditNavItemsProperties( Context context, String folderName, boolean hideUI, EditNavItemsProperties.OnClickListener listener )
	  {
		super(context);   
		this.hideUI = hideUI;
		this.folderName = folderName;
		this.listener = listener;
		filter = new NavItemFilter();
		// Every flag except hold pattern starts true, so onCreate ticks those boxes unless
		// enableCheckBoxes then clears them.
		filter.setAllTrueExceptHoldPat();

	  }
	  
	/*******************************start of actions*******************************************/

  private void detailSelectPressed() 
  {  
	     //the currently select item type
	     Button btItemType = (Button)findViewById(R.id.itemtypeselect);
	     // The current type is read back from the button's label; -1 means the label maps to no
	     // type, and then no detail menu is offered.
	     final int itemType = NavItem.getItemType(btItemType.getText().toString());
	     if ( itemType == -1) return;
	  
	     CustomMenu menu;
			 menu = new CustomMenu(this.getContext());
			 menu.setColumnNum(1, 2);
			 menu.setType(2);
			 menu.setRootTitle( NavItem.getAbbreviation(itemType));
			 menu.setItems(NavItem.GetDetailStringsForMenu(itemType));
			
			Button btDetail = (Button)findViewById(R.id.detatilSelect);
			
			try
			{ 
			  // Preselects the detail now shown on the button, so the menu opens on it.
			  menu.findItem(NavItem.getDetail(itemType, btDetail.getText().toString())).setSelected(true);
			}catch (Exception e){}; //catch if the item text not present in the list
			
		 	CustomMenuDlg dlg = new CustomMenuDlg( this.getContext(), menu, -1,new CustomMenuDlg.OnMenuItemClickListener() 
			{
				public void menuItemPressed(int position, int row) 
				{
		           Button btDetail = (Button)findViewById(R.id.detatilSelect);
		           // position indexes the list from GetDetailStringsForMenu, and getDetailString
		           // maps it back to the label that okPressed later converts with getDetail.
		           btDetail.setText( NavItem.getDetailString(itemType, position ));		           
				}			
			 },new CustomMenuDlg.OnDetachedFromWindow()  
		{
			public void detachedFromWindow() 
			{}
		},hideUI);  	
			dlg.setTitleBarVisibility(Window.FEATURE_NO_TITLE);
			dlg.show();
  
  }

  private void enableCheckBox(int id, boolean val)
  {
	  CheckBox cb = (CheckBox)findViewById(id);
	  cb.setEnabled(val);
	  // Disabling also unchecks the box, so okPressed reports false for every kind the chosen type
	  // cannot use.
	  if (val == false) cb.setChecked(false);
  }
  
  /**
   * When the check boxes are either enable or disable
   * when certain item types is selected 
   */
  private void enableCheckBoxes()
  {
	     Button btItemType = (Button)findViewById(R.id.itemtypeselect);
	     int itemType = NavItem.getItemType(btItemType.getText().toString());
	     boolean hasRwy = gps.ils.vor.glasscockpit.data.navitem.NavItem.hasRwyParameters(itemType);
	     boolean hasAltitude = gps.ils.vor.glasscockpit.data.navitem.NavItem.hasAltitudeGuidance(itemType);
	     
	     // ILS is always allowed. With altitude guidance only ILS stays enabled; with runway
	     // parameters but no altitude guidance, ILS, LOC and RWY stay; otherwise all nine are
	     // enabled. Example: hasRwy true and hasAltitude false enables cbils, cbloc and cbrwy and
	     // disables and clears the other six.
	     enableCheckBox(R.id.cbils, true);
	     enableCheckBox(R.id.cbloc, !hasAltitude); 
	     enableCheckBox(R.id.cbrwy, !hasAltitude);
	  
	     enableCheckBox(R.id.cbvor, !hasRwy && !hasAltitude);
	     enableCheckBox(R.id.cbfix, !hasRwy && !hasAltitude);
	     enableCheckBox(R.id.cbndb, !hasRwy && !hasAltitude);
	     enableCheckBox(R.id.cbwpt, !hasRwy && !hasAltitude);
	     enableCheckBox(R.id.cbtwpt, !hasRwy && !hasAltitude);
	     enableCheckBox(R.id.cbapt, !hasRwy && !hasAltitude);
  }
    	  
 private void flightRuleSelectPressed() 
 {   
	      //the already selected flight rule
	     Button btFlightRule = (Button)findViewById(R.id.flightRuleSelect);               
	     CustomMenu menu = new CustomMenu(this.getContext());
	      menu.setColumnNum(1, 2);
	      menu.setType(3);      
	      menu.setRootTitle(R.string.OtherMenuHeaders_Select);
	      menu.setItems(NavItem.getAllFlightRuleDescription());
	      try
	      {
           // Matches on the displayed title; if the label is not among the menu titles the
           // exception is swallowed and nothing is preselected.
           menu.findItemByTitle(btFlightRule.getText().toString()).setSelected(true);      
	      }catch (Exception e){};

	     CustomMenuDlg dlg = new CustomMenuDlg( this.getContext(), menu, -1,new CustomMenuDlg.OnMenuItemClickListener() 
			{
				public void menuItemPressed(int position, int row) 
				{
			           Button btFlightRule = (Button)findViewById(R.id.flightRuleSelect);
					  // The menu position is used as the flight rule index, which relies on
					  // getAllFlightRuleDescription and getFlightRuleString sharing one order.
					  btFlightRule.setText( NavItem.getFlightRuleString(position));
				}			
			 },new CustomMenuDlg.OnDetachedFromWindow()  
		{
			public void detachedFromWindow() 
			{}
		},hideUI);  	
			dlg.setTitleBarVisibility(Window.FEATURE_NO_TITLE);
			dlg.show();
 }


  /**
   * When the item type is selected from the dialog
   */
  private void itemTypeSelectPressed() 
  {   
	     Button btItemType = (Button)findViewById(R.id.itemtypeselect);               
	     // Captured before the menu opens, so the listener can tell whether the user changed the
	     // type.
	     final int oldItemType = NavItem.getItemType(btItemType.getText().toString());
	     CustomMenu menu = new CustomMenu(this.getContext());
	     menu.setColumnNum(1, 2);
	     menu.setType(2);
	     menu.setRootTitle(R.string.OtherMenuHeaders_SelectItemType);
	      menu.setItems(NavItem.getAllItemTypeWithDescriptionForMenu());
	      try{
	     menu.findItem(oldItemType).setSelected(true);
	      }catch (Exception e){};

		 	CustomMenuDlg dlg = new CustomMenuDlg( this.getContext(), menu, -1,new CustomMenuDlg.OnMenuItemClickListener() 
				{
					public void menuItemPressed(int position, int row) 
					{
				           Button btItemType = (Button)findViewById(R.id.itemtypeselect);
						  // The menu position is used directly as the item type number, here and
						  // in showDetails below.
						  btItemType.setText( NavItem.getAbbreviation(position));
						  
						  Button btFlightRule = (Button)findViewById(R.id.flightRuleSelect);
						  if (NavItem.getEnableFlightRuleSelect(position))
						  {							
							  btFlightRule.setEnabled(true);
						  } else
						  {
							  // Types that don't allow a flight rule choice are reset to rule 0,
							  // and the button is locked.
							  btFlightRule.setText(NavItem.getFlightRuleString(0));
							  btFlightRule.setEnabled(false);
						  }
						  
						  if (position != oldItemType)
							  { //if it is a different type than the already in file set to "not used"
						       Button btDetail = (Button)findViewById(R.id.detatilSelect);
						       btDetail.setText(NOT_USED_STRING);
							  } 
						   // enableCheckBoxes parses the label set just above, so it must run
						   // after that setText.
						   enableCheckBoxes();
						   showDetails( position);

					}			
				 },new CustomMenuDlg.OnDetachedFromWindow()  
			{
				public void detachedFromWindow() 
				{}
			},hideUI);  
			
			dlg.setTitleBarVisibility(Window.FEATURE_NO_TITLE);
			dlg.show();
   
   
  }
  
  /**
   * When OK is pressed 
   */
  private void okPressed()
  {   
	    Button btItemType = (Button)findViewById(R.id.itemtypeselect);
	     itemTypeSelect = NavItem.getItemType(btItemType.getText().toString());	     

	  	   Button btFlightRule = (Button)findViewById(R.id.flightRuleSelect);	 		        
           flightRuleSelect = NavItem.getFlightRuleFromString(btFlightRule.getText().toString());
		    
           EditText etIcao = (EditText)findViewById(R.id.editicao);
           icao = etIcao.getText().toString();
                     
           //detail is set to -1 if it is not used
           Button btDetail = (Button)findViewById(R.id.detatilSelect);
           // A case-insensitive match with the not-used label gives -1; any other label is
           // converted by getDetail for the selected type.
           if (btDetail.getText().toString().equalsIgnoreCase(NOT_USED_STRING))
           {
        	   detail = -1;        	   
           } else
               detail = NavItem.getDetail(itemTypeSelect,btDetail.getText().toString());
	   
           // Each flag is copied straight from its box; boxes that enableCheckBoxes disabled were
           // unchecked there, so their flags end false.
           CheckBox cb;
	         cb = (CheckBox)findViewById(R.id.cbils);
	         if (cb.isChecked())
	        	 filter.ils = true; else filter.ils = false;
	         
	         cb = (CheckBox)findViewById(R.id.cbvor);
	         if (cb.isChecked())
	        	 filter.vor = true; else filter.vor = false;
	         
	         cb = (CheckBox)findViewById(R.id.cbfix);
	         if (cb.isChecked())
	        	 filter.fix = true; else filter.fix = false;
	         
	         cb = (CheckBox)findViewById(R.id.cbloc);
	         if (cb.isChecked())
	        	 filter.loc = true; else filter.loc = false;	         
	    
	         cb = (CheckBox)findViewById(R.id.cbndb);
	         if (cb.isChecked())
	        	 filter.ndb = true; else filter.ndb = false;
	           
	         cb = (CheckBox)findViewById(R.id.cbwpt);
	         if (cb.isChecked())
	        	 filter.wpt = true; else filter.wpt = false;
	         
	         cb = (CheckBox)findViewById(R.id.cbtwpt);
	         if (cb.isChecked())
	        	 filter.twpt = true; else filter.twpt = false;
	        
	         cb = (CheckBox)findViewById(R.id.cbrwy);
	         if (cb.isChecked())
	        	 filter.rwy = true; else filter.rwy = false;
	         
	         cb = (CheckBox)findViewById(R.id.cbapt);
	         if (cb.isChecked())
	        	 filter.apt = true; else filter.apt = false;
	           
	            // The listener must be non-null here; it receives the same filter instance this
	            // dialog created.
	            listener.onOk(folderName, filter, itemTypeSelect, flightRuleSelect,detail, icao  ); 
	         
	       dismiss();
  }

  /***********************end of actions********************************************************/
  
	@Override
	public void onClick(View v) 
	{
      switch (v.getId())
        {	     
	     case R.id.saveButton: okPressed(); break;
 	 	 case R.id.cancelButton:  try { dismiss();}catch (Exception e){};
 	 	 break;
 	 	 case R.id.itemtypeselect: itemTypeSelectPressed(); break;
 	 	 case R.id.flightRuleSelect: flightRuleSelectPressed();break;
 	 	 case R.id.detatilSelect:  detailSelectPressed(); break;
        }	
		
	}

	/**
	 * On create...
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE); //none
		  setContentView(R.layout.dlg_edit_nav_item_properties);
		  
		  // Must run before the detail button text and showDetails use it, so both show the
		  // localized label.
		  NOT_USED_STRING = getContext().getString(R.string.editNavItemProperties_NotUsed);
		  
		  Button b;
		  findViewById(R.id.saveButton).setOnClickListener(this);
		  findViewById(R.id.cancelButton).setOnClickListener(this);
		 
	      b = (Button)findViewById(R.id.itemtypeselect) ;
	      b.setOnClickListener(this);  

	      b = (Button)findViewById(R.id.flightRuleSelect);
	      b.setOnClickListener(this);   
	       
	      b = (Button)findViewById(R.id.detatilSelect);
	      b.setOnClickListener(this);   
	      b.setText(NOT_USED_STRING);
	      
	      CheckBox cb;
		  // Only boxes whose flag is true get ticked; the others keep the state the layout gives
		  // them.
		  if (filter.ils)
		    { cb = (CheckBox)findViewById(R.id.cbils); cb.setChecked(true);}
		  if (filter.vor)
		    { cb = (CheckBox)findViewById(R.id.cbvor); cb.setChecked(true);}
		  if (filter.fix)
		    { cb = (CheckBox)findViewById(R.id.cbfix); cb.setChecked(true);}
		  if (filter.loc)
		    { cb = (CheckBox)findViewById(R.id.cbloc); cb.setChecked(true);}
		  if (filter.ndb)
		    { cb = (CheckBox)findViewById(R.id.cbndb); cb.setChecked(true);}
		  if (filter.wpt)
		    { cb = (CheckBox)findViewById(R.id.cbwpt); cb.setChecked(true);}
		  if (filter.twpt)
		    { cb = (CheckBox)findViewById(R.id.cbtwpt); cb.setChecked(true);}
		  if (filter.rwy)
		    { cb = (CheckBox)findViewById(R.id.cbrwy); cb.setChecked(true);}
		  if (filter.apt)
		    { cb = (CheckBox)findViewById(R.id.cbapt); cb.setChecked(true);}
		  
		  // Runs after the ticking, so boxes the current type cannot use are disabled and cleared
		  // again; showDetails(-1) then lays out the detail row for no selected type.
		  enableCheckBoxes();    
		  showDetails(-1);
	}

	/**
	 * {@inheritDoc}
	 * @see android.app.Dialog#show()
	 */
	public void show() 
	{
		if(hideUI)
		{
			// The window is made non-focusable while it is shown and the system UI is hidden on
			// its decor view, then focus is allowed again for the inputs.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}

	/**
	 * Alter the visibility and label of the detail option depending
	 * on the item type
	 * @param itemType 
	 */
	public void showDetails(int itemType)
	{
		Button detailButton = (Button)findViewById(R.id.detatilSelect);
		TextView detailTextView = (TextView)findViewById(R.id.textViewDetail);
		
		// With a detail, the button and its label are shown; without one, both are removed from
		// the layout and the button is reset to the not-used text, so okPressed reports detail -1.
		if (NavItem.hasDetail(itemType))
		{
			detailButton.setVisibility(View.VISIBLE);
			detailTextView.setVisibility(View.VISIBLE);
			detailTextView.setText( NavItem.getAbbreviation(itemType) + " " +
					getContext().getString(R.string.editNavItemProperties_type));
			// Types 0, 3 and 7 all show type 7's abbreviation with the surface label, type 8 shows
			// its own abbreviation with the type label, and any other type shows a generic Type
			// label.
			switch(itemType)
			{
				case 0:
				case 3:
				case 7:
				detailTextView.setText( NavItem.getAbbreviation(7) + " " + 
						getContext().getString(R.string.editNavItemProperties_Surface));
				break;

				case 8:
				detailTextView.setText( NavItem.getAbbreviation(itemType) + " " + 
						getContext().getString(R.string.editNavItemProperties_type));
				break;
				
				default:
				detailTextView.setText(R.string.editNavItemProperties_Type);
				break;
				
			}	
		}
		else
		{
			detailButton.setVisibility(View.GONE);
			detailTextView.setVisibility(View.GONE);
			detailButton.setText(NOT_USED_STRING);
		}		
	}
	
	
	
}
