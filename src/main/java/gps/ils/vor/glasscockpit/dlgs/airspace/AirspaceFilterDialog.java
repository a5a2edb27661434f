package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.AupInfoView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import com.shuhart.stickyheader.StickyHeaderItemDecorator;

/**
 * Dialog that edits private copies of the airspace filters, one per scale order, and writes them
 * back to the caller's array only when the user confirms.
 */
public final class AirspaceFilterDialog
		extends		Dialog
		implements	View.OnClickListener {

	/**
	 * Current filter to use/modify, may be modified by user but changes only
	 * applied when user confirms changes.
	 */
	private final AirspaceSettings[] filter;

	/**
	 * Actually used filter, if user does modify changes, they are not applied
	 * to this filter.
	 */
	private final AirspaceSettings[] ownerFilters;
	
	/**
	 * Listener notified when the user confirms the filter.
	 */
	private final AirspaceApplyListener listener;
	/**
	 * True if system UI (status and navigation bars) should be hidden.
	 */
	private final boolean hideUI;

	/**
	 * Max scale order.
	 */
	private final int maxOrder;
	/**
	 * The current scale order.
	 */
	private int actualScaleOrder;

	/**
	 * Adapter for the filter list.
	 */
	private AirspaceFilterAdapter adapter;
	
	/**
	 * Option flags read only in onCreate, so the enable and set methods must be called before
	 * show.
	 */
	private boolean	hidePattern			= false; 
	private boolean hideOther			= false;
	private boolean hideActivatedOnly	= false;
	private boolean showNotam			= false;
	/**
	 * Settings whose visible items are always turned on when confirming, may be null.
	 */
	private AirspaceSettings forcedBy = null;
	private boolean showLabelIcons		= false;
	private boolean showSelectAll		= false;

	/**
	 * Initialize new dialog.
	 */
	public AirspaceFilterDialog(
			Context context,
			AirspaceSettings[] filters,
			int actualScaleOrder,
			int maxOrder,
			AirspaceApplyListener listener,
			boolean hideUI) {
		super(context);
		
		// Kept by reference so confirmFilters can replace its elements in place, which the caller
		// then sees.
		this.ownerFilters = filters;
		this.actualScaleOrder = actualScaleOrder;
		this.maxOrder = maxOrder;
		this.listener = listener;
		this.hideUI = hideUI;
		
		// Create temporary filter definition
		filter = new AirspaceSettings[filters.length];
		// Each filter is copied so that closing without confirming leaves the caller's filters
		// untouched.
		for (int i = 0; i < filters.length; i++)
			filter[i] = new AirspaceSettings(filters[i]);
	}
	
	/**
	 * Only valid after onCreate, because adapter and the resolution button are created there.
	 */
	public final void setScaleOrder(int scaleOrder) {
		actualScaleOrder = scaleOrder;
		adapter.setOrder(scaleOrder);
		
		// Update label text on the map resolution menu
		Button label = (Button)findViewById(R.id.mapresolution);
		label.setText(MapZoom.getZoomLabel(UnitConverter.getDistUnit(), actualScaleOrder));
	}
	
	public final void setForcedBy(AirspaceSettings forcedBy) {
		this.forcedBy = forcedBy;
	}
	
	public final void enableHideActivatedOnly() {
		hideActivatedOnly = true;
	}
	
	public final void enableHideOther() {
		hideOther = true;
	}
	
	public final void enableHidePattern() {
		hidePattern = true;
	}

	/**
	 * Show label icons next to each group and parameter.
	 */
	public final void setShowLabelIcons(boolean showLabelIcons) {
		this.showLabelIcons = showLabelIcons;
	}

	public final void setShowNotam(boolean showNotam) {
		this.showNotam = showNotam;
	}

	public final void enableSelectAll() {
		showSelectAll = true;
	}

	/**
	 * Handle clicks on map resolution buttons and on the select all check box.
	 */
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {

		// Opens a one-column list of zoom labels for orders 0 to maxOrder; the choice comes back
		// through SelectionListener.
		case R.id.mapresolution: // Must select map resolution (zoom level)
			
			// Initialize menu object
			ContextMenuBuilder menu = new ContextMenuBuilder(getContext());
			menu.setColumns(1, 1);
			menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
			menu.setRootTitleRes(R.string.OtherMenuHeaders_SelectResolution);

			// Set menu items (zoom levels up to max order)
			menu.addItems(MapZoom.getZoomLabels(maxOrder));
			
			// Mark current item as selected
			try {
				// The menu may hold no item with this id; the failure is ignored and nothing is
				// marked.
				menu.findItemById(actualScaleOrder).selected = true;
			}
			catch (Exception e) {}

			// Show menu, the selection is processed by the listener
			ListDialog dlg = new ListDialog(getContext(), menu, -1,
					new SelectionListener(this),
					new ResolutionCancelListener(this),
					this.hideUI);
			dlg.setMode(ListDialog.SHOW_ALWAYS);
			dlg.show();
			
			break;
			
		// Minus means a larger order, capped at maxOrder; plus lowers it to no less than 0.
		case R.id.mapResolutionMinus:
			if (this.actualScaleOrder < maxOrder)
				setScaleOrder(actualScaleOrder + 1);
			break;

		case R.id.mapResolutionPlus:
			if (this.actualScaleOrder > 0)
				setScaleOrder(actualScaleOrder - 1);
			break;

		// Sets visibility on every filter copy at once, then rebinds the whole list.
		case R.id.selectAll:
			CheckBox cb = (CheckBox)view;
			boolean visible = cb.isChecked();
			for (AirspaceSettings airspaceSettings : filter)
				airspaceSettings.setVisible(visible);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Initialize UI controls.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_airspace_filter_new);

        setCanceledOnTouchOutside(false);
        
        // Initialize title bar
        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setListener(new DialogCallbacks(this));

        // Initialize buttons for map resolution
    	((Button)findViewById(R.id.mapresolution)).setOnClickListener(this);
    	((Button)findViewById(R.id.mapResolutionPlus)).setOnClickListener(this);
    	((Button)findViewById(R.id.mapResolutionMinus)).setOnClickListener(this);

      	// Show the AUP row only when activated-only filtering is available
    	if (hideActivatedOnly || showSelectAll || !AupHelper.isAupUsed()) {
    		findViewById(R.id.aupRow).setVisibility(View.GONE);
			for (AirspaceSettings airspaceSettings : filter)
				airspaceSettings.setActivatedOnly(false);
		}
		else {
			AupInfoView row = findViewById(R.id.aupRow);
			row.setHideUi(hideUI);
			// Only the first filter's activated-only state seeds the row; filter must not be empty
			// here.
			row.setActivatedOnly(filter[0].isRestrictedActivatedOnly());
			// Find the hosting activity through the context wrappers
			Context context = getContext();
			FIFActivity activity = null;
			while (context != null) {
				if (context instanceof FIFActivity) {
					activity = (FIFActivity) context;
					break;
				}
				if (!(context instanceof ContextWrapper))
					break;
				context = ((ContextWrapper) context).getBaseContext();
			}
			row.setInterval(activity != null ? activity.getMapDisplayInfo() : null);
			row.setListener(new ToggleAllListener(this));
		}
    	
    	// Hide map resolution if there is only one scale order
    	if (maxOrder == 0)
    		findViewById(R.id.mapResolutionLayout).setVisibility(View.GONE);

    	// Create list adapter and attach
        RecyclerView filterList = findViewById(R.id.filterList);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

		// The adapter gets the option flags and forcedBy as they are now; changes made after
		// onCreate do not reach it.
		adapter = new AirspaceFilterAdapter(
				getContext(),
				filter,
				actualScaleOrder,
				hidePattern,
				hideOther,
				showNotam,
				forcedBy,
				showLabelIcons,
				showSelectAll
		);
	    
		filterList.setLayoutManager(layoutManager);
		filterList.setAdapter(adapter);
		
	    // Add dividers
		DividerItemDecoration divider = new DividerItemDecoration(filterList.getContext(), DividerItemDecoration.VERTICAL);
		Drawable horizontalDivider = getContext().getDrawable(R.drawable.horizontal_divider);
		if (horizontalDivider != null)
			divider.setDrawable(horizontalDivider);
		filterList.addItemDecoration(divider);

		new StickyHeaderItemDecorator(adapter).attachToRecyclerView(filterList);
		
		// Initialize "all" item
		if (showSelectAll) {
			findViewById(R.id.selectAllRow).setVisibility(View.VISIBLE);
			CheckBox cb = findViewById(R.id.selectAll);
			// The check box starts from the first filter only.
			cb.setChecked(filter[0].hasNoFilters());
			findViewById(R.id.selectAll).setOnClickListener(this);
		}

    	// Set label text on the map resolution menu
        Button label = (Button)findViewById(R.id.mapresolution);
        label.setText(MapZoom.getZoomLabel(UnitConverter.getDistUnit(), actualScaleOrder));
    }

	public static AirspaceSettings[] getFilter(AirspaceFilterDialog dlg) {
		return dlg.filter;
	}

	/**
	 * Apply changes to the original filters and call listener.
	 */
	public static void confirmFilters(AirspaceFilterDialog dlg) {
		// Turn on everything that is visible in the forced settings
		if (dlg.forcedBy != null)
			for (AirspaceSettings filte : dlg.filter) {
				// 9 controlled classes and 10 special-use types, matching the counts listed in
				// AirspaceColorsAdapter.
				for (int i = 0; i < 9; i++)
					if (dlg.forcedBy.zoneCont[i].isVisible)
						filte.zoneCont[i].isVisible = true;

				for (int i = 0; i < 10; i++)
					if (dlg.forcedBy.zodan[i].isVisible)
						filte.zodan[i].isVisible = true;

				if (dlg.forcedBy.tmz.isVisible)			filte.tmz.isVisible = true;
				if (dlg.forcedBy.rmz.isVisible)			filte.rmz.isVisible = true;
				if (dlg.forcedBy.park.isVisible)		filte.park.isVisible = true;
				if (dlg.forcedBy.para.isVisible)		filte.para.isVisible = true;
				if (dlg.forcedBy.golf.isVisible)		filte.golf.isVisible = true;
				if (dlg.forcedBy.ara.isVisible)			filte.ara.isVisible = true;
				if (dlg.forcedBy.glider.isVisible)		filte.glider.isVisible = true;
				if (dlg.forcedBy.notam.isVisible)		filte.notam.isVisible = true;
			}

		// Copy temporary definition to the real filter object
		AirspaceSettings[] tempFilter = dlg.filter;
		AirspaceSettings[] ownerFilter = dlg.ownerFilters;
		// Fresh copies are stored so later edits to dialog state cannot change the caller's
		// filters. Assumes the owner array is at least as long.
		for (int i = 0; i < tempFilter.length; i++)
			ownerFilter[i] = new AirspaceSettings(tempFilter[i]);

		// Notify listener and close dialog
		if (dlg.listener != null)
			dlg.listener.onAction();

		// Dismiss errors are swallowed so the listener result stands.
		try {
			dlg.dismiss();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Show dialog, hide system UI if required.
	 */
	@Override
	public final void show() {
		// The window is made non-focusable while shown so hiding system bars holds, then focus is
		// restored.
		if (hideUI) {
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
