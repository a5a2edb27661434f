/*
 * Lets the user edit the display filter of an FAA NOTAM list or map and hands it back as JSON.
 * onCreate reads a NotamSearchSettings JSON from the intent, applyFilter pushes it into the views,
 * and buildFilter reads the views back, checking time order and ICAO/FIR code lists.
 * returnFilterResult then puts back the caller's download query, stores the result as the last
 * used filter and finishes with RESULT_OK. The from/to range lives in displayTime, where 0 marks
 * an open end. Altitude limits use -100000 and 1000000 as "no limit" markers.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceManager;

import base.BaseActivity;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.DateTimeDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.tools.StringUtils;

import java.util.ArrayList;
import java.util.TimeZone;

public class NotamFaaListFilterActivity extends BaseActivity {
	public static final String FILTER_KEY = "NotamFaaListFilterActivity.filterKey";	// saved NotamSearchSettings as json
	/**
	 * Only the presence of this extra is checked, never its value; it also decides whether the
	 * applyToAll checkbox is shown.
	 */
	public static final String IS_FOR_MAP_KEY = "NotamFaaListFilterActivity.isForMap";
	/**
	 * Used both as a default SharedPreferences key for the applyToAll checkbox and as the name of
	 * that checkbox's state.
	 */
	public static final String APPLY_TO_ALL_ZOOMS_KEY = "NotamFaaListFilterActivity.applyToAllZooms";

	/**
	 * Nothing here sets this to true, so onCreate always greys out the location, ICAO and radius
	 * controls. The download query is not editable here in any case, because returnFilterResult
	 * puts the caller's query back.
	 */
	private boolean enableEdit = false;
	/**
	 * Result of ActivityHelper.setupActivity; passed to every dialog this activity opens.
	 */
	private boolean hideUi = true;

	private AppCompatButton fromSetButton, toSetButton;
	private AppCompatTextView radiusLabel = null;
	private TextView stripLabel = null;
	private boolean isForMap = false;

	/**
	 * Maximum seek bar progress; buildFilter adds 10, so the radius spans 10..100 nm.
	 */
	private int SEEK_BAR_RADIUS_RANGE = 90;
	/**
	 * Maximum strip seek bar progress; applyFilter sets progress to the clamped width minus 10.
	 */
	private int SEEK_BAR_STRIP_RANGE = 30;

	private TimeZone timeZone = TimeZone.getTimeZone("GMT");
	private int pickerThemeResId = 2;
	/**
	 * Parsed from the FILTER_KEY extra. Its downloadQuery is reused in the result, so it must be
	 * set before applyFilter or returnFilterResult run.
	 */
	private NotamSearchSettings originalFilter = null;
	/**
	 * Chooses whether times are shown and picked in UTC or local time; it is loaded from and saved
	 * to TimeDisplayPrefs.
	 */
	private boolean isUTC = true;
	private TimeZone utcTimeZone = TimeZone.getTimeZone("GMT"), ltTimeZone = TimeZone.getDefault();
	/**
	 * Working copy of the from/to display range in milliseconds; a value of 0 (or below for
	 * display) means that end is open.
	 */
	private TimeRange displayTime = new TimeRange(0, 0);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupActivity inflates the layout and reports whether system UI is hidden, which the
		// dialogs reproduce.
		hideUi = ActivityHelper.setupActivity(this.getClass().getName(), this, R.layout.activity_notam_faa_list_filter, R.id.mainLayout, true);

		SharedPreferences publicPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		isUTC = TimeDisplayPrefs.loadUtcSetting(publicPrefs);

		// SCREEN_ORIENTATION_BEHIND follows the orientation of the activity below this one in the
		// stack.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_BEHIND);

		Intent intent = getIntent();
		// This local is true whenever the extra exists, whatever its value. The field of the same
		// name is set further down, before the first applyFilter, once the query type is known.
		boolean isForMap = intent.hasExtra(IS_FOR_MAP_KEY);

		// The intent is expected to carry FILTER_KEY: later steps read
		// originalFilter.downloadQuery without a null check.
		originalFilter = null;
		if (intent.hasExtra(FILTER_KEY)) {
			Bundle extras = intent.getExtras();
			String filterJson = extras.getString(NotamFaaListFilterActivity.FILTER_KEY);
			originalFilter = NotamSearchSettings.fromJson(filterJson);
			// Bad JSON ends the activity before any view is set up, so no later step runs on a
			// null filter.
			if (originalFilter == null) {
				InfoDialogManager.showToastResource(this, R.string.error_Internal, Toast.LENGTH_SHORT);
				finish();
				return;
			}

			// In map mode cancelled NOTAMs are always excluded. The matching checkbox is disabled
			// further down, so the user cannot turn this back on.
			if (isForMap)
				originalFilter.notamFilter.typeCancelled = false;
		}

		((TitleBarView)findViewById(R.id.titleBar)).setListener(new FilterListenerAdapter(this));
		// Greys out the location and query controls so they only show the incoming query.
		if (!enableEdit) {
			setEditDisabled(R.id.icaoCodes);
			setEditDisabled(R.id.latitude);
			setEditDisabled(R.id.longitude);
			findViewById(R.id.radius).setEnabled(false);
			findViewById(R.id.routeStripWidth).setEnabled(false);

			setLabelDisabled(R.id.radiusLabel);
			setLabelDisabled(R.id.radiusName);
			setLabelDisabled(R.id.routeStripWidthName);
			setLabelDisabled(R.id.routeStripWidthLabel);

			setLabelDisabled(R.id.rectDescription);
			((TextView)findViewById(R.id.latitudeLabel)).setTextColor(getResources().getColor(R.color.textview_text_disabled_light));
			((TextView)findViewById(R.id.longitudeLabel)).setTextColor(getResources().getColor(R.color.textview_text_disabled_light));
		}

		// MGRS keeps the whole coordinate in the latitude field, so the longitude row is hidden
		// and the label takes the format name.
		if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit)) {
			findViewById(R.id.longitudeRow).setVisibility(View.GONE);
			TextView v = (TextView)findViewById(R.id.latitudeLabel);
			v.setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true));
		}

		radiusLabel = (AppCompatTextView)findViewById(R.id.radiusLabel);
		((SeekBar)findViewById(R.id.radius)).setMax(SEEK_BAR_RADIUS_RANGE);

		stripLabel = (TextView)findViewById(R.id.routeStripWidthLabel);
		((SeekBar)findViewById(R.id.routeStripWidth)).setMax(SEEK_BAR_STRIP_RANGE);

		fromSetButton = (AppCompatButton)findViewById(R.id.fromSetButton);
		fromSetButton.setOnLongClickListener(new FilterLongClickListener(this));
		fromSetButton.setOnClickListener(new FilterClickListener(this));
		toSetButton = (AppCompatButton)findViewById(R.id.toSetButton);
		toSetButton.setOnLongClickListener(new FilterResetLongClickListener(this));
		toSetButton.setOnClickListener(new FilterToTimeClickListener(this));

		// add ':' after FIR label
		AppCompatTextView szFirLabel = (AppCompatTextView)findViewById(R.id.firLabel);
		String szFirText = szFirLabel.getText().toString();
		if (!szFirText.endsWith(":"))
			szFirLabel.setText(szFirText + ":");

		findViewById(R.id.aboveButton).setOnLongClickListener(new FilterAboveLongClickListener(this));
		findViewById(R.id.underButton).setOnLongClickListener(new FilterUnderLongClickListener(this));

		// Sets the UTC/LT labels before applyFilter formats the time buttons in the same zone.
		updateUnitLabels();

		// Must be set before applyFilter, which clears the FIR codes when in map mode. A SQUARE
		// query counts as map mode even without the extra.
		this.isForMap = isForMap || originalFilter.downloadQuery.type == NotamQuery.SQUARE;
		applyFilter(originalFilter, false);

		// Map mode and SQUARE queries hide all location-specific sections, so only the content
		// filters stay editable.
		if (isForMap || originalFilter.downloadQuery.type == NotamQuery.SQUARE) {
			this.isForMap = true;
			// disable rect, ICAO, radius, FIR
			findViewById(R.id.rectLayout).setVisibility(View.GONE);
			findViewById(R.id.icaoLayout).setVisibility(View.GONE);
			findViewById(R.id.radiusLayout).setVisibility(View.GONE);
			findViewById(R.id.firLayout).setVisibility(View.GONE);
			// The validity-day section is hidden only when the caller passed IS_FOR_MAP_KEY, not
			// for a plain SQUARE query.
			if (isForMap) {
				findViewById(R.id.dayLayout).setVisibility(View.GONE);
			}
			TextView infoText = (AppCompatTextView)findViewById(R.id.infoText);
			if (infoText != null)
				infoText.setVisibility(View.GONE);
			findViewById(R.id.canceledCheckBox).setEnabled(false);
		} else
			findViewById(R.id.applyToAll).setVisibility(View.GONE);

		// The checkbox restores its last saved state and defaults to checked when nothing is
		// stored.
		if (isForMap)
			((CheckBox)findViewById(R.id.applyToAll)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(APPLY_TO_ALL_ZOOMS_KEY, true));
		else
			findViewById(R.id.applyToAll).setVisibility(View.GONE);

		// Back handling goes through the dispatcher callback, tied to this activity's lifecycle.
		getOnBackPressedDispatcher().addCallback(this, new FilterBackPressCallback(this));
	}

	/**
	 * The static check stops a second picker from opening on a double tap. The picker starts from
	 * the current from time in the chosen zone.
	 */
	public static void showFromPicker(NotamFaaListFilterActivity activity) {
		if (DateTimeDialog.isDialogOpened())
			return;

		DateTimeDialog dialog = new DateTimeDialog(activity, R.string.NotamList_From, activity.displayTime.from, activity.isUTC, true, activity.hideUi, new FilterFromDateListener(activity));
		dialog.show();
	}

	/**
	 * Opens the altitude type chooser for the upper limit row.
	 */
	public void onAboveButtonPressed(View view) {
		showAltTypeDialog(R.id.aboveUnit, R.id.aboveButton, R.id.aboveEdit);
	}

	public final void setEditDisabled(int resId) {
		AppCompatEditText edit = (AppCompatEditText)findViewById(resId);
		edit.setEnabled(false);
		edit.setTextColor(getResources().getColor(R.color.textview_text_disabled_light));
	}

	public final void setLabelDisabled(int resId) {
		((AppCompatTextView)findViewById(resId)).setTextColor(getResources().getColor(R.color.textview_text_disabled_light));
	}

	/**
	 * Any time of 0 or below clears the button, so an open end shows as blank.
	 */
	public final void updateTimeButton(AppCompatButton button, long timeMs) {
		if (timeMs <= 0) {
			button.setText("");
			return;
		}

		String szTime = AppUtils.formatDateTimeHourMinute(timeMs, isUTC ? utcTimeZone : ltTimeZone);
		button.setText(szTime);
	}

	public final void updateTimeButtons() {
		updateTimeButton(fromSetButton, displayTime.from);
		updateTimeButton(toSetButton, displayTime.to);
	}

	/**
	 * Turns the button text into a type: "MSL"=1, "FL"=2, "AGL"=3, anything else 0. Type 0, or
	 * text that does not parse, gives defaultAlt. MSL and AGL are converted from the display unit
	 * to unit 0 for storage, while FL stays as typed. Example: "FL" with " 95 " gives type 2 and
	 * alt 95.
	 */
	public final AltitudeLimit readAltitude(int buttonResId, float defaultAlt, int editResId) {
		AppCompatButton button = (AppCompatButton)findViewById(buttonResId);
		AppCompatEditText edit = (AppCompatEditText)findViewById(editResId);
		AltitudeLimit limit = new AltitudeLimit(-100000, 0);
		String szName = button.getText().toString();
		int altType = 0;
		if (szName.equalsIgnoreCase("MSL"))
			altType = 1;
		else if (szName.equalsIgnoreCase("FL"))
			altType = 2;
		else if (szName.equalsIgnoreCase("AGL"))
			altType = 3;
		limit.type = altType;
		if (altType == 0) {
			limit.alt = defaultAlt;
			return limit;
		}
		float alt = -100000;
		try {
			String szAlt = edit.getText().toString().trim();
			// Float.valueOf throws on an empty or non-numeric field, which lands in the catch and
			// gives defaultAlt.
			alt = Float.valueOf(szAlt);
		} catch (Exception e) {
			limit.alt = defaultAlt;
			return limit;
		}

		if (limit.type == 1 || limit.type == 3) {		// MSL or AGL
			limit.alt = NavigationState.convertAltitude(alt, NavigationState.getAltUnit(), 0);
			return limit;
		} else if (limit.type == 2) {		// FL
			limit.alt = alt;
			return limit;
		}

		limit.alt = defaultAlt;
		return limit;
	}

	/**
	 * Returns null after a toast on any bad input, so callers must check for null before using the
	 * result.
	 */
	public final NotamSearchSettings buildFilter() {
		// The order is checked only when both ends are set. An open end (0) never fails, e.g.
		// from=0 with any to passes.
		if (displayTime.from != 0 && displayTime.to != 0 && displayTime.to < displayTime.from) {
			InfoDialogManager.showToastResource(this, R.string.NotamFilter_ToIsBigger, Toast.LENGTH_SHORT);
			return null;
		}

		NotamSearchSettings filter = new NotamSearchSettings();
		// Scratch list: addIcaoList is used here only to check that the code list is valid.
		ArrayList fir = new ArrayList<>(32);
		String szICAO = ((AppCompatEditText)findViewById(R.id.icaoCodes)).getText().toString().trim();
		if (!szICAO.isEmpty()) {
			if (!NotamFilter.addIcaoList(szICAO, fir)) {
				InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.NotamQueryCreator_BadIcaoCodes));
				return null;
			} else
				filter.downloadQuery.icao = szICAO;
		}
		String szLatitude = ((AppCompatEditText)findViewById(R.id.latitude)).getText().toString().trim();
		if (!szLatitude.isEmpty()) {
			double[] crd = AppUtils.getCoordinatesFromViews(this, getWindow().getDecorView().getRootView(), R.id.latitude, R.id.longitude, R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);
			// If the coordinates do not parse, the query keeps its default position and the filter
			// is still returned.
			if (crd != null) {
				filter.downloadQuery.latitude = (float)crd[0];
				filter.downloadQuery.longitude = (float)crd[1];
			}
		}

		// The progress runs 0..90, so adding 10 maps it to 10..100 nm; the clamps guard any other
		// progress value.
		int nRadius = ((SeekBar)findViewById(R.id.radius)).getProgress() + 10;
		if (nRadius < 10)
			nRadius = 10;
		if (nRadius > 100)
			nRadius = 100;
		filter.downloadQuery.radius_nm = nRadius;

		fir = new ArrayList<>(4);
		szICAO = ((EditTextWithDelete)findViewById(R.id.firCodes)).getText().toString().trim();
		// An empty FIR field turns the FIR filter off and skips the check.
		if (szICAO.isEmpty())
			filter.notamFilter.firs = "";
		else {
			if (!(szICAO.isEmpty() || NotamFilter.addIcaoList(szICAO, fir))) {
				InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.NotamQueryCreator_BadIcaoCodes));
				return null;
			} else
				filter.notamFilter.firs = szICAO;
		}

		filter.notamFilter.typeNew = ((CheckBox)findViewById(R.id.newCheckBox)).isChecked();
		filter.notamFilter.typeCancelled = ((CheckBox)findViewById(R.id.canceledCheckBox)).isChecked();
		filter.notamFilter.typeReplaced = ((CheckBox)findViewById(R.id.replacedCheckBox)).isChecked();

		// The radio group maps IFR to "I", VFR to "V" and anything else to "IV"; applyFilter reads
		// the same three codes.
		if (((RadioButton)findViewById(R.id.ifrCheckBox)).isChecked())
			filter.notamFilter.traffic = "I";
		else if (((RadioButton)findViewById(R.id.vfrCheckBox)).isChecked())
			filter.notamFilter.traffic = "V";
		else
			filter.notamFilter.traffic = "IV";

		// The filter holds the activity's own TimeRange instance, not a copy.
		filter.notamFilter.displayTime = displayTime;

		filter.notamFilter.scopeAerodrome = ((CheckBox)findViewById(R.id.aerodromeCheckBox)).isChecked();
		filter.notamFilter.scopeEnroute = ((CheckBox)findViewById(R.id.enrouteCheckBox)).isChecked();
		filter.notamFilter.scopeNav = ((CheckBox)findViewById(R.id.navCheckBox)).isChecked();

		filter.notamFilter.containing = ((AppCompatEditText)findViewById(R.id.containingText)).getText().toString().trim();
		filter.notamFilter.notContaining = ((AppCompatEditText)findViewById(R.id.notContainingText)).getText().toString().trim();

		filter.notamFilter.hideNotamsWithoutAlt = ((CheckBox)findViewById(R.id.hideNotamsWithoutAlt)).isChecked();

		// The defaults differ on purpose: an unset upper limit is 1000000 (above everything) and
		// an unset lower limit is -100000 (below everything).
		filter.notamFilter.hideAbove = readAltitude(R.id.aboveButton, 1000000.0f, R.id.aboveEdit);
		filter.notamFilter.hideUnder = readAltitude(R.id.underButton, -100000, R.id.underEdit);

		// A limit still holding a marker value is turned off (type 0). Example: "MSL" chosen with
		// an empty field reads back 1000000, so hideAbove.type becomes 0.
		if (filter.notamFilter.hideAbove.alt == -100000 || filter.notamFilter.hideAbove.alt == 1000000)
			filter.notamFilter.hideAbove.type = 0;
		if (filter.notamFilter.hideUnder.alt == -100000 || filter.notamFilter.hideUnder.alt == 1000000)
			filter.notamFilter.hideUnder.type = 0;

		return filter;
	}

	/**
	 * If validation fails the activity stays open with the toast shown.
	 */
	public static void returnFilterResult(NotamFaaListFilterActivity activity) {
		NotamSearchSettings filter = activity.buildFilter();
		if (filter == null)
			return;

		// The caller's download query always replaces whatever the views held, so the result only
		// changes the display filter.
		filter.downloadQuery = activity.originalFilter.downloadQuery;

		// Stored under the fixed key that onLoadLastFilterPressed reads back.
		NotamDatabase.saveFilter("LastUsedNotamFilter", filter);

		// The checkbox state is saved even when it is hidden, where it keeps its layout default.
		boolean bApplyToAll = ((CheckBox)activity.findViewById(R.id.applyToAll)).isChecked();
		SharedPreferences privatePrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit = privatePrefs.edit();
		edit.putBoolean(APPLY_TO_ALL_ZOOMS_KEY, bApplyToAll);
		edit.apply();

		Intent intent = new Intent();
		intent.putExtra(NotamFaaListFilterActivity.FILTER_KEY, NotamSearchSettings.toJson(filter));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * A null key array means no saved filters. Each menu item id is the index into keys, which
	 * both choice listeners receive.
	 */
	public void onFilterLoadPressed(View view) {
		String[] keys = NotamDatabase.getFilterKeys();
		if (keys == null) {
			InfoDialogManager.showToastResource(this, R.string.NotamFilter_NoStoredFilter, Toast.LENGTH_LONG);
			return;
		}

		ContextMenuBuilder menu = new ContextMenuBuilder(this);
		menu.setColumns(1, 2);
		menu.setType(3);
		menu.setRootTitle(getString(R.string.NotamFilter_Select_filter));

		for (int i = 0; i < keys.length; i++) {
			menu.addItem(keys[i], i, -1, -1, "");
		}

		ListDialog dialog = new ListDialog(this, menu, -1, new FilterLoadChoiceListener(this, keys), new FilterDismissListener(this), hideUi);
		dialog.setLongClickListener(new FilterDeleteChoiceListener(this, keys));
		dialog.setMode(1);
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * The filter is built before the name prompt, so invalid input never reaches the save step;
	 * the save listener gets this built filter.
	 */
	public void onFilterSavePressed(View view) {
		final NotamSearchSettings filter = buildFilter();
		if (filter == null)
			return;

		ConfirmDialog dialog = new ConfirmDialog(this, new FilterEmptyDialogListener(this), new FilterSaveNameListener(this, filter), hideUi);
		dialog.setTitle(R.string.NotamFilter_FilterName);
		dialog.setMessageRes(R.string.NotamFilter_FilterNameText);
		dialog.setEditText("");
		dialog.setIconRes(R.drawable.icon_filter_orange_fill);
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * isUpdate=true keeps the query section as it is and only loads the display settings.
	 */
	public void onLoadLastFilterPressed(View view) {
		NotamSearchSettings filter = NotamDatabase.loadFilter("LastUsedNotamFilter");
		if (filter == null) {
			InfoDialogManager.showToastResource(this, R.string.NotamFilter_NoStoredFilter, Toast.LENGTH_LONG);
			return;
		}

		applyFilter(filter, true);
	}

	/**
	 * The edit field is usable only for a real type. MSL and AGL show the current altitude unit,
	 * FL shows the FL unit, and type 0 shows no unit.
	 */
	public final void updateAltUnit(int altType, int unitResId, int buttonResId, int editResId) {
		AppCompatTextView tvUnit = (AppCompatTextView)findViewById(unitResId);
		AppCompatButton button = (AppCompatButton)findViewById(buttonResId);
		AppCompatEditText editText = (AppCompatEditText)findViewById(editResId);
		button.setText(AirspaceItem.getAltTypeName(altType));
		switch (altType) {
			case 1:
				tvUnit.setText(NavigationState.getCurrentAltUnitLabel());
				break;
			case 2:
				tvUnit.setText(getString(R.string.unit_FL));
				break;
			case 3:
				tvUnit.setText(NavigationState.getCurrentAltUnitLabel());
				break;

			default:
				tvUnit.setText("");
				break;
		}

		if (altType == 0) {
			editText.setEnabled(false);
			editText.setTextColor(getResources().getColor(R.color.textview_text_disabled_light));
		} else {
			editText.setEnabled(true);
			editText.setTextColor(getResources().getColor(R.color.textview_text_normal));
		}
	}

	/**
	 * Inverse of readAltitude. Marker values show as empty, MSL/AGL are converted from unit 0 to
	 * the display unit and rounded, and FL is cut to an int.
	 */
	public final void setAltEditText(AltitudeLimit alt, int editResId) {
		AppCompatEditText editText = (AppCompatEditText)findViewById(editResId);
		if (editText == null)
			return;
		if (alt.alt == -100000 || alt.alt == 1000000) {
			editText.setText("");
			return;
		}

		switch (alt.type) {
			case 0:
				editText.setText("");
				break;
			case 1:
			case 3:
				float fAlt = NavigationState.convertAltitude(alt.alt, 0, NavigationState.getAltUnit());
				editText.setText("" + Math.round(fAlt));
				break;
			case 2:
				editText.setText("" + (int)alt.alt);
				break;
		}
	}

	/**
	 * Pushes a filter into the views. In map mode it also clears firs on the passed object. With
	 * isUpdate=false the query-type section is set up as well; with true only the content filters
	 * change.
	 */
	public final void applyFilter(NotamSearchSettings filter, boolean isUpdate) {
		if (isForMap)
			filter.notamFilter.firs = "";

		// The time range is copied, so editing the pickers never changes the TimeRange inside the
		// given filter.
		if (filter.notamFilter.displayTime == null)
			displayTime = new TimeRange(0, 0);
		else
			displayTime = new TimeRange(filter.notamFilter.displayTime.from, filter.notamFilter.displayTime.to);
		updateTimeButtons();

		if (!isUpdate) {
			// Each query type hides the other location sections. A seek bar listener is attached
			// only for the type that uses it, and SQUARE or unknown types change nothing.
			switch (filter.downloadQuery.type) {
				case NotamQuery.ICAO:
					findViewById(R.id.radiusLayout).setVisibility(View.GONE);
					findViewById(R.id.rectLayout).setVisibility(View.GONE);
					((AppCompatEditText)findViewById(R.id.icaoCodes)).setText(filter.downloadQuery.icao);
					break;

				case NotamQuery.RADIUS:
					findViewById(R.id.icaoLayout).setVisibility(View.GONE);
					findViewById(R.id.rectLayout).setVisibility(View.GONE);

					View rootView = getWindow().getDecorView().getRootView();
					AppUtils.setCoordinateViews(rootView, R.id.latitude, R.id.longitude, filter.downloadQuery.latitude, filter.downloadQuery.longitude);

					SeekBar radius = (SeekBar)findViewById(R.id.radius);
					// Example: 150 nm is clamped to 100, so the progress is 90.
					int nRadius = updateRadius(filter.downloadQuery.radius_nm);
					radius.setProgress(nRadius - 10);
					radius.setOnSeekBarChangeListener(new FilterSeekBarListener(this));
					break;

				case NotamQuery.RECTANGLE:
					findViewById(R.id.icaoLayout).setVisibility(View.GONE);
					findViewById(R.id.radiusLayout).setVisibility(View.GONE);
					SeekBar strip = (SeekBar)findViewById(R.id.routeStripWidth);
					// The width is clamped to 5..35 and the progress is set to the width minus 10.
					int nWidth = updateStripWidth((int)filter.downloadQuery.routeStripWidth_nm);
					strip.setProgress(nWidth - 10);
					strip.setOnSeekBarChangeListener(new FilterAltSeekBarListener(this));

					AppCompatTextView descr = (AppCompatTextView)findViewById(R.id.rectDescription);
					descr.setText(filter.downloadQuery.description);
					break;

				default:
					break;
			}
		}
		((CheckBox)findViewById(R.id.newCheckBox)).setChecked(filter.notamFilter.typeNew);
		((CheckBox)findViewById(R.id.canceledCheckBox)).setChecked(filter.notamFilter.typeCancelled);
		((CheckBox)findViewById(R.id.replacedCheckBox)).setChecked(filter.notamFilter.typeReplaced);

		// Only the three codes buildFilter writes are handled; any other value leaves the radio
		// buttons as they were.
		switch (filter.notamFilter.traffic) {
			case "I":
				((RadioButton)findViewById(R.id.ifrCheckBox)).setChecked(true);
				break;
			case "V":
				((RadioButton)findViewById(R.id.vfrCheckBox)).setChecked(true);
				break;
			case "IV":
				((RadioButton)findViewById(R.id.allCheckBox)).setChecked(true);
				break;
		}

		((CheckBox)findViewById(R.id.aerodromeCheckBox)).setChecked(filter.notamFilter.scopeAerodrome);
		((CheckBox)findViewById(R.id.enrouteCheckBox)).setChecked(filter.notamFilter.scopeEnroute);
		((CheckBox)findViewById(R.id.navCheckBox)).setChecked(filter.notamFilter.scopeNav);

		((AppCompatEditText)findViewById(R.id.firCodes)).setText(filter.notamFilter.firs);
		((AppCompatEditText)findViewById(R.id.containingText)).setText(filter.notamFilter.containing);
		((AppCompatEditText)findViewById(R.id.notContainingText)).setText(filter.notamFilter.notContaining);

		((CheckBox)findViewById(R.id.hideNotamsWithoutAlt)).setChecked(filter.notamFilter.hideNotamsWithoutAlt);

		// hide above
		updateAltUnit(filter.notamFilter.hideAbove.type, R.id.aboveUnit, R.id.aboveButton, R.id.aboveEdit);

		// hide under
		updateAltUnit(filter.notamFilter.hideUnder.type, R.id.underUnit, R.id.underButton, R.id.underEdit);

		// Runs after updateAltUnit, so the edit field already has its enabled state and unit for
		// the limit type.
		setAltEditText(filter.notamFilter.hideAbove, R.id.aboveEdit);
		setAltEditText(filter.notamFilter.hideUnder, R.id.underEdit);
	}

	/**
	 * Opens the altitude type chooser for the lower limit row.
	 */
	public void onUnderButtonPressed(View view) {
		showAltTypeDialog(R.id.underUnit, R.id.underButton, R.id.underEdit);
	}

	/**
	 * Same guard and flow as showFromPicker, starting from the current to time.
	 */
	public static void showToPicker(NotamFaaListFilterActivity activity) {
		if (DateTimeDialog.isDialogOpened())
			return;

		DateTimeDialog dialog = new DateTimeDialog(activity, R.string.NotamList_To, activity.displayTime.to, activity.isUTC, true, activity.hideUi, new FilterToDateListener(activity));
		dialog.show();
	}

	/**
	 * 0 marks the from end as open; updateTimeButtons then blanks the button.
	 */
	public static void clearFromTime(NotamFaaListFilterActivity activity) {
		activity.displayTime.from = 0;
		activity.updateTimeButtons();
	}

	public static void clearToTime(NotamFaaListFilterActivity activity) {
		activity.displayTime.to = 0;
		activity.updateTimeButtons();
	}

	/**
	 * Saves the choice and redraws the labels and buttons. The stored milliseconds do not change,
	 * only the zone used to show them.
	 */
	public static void setUtcMode(NotamFaaListFilterActivity activity, boolean utcMode) {
		activity.isUTC = utcMode;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		TimeDisplayPrefs.saveUtcSetting(prefs, utcMode);
		activity.updateUnitLabels();
		activity.updateTimeButtons();
	}

	public final void updateUnitLabels() {
		int nTextId = R.string.unit_UTC;
		if (!isUTC)
			nTextId = R.string.unit_LT;
		((AppCompatTextView)findViewById(R.id.fromUnit)).setText(nTextId);
		((AppCompatTextView)findViewById(R.id.toUnit)).setText(nTextId);
	}

	/**
	 * Returns the radius clamped to 10..100. The label converts the argument from unit 0 to the
	 * current distance unit.
	 */
	public final int updateRadius(int nRadius) {
		int nClamped = nRadius;
		if (nClamped < 10)
			nClamped = 10;
		if (nClamped > 100)
			nClamped = 100;
		int nDist = Math.round(NavigationState.convertToCurrentDistance(nRadius, 0));
		radiusLabel.setText(StringUtils.buildNumber(nDist, "", " ").append(NavigationState.getCurrentDistUnitLabel()).toString());

		return nClamped;
	}

	/**
	 * Clamps the width to 5..35 and shows it converted from unit 0 to the current distance unit.
	 */
	public final int updateStripWidth(int nRadius) {
		if (nRadius < 5)
			nRadius = 5;
		if (nRadius > 35)
			nRadius = 35;
		int nDist = Math.round(NavigationState.convertToCurrentDistance(nRadius, 0));
		stripLabel.setText(StringUtils.buildNumber(nDist, "", " ").append(NavigationState.getCurrentDistUnitLabel()).toString());

		return nRadius;
	}

	/**
	 * Asks for confirmation before the saved filter under szKey is removed by the delete listener.
	 */
	public static void showDeleteDialog(final NotamFaaListFilterActivity activity, final String szKey) {
		ConfirmDialog dialog = new ConfirmDialog(activity, new FilterDeleteCancelListener(activity), new FilterDeleteListener(activity, szKey), activity.hideUi);
		dialog.setTitle(R.string.dialogs_Delete);
		dialog.setMessageRes(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		dialog.setIconRes(R.drawable.icon_delete_red);
		dialog.show();
	}

	public static TimeRange getDisplayTime(NotamFaaListFilterActivity activity) {
		return activity.displayTime;
	}

	public static AppCompatButton getFromSetButton(NotamFaaListFilterActivity activity) {
		return activity.fromSetButton;
	}

	public static AppCompatButton getToSetButton(NotamFaaListFilterActivity activity) {
		return activity.toSetButton;
	}

	/**
	 * The menu item indices match the type codes (0 none, 1 MSL, 2 FL, 3 AGL), so readAltitude's
	 * type selects the current entry. Any failure to mark it is ignored.
	 */
	public final void showAltTypeDialog(int unitResId, int buttonResId, int editResId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(this);
		menu.setColumns(1, 1);
		menu.setType(3);
		menu.setRootTitleRes(R.string.OtherMenuHeaders_SelectALTType);

		menu.addItems(new String[]{"No alt", "MSL", "FL", "AGL"});
		AltitudeLimit limit = readAltitude(buttonResId, -100000, editResId);
		try {
			menu.getItemAt(limit.type).selected = true;
		} catch (Exception ignored) { }

		ListDialog dialog = new ListDialog(this, menu, -1, new FilterAltSelectListener(this, unitResId, buttonResId, editResId), new FilterCancelListener(this), hideUi);
		dialog.setMode(1);
		if (!isFinishing())
			dialog.show();
	}
}
