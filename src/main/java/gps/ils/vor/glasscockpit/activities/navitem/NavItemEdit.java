/*
 * Edits one navigation item in a three-tab form (general, position, runway/ILS) held by a
 * ViewPager2, then validates the fields and returns the item to the caller. Each tab's fragment
 * reports its view through onFragmentViewCreated, and saving is ignored until all three have
 * arrived. Selection dialogs are built with ContextMenuBuilder and ListDialog and get listener
 * objects that hold this activity, so they can write choices back into the buttons. The item type
 * is always read back from the type button's text. updateFieldStates and calculateCoordinates keep
 * enabled fields and derived values (variation, elevation, localizer and touchdown points) in step
 * with it. onSavePressed builds a NavItem, serializes it and finishes with RESULT_OK.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.vhf.VhfList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFinder;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DocumentUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.EditTextUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class NavItemEdit extends AppCompatActivity {
	/**
	 * Number of pages; it matches the three title ids in TAB_TITLE_IDS.
	 */
	public static final int PAGE_NUM = 3;

	/**
	 * Index of the runway/ILS page. updateFieldStates dims this tab and moves the pager off it
	 * when the item type does not use it.
	 */
	private static final int TAB_RWY_ILS = 2;
	/**
	 * Request code passed with the VhfList launch in onVhfPressed.
	 */
	private static final int VHF_ACTIVITY = 10100;

	/**
	 * Tab titles indexed by page position through setTabTitle, so the order must match the pager's
	 * pages.
	 */
	private static final int[] TAB_TITLE_IDS = {
		R.string.navItemEdit_General,
		R.string.navItemEdit_Position,
		R.string.navItemEdit_RwyIls,
	};

	/**
	 * Flag returned by ActivityHelper.setupActivity and handed to every ListDialog and to the
	 * document picker.
	 */
	private boolean hideUi = false;

	/**
	 * Taken from the "Position" extra (-1 when absent) and echoed back in the result so the caller
	 * can match it to its entry.
	 */
	private int listPosition = -1;

	/**
	 * Counts onFragmentViewCreated calls. viewsInitialized becomes true once this reaches 3, and
	 * onSavePressed does nothing before that.
	 */
	private int createdFragmentViews = 0;
	private boolean viewsInitialized = false;
	/**
	 * Recomputed in updateFieldStates: true for landing items and type 9. Read through
	 * isRwyIlsTabEnabled.
	 */
	private boolean rwyIlsTabEnabled = true;

	/**
	 * Picks the result extra: true adds "Edit", false (the default) adds "Add".
	 */
	boolean isEdit;

	/**
	 * Callback for TabLayoutMediator. A position outside 0..2 would overrun TAB_TITLE_IDS.
	 */
	public static void setTabTitle(com.google.android.material.tabs.TabLayout.Tab tab, int position) {
		tab.setText(TAB_TITLE_IDS[position]);
	}

	/**
	 * Static access to the tab flag that updateFieldStates last computed.
	 */
	public static boolean isRwyIlsTabEnabled(NavItemEdit activity) {
		return activity.rwyIlsTabEnabled;
	}

	@Override
	public final void attachBaseContext(Context base) {
		// Runs the base context through ActivityHelper.applyLocale before the activity uses any
		// resources.
		super.attachBaseContext(ActivityHelper.applyLocale(base));
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		hideUi = ActivityHelper.setupActivity(getClass().getName(), this
			, R.layout.activity_nav_item_edit, R.id.mainLayout, true);
		ActivityHelper.lockOrientation(this);

		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the caller must start this activity with at
		// least one extra.
		listPosition = intent.getExtras().
			getInt("Position", -1);

		ViewPager2 pager = findViewById(R.id.pager);
		// A limit of 2 keeps the views of all three pages alive at once. Save, updateFieldStates
		// and calculateCoordinates look up fields on every tab through the activity's
		// findViewById, and onFragmentViewCreated needs all three fragments to report.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new NavItemEditPagerAdapter(this));

		TabLayout tabLayout = findViewById(R.id.tabLayout);
		// The mediator syncs tab selection with the pager and labels each tab through setTabTitle.
		new com.google.android.material.tabs.TabLayoutMediator(tabLayout, pager, NavItemEdit::setTabTitle).attach();

		pager.registerOnPageChangeCallback(new NavItemEditPageListener(this, pager));

		TitleBarView titleBar = findViewById(R.id.titleBar);
		titleBar.setListener(new NavItemEditButtonsListener(this));

		// Only the presence of "ReadOnly" is checked, not its value. Hiding the right title-bar
		// icon is the only effect here.
		if (intent.hasExtra("ReadOnly")) {
			titleBar.hideRightIcon();
		}

		// Back presses go to NavItemEditBackCallback instead of the default finish.
		getOnBackPressedDispatcher().addCallback(this, new NavItemEditBackCallback(this));

	}

	/**
	 * Opens a single-select list of item types with the current type marked. Marking is best
	 * effort: any exception while looking up the current type is swallowed, and the dialog opens
	 * with nothing marked.
	 */
	public void onItemTypeSelect(View view) {
		ContextMenuBuilder contMenuBuilder = new ContextMenuBuilder(this);
		
		contMenuBuilder.setColumns(1, 2);
		contMenuBuilder.setType(2);
		contMenuBuilder.setRootTitle(getString(R.string.OtherMenuHeaders_SelectItemType));
		contMenuBuilder.addItemsFromDefs(
			NavItem.buildItemTypeList());

		try {
			contMenuBuilder.findItemById(getItemType()).selected = true;
		} catch (Exception ex) {
		}

		ListDialog listDialog = new ListDialog(this, contMenuBuilder, -1
			, new NavItemTypeSelectListener(this), new NavItemEditCallbacks(this), hideUi);
		listDialog.setSelectMode(1);
		// Showing a dialog while the activity is finishing is skipped.
		if (! isFinishing())
			listDialog.show();
	}
		
	/**
	 * Detail choices depend on the item type, so nothing opens while no type is selected (-1). The
	 * current detail is found by matching the button text through NavItem.findDetailIndex.
	 */
	public void onDetailSelect(View view) {
		int itemType = getItemType();
		if (itemType == -1) {
			return;
		}
		
		ContextMenuBuilder contMenuBuilder = new ContextMenuBuilder(this);
		
		contMenuBuilder.setColumns(1, 2);
		contMenuBuilder.setType(2);
		contMenuBuilder.setRootTitle(NavItem.getItemTypeAbbrev(itemType));
		contMenuBuilder.addItemsFromDefs(NavItem.buildDetailItems(itemType));
		try {
			String currentDetail = ((Button)findViewById(R.id.detatilSelect)).
				getText().toString();
			int detailIndex = NavItem.findDetailIndex(itemType, currentDetail);
			contMenuBuilder.findItemById(detailIndex).selected = true;
		} catch (Exception ex) {
		}
		
		ListDialog listDialog = new ListDialog(this, contMenuBuilder, -1
				, new NavItemDetailSelectListener(this, itemType), new NavItemEditCancelListener(this), hideUi);
		listDialog.setSelectMode(1);
		if (! isFinishing())
			listDialog.show();
	}
	
	/**
	 * Offers three fixed choices: not specified, VFR and IFR. The current rule is mapped from the
	 * button text to a menu id through NavItem.flightRuleOf.
	 */
	public void onFlightRuleSelect(View view) {
		ContextMenuBuilder contMenuBuilder = new ContextMenuBuilder(this);
		
		contMenuBuilder.setColumns(1, 2);
		contMenuBuilder.setType(3);
		contMenuBuilder.setRootTitle(getString(R.string.OtherMenuHeaders_Select));
		String[] options = new String[] {NavItem.NOT_SPECIFIED_STRING,
			"VFR", "IFR"};
		contMenuBuilder.addItems(options);
		try {
			String currentRule = ((Button)findViewById(R.id.flightRuleSelect)).
				getText().toString();
			int ruleIndex = NavItem.flightRuleOf(getItemType()
				, currentRule);
			contMenuBuilder.findItemById(ruleIndex).selected = true;
		} catch (Exception ex) {
		}
		
		ListDialog listDialog = new ListDialog(this,
			contMenuBuilder, -1, new NavItemEditSelectListener(this), new NavItemEditDismissListener(this), hideUi);
		listDialog.setSelectMode(1);
		if (! isFinishing())
			listDialog.show();
	}
	
	/**
	 * Hands the URL field text unchanged to an ACTION_VIEW intent. Parse or launch failures, such
	 * as no app for the scheme, are only printed.
	 */
	public void onOpenURLPressed(View view) {
		String text = EditTextUtils.getText((EditText)findViewById(R.id.editURL));
		if (text.length() == 0) {
			return;
		}

		// The whole typed text is passed to the viewer.
		String adressString = text;

		try {
			Uri adress = Uri.parse(adressString);
			Intent intent = new Intent(Intent.ACTION_VIEW, adress);
			startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * getValidIcao returns "" after showing its own toast when the code is shorter than three
	 * characters. The country code comes from the country button text, trimmed.
	 */
	public void onPdfDisplayPressed(View view) {
		String icao = getValidIcao();
		if (icao.length() == 0) {
			return;
		}

		String country = ((Button)findViewById(R.id.countryCode)).
			getText().toString().trim();

		DocumentUtils.showDocumentPicker(this, this, country, icao, hideUi);
	}
	
	/**
	 * Validates the form in a fixed order, filling a new NavItem. Each failed check shows a toast
	 * and returns, with no result set and the activity left open. Many numeric fields use -1000000
	 * as the "not set" value.
	 */
	public void onSavePressed(View view) {
		if (! viewsInitialized) {
			return;
		}

		NavItem vorILSItem = new NavItem();
		vorILSItem.itemType = getItemType();
		if (vorILSItem.itemType == -1) {
			InfoDialogManager.showToastResource(this, R.string.navItemEdit_SelectNavItemType, Toast.LENGTH_SHORT);
			return;
		}

		Button but = findViewById(R.id.detatilSelect);
		vorILSItem.detail = NavItem.findDetailIndex(
			vorILSItem.itemType, but.getText().toString());
		but = findViewById(R.id.flightRuleSelect);

		vorILSItem.flightRule = NavItem.flightRuleOf(
			vorILSItem.itemType, but.getText().toString());

		but = findViewById(R.id.countryCode);
		vorILSItem.country = but.getText().toString().trim();
		
		// Must run before the declination field is read below: it rewrites that field from the
		// current position. With an unparsable position the field becomes "", so the variation
		// parse fails and the save stops with the bad-variation toast.
		calculateCoordinates();

		Calendar calender = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Whole days since the epoch in UTC. For example, 1,641,600,000,000 ms / 86,400,000 =
		// 19,000.
		vorILSItem.issueDate = (int)(calender.getTimeInMillis() / 86400000);
		vorILSItem.issueType = 4;

		EditText editText = findViewById(R.id.editname);
		vorILSItem.name = editText.getText().toString();
		// Name, notes and ICAO are rejected when they contain any character
		// NavItem.containsBadChar flags. The toast lists the forbidden characters.
		if (NavItem.containsBadChar(vorILSItem.name)) {
			InfoDialogManager.showToast(Toast.LENGTH_SHORT, this,
				getString(R.string.error_BadName) + NavItem.joinBadCharacters());
			return;
		}

		editText = findViewById(R.id.editnotes);
		vorILSItem.notes = editText.getText().toString();
		if (NavItem.containsBadChar(vorILSItem.notes)) {
			InfoDialogManager.showToast(Toast.LENGTH_SHORT, this,
				getString(R.string.error_BadNotes) + NavItem.joinBadCharacters());
			return;
		}

		editText = findViewById(R.id.editDescription);
		vorILSItem.description = EditTextUtils.getText(editText);

		editText = findViewById(R.id.editURL);
		vorILSItem.url = EditTextUtils.getText(editText);

		editText = findViewById(R.id.editicao);
		vorILSItem.icao = editText.getText().toString();
		if (NavItem.containsBadChar(vorILSItem.icao)) {
			InfoDialogManager.showToast(Toast.LENGTH_SHORT, this,
				getString(R.string.error_BadICAO) + NavItem.joinBadCharacters());
			return;
		}

		// Returns null when the latitude/longitude fields do not parse, and the save stops. The
		// error string ids are passed along to it.
		double[] rc = AppUtils.getCoordinatesFromViews(this, getWindow().
			getDecorView().getRootView(), R.id.editlatitude, R.id.editlongitude,
			R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);
		if (rc == null)
			return;

		vorILSItem.latitude = rc[0];
		vorILSItem.longitude = rc[1];

		editText = findViewById(R.id.editdeclination);
		String sMagVar;
		try{
			sMagVar = editText.getText().toString();
			sMagVar = sMagVar.replace(',','.');
			vorILSItem.magVar = Float.valueOf(sMagVar).floatValue();
			// Variations outside -180..180, and unparsable text, become -1000000, which stops the
			// save.
			if (vorILSItem.magVar > 180.0 || vorILSItem.magVar < -180.0)
				vorILSItem.magVar = -1000000;
		} catch(NumberFormatException nfe){
			nfe.printStackTrace();
			vorILSItem.magVar = -1000000;
		}
		if (vorILSItem.magVar == -1000000) {
			InfoDialogManager.showToastResource(this, R.string.navItemEdit_BadVariation, Toast.LENGTH_SHORT);
			return;
		}

		editText = findViewById(R.id.editelev);
		String sHelp;
		sHelp = editText.getText().toString();
		sHelp = sHelp.replace(',','.');

		// Elevation is mandatory only for landing items and type 9. Other types go on even if
		// setElevation rejects the text.
		if (!vorILSItem.setElevation(NavigationState.getAltUnit(), sHelp)) {
			if (NavItem.isLandingItem(vorILSItem.itemType)
			|| vorILSItem.itemType == 9) {
				InfoDialogManager.showToastResource(this, R.string.navItemEdit_BadElevation, Toast.LENGTH_SHORT);
				return;
			}
		}
		
		editText = findViewById(R.id.editdirection);
		sHelp = editText.getText().toString();
		sHelp = sHelp.replace(',','.');
		// The entered direction is interpreted through the variation just parsed, using
		// NavigationState.isDirMagnetic to tell magnetic from true input. It is required only for
		// landing items.
		if (!vorILSItem.setMagneticDirection(vorILSItem.getMagVariation(), sHelp,
			NavigationState.isDirMagnetic)) {
			if (NavItem.isLandingItem(vorILSItem.itemType)) {
				InfoDialogManager.showToastResource(this, R.string.navItemEdit_BadDirection, Toast.LENGTH_SHORT);
				return;
			}
		}

		editText = findViewById(R.id.editlength);

		sHelp = editText.getText().toString();
		sHelp = sHelp.replace(',','.');
		if (!vorILSItem.setRunwayLength(
			NavigationState.getRwyLengthUnit(), sHelp)) {
			if (NavItem.isLandingItem(vorILSItem.itemType)) {
				InfoDialogManager.showToastResource(this, R.string.navItemEdit_BadRWYLenght, Toast.LENGTH_SHORT);
				return;
			}
		}

		editText = findViewById(R.id.editwidth);
		// Width is parsed in the user's runway-length unit, converted to unit 0, rounded, and kept
		// only within 10..1000. A converted 1200 or 8 becomes -1000000, which blocks saving only
		// for landing items.
		double width = -1000000;
		int fromUnit = NavigationState.getRwyLengthUnit();
		int toUnit = 0;
		try{
			sHelp = editText.getText().toString();
			sHelp = sHelp.replace(',','.');
			width = Float.valueOf(sHelp).floatValue();
			width = NavigationState.convertRwyLength(width, fromUnit, toUnit);
			width = Math.round(width);
			if (width > 1000 || width < 10) {
				width = -1000000;
			}
		} catch(NumberFormatException nfe){
			nfe.printStackTrace();
			width = -1000000;
		}
		vorILSItem.rwyWidth = width;
		if (vorILSItem.rwyWidth == -1000000 && NavItem.isLandingItem(vorILSItem.itemType)) {
			InfoDialogManager.showToastResource(this, R.string.navItemEdit_BadRWYWidth, Toast.LENGTH_SHORT);
			return;
		}

		editText = findViewById(R.id.editHeight);
		sHelp = editText.getText().toString();
		sHelp = sHelp.replace(',','.');
		// For type 9 the height field is an obstacle height and always required, with the last
		// flag false. For other types the flag is true, and only type 0 rejects a bad value,
		// quoting the 0-150 ft range.
		if (vorILSItem.itemType == 9) {
			if (!vorILSItem.setThrCrossAltitude(
				NavigationState.getAltUnit(), sHelp, false)) {
				InfoDialogManager.showToastResource(this, R.string.navItemEdit_BadObstacleHeight, Toast.LENGTH_SHORT);
				return;
			}
		} else {
			if (!vorILSItem.setThrCrossAltitude(
				NavigationState.getAltUnit(), sHelp, true)) {
				if (vorILSItem.itemType == 0) {
					InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.navItemEdit_BadRWYTHR) + " 0-150 ft (0-45 m)");
					return;
				}
			}
		}

		// Descent angle text is always offered to setDescentAngle, but only type 0 refuses to save
		// on failure.
		if (!vorILSItem.setDescentAngle(
			getFieldText(R.id.editAngle))) {
			if (vorILSItem.itemType == 0) {
				InfoDialogManager.showToastResource(this, R.string.navItemEdit_BadGSAngle, Toast.LENGTH_SHORT);
				return;
			}
		}
		
		double[] localizer = null;
		// Landing kinds pass error string ids and abort on an unparsable localizer position. Other
		// kinds pass -1 ids and store -1000000 for both localizer coordinates instead.
		if (NavItem.isLandingKind(vorILSItem.itemType)) {
			localizer = AppUtils.getCoordinatesFromViews(this, getWindow().getDecorView().getRootView(),
				R.id.editllzlatitude, R.id.editllzlongitude, R.string.navItemEdit_BadLocalizerLatitude, 
				R.string.navItemEdit_BadLocalizerLongitude, R.string.error_BadMGRS);
		} else {
			localizer = AppUtils.getCoordinatesFromViews(this, getWindow().getDecorView().getRootView(),
				R.id.editllzlatitude, R.id.editllzlongitude, -1, -1, -1);
		}
		if (localizer == null) {
			if (NavItem.isLandingKind(vorILSItem.itemType)) {
				return;
			} else {
				vorILSItem.locLatitude = -1000000;
				vorILSItem.locLongitude = -1000000;				
			}
		} else {
			vorILSItem.locLatitude = localizer[0];
			vorILSItem.locLongitude = localizer[1];				
		}
		
		RadioGroup radioGroup = findViewById(R.id.locswitch);
		int id = radioGroup.getCheckedRadioButtonId();
		sHelp = getFieldText(R.id.editlocdirection);
		// A user-defined localizer direction must lie in 0..360. Magnetic input is turned to true
		// by adding the variation, rounding to five decimals and normalizing. For example, 355
		// magnetic with a variation of 10 gives 365 before NavigationState.normalizeCourse. In
		// automatic mode the direction is stored as -1000000.
		if (id == R.id.locuserdefined) {
			boolean isMagnetic = NavigationState.isDirMagnetic;
			float magVar = vorILSItem.getMagVariation();
			try{
				vorILSItem.locTrueDir = Float.valueOf(sHelp).floatValue();
				if (vorILSItem.locTrueDir > 360.0f || vorILSItem.locTrueDir < 0.0f)
					vorILSItem.locTrueDir = -1000000;
				else
					if (isMagnetic) vorILSItem.locTrueDir = NavigationState.normalizeCourse(
						NavItem.roundFiveDecimals(vorILSItem.locTrueDir + magVar));
			} catch(NumberFormatException nfe){
				nfe.printStackTrace();
				vorILSItem.locTrueDir = -1000000;
			}
			// An invalid user-defined direction stops the save only for landing kinds. Other kinds
			// keep -1000000.
			if (vorILSItem.locTrueDir == -1000000) {
				if (NavItem.isLandingKind(vorILSItem.itemType)) {
					InfoDialogManager.showToastResource(this, R.string.navItemEdit_BadLocalizerDirection, Toast.LENGTH_SHORT);
					return;
				}
			}
		} else {
			vorILSItem.locTrueDir = -1000000;
		}

		boolean isMagnetic = NavigationState.isDirMagnetic;
		float magVar = vorILSItem.getMagVariation();
		sHelp = getFieldText(R.id.editRWYMainDir);
		try{
			// Same 0..360 check and magnetic-to-true conversion as the localizer direction. The
			// result is mandatory only for type 10.
			vorILSItem.rwyMainTrueDir = Float.valueOf(sHelp).floatValue();
			if (vorILSItem.rwyMainTrueDir > 360.0f || vorILSItem.rwyMainTrueDir < 0.0f)
				vorILSItem.rwyMainTrueDir = -1000000;
			else
				if (isMagnetic) vorILSItem.rwyMainTrueDir = NavigationState.normalizeCourse(
					NavItem.roundFiveDecimals(vorILSItem.rwyMainTrueDir + magVar));
		} catch(NumberFormatException nfe){
			nfe.printStackTrace();
			vorILSItem.rwyMainTrueDir = -1000000;
		}
		if (vorILSItem.itemType == 10 && vorILSItem.rwyMainTrueDir == -1000000) {
			InfoDialogManager.showToastResource(this, R.string.navItemEdit_BadRWYDirection, Toast.LENGTH_SHORT);
			return;
		}
		
		// The caller receives the display name, the serialized item under "VORILS", the original
		// list position, and an "Edit" or "Add" marker.
		hideKeyboard();
		String value = vorILSItem.serialize();
		Intent intent = new Intent();
		intent.putExtra("Name", vorILSItem.name);
		intent.putExtra("VORILS", value);
		intent.putExtra("Position", listPosition);
		if (isEdit)
			intent.putExtra("Edit", "Edit");
		else
			intent.putExtra("Add", "Add");
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Finishes without setResult, so the caller sees the default cancelled result.
	 */
	public void onCancelPressed(View view) {
		hideKeyboard();
		finish();
	}
	
	/**
	 * Loads country codes from the database, which is closed before the dialog opens. Entries
	 * whose first space-separated word equals the button's code, ignoring case, are marked as
	 * selected.
	 */
	public void onCountryCodeSelect(View view) {
		NavDatabase navDatabase = new NavDatabase();
		if (! navDatabase.openDatabase(null, true)) {
			InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.dialogs_DatabaseOpeningError));
			return;
		}
		String[] countries = navDatabase.getCountryCodes();
		navDatabase.close();
		if (countries == null) {
			InfoDialogManager.showToastResource(this, R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);
			return;
		}
		ContextMenuBuilder contMenuBuilder = new ContextMenuBuilder(this);
		
		contMenuBuilder.setColumns(1, 2);
		contMenuBuilder.setType(3);
		contMenuBuilder.setRootTitleRes(R.string.OtherMenuHeaders_AirspaceImportInfo);
		contMenuBuilder.addItems(countries);

		String code = ((Button)findViewById(R.id.countryCode)).
			getText().toString().trim();
		if (! code.isEmpty()) {
			for (int i = 0; i < countries.length; ++i) {
				String[] code2 = countries[i].split("[ ]");
				if (code.equalsIgnoreCase(code2[0])) {
					contMenuBuilder.getItemAt(i).selected = true;
				}
			}
		}

		ListDialog listDialog = new ListDialog(this, contMenuBuilder, -1
			, new CountryCodeSelectListener(this, countries)
			, new NavItemEditSaveListener(this), hideUi);
		listDialog.setSelectMode(1);
		if (! isFinishing())
			listDialog.show();
	}
	
	/**
	 * Switching the localizer radio between auto and user-defined changes which localizer fields
	 * are editable.
	 */
	public void onRadioClick(View view) {
		updateFieldStates();
	}

	/**
	 * -1000000 in either current coordinate means no GPS fix, so the fields are left unchanged.
	 */
	public void onGPSPressed(View view) {
		if (NavigationState.currLatitude == -1000000 ||
			NavigationState.currLongitude == -1000000) {
			InfoDialogManager.showToastResource(this, R.string.dialogs_noGPSFix
				, Toast.LENGTH_SHORT);
		} else {
			AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(), R.id.editlatitude,
				R.id.editlongitude, NavigationState.currLatitude, NavigationState.currLongitude);
		}
	}

	/**
	 * Fills the country code from the airspace area that contains the entered position. The area
	 * code must be exactly four characters, and the derived two-letter code is accepted only if
	 * the database knows a country name for it.
	 */
	public void onMagicPressed(View view) {
		double[] position = AppUtils.getCoordinatesFromViews(this, getWindow().
			getDecorView().getRootView(), R.id.editlatitude, R.id.editlongitude,
			R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);
		if (position == null) {
			return;
		}

		AirspaceFinder airspaceFinder = new AirspaceFinder();
		airspaceFinder.setPosition((float)position[0], (float)position[1]);
		AirspaceItem area = airspaceFinder.findArea();
		if (area == null || area.code.isEmpty() || area.code.length() != 4) {
			InfoDialogManager.showToastResource(this, R.string.maxElevCalc_NotFound, Toast.LENGTH_SHORT);
			return;
		}

		// The first two letters of the area code are the country code
		String countryCode = area.code.substring(0, 2);
		NavDatabase navDatabase = new NavDatabase();
		if (! navDatabase.openDefaultDatabase()) {
			InfoDialogManager.showToastResource(this, R.string.maxElevCalc_NotFound, Toast.LENGTH_SHORT);
			return;
		}
		if (AppUtils.isNullOrEmpty(navDatabase.getCountryName(countryCode))) {
			InfoDialogManager.showToastResource(this, R.string.maxElevCalc_NotFound, Toast.LENGTH_SHORT);
		} else {
			((Button)findViewById(R.id.countryCode)).setText(countryCode);
		}
		navDatabase.close();
	}

	public void onOptionMenuPressed(View view) {
	}

	/**
	 * Opens the VHF list filtered to the entered ICAO code, which must be at least three
	 * characters long.
	 */
	public void onVhfPressed(View view) {
		String icao = getValidIcao();
		if (icao.length() == 0) {
			return;
		}
		Intent intent = new Intent(this, VhfList.class);
		intent.putExtra("FilterICAO", icao);
		startActivityForResult(intent, VHF_ACTIVITY);
	}

	/**
	 * Returns "" after showing a toast for codes shorter than three characters, so callers only
	 * need to test for length 0.
	 */
	public final String getValidIcao() {
		String ret = EditTextUtils.getText((EditText)findViewById(R.id.editicao));
		if (ret.length() < 3) {
			InfoDialogManager.showToastResource(this, R.string.navItemList_NotValidICAO, Toast.LENGTH_SHORT);
			ret = "";
		}
		return ret;
	}

	/**
	 * Parses the type back from the type button: the text up to the first space is looked up with
	 * NavItem.indexOfItemType, and -1 means no type. An empty label still splits into one empty
	 * string, so splitted[0] exists.
	 */
	public final int getItemType() {
		int itemType = -1;
		Button button = findViewById(R.id.itemtypeselect);
		String[] splitted = button.getText().toString().split("[ ]");
		if (splitted.length < 0) {
			return itemType;
		}

		itemType = NavItem.indexOfItemType(splitted[0]);
		return itemType;
	}

	/**
	 * Writes the abbreviation that getItemType later parses back, so the abbreviation's first word
	 * must be recognized by NavItem.indexOfItemType.
	 */
	public final void setItemType(int itemType) {
		Button button = findViewById(R.id.itemtypeselect);
		button.setText(NavItem.getItemTypeAbbrev(itemType));
	}

	/**
	 * getCurrentFocus can return null when no view has focus; that failure is caught and only
	 * printed.
	 */
	public final void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enables fields by item type. Landing items get direction, length and width. Type 0 gets
	 * angle and height, and type 9 gets height labelled as obstacle height. Localizer fields are
	 * editable only for landing kinds with the user-defined radio checked; with no radio checked
	 * their state is left as it was.
	 */
	public final void updateFieldStates() {
		int itemType = getItemType();
		if (itemType == -1) {
			return;
		}

		if (NavItem.isLandingItem(itemType)) {
			((TextView)findViewById(R.id.textrwytheshold)).
				setText(R.string.navItemEdit_RWYThresholdELEV);
		} else {
			((TextView)findViewById(R.id.textrwytheshold)).
				setText(R.string.navItemEdit_Elevation);
		}
		((EditText)findViewById(R.id.editdirection)).
			setEnabled(NavItem.isLandingItem(itemType));
		((EditText)findViewById(R.id.editlength)).
			setEnabled(NavItem.isLandingItem(itemType));
		((EditText)findViewById(R.id.editwidth)).
			setEnabled(NavItem.isLandingItem(itemType));
		((EditText)findViewById(R.id.editAngle)).
			setEnabled(itemType == 0);

		TextView textHeight = findViewById(R.id.heightTextField);
		if (itemType == 9) {
			((EditText)findViewById(R.id.editHeight)).setEnabled(true);
			textHeight.setText(getResources().
				getString(R.string.navItemEdit_ObstacleHeight));
		} else {
			((EditText)findViewById(R.id.editHeight)).setEnabled(itemType == 0);
			textHeight.setText(getResources().
				getString(R.string.navItemEdit_THRCrossingHeight));
		}

		if (NavItem.isLandingKind(itemType)) {
			((RadioButton)findViewById(R.id.locauto)).setEnabled(true);
			((RadioButton)findViewById(R.id.locuserdefined)).setEnabled(true);
			RadioGroup radioGroup = findViewById(R.id.locswitch);
			int id = radioGroup.getCheckedRadioButtonId();
			if (id != -1) {
				if (id == R.id.locauto) {
					((EditText)findViewById(R.id.editllzlongitude)).setEnabled(false);
					((EditText)findViewById(R.id.editllzlatitude)).setEnabled(false);
					((EditText)findViewById(R.id.editlocdirection)).setEnabled(false);
				} else {
					((EditText)findViewById(R.id.editllzlongitude)).setEnabled(true);
					((EditText)findViewById(R.id.editllzlatitude)).setEnabled(true);
					((EditText)findViewById(R.id.editlocdirection)).setEnabled(true);
				}
			}
		} else {
			((EditText)findViewById(R.id.editllzlongitude)).setEnabled(false);
			((EditText)findViewById(R.id.editllzlatitude)).setEnabled(false);
			((EditText)findViewById(R.id.editlocdirection)).setEnabled(false);
			((RadioButton)findViewById(R.id.locuserdefined)).setEnabled(false);
			((RadioButton)findViewById(R.id.locauto)).setEnabled(false);
		}
		((EditText)findViewById(R.id.editdeclination)).setEnabled(false);
		((EditText)findViewById(R.id.edittdzlongitude)).setEnabled(false);
		((EditText)findViewById(R.id.edittdzlatitude)).setEnabled(false);

		Button button = findViewById(R.id.flightRuleSelect);
		if (NavItem.hasDetails(itemType)) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}

		itemType = getItemType();
		// The runway/ILS tab is usable for landing items and type 9. Otherwise it is dimmed to 40%
		// alpha, and if it is showing, the pager moves to the position page.
		rwyIlsTabEnabled = NavItem.isLandingItem(itemType)
			|| (itemType == 9);

		TabLayout tabLayout = findViewById(R.id.tabLayout);
		com.google.android.material.tabs.TabLayout.Tab tab = tabLayout.getTabAt(TAB_RWY_ILS);
		if (tab != null) {
			tab.view.setEnabled(rwyIlsTabEnabled);
			tab.view.setAlpha(rwyIlsTabEnabled ? 1.0f : 0.4f);
		}

		ViewPager2 pager = findViewById(R.id.pager);
		if (!rwyIlsTabEnabled && pager.getCurrentItem() == TAB_RWY_ILS) {
			pager.setCurrentItem(1, true);
		}
	}

	/**
	 * Sets the detail button and its label for the current type. Types 0, 3 and 7 share a surface
	 * label built from type 7's abbreviation. Type 8 uses its own abbreviation. Unlisted types get
	 * a disabled button showing detail 0. The main-direction row appears only for types 8 and 10.
	 */
	public final void updateDetailSelect(int detail) {
		int itemType = getItemType();

		Button button = findViewById(R.id.detatilSelect);
		TextView textView = findViewById(R.id.textViewDetail);

		switch (itemType) {

			case 1:
			case 5:
			case 6:
			case 9:
			case 10:
				button.setEnabled(true);
				button.setText(NavItem.getDetailName(itemType, detail));
				textView.setText(R.string.navItemEdit_Type);
				break;
			case 0:
			case 3:
			case 7:
				button.setEnabled(true);
				button.setText(NavItem.getDetailName(itemType, detail));
				textView.setText(NavItem.getItemTypeAbbrev(7)
					+ " " + getString(R.string.navItemEdit_surface));
				break;
			case 8:
				button.setEnabled(true);
				button.setText(NavItem.getDetailName(itemType, detail));
				textView.setText(NavItem.getItemTypeAbbrev(itemType)
					+ " " + getString(R.string.navItemEdit_type));
				break;
			default:
				button.setEnabled(false);
				button.setText(NavItem.getDetailName(itemType, 0));
				textView.setText(R.string.navItemEdit_Type);
		}

		View tableMainDir = findViewById(R.id.tableRWYMainDir);
		if ((itemType == 8) || (itemType == 10)) {
			tableMainDir.setVisibility(View.VISIBLE);
			TextView textView2 = findViewById(R.id.textRWYMainDir1);
			if (itemType == 8) {
				textView2.setText(R.string.navItemEdit_MainRWYDir);
			} else {
				textView2.setText(R.string.navItemEdit_RWYDirection);
			}
		} else {
			tableMainDir.setVisibility(View.GONE);
		}

		// Unit labels follow NavigationState.isDirMagnetic, matching how onSavePressed interprets
		// the direction fields.
		if (NavigationState.isDirMagnetic) {
			((TextView)findViewById(R.id.textRWYMainDirUnit)).
				setText(R.string.unit_mag);
			((TextView)findViewById(R.id.rwyDirectionUnit)).
				setText(R.string.unit_mag);
			((TextView)findViewById(R.id.localizerDirectionUnit)).
				setText(R.string.unit_mag);
		} else {
			((TextView)findViewById(R.id.textRWYMainDirUnit)).
				setText(R.string.unit_true);
			((TextView)findViewById(R.id.rwyDirectionUnit)).
				setText(R.string.unit_true);
			((TextView)findViewById(R.id.localizerDirectionUnit)).
				setText(R.string.unit_true);
		}
	}

	/**
	 * Recomputes derived fields from the current form on a scratch NavItem. The position is read
	 * with -1 error ids, so invalid input here gives no message and leaves the variation and
	 * touchdown fields empty.
	 */
	public final void calculateCoordinates() {
		NavItem item = new NavItem();
		int itemType = getItemType();
		if (itemType == -1) return;
		double[] vorPos = AppUtils.getCoordinatesFromViews(this,
			getWindow().getDecorView().getRootView(), R.id.editlatitude,
			R.id.editlongitude, -1, -1, -1);
		String locLonStr = "", locLatStr = "", tdzLonStr = "", tdzLatStr = "",
			magVarStr = "";
		if (vorPos != null) {
			item.latitude = vorPos[0];
			item.longitude = vorPos[1];
			float magVar = item.getMagVariation();
			// Variation is rounded to two decimals: 3.14159 becomes 314.159, rounds to 314, and
			// ends as 3.14.
			magVar = Math.round(magVar * 100.0f) / 100.0f;
			magVarStr = String.valueOf(magVar);
			TextView elevationView = findViewById(R.id.countedelevation);
			// The looked-up elevation is converted to the current altitude unit and rounded by
			// adding 0.5 before the int cast. Values above -9999 are shown. -10002 selects the
			// "disabled" message, and every other low value selects "not available".
			int ruleEnv = (int)(NavigationState.convertAltitudeToCurrentUnit(
				ElevationField.lookupElevation3(item.latitude, item.longitude), 1) + 0.5f);
			if (ruleEnv > -9999) {
				((TextView)(elevationView)).setText(getString(R.string.navItemEdit_CalculatedElevation) + " " + ruleEnv + " " + NavigationState.getCurrentAltUnitLabel());
			} else {
				if (ruleEnv == -10002) {
					((TextView)(elevationView)).setText(R.string.navItemEdit_ElevDisabled);
				} else {
					((TextView)(elevationView)).setText(R.string.navItemEdit_ElevNotAvailable);
				}
			}
			// Invalid runway input for an automatic localizer also skips the touchdown zone
			boolean locInputValid = true;
			if (NavItem.isLandingKind(itemType)) {
				RadioGroup radioGroup = findViewById(R.id.locswitch);
				int id = radioGroup.getCheckedRadioButtonId();
				if (id == R.id.locauto) {
					locInputValid = false;
					String rwyLenStr = getFieldText(R.id.editlength);
					if (item.setRunwayLength(
						NavigationState.getRwyLengthUnit(), rwyLenStr)) {
						String rwyDirStr = getFieldText(R.id.editdirection);
						if (item.setMagneticDirection(item.getMagVariation(),
							rwyDirStr, NavigationState.isDirMagnetic)) {
							locInputValid = true;
							// 364500 is roughly the number of feet in one degree of latitude
							float deltaDegreeLat = (item.rwyLength + 1312.3359f) / 364500.0f;
							// Near the pole, cos(latitude) approaches zero and the longitude step
							// would blow up, so no point is computed there. At latitude 60, cos is
							// 0.5, so 0.02555 becomes 0.0511 degrees of longitude.
							if (item.latitude < 89.9f) {
								float deltaDegreeLong = deltaDegreeLat
									/ (float)Math.cos(item.latitude / 180.0 * 3.1415927f);
								// The true course in radians splits the offset: cos gives the
								// north component and sin the east component. A course of 90
								// degrees moves only the longitude.
								float course = (item.magDir + magVar) / 180.0f
									* 3.1415927f;
								item.locLatitude = item.latitude
									+ deltaDegreeLat * (float)Math.cos(course);
								item.locLongitude = item.longitude
									+ deltaDegreeLong * (float)Math.sin(course);
								// Results outside the valid coordinate ranges leave an empty
								// string, which later clears the localizer fields.
								if (item.locLongitude > 180.0
								|| item.locLongitude < -180.0) {
									locLonStr = "";
								} else {
									locLonStr = AppUtils.formatCoordinate((float)item.locLongitude,
										FIFActivity.coordinateUnit, false).replace(',', '.');
								}
								if (item.locLatitude > 90.0
								|| item.locLatitude < -90.0) {
									locLatStr = "";
								} else {
									locLatStr = AppUtils.formatCoordinate((float)item.locLatitude,
										FIFActivity.coordinateUnit, true).replace(',', '.');
								}
							}
						}
					}
				}
			}
			// The touchdown point is computed only for type 0, and only when the angle, direction
			// and crossing height all parse.
			if (locInputValid && itemType == 0) {
				String thrHeight = getFieldText(R.id.editAngle);
				if (item.setDescentAngle(thrHeight) && item.setMagneticDirection(item.getMagVariation(),
					getFieldText(R.id.editdirection), NavigationState.isDirMagnetic)) {
					thrHeight = getFieldText(R.id.editHeight);
					if (item.setThrCrossAltitude(NavigationState.getAltUnit(), thrHeight, true)) {
						// Angles outside 2..7 degrees are replaced by 3 for this estimate only;
						// the saved angle is validated separately in onSavePressed.
						if (item.descentAngle < 2.0f || item.descentAngle > 7.0f) {
							item.descentAngle = 3.0f;
						}
						float tanOfAngle = (float)Math.tan(item.descentAngle / 180.0f * 3.1415927f);
						// Ground distance is crossing height divided by tan(angle). For 50 ft at 3
						// degrees, 50 / 0.05241 is about 954 ft, which is about 0.002617 degrees
						// of latitude.
						float deltaDegreeLat = item.thrCrossAltitude / tanOfAngle / 364500.0f;
						if (item.latitude < 89.9f) {
							float deltaDegreeLong = deltaDegreeLat
								/ (float)Math.cos(item.latitude / 180.0 * 3.1415927f);
							float course = (item.magDir + magVar) / 180.0f
								* 3.1415927f;
							item.tdzLatitude = item.latitude
								+ deltaDegreeLat * (float)Math.cos(course);
							item.tdzLongitude = item.longitude
								+ deltaDegreeLong * (float)Math.sin(course);
							if (item.tdzLongitude > 180.0
							|| item.tdzLongitude < -180.0) {
								tdzLonStr = "";
							} else {
								tdzLonStr = AppUtils.formatCoordinate((float)item.tdzLongitude,
									FIFActivity.coordinateUnit, false).replace(',', '.');
							}
							if (item.tdzLatitude > 90.0
							|| item.tdzLatitude < -90.0) {
								tdzLatStr = "";
							} else {
								tdzLatStr = AppUtils.formatCoordinate((float)item.tdzLatitude,
									FIFActivity.coordinateUnit, true).replace(',', '.');
							}
						}
					}
				}
			}
		}
		
		RadioGroup radioGroup = findViewById(R.id.locswitch);
		int id = radioGroup.getCheckedRadioButtonId();
		// Only automatic mode overwrites the localizer fields, either with the computed point or
		// with blanks. User-defined entries are never touched here.
		if (id == R.id.locauto) {
			if (locLonStr.isEmpty() || locLatStr.isEmpty()) {
				((EditText)findViewById(R.id.editllzlongitude)).setText("");
				((EditText)findViewById(R.id.editllzlatitude)).setText("");
			} else {
				AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(), R.id.editllzlatitude,
					R.id.editllzlongitude, item.locLatitude, item.locLongitude);
			}
		}
		((EditText)findViewById(R.id.editdeclination)).setText(magVarStr);
		// Both touchdown coordinates are cleared unless both were computed in range.
		if (tdzLonStr.isEmpty() || tdzLatStr.isEmpty()) {
			((EditText)findViewById(R.id.edittdzlongitude)).setText("");
			((EditText)findViewById(R.id.edittdzlatitude)).setText("");
		} else {
			AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(), R.id.edittdzlatitude,
				R.id.edittdzlongitude, item.tdzLatitude, item.tdzLongitude);
		}
	}

	/**
	 * Returns the field text with decimal commas turned into dots, so "3,5" parses as 3.5.
	 */
	public final String getFieldText(int id) {
			EditText editText = findViewById(id);
			String sHelp = editText.getText().toString();
			return sHelp.replace(',','.');
	}

	/**
	 * The counter is never decremented, so the switch to page 0 is posted at most once, on the
	 * third call. Posting defers the page switch until the pager has finished its current work.
	 */
	public final void onFragmentViewCreated() {
		++createdFragmentViews;
		if (createdFragmentViews >= 3
		&& ! viewsInitialized) {
			viewsInitialized = true;
			ViewPager2 pager = findViewById(R.id.pager);
			pager.post(new PageSwitchRunnable(this, 0));
		}
	}

	/**
	 * Shows the display name that NavItem.flightRuleName gives for the rule index; onSavePressed
	 * later parses it back with flightRuleOf.
	 */
	public final void setFlightRule(int flightRule) {
		((Button)findViewById(R.id.flightRuleSelect)).setText(
			NavItem.flightRuleName(flightRule));
	}
}
