/*
 * Adds or edits one aircraft record in the logbook. onCreate labels every field with the user's
 * units and reads an optional "AircraftID" extra. When that id is given, it loads the record into
 * the views, then syncs which fields are enabled and attaches the text listeners. The get and set
 * helpers convert between user units and stored units, and all of them treat -1E06F as "no value",
 * which shows as an empty field. Menu and checklist dialogs update mFPL_AFCT and mCheckList
 * directly. onSavePressed validates the form, builds an AircraftItem, saves it and returns its id
 * with an Edit or Add flag.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.FIFActivity;
import gps.ils.vor.glasscockpit.InfoEngine;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.AircraftItem;
import gps.ils.vor.glasscockpit.data.FlightPlanAircraft;
import gps.ils.vor.glasscockpit.data.FlightPlanDef;
import gps.ils.vor.glasscockpit.data.Logbook;
import gps.ils.vor.glasscockpit.data.NavItem;
import gps.ils.vor.glasscockpit.dlgs.CheckListEditDlg;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.tools.CabinBaroAltCorrection;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

public class AircraftEdit extends Activity
{		
	// Handlers
	Handler handlerProgress = new Handler()
	{
		// Reads the message bundle. Case 3 toasts the "message" text, and case 47 toasts the
		// string resource whose id arrives as the int "total". Any other what value is ignored.
		@Override
		public void handleMessage(Message msg)
		{		
			Bundle b = msg.getData();		
		
			// Texts
			String text = b.getString("message");
			// A missing "message" entry becomes an empty string, so the toast never gets null
			// text.
			if (text == null)
				text = "";
		
			// Decide what to do
			switch (msg.what)
			{
				case 3:
					InfoEngine.Toast(AircraftEdit.this, text, Toast.LENGTH_LONG);
					break;						
				
				case 47:
					InfoEngine.Toast(AircraftEdit.this, getString(b.getInt("total")), Toast.LENGTH_LONG);
					break;					
			}
		}
	};

	/***********************************
	 * Members
	 ***********************************/
	
	private long mEditedID = -1;
	/**
	 * Becomes true in onCreate whenever an AircraftID extra other than -1 is present. It only
	 * decides whether the result intent carries "Edit" or "Add".
	 */
	private boolean mIsEdit = false;
	/**
	 * Integer code parsed from the "consumptionselect" preference. It feeds LitreTo for every fuel
	 * conversion and picks the fuel unit labels.
	 */
	private int mConsumtionUnit = 0;
	/**
	 * Flight-plan options edited by the menu dialogs and long presses. FillAircraft replaces it
	 * with the loaded aircraft's object. onSavePressed hands this same object to the saved item
	 * rather than a copy.
	 */
	private FlightPlanAircraft mFPL_AFCT = new FlightPlanAircraft();
	/**
	 * Checklist text, taken from the loaded aircraft or from the CheckListEditDlg callback, and
	 * stored on the item at save time.
	 */
	private String mCheckList = "";
	/**
	 * Passed to every dialog this activity opens; nothing here changes it.
	 */
	private boolean mHideUI = false;

	/***********************************
	 * Methods
	 ***********************************/
	
	// Enable and disable buttons
	private void EnableButtons()
	{
		// Engine-related state follows the plane type text currently on its button, so this must
		// run after that text is set, both on load and after a plane type is picked.
		Button button_PlaneType = (Button) findViewById(R.id.planeType);
		Button button_EngineNum = (Button) findViewById(R.id.engineNumber);
		Button button_EngineType = (Button) findViewById(R.id.engineType);

		// HasEngine and GlidePossible are judged from the displayed type string, not from a stored
		// code.
		boolean hasEngine = AircraftItem.HasEngine(button_PlaneType.getText().toString());
		
		if (hasEngine == true)
		{
			// Enable the number
			button_EngineNum.setEnabled(true);
			// A powered type showing engine count "0" gets 1 as a default. Any other count, such
			// as a loaded "2", is kept.
			if (button_EngineNum.getText().toString().equalsIgnoreCase("0"))
			{
				button_EngineNum.setText("1");
			}		
		
			// Enable the type
			button_EngineType.setEnabled(true);
			// A powered type must not stay on the no-engine type, so it defaults to piston. A
			// loaded engine type is left as it is.
			if (button_EngineType.getText().toString().equalsIgnoreCase(AircraftItem.TYPE_NO_ENGINE_STR))
			{
				button_EngineType.setText(AircraftItem.TYPE_PISTON_STR);
			}
		}
		else
		{
			// Disable
			button_EngineNum.setEnabled(false);
			// Types without an engine are forced to count "0" and the no-engine type. This is what
			// onSavePressed later parses and stores.
			button_EngineNum.setText("0");
						
			// Disable the type		
			button_EngineType.setEnabled(false);
			button_EngineType.setText(AircraftItem.TYPE_NO_ENGINE_STR);
		}
					
		// Glide Ratio
		boolean glidePossible = AircraftItem.GlidePossible(button_PlaneType.getText().toString());

		// Disable fields for No Engine situation
		((EditText)findViewById(R.id.editCruiseSpeed)).setEnabled(hasEngine);
		((EditText)findViewById(R.id.editCruiseConsumpt)).setEnabled(hasEngine);
		((EditText)findViewById(R.id.editClimbSpeed)).setEnabled(hasEngine);
		((EditText)findViewById(R.id.editClimbVSpeed)).setEnabled(hasEngine);
		((EditText)findViewById(R.id.editClimbConsumpt)).setEnabled(hasEngine);
		((EditText)findViewById(R.id.editDescendSpeed)).setEnabled(hasEngine);
		((EditText)findViewById(R.id.editDescendVSpeed)).setEnabled(hasEngine);
		((EditText)findViewById(R.id.editDescendConsumpt)).setEnabled(hasEngine);		
		((EditText)findViewById(R.id.editNoEngineSpeed)).setEnabled(glidePossible);
		((EditText)findViewById(R.id.editNoEngineVSpeed)).setEnabled(glidePossible);
		
	}

	// Load aircraft from DB
	private void FillAircraft(long aircraftID)
	{
		// Open DB
		Logbook myLogbook = new Logbook();
		// If the logbook cannot be opened, no field is filled and the form stays as the layout
		// defines it.
		if (myLogbook.Open(false) == false)
		    return;
		
        // The item is read first and the logbook is closed at once, so the views are filled
        // without holding the database open.
        AircraftItem aircraftItem = myLogbook.GetAircraft(aircraftID);
		myLogbook.Close();
        
        // A null item leaves the form empty. Tank and dinghy listeners are attached only after
        // this method runs in onCreate, so the setText calls here trigger neither. That is why
        // tankChanged and enableDinghies are called by hand at the end of this block.
        if (aircraftItem != null)
		{
			// Fill the fields
			((EditText)findViewById(R.id.editRegistration)).setText(aircraftItem.mRegistration);
            ((EditText)findViewById(R.id.editName)).setText(aircraftItem.mName);
            ((EditText)findViewById(R.id.editDesignator)).setText(aircraftItem.mDesignator);
			((EditText)findViewById(R.id.editNotes)).setText(aircraftItem.mNotes);

            ((EditText)findViewById(R.id.otherInfoAircraft)).setText(aircraftItem.mFPL_AFCT.mOtherInfo);

			// The address is shown only when positive, masked to 24 bits and padded to six
			// uppercase hex digits. For example, 0x4B1234 gives "4B1234" and 0xABC gives "000ABC".
			// Zero leaves the field empty, which onSavePressed turns back into 0.
			if (aircraftItem.mTranspoderAddress > 0)
				((EditText)findViewById(R.id.editXpdrAddress)).setText(String.format("%06X", aircraftItem.mTranspoderAddress & 0xFFFFFF));
					
			((Button)findViewById(R.id.planeType)).setText(AircraftItem.GetPlaneTypeString(aircraftItem.mPlaneType));
            ((Button)findViewById(R.id.engineType)).setText(AircraftItem.GetEngineTypeString(aircraftItem.mEngineType));
            ((Button)findViewById(R.id.engineNumber)).setText(aircraftItem.mEngineNum + "");

            // Speeds and Vert Speeds
            SetSpeedValue(R.id.editCruiseSpeed, aircraftItem.mCruiseS);
            // Stored speeds are converted from unit code 0 into the user's speed unit and shown as
            // whole numbers.
            SetSpeedValue(R.id.editClimbSpeed, aircraftItem.mClimbS);
            SetSpeedValue(R.id.editDescendSpeed, aircraftItem.mDescendS);
            SetSpeedValue(R.id.editNoEngineSpeed, aircraftItem.mNoEngineS);
            // Vertical speeds go through the same conversion, with the decimal count chosen in
            // SetVerticalSpeedValue.
            SetVerticalSpeedValue(R.id.editClimbVSpeed, aircraftItem.mClimbVS);
            SetVerticalSpeedValue(R.id.editDescendVSpeed, aircraftItem.mDescendVS);
            SetVerticalSpeedValue(R.id.editNoEngineVSpeed, aircraftItem.mNoEngineVS);

            // Consumption
            SetConsumptValue(R.id.editCruiseConsumpt, aircraftItem.mCruiseC, aircraftItem.mEngineType);
            // Consumption and tank values use the loaded engine type, not the button text, to pick
            // the LitreTo factor for the user's unit.
            SetConsumptValue(R.id.editClimbConsumpt, aircraftItem.mClimbC, aircraftItem.mEngineType);
            SetConsumptValue(R.id.editDescendConsumpt, aircraftItem.mDescendC, aircraftItem.mEngineType);

            // Fuel
            SetConsumptValue(R.id.editFuelTankCapacity, aircraftItem.mFuelTankCapacity, aircraftItem.mEngineType);
            SetConsumptValue(R.id.editFuelUnusable, aircraftItem.mFuelUnusable, aircraftItem.mEngineType);
			SetConsumptValue(R.id.editfuelTaxi, aircraftItem.mFuelTaxi, aircraftItem.mEngineType);

			// Cabin Barometer Calibration
			float[] altCalibrations = CabinBaroAltCorrection.parseBaroAltitudeCalibrationString(aircraftItem.mBaroCalibration);
			// A null parse result leaves the three calibration fields as laid out. Indices 0, 1
			// and 2 hold speed, correct altitude and FIF altitude in unit code 1. This matches the
			// order onSavePressed passes to getBaroAltitudeCalibrationString.
			if (altCalibrations != null)
			{
				SetNumberValue(R.id.altCalibrationSpeed, NavigationEngine.convertSpeed(altCalibrations[0], 1, NavigationEngine.getSpeedUnit()), 0);
				SetNumberValue(R.id.correctAlt, NavigationEngine.convertAltitude(altCalibrations[1], 1, NavigationEngine.getAltUnit()), 0);
				SetNumberValue(R.id.fifAlt, NavigationEngine.convertAltitude(altCalibrations[2], 1, NavigationEngine.getAltUnit()), 0);
			}

            // Flight plan related
            aircraftItem.mFPL_AFCT.setValues(getWindow().getDecorView());
            // Values are pushed to the views first. The activity then adopts the loaded object, so
            // later menu choices and the save act on the loaded flight-plan data.
            mFPL_AFCT = aircraftItem.mFPL_AFCT;

			// Check list
			mCheckList = aircraftItem.mCheckList;

			// Show usable fuel
			tankChanged();

			// For dinghy description
			FlightPlanEditActivity.enableDinghies(getWindow().getDecorView());
        }
	}


	// Get fuel value by the unit
	private float GetConsumptValue(int numberID, int engineType)
	{
		float value;
		
		// Converts a field from the user's fuel unit to the stored unit by multiplying by the
		// LitreTo factor. For example, 10 with factor f gives 10*f. The not-set value is passed
		// through unscaled, so an empty field stays empty.
		value = GetNumberValue(numberID);
		if (value != -1E06F)
			value *= AircraftItem.LitreTo(mConsumtionUnit, engineType);

		return value;
	}
	
	// Get Number value
	private float GetNumberValue(int numberID)
	{
		float number2return; 
		
		// Returns the field as a float, or -1E06F when the text is empty or not a number.
		EditText editText = (EditText) findViewById(numberID);
		// Surrounding spaces are trimmed and a comma is read as a decimal point. So " 12,5 " gives
		// 12.5, while "" or "abc" throw and yield -1E06F. The comma handling lets fields written
		// by SetNumberValue in a comma locale be read back.
		try
		{
			// Remove surrounding spaces
			String numberStr = editText.getText().toString().trim();
                      
			// Replace comma by dot
			numberStr = numberStr.replace(",", ".");
			
			// Parse to float
			number2return = Float.valueOf(numberStr).floatValue();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			number2return = -1E06F;
		}
		
		return number2return;
	}


	// Get speed value
	private float GetSpeedValue(int numberID)
	{
		// Converts from the user's speed unit to unit code 0, the reverse of SetSpeedValue.
		float value = GetNumberValue(numberID); // in user unit
		return NavigationEngine.convertSpeed(value, NavigationEngine.getSpeedUnit(), 0);
	}


	// Get vertical speed value
	private float GetVerticalSpeedValue(int numberID)
	{
		// Converts from the user's vertical speed unit to unit code 0, the reverse of
		// SetVerticalSpeedValue.
		float value = GetNumberValue(numberID); // in user unit
		return NavigationEngine.convertVerticalSpeed(value, NavigationEngine.getVerticalSpeedUnit(), 0);
	}


	// Set consumption value
	private void SetConsumptValue(int numberID, float value, int engineType)
	{
		// Inverse of GetConsumptValue: the stored value is divided by the same LitreTo factor and
		// shown with one decimal. -1E06F is left alone so it still shows as empty.
		if (value != -1E06F)
			value /= AircraftItem.LitreTo(mConsumtionUnit, engineType);
		
		SetNumberValue(numberID, value, 1);
	}


	// Set number value
	private void SetNumberValue(int numberID, float value, int decimals)
	{
		EditText editText = (EditText) findViewById(numberID);
		// -1E06F becomes an empty field. Other values are formatted with the given number of
		// decimals in the default locale, so 12.345 with one decimal shows as "12.3", or "12,3"
		// where the comma is the decimal mark.
		if (value == -1E06F)
			editText.setText("");
		else
			editText.setText(String.format("%." + decimals + "f", value));
	}


	// Set speed value
	private void SetSpeedValue(int numberID, float value)
	{
		// Converts from unit code 0 to the user's speed unit, with no decimals.
		SetNumberValue(numberID, NavigationEngine.convertSpeed(value, 0, NavigationEngine.getSpeedUnit()), 0);
	}


	// Set vertical speed value
	private void SetVerticalSpeedValue(int numberID, float value)
	{
		value = NavigationEngine.convertVerticalSpeed(value, 0, NavigationEngine.getVerticalSpeedUnit());
		// Unit code 0 for vertical speed shows whole numbers; any other unit code shows one
		// decimal.
		if (NavigationEngine.getVerticalSpeedUnit() != 0)
			SetNumberValue(numberID, value, 1);
		else
			SetNumberValue(numberID, value, 0);
	}


	/**
	 * Get maximum fuel for flight (not for taxi)
	 * @param total
	 * @param unusable
	 * @param taxi
     * @return total minus unusable and taxi, or not initialized if total is missing or the result is negative
     */
	public static float getMaxFuelForFlight(float total, float unusable, float taxi)
	{
		float fuel;

		if (total == -1E06F)
			return -1E06F;

		// Example: total 100, unusable 5 and taxi 3 give 92. An empty unusable or taxi value is
		// skipped, so total 100 with empty taxi and unusable 5 gives 95.
		fuel = total;
		if (unusable != -1E06F)
			fuel = fuel - unusable;
		if (taxi != -1E06F)
			fuel = fuel - taxi;

		// A negative result is reported as not set. For example, total 5 with unusable 10 gives
		// -5, which becomes -1E06F. An exact 0 is returned as 0.
		if (fuel < 0)
			fuel = -1E06F;

		return fuel;
	}

	/**
	 * Set listener for dinghies number
	 */
	private void setDinghiesListener()
	{
		// Every text change in the dinghy count re-runs enableDinghies over the whole view tree,
		// so the dependent dinghy fields follow the number as it is typed.
		EditText editText = (EditText) findViewById(R.id.dinghiesNumber);
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
			{
				FlightPlanEditActivity.enableDinghies(getWindow().getDecorView());
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
			}
		});
	}

	/**
	 * Set long-tap listeners for the filed plan buttons
	 */
	private void setLongPressButtonListeners()
	{
		((Button)findViewById(R.id.flightRulesButton)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// A long press resets flight rules to -1 and empties the button. Returning true
				// consumes the press, so the normal click menu does not open as well.
				FIFActivity.LongTapAction(100, AircraftEdit.this);
				mFPL_AFCT.mFlightRules = -1;

				// Set button text
				((Button)findViewById(R.id.flightRulesButton)).setText("");

				return true;
			}
		});

		((Button)findViewById(R.id.typeOfFlightButton)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				FIFActivity.LongTapAction(100, AircraftEdit.this);
				// Same reset for the type of flight: the stored value becomes -1 and the button
				// text is cleared.
				mFPL_AFCT.mTypeOfFlight = -1;

				// Set button text
				((Button)findViewById(R.id.typeOfFlightButton)).setText("");

				return true;
			}
		});

		((Button)findViewById(R.id.levelButton)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				FIFActivity.LongTapAction(100, AircraftEdit.this);
				// Resets the level type to -1 and lets setLevelType update the views for it. The
				// level edit is then reformatted from the unchanged mLevelValue under the reset
				// type.
				mFPL_AFCT.mLevelType = -1;

				// Set level type
				FlightPlanAircraft.setLevelType(getWindow().getDecorView(), mFPL_AFCT.mLevelType);

				// Set the level value
				((EditText)findViewById(R.id.levelEdit)).setText(FlightPlanDef.formatLevelValue(mFPL_AFCT.mLevelType, mFPL_AFCT.mLevelValue));

				return true;
			}
		});
	}

	/**
	 * Set listener for tanks changes
	 */
	private void setTankListener(int resourceID)
	{
		// Hooked onto capacity, unusable and taxi, so any keystroke in one of them refreshes the
		// usable fuel line.
		EditText editText = (EditText) findViewById(resourceID);
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
			{
				tankChanged();
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
			}
		});
	}

	/**
	 * Recompute and display usable fuel when tank values change
	 */
	private void tankChanged()
	{
		String engineTypeStr;
		int engineType;
		float tot;
		float unusable;
		float taxi;
		float usable;

		// Get engine type
		engineTypeStr = ((Button)findViewById(R.id.engineType)).getText().toString();
		// The engine type comes from the button text, so a type picked in the menu but not yet
		// saved already affects the LitreTo factor.
		engineType = AircraftItem.GetEngineType(engineTypeStr);

		// Get values
		tot = GetConsumptValue(R.id.editFuelTankCapacity, engineType);
		unusable = GetConsumptValue(R.id.editFuelUnusable, engineType);
		// All three values are converted to the stored unit, combined by getMaxFuelForFlight, and
		// divided back for display with one decimal. For example, 120, 10 and 5 typed in the
		// user's unit show 105.0. A result of zero or the not-set value leaves the text empty.
		taxi = GetConsumptValue(R.id.editfuelTaxi, engineType);

		// Get max fuel for flight (not for taxi)
		usable = getMaxFuelForFlight(tot, unusable, taxi);

		// Display it
		if (usable > 0)
			((TextView)findViewById(R.id.textUsableFuel)).setText(String.format("%.1f", usable / AircraftItem.LitreTo(mConsumtionUnit, engineType)));
		else
			((TextView)findViewById(R.id.textUsableFuel)).setText("");
	}

	/**
	 * Test validity of the aircraft other info
	 * @param otherInfo
	 * @return True if OK
     */
	private boolean testOtherInfo(String otherInfo)
	{
		// Ensure that there are no deprecated entries in aircraft Other Info
		for (int i = 0; i < FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS.length; i++)
			if (otherInfo.toUpperCase().contains(FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS[i]))
			{
				// The first deprecated entry found anywhere in the upper-cased text rejects the
				// input. The message then lists every deprecated entry, not only the one matched.
				String msg = getString(R.string.aircraftEdit_BadOtherInfo);
				for (int j = 0; j < FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS.length; j++)
					msg += (" " + FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS[j]);
				InfoEngine.Toast(AircraftEdit.this, msg, Toast.LENGTH_SHORT);
				return false;
			}

		return true;
	}

	/***********************************
	 * Events
	 ***********************************/
	
	// Hide keyboard
	public void HideKeyboard()
	{
		try
		{
			// Hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    		// getCurrentFocus returns null when no view has focus. The resulting exception is
    		// caught and ignored, so hiding the keyboard never stops cancel or save.
    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch(Exception e)
		{			
		}		
	}

	
	// On aircraft type pressed
	public void onAircraftTypePressed(View button)
	{
		int i;
		
		// Menu item ids are the plane type codes returned by GetPlaneType, so the callback's id
		// maps straight back to a string with GetPlaneTypeString. The current type is highlighted.
		CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectPlaneType);

		// Get current plane type		
		int planeType = AircraftItem.GetPlaneType(((Button)findViewById(R.id.planeType)).getText().toString());

		// Items
		int value;
		CustomMenu.Item item;

		String[] items = AircraftItem.GetPlaneTypes();		
		for(i = 0; i < items.length; i++)
		{			
			value = AircraftItem.GetPlaneType(items[i]);
			
			item = cm.addMenuItem(value,
							  -1,
                              items[i],
                              "",
							  -1);
						
			// Highlighted
			if (value == planeType)
				item.setSelected(true);
			
		}
			                 
		CustomMenuDlg dialog = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
            // After the new type is shown, EnableButtons re-syncs the engine count, engine type
            // and the speed fields with it.
            public void menuItemPressed(int id, int callerID)
            {
            	// Get selected value
            	int selectedValue = id;
            	
		        // Set button text
		        ((Button)findViewById(R.id.planeType)).setText(AircraftItem.GetPlaneTypeString(selectedValue));
				
				// Enable button
		        EnableButtons();
            }
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{
			}
		}, mHideUI);

		// Show dialog
		dialog.setTitleBarVisibility(1);

		// The dialog is shown only while the activity is not finishing, so it is never attached to
		// a window that is closing. The same check guards every dialog below.
		if (!isFinishing())
			dialog.show();
	}

	// On cancel pressed
	public void onCancelPressed(View button)
	{
		// The keyboard is hidden before finish, and no result is set, so the caller gets the
		// default cancelled result.
		HideKeyboard();
		finish();
	}

	// On checklist pressed
	public void onCheckListPressed(View button)
	{
		// The dialog starts from the current checklist. Only its callback replaces mCheckList, and
		// the text reaches the database only when Save is pressed.
		CheckListEditDlg clDlg = new CheckListEditDlg(this, mCheckList, new CheckListEditDlg.OnCheckListChanged()
		{
			@Override
			public void onCheckListChanged(String checklist)
			{
				mCheckList = checklist;
			}
		}, mHideUI);

		if (!isFinishing())
			clDlg.show();
	}

	// On create
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Initialize
		FIFActivity.SetScreen(this);
        // FIFActivity.SetScreen is called before the layout is inflated.
        setContentView(R.layout.aircraftedit);

        // Get preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Set up user units
		((TextView)findViewById(R.id.textSpeedUnit)).setText(NavigationEngine.getSpeedUnitStr());
		((TextView)findViewById(R.id.textVSpeedUnit)).setText(NavigationEngine.getVerticalSpeedUnitStr());

        // The preference is kept as a string, default "0", and parsed to the integer unit code
        // used for all fuel labels and conversions.
        mConsumtionUnit = Integer.valueOf(
                        prefs.getString(
                        		"consumptionselect",
                        		"0"));
        ((TextView)findViewById(R.id.textConsumptUnit)).setText(AircraftItem.GetFuelFlowUnitStr(mConsumtionUnit));
		((TextView)findViewById(R.id.altCalibrationSpeedUnit)).setText(NavigationEngine.getSpeedUnitStr());
		((TextView)findViewById(R.id.correctAltUnit)).setText(NavigationEngine.getAltUnitStr());
		((TextView)findViewById(R.id.fifAltUnit)).setText(NavigationEngine.getAltUnitStr());
		((TextView)findViewById(R.id.textFuelTankCapacityUnit)).setText(AircraftItem.GetFuelAmountUnitStr(mConsumtionUnit));
		((TextView)findViewById(R.id.textFuelUnusableUnit)).setText(AircraftItem.GetFuelAmountUnitStr(mConsumtionUnit));
		((TextView)findViewById(R.id.textFuelTaxiUnit)).setText(AircraftItem.GetFuelAmountUnitStr(mConsumtionUnit));
		((TextView)findViewById(R.id.textFuelUsableUnit)).setText(AircraftItem.GetFuelAmountUnitStr(mConsumtionUnit));
		
		// Get data
        Intent startingIntent = getIntent();
        // Without the extra, mEditedID stays -1 and the screen works in add mode. The same -1 is
        // later passed to Save.
        if (startingIntent.hasExtra("AircraftID"))
        	mEditedID = startingIntent.getExtras().getLong("AircraftID");
        	
		// Add mode
        if (mEditedID == -1)
        {
            mIsEdit = false;
        }
        else
        {
        	// The record is loaded before EnableButtons and before the listeners are attached.
        	// This way the enabled state follows the loaded plane type, and filling the fields
        	// triggers no listener.
        	FillAircraft(mEditedID);
        	mIsEdit = true;
        }
            
        // Enable and disable fields by the plane type
		EnableButtons();

		// Set listener for dinghies number
		setDinghiesListener();

		// Set long-tap listeners
		setLongPressButtonListeners();

		// Set listeners for tank parameters
		setTankListener(R.id.editFuelTankCapacity);
		// Each of the three tank fields gets its own listener calling tankChanged.
		setTankListener(R.id.editFuelUnusable);
		setTankListener(R.id.editfuelTaxi);

	}

	// On engine number pressed
	public void onEngineNumberPressed(View button)
	{
		// Menu item ids are indexes into this array, so the displayed count is index + 1.
		final String[] items = {"1", "2", "3", "4", "5", "6", "7", "8"};		
		
		CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectEngineTypeNumber);
		                 		
					
		// Items
		cm.setItems(items);	
						
		// Get current engine		
		String curNumStr = ((Button)findViewById(R.id.engineNumber)).getText().toString();
		int curNum = 0;
		try
		{
			curNum = Integer.valueOf(curNumStr);
			// A current text of "3" highlights index 2. "0" for an engineless type, or a
			// non-numeric text, fails here. Any exception is swallowed, so the menu opens with
			// nothing highlighted.
			cm.findItem(curNum - 1).setSelected(true);			
		}		
		catch(Exception e)
		{
		}		
		
		CustomMenuDlg dialog = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
            // The chosen id indexes the items, so id 2 sets the button to "3".
            public void menuItemPressed(int id, int callerID)
            {
            	// Get selected value
            	int selectedValue = id;
            	
		        // Set button text
		        ((Button)findViewById(R.id.engineNumber)).setText(items[selectedValue]);
            }
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() {
			}
		}, mHideUI);

		// Show dialog
		dialog.setTitleBarVisibility(1);

		if (!isFinishing())
			dialog.show();	
	}

	// On engine type pressed
	public void onEngineTypePressed(View button)
	{
		int i;
		
		CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectEngineType);
		
		// Get current engine type		
		int engineType = AircraftItem.GetEngineType(((Button)findViewById(R.id.engineType)).getText().toString());
		
		// Items
		int value;		
		CustomMenu.Item item;
		
		// Item ids are engine type codes from GetEngineType, and the current one is highlighted.
		// Choosing a type only changes the button text; the fuel display follows on the next
		// tankChanged.
		String[] items = AircraftItem.GetEngineTypes();		
		for(i = 0; i < items.length; i++)
		{			
			value = AircraftItem.GetEngineType(items[i]);
			
			item = cm.addMenuItem(value,
							  -1,
                              items[i],
                              "",
							  -1);
						
			// Highlighted
			if (value == engineType)
				item.setSelected(true);
			
		}
			                 
		CustomMenuDlg dialog = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
            public void menuItemPressed(int id, int callerID)
            {
            	// Get selected value
            	int selectedValue = id;
            	
		        // Set button text
		        ((Button)findViewById(R.id.engineType)).setText(AircraftItem.GetEngineTypeString(selectedValue));
            }
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() {
			}
		}, mHideUI);

		// Show dialog
		dialog.setTitleBarVisibility(1);

		if (!isFinishing())
			dialog.show();
	}


	public void onEquipmentPressed(View button)
	{
		// A multi-select list of all equipments. Each one present in mFPL_AFCT.mEquipments is
		// pre-selected, and a null array pre-selects nothing.
		final CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_Equipment));
		cm.setMultiSelect(true);

		// Items
		for (int i = 0; i < FlightPlanDef.mAllEquipments.length; i++)
		{
			CustomMenu.Item item = cm.addMenuItem(FlightPlanDef.mAllEquipments[i],
					-1,
					FlightPlanDef.getEquipmentSymbol(FlightPlanDef.mAllEquipments[i]) + " - " +
							FlightPlanDef.getEquipmentName(FlightPlanDef.mAllEquipments[i], this),
					"",
					-1);

			// Highlight by the current fligt plan option
			if (mFPL_AFCT.mEquipments != null)
				for (int j = 0; j < mFPL_AFCT.mEquipments.length; j++)
					if (mFPL_AFCT.mEquipments[j] == FlightPlanDef.mAllEquipments[i])
					{
						item.setSelected(true);
						break;
					}
		}

		final CustomMenuDlg dialog = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			public void menuItemPressed(int id, int callerID)
			{
				int i;

				// Get selected values
				int[] selectedItemsIDs = cm.getSelectedItemsID();

				// Set editbox text
				String symbols = "";
				// With nothing selected, the equipment list becomes null and the button text
				// empty.
				if (selectedItemsIDs != null)
				{
					// Get symbols and equipment IDs
					mFPL_AFCT.mEquipments = new int[selectedItemsIDs.length];
					// Symbols are joined in selection order. Equipment id 0 overrides every other
					// choice: for a selection of 2, 0, 5, the loop stores 2, then on 0 replaces
					// both the symbol text and the array with 0 alone and stops.
					for (i = 0; i < selectedItemsIDs.length; i++)
						if (selectedItemsIDs[i] == 0)
						{
							symbols = FlightPlanDef.getEquipmentSymbol(0);
							mFPL_AFCT.mEquipments = new int[1];
							mFPL_AFCT.mEquipments[0] = 0;
							break;
						}
						else
						{
							symbols += FlightPlanDef.getEquipmentSymbol(selectedItemsIDs[i]);
							mFPL_AFCT.mEquipments[i] = selectedItemsIDs[i];
						}
				}
				else
					mFPL_AFCT.mEquipments = null;

				// Set button text
				((Button)findViewById(R.id.equipmentButton)).setText(symbols);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() {}
		}, mHideUI);

		// Show dialog
		dialog.setTitleBarVisibility(1);

		if (!isFinishing())
			dialog.show();
	}



	public void onFlightRulesPressed(View button)
	{
		final CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_FlightRules));
		
		// Items
		cm.setItems(FlightPlanDef.getFlightRulesAll(this));
		// When the stored rules are -1 after a long press, or have no item, the failure is ignored
		// and nothing is highlighted.
		try
		{
			cm.findItem(mFPL_AFCT.mFlightRules).setSelected(true);
		}		
		catch(Exception e) {}
		
		CustomMenuDlg dialog = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
            // The menu id is turned into a stored flight rules code by getFlightRules, and the
            // button shows that code's symbol.
            public void menuItemPressed(int id, int callerID)
            {
            	// Get selected values
            	mFPL_AFCT.mFlightRules = FlightPlanDef.getFlightRules(id);
            	
            	// Set button text
            	((Button)findViewById(R.id.flightRulesButton)).setText(FlightPlanDef.getFlightRulesSymbol(mFPL_AFCT.mFlightRules));
            }
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() {}
		}, mHideUI);		
		
		// Show dialog
		dialog.setTitleBarVisibility(1);
		
		if (!isFinishing())
			dialog.show();		
	}

	public void onLevelPressed(View button)
	{
		final CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_Level));

		// Items
		cm.setItems(FlightPlanDef.getLevelsAll(this));
		try
		{
			// Same guarded highlight for the current level type; -1 leaves nothing selected.
			cm.findItem(mFPL_AFCT.mLevelType).setSelected(true);
		}
		catch(Exception e) {}

		CustomMenuDlg dialog = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			// Only the level type changes. setLevelType updates the level views, and the level
			// value itself is read from the views by getValues at save time.
			public void menuItemPressed(int id, int callerID)
			{
				// Set level type
				mFPL_AFCT.mLevelType = FlightPlanDef.getLevel(id);
				FlightPlanAircraft.setLevelType(getWindow().getDecorView(), mFPL_AFCT.mLevelType);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() {}
		}, mHideUI);

		// Show dialog
		dialog.setTitleBarVisibility(1);

		if (!isFinishing())
			dialog.show();
	}

	public void onOptionMenuPressed(View button) {}


	public void onSavePressed(View button)
	{
    	// Fields are read and checked in order. Each failed hard check shows a toast and returns
    	// before anything is saved.
    	AircraftItem point = new AircraftItem();

        // Plan
		point.mFPL_AFCT = mFPL_AFCT;

		// Check list
		point.mCheckList = mCheckList;

        // Registration
        point.mRegistration = NavItem.RemoveAllBadChars(((EditText)findViewById(R.id.editRegistration)).getText().toString().trim());
		// An invalid registration only warns and the save continues. An empty name, by contrast,
		// stops the save.
		if (!AircraftItem.IsRegistrationValid(point.mRegistration))
			InfoEngine.Toast(this, R.string.aircraftEdit_BadRegistration, Toast.LENGTH_LONG);

		// Name
		point.mName = NavItem.RemoveAllBadChars(((EditText) findViewById(R.id.editName)).getText().toString().trim());
		if (point.mName.length() == 0)
		{
			InfoEngine.Toast(this, R.string.aircraftEdit_BadName, Toast.LENGTH_SHORT);
			return;
		}

		// Designator
        point.mDesignator = NavItem.RemoveAllBadChars(((EditText)findViewById(R.id.editDesignator)).getText().toString().trim());
		// An invalid designator also only warns.
		if (!AircraftItem.IsDesignatorValid(point.mDesignator))
			InfoEngine.Toast(this, R.string.aircraftEdit_BadDesignator, Toast.LENGTH_LONG);

		// Transpoder address
		String strAddress = ((EditText)findViewById(R.id.editXpdrAddress)).getText().toString().trim();
		// An empty address is stored as 0. Any other text must be exactly six characters and parse
		// as hex, otherwise the save stops.
		if (strAddress.isEmpty())
			point.mTranspoderAddress = 0;
		else
			if (strAddress.length() != 6)
			{
				InfoEngine.Toast(this, R.string.aircraftEdit_BadXpdrAddress, Toast.LENGTH_LONG);
				return;
			}
			else
			try
			{
				// Parsed as hex through a long and cast to int. For example, "00ABCD" gives 43981
				// and "4B1234" gives 4919860.
				point.mTranspoderAddress = (int) Long.parseLong(strAddress, 16);
			}
			catch (NumberFormatException e)
			{
				InfoEngine.Toast(this, R.string.aircraftEdit_BadXpdrAddress, Toast.LENGTH_LONG);
				return;
			}

        // Notes
        point.mNotes = NavItem.RemoveAllBadChars(((EditText)findViewById(R.id.editNotes)).getText().toString().trim());
        
        // Plane type
        point.mPlaneType = AircraftItem.GetPlaneType(((Button)findViewById(R.id.planeType)).getText().toString());

        // Engine
        point.mEngineType = AircraftItem.GetEngineType(((Button)findViewById(R.id.engineType)).getText().toString());
        
        // Engine Number
		Button engineNumberButton = ((Button)findViewById(R.id.engineNumber));		
		try
		{
			// The count text comes from the engine menu or from EnableButtons, and is "0" for an
			// engineless type.
			point.mEngineNum = Integer.valueOf(engineNumberButton.getText().toString());
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			InfoEngine.Toast(this, R.string.aircraftEdit_BadEngineNum, Toast.LENGTH_SHORT);
			return;
		}		
		
		// Speeds
		point.mCruiseS = GetSpeedValue(R.id.editCruiseSpeed);
		point.mClimbS = GetSpeedValue(R.id.editClimbSpeed);
		point.mDescendS = GetSpeedValue(R.id.editDescendSpeed);
		point.mNoEngineS = GetSpeedValue(R.id.editNoEngineSpeed);
		
		// Vertical Speeds
		point.mClimbVS = GetVerticalSpeedValue(R.id.editClimbVSpeed);
		// A set climb rate must be positive after conversion. An empty field is allowed through.
		if ((point.mClimbVS <= 0) && (point.mClimbVS != -1E06F))
		{
			InfoEngine.Toast(this, R.string.aircraftEdit_BadClimb, Toast.LENGTH_SHORT);
			return;
		}		

		point.mDescendVS = GetVerticalSpeedValue(R.id.editDescendVSpeed);
		// A set descent rate must be negative; for example, 500 in the user's unit is rejected.
		if ((point.mDescendVS >= 0) && (point.mDescendVS != -1E06F))
		{
			InfoEngine.Toast(this, R.string.aircraftEdit_BadDescend, Toast.LENGTH_SHORT);
			return;
		}
		
		point.mNoEngineVS = GetVerticalSpeedValue(R.id.editNoEngineVSpeed);
		// The engine-out sink rate follows the same rule and must be negative when set.
		if ((point.mNoEngineVS >= 0) && (point.mNoEngineVS != -1E06F))
		{
			InfoEngine.Toast(this, R.string.aircraftEdit_BadNoEngine, Toast.LENGTH_SHORT);
			return;
		}

		// Consumptions
		point.mCruiseC = GetConsumptValue(R.id.editCruiseConsumpt, point.mEngineType);
		// Consumption and tank values are converted with the engine type just read from the
		// button.
		point.mClimbC = GetConsumptValue(R.id.editClimbConsumpt, point.mEngineType);
		point.mDescendC = GetConsumptValue(R.id.editDescendConsumpt, point.mEngineType);

		// Fuels
		point.mFuelTankCapacity = GetConsumptValue(R.id.editFuelTankCapacity, point.mEngineType);
		point.mFuelUnusable = GetConsumptValue(R.id.editFuelUnusable, point.mEngineType);
		point.mFuelTaxi = GetConsumptValue(R.id.editfuelTaxi, point.mEngineType);

		// Cabin Barometer Calibration
		float cabinBaroCalSpeed = NavigationEngine.convertSpeed(GetNumberValue(R.id.altCalibrationSpeed), NavigationEngine.getSpeedUnit(), 1);
		// The calibration values are converted into unit code 1 before the range check below.
		float cabinBaroCorrectAlt = NavigationEngine.convertAltitude(GetNumberValue(R.id.correctAlt), NavigationEngine.getAltUnit(), 1);
		float cabinBaroFIFAlt = NavigationEngine.convertAltitude(GetNumberValue(R.id.fifAlt), NavigationEngine.getAltUnit(), 1);

		// Other info
		point.mFPL_AFCT.mOtherInfo = ((EditText)findViewById(R.id.otherInfoAircraft)).getText().toString().trim();
		// point.mFPL_AFCT is the same object as mFPL_AFCT, so this assignment also changes the
		// activity's flight-plan data. A deprecated entry stops the save here.
		if (!testOtherInfo(point.mFPL_AFCT.mOtherInfo))
			return;

		// Validate
		point.mBaroCalibration = "";
		// The calibration is stored only when all three values are in range: speed above 0 and
		// below 1000, both altitudes above 0 and below 10000. Otherwise the empty string is kept
		// and any previous calibration is dropped.
		if ((cabinBaroCalSpeed > 0) && (cabinBaroCalSpeed < 1000) &&
				(cabinBaroCorrectAlt > 0) && (cabinBaroCorrectAlt < 10000) &&
				(cabinBaroFIFAlt > 0) && (cabinBaroFIFAlt < 10000))
			point.mBaroCalibration = CabinBaroAltCorrection.getBaroAltitudeCalibrationString(cabinBaroCalSpeed, cabinBaroCorrectAlt, cabinBaroFIFAlt);

		// Plan
		point.mFPL_AFCT.getValues(getWindow().getDecorView());

        // Save to DB
		int ret = point.Save(mEditedID);
		// Save returns 0 on success. Any other code goes to Logbook.ShowDBError along with
		// handlerProgress, and the activity stays open.
		if (ret != 0)
		{
			// Show error
			Logbook.ShowDBError(handlerProgress, ret);
		}
		else
		{
			// Keyboard
			HideKeyboard();
						
			// Set result
			Intent resultIntent = new Intent();
			// The caller receives the item's mID under "AircraftID".
			resultIntent.putExtra("AircraftID", point.mID);
						
			// The mode flag is sent as the string "true" under "Edit" or "Add", chosen by mIsEdit.
			if (mIsEdit == true)
				resultIntent.putExtra("Edit", "true");
			else
				resultIntent.putExtra("Add", "true");
	
			setResult(Activity.RESULT_OK, resultIntent);
		
			// Finish	
			finish();
		}
	}


	public void onSurveillancePressed(View button)
	{
		final CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_Surveillance));
		cm.setMultiSelect(true);

		// Items
		for (int i = 0; i < FlightPlanDef.mAllSurveillances.length; i++)
		{
			CustomMenu.Item item = cm.addMenuItem(FlightPlanDef.mAllSurveillances[i],
					-1,
					FlightPlanDef.getSurveillanceSymbol(FlightPlanDef.mAllSurveillances[i]) + " - " +
							FlightPlanDef.getSurveillanceName(FlightPlanDef.mAllSurveillances[i], this),
					"",
					-1);

			// Highlight by the current fligt plan option
			if (mFPL_AFCT.mSurveillances != null)
				for (int j = 0; j < mFPL_AFCT.mSurveillances.length; j++)
					if (mFPL_AFCT.mSurveillances[j] == FlightPlanDef.mAllSurveillances[i])
					{
						item.setSelected(true);
						break;
					}
		}

		CustomMenuDlg dialog = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			public void menuItemPressed(int id, int callerID)
			{
				int i;

				// Get selected values
				int[] selectedItemsIDs = cm.getSelectedItemsID();

				// Set editbox text
				String symbols = "";
				// With nothing selected, the surveillance list becomes null and the button text
				// empty.
				if (selectedItemsIDs == null)
					mFPL_AFCT.mSurveillances = null;
				else
				{
					// Get symbols and surveillance IDs
					mFPL_AFCT.mSurveillances = new int[selectedItemsIDs.length];
					// Unlike equipment, no entry here is exclusive: every selected id is stored
					// and its symbol appended in selection order.
					for (i = 0; i < selectedItemsIDs.length; i++)
					{
						symbols += FlightPlanDef.getSurveillanceSymbol(selectedItemsIDs[i]);
						mFPL_AFCT.mSurveillances[i] = selectedItemsIDs[i];
					}
				}

				// Set button text
				((Button)findViewById(R.id.surveillanceButton)).setText(symbols);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() {}
		}, mHideUI);

		// Show dialog
		dialog.setTitleBarVisibility(1);

		if (!isFinishing())
			dialog.show();
	}

	public void onTypeOfFlightPressed(View button)
	{
		final CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_TypeOfFlight));

		// Items
		cm.setItems(FlightPlanDef.getTypeOfFlightAll(this));
		try
		{
			cm.findItem(mFPL_AFCT.mTypeOfFlight).setSelected(true);
		}
		catch(Exception e) {}

		CustomMenuDlg dialog = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			// The menu id is mapped to a stored type of flight by getTypeOfFlight, and the button
			// shows its symbol.
			public void menuItemPressed(int id, int callerID)
			{
				// Get selected values
				mFPL_AFCT.mTypeOfFlight = FlightPlanDef.getTypeOfFlight(id);

				// Set button text
				((Button)findViewById(R.id.typeOfFlightButton)).setText(FlightPlanDef.getTypeOfFlightSymbol(mFPL_AFCT.mTypeOfFlight));
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() {}
		}, mHideUI);

		// Show dialog
		dialog.setTitleBarVisibility(1);

		if (!isFinishing())
			dialog.show();
	}


	public void onWakeTurbulencePressed(View button)
	{
		final CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_WakeTurbulenceCat));

		// Items
		cm.setItems(FlightPlanDef.getWakeTurbulenceAll(this));
		try
		{
			cm.findItem(mFPL_AFCT.mWakeTurbulence).setSelected(true);
		}
		catch(Exception e) {}

		CustomMenuDlg dialog = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			// The menu id is mapped to a stored wake turbulence category, and the button shows its
			// symbol. No long press is set up to clear this value.
			public void menuItemPressed(int id, int callerID)
			{
				// Get selected values
				mFPL_AFCT.mWakeTurbulence = FlightPlanDef.getWakeTurbulence(id);

				// Set button text
				((Button)findViewById(R.id.wakeTurbulenceButton)).setText(FlightPlanDef.getWakeTurbulenceSymbol(mFPL_AFCT.mWakeTurbulence));
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() {}
		}, mHideUI);

		// Show dialog
		dialog.setTitleBarVisibility(1);

		if (!isFinishing())
			dialog.show();
	}
	
}
