/*
 * Builds the map-objects page of the screen customization pager. onCreateView inflates the layout
 * and attaches listeners to its seek bars, checkboxes, long-click dialogs and buttons, then
 * refreshControls fills every control from state held in the host ScreenCustomizePager. That state
 * is kept in activity arrays indexed by scaleOrder (navItemFilter, notamFilters, whatToShowRadar),
 * so the controls show only one scale at a time and must be refreshed when scaleOrder changes. The
 * static helpers take the fragment as an argument and open a NavItemDetailDialog for one object
 * type, handing it a callback that refreshes the page.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.LinearLayoutCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.NavItemDetailDialog;
import gps.ils.vor.glasscockpit.opengl.AircraftLabel;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import geo.NavItem;
import geo.NavItemFilter;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;

public class ObjectsCustomizeFragment extends BaseCustomizeFragment {
	/**
	 * Null until onCreateView runs; refreshControls checks for that, but the other instance
	 * methods dereference it directly and need the view to exist.
	 */
	private View root=null;

	public static void showTwptDialog(ObjectsCustomizeFragment fragment) {
		ScreenCustomizePager activity = (ScreenCustomizePager) fragment.requireActivity();
		// The int passed to the dialog is the same type code used in refreshControls (6 for
		// cbtwpt). The dialog edits the details of the current scale's filter only.
		Dialog dialog = new NavItemDetailDialog(activity, 6, activity.navItemFilter[activity.scaleOrder].twptDetails, activity.scaleOrder, new TwptRefresher(fragment, activity));
		// The dialog is not shown if the activity is already finishing.
		if (!activity.isFinishing()) dialog.show();
	}

	public static void showWptDialog(ObjectsCustomizeFragment fragment) {
		ScreenCustomizePager activity = (ScreenCustomizePager) fragment.requireActivity();
		Dialog dialog = new NavItemDetailDialog(activity, 5, activity.navItemFilter[activity.scaleOrder].wptDetails, activity.scaleOrder, new WptRefresher(fragment, activity));
		if (!activity.isFinishing()) dialog.show();
	}

	/**
	 * Stops at the first true flag; an empty array returns false.
	 */
	public static boolean anyTrue(boolean[] flags) {
		int i = 0;
		while (i < flags.length) {
			if (flags[i]) {
				return true;
			}
			i++;
		}
		return false;
	}

	/**
	 * Gives listener classes access to the inflated view; returns null before onCreateView.
	 */
	public static View getRoot(ObjectsCustomizeFragment fragment) {
		return fragment.root;
	}

	public static void showAptDialog(ObjectsCustomizeFragment fragment) {
		ScreenCustomizePager activity = (ScreenCustomizePager) fragment.requireActivity();
		Dialog dialog = new NavItemDetailDialog(activity, 8, activity.navItemFilter[activity.scaleOrder].aptDetails, activity.scaleOrder, new AptFilterUpdater(fragment, activity));
		if (!activity.isFinishing()) dialog.show();
	}

	public static void showRwyDialog(ObjectsCustomizeFragment fragment) {
		ScreenCustomizePager activity = (ScreenCustomizePager) fragment.requireActivity();
		Dialog dialog = new NavItemDetailDialog(activity, 7, activity.navItemFilter[activity.scaleOrder].rwyDetails, activity.scaleOrder, new RwyFilterCallback(fragment, activity));
		if (!activity.isFinishing()) dialog.show();
	}

	/**
	 * The runway-label box can be used only while cbrwy is checked. Unchecking runways also clears
	 * rwyLabel in the current scale's filter; when runways are checked, rwyLabel is left as it
	 * was.
	 */
	public final void updateRwyLabels() {
		ScreenCustomizePager activity = (ScreenCustomizePager) requireActivity();
		CheckBox cbrwy = root.findViewById(R.id.cbrwy);
		CheckBox rl = root.findViewById(R.id.rwyLabels);
		boolean selected = cbrwy.isChecked();
		rl.setEnabled(selected);
		if (!selected) {
			rl.setChecked(false);
			activity.navItemFilter[activity.scaleOrder].rwyLabel=false;
		}
	}

	/**
	 * i is 1-based: 1 gives Plane2, 2 Helicopter, 3 Airline. Any other value, such as 0 or 4,
	 * falls back to the first name.
	 */
	public final void setAircraftSymbolText(int i) {
		String[] symbolNames = new String[]{
				getString(R.string.arrays_aircraftSymbolArray_Plane2),
				getString(R.string.arrays_aircraftSymbolArray_Helicopter),
				getString(R.string.arrays_aircraftSymbolArray_Airline)};
		int index = i-1;
		if (index < 0 || index >= 3) {
			index=0;
		}
		Button aircraftSymbol = root.findViewById(R.id.aircraftSymbol);
		aircraftSymbol.setText(symbolNames[index]);
	}

	/**
	 * The action runs from LongClickActionListener, which also holds a reference to this fragment.
	 */
	public final void setLongClickAction(int btnResId, Runnable action) {
		root.findViewById(btnResId).setOnLongClickListener(new LongClickActionListener(this, action));
	}

	/**
	 * A type that NearbyObjects reports as not visible at this scale gets a disabled, unchecked
	 * box, even when its filter flag is true. The filter value itself is not changed.
	 */
	public final void setCheckBoxState(int cbResId, int navItemType, int scale, boolean enabled) {
		CheckBox cb = root.findViewById(cbResId);
		boolean isVisible = NearbyObjects.isTypeVisibleAtScale(navItemType, scale);
		cb.setEnabled(isVisible);
		cb.setChecked(isVisible && enabled);
	}

	/**
	 * The detail background appears only when cbNotam is checked and the current scale's NOTAM
	 * filter has a nonzero search mode. Any exception, including the IllegalStateException that
	 * requireActivity throws when the fragment is detached, is printed and ignored.
	 */
	public final void updateNotamBackground() {
		try {
			ScreenCustomizePager activity = (ScreenCustomizePager) requireActivity();
			LinearLayoutCompat layout = root.findViewById(R.id.linearLayoutNotam);
			if (((CheckBox) root.findViewById(R.id.cbNotam)).isChecked()) {
				if (activity.notamFilters[activity.scaleOrder].computeSearchMode() != 0) {
					layout.setBackgroundResource(R.drawable.checkbox_background_detail);
				} else {
					layout.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
				}
			} else {
				layout.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_screen_customize_objects, container, false);
		// root must be set here, because setupCheckBox and setLongClickAction below look their
		// views up through it.
		root=v;
		bindSeekBar(v,R.id.aircraftSize,R.id.aircraftSizeValue, new AircraftSizeListener(this));
		// This seek bar has no value label. Its progress is an offset from 5 mm, set up in
		// refreshControls.
		SeekBar vertOffset = root.findViewById(R.id.aircraftPos);
		vertOffset.setOnSeekBarChangeListener(new AircraftHeightSeekListener(this));
		bindSeekBar(root,R.id.iconSize,R.id.iconSizeValue, new IconSizeCallback(this));
		bindSeekBar(root,R.id.textSize,R.id.textSizeValue, new TextSizeChangeListener(this));
		// Each FixFlagCallback is wrapped in a CheckBoxClickListener together with its checkbox.
		setupCheckBox(R.id.cbils, new IlsFlagSetter(this));
		setupCheckBox(R.id.cbloc, new LocFlagSetter(this));
		setupCheckBox(R.id.cbvor, new VorFilterToggleListener(this));
		setupCheckBox(R.id.cbndb, new NdbToggleListener(this));
		setupCheckBox(R.id.cbfix, new FixChangeListener(this));
		setupCheckBox(R.id.cbOBST, new ObstacleFilterListener(this));
		setupCheckBox(R.id.cbMetar, new MetarFlagSetter(this));
		setupCheckBox(R.id.cbMB, new MarkerFlagSetter(this));
		setupCheckBox(R.id.cbIFR, new CustomizeIfrListener(this));
		setupCheckBox(R.id.cbVFR, new VfrSetter(this));
		setupCheckBox(R.id.cbNotSpecified, new FlightRulesListener(this));
		setupCheckBox(R.id.cbUserDefinded, new ForceUserDefinedCallback(this));
		setupCheckBox(R.id.rwyLabels, new RwyLabelCallback(this));
		((CheckBox) root.findViewById(R.id.cbapt)).setOnClickListener(new AptCheckListener(this));
		((CheckBox) root.findViewById(R.id.cbwpt)).setOnClickListener(new WptCheckListener(this));
		((CheckBox) root.findViewById(R.id.cbtwpt)).setOnClickListener(new TwptCheckListener(this));
		((CheckBox) root.findViewById(R.id.cbrwy)).setOnClickListener(new RwyCheckListener(this));
		((CheckBox) root.findViewById(R.id.cbNotam)).setOnClickListener(new NotamCheckListener(this));
		// Long clicks open the detail dialog for the airport, waypoint, terminal waypoint and
		// runway types, and the NOTAM filter.
		setLongClickAction(R.id.cbapt, new AptDialogRunnable(this));
		setLongClickAction(R.id.cbwpt, new WptDialogRunnable(this));
		setLongClickAction(R.id.cbtwpt, new TwptDialogRunnable(this));
		setLongClickAction(R.id.cbrwy, new RwyDialogRunnable(this));
		setLongClickAction(R.id.cbNotam, new NotamFilterRunnable(this));
		((EditText) root.findViewById(R.id.forceText)).addTextChangedListener(new NavItemFilterWatcher(this));
		root.findViewById(R.id.mapresolution).setOnClickListener(new ResolutionClickListener(this));
		root.findViewById(R.id.mapResolutionPlus).setOnClickListener(new ScaleDecreaseClickListener(this));
		// The minus button gets MapResolutionPlusListener, which moves scaleOrder up by one.
		root.findViewById(R.id.mapResolutionMinus).setOnClickListener(new MapResolutionPlusListener(this));
		root.findViewById(R.id.radarAircraftLabel).setOnClickListener(new RadarLabelDialogListener(this));
		root.findViewById(R.id.aircraftSymbol).setOnClickListener(new AircraftSymbolClickListener(this));
		root.findViewById(R.id.textBackground).setOnClickListener(new TextBackgroundClickListener(this));
		// Runs after every listener is attached; root is non-null here, so the refresh always
		// proceeds.
		refreshControls();
		return root;
	}

	/**
	 * true shows the Outline label, false the Rectangle label.
	 */
	public final void setTextBackgroundLabel(boolean mapObjectLabelOutlined) {
		((Button) root.findViewById(R.id.textBackground)).setText(mapObjectLabelOutlined ? R.string.screen_Outline : R.string.screen_Rectangle);
	}

	@Override
	public final void refreshControls() {
		// Does nothing until onCreateView has set root.
		if (root == null) return;
		ScreenCustomizePager activity = (ScreenCustomizePager) requireActivity();
		int scaleOrder = activity.scaleOrder;
		NavItemFilter filters = activity.navItemFilter[scaleOrder];
		setupPercentSeekBar(root, R.id.iconSize, R.id.iconSizeValue, activity.iconSize);
		setupPercentSeekBar(root, R.id.textSize, R.id.textSizeValue, activity.textSize);
		setupPercentSeekBar(root, R.id.aircraftSize, R.id.aircraftSizeValue, activity.aircraftSize);
		// aircraft offset is kept between 5 and 35 mm; the seek bar shows it relative to 5
		int offsetMm = (int) (activity.aircraftHeightMm + 0.5f);
		// For example, 12.6 rounds to 13 and gives progress 8; 40.2 becomes 40 and is clamped to
		// 35 (progress 30); 3 is clamped to 5 (progress 0).
		if (offsetMm < 5) offsetMm = 5;
		if (offsetMm > 35) offsetMm = 35;
		SeekBar sb = root.findViewById(R.id.aircraftPos);
		// A max of 30 equals 35 - 5, so the bar covers the whole clamped range.
		sb.setMax(30);
		sb.setProgress(offsetMm - 5);
		setAircraftSymbolText(activity.aircraftSymbol);
		setTextBackgroundLabel(activity.mapObjectLabelOutlined);
		((Button) root.findViewById(R.id.mapresolution)).setText(MapZoom.getZoomLabel(NavigationState.getDistUnit(), scaleOrder));
		// second argument is the nav item type code
		setCheckBoxState(R.id.cbils, 0, scaleOrder, filters.ils);
		setCheckBoxState(R.id.cbloc, 3, scaleOrder, filters.loc);
		setCheckBoxState(R.id.cbrwy, 7, scaleOrder, filters.rwy);
		setCheckBoxState(R.id.cbvor, 1, scaleOrder, filters.vor);
		setCheckBoxState(R.id.cbndb, 4, scaleOrder, filters.ndb);
		setCheckBoxState(R.id.cbapt, 8, scaleOrder, filters.apt);
		setCheckBoxState(R.id.cbwpt, 5, scaleOrder, filters.wpt);
		setCheckBoxState(R.id.cbtwpt, 6, scaleOrder, filters.twpt);
		setCheckBoxState(R.id.cbfix, 2, scaleOrder, filters.fix);
		setCheckBoxState(R.id.cbOBST, 9, scaleOrder, filters.obst);
		setCheckBoxState(R.id.cbMB, 10, scaleOrder, filters.marker);
		// NOTAM uses type code 99, outside the 0 to 10 codes above.
		setCheckBoxState(R.id.cbNotam, 99, scaleOrder, filters.notam);
		((CheckBox) root.findViewById(R.id.cbMetar)).setChecked(filters.metar);
		// Re-reads the filter at the current scaleOrder to decide the detail backgrounds of the
		// four types that have detail dialogs.
		activity = (ScreenCustomizePager) requireActivity();
		NavItemFilter detailFilter = activity.navItemFilter[activity.scaleOrder];
		// The background depends on the checkbox state, so these calls must come after
		// setCheckBoxState.
		CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) root.findViewById(R.id.linearLayoutAPT), (CheckBox) root.findViewById(R.id.cbapt), detailFilter.aptDetails);
		CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) root.findViewById(R.id.linearLayoutWPT), (CheckBox) root.findViewById(R.id.cbwpt), detailFilter.wptDetails);
		CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) root.findViewById(R.id.linearLayoutTWPT), (CheckBox) root.findViewById(R.id.cbtwpt), detailFilter.twptDetails);
		CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) root.findViewById(R.id.linearLayoutRWY), (CheckBox) root.findViewById(R.id.cbrwy), detailFilter.rwyDetails);
		// Both calls read checkbox states set above. updateRwyLabels may clear rwyLabel before the
		// rwyLabels box is set from it, so that box shows unchecked whenever runways are
		// unchecked.
		updateNotamBackground();
		updateRwyLabels();
		((CheckBox) root.findViewById(R.id.cbUserDefinded)).setChecked(filters.forceUserDefined);
		((EditText) root.findViewById(R.id.forceText)).setText(filters.forceString);
		((CheckBox) root.findViewById(R.id.cbIFR)).setChecked(filters.ifr);
		((CheckBox) root.findViewById(R.id.cbVFR)).setChecked(filters.vfr);
		((CheckBox) root.findViewById(R.id.cbNotSpecified)).setChecked(filters.flightRulesNotSpec);
		((CheckBox) root.findViewById(R.id.cbNotSpecified)).setText(NavItem.NOT_SPECIFIED_STRING);
		((CheckBox) root.findViewById(R.id.rwyLabels)).setChecked(filters.rwyLabel);
		((Button) root.findViewById(R.id.radarAircraftLabel)).setText(AircraftLabel.labelText(activity, activity.whatToShowRadar[scaleOrder].label));
		// The NOTAM box is hidden but keeps its space when the source is not 1. Nothing in this
		// method makes it visible again.
		if (NotamEngine.getSource() != 1) root.findViewById(R.id.cbNotam).setVisibility(View.INVISIBLE);
	}

	/**
	 * The checkbox is found through root, so this must run after onCreateView has assigned it.
	 */
	public final void setupCheckBox(int id, FixFlagCallback callBack) {
		CheckBox cb = root.findViewById(id);
		cb.setOnClickListener(new CheckBoxClickListener(this,callBack,cb));
	}
}
