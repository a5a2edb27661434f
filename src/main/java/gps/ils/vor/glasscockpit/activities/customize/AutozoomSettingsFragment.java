/*
 * Edits the map autozoom settings held in the hosting ScreenCustomizePager's AutoZoomSettings: an
 * on/off switch, a taxi zoom, a zoom for each of three distance rings, two editable ring distances
 * and a hysteresis percentage. onCreateView inflates the layout, attaches the listeners and then
 * calls refreshControls, which copies the settings into the controls. The listener classes write
 * user changes back into activity.autozoom and can call back into setButtonLabel and
 * updateDistanceLabels. While refreshControls writes text fields, settingUi is true and is
 * readable through isSettingUi, so text watchers can tell those programmatic writes from user
 * edits.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.opengl.AutoZoomSettings;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.tools.LogbookTracker;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public class AutozoomSettingsFragment extends BaseCustomizeFragment
{
	private static final boolean DIM_PARAMS_WHEN_OFF = false;
	/**
	 * Only the first two ring distances are typed in and get a RingTextWatcher; the third distance
	 * is derived from the last ring start and shown read-only.
	 */
	private static final int EDIT_RING_NUM = 2;

	private static final int[] DIST_IDS = new int[] { R.id.autozoomDist1, R.id.autozoomDist2 };
	private static final int[] UNIT_IDS = new int[] { R.id.autozoomDistUnit1, R.id.autozoomDistUnit2, R.id.autozoomDistUnit3 };
	private static final int[] ZOOM_IDS = new int[] { R.id.autozoomZoom1, R.id.autozoomZoom2, R.id.autozoomZoom3 };
	private static final int[] LABEL_IDS = new int[] { R.id.autozoomDistLabel1, R.id.autozoomDistLabel2, R.id.autozoomDistLabel3 };
	private static final int[] FROM_IDS = new int[] { R.id.autozoomDistFrom1, R.id.autozoomDistFrom2, R.id.autozoomDistFrom3 };

	private View root = null;
	private boolean settingUi = false;  // to prevent setting controls making callbacks

	public static int[] getZoomIds() {
		return ZOOM_IDS;
	}

	/**
	 * A negative ring picks the taxi zoom; 0 to 2 pick that ring's zoom.
	 */
	public static void showZoomDialog(AutozoomSettingsFragment owner, int buttonId, int ring) {
		// A negative ring reads zoomTaxi; any other value indexes settings.zoom, so a ring above 2
		// would fail with an index exception.
		ScreenCustomizePager activity = (ScreenCustomizePager)owner.requireActivity();
		AutoZoomSettings settings = activity.autozoom;
		int selectedItem;
		if (ring < 0)
			selectedItem = settings.zoomTaxi;
		else
			selectedItem = settings.zoom[ring];

		ContextMenuBuilder builder = new ContextMenuBuilder(activity);
		builder.setColumns(1, 1);
		builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
		builder.setRootTitleRes(R.string.OtherMenuHeaders_SelectResolution);

		builder.addItems(MapZoom.getZoomLabels(activity.autozoom.maxOrder));
		// Marks the entry whose id equals the current zoom; if no item matches, the exception is
		// swallowed and the list opens with nothing selected.
		try {
			MenuItem item = builder.findItemById(selectedItem);
			item.selected = true;
		} catch (Exception ignored) { }

		// The pick listener gets the ring and button id so it can store the value in the right
		// field and relabel the pressed button.
		ListDialog dialog = new ListDialog(activity, builder, -1, new ZoomValuePickListener(owner, ring, activity, buttonId),
				new ZoomPickDismissListener(owner), activity.hideUi);
		dialog.setDisplayMode(ListDialog.SHOW_ALWAYS);
		if (!activity.isFinishing())
			dialog.show();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in root because refreshControls, setButtonLabel and the label
		// updaters all look controls up through it.
		View v = root = inflater.inflate(R.layout.frag_screen_customize_autozoom,container, false);

		SwitchCompat sw = v.findViewById(R.id.autozoomSwitch);
		sw.setOnClickListener(new AutozoomEnabledListener(this));

		v.findViewById(R.id.autozoomZoomTaxi)
				.setOnClickListener(new AutozoomTaxiListener(this));
		for (int i=0; i<3; ++i) {
			v.findViewById(ZOOM_IDS[i])
			.setOnClickListener(new RingClickListener(this, i));
			
			if (i < EDIT_RING_NUM) {
				TextView e = v.findViewById(DIST_IDS[i]);
				e.addTextChangedListener(new RingTextWatcher(this, i));
			}
		}

		EditText ct = v.findViewById(R.id.autozoomHysteresis);
		AutozoomHysteresisWatcher listener = new AutozoomHysteresisWatcher(this);
		ct.addTextChangedListener(listener);

		// Runs after every listener is attached, which is why refreshControls has to raise
		// settingUi around its text writes.
		refreshControls();
		return v;
	}

	@Override
	public final void refreshControls() {
		// Before onCreateView there is no view to fill, so a call from the pager is ignored.
		if (root == null)
			return;
		ScreenCustomizePager activity = (ScreenCustomizePager)requireActivity();
		AutoZoomSettings settings = activity.autozoom;

		SwitchCompat sw = root.findViewById(R.id.autozoomSwitch);
		sw.setChecked(settings.enabled);

		double minSpeed = LogbookTracker.getMinSpeed();
		// Shows the logbook minimum speed in the user's speed unit, rounded to a whole number.
		int speed = (int)Math.round(NavigationState.convertToCurrentSpeed(minSpeed, 1));
		TextView tv = root.findViewById(R.id.autozoomInfo);
		tv.setText(getResources().getString(R.string.screen_AutozoomInfo, String.valueOf(speed), NavigationState.getSpeedUnitLabel()));

		setButtonLabel(R.id.autozoomZoomTaxi, settings.zoomTaxi);

		String unit = NavigationState.getCurrentDistUnitLabel();
		for (int i=0; i<3; ++i) {  // labels and unit name
			TextView t = root.findViewById(LABEL_IDS[i]);
			t.setText(getResources().getString(R.string.screen_AutozoomDistanceN, i+1));

			t = root.findViewById(UNIT_IDS[i]);
			t.setText(unit);
		}

		for (int i=0; i<3; ++i)  // set ring zoom
			setButtonLabel(ZOOM_IDS[i], settings.zoom[i]);

		settingUi = true;  // do not make changes managing callbacks of the following

		EditText et = root.findViewById(R.id.autozoomHysteresis);
		float v = settings.hysteresisPct;
		// Rounds to one decimal and drops a trailing ".0": 12.34 becomes 12.3 and shows "12.3",
		// while 15.0 shows "15".
		v = Math.round(v*10.0f) / 10.0f;
		et.setText((v == Math.floor(v)) ? String.valueOf((int)v) : String.valueOf(v));

		for (int i=0; i<2; ++i) {  // set ring distance
			et = root.findViewById(DIST_IDS[i]);
			// A ring without a distance shows an empty field instead of a number.
			if (settings.hasRing(i)) {
				v = NavigationState.convertToCurrentDistance(settings.dist_km[i], 1);
				v = Math.round(v*10.0f) / 10.0f;
				et.setText((v == Math.floor(v)) ? String.valueOf((int)v) : String.valueOf(v));
			} else
				et.setText("");
		}
		settingUi = false;

		// These run after settingUi is cleared; they only set labels and the derived third
		// distance, none of which has a text watcher.
		updateDistanceLabels();
		disableThirdDistance();
	}

	public final void setButtonLabel(int id, int zoom) {
		Button button = root.findViewById(id);
		button.setText(MapZoom.getZoomLabel(NavigationState.getDistUnit(), zoom));
	}

	/**
	 * Each ring's "from" label shows where the previous ring ends, and the third row shows ">"
	 * with the last ring end copied into the disabled third distance field.
	 */
	public final void updateDistanceLabels() {
		ScreenCustomizePager activity = (ScreenCustomizePager)requireActivity();
		AutoZoomSettings settings = activity.autozoom;
		// Distances are kept in km and converted only for display; a ring with no distance leaves
		// from unchanged, so the next row reuses the earlier start.
		float from = 0;
		for (int i=0; i<3; ++i) {
			boolean outermost = (i == 2);

			TextView t = root.findViewById(FROM_IDS[i]);
			if (outermost)
				t.setText(">");
			else {
				// Scaling by 10 before rounding keeps one decimal: 5.26 in the current unit gives
				// 52.6, rounds to 53 and shows "5.3 –".
				float v = 10.0f * NavigationState.convertToCurrentDistance(from, 1);
				v = Math.round(v) / 10.0f;
				String s = (v == Math.floor(v)) ? String.valueOf((int)v) : String.valueOf(v);
				s += " \u2013";
				t.setText(s);
			}

			if (outermost) {
				EditText et = root.findViewById(R.id.autozoomDist3);
				float v = 10.0f * NavigationState.convertToCurrentDistance(from, 1);
				v = Math.round(v) / 10.0f;
				String s = (v == Math.floor(v)) ? String.valueOf((int)v) : String.valueOf(v);
				et.setText(s);
			}

			// Only the first two rings can move the start point. With dist_km {5, 20} the rows
			// read "0 –", "5 –" and ">" in km, and the third field shows 20.
			if (!outermost)
				if (settings.hasRing(i))
					from = settings.dist_km[i];
		}
	}

	/**
	 * The third distance is only ever written by updateDistanceLabels, so the field is kept
	 * non-editable.
	 */
	public final void disableThirdDistance() {
		EditText d = root.findViewById(R.id.autozoomDist3);
		d.setEnabled(false);
	}

	/**
	 * Subclasses implement only afterTextChanged; the other two callbacks are final no-ops.
	 */
	public static abstract class NoOpTextWatcher implements TextWatcher
	{
		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	}

	public static boolean isSettingUi(AutozoomSettingsFragment fragment) {
		return fragment.settingUi;
	}
}
