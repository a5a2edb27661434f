/*
 * Lets the user edit an array of airspace filters. The array holds one entry per map scale order,
 * and the dialog shows the entry for the currently selected order on a single page. The
 * constructor deep-copies the caller's array into a working copy. fill loads the checkboxes from
 * the working entry, and save writes them back before the order changes or OK is pressed. Only OK
 * copies the working array back into the caller's array and notifies the listener. The order can
 * be changed with the plus and minus buttons or by picking a resolution from a menu.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.ScreenCustomize;
import gps.ils.vor.glasscockpit.opengl.AirspaceFilter;
import gps.ils.vor.glasscockpit.opengl.MapScale;

public class AirspaceFilterDlg extends Dialog implements View.OnClickListener
{   
	/**
	 * Working copy edited while the dialog is open, indexed by scale order, so it needs at least
	 * maxOrder + 1 entries.
	 */
	private AirspaceFilter[] filter;
	/**
	 * The caller's array; its slots are replaced with fresh copies only when OK is pressed, so the
	 * caller sees the result through its own array reference.
	 */
	private AirspaceFilter[] ownerFilter;
	
	/**
	 * Order whose filter is currently on screen, and therefore the index save must write back to
	 * before the order changes.
	 */
	private int scaleOrder;
	private int maxOrder;
	private onOkPressedListener listener;
	private boolean hideUI;
		
	public AirspaceFilterDlg(Context context, AirspaceFilter[] currentFilter, int order, int maxOrder, onOkPressedListener listener, boolean hideUI) 
	{
		super(context);
		
		this.ownerFilter=currentFilter;
		this.scaleOrder=order;
		this.maxOrder=maxOrder;
		this.listener=listener;
		this.hideUI=hideUI;
		
		// The copy has to exist before fill runs at the end of the constructor, because fill reads
		// from it; each element is built by the copy constructor, so edits here do not touch the
		// caller's objects.
		filter=new AirspaceFilter[ownerFilter.length];
		copyFilter(ownerFilter, filter);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.dlg_airspace_filter);

    	((ImageButton)findViewById(R.id.cancelButton)).setOnClickListener(this);
    	((ImageButton)findViewById(R.id.okButton)).setOnClickListener(this);
    	((Button)findViewById(R.id.mapresolution)).setOnClickListener(this);
    	((Button)findViewById(R.id.mapResolutionPlus)).setOnClickListener(this);
    	((Button)findViewById(R.id.mapResolutionMinus)).setOnClickListener(this);
    	((CheckBox)findViewById(R.id.showZoneControlle)).setOnClickListener(this);
    	
    	fill(this.scaleOrder);
	}
	  
	/**
	 * With hideUI set, the window is shown as not focusable while the system UI is hidden on its
	 * decor view, so it does not take focus during that step; clearing the flag afterwards lets
	 * the dialog receive input.
	 */
	@Override
	public void show()
	{
		if (hideUI)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		
			super.show();
			
			FIFActivity.hideAndroidUi(getWindow().getDecorView());
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.cancelButton:
				try {dismiss();} catch (Exception E) {}
				break;
			case R.id.okButton:
				okPressed();
				break;
			case R.id.mapresolution:
				changeResolutionPressed();
				break;
			case R.id.mapResolutionPlus:
				mapResolutionPlus();
				break;
			case R.id.mapResolutionMinus:
				mapResolutionMinus();
				break;	
			case R.id.showZoneControlle:	
				enableZoneControlle();
				break;
		}
	}
	
	/**
	 * Opens a one-column menu of resolution names for orders up to maxOrder, with the current
	 * order marked; the chosen item's id is passed to newMapOrder as the new order, so item ids
	 * must equal scale orders.
	 */
	private void changeResolutionPressed()
	{
		CustomMenu menu=new CustomMenu(getContext());
		menu.setColumnNum(1, 1);
    	menu.setType(3);
		menu.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
		menu.setItems(MapScale.getResolutionStrings(maxOrder));
		// If no item matches scaleOrder the lookup throws, and the menu opens with nothing marked.
		try{menu.findItem(scaleOrder).setSelected(true);} catch (Exception E) {}
					
		CustomMenuDlg dlg=new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int itemId)
			{
				// scaleOrder is read when the item is pressed, so the page shown at that moment is
				// the one that gets saved.
				newMapOrder(id, scaleOrder);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{
			}
		},
		hideUI);
		dlg.setTitleBarVisibility(1);
		dlg.show();
	}
	
	/**
	 * Saving must come before scaleOrder and the checkboxes change; otherwise fill would overwrite
	 * the edits made on the old order. No range check is made here, so order must be a valid index
	 * into filter.
	 */
	public void newMapOrder(int order, int oldOrder)
	{
		save(oldOrder);
		
		this.scaleOrder = order;
		
		fill(order);
	}
	
	/**
	 * Plus steps to the next lower order and stops at 0, while minus steps up and stops at
	 * maxOrder; with scaleOrder 3, plus saves order 3 and then shows order 2.
	 */
	public void mapResolutionPlus() 
	{
		if (scaleOrder>0)
			newMapOrder(scaleOrder-1, scaleOrder);
	}

	public void mapResolutionMinus() 
	{
		if(scaleOrder < maxOrder)
			newMapOrder(scaleOrder+1, scaleOrder);
	}
	
	/**
	 * The page on screen is saved only when the order changes, so it is saved here first. Then the
	 * whole working array is copied out, the listener is told, and the dialog closes.
	 */
	private void okPressed()
	{
		save(scaleOrder);
		copyFilter(filter, ownerFilter);
		
		if (listener!=null)
			listener.okPressed();
		
		try {dismiss();} catch (Exception E) {}
		
	}
	
	public static interface onOkPressedListener
	{
		public void okPressed();
	}
	
	/**
	 * The eight class checkboxes are enabled only while the master zone checkbox is checked; their
	 * checked states are kept either way.
	 */
	private void enableZoneControlle()
	{
		boolean checked=((CheckBox)findViewById(R.id.showZoneControlle)).isChecked();
	
		((CheckBox)findViewById(R.id.showZoneControlleA)).setEnabled(checked);
		((CheckBox)findViewById(R.id.showZoneControlleB)).setEnabled(checked);
		((CheckBox)findViewById(R.id.showZoneControlleC)).setEnabled(checked);
		((CheckBox)findViewById(R.id.showZoneControlleD)).setEnabled(checked);
		((CheckBox)findViewById(R.id.showZoneControlleE)).setEnabled(checked);
		((CheckBox)findViewById(R.id.showZoneControlleF)).setEnabled(checked);
		((CheckBox)findViewById(R.id.showZoneControlleG)).setEnabled(checked);
		((CheckBox)findViewById(R.id.showZoneControlleATZ)).setEnabled(checked);
	}
	
	/**
	 * Loads the checkboxes from filter[order]. Class checkboxes A to G and ATZ map to
	 * zoneControlleTypes 1 to 8, so index 0 has no checkbox and this dialog never changes it.
	 * Enabling runs last, so the class boxes follow the master box that was just loaded.
	 */
	private void fill(int order)
	{	
		((Button)findViewById(R.id.mapresolution)).setText(ScreenCustomize.getScaleName(getContext(), order));

    	((CheckBox)findViewById(R.id.showUndefined)).setChecked(filter[order].undefined);
    	((CheckBox)findViewById(R.id.showSpecialUse)).setChecked(filter[order].zodan);
    	
    	((CheckBox)findViewById(R.id.showTrafficPatterns)).setChecked(filter[order].pattern);
    	
    	((CheckBox)findViewById(R.id.showTMZ)).setChecked(filter[order].tmz);
    	((CheckBox)findViewById(R.id.showRMZ)).setChecked(filter[order].rmz);
    	((CheckBox)findViewById(R.id.showPark)).setChecked(filter[order].park);
    	((CheckBox)findViewById(R.id.showFIR)).setChecked(filter[order].firFis);
    	((CheckBox)findViewById(R.id.showPara)).setChecked(filter[order].para);
    	((CheckBox)findViewById(R.id.showGolf)).setChecked(filter[order].golf);
    	((CheckBox)findViewById(R.id.showARA)).setChecked(filter[order].ara);
    	    	
    	((CheckBox)findViewById(R.id.showZoneControlle)).setChecked(filter[order].zoneControlle);
    	((CheckBox)findViewById(R.id.showZoneControlleA)).setChecked(filter[order].zoneControlleTypes[1]);
    	((CheckBox)findViewById(R.id.showZoneControlleB)).setChecked(filter[order].zoneControlleTypes[2]);
    	((CheckBox)findViewById(R.id.showZoneControlleC)).setChecked(filter[order].zoneControlleTypes[3]);
    	((CheckBox)findViewById(R.id.showZoneControlleD)).setChecked(filter[order].zoneControlleTypes[4]);
    	((CheckBox)findViewById(R.id.showZoneControlleE)).setChecked(filter[order].zoneControlleTypes[5]);
    	((CheckBox)findViewById(R.id.showZoneControlleF)).setChecked(filter[order].zoneControlleTypes[6]);
    	((CheckBox)findViewById(R.id.showZoneControlleG)).setChecked(filter[order].zoneControlleTypes[7]);
    	((CheckBox)findViewById(R.id.showZoneControlleATZ)).setChecked(filter[order].zoneControlleTypes[8]);
    	
    	enableAirspaces(order);
    	
    	enableZoneControlle();
	}
	
	private void enableAirspaces(int order)
	{
		boolean enable;
		
		// Above order 11 every type checkbox is disabled except FIR, which stays enabled at all
		// orders; order 12, for example, leaves only FIR editable. Disabled boxes keep their
		// checked state, and save still writes it.
		if (order>11)
			enable=false;
		else
			enable=true;
		
		((CheckBox)findViewById(R.id.showUndefined)).setEnabled(enable);
    	((CheckBox)findViewById(R.id.showSpecialUse)).setEnabled(enable);
    	
    	((CheckBox)findViewById(R.id.showTrafficPatterns)).setEnabled(enable);
    	
    	((CheckBox)findViewById(R.id.showTMZ)).setEnabled(enable);
    	((CheckBox)findViewById(R.id.showRMZ)).setEnabled(enable);
    	((CheckBox)findViewById(R.id.showPark)).setEnabled(enable);
    	((CheckBox)findViewById(R.id.showFIR)).setEnabled(true);
    	((CheckBox)findViewById(R.id.showPara)).setEnabled(enable);
    	((CheckBox)findViewById(R.id.showGolf)).setEnabled(enable);
    	((CheckBox)findViewById(R.id.showARA)).setEnabled(enable);
    	    	
    	((CheckBox)findViewById(R.id.showZoneControlle)).setEnabled(enable);
	}
	
	/**
	 * Mirror of fill: reads every checkbox into filter[order], disabled ones included, using the
	 * same class index mapping.
	 */
	private void save(int order)
	{
		filter[order].undefined=((CheckBox)findViewById(R.id.showUndefined)).isChecked();
    	filter[order].zodan=((CheckBox)findViewById(R.id.showSpecialUse)).isChecked();
    	
    	filter[order].pattern=((CheckBox)findViewById(R.id.showTrafficPatterns)).isChecked();
    	
    	filter[order].tmz=((CheckBox)findViewById(R.id.showTMZ)).isChecked();
    	filter[order].rmz=((CheckBox)findViewById(R.id.showRMZ)).isChecked();
    	filter[order].park=((CheckBox)findViewById(R.id.showPark)).isChecked();
    	filter[order].firFis=((CheckBox)findViewById(R.id.showFIR)).isChecked();
    	filter[order].para=((CheckBox)findViewById(R.id.showPara)).isChecked();
    	filter[order].golf=((CheckBox)findViewById(R.id.showGolf)).isChecked();
    	filter[order].ara=((CheckBox)findViewById(R.id.showARA)).isChecked();
    	    	
    	filter[order].zoneControlle=((CheckBox)findViewById(R.id.showZoneControlle)).isChecked();
    	filter[order].zoneControlleTypes[1]=((CheckBox)findViewById(R.id.showZoneControlleA)).isChecked();
    	filter[order].zoneControlleTypes[2]=((CheckBox)findViewById(R.id.showZoneControlleB)).isChecked();
    	filter[order].zoneControlleTypes[3]=((CheckBox)findViewById(R.id.showZoneControlleC)).isChecked();
    	filter[order].zoneControlleTypes[4]=((CheckBox)findViewById(R.id.showZoneControlleD)).isChecked();
    	filter[order].zoneControlleTypes[5]=((CheckBox)findViewById(R.id.showZoneControlleE)).isChecked();
    	filter[order].zoneControlleTypes[6]=((CheckBox)findViewById(R.id.showZoneControlleF)).isChecked();
    	filter[order].zoneControlleTypes[7]=((CheckBox)findViewById(R.id.showZoneControlleG)).isChecked();
    	filter[order].zoneControlleTypes[8]=((CheckBox)findViewById(R.id.showZoneControlleATZ)).isChecked();
	}
	
	/**
	 * Replaces each destination slot with a new copy of the source entry, so afterwards the two
	 * arrays share no objects; destination must be at least as long as source.
	 */
	private void copyFilter(AirspaceFilter[] source, AirspaceFilter[] destination)
	{
		for (int i=0;i<source.length; i++)
    		destination[i]=new AirspaceFilter(source[i]);
	}
}
