/*
 * Loads one airspace record from the navigation database by the long "AirspaceID" intent extra,
 * shows its fields in an edit form, and writes the edited values back when the user saves.
 * onCreate fills the form. The select buttons open ListDialog popups built with
 * ContextMenuBuilder, and their listener classes receive this activity. Those listeners reach the
 * record through getAirspaceItem and applyDefaultClass. The airspaceItem field is the shared
 * state: popup choices change it directly, while text fields are only read back in
 * onSaveButtonPressed. Save and cancel both finish the activity, with RESULT_OK or
 * RESULT_CANCELED, so the caller can tell them apart.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.vhf.VhfList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Activity for editing an airspace.
 */
public class AirspaceEdit extends Activity
{
	/** Airspace being edited */
	private AirspaceItem airspaceItem = null;

	/** Request code to indicate called activity */
	private static final int VHF_ACTIVITY = 10100;
	/** Hide UI in popups */
	private boolean hideUi=false;

	/** Gives the listener classes access to the airspace being edited */
	public static AirspaceItem getAirspaceItem(AirspaceEdit edit)
	{
		// Returns the live field reference, so every change a listener makes is the one that
		// onSaveButtonPressed later writes to the database.
		return edit.airspaceItem;
	}

	@Override
	public final void attachBaseContext(final Context newBase)
	{
		// The base context is replaced with the one returned by ActivityHelper.applyLocale before
		// the activity attaches, so later getString calls resolve through that context.
		Context context= ActivityHelper.applyLocale(newBase);
		super.attachBaseContext(context);
	}

	// *************************************************************
	// *********************** Activity state **********************
	// *************************************************************

	/**
	 * Called when activity is started for the first time.
	 * Creates GUI, reads airspace from database for editing and updates GUI content.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Create layout and setup controls
		hideUi=ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_airspace_edit, R.id.mainLayout, true);
		// SCREEN_ORIENTATION_BEHIND makes this screen take the orientation of the activity below
		// it in the stack.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

		// Update units
		TextView text=(TextView) findViewById(R.id.altitudeinfo);
		// Unit code 0 is feet and 1 is meters; any other code shows "?". Flight levels are listed
		// for both units because FL values are entered without unit conversion, as
		// onSaveButtonPressed shows.
		int alt_unit=UnitConverter.getAltUnit();
		switch (alt_unit)
		{
		case 0: // feet
			text.setText(getString(R.string.airspaceEdit_ALTUnit)+" "+getString(R.string.unit_feet)+", "+getString(R.string.unit_FL));
			break;
		case 1: // meters
			text.setText(getString(R.string.airspaceEdit_ALTUnit)+" "+getString(R.string.unit_m)+", "+getString(R.string.unit_FL));
			break;
		default:
			text.setText(getString(R.string.airspaceEdit_ALTUnit)+" ?");
			break;
		}

		// If there is no airspace to edit, finish now
		Intent intent = getIntent();
		// Returning right after finish() keeps the rest of onCreate from running with a null
		// airspaceItem.
		if (!(intent.hasExtra("AirspaceID")))
		{
			InfoDialogManager.showToastResource(this, R.string.airspaceEdit_RadingError, Toast.LENGTH_SHORT);
			finish();
			return;
		}

		// Get airspace to edit from database
		Bundle data = intent.getExtras();
		long id_airspace = data.getLong("AirspaceID");
		NavDatabase db = new NavDatabase();
		// If the database cannot be opened, airspaceItem stays null, and the check below ends the
		// activity.
		if (db.open(null,true))
		{
			airspaceItem=db.getAirspace(id_airspace, false);
			db.close();
		}
		// This one check covers two cases: the database failed to open, or no airspace exists with
		// that id.
		if (airspaceItem==null)
		{
			InfoDialogManager.showToastResource(this, R.string.airspaceEdit_RadingError, Toast.LENGTH_SHORT);
			finish();
			return;
		}

		// Update information about issue date and issue type
		NavItem.showIssueStatus(airspaceItem.issueType, airspaceItem.issueDate, (TextView)findViewById(R.id.issuetype), (TextView)findViewById(R.id.issuedate));

		// Update airspace fields
		((EditText)findViewById(R.id.editname)).setText(airspaceItem.name);
		((EditText)findViewById(R.id.editcode)).setText(airspaceItem.code);
		((EditText)findViewById(R.id.editVHFCode)).setText(airspaceItem.vhfCode);
		((EditText)findViewById(R.id.editSquawk)).setText(airspaceItem.squawk);
		((Button)findViewById(R.id.countrycodeselect)).setText(airspaceItem.countryCode);
		((Button)findViewById(R.id.bottomselect)).setText(AirspaceItem.getAltTypeName(airspaceItem.bottomType));
		((Button)findViewById(R.id.topselect)).setText(AirspaceItem.getAltTypeName(airspaceItem.topType));
		((EditText)findViewById(R.id.edittop)).setText(AirspaceItem.formatAltitude(airspaceItem.topType, airspaceItem.top, UnitConverter.getAltUnit()));
		((EditText)findViewById(R.id.editbottom)).setText(AirspaceItem.formatAltitude(airspaceItem.bottomType, airspaceItem.bottom, UnitConverter.getAltUnit()));
		((Button)findViewById(R.id.typeselect)).setText(AirspaceItem.getTypeName(airspaceItem.type));
		// The meaning of airspaceClass depends on type. Controlled (2) and RMZ (5) use the
		// class-name table, ZODAN (1) uses codes 20 to 29, pattern (3) uses 1000 to 1003, FIR/FIS
		// (7) uses 1400 and 1401, and the single-value types use one base code each. A code that
		// does not fit its type shows "?", and an unknown type shows an empty label. Example: type
		// 3 with class 1002 shows PATTERN_AIRPORT_UL_STR.
		TextView classSelect=(Button)findViewById(R.id.classselect);
		switch (airspaceItem.type)
		{
		case 2: /* controlled */ classSelect.setText(AirspaceItem.getClassName(airspaceItem.airspaceClass)); break;
		case 1: /* ZODAN */ classSelect.setText(AirspaceItem.getZodanTypeName(airspaceItem.airspaceClass)); break;
		case 3: /* pattern */ switch (airspaceItem.airspaceClass)
		{
		case 1000: classSelect.setText(AirspaceItem.PATTERN_UNDEFINED_STR); break;
		case 1001: classSelect.setText(AirspaceItem.PATTERN_AIRPORT_STR); break;
		case 1002: classSelect.setText(AirspaceItem.PATTERN_AIRPORT_UL_STR); break;
		case 1003: classSelect.setText(AirspaceItem.PATTERN_AIRPORT_GLD_STR); break;
		default: classSelect.setText("?");
		}; break;
		case 6: /* park */ classSelect.setText(airspaceItem.airspaceClass==1200?AirspaceItem.PARK_UNDEFINED_STR:"?"); break;
		case 11: /* glider */ classSelect.setText(airspaceItem.airspaceClass==1800?AirspaceItem.GLIDER_UNDEFINED_STR:"?"); break;
		case 4: /* TMZ */ classSelect.setText(airspaceItem.airspaceClass==1100?AirspaceItem.TMZ_UNDEFINED_STR:"?"); break;
		case 5: /* RMZ */ classSelect.setText(AirspaceItem.getClassName(airspaceItem.airspaceClass)); break;
		case 10: /* ARA */ classSelect.setText(airspaceItem.airspaceClass==1700?AirspaceItem.ARA_UNDEFINED_STR:"?"); break;
		case 9: /* golf */ classSelect.setText(airspaceItem.airspaceClass==1600?AirspaceItem.GOLF_UNDEFINED_STR:"?"); break;
		case 8: /* parachuting */ classSelect.setText(airspaceItem.airspaceClass==1500?AirspaceItem.PARA_UNDEFINED_STR:"?"); break;
		case 7: /* FIR/FIS */ switch (airspaceItem.airspaceClass)
		{
			case 1400: classSelect.setText(AirspaceItem.FIRFIS_FIR_STR); break;
			case 1401: classSelect.setText(AirspaceItem.FIRFIS_FIS_STR); break;
			default: classSelect.setText("?");
			}; break;
		default: classSelect.setText(""); break;
		};

		// Setup the title bar
		TitleBarView titleBar = (TitleBarView)findViewById(R.id.titleBar);
		// The title bar buttons are routed to an AirspaceEditButtonListener bound to this
		// activity.
		titleBar.setListener(new AirspaceEditButtonListener(this));
	}

	// *************************************************************
	// ********************** Helper routines **********************
	// *************************************************************

	/** Set default classes when type of airspace is changed */
	public static void applyDefaultClass(AirspaceEdit edit, int new_type)
	{
		// The new type is compared with the stored type, so this has an effect only when called
		// before the new type is written into airspaceItem. An unchanged type keeps the user's
		// chosen class. Type 0 is always reapplied, which resets its class to 0.
		if ((new_type==edit.airspaceItem.type)&&(new_type!=0)) return; // No change
		TextView classSelect=(Button)edit.findViewById(R.id.classselect);
		// Each type gets its default class code and matching label, for example ZODAN gets 20
		// (unknown) and FIR/FIS gets 1400 (FIR). A type outside 0 to 11 leaves both the label and
		// the class untouched.
		switch (new_type)
		{
		case 0: classSelect.setText(""); edit.airspaceItem.airspaceClass=0; break;
		case 1: classSelect.setText(AirspaceItem.ZODAN_UNKNOWN_STR); edit.airspaceItem.airspaceClass=20; break;
		case 2: classSelect.setText(AirspaceItem.CONTROLLED_UNKNOWN_STR); edit.airspaceItem.airspaceClass=0; break;
		case 3: classSelect.setText(AirspaceItem.PATTERN_UNDEFINED_STR); edit.airspaceItem.airspaceClass=1000; break;
		case 4: classSelect.setText(AirspaceItem.TMZ_UNDEFINED_STR); edit.airspaceItem.airspaceClass=1100; break;
		case 5: classSelect.setText(AirspaceItem.RMZ_UNDEFINED_STR); edit.airspaceItem.airspaceClass=1200; break;
		case 6: classSelect.setText(AirspaceItem.PARK_UNDEFINED_STR); edit.airspaceItem.airspaceClass=1200; break;
		case 7: classSelect.setText(AirspaceItem.FIRFIS_FIR_STR); edit.airspaceItem.airspaceClass=1400; break;
		case 8: classSelect.setText(AirspaceItem.PARA_UNDEFINED_STR); edit.airspaceItem.airspaceClass=1500; break;
		case 9: classSelect.setText(AirspaceItem.GOLF_UNDEFINED_STR); edit.airspaceItem.airspaceClass=1600; break;
		case 10: classSelect.setText(AirspaceItem.ARA_UNDEFINED_STR); edit.airspaceItem.airspaceClass=1700; break;
		case 11: classSelect.setText(AirspaceItem.GLIDER_UNDEFINED_STR); edit.airspaceItem.airspaceClass=1800; break;
		}
		;
	}

	// *************************************************************
	// ******************** Button handlers ************************
	// *************************************************************

	/** Handle button VHF pressed */
	public void onVhfPressed(View view)
	{
		// Ignore press if no valid code has been written
		String evName=ListUtils.getText((EditText)findViewById(R.id.editVHFCode));
		// Any text shorter than three characters, empty text included, shows the toast and is
		// cleared, so the next check returns before the list opens.
		if (evName.length()<3)
		{
			InfoDialogManager.showToastResource(this, R.string.navItemList_NotValidICAO, Toast.LENGTH_SHORT);
			evName="";
		}
		if (evName.length()==0) return;
		// Filter by ICAO code
		Intent intent = new Intent(this, VhfList.class);
		// VhfList receives the typed code as its ICAO filter. The request code VHF_ACTIVITY
		// identifies its result when it comes back.
		intent.putExtra("FilterICAO", evName);
		startActivityForResult(intent, VHF_ACTIVITY);
	}

	/** User is cancelling the activity edit */
	public void onCancelButtonPressed(View view)
	{
		// Cancel the whole edit
		Intent intent = new Intent();
		// An empty intent is returned; cancelling carries no data and leaves the database
		// untouched.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/** User shall select country code */
	public void onCountryCodeSelect(View view)
	{
		// Read country codes from database
		NavDatabase db = new NavDatabase();
		// If the database cannot be opened, the method returns silently with no dialog.
		if (!db.open(null,true)) return;
		String[] country_codes = db.getCountryCodes();
		db.close();
		if (country_codes==null)
		{
			InfoDialogManager.showToastResource(this, R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);
			return;
		}

		// Prepare menu
		ContextMenuBuilder counry_code_menu=new ContextMenuBuilder(this);
		counry_code_menu.setColumns(1, 1);
		counry_code_menu.setType(3);
		counry_code_menu.setRootTitleRes(R.string.OtherMenuHeaders_SelectCountry);

		for (int i=0; i<country_codes.length; i++)
		{
			// Each item's id is its array index i. The listener is given the same country_codes
			// array so it can map the chosen id back to the entry.
			MenuItem item=counry_code_menu.addItem(country_codes[i], i, -1, -1, "");
			// Entries are split on spaces, and only the first token is compared with the stored
			// country code. For example, "XX Name" compares "XX". An entry without a space is
			// never preselected.
			String[] parts=country_codes[i].split("[ ]");
			if (parts.length>1)
				if (parts[0].equals(airspaceItem.countryCode)) item.selected=true;
		}

		// Create and show country select dialog
		final ListDialog dlg=new ListDialog(this, counry_code_menu,	-1,
				new CountrySelectListener(this, country_codes),
				new EmptyEditListener(this), hideUi);
		dlg.setStyle(1);
		// Showing is skipped when the activity is already finishing, so no dialog is attached to a
		// closing window.
		if (!isFinishing()) dlg.show();
	}

	/** User shall select airspace class */
	public void onClassSelect(View view)
	{
		// Get airspace specific class codes
		String menu_title="";
		// These empty defaults are never used for a menu, because every type not listed below,
		// including 0, returns before a menu is built.
		String[] class_names = {};
		int[] class_ids = {};
		switch (airspaceItem.type)
		{
		case 2: // controlled
			menu_title=getString(R.string.OtherMenuHeaders_SelectClass);
			class_names=AirspaceItem.getClassNames();
			class_ids=AirspaceItem.getClassIndexes();
			break;
		case 1: // ZODAN
			menu_title=getString(R.string.OtherMenuHeaders_SelectClass);
			class_names=new String[]{
					AirspaceItem.ZODAN_UNKNOWN_STR,
					AirspaceItem.ZODAN_RESTRICTED_STR,
					AirspaceItem.ZODAN_DANGER_STR,
					AirspaceItem.ZODAN_ALERT_STR,
					AirspaceItem.ZODAN_MILITARY_STR,
					AirspaceItem.ZODAN_LFA_STR,
					AirspaceItem.ZODAN_PROHIBITED_STR,
					AirspaceItem.ZODAN_WARNING_STR,
					AirspaceItem.ZODAN_TSA_STR,
					AirspaceItem.ZODAN_TRA_STR
					};
			// Each id comes from matching its name against the ZODAN constants while ignoring
			// case, with 20 as the fallback. Example: ZODAN_DANGER_STR at index 2 yields 22. The
			// ids therefore line up with the codes that onCreate decodes.
			class_ids=new int[class_names.length];
			for (int i=0; i<class_names.length; i++)
				class_ids[i]=(class_names[i].equalsIgnoreCase(AirspaceItem.ZODAN_UNKNOWN_STR)?20:
	 				 (class_names[i].equalsIgnoreCase(AirspaceItem.ZODAN_RESTRICTED_STR)?21:
	 				 (class_names[i].equalsIgnoreCase(AirspaceItem.ZODAN_DANGER_STR)?22:
	 				 (class_names[i].equalsIgnoreCase(AirspaceItem.ZODAN_ALERT_STR)?23:
	 				 (class_names[i].equalsIgnoreCase(AirspaceItem.ZODAN_MILITARY_STR)?24:
	 				 (class_names[i].equalsIgnoreCase(AirspaceItem.ZODAN_LFA_STR)?25:
	 				 (class_names[i].equalsIgnoreCase(AirspaceItem.ZODAN_PROHIBITED_STR)?26:
	 				 (class_names[i].equalsIgnoreCase(AirspaceItem.ZODAN_WARNING_STR)?27:
	 				 (class_names[i].equalsIgnoreCase(AirspaceItem.ZODAN_TSA_STR)?28:
	 				 (class_names[i].equalsIgnoreCase(AirspaceItem.ZODAN_TRA_STR)?29:
	 					 20))))))))));
			break;
		case 4: // TMZ
			menu_title=getString(R.string.OtherMenuHeaders_SelectType);
			class_names=new String[]{AirspaceItem.TMZ_UNDEFINED_STR};
			class_ids=new int[]{1100};
			break;
		case 5: // RMZ
			menu_title=getString(R.string.OtherMenuHeaders_SelectType);
			class_names=AirspaceItem.getClassNames();
			class_ids=AirspaceItem.getClassIndexes();
			break;
		case 3: // pattern
			menu_title=getString(R.string.OtherMenuHeaders_SelectType);
			class_names=new String[]{AirspaceItem.PATTERN_UNDEFINED_STR, AirspaceItem.PATTERN_AIRPORT_STR, AirspaceItem.PATTERN_AIRPORT_UL_STR, AirspaceItem.PATTERN_AIRPORT_GLD_STR};
			class_ids=new int[class_names.length];
			// Names other than the three airport variants fall back to 1000, the undefined pattern
			// code.
			for (int i=0; i<class_names.length; i++)
				class_ids[i]=(class_names[i].equalsIgnoreCase(AirspaceItem.PATTERN_AIRPORT_STR)?1001:
					 (class_names[i].equalsIgnoreCase(AirspaceItem.PATTERN_AIRPORT_UL_STR)?1002:
					 (class_names[i].equalsIgnoreCase(AirspaceItem.PATTERN_AIRPORT_GLD_STR)?1003:
						1000)));
			break;
		case 6: // park
			menu_title=getString(R.string.OtherMenuHeaders_SelectType);
			class_names=new String[]{AirspaceItem.PARK_UNDEFINED_STR};
			class_ids=new int[]{1200};
			break;
		case 11: // glider
			menu_title=getString(R.string.OtherMenuHeaders_SelectType);
			class_names=new String[]{AirspaceItem.GLIDER_UNDEFINED_STR};
			class_ids=new int[]{1800};
			break;
		case 10: // ARA
			menu_title=getString(R.string.OtherMenuHeaders_SelectType);
			class_names=new String[]{AirspaceItem.ARA_UNDEFINED_STR};
			class_ids=new int[]{1700};
			break;
		case 9: // golf
			menu_title=getString(R.string.OtherMenuHeaders_SelectType);
			class_names=new String[]{AirspaceItem.GOLF_UNDEFINED_STR};
			class_ids=new int[]{1600};
			break;
		case 8: // parachuting
			menu_title=getString(R.string.OtherMenuHeaders_SelectType);
			class_names=new String[]{AirspaceItem.PARA_UNDEFINED_STR};
			class_ids=new int[]{1500};
			break;
		case 7: // FIR/FIS
			menu_title=getString(R.string.OtherMenuHeaders_SelectType);
			class_names=new String[]{AirspaceItem.FIRFIS_FIR_STR, AirspaceItem.FIRFIS_FIS_STR};
			class_ids=new int[class_names.length];
			// Only the FIS name maps to 1401; every other name, FIR included, maps to 1400.
			for (int i=0; i<class_names.length; i++)
				class_ids[i]=(class_names[i].equalsIgnoreCase(AirspaceItem.FIRFIS_FIS_STR)?1401:
					 1400);
			break;
		default: return;
		}

		// Generate menu
		ContextMenuBuilder airspace_class_menu=new ContextMenuBuilder(this);
		airspace_class_menu.setColumns(1, 2);
		airspace_class_menu.setType(3);
		airspace_class_menu.setRootTitle(menu_title);

		for (int i=0; i<class_names.length; i++)
		{
			MenuItem item=airspace_class_menu.addItem(class_names[i], class_ids[i], -1, -1, "");
			// The menu ids are the stored class codes themselves, so the current class is
			// preselected by direct comparison. AirspaceClassListener receives this menu to map
			// the chosen id back.
			if (class_ids[i]==airspaceItem.airspaceClass) item.selected=true;
		}

		// Create and show airspace classes popup
		final ListDialog dlg=new ListDialog(this, airspace_class_menu,	-1,
				new AirspaceClassListener(this, airspace_class_menu),
				new NoOpEditListener(this), hideUi);
		dlg.setStyle(1);
		if (!isFinishing()) dlg.show();
	}

	/** Shows the airspace type selection */
	public void onTypeSelect(View view)
	{
		final ContextMenuBuilder airspace_type_menu=new ContextMenuBuilder(this);
		airspace_type_menu.setColumns(1, 2);
		airspace_type_menu.setType(3);
		airspace_type_menu.setRootTitleRes(R.string.OtherMenuHeaders_SelectAirspaceType);
		// The list order matches the type codes 0 to 11 that onCreate and applyDefaultClass
		// handle: undefined, ZODAN, controlled, pattern, TMZ, RMZ, park, FIR/FIS, parachuting,
		// golf, ARA, glider.
		airspace_type_menu.addItems(new String[]{AirspaceItem.UNDEFINED_SPACE_STR,
				AirspaceItem.ZODAN_STR,
				AirspaceItem.CONTROLLED_STR,
				AirspaceItem.PATTERN_STR,
				AirspaceItem.TMZ_STR,
				AirspaceItem.RMZ_STR,
				AirspaceItem.PARK_STR,
				AirspaceItem.FIRFIS_STR,
				AirspaceItem.PARA_STR,
				AirspaceItem.GOLF_STR,
				AirspaceItem.ARA_STR,
				AirspaceItem.GLIDER_STR
		});

		// Any exception from the lookup, for example for a type with no matching item, is
		// swallowed, so the dialog still opens with nothing preselected.
		try{ airspace_type_menu.findItemById(airspaceItem.type).selected=true; } catch (Exception e) {}
		final ListDialog dlg=new ListDialog(this, airspace_type_menu,	-1,
				new AirspaceTypeSelectListener(this), new AirspaceEditCancelListener(this), hideUi);
		dlg.setStyle(1);
		if (!isFinishing()) dlg.show();
	}

	/** Shows the airspace bottom altitude type selection */
	public void onBottomSelect(View view)
	{
		final ContextMenuBuilder airspace_alt_bottom=new ContextMenuBuilder(this);
		airspace_alt_bottom.setColumns(1, 1);
		airspace_alt_bottom.setType(3);
		airspace_alt_bottom.setRootTitleRes(R.string.OtherMenuHeaders_SelectALTType);
		// The current bottomType is looked up by id among these four entries to preselect one. The
		// same labels are used for the top selector.
		airspace_alt_bottom.addItems(new String[]{"No alt",
				"MSL",
				"FL",
				"AGL"
		});
		// As with the type menu, a failed lookup is ignored and the dialog opens without a
		// preselection.
		try{ airspace_alt_bottom.findItemById(airspaceItem.bottomType).selected=true; } catch (Exception e) {}

		final ListDialog dlg=new ListDialog(this, airspace_alt_bottom,	-1,
				new BottomTypeListener(this), new EmptyEditCallback(this), hideUi);
		dlg.setStyle(1);
		if (!isFinishing()) dlg.show();
	}

	/** Shows the airspace top altitude type selection */
	public void onTopSelect(View view)
	{
		final ContextMenuBuilder airspace_alt_top=new ContextMenuBuilder(this);
		airspace_alt_top.setColumns(1, 1);
		airspace_alt_top.setType(3);
		airspace_alt_top.setRootTitleRes(R.string.OtherMenuHeaders_SelectALTType);
		airspace_alt_top.addItems(new String[]{"No alt",
				"MSL",
				"FL",
				"AGL"
		});
		// A topType with no matching item leaves the dialog with no preselection instead of
		// aborting.
		try{ airspace_alt_top.findItemById(airspaceItem.topType).selected=true; } catch (Exception e) {}

		final ListDialog dlg=new ListDialog(this, airspace_alt_top,	-1,
				new TopTypeListener(this), new AirspaceEditDismissListener(this), hideUi);
		dlg.setStyle(1);
		if (!isFinishing()) dlg.show();
	}

	/** User is saving the airspace edit */
	public void onSaveButtonPressed(View view)
	{
		// Mark this as user issued
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// getTimeInMillis counts from the epoch regardless of time zone, and integer division
		// gives whole days. Example: 1,700,000,000,000 ms / 86,400,000 gives day 19675.
		airspaceItem.issueDate=(int)(calendar.getTimeInMillis()/86400000L);
		// The issue fields, and below them the name and codes, are written into airspaceItem
		// before validation. If a later check aborts, the in-memory item already holds those
		// values.
		airspaceItem.issueType=4;

		// Verify given name
		EditText edit=(EditText) findViewById(R.id.editname);
		airspaceItem.name=ListUtils.getText(edit);
		// Each forbidden character is checked in turn. The first one found shows a toast listing
		// all of them and aborts the save.
		for (int i=0; i<NavItem.BAD_CHARACTERS_AIRSPACE.length; i++)
			if (airspaceItem.name.contains(NavItem.BAD_CHARACTERS_AIRSPACE[i]))
			{
				InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.error_BadName)+NavItem.joinBadCharacters());
				return;
			}
		// An empty name is rejected only after the character check.
		if (airspaceItem.name.length()==0)
		{
			InfoDialogManager.showToastResource(this, R.string.error_NoName, Toast.LENGTH_SHORT);
			return;
		}

		// Accept data from GUI
		edit=(EditText) findViewById(R.id.editcode);
		airspaceItem.code=ListUtils.getText(edit);
		edit=(EditText) findViewById(R.id.editVHFCode);
		airspaceItem.vhfCode=ListUtils.getText(edit);
		edit=(EditText) findViewById(R.id.editSquawk);
		airspaceItem.squawk=ListUtils.getText(edit);
		// The squawk must be empty or exactly four characters; only its length is checked here.
		if (!airspaceItem.squawk.isEmpty() && (airspaceItem.squawk.length()!=4) )
		{
			InfoDialogManager.showToastResource(this, R.string.airspaceEdit_BadSquawk, Toast.LENGTH_SHORT);
			return;
		}

		// Top altitude
		edit=(EditText) findViewById(R.id.edittop);
		String top=ListUtils.getText(edit);
		// "UNL" in any letter case stores topType 1 with 1000000 as the top, and skips unit
		// conversion.
		if (top.equalsIgnoreCase("UNL"))
		{
			airspaceItem.topType=1;
			airspaceItem.top=1000000.0f;
		}
		else
		{
			try
			{
				// Float.valueOf throws NumberFormatException for empty or non-numeric text, which
				// aborts the save. In meter mode a non-FL value is converted to feet; for example,
				// 1000 m / 0.3048 gives about 3280.84 ft. An FL value is stored as typed.
				airspaceItem.top=Float.valueOf(top);
				// Meters are converted to feet unless the value is a flight level
				if ((UnitConverter.getAltUnit()==1)&&
					(airspaceItem.topType!=AirspaceItem.FL)) airspaceItem.top/=0.3048f;
			}
			catch (NumberFormatException nfe)
			{
				InfoDialogManager.showToastResource(this, R.string.airspaceEdit_BadTopAltitude, Toast.LENGTH_SHORT);
				return;
			}
		}

		// Bottom altitude
		edit=(EditText) findViewById(R.id.editbottom);
		String bottom=ListUtils.getText(edit);
		// "GND" in any letter case stores bottomType 1 with -100000 as the bottom, and skips unit
		// conversion.
		if (bottom.equalsIgnoreCase("GND"))
		{
			airspaceItem.bottomType=1;
			airspaceItem.bottom=-100000.0f;
		}
		else
		{
			try
			{
				// The conversion rule is the same as for the top: meters become feet unless the
				// bottom type is FL.
				airspaceItem.bottom=Float.valueOf(bottom);
				// Meters are converted to feet unless the value is a flight level
				if ((UnitConverter.getAltUnit()==1)&&
					(airspaceItem.bottomType!=AirspaceItem.FL)) airspaceItem.bottom/=0.3048f;
			}
			catch (NumberFormatException nfe)
			{
				InfoDialogManager.showToastResource(this, R.string.airspaceEdit_BadBottomAltitude, Toast.LENGTH_SHORT);
				return;
			}
		}

		// Update database
		NavDatabase db = new NavDatabase();
		// If the database cannot be opened, the activity stays open so the user can try saving
		// again.
		if (!db.open(null,true))
		{
			InfoDialogManager.showToastResource(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_SHORT);
			return;
		}
		// On a write failure the method returns without finishing, so the edits stay on screen.
		if (!db.updateAirspace(airspaceItem))
		{
			InfoDialogManager.showToastResource(this, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_SHORT);
			return;
		}
		db.close();

		// Set "save" as return code and return
		Intent intent = new Intent();
		// RESULT_OK with an empty intent signals a completed save; the caller gets no data back
		// beyond the result code.
		setResult(RESULT_OK, intent);
		finish();
	}
}
