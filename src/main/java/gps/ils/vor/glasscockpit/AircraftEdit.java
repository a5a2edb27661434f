package gps.ils.vor.glasscockpit;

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

public class AircraftEdit extends Activity {
	/** Aircraft that was edited or -1 if a new one is added */
	private long mEditedID= -1;
	/** whether we add new or edit existing aircraft */
	private boolean mIsEdit= false;
	/** consumption unit */
	private int mConsumtionUnit= 0;
	/** Flight plan data */
	private FlightPlanAircraft mFPL_AFCT= new FlightPlanAircraft();
	/** the check list */
	private String mCheckList= "";
	/** Whether to hide menu and title bar in dialogs opened from this activity */
	private boolean mHideUI= false;	
	/** Activity's message handler */
	Handler handlerProgress = new Handler() {
		// Message 3 shows the text in the "message" extra; message 47 shows the string resource
		// whose id is in the "total" extra. A missing message becomes an empty string.
		@Override
		public void handleMessage(Message msg) {
			String message= msg.getData().getString("message");
			if (message == null)
				message= "";
			
			switch (msg.what) {
			case 3:
				InfoEngine.Toast(AircraftEdit.this, message, Toast.LENGTH_LONG);
				break;
			case 47:
				InfoEngine.Toast(AircraftEdit.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		FIFActivity.SetScreen(this);
		setContentView(R.layout.aircraftedit);		
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);

		// set the speed label unit
		TextView unit= (TextView) findViewById(R.id.textSpeedUnit);
		unit.setText(NavigationEngine.getSpeedUnitStr());
		
		// set the vertical speed label unit
		unit= (TextView) findViewById(R.id.textVSpeedUnit);
		unit.setText(NavigationEngine.getVerticalSpeedUnitStr());
		
		// read consumption unit selection
		mConsumtionUnit= Integer.valueOf(prefs.getString("consumptionselect", "0"));
		// set the consumption label unit
		unit= (TextView) findViewById(R.id.textConsumptUnit);
		unit.setText(AircraftItem.GetFuelFlowUnitStr(mConsumtionUnit));
		
		// set speed unit to the cabin air pressure altitude correction
		unit= (TextView) findViewById(R.id.altCalibrationSpeedUnit);
		unit.setText(NavigationEngine.getSpeedUnitStr());
		
		// set altitude units to the cabin air pressure altitude correction
		unit= (TextView) findViewById(R.id.correctAltUnit);
		unit.setText(NavigationEngine.getAltUnitStr());		
		unit= (TextView) findViewById(R.id.fifAltUnit);
		unit.setText(NavigationEngine.getAltUnitStr());		
		
		// set fuel units to the fuel tank capacities
		unit= (TextView) findViewById(R.id.textFuelTankCapacityUnit);
		unit.setText(AircraftItem.GetFuelAmountUnitStr(mConsumtionUnit));
		unit= (TextView) findViewById(R.id.textFuelUnusableUnit);
		unit.setText(AircraftItem.GetFuelAmountUnitStr(mConsumtionUnit));
		unit= (TextView) findViewById(R.id.textFuelTaxiUnit);
		unit.setText(AircraftItem.GetFuelAmountUnitStr(mConsumtionUnit));
		unit= (TextView) findViewById(R.id.textFuelUsableUnit);
		unit.setText(AircraftItem.GetFuelAmountUnitStr(mConsumtionUnit));
		
		
		// check if we have an aircraft to edit or we add new one
		Intent data= getIntent();
		if (data.hasExtra("AircraftID"))
			mEditedID=data.getExtras().getLong("AircraftID");		
		
		// -1 means no "AircraftID" extra was given, so a new aircraft is being added.
		if (mEditedID == -1)
			// we will add a new aircraft
			mIsEdit= false;			
		else {	
			// show the data of such aircraft
			FillAircraft(mEditedID);
			
			mIsEdit= true;
		}
		
		// Run after FillAircraft so the engine controls follow the loaded plane type; this may
		// also replace an engine count of 0 or a "no engine" type.
		EnableButtons();
		
		// dinghies change listener
		setDinghiesListener();
		
		// set listeners from buttons that should react to long press 
		setLongPressButtonListeners();
		
		// amounts of fuel change listeners
		setTankListener(R.id.editFuelTankCapacity);
		setTankListener(R.id.editFuelUnusable);
		setTankListener(R.id.editfuelTaxi);
	} // onCreate
	
	/** Sets listeners for a tank edit
	 * @param id of the resource
	 */
	private void setTankListener(int id) {
		EditText et= (EditText) findViewById(id);
		et.addTextChangedListener(new TextWatcher() {			
			@Override
			public void afterTextChanged(Editable s) {
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tankChanged();
			}
		});
	} // setTankListener
	
	
	
	/** Sets listeners for dinghies when number of dinghies is changed */
	private void setDinghiesListener() {
		EditText et= (EditText) findViewById(R.id.dinghiesNumber);
		et.addTextChangedListener(new TextWatcher() {			
			@Override
			public void afterTextChanged(Editable s) {				
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				FlightPlanEditActivity.enableDinghies(getWindow().getDecorView());
			}
		});
	} // setDinghiesListener
	
	/**
	 * Hides virtual keyboard
	 */
	public void HideKeyboard() {
		// Any failure, such as no view having focus, is ignored, because hiding the keyboard is
		// optional.
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);			
		} catch (Exception e) {			
		}
	} // HideKeyboard
	
	public void onAircraftTypePressed(View v) {
		CustomMenu cm= new CustomMenu(this);			
		cm.setColumnNum(1, 2);			
		cm.setType(3);			
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectPlaneType);
		
		Button bt= (Button) findViewById(R.id.planeType);
		String typeStr= bt.getText().toString();
		// find index of selected plane type
		int selectedType= AircraftItem.GetPlaneType(typeStr);
		
		// add plane types to choose
		String[] allTypes= AircraftItem.GetPlaneTypes();
		for (int i= 0; i < allTypes.length; i++) {
			int id= AircraftItem.GetPlaneType(allTypes[i]);
			CustomMenu.Item item= cm.addMenuItem(id, -1, allTypes[i], "", -1);
			if (id == selectedType)
				item.setSelected(true);
		}
		
		CustomMenuDlg dlg= new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener () {			
			@Override
			public void menuItemPressed(int id, int pos) {
				Button bt = (Button) findViewById(R.id.planeType);
				bt.setText(AircraftItem.GetPlaneTypeString(id));
				EnableButtons();
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		// The dialog is not shown once the activity is finishing, because its window would no
		// longer be valid.
		if (!isFinishing())
			dlg.show();
	}	
	
	public void onEngineTypePressed(View v) {
		CustomMenu cm= new CustomMenu(this);			
		cm.setColumnNum(1, 2);			
		cm.setType(3);			
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectEngineType);
		
		Button bt= (Button) findViewById(R.id.engineType);
		String typeStr= bt.getText().toString();
		// find index of selected engine type
		int selectedType= AircraftItem.GetEngineType(typeStr);
		
		// add engine types to choose
		String[] allTypes= AircraftItem.GetEngineTypes();
		for (int i= 0; i < allTypes.length; i++) {
			int id= AircraftItem.GetEngineType(allTypes[i]);
			CustomMenu.Item item= cm.addMenuItem(id, -1, allTypes[i], "", -1);
			if (id == selectedType)
				item.setSelected(true);
		}
		
		CustomMenuDlg dlg= new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener () {			
			@Override
			public void menuItemPressed(int id, int pos) {
				Button bt = (Button) findViewById(R.id.engineType);
				bt.setText(AircraftItem.GetEngineTypeString(id));
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();		
	}
	
	public void onEngineNumberPressed(View v) {
		final String[] numbers= {"1", "2", "3", "4", "5", "6", "7", "8"};
		
		CustomMenu cm= new CustomMenu(this);			
		cm.setColumnNum(1, 2);			
		cm.setType(3);			
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectEngineTypeNumber);
		cm.setItems(numbers);
		try {
			Button bt= (Button)findViewById(R.id.engineNumber);
			String numberStr= bt.getText().toString();
			int numberInt= Integer.valueOf(numberStr);
			// Menu items are indexed from 0 while engine counts start at 1. A count such as "0" or
			// an unparsable one throws and leaves nothing selected.
			cm.findItem(numberInt-1).setSelected(true);
		} catch (Exception e) {			
		}
		
		CustomMenuDlg dlg= new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener () {			
			@Override
			public void menuItemPressed(int id, int pos) {
				Button bt = (Button) findViewById(R.id.engineNumber);
				// The item id is used as the index into numbers, so id 0 selects "1".
				bt.setText(numbers[id]);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();		
	}
	
	// enable/disable engine number and engine type buttons and
	// engine related EditText fields
	private void EnableButtons() {
		boolean enableEngineField;
		
		// enable or disable with respect to the plane type
		Button planeTypeButton= (Button) findViewById(R.id.planeType);
		// engine number button
		Button engineNumberButton= (Button) findViewById(R.id.engineNumber);
		// engine type button
		Button engineTypeButton= (Button) findViewById(R.id.engineType);		

		// A plane type with an engine needs at least one engine and a real engine type, so the "0"
		// and "no engine" placeholders are replaced. Without an engine both buttons are forced
		// back to those placeholders.
		if (AircraftItem.HasEngine(planeTypeButton.getText().toString())) {
			engineNumberButton.setEnabled(true);
			if (engineNumberButton.getText().toString().equalsIgnoreCase("0"))
				// set at least one engine
				engineNumberButton.setText("1");
			engineTypeButton.setEnabled(true);
			if (engineTypeButton.getText().toString().equalsIgnoreCase(AircraftItem.TYPE_NO_ENGINE_STR))
				// set the piston engine as the default one, if no engine was selected
				engineTypeButton.setText(AircraftItem.TYPE_PISTON_STR);
			enableEngineField= true;
		} else {
			engineNumberButton.setEnabled(false);
			// set 0 engines
			engineNumberButton.setText("0");
			engineTypeButton.setEnabled(false);
			engineTypeButton.setText(AircraftItem.TYPE_NO_ENGINE_STR);
			enableEngineField= false;
		}
		
		// cruise speed
		EditText cruiseSpeedEdit= (EditText) findViewById(R.id.editCruiseSpeed);
		cruiseSpeedEdit.setEnabled(enableEngineField);		
		// cruise consumption
		EditText cruiseConsumptEdit= (EditText) findViewById(R.id.editCruiseConsumpt);
		cruiseConsumptEdit.setEnabled(enableEngineField);
		
		// climb speed
		EditText climbSpeedEdit= (EditText) findViewById(R.id.editClimbSpeed);
		climbSpeedEdit.setEnabled(enableEngineField);
		// Right rate of climb
		EditText climbVSpeedEdit= (EditText) findViewById(R.id.editClimbVSpeed);
		climbVSpeedEdit.setEnabled(enableEngineField);
		// Climb consumption
		EditText climbConsumptEdit= (EditText) findViewById(R.id.editClimbConsumpt);
		climbConsumptEdit.setEnabled(enableEngineField);
		// Descend speed
		EditText descendSpeedEdit= (EditText) findViewById(R.id.editDescendSpeed);
		descendSpeedEdit.setEnabled(enableEngineField);
		// Right rate of descend
		EditText descendVSpeedEdit= (EditText) findViewById(R.id.editDescendVSpeed);
		descendVSpeedEdit.setEnabled(enableEngineField);
		// Descend consumption
		EditText descendConsumptEdit= (EditText) findViewById(R.id.editDescendConsumpt);
		descendConsumptEdit.setEnabled(enableEngineField);
		
		// Glide speed
		EditText noEngineSpeedEdit= (EditText) findViewById(R.id.editNoEngineSpeed);
		// Glide fields depend only on the plane type, not on whether an engine is present.
		noEngineSpeedEdit.setEnabled(AircraftItem.GlidePossible(planeTypeButton.getText().toString()));
		// Right rate of glide
		EditText noEngineVSpeedEdit= (EditText) findViewById(R.id.editNoEngineVSpeed);
		noEngineVSpeedEdit.setEnabled(AircraftItem.GlidePossible(planeTypeButton.getText().toString()));
	} // EnableButtons
	
	
	/** Reads consumption value properly and converts it to liters or
	 * kilograms per hour according to value and units in GUI
	 * @param id of the resource
	 * @param engineType type of the engine, see AircraftItem class
	 * @return value saved in liters or kilograms per hour
	 */
	private float GetConsumptValue(int id, int engineType) {
		float value= GetNumberValue(id);
		
		// convert to liters or kilograms
		if (value != -1E06F)
			value*= AircraftItem.LitreTo(mConsumtionUnit, engineType);
		
		return value;
	} // GetConsumptValue
	
	
	/** Reads speed value (or any other number) from EditText field defined by its id
	 * @param id of the resource field
	 * @return speed value read
	 */
	private float GetSpeedValue(int id) {
		float value= GetNumberValue(id);
		
		// convert from UI units to the stored units
		return NavigationEngine.convertSpeed(value, NavigationEngine.getSpeedUnit(), 0);
	} // GetSpeedValue
	
	/**Reads vertical speed value (or any other number) from EditText field defined by its id
	 * @param id of the resource field
	 * @return vertical speed value read
	 */
	private float GetVerticalSpeedValue(int id) {
		float value= GetNumberValue(id);
		
		// convert from UI units to the stored units
		return NavigationEngine.convertVerticalSpeed(value, NavigationEngine.getVerticalSpeedUnit(), 0);
	} // GetVerticalSpeedValue
	
	
	/** Reads a float number from EditText field defined by its id
	 * @param id of the resource field
	 * @return number
	 */
	private float GetNumberValue(int id) {
		EditText		text;
		float			floatValue;

		// load data
		text= (EditText) findViewById(id);

		try {
			floatValue= Float.valueOf(text.getText().toString().trim().replace(",", "."));			
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// -1E06 is the sentinel for an empty or unparsable field; every reader and writer in
			// this class tests for it exactly, so it must not be scaled or converted before that
			// test.
			floatValue= -1E06F;
		}

		return floatValue;
	} // GetNumberValue
	
	/** Sets consumption value from liters or kilograms per hour properly in respect to unit conversion
	 * @param id of the resource
	 * @param value set
	 * @param engineType to know the fuel type (gasoline or kerosene)
	 */
	private void SetConsumptValue(int id, float value, int engineType) {
		// Same sentinel rule as in GetConsumptValue: an empty stored value stays -1E06 and
		// SetNumberValue then shows an empty field.
		if (value != -1E06F)
			value/= AircraftItem.LitreTo(mConsumtionUnit, engineType);
		SetNumberValue(id, value, 1);
	} // SetConsumptValue
	
	/** Sets a speed value in EditText field converted from the stored units
	 * to current display units
	 * @param id of the resource field
	 * @param value in the stored units
	 */
	private void SetSpeedValue(int id, float value) {
		// convert to UI units
		value= NavigationEngine.convertSpeed(value, 0, NavigationEngine.getSpeedUnit());
		
		// set the value
		SetNumberValue(id, value, 0);
	} // SetSpeedValue
	
	
	/** Sets vertical speed value in EditText field converted from the stored units
	 * to current display units
	 * @param id of the resource field
	 * @param value in the stored units
	 */
	private void SetVerticalSpeedValue(int id, float value) {
		// convert to UI units
		value= NavigationEngine.convertVerticalSpeed(value, 0, NavigationEngine.getVerticalSpeedUnit());
		
		// set the value
		switch (NavigationEngine.getVerticalSpeedUnit()) {
		// Unit 0 is shown with no decimals and every other vertical speed unit with one.
		case 0:
			SetNumberValue(id, value, 0);
			break;
		default:
			SetNumberValue(id, value, 1);
		}
	} // SetVerticalSpeedValue
	
	
	/** Sets a number to EditText field
	 * @param id of the resource
	 * @param value the value to set
	 * @param precision number of decimal digits
	 */
	private void SetNumberValue(int id, float value, int precision) {
		EditText text= (EditText) findViewById(id);

		// An empty field round-trips as -1E06, so a value stored empty is shown empty again
		// instead of as a huge negative number.
		if (value == -1E06F)
			text.setText("");
		else {
			String format= "%." + precision + "f";
			text.setText(String.format(format, value));
		}
	} // SetNumberValue
	
	/** Tests entered other info line. System other info cannot be typed there.
	 * @param oi entered Other info
	 * @return true if everything is ok, false otherwise 
	 */
	private boolean testOtherInfo(String oi) {
		// test if the other info does not contain system other info string
		for (int i= 0; i < FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS.length; i++)
			if (oi.toUpperCase().contains(FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS[i])) {
				String message= getString(R.string.aircraftEdit_BadOtherInfo);
				for (int j= 0; j < FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS.length; j++)
					message+= " " + FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS[j];
				InfoEngine.Toast(this, message, Toast.LENGTH_SHORT);
				return false;
			}
		// everything gone well
		return true;
	} // testOtherInfo

	public void onSavePressed(View v){
		AircraftItem		ai= new AircraftItem();
		// set flight plan data to be saved also
		ai.mFPL_AFCT= this.mFPL_AFCT;
		// set the check list
		ai.mCheckList= this.mCheckList;

		// load data
		EditText registrationEdit= (EditText) findViewById(R.id.editRegistration);
		ai.mRegistration= NavItem.RemoveAllBadChars(registrationEdit.getText().toString().trim());
		
		// check if the registration is valid
		if (!AircraftItem.IsRegistrationValid(ai.mRegistration)) {
			InfoEngine.Toast(this, R.string.aircraftEdit_BadRegistration, Toast.LENGTH_LONG);
		}

		EditText nameEdit= (EditText) findViewById(R.id.editName);
		ai.mName= NavItem.RemoveAllBadChars(nameEdit.getText().toString().trim());			

		if (ai.mName.length() == 0) {
			// empty name
			InfoEngine.Toast(this, R.string.aircraftEdit_BadName, Toast.LENGTH_SHORT);
			return;
		}			

		EditText designatorEdit= (EditText) findViewById(R.id.editDesignator);
		ai.mDesignator= NavItem.RemoveAllBadChars(designatorEdit.getText().toString().trim());		
		
		if (!AircraftItem.IsDesignatorValid(ai.mDesignator)) {
			// invalid designator
			InfoEngine.Toast(this, R.string.aircraftEdit_BadDesignator, Toast.LENGTH_LONG);
		}

		EditText notesEdit= (EditText) findViewById(R.id.editNotes);
		ai.mNotes= NavItem.RemoveAllBadChars(notesEdit.getText().toString().trim());		
		
		Button planeTypeButton= (Button) findViewById(R.id.planeType);
		ai.mPlaneType= AircraftItem.GetPlaneType(planeTypeButton.getText().toString());
		
		Button engineTypeButton= (Button) findViewById(R.id.engineType);
		ai.mEngineType= AircraftItem.GetEngineType(engineTypeButton.getText().toString());
		
		Button engineNumberButton= (Button) findViewById(R.id.engineNumber);
		try {
			ai.mEngineNum= Integer.valueOf(engineNumberButton.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			InfoEngine.Toast(this, R.string.aircraftEdit_BadEngineNum, Toast.LENGTH_SHORT);
			return;
		}
		
		// get cruise speed
		ai.mCruiseS= GetSpeedValue(R.id.editCruiseSpeed);
		
		// get climb speed
		ai.mClimbS= GetSpeedValue(R.id.editClimbSpeed);
		
		// get descend speed
		ai.mDescendS= GetSpeedValue(R.id.editDescendSpeed);

		// get no engine speed
		ai.mNoEngineS= GetSpeedValue(R.id.editNoEngineSpeed);

		// get climb vertical speed
		ai.mClimbVS= GetVerticalSpeedValue(R.id.editClimbVSpeed);
		// Climb rate must be positive and descent and glide rates negative; an empty field
		// (sentinel) is allowed and skips the check. Any failure aborts the save before anything
		// is written.
		if (ai.mClimbVS <= 0 && ai.mClimbVS != -1E06F) {
			InfoEngine.Toast(this, R.string.aircraftEdit_BadClimb, Toast.LENGTH_SHORT);
			return;
		}

		// get descend vertical speed
		ai.mDescendVS= GetVerticalSpeedValue(R.id.editDescendVSpeed);
		if (ai.mDescendVS >= 0 && ai.mDescendVS != -1E06F) {
			InfoEngine.Toast(this, R.string.aircraftEdit_BadDescend, Toast.LENGTH_SHORT);
			return;
		}

		// get no engine vertical speed
		ai.mNoEngineVS= GetVerticalSpeedValue(R.id.editNoEngineVSpeed);
		if (ai.mNoEngineVS >= 0 && ai.mNoEngineVS != -1E06F) {
			InfoEngine.Toast(this, R.string.aircraftEdit_BadNoEngine, Toast.LENGTH_SHORT);
			return;
		}
		
		// get cruise consumption
		ai.mCruiseC= GetConsumptValue(R.id.editCruiseConsumpt, ai.mEngineType);
		
		// get climb consumption
		ai.mClimbC= GetConsumptValue(R.id.editClimbConsumpt, ai.mEngineType);
		
		// get descend consumption
		ai.mDescendC= GetConsumptValue(R.id.editDescendConsumpt, ai.mEngineType);
		
		// get fuel tank capacity
		ai.mFuelTankCapacity= GetConsumptValue(R.id.editFuelTankCapacity, ai.mEngineType);
		
		// get "unusable" fuel
		ai.mFuelUnusable= GetConsumptValue(R.id.editFuelUnusable, ai.mEngineType);
		
		// get taxi and start fuel
		ai.mFuelTaxi= GetConsumptValue(R.id.editfuelTaxi, ai.mEngineType);
		
		// save the cabin baro altitude calibration
		float speed= NavigationEngine.convertSpeed(GetNumberValue(R.id.altCalibrationSpeed), NavigationEngine.getSpeedUnit(), 1);
		float corAlt= NavigationEngine.convertAltitude(GetNumberValue(R.id.correctAlt), NavigationEngine.getAltUnit(), 1);
		float fifAlt= NavigationEngine.convertAltitude(GetNumberValue(R.id.fifAlt), NavigationEngine.getAltUnit(), 1);
		// save the correction only if everything is OK
		ai.mFPL_AFCT.mOtherInfo= ((EditText)findViewById(R.id.otherInfoAircraft)).getText().toString().trim();
		// test the other info to not contain system other info
		if (!testOtherInfo(ai.mFPL_AFCT.mOtherInfo))
			return;
		ai.mBaroCalibration= "";
		// The calibration is stored only when all three values fall inside these open ranges; an
		// empty or unparsable field reads as -1E06 and so clears any earlier calibration by
		// leaving the string empty.
		if (speed > 0 && speed < 1000 && corAlt > 0 && corAlt < 10000 && fifAlt > 0 && fifAlt < 10000)		
			ai.mBaroCalibration= CabinBaroAltCorrection.getBaroAltitudeCalibrationString(speed, corAlt, fifAlt);			
		
		// save the flight plan data
		ai.mFPL_AFCT.getValues(getWindow().getDecorView());
				
		// save data to database
		int result= ai.Save(mEditedID);			
		// A non-zero result is a database error code passed to the handler; on success the new or
		// edited ID goes back to the caller together with an "Edit" or "Add" flag.
		if (result != 0)
			Logbook.ShowDBError(handlerProgress, result);
		else {
			HideKeyboard();
										
			// return the new ID of aircraft			
			Intent	data= new Intent();
			data.putExtra("AircraftID", ai.mID);
			if (mIsEdit)
				data.putExtra("Edit", "true");
			else
				data.putExtra("Add", "true");
			setResult(RESULT_OK, data);
			finish();							
		}
	} // onSavePressed
	
	/** Fills the GUI with data of aircraft
	 * @param id Aircraft's database ID
	 */
	private void FillAircraft(long id) {
		AircraftItem		ai;

		Logbook	logBook= new Logbook();
		// open logbook
		if (!logBook.Open(false))
			return;			// logbook cannot be opened
		
		// load the Aircraft with required ID
		ai= logBook.GetAircraft(id);
		// close the logbook
		logBook.Close();

		// store data
		if (ai != null) {
			EditText registrationEdit= (EditText) findViewById(R.id.editRegistration);
			registrationEdit.setText(ai.mRegistration);

			EditText nameEdit= (EditText) findViewById(R.id.editName);
			nameEdit.setText(ai.mName);

			EditText designatorEdit= (EditText) findViewById(R.id.editDesignator);
			designatorEdit.setText(ai.mDesignator);
			
			EditText notesEdit= (EditText) findViewById(R.id.editNotes);
			notesEdit.setText(ai.mNotes);
			
			EditText otherInfoEdit= (EditText) findViewById(R.id.otherInfoAircraft);
			otherInfoEdit.setText(ai.mFPL_AFCT.mOtherInfo);

			Button planeTypeButton= (Button) findViewById(R.id.planeType);
			planeTypeButton.setText(AircraftItem.GetPlaneTypeString(ai.mPlaneType));
			
			Button engineTypeButton= (Button) findViewById(R.id.engineType);
			engineTypeButton.setText(AircraftItem.GetEngineTypeString(ai.mEngineType));
			
			Button engineNumberButton= (Button) findViewById(R.id.engineNumber);
			engineNumberButton.setText("" + ai.mEngineNum);
			
			// set cruise speed
			SetSpeedValue(R.id.editCruiseSpeed, ai.mCruiseS);
			
			// set climb speed
			SetSpeedValue(R.id.editClimbSpeed, ai.mClimbS);
			
			// set descend speed
			SetSpeedValue(R.id.editDescendSpeed, ai.mDescendS);
			
			// set no engine speed
			SetSpeedValue(R.id.editNoEngineSpeed, ai.mNoEngineS);
			
			// set climb vertical speed
			SetVerticalSpeedValue(R.id.editClimbVSpeed, ai.mClimbVS);
			
			// set descend vertical speed
			SetVerticalSpeedValue(R.id.editDescendVSpeed, ai.mDescendVS);

			// set no engine vertical speed
			SetVerticalSpeedValue(R.id.editNoEngineVSpeed, ai.mNoEngineVS);

			// set cruise consumption
			SetConsumptValue(R.id.editCruiseConsumpt, ai.mCruiseC, ai.mEngineType);
			
			// set climb consumption
			SetConsumptValue(R.id.editClimbConsumpt, ai.mClimbC, ai.mEngineType);
			
			// set descend consumption
			SetConsumptValue(R.id.editDescendConsumpt, ai.mDescendC, ai.mEngineType);
			
			// set fuel tank capacity
			SetConsumptValue(R.id.editFuelTankCapacity, ai.mFuelTankCapacity, ai.mEngineType);
			
			// set unusable fuel
			SetConsumptValue(R.id.editFuelUnusable, ai.mFuelUnusable, ai.mEngineType);
			
			// set fuel for taxi and start
			SetConsumptValue(R.id.editfuelTaxi, ai.mFuelTaxi, ai.mEngineType);
			
			// set the cabin baro altitude calibration
			float[] calibration= CabinBaroAltCorrection.parseBaroAltitudeCalibrationString(ai.mBaroCalibration);
			if (calibration != null) {
				// speed
				SetNumberValue(R.id.altCalibrationSpeed, NavigationEngine.convertSpeed(calibration[0], 1, NavigationEngine.getSpeedUnit()), 0);
				// correct altitude
				SetNumberValue(R.id.correctAlt, NavigationEngine.convertAltitude(calibration[1], 1, NavigationEngine.getAltUnit()), 0);
				// cabin altitude
				SetNumberValue(R.id.fifAlt, NavigationEngine.convertAltitude(calibration[2], 1, NavigationEngine.getAltUnit()), 0);
			}
			
			// retrieve the flight plan data
			ai.mFPL_AFCT.setValues(getWindow().getDecorView());
			// keep the flight plan data
			mFPL_AFCT= ai.mFPL_AFCT;
			
			// the check list
			mCheckList= ai.mCheckList;
			
			// update max fuel value according to other values
			tankChanged();
			// update dinghies value
			FlightPlanEditActivity.enableDinghies(getWindow().getDecorView());
		}
	} // FillAircraft
	
	/** Updates display of max usable fuel according to capacity of tanks, unusable amount
	 * and taxi fuel values
	 */
	private void tankChanged() {
		// find out the engine type, the fuel type depends on it
		Button engineTypeButton= (Button) findViewById(R.id.engineType);
		int engineType= AircraftItem.GetEngineType(engineTypeButton.getText().toString());
		
		// capacity
		float fuelTankCapacity= GetConsumptValue(R.id.editFuelTankCapacity, engineType);
		// unusable fuel
		float fuelUnusable= GetConsumptValue(R.id.editFuelUnusable, engineType);
		// taxi fuel
		float fuelTaxi= GetConsumptValue(R.id.editfuelTaxi, engineType);
		
		// fuel available for flight
		float fuel= getMaxFuelForFlight(fuelTankCapacity, fuelUnusable, fuelTaxi);
						
		// The sentinel and a zero amount both show as an empty label. Otherwise the litres are
		// converted back to the display unit, the inverse of GetConsumptValue.
		if (fuel > 0)
			((TextView) findViewById(R.id.textUsableFuel)).setText(String.format("%.1f", fuel / AircraftItem.LitreTo(mConsumtionUnit, engineType)));
		else
			((TextView) findViewById(R.id.textUsableFuel)).setText("");
	} // tankChanged
	
	/** Computes number of liters of fuel available for remaining flight from
	 * total capacity, unusable fuel amount and fuel reserved for taxi and start
	 * @param fuelTankCapacity in litres
	 * @param fuelUnusable in litres
	 * @param fuelTaxi in litres
	 * @return number of litres of fuel available for flight
	 */
	public static float getMaxFuelForFlight(float fuelTankCapacity, float fuelUnusable, float fuelTaxi) {
		float fuel;
		// Without a capacity there is nothing to subtract from, so the result stays the "no value"
		// sentinel. Unusable or taxi fuel that is missing is treated as zero. Example: capacity
		// 100, unusable 5, taxi 3 gives 92; capacity 10, unusable 12 gives a negative amount and
		// so the sentinel.
		if (fuelTankCapacity == -1E06F)
			// no fuel could be loaded
			fuel= -1E06F;
		else {
			// fuel exists
			fuel= fuelTankCapacity;
			
			// remove unusable fuel if any
			if (fuelUnusable != -1E06F)
				fuel-= fuelUnusable;
			
			// remove fuel for start and taxi if any
			if (fuelTaxi != -1E06F)
				fuel-= fuelTaxi;
			// there is not enough fuel
			if (fuel < 0)
				fuel= -1E06F;
		}
		return fuel;
	} // getMaxFuelForFlight
	
	/** Runs option menu */
	public void onOptionMenuPressed(View v){
	}
	
	/** Cancel button pressed */
	public void onCancelPressed(View v){
		// cancel, don't save any data
		HideKeyboard();
	    finish();	
	}
	
	/** Shows check list dialog */
	public void onCheckListPressed(View v) {
		CheckListEditDlg dlg= new CheckListEditDlg(this, mCheckList, new CheckListEditDlg.OnCheckListChanged() {
			@Override
			public void onCheckListChanged(String checkList) {
				// set the changed list to appropriate variable
				mCheckList= checkList;
			}
		}, mHideUI);
	    
		if (!isFinishing())
	    	// show the dialog
	    	dlg.show();
	} // onCheckListPressed
	
	/******* Flight plan data handling methods *******/
	/** Sets wake turbulence category */
	public void onWakeTurbulencePressed(View v){
		CustomMenu cm= new CustomMenu(this);
		cm.setColumnNum(1, 1);			
		cm.setType(3);			
		cm.setRootTitle(getString(R.string.FPLEdit_WakeTurbulenceCat));

		// add items to choose
		cm.setItems(FlightPlanDef.getWakeTurbulenceAll(this));
		try {
			// The stored value is used directly as the item index; -1 or an unknown value throws
			// and leaves nothing selected.
			cm.findItem(mFPL_AFCT.mWakeTurbulence).setSelected(true);
		} catch (Exception e) {			
		}
		
		CustomMenuDlg dlg= new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener () {			
			@Override
			public void menuItemPressed(int id, int pos) {
				mFPL_AFCT.mWakeTurbulence= FlightPlanDef.getWakeTurbulence(id);
				// display
				((Button)findViewById(R.id.wakeTurbulenceButton)).setText(FlightPlanDef.getWakeTurbulenceSymbol(mFPL_AFCT.mWakeTurbulence));
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();		
	} // onWakeTurbulencePressed
	
	/** Sets equipments */
	public void onEquipmentPressed(View v){
		final CustomMenu cm= new CustomMenu(this);
		cm.setColumnNum(1, 1);			
		cm.setType(3);			
		cm.setRootTitle(getString(R.string.FPLEdit_Equipment));
		cm.setMultiSelect(true);

		// add items to choose
		for (int i= 0; i < FlightPlanDef.mAllEquipments.length; i++) {
			CustomMenu.Item item= cm.addMenuItem(FlightPlanDef.mAllEquipments[i], -1, FlightPlanDef.getEquipmentSymbol(FlightPlanDef.mAllEquipments[i]) + " - " + FlightPlanDef.getEquipmentName(FlightPlanDef.mAllEquipments[i], this), "", -1);
			
			if (mFPL_AFCT.mEquipments != null)
				for (int e= 0; e < mFPL_AFCT.mEquipments.length; e++)
					if (mFPL_AFCT.mEquipments[e] == FlightPlanDef.mAllEquipments[i]) {
						item.setSelected(true);
						break;
					}
		}
		
		CustomMenuDlg dlg= new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener () {
			@Override
			public void menuItemPressed(int id, int pos) {
				int[] ids= cm.getSelectedItemsID();
				String equipmentsStr= "";
				// No selection stores null rather than an empty array, matching the null check
				// used when the menu opens.
				if (ids != null) {
					mFPL_AFCT.mEquipments= new int[ids.length];
					for (int i= 0; i < ids.length; i++)
						// set the symbol of equipment as None - N, no other symbol is important if it is set
						if (ids[i] == 0) {
							equipmentsStr= FlightPlanDef.getEquipmentSymbol(0);
							mFPL_AFCT.mEquipments= new int[1];
							mFPL_AFCT.mEquipments[0]= 0;
							break;
						} else {
							// set other symbols
							equipmentsStr+= FlightPlanDef.getEquipmentSymbol(ids[i]);
							mFPL_AFCT.mEquipments[i]= ids[i];
						}
				} else {
					// no equipment
					equipmentsStr= "";
					mFPL_AFCT.mEquipments= null;
				}
				                      
				((Button)findViewById(R.id.equipmentButton)).setText(equipmentsStr);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();		
	} // onEquipmentPressed
	
	/** Sets surveillances */
	public void onSurveillancePressed(View v){
		final CustomMenu cm= new CustomMenu(this);
		cm.setColumnNum(1, 1);			
		cm.setType(3);			
		cm.setRootTitle(getString(R.string.FPLEdit_Surveillance));
		cm.setMultiSelect(true);

		// add items to choose
		for (int i= 0; i < FlightPlanDef.mAllSurveillances.length; i++) {
			CustomMenu.Item item= cm.addMenuItem(FlightPlanDef.mAllSurveillances[i], -1, FlightPlanDef.getSurveillanceSymbol(FlightPlanDef.mAllSurveillances[i]) + " - " + FlightPlanDef.getSurveillanceName(FlightPlanDef.mAllSurveillances[i], this), "", -1);
			
			if (mFPL_AFCT.mSurveillances != null)
				for (int e= 0; e < mFPL_AFCT.mSurveillances.length; e++)
					if (mFPL_AFCT.mSurveillances[e] == FlightPlanDef.mAllSurveillances[i]) {
						item.setSelected(true);
						break;
					}
		}
		
		CustomMenuDlg dlg= new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener () {
			@Override
			public void menuItemPressed(int id, int pos) {
				int[] ids= cm.getSelectedItemsID();
				String surveillancesStr= "";
				if (ids == null) {
					// no surveillance
					surveillancesStr= "";
					mFPL_AFCT.mSurveillances= null;
				} else {
					mFPL_AFCT.mSurveillances= new int[ids.length];
					for (int i= 0; i < ids.length; i++) {
						// set the symbols
						surveillancesStr+= FlightPlanDef.getSurveillanceSymbol(ids[i]);
						mFPL_AFCT.mSurveillances[i]= ids[i];
					}
				}
				
				((Button)findViewById(R.id.surveillanceButton)).setText(surveillancesStr);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();		
	} // onSurveillancePressed
	
	/** Sets flight rules */
	public void onFlightRulesPressed(View v){
		CustomMenu cm= new CustomMenu(this);
		cm.setColumnNum(1, 1);			
		cm.setType(3);			
		cm.setRootTitle(getString(R.string.FPLEdit_FlightRules));

		// add items to choose
		cm.setItems(FlightPlanDef.getFlightRulesAll(this));
		try {
			cm.findItem(mFPL_AFCT.mFlightRules).setSelected(true);
		} catch (Exception e) {			
		}
		
		CustomMenuDlg dlg= new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener () {			
			@Override
			public void menuItemPressed(int id, int pos) {
				mFPL_AFCT.mFlightRules= FlightPlanDef.getFlightRules(id);
				// display
				((Button)findViewById(R.id.flightRulesButton)).setText(FlightPlanDef.getFlightRulesSymbol(mFPL_AFCT.mFlightRules));
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();		
	} // onFlightRulesPressed

	/** Sets type of flight */
	public void onTypeOfFlightPressed(View v){
		CustomMenu cm= new CustomMenu(this);
		cm.setColumnNum(1, 2);			
		cm.setType(3);			
		cm.setRootTitle(getString(R.string.FPLEdit_TypeOfFlight));

		// add items to choose
		cm.setItems(FlightPlanDef.getTypeOfFlightAll(this));
		try {
			cm.findItem(mFPL_AFCT.mTypeOfFlight).setSelected(true);
		} catch (Exception e) {			
		}
		
		CustomMenuDlg dlg= new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener () {			
			@Override
			public void menuItemPressed(int id, int pos) {
				mFPL_AFCT.mTypeOfFlight= FlightPlanDef.getTypeOfFlight(id);
				// display
				((Button)findViewById(R.id.typeOfFlightButton)).setText(FlightPlanDef.getTypeOfFlightSymbol(mFPL_AFCT.mTypeOfFlight));
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();		
	}
	
	/** Sets flight level or altitude */
	public void onLevelPressed(View v){
		CustomMenu cm= new CustomMenu(this);
		cm.setColumnNum(1, 2);			
		cm.setType(3);			
		cm.setRootTitle(getString(R.string.FPLEdit_Level));

		// add items to choose
		cm.setItems(FlightPlanDef.getLevelsAll(this));
		try {
			cm.findItem(mFPL_AFCT.mLevelType).setSelected(true);
		} catch (Exception e) {			
		}
		
		CustomMenuDlg dlg= new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener () {			
			@Override
			public void menuItemPressed(int id, int pos) {
				mFPL_AFCT.mLevelType= FlightPlanDef.getLevel(id);
				// display
				FlightPlanAircraft.setLevelType(getWindow().getDecorView(), mFPL_AFCT.mLevelType);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {				
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();		
	} // onLevelPressed
	
	/** Sets listeners for the buttons that will react also to long press */
	private void setLongPressButtonListeners() {
		// flight rules
		((Button) findViewById(R.id.flightRulesButton)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press clears the field to -1, the same value the selection menus treat as
				// "nothing selected".
				FIFActivity.LongTapAction(100, AircraftEdit.this);
	    		// erase flight rules
				mFPL_AFCT.mFlightRules= -1;
				((Button)findViewById(R.id.flightRulesButton)).setText("");
				return true;
			}
		});
		
		// type of flight
		((Button) findViewById(R.id.typeOfFlightButton)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				FIFActivity.LongTapAction(100, AircraftEdit.this);
	    		// erase type of flight
				mFPL_AFCT.mTypeOfFlight= -1;
				((Button)findViewById(R.id.typeOfFlightButton)).setText("");
				return true;
			}
		});
		
		// level
		((Button) findViewById(R.id.levelButton)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				FIFActivity.LongTapAction(100, AircraftEdit.this);
	    		// erase level
				mFPL_AFCT.mLevelType= -1;
				// The level value text is rebuilt because the displayed level type has changed.
				FlightPlanAircraft.setLevelType(getWindow().getDecorView(), mFPL_AFCT.mLevelType);
				// set the value display again
				((EditText)findViewById(R.id.levelEdit)).setText(FlightPlanDef.formatLevelValue(mFPL_AFCT.mLevelType, mFPL_AFCT.mLevelValue));
				return true;
			}
		});
	} // setLongPressButtonListeners
}
