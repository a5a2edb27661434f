/*
 * Shows a dialog where the user picks which navigation item types a nearest-item search covers,
 * which database section it searches and a minimum runway length. The constructor loads a
 * NavItemFilter from default shared preferences under a caller-given prefix; onCreate copies that
 * filter into the widgets, and Search copies the widgets back, saves the filter under the same
 * prefix and hands it to the listener. The airport, runway, waypoint and twpt boxes each have a
 * detail array that a NavItemDetail sub-dialog edits; its OK callback re-derives the box's checked
 * state from that array. Back and cancel dismiss the dialog and report onCancel.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.ScreenCustomize;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

/**
 * Dialog to set values for "find nearest navaid"
 */
public class NearestDlg extends Dialog implements View.OnClickListener  {
	/**
	 * Key prefix passed to both loadFromPrefs and saveToPrefs, so each caller reads back only the
	 * settings it saved itself.
	 */
	private String prefsPrefix;
	/**
	 * Built in the constructor, so it is ready before onCreate reads it; onCreate, Search and the
	 * detail-dialog callbacks all work on this one instance.
	 */
	public NavItemFilter filter;

	/**
	 * Callback for the dialog's result: okOK gets the filter field itself after it has been saved,
	 * and onCancel fires on back or the cancel button.
	 */
	public interface OnDlgFinishListener {
		void okOK(NavItemFilter navItemFilter);
		void onCancel();
	}
	private OnDlgFinishListener listener;

	/**
	 * findName goes into filter.findString before the preferences are loaded; onCreate later uses
	 * whether it is empty to choose between the named-search and distance layouts.
	 */
	public NearestDlg(Context context, String _prefsPrefix, String findName, OnDlgFinishListener _listener)
	{
		super(context);
		filter = new NavItemFilter();
		prefsPrefix = _prefsPrefix;
		listener = _listener;
		filter.findString = findName;
		filter.loadFromPrefs(PreferenceManager.getDefaultSharedPreferences(getContext()), prefsPrefix);
		// Back presses reach finishDlg(false) through this registration and through onBackPressed,
		// so both paths report a cancel.
		Tools.registerOnBack(this, () -> finishDlg(false));
	}

	@Override
	public void onBackPressed() {
		finishDlg(false);
	}

	@Override
	public void onClick(View view) {
		// The four type boxes with detail arrays get their own handlers; the remaining type boxes
		// have no click listener and are only read in Search.
		switch (view.getId()) {
			case R.id.FindNearest:
				Search();
				break;
			case R.id.cancelButton:
				finishDlg(false);
				break;
			case R.id.selectAll:
				checkAll( true);
				break;
			case R.id.unselectAll:
				checkAll( false);
				break;
			case R.id.cbapt:
				onAptCheckBoxPressed();
				break;
			case R.id.cbrwy:
				onRwyCheckBoxPressed();
				break;
			case R.id.cbtwpt:
				onTwptCheckBoxPressed();
				break;
			case R.id.cbwpt:
				onWptCheckBoxPressed();
				break;
		}
	}
	/**
	 * For a click listener Android has already toggled the box, so isChecked is the new state: the
	 * detail dialog opens only when the box was just checked, not when it was cleared.
	 */
	public void onAptCheckBoxPressed() {
		ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutAPT), (CheckBox) findViewById(R.id.cbapt), filter.aptDetails);
		if ( ((CheckBox) findViewById(R.id.cbapt)).isChecked() ) openNavItemDetailApt();
	}
	public void onRwyCheckBoxPressed() {
		ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutRWY), (CheckBox) findViewById(R.id.cbrwy), filter.rwyDetails);
		if ( ((CheckBox) findViewById(R.id.cbrwy)).isChecked() ) openNavItemDetailRWY();
	}
	public void onTwptCheckBoxPressed() {
		ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutTWPT), (CheckBox)  findViewById(R.id.cbtwpt), filter.twptDetails);
		if ( ((CheckBox) findViewById(R.id.cbtwpt)).isChecked() ) openNavItemDetailTwpt();
	}
	public void onWptCheckBoxPressed() {
		ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutWPT), (CheckBox) findViewById(R.id.cbwpt), filter.wptDetails);
		if ( ((CheckBox) findViewById(R.id.cbwpt)).isChecked() ) openNavItemDetailWpt();
	}

	/**
	 * Reads the form values into the filter, saves them and passes them to the listener.
	 * Does nothing when no item type is selected.
	 */
	private void Search() {
		RadioGroup rgrp = findViewById(R.id.searchwhere);
		int checkedId = rgrp.getCheckedRadioButtonId();
		// The checked radio id maps to 0, 1 or 2; any other id, including the -1 returned when
		// none is checked, leaves 0.
		filter.databaseSection = 0;
		if ( checkedId == R.id.rbopenfoldersub ) filter.databaseSection = 1;
		else if ( checkedId == R.id.rbopenfolderwithoutsub ) filter.databaseSection = 2;
		CheckBox cb = (CheckBox) findViewById(R.id.cbfix);
		filter.fix = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbvor);
		filter.vor = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbloc);
		filter.loc = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbils);
		filter.ils = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbndb);
		filter.ndb = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbwpt);
		filter.wpt = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbtwpt);
		filter.twpt = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbrwy);
		filter.rwy = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbapt);
		filter.apt = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbOBST);
		filter.obst = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbMB);
		filter.marker = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbHP);
		filter.holdPat = cb.isChecked();
		// Checked only after every box has been read, so a rejected search has still overwritten
		// the flags in filter, though nothing is saved and the dialog stays open.
		if ( ! ( filter.fix || filter.vor || filter.loc || filter.ils || filter.ndb ||
				filter.wpt || filter.twpt || filter.rwy || filter.apt || filter.obst ||
				filter.holdPat ||  filter.marker  )) {
			// nothing selected
			return;
		}
		try
		{
			// An empty field and text Float.valueOf cannot parse (for example "abc") both store
			// -1E06F; otherwise the typed value is converted from the display unit to unit 0, the
			// reverse argument order of the prefill in onCreate.
			EditText et = findViewById(R.id.minRWYLength);
			String s = et.getText().toString().trim();
			if ( s.isEmpty() )
				filter.minRwyLength_ft = -1E06F;
			else
				filter.minRwyLength_ft = NavigationEngine.convertRwyDimension(Float.valueOf(s), NavigationEngine.getRwyLengthUnit(), 0);
		}catch(Exception e){
			filter.minRwyLength_ft = -1E06F;
		}
		// Saving happens before okOK, so the stored preferences already hold this search when the
		// listener runs.
		filter.saveToPrefs(PreferenceManager.getDefaultSharedPreferences(getContext()), prefsPrefix);
		listener.okOK(filter);
		// Only this path closes the dialog without calling onCancel.
		try {
			dismiss();
		}catch(Exception e) {}
	}
	/**
	 * setChecked does not fire the boxes' click listeners, so this opens no detail dialog and does
	 * not call setCheckBoxState for the four detail layouts.
	 */
	private void checkAll( boolean bln){
		CheckBox cb = (CheckBox) findViewById(R.id.cbfix);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbvor);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbloc);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbils);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbndb);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbwpt);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbtwpt);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbrwy);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbapt);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbOBST);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbMB);
		cb.setChecked(bln);
		cb = (CheckBox) findViewById(R.id.cbHP);
		cb.setChecked(bln);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	/**
	 * dismiss is called first so the dialog is gone before the listener runs; a false flag is what
	 * makes it a cancel.
	 */
	private void finishDlg( boolean finishOK) {
		try {
			dismiss();
		}catch(Exception e) {}
		if ( ! finishOK )
			listener.onCancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_nearest);
		RadioButton rb;
		// Values outside 0..2 fall to the default and select the same whole-database button as 0.
		switch (filter.databaseSection) {
			case 0:
				rb = (RadioButton) findViewById(R.id.rbwholedatabase);
				rb.setChecked(true);
				break;
			case 1:
				rb = (RadioButton) findViewById(R.id.rbopenfoldersub);
				rb.setChecked(true);
				break;
			case 2:
				rb = (RadioButton) findViewById(R.id.rbopenfolderwithoutsub);
				rb.setChecked(true);
				break;
			default:
				rb = (RadioButton) findViewById(R.id.rbwholedatabase);
				rb.setChecked(true);
				break;
		}
		// Boxes are only ever set to checked here; a false flag leaves whatever state the layout
		// gives them.
		if ( filter.fix){
			CheckBox cb = (CheckBox) findViewById(R.id.cbfix);
			cb.setChecked(true);
		}
		if ( filter.vor){
			CheckBox cb = (CheckBox) findViewById(R.id.cbvor);
			cb.setChecked(true);
		}
		if ( filter.loc){
			CheckBox cb = (CheckBox) findViewById(R.id.cbloc);
			cb.setChecked(true);
		}
		if ( filter.ils){
			CheckBox cb = (CheckBox) findViewById(R.id.cbils);
			cb.setChecked(true);
		}
		if ( filter.ndb){
			CheckBox cb = (CheckBox) findViewById(R.id.cbndb);
			cb.setChecked(true);
		}
		if ( filter.wpt){
			CheckBox cb = (CheckBox) findViewById(R.id.cbwpt);
			cb.setChecked(true);
		}
		if ( filter.twpt){
			CheckBox cb = (CheckBox) findViewById(R.id.cbtwpt);
			cb.setChecked(true);
		}
		if ( filter.rwy){
			CheckBox cb = (CheckBox) findViewById(R.id.cbrwy);
			cb.setChecked(true);
		}
		if ( filter.apt){
			CheckBox cb = (CheckBox) findViewById(R.id.cbapt);
			cb.setChecked(true);
		}
		if ( filter.obst){
			CheckBox cb = (CheckBox) findViewById(R.id.cbOBST);
			cb.setChecked(true);
		}
		if ( filter.marker){
			CheckBox cb = (CheckBox) findViewById(R.id.cbMB);
			cb.setChecked(true);
		}
		if ( filter.holdPat){
			CheckBox cb = (CheckBox) findViewById(R.id.cbHP);
			cb.setChecked(true);
		}
		// Run after the type boxes are set so each detail layout is refreshed against the box's
		// loaded state and its detail array.
		setCheckBoxStates();
		TextView tv = findViewById(R.id.additionalInfo);
		// A non-empty findString turns this into a named search: the heading shows the search
		// text, the distance line is made invisible but keeps its space, and the runway-length row
		// is removed from the layout with GONE.
		if ( ! filter.findString.isEmpty()) {
			tv = findViewById(R.id.headingInfo);
			tv.setText( getContext().getString(R.string.nearest_Search) + " " + filter.findString);
			tv = findViewById(R.id.additionalInfo);
			tv.setVisibility(View.INVISIBLE);
			findViewById(R.id.minRwyLengthLayout).setVisibility(View.GONE);
		}else {
			tv.setVisibility(View.VISIBLE);
			// maxDist_m is divided by 1000 and by the constant, converted, then rounded by adding
			// 0.5 and truncating; a converted 24.6 becomes 25 and 24.4 becomes 24.
			int md = (int)( 0.5f + NavigationEngine.convertDist(filter.maxDist_m / 1000d / 1.8516600131988525, 0) );
			tv.setText( getContext().getString(R.string.nearest_MaxDistance) + " " + md + " " + NavigationEngine.getDistUnitStr() );
			// The field is prefilled only when the active aircraft's length is positive; it is
			// converted from unit 0 to the display unit and shown with no decimals, for example
			// 799.6 becomes "800".
			float minRwyLen = AircraftItem.getActiveAircraftMinRwyLength(getContext());
			if ( minRwyLen > 0 ) {
				minRwyLen = NavigationEngine.convertRwyDimension(minRwyLen, 0, NavigationEngine.getRwyLengthUnit() );
				((EditText)findViewById(R.id.minRWYLength )).setText(String.format("%.0f", minRwyLen));
				((TextView)findViewById(R.id.minRWYLengthUnit )).setText( NavigationEngine.getRwyLengthUnitStr() );
			}
		}
		ImageButton butt = findViewById(R.id.FindNearest);
		butt.setOnClickListener(this);
		butt = findViewById(R.id.cancelButton);
		butt.setOnClickListener(this);

		// Only the four boxes with detail arrays get click listeners, which onClick routes to
		// their handlers.
		CheckBox cb = findViewById(R.id.cbapt);
		cb.setOnClickListener(this);

		cb = findViewById(R.id.cbrwy);
		cb.setOnClickListener(this);

		cb = findViewById(R.id.cbwpt);
		cb.setOnClickListener(this);

		cb = findViewById(R.id.cbtwpt);
		cb.setOnClickListener(this);

		cb = findViewById(R.id.cbtwpt);
		// Returning true consumes the long press so the box is not also toggled by a click; the
		// detail dialog opens whatever the box's current state.
		cb.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Tools.longTapAction(100, getContext());
				openNavItemDetailTwpt();
				return true;
			}
		});

		cb = findViewById(R.id.cbapt);
		cb.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Tools.longTapAction(100, getContext());
				openNavItemDetailApt();
				return true;
			}
		});

		cb = findViewById(R.id.cbwpt);
		cb.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Tools.longTapAction(100, getContext());
				openNavItemDetailWpt();
				return true;
			}
		});

		cb = findViewById(R.id.cbrwy);
		cb.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Tools.longTapAction(100, getContext());
				openNavItemDetailRWY();
				return true;
			}
		});

		butt = findViewById(R.id.selectAll);
		butt.setOnClickListener(this);

		butt = findViewById(R.id.unselectAll);
		butt.setOnClickListener(this);
	}

	/**
	 * The filter's own detail array is passed in, and okPressed re-reads filter.aptDetails
	 * afterwards, so the result depends on NavItemDetail having changed that same array.
	 */
	private void openNavItemDetailApt() {
		NavItemDetail og = new NavItemDetail(getContext(), 8, filter.aptDetails, 0, new NavItemDetail.OnOKListener() {
			@Override
			public void okPressed() {
				boolean aptChecked = false;
				// The box ends up checked when at least one entry is true: {false, true, false}
				// checks it, while an all-false or empty array clears it.
				for( int i = 0; i < filter.aptDetails.length; i++ ) {
					if (filter.aptDetails[i]) aptChecked = true;
				}
				// set filter checkbox model
				if (aptChecked) ((CheckBox) findViewById(R.id.cbapt)).setChecked(true);
				else ((CheckBox) findViewById(R.id.cbapt)).setChecked(false);
				// set check box state
				ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutAPT), (CheckBox) findViewById(R.id.cbapt)
						, filter.aptDetails);

			}
		});
		og.show();
	}

	private void openNavItemDetailRWY() {
		// Same flow as the airport dialog, using filter.rwyDetails and the runway box and layout.
		NavItemDetail og = new NavItemDetail(getContext(), 7, filter.rwyDetails, 0, new NavItemDetail.OnOKListener() {
			@Override
			public void okPressed() {
				boolean rwyChecked = false;
				for( int i = 0; i < filter.rwyDetails.length; i++ ) {
					if (filter.rwyDetails[i]) rwyChecked = true;
				}
				if (rwyChecked) ((CheckBox) findViewById(R.id.cbrwy)).setChecked(true);
				else ((CheckBox) findViewById(R.id.cbrwy)).setChecked(false);

				ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutRWY), (CheckBox) findViewById(R.id.cbrwy)
						, filter.rwyDetails);
			}
		});
		og.show();
	}

	private void openNavItemDetailWpt() {
		// Same flow as the airport dialog, using filter.wptDetails and the waypoint box and
		// layout.
		NavItemDetail og = new NavItemDetail(getContext(), 5, filter.wptDetails, 0, new NavItemDetail.OnOKListener() {
			@Override
			public void okPressed() {
				boolean wptChecked = false;
				for( int i = 0; i < filter.wptDetails.length; i++ ) {
					if (filter.wptDetails[i]) wptChecked = true;
				}
				if (wptChecked) ((CheckBox) findViewById(R.id.cbwpt)).setChecked(true); else
					((CheckBox) findViewById(R.id.cbwpt)).setChecked(false);

				ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutWPT), (CheckBox) findViewById(R.id.cbwpt)
						, filter.wptDetails);
			}
		});
		og.show();
	}

	private void openNavItemDetailTwpt() {
		// Same flow as the airport dialog, using filter.twptDetails and the twpt box and layout.
		NavItemDetail og = new NavItemDetail(getContext(), 6, filter.twptDetails, 0, new NavItemDetail.OnOKListener() {
			@Override
			public void okPressed() {
				boolean twptChecked = false;
				for( int i = 0; i < filter.twptDetails.length; i++ ) {
					if (filter.twptDetails[i]) twptChecked = true;
				}
				if (twptChecked) ((CheckBox) findViewById(R.id.cbtwpt)).setChecked(true); else
					((CheckBox) findViewById(R.id.cbtwpt)).setChecked(false);

				ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutTWPT),
						(CheckBox) findViewById(R.id.cbtwpt), filter.twptDetails);
			}
		});
		og.show();
	}

	/**
	 * Refreshes all four detail layouts at once; the per-box handlers and detail callbacks each
	 * refresh only their own layout.
	 */
	private void setCheckBoxStates(){
		ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutTWPT), (CheckBox) findViewById(R.id.cbtwpt), filter.twptDetails);
		ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutWPT), (CheckBox) findViewById(R.id.cbwpt), filter.wptDetails);
		ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutAPT), (CheckBox) findViewById(R.id.cbapt), filter.aptDetails);
		ScreenCustomize.setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutRWY), (CheckBox) findViewById(R.id.cbrwy), filter.rwyDetails);
	}
}
