/*
 * Lets the user edit, for each map scale order, which airspace categories and control-zone classes
 * are shown. The constructor copies the caller's array of per-order filters into a working copy,
 * and the checkboxes always show the working copy's entry for mScaleOrder. Each change of order
 * first writes the checkboxes back into the entry being left (Save) and then loads the new one
 * (Fill). Only OK writes the working copy back into the caller's array and notifies the listener.
 * Cancel just dismisses, so the caller's filters stay as they were.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

public class AirspaceFilterDlg extends Dialog  implements View.OnClickListener{
	/**
	 * Called after the edited filters have been copied into the caller's array and before the
	 * dialog is dismissed.
	 */
	public interface onOKPressedListener
	{
		void okPressed();
	}
	
	/**
	 * The caller's array; its slots are replaced only in OKPressed.
	 */
	private AirspaceToShowResolution []mOwnerFilter = null;
	/**
	 * Index into both filter arrays of the entry now on screen; the Plus button moves to lower
	 * values.
	 */
	private int mScaleOrder = 0; 
	/**
	 * Highest order the Minus button steps to, and the count handed to the resolution list.
	 */
	private int mMaxOrder = 1000;
	/**
	 * Working copy edited through the checkboxes; it holds its own objects, so unconfirmed edits
	 * never reach the caller.
	 */
	private AirspaceToShowResolution []mFilter;
	private onOKPressedListener mListener;
	private boolean mHideUI = false;
	
	public 		AirspaceFilterDlg(Context context, 
									AirspaceToShowResolution []filter, int scaleOrder, int maxOrder,
									onOKPressedListener listener, boolean hideUI)
	{
		super(context);
		mOwnerFilter = filter;
		mScaleOrder = scaleOrder;
		mMaxOrder = maxOrder;
		mListener = listener; 
		mHideUI = hideUI;
		// Sized like the caller's array so every order has its own entry; CopyFilter then fills it
		// with fresh copies.
		mFilter = new AirspaceToShowResolution[mOwnerFilter.length];
		CopyFilter(mOwnerFilter, mFilter);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.airspace_filter);
		((ImageButton)findViewById(R.id.cancelButton)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.okButton)).setOnClickListener(this);
		((Button)findViewById(R.id.mapresolution)).setOnClickListener(this);
		((Button)findViewById(R.id.mapResolutionPlus)).setOnClickListener(this);
		((Button)findViewById(R.id.mapResolutionMinus)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.showZoneControlle)).setOnClickListener(this);
		// Runs after setContentView because Fill looks up the checkboxes in the inflated layout.
		Fill(mScaleOrder);
	}
	@Override
	public void show()
	{
		if (mHideUI)
		{
			// The window is made non-focusable while it is shown and the system bars are hidden on
			// its decor view, then made focusable again so the dialog can take touches and keys.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
	@Override
	public void onClick(View v)
	{
		// The resolution button is tested outside the cancel/else chain; a view matches only one
		// id, so each click still runs at most one action.
		if (v == ((Button)findViewById(R.id.mapresolution)))
			ChangeResolutionPressed();
		if (v == ((ImageButton)findViewById(R.id.cancelButton)))
		{
            // Nothing copies mFilter back here, so the edits are dropped; exceptions from dismiss
            // are ignored.
            try{dismiss();}catch (Exception ee){}
		}
		else 
		{
			if (v == ((ImageButton)findViewById(R.id.okButton)))
				OKPressed();
			if (v == ((Button)findViewById(R.id.mapResolutionPlus)))
				MapResolutionPlus();
			if (v == ((Button)findViewById(R.id.mapResolutionMinus)))
				MapResolutionMinus();
			if (v == ((CheckBox)findViewById(R.id.showZoneControlle)))
				EnableZoneControlle();
		}
	}
	private void ChangeResolutionPressed()
	{
		CustomMenu cm = new CustomMenu(getContext());
		cm.setColumnNum(1,1);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
		// Builds one menu item per resolution up to mMaxOrder and marks the current order's item
		// as selected. If that lookup fails, only the mark is skipped.
		cm.setItems(MapScale.GetResolutionStrings(mMaxOrder));
		try{cm.findItem(mScaleOrder).setSelected(true);}catch (Exception ee){}
		CustomMenuDlg dlg = new CustomMenuDlg(getContext(),cm,-1,
				new CustomMenuDlg.OnMenuItemClickListener() 
				{
					@Override
					public void menuItemPressed(int id, int pos)
					{
						// The pressed item's id becomes the new order. mScaleOrder still holds the
						// order on screen, so its checkbox states are saved before the switch.
						NewMapOrder(id, mScaleOrder);
					}
				},
				new CustomMenuDlg.OnDetachedFromWindow()
				{
					@Override
					public void detachedFromWindow()
					{
						// Nothing
					}
				},mHideUI);
		dlg.setTitleBarVisibility(1);
		dlg.show();
	}
	/**
	 * Save must use the order still on screen, because calling Fill first would overwrite the
	 * checkboxes and lose the edits for oldOrder. Example: with order 3 on screen, Plus calls
	 * NewMapOrder(2, 3), which saves entry 3 and then shows entry 2.
	 */
	public void NewMapOrder(int newOrder, int oldOrder)
	{
		Save(oldOrder);
		mScaleOrder = newOrder;
		Fill(mScaleOrder);
	}
	public void MapResolutionPlus()
	{
		// Plus steps to a lower order and stops at 0.
		if (mScaleOrder > 0)
			NewMapOrder(mScaleOrder - 1, mScaleOrder);
	}
	public void MapResolutionMinus()
	{
		// Minus steps to a higher order and stops at mMaxOrder.
		if (mScaleOrder < mMaxOrder)
			NewMapOrder(mScaleOrder + 1, mScaleOrder);
	}
	private void OKPressed()
	{
		// The screen state is saved first, so the edits to the current order are part of the copy
		// back.
		Save(mScaleOrder);
		// Puts fresh objects into the caller's slots, so the caller sees the change through the
		// array it passed in.
		CopyFilter(mFilter, mOwnerFilter);
		if (mListener != null)
			mListener.okPressed();
        try{dismiss();}catch (Exception ee){}
	}
	private void EnableZoneControlle()
	{
		// The per-class checkboxes can be edited only while the master control-zone box is
		// checked; their checked values are kept either way.
		boolean enable = ((CheckBox)findViewById(R.id.showZoneControlle)).isChecked();
		((CheckBox)findViewById(R.id.showZoneControlleA)).setEnabled(enable);
		((CheckBox)findViewById(R.id.showZoneControlleB)).setEnabled(enable);
		((CheckBox)findViewById(R.id.showZoneControlleC)).setEnabled(enable);
		((CheckBox)findViewById(R.id.showZoneControlleD)).setEnabled(enable);
		((CheckBox)findViewById(R.id.showZoneControlleE)).setEnabled(enable);
		((CheckBox)findViewById(R.id.showZoneControlleF)).setEnabled(enable);
		((CheckBox)findViewById(R.id.showZoneControlleG)).setEnabled(enable);
		((CheckBox)findViewById(R.id.showZoneControlleATZ)).setEnabled(enable);
	}
	/**
	 * Class slot 0 has no checkbox and is neither shown nor saved here, so its value passes
	 * through unchanged.
	 */
	private void Fill(int order)
	{
		Button bt = (Button)findViewById(R.id.mapresolution);
		bt.setText(CustomizeScreen.GetScaleName(getContext(),order));
		
		((CheckBox)findViewById(R.id.showUndefined)).setChecked(mFilter[order].mUndefined);
		((CheckBox)findViewById(R.id.showSpecialUse)).setChecked(mFilter[order].mZodan);
		((CheckBox)findViewById(R.id.showTrafficPatterns)).setChecked(mFilter[order].mPattern);
		((CheckBox)findViewById(R.id.showTMZ)).setChecked(mFilter[order].mTMZ);
		((CheckBox)findViewById(R.id.showRMZ)).setChecked(mFilter[order].mRMZ);
		((CheckBox)findViewById(R.id.showPark)).setChecked(mFilter[order].mPark);
		((CheckBox)findViewById(R.id.showFIR)).setChecked(mFilter[order].mFIR);
		((CheckBox)findViewById(R.id.showPara)).setChecked(mFilter[order].mPara);
		((CheckBox)findViewById(R.id.showGolf)).setChecked(mFilter[order].mGolf);
		((CheckBox)findViewById(R.id.showARA)).setChecked(mFilter[order].mARA);
		((CheckBox)findViewById(R.id.showZoneControlle)).setChecked(mFilter[order].mZoneControlle);
		((CheckBox)findViewById(R.id.showZoneControlleA)).setChecked(mFilter[order].mZoneControlleTypes[1]);
		((CheckBox)findViewById(R.id.showZoneControlleB)).setChecked(mFilter[order].mZoneControlleTypes[2]);
		((CheckBox)findViewById(R.id.showZoneControlleC)).setChecked(mFilter[order].mZoneControlleTypes[3]);
		((CheckBox)findViewById(R.id.showZoneControlleD)).setChecked(mFilter[order].mZoneControlleTypes[4]);
		((CheckBox)findViewById(R.id.showZoneControlleE)).setChecked(mFilter[order].mZoneControlleTypes[5]);
		((CheckBox)findViewById(R.id.showZoneControlleF)).setChecked(mFilter[order].mZoneControlleTypes[6]);
		((CheckBox)findViewById(R.id.showZoneControlleG)).setChecked(mFilter[order].mZoneControlleTypes[7]);
		((CheckBox)findViewById(R.id.showZoneControlleATZ)).setChecked(mFilter[order].mZoneControlleTypes[8]);
		
		// Brings the enabled state of the class boxes in line with the master value just loaded.
		EnableZoneControlle();
	}
	/**
	 * Mirror of Fill: it reads the same checkboxes into the same fields, with classes 1 to 8 only.
	 */
	private void Save(int order)
	{
		mFilter[order].mUndefined = ((CheckBox)findViewById(R.id.showUndefined)).isChecked();
		mFilter[order].mZodan = ((CheckBox)findViewById(R.id.showSpecialUse)).isChecked();
		mFilter[order].mPattern = ((CheckBox)findViewById(R.id.showTrafficPatterns)).isChecked();
		mFilter[order].mTMZ = ((CheckBox)findViewById(R.id.showTMZ)).isChecked();
		mFilter[order].mRMZ = ((CheckBox)findViewById(R.id.showRMZ)).isChecked();
		mFilter[order].mPark = ((CheckBox)findViewById(R.id.showPark)).isChecked();
		mFilter[order].mFIR = ((CheckBox)findViewById(R.id.showFIR)).isChecked();
		mFilter[order].mPara = ((CheckBox)findViewById(R.id.showPara)).isChecked();
		mFilter[order].mGolf = ((CheckBox)findViewById(R.id.showGolf)).isChecked();
		mFilter[order].mARA = ((CheckBox)findViewById(R.id.showARA)).isChecked();
		mFilter[order].mZoneControlle = ((CheckBox)findViewById(R.id.showZoneControlle)).isChecked();
		mFilter[order].mZoneControlleTypes[1] = ((CheckBox)findViewById(R.id.showZoneControlleA)).isChecked();
		mFilter[order].mZoneControlleTypes[2] = ((CheckBox)findViewById(R.id.showZoneControlleB)).isChecked();
		mFilter[order].mZoneControlleTypes[3] = ((CheckBox)findViewById(R.id.showZoneControlleC)).isChecked();
		mFilter[order].mZoneControlleTypes[4] = ((CheckBox)findViewById(R.id.showZoneControlleD)).isChecked();
		mFilter[order].mZoneControlleTypes[5] = ((CheckBox)findViewById(R.id.showZoneControlleE)).isChecked();
		mFilter[order].mZoneControlleTypes[6] = ((CheckBox)findViewById(R.id.showZoneControlleF)).isChecked();
		mFilter[order].mZoneControlleTypes[7] = ((CheckBox)findViewById(R.id.showZoneControlleG)).isChecked();
		mFilter[order].mZoneControlleTypes[8] = ((CheckBox)findViewById(R.id.showZoneControlleATZ)).isChecked();
	}
	/**
	 * Each entry is copied with the copy constructor, so src and dest never share objects; dest
	 * must be at least as long as src.
	 */
	private void CopyFilter(AirspaceToShowResolution []src, AirspaceToShowResolution []dest)
	{
		int num = src.length;
		for (int i = 0; i < num; i++)
			dest[i] =  new AirspaceToShowResolution(src[i]);
	}
}
