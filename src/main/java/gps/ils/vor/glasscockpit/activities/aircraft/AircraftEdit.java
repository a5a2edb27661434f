/*
 * Lets the user create or edit an aircraft record in the logbook, converting each field between
 * the user's display units and the units the record stores. onCreate sets the unit labels and,
 * when an AircraftID extra is present, loads that aircraft into the form. It then sets which
 * engine-dependent fields are enabled and attaches the text watchers. Menu and dialog handlers
 * write their choices straight into buttons or into the shared mFPL_AFCT and mCheckList fields,
 * which onSavePressed hands to a new AircraftItem. onSavePressed reads and checks the fields in a
 * fixed order and stops with a toast at the first fatal problem. Otherwise it saves through
 * AircraftItem.Save and returns the record id to the caller with RESULT_OK.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.annotation.SuppressLint;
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

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.fpl.FlightPlanEditActivity;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanAircraft;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanDef;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.CheckListEditDlg;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.CabinBaroAltCorrection;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Activity holding the aircraft form; the lint suppression covers handlerProgress, an anonymous
 * Handler subclass that keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class AircraftEdit extends Activity
{

    /**
     * Id of the aircraft being edited. A value of -1 means a new record, and this id is also what
     * AircraftItem.Save receives.
     */
    private long mEditedID = -1;
    /**
     * Decides whether the result intent carries the Edit or the Add extra.
     */
    private boolean mIsEdit = false;
    /**
     * Consumption unit index read from preferences; together with the engine type it selects the
     * AircraftItem.litreTo factor for every fuel figure.
     */
    private int mConsumptionUnit = 0;

    /**
     * Flight-plan defaults edited by the menu handlers. onSavePressed assigns this same object to
     * the saved item, and FillAircraft replaces it with the loaded one.
     */
    private FlightPlanAircraft mFPL_AFCT = new FlightPlanAircraft();
    /**
     * Checklist text, replaced through CheckListEditDlg and copied into the item on save.
     */
    private String mCheckList = "";

    private boolean mHideUI = false;   // when dialogs are launched this hides UI

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen(this);
        setContentView(R.layout.aircraft_edit);

        FIFActivity.FixCurrentOrientation(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ((TextView) findViewById(R.id.textSpeedUnit)).setText(NavigationEngine.getSpeedUnitStr());
        ((TextView) findViewById(R.id.textVSpeedUnit)).setText(NavigationEngine.getVerticalSpeedUnitStr());

        // The preference is stored as a string and parsed here; a value that is not an integer
        // makes Integer.valueOf throw and onCreate fail.
        mConsumptionUnit = Integer.valueOf(sharedPref.getString("consumptionselect", "0"));
        ((TextView) findViewById(R.id.textConsumptUnit)).setText(AircraftItem.GetFuelFlowUnitStr(mConsumptionUnit));

        ((TextView) findViewById(R.id.altCalibrationSpeedUnit)).setText(NavigationEngine.getSpeedUnitStr());
        ((TextView) findViewById(R.id.correctAltUnit)).setText(NavigationEngine.getAltUnitStr());
        ((TextView) findViewById(R.id.fifAltUnit)).setText(NavigationEngine.getAltUnitStr());

        ((TextView) findViewById(R.id.textFuelTankCapacityUnit)).setText(AircraftItem.getFuelAmountUnitStr(mConsumptionUnit));
        ((TextView) findViewById(R.id.textFuelUnusableUnit)).setText(AircraftItem.getFuelAmountUnitStr(mConsumptionUnit));
        ((TextView) findViewById(R.id.textFuelTaxiUnit)).setText(AircraftItem.getFuelAmountUnitStr(mConsumptionUnit));
        ((TextView) findViewById(R.id.textFuelUsableUnit)).setText(AircraftItem.getFuelAmountUnitStr(mConsumptionUnit));

        // A caller that wants to edit passes the record id as the long extra AircraftID; without
        // it the form starts empty for a new aircraft.
        Intent intent = getIntent();
        if (intent.hasExtra("AircraftID"))
        {
            Bundle extras = intent.getExtras();
            mEditedID = extras.getLong("AircraftID");
        }

        if (mEditedID == -1)
            mIsEdit = false;
        else
        {
            // Loading runs before the listeners below are attached, so the setText calls in
            // FillAircraft do not fire the tank and dinghies watchers; FillAircraft runs their
            // work directly instead.
            FillAircraft(mEditedID);
            mIsEdit = true;
        }

        // Runs after loading so the engine buttons and power fields match the loaded plane type.
        // For a plane type without an engine, this also forces engine number 0 and the no-engine
        // type.
        EnableButtons();
        setDinghiesListener();
        setLongPressButtonListeners();
        setTankListener(R.id.editFuelTankCapacity);
        setTankListener(R.id.editFuelUnusable);
        setTankListener(R.id.editfuelTaxi);
    }


    /**
     * Recomputes the usable-fuel label on every text change in one of the three tank fields
     * registered from onCreate.
     */
    private void setTankListener(int id)
    {
        EditText dinghies = findViewById(id);
        dinghies.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                tankChanged();
            }
        });
    }


    /**
     * Lets FlightPlanEditActivity.enableDinghies update the dinghy-related views of the whole
     * window whenever the dinghy count text changes.
     */
    private void setDinghiesListener()
    {
        EditText dinghies = findViewById(R.id.dinghiesNumber);
        dinghies.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                FlightPlanEditActivity.enableDinghies(getWindow().getDecorView());
            }
        });
    }


    /**
     * Any exception is swallowed, including the one raised when getCurrentFocus returns null
     * because no view has focus, so a missing focus does not stop save or cancel.
     */
    public void HideKeyboard()
    {
        try
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            //noinspection ConstantConditions
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception ignored) {}
    }


    /**
     * Opens a single-choice menu whose item ids are plane type codes, preselecting the code that
     * matches the button's current text.
     */
    public void onAircraftTypePressed(View v)
    {
        CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum(1, 2);
        cm.setType(3);
        cm.setRootTitle(R.string.OtherMenuHeaders_SelectPlaneType);

        // Add plane types to menu buttons
        String text = ((Button) findViewById(R.id.planeType)).getText().toString();
        int initial = AircraftItem.GetPlaneType(text);

        // Items are added in the order GetPlaneTypes returns them, each with its type code as menu
        // id, so menuItemPressed receives that code directly.
        String[] planes = AircraftItem.GetPlaneTypes();
        for (String plane : planes)
        {
            int type = AircraftItem.GetPlaneType(plane);
            CustomMenu.Item item = cm.addMenuItem(type, -1, plane, "", -1);
            if (type == initial)
                item.setSelected(true);
        }

        final CustomMenuDlg cmd = new CustomMenuDlg(this, cm, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int id, int num)
                    {
                        ((Button) findViewById(R.id.planeType)).setText(AircraftItem.GetPlaneTypeString(id));
                        // Choosing a type can add or remove the engine, so EnableButtons reruns to
                        // reset engine number and type and the enabled state of the speed and fuel
                        // fields.
                        EnableButtons();
                    }
                },

                // setOnDetachedFromWindow
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                    }

                }, mHideUI);

        cmd.setTitleBarVisibility(1); // Set visibility of custom title bar
        // The dialog is shown only while the activity is not finishing, since showing a dialog
        // over a closing window fails.
        if (!this.isFinishing())
            cmd.show();
    }


    /**
     * Same pattern as the plane type menu, with engine type codes as item ids. A choice only
     * changes the button text, so the usable-fuel label is not recomputed until a tank field
     * changes.
     */
    public void onEngineTypePressed(View v)
    {
        CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum(1, 2);
        cm.setType(3);
        cm.setRootTitle(R.string.OtherMenuHeaders_SelectEngineType);

        // Add engine types to menu buttons
        String text = ((Button) findViewById(R.id.engineType)).getText().toString();
        int initial = AircraftItem.GetEngineType(text);

        String[] engines = AircraftItem.GetEngineTypes();
        for (String engine : engines)
        {
            int type = AircraftItem.GetEngineType(engine);
            CustomMenu.Item item = cm.addMenuItem(type, -1, engine, "", -1);
            if (type == initial)
                item.setSelected(true);
        }

        final CustomMenuDlg cmd = new CustomMenuDlg(this, cm, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int id, int num)
                    {
                        ((Button) findViewById(R.id.engineType)).setText(AircraftItem.GetEngineTypeString(id));
                    }
                },

                // setOnDetachedFromWindow
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                    }

                }, mHideUI);

        cmd.setTitleBarVisibility(1); // Set visibility of custom title bar
        if (!this.isFinishing())
            cmd.show();
    }


    /**
     * Offers engine counts 1 to 8. The menu id of a choice is used as an index into numbers, so
     * setItems must number items from 0 in array order.
     */
    public void onEngineNumberPressed(View v)
    {
        // Engine number
        final String[] numbers = new String[8];
        for (int i = 0; i < numbers.length; i++)
            numbers[i] = "" + (i + 1);

        final CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum(1, 2);
        cm.setType(3);
        cm.setRootTitle(R.string.OtherMenuHeaders_SelectEngineTypeNumber);
        cm.setItems(numbers);

        // Select initial engine number
        try
        {
            String text = ((Button) findViewById(R.id.engineNumber)).getText().toString();
            int initial = Integer.valueOf(text);
            // The count on the button maps to item index count minus one, e.g. "3" selects item 2;
            // a non-numeric text or a failed lookup throws and nothing is preselected.
            cm.findItem(initial - 1).setSelected(true);
        }
        catch (Exception ignored) {}

        final CustomMenuDlg cmd = new CustomMenuDlg(this, cm, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int id, int num)
                    {
                        ((Button) findViewById(R.id.engineNumber)).setText(numbers[id]);
                    }
                },

                // setOnDetachedFromWindow
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                    }

                }, mHideUI);

        cmd.setTitleBarVisibility(1); // Set visibility of custom title bar
        if (!this.isFinishing())
            cmd.show();
    }


    /**
     * Keeps the engine controls and performance fields consistent with the plane type shown on the
     * planeType button.
     */
    private void EnableButtons()
    {
        Button PlaneType  = (Button) findViewById(R.id.planeType);
        Button EngineNum  = (Button) findViewById(R.id.engineNumber);
        Button EngineType = (Button) findViewById(R.id.engineType);

        // Enable only those buttons which make sense
        boolean power = false;
        // With an engine, a count of 0 becomes 1 and the no-engine type becomes piston gasoline,
        // so an engine-capable plane does not keep the placeholders left by a no-engine choice.
        // Without an engine, count and type are forced to 0 and no-engine.
        if (AircraftItem.HasEngine(PlaneType.getText().toString()))
        {
            EngineNum.setEnabled(true);
            if (EngineNum.getText().toString().equalsIgnoreCase("0"))
                EngineNum.setText("1");
            EngineType.setEnabled(true);
            if (EngineType.getText().toString().equalsIgnoreCase(AircraftItem.TYPE_NO_ENGINE_STR))
                EngineType.setText(AircraftItem.TYPE_PISTON_GASOLINE_STR);
            power = true;
        }
        else
        {
            EngineNum.setEnabled(false);
            EngineNum.setText("0");
            EngineType.setEnabled(false);
            EngineType.setText(AircraftItem.TYPE_NO_ENGINE_STR);
        }

        ((EditText) findViewById(R.id.editCruiseSpeed)).setEnabled(power);
        ((EditText) findViewById(R.id.editCruiseConsumpt)).setEnabled(power);

        ((EditText) findViewById(R.id.editClimbSpeed)).setEnabled(power);
        ((EditText) findViewById(R.id.editClimbVSpeed)).setEnabled(power);
        ((EditText) findViewById(R.id.editClimbConsumpt)).setEnabled(power);

        ((EditText) findViewById(R.id.editDescendSpeed)).setEnabled(power);
        ((EditText) findViewById(R.id.editDescendVSpeed)).setEnabled(power);
        ((EditText) findViewById(R.id.editDescendConsumpt)).setEnabled(power);

        ((EditText) findViewById(R.id.editNoEngineSpeed)).setEnabled(AircraftItem.GlidePossible(PlaneType.getText().toString()));
        ((EditText) findViewById(R.id.editNoEngineVSpeed)).setEnabled(AircraftItem.GlidePossible(PlaneType.getText().toString()));
    }


    /**
     * Reads a fuel figure in the user's unit and multiplies it by litreTo for the given engine
     * type. The -1E06F marker for an unreadable field passes through unscaled, so it still means
     * no value.
     */
    private float GetConsumptValue(int id, int engineType)
    {
        float consumpt = GetNumberValue(id);
        if (consumpt != -1E06F)
            consumpt *= AircraftItem.litreTo(mConsumptionUnit, engineType);
        return consumpt;
    }

    // Edit value / TAS value
    private float GetSpeedValue(int id)
    {
        // Converts the typed speed from the current display unit to unit 0, the unit the item's
        // _kt fields receive.
        float speed = GetNumberValue(id);
        return NavigationEngine.convertSpeed(speed, NavigationEngine.getSpeedUnit(), 0);
    }

    // Edit value / feet per minute
    private float GetVerticalSpeedValue(int id)
    {
        // Converts the typed rate from the current vertical speed unit to unit 0, the unit the
        // item's _feetmin fields receive.
        float vspeed = GetNumberValue(id);
        return NavigationEngine.convertVerticalSpeed(vspeed, NavigationEngine.getVerticalSpeedUnit(), 0);
    }

    /**
     * Returns -1E06F, the form's marker for a missing value, when reading or parsing the field
     * throws; the consumption helpers and the save checks test for this exact value.
     */
    private float GetNumberValue(int id)
    {
        float value = -1E06F;
        try
        {
            value = AppUtils.parseFloatSafe(((EditText) findViewById(id)).getText().toString().trim());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Inverse of GetConsumptValue: divides by the same litreTo factor and shows one decimal, so a
     * stored value converts back to the number the user typed, up to rounding.
     */
    private void SetConsumptValue(int id, float consumpt, int engineType)
    {
        if (consumpt != -1E06F)
            consumpt /= AircraftItem.litreTo(mConsumptionUnit, engineType);
        SetNumberValue(id, consumpt, 1);
    }

    private void SetSpeedValue(int id, float speed)   // Edit value = TAS value
    {
        // Converts from unit 0 to the display unit and shows the result with no decimals.
        SetNumberValue(id, NavigationEngine.convertSpeed(speed, 0, NavigationEngine.getSpeedUnit()), 0);
    }

    private void SetVerticalSpeedValue(int id, float speed)  // Edit value = feet per minute
    {
        float vspeed = NavigationEngine.convertVerticalSpeed(speed, 0, NavigationEngine.getVerticalSpeedUnit());

        // Vertical speed unit 0 is shown as a whole number and any other unit with one decimal,
        // e.g. 3.25 in another unit shows as 3.3.
        if (NavigationEngine.getVerticalSpeedUnit() != 0)
            SetNumberValue(id, vspeed, 1);
        else
            SetNumberValue(id, vspeed, 0);
    }


    private void SetNumberValue(int id, float number, int decimals)
    {
        EditText editText = (EditText) findViewById(id);
        // The -1E06F marker clears the field instead of printing the number, so absent values
        // round-trip as empty text.
        if (number == -1E06F)
            editText.setText("");
        else
        {
            // The format is built from decimals, e.g. decimals 1 gives "%.1f" and 12.345 shows as
            // 12.3; String.format uses the default locale's decimal separator.
            editText.setText(String.format("%." + decimals + "f", number));
        }
    }


    /**
     * Rejects other-info text that contains any token from
     * FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS. The check runs on the upper-cased text,
     * so lower-case input is caught as well.
     */
    private boolean testOtherInfo(String otherInfo)
    {
        for (int i = 0; i < FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS.length; i++)
        {
            if (otherInfo.toUpperCase().contains(FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS[i]))
            {
                // The toast lists every deprecated token, not only the one found, each appended
                // after the message with a leading space.
                String s = getString(R.string.aircraftEdit_BadOtherInfo);
                for (int j = 0; j < FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS.length; j++)
                    s += " " + FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS[j];
                InfoEngine.Toast(this, s, Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }


    /**
     * Builds a fresh AircraftItem from the form and saves it. Each fatal check shows a toast and
     * returns before anything is saved, leaving the activity open for correction.
     */
    public void onSavePressed(View v)
    {
        EditText edit;
        AircraftItem item = new AircraftItem();

        // Shares the mFPL_AFCT object rather than copying it, so the otherInfo and view values
        // written below also land in mFPL_AFCT.
        item.FPL_AFCT = mFPL_AFCT;
        item.checkList = mCheckList;

        edit = (EditText) findViewById(R.id.editRegistration);
        //noinspection ConstantConditions
        item.registration = NavItem.RemoveAllBadChars(edit.getText().toString().trim()); // Remove blanks and some bad chars from registration
        // An invalid registration only warns; saving continues with the cleaned text.
        if (!AircraftItem.isRegistrationValid(item.registration))
            InfoEngine.Toast(this, R.string.aircraftEdit_BadRegistration, Toast.LENGTH_LONG);
        edit = (EditText) findViewById(R.id.editName);
        item.name = NavItem.RemoveAllBadChars(edit.getText().toString().trim());        // Remove some bad chars from name
        // An empty name stops the save, including a name that becomes empty only after bad
        // characters are removed.
        if (item.name.length() == 0)
        {
            InfoEngine.Toast(this, R.string.aircraftEdit_BadName, Toast.LENGTH_SHORT);
            return;
        }
        edit = (EditText) findViewById(R.id.editDesignator);
        //noinspection ConstantConditions
        item.designator = NavItem.RemoveAllBadChars(edit.getText().toString().trim()); // Remove blanks and some bad chars from designator
        // Like the registration, an invalid designator only warns.
        if (!AircraftItem.isDesignatorValid(item.designator))
            InfoEngine.Toast(this, R.string.aircraftEdit_BadDesignator, Toast.LENGTH_LONG);

        // An empty transponder address stores 0, which FillAircraft treats as no address.
        String xpdrAddress = ((EditText) findViewById(R.id.editXpdrAddress)).getText().toString().trim();
        //noinspection ConstantConditions
        if (xpdrAddress.isEmpty())
            item.transpoderAddress = 0;
        else
        {
            // Otherwise exactly six characters are required and parsed as hexadecimal, e.g.
            // "A1B2C3" becomes 10597059; a non-hex character throws NumberFormatException and
            // stops the save.
            if (xpdrAddress.length() != 6)
            {
                InfoEngine.Toast(this, R.string.aircraftEdit_BadXpdrAddress, Toast.LENGTH_LONG);
                return;
            }
            else
            {
                try
                {
                    item.transpoderAddress = (int) Long.parseLong(xpdrAddress, 16);
                }
                catch (NumberFormatException e)
                {
                    InfoEngine.Toast(this, R.string.aircraftEdit_BadXpdrAddress, Toast.LENGTH_LONG);
                    return;
                }
            }
        }

        // Notes are cleaned like the name but may be empty.
        edit = (EditText) findViewById(R.id.editNotes);
        //noinspection ConstantConditions
        item.notes = NavItem.RemoveAllBadChars(edit.getText().toString().trim());    // Remove some bad chars from notes
        // Plane and engine codes are read back from the button texts, so they rely on AircraftItem
        // mapping those strings back to the codes the menus used.
        item.planeType = AircraftItem.GetPlaneType(((Button) findViewById(R.id.planeType)).getText().toString());
        item.engineType = AircraftItem.GetEngineType(((Button) findViewById(R.id.engineType)).getText().toString());

        // The engine count comes from the button text, which EnableButtons and the engine number
        // menu keep numeric; a non-numeric text stops the save.
        Button b = (Button) findViewById(R.id.engineNumber);
        try
        {
            //noinspection ConstantConditions
            item.engineNum = Integer.valueOf(b.getText().toString());
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            InfoEngine.Toast(this, R.string.aircraftEdit_BadEngineNum, Toast.LENGTH_SHORT);
            return;
        }

        item.cruiseTAS_kt = GetSpeedValue(R.id.editCruiseSpeed);
        item.climbTAS_kt = GetSpeedValue(R.id.editClimbSpeed);
        item.descendTAS_kt = GetSpeedValue(R.id.editDescendSpeed);
        item.noEngineTAS_kt = GetSpeedValue(R.id.editNoEngineSpeed);
        item.climbVS_feetmin = GetVerticalSpeedValue(R.id.editClimbVSpeed);
        // Climb rate must be positive, while descent and no-engine rates must be negative, unless
        // the value equals the -1E06F marker. For example, a descent typed as 500 is rejected,
        // while -500 passes.
        if (item.climbVS_feetmin <= 0 && item.climbVS_feetmin != -1E06F)
        {
            InfoEngine.Toast(this, R.string.aircraftEdit_BadClimb, Toast.LENGTH_SHORT);
            return;
        }
        item.descendVS_feetmin = GetVerticalSpeedValue(R.id.editDescendVSpeed);
        if (item.descendVS_feetmin >= 0 && item.descendVS_feetmin != -1E06F)
        {
            InfoEngine.Toast(this, R.string.aircraftEdit_BadDescend, Toast.LENGTH_SHORT);
            return;
        }
        item.noEngineVS_feetmin = GetVerticalSpeedValue(R.id.editNoEngineVSpeed);
        if (item.noEngineVS_feetmin >= 0 && item.noEngineVS_feetmin != -1E06F)
        {
            InfoEngine.Toast(this, R.string.aircraftEdit_BadNoEngine, Toast.LENGTH_SHORT);
            return;
        }

        // The engine type just read from the button sets the litreTo factor for all six fuel
        // figures, the tank values included.
        item.cruiseFuelFlow_l = GetConsumptValue(R.id.editCruiseConsumpt, item.engineType);
        item.climbFuelFlow_l = GetConsumptValue(R.id.editClimbConsumpt, item.engineType);
        item.descendFuelFlow_l= GetConsumptValue(R.id.editDescendConsumpt, item.engineType);
        item.fuelTankCapacity = GetConsumptValue(R.id.editFuelTankCapacity, item.engineType);
        item.fuelUnusable = GetConsumptValue(R.id.editFuelUnusable, item.engineType);
        item.fuelExtra = GetConsumptValue(R.id.editfuelTaxi, item.engineType);

        // The three calibration inputs are converted to speed and altitude unit 1, the units
        // passed to CabinBaroAltCorrection here and converted back from in FillAircraft.
        float altCalibrationSpeed = NavigationEngine.convertSpeed(GetNumberValue(R.id.altCalibrationSpeed), NavigationEngine.getSpeedUnit(), 1);
        float correctAlt = NavigationEngine.convertAltitude(GetNumberValue(R.id.correctAlt), NavigationEngine.getAltUnit(), 1);
        float fifAlt = NavigationEngine.convertAltitude(GetNumberValue(R.id.fifAlt), NavigationEngine.getAltUnit(), 1);

        // Other info is written into the shared flight-plan object and must pass testOtherInfo
        // before the runway length and calibration are handled.
        item.FPL_AFCT.otherInfo = ((EditText) findViewById(R.id.otherInfoAircraft)).getText().toString().trim();
        if (!testOtherInfo(item.FPL_AFCT.otherInfo))
            return;


        // An empty or unparsable minimum runway length is stored as -1E06F; otherwise it is
        // converted from the runway display unit to unit 0 for the _ft field.
        try
        {
            String minRWYlengthStr = ((EditText) findViewById(R.id.minRWYLength)).getText().toString().trim();
            if (minRWYlengthStr.isEmpty())
                item.minRwyLength_ft = -1E06F;
            else
            {
                float minRWYlength = Float.valueOf(minRWYlengthStr);
                item.minRwyLength_ft = NavigationEngine.convertRWYDimension(minRWYlength, NavigationEngine.getRWYUnit(), 0);
            }
        }
        catch (Exception e)
        {
            item.minRwyLength_ft = -1E06F;
        }

        // Get calibration string
        item.baroCalibration = "";
        // The calibration string is built only when speed is in (0, 1000) and both altitudes are
        // in (0, 10000) in the converted units; otherwise an empty string is saved.
        if (altCalibrationSpeed > 0 && altCalibrationSpeed < 1000 && correctAlt > 0 && correctAlt < 10000 && fifAlt > 0 && fifAlt < 10000)
            item.baroCalibration = CabinBaroAltCorrection.getBaroAltitudeCalibrationString(altCalibrationSpeed, correctAlt, fifAlt);

        // Reads the flight-plan fields shown in the views into the item's flight-plan object,
        // which is also mFPL_AFCT.
        item.FPL_AFCT.getValues(getWindow().getDecorView());

        // Save returns 0 on success; any other code is reported through handlerProgress, and the
        // activity stays open.
        int retVal = item.Save(mEditedID);
        if (retVal != 0)
        {
            Logbook.ShowDBError(handlerProgress, retVal);
            return;
        }

        HideKeyboard();

        // The result carries the saved record's id plus an Edit or an Add extra, both holding the
        // string "true".
        Intent intent = new Intent();
        intent.putExtra("AircraftID", item.id);
        if (mIsEdit)
            intent.putExtra("Edit", "true");
        else
            intent.putExtra("Add", "true");
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Fills the form from the logbook record with the given id, converting stored units back to
     * display units. If the logbook cannot be opened or the record is missing, the form stays
     * empty while onCreate still marks the activity as editing.
     */
    private void FillAircraft(long id)
    {
        Logbook logbook = new Logbook();
        // The logbook is opened with false and closed right after the single read, before the
        // result is used.
        if (!logbook.Open(false))
            return;

        AircraftItem aircraft = logbook.GetAircraft(id);
        logbook.Close();

        if (aircraft != null)
        {
            ((EditText) findViewById(R.id.editRegistration)).setText(aircraft.registration);
            ((EditText) findViewById(R.id.editName)).setText(aircraft.name);
            ((EditText) findViewById(R.id.editDesignator)).setText(aircraft.designator);
            ((EditText) findViewById(R.id.editNotes)).setText(aircraft.notes);
            ((EditText) findViewById(R.id.otherInfoAircraft)).setText(aircraft.FPL_AFCT.otherInfo);
            // Address 0 or less leaves the field empty; others show as six upper-case hex digits
            // of the low 24 bits, e.g. 0x00ABCD shows as 00ABCD.
            if (aircraft.transpoderAddress > 0)
                ((EditText) findViewById(R.id.editXpdrAddress)).setText(String.format("%06X", aircraft.transpoderAddress & 0xffffff));
            ((Button) findViewById(R.id.planeType)).setText(AircraftItem.GetPlaneTypeString(aircraft.planeType));
            ((Button) findViewById(R.id.engineType)).setText(AircraftItem.GetEngineTypeString(aircraft.engineType));
            ((Button) findViewById(R.id.engineNumber)).setText("" + aircraft.engineNum);

            // Don't call EnableButtons
            SetSpeedValue(R.id.editCruiseSpeed, aircraft.cruiseTAS_kt);
            SetSpeedValue(R.id.editClimbSpeed, aircraft.climbTAS_kt);
            SetSpeedValue(R.id.editDescendSpeed, aircraft.descendTAS_kt);
            SetSpeedValue(R.id.editNoEngineSpeed, aircraft.noEngineTAS_kt);

            SetVerticalSpeedValue(R.id.editClimbVSpeed, aircraft.climbVS_feetmin);
            SetVerticalSpeedValue(R.id.editDescendVSpeed, aircraft.descendVS_feetmin);
            SetVerticalSpeedValue(R.id.editNoEngineVSpeed, aircraft.noEngineVS_feetmin);

            // Fuel figures use the loaded engine type for the litreTo factor, matching how
            // onSavePressed scaled them.
            SetConsumptValue(R.id.editCruiseConsumpt, aircraft.cruiseFuelFlow_l, aircraft.engineType);
            SetConsumptValue(R.id.editClimbConsumpt, aircraft.climbFuelFlow_l, aircraft.engineType);
            SetConsumptValue(R.id.editDescendConsumpt, aircraft.descendFuelFlow_l, aircraft.engineType);
            SetConsumptValue(R.id.editFuelTankCapacity, aircraft.fuelTankCapacity, aircraft.engineType);
            SetConsumptValue(R.id.editFuelUnusable, aircraft.fuelUnusable, aircraft.engineType);
            SetConsumptValue(R.id.editfuelTaxi, aircraft.fuelExtra, aircraft.engineType);

            // Only a positive length is shown, so the -1E06F marker and 0 leave the field empty;
            // the length is shown in whole display units.
            if (aircraft.minRwyLength_ft > 0)
            {
                float minRWYlength = NavigationEngine.convertRWYDimension(aircraft.minRwyLength_ft, 0, NavigationEngine.getRWYUnit());
                ((EditText) findViewById(R.id.minRWYLength)).setText(String.format("%.0f", minRWYlength));
            }

            // The parsed array holds speed and the two altitudes in the order onSavePressed passed
            // them, converted from unit 1 back to display units; a null result leaves the three
            // fields as they are.
            float[] calibration = CabinBaroAltCorrection.parseBaroAltitudeCalibrationString(aircraft.baroCalibration);
            if (calibration != null)
            {
                SetNumberValue(R.id.altCalibrationSpeed, NavigationEngine.convertSpeed(calibration[0], 1, NavigationEngine.getSpeedUnit()), 0);
                SetNumberValue(R.id.correctAlt, NavigationEngine.convertAltitude(calibration[1], 1, NavigationEngine.getAltUnit()), 0);
                SetNumberValue(R.id.fifAlt, NavigationEngine.convertAltitude(calibration[2], 1, NavigationEngine.getAltUnit()), 0);
            }

            // Writes the loaded flight-plan values into their views, then makes the loaded object
            // the one the menus edit and onSavePressed reuses.
            aircraft.FPL_AFCT.setValues(getWindow().getDecorView());
            mFPL_AFCT = aircraft.FPL_AFCT;
            mCheckList = aircraft.checkList;

            // The tank and dinghies watchers are not attached yet when onCreate calls this method,
            // so their updates run here by hand.
            tankChanged();
            FlightPlanEditActivity.enableDinghies(getWindow().getDecorView());
        }
    }


    /**
     * Shows usable fuel from tank capacity, unusable fuel and extra fuel, each scaled by litreTo
     * as on save and combined by AircraftItem.getMaxFuelForFlight; the result is divided back into
     * the display unit.
     */
    private void tankChanged()
    {
        String text = ((Button) findViewById(R.id.engineType)).getText().toString();
        int engineType = AircraftItem.GetEngineType(text);

        float fuelTankCapacity = GetConsumptValue(R.id.editFuelTankCapacity, engineType);
        float fuelUnusable = GetConsumptValue(R.id.editFuelUnusable, engineType);
        float fuelExtra = GetConsumptValue(R.id.editfuelTaxi, engineType);
        float maxFuelForFlight = AircraftItem.getMaxFuelForFlight(fuelTankCapacity, fuelUnusable, fuelExtra);

        // A result of 0 or less clears the label instead of showing a number; positive values show
        // one decimal.
        if (maxFuelForFlight > 0)
            ((TextView) findViewById(R.id.textUsableFuel)).setText(String.format("%.1f", maxFuelForFlight / AircraftItem.litreTo(mConsumptionUnit, engineType)));
        else
            ((TextView) findViewById(R.id.textUsableFuel)).setText("");
    }


    public void onCancelPressed(View v)
    {
        // Leaves without saving and without setting a result.
        HideKeyboard();
        finish();
    }


    public void onCheckListPressed(View v)
    {
        // The dialog reports the edited checklist through its callback, which only updates
        // mCheckList; nothing is stored until onSavePressed runs.
        final CheckListEditDlg cperld = new CheckListEditDlg(this, mCheckList, new CheckListEditDlg.OnCheckListChanged()
        {
            @Override
            public void onCheckListChanged(String checkList)
            {
                mCheckList = checkList;
            }

        }, mHideUI);

        if (!this.isFinishing())
            cperld.show();
    }


    /**
     * Preselects the item whose id equals the stored wake turbulence value; if the lookup throws,
     * the exception is ignored and nothing is preselected.
     */
    public void onWakeTurbulencePressed(final View v)
    {
        final CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum(1, 1); // only one item per row
        cm.setType(3); // in which direction should submenus be opened by default
        cm.setRootTitle(getString(R.string.FPLEdit_WakeTurbulenceCat));
        cm.setItems(FlightPlanDef.getWakeTurbulenceAll(this));

        // Select current value
        try
        {
            cm.findItem(mFPL_AFCT.wakeTurbulence).setSelected(true);
        }
        catch (Exception ignored) {}

        final CustomMenuDlg cmd = new CustomMenuDlg(this, cm, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int id, int num)
                    {
                        // The menu id is mapped to a stored value by
                        // FlightPlanDef.getWakeTurbulence, and the button shows that value's
                        // symbol.
                        mFPL_AFCT.wakeTurbulence = FlightPlanDef.getWakeTurbulence(id);
                        ((Button) findViewById(R.id.wakeTurbulenceButton)).setText(FlightPlanDef.getWakeTurbulenceSymbol(mFPL_AFCT.wakeTurbulence));
                    }
                },
                // setOnDetachedFromWindow
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                    }

                }, mHideUI);

        cmd.setTitleBarVisibility(1); // Set visibility of custom title bar
        if (!this.isFinishing())
            cmd.show();
    }


    /**
     * Multi-select menu listing every equipment code by symbol and name, with the codes already in
     * mFPL_AFCT.equipments preselected.
     */
    public void onEquipmentPressed(final View v)
    {
        final CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum(1, 1); // only one item per row
        cm.setType(3); // in which direction should submenus be opened by default
        cm.setRootTitle(getString(R.string.FPLEdit_Equipment));
        cm.setMultiSelect(true); // enable multiple selection of menu items
        for (int i = 0; i < FlightPlanDef.mAllEquipments.length; i++)
        {
            String equipmentIDstr = FlightPlanDef.getEquipmentSymbol(FlightPlanDef.mAllEquipments[i]);

            CustomMenu.Item item = cm.addMenuItem(FlightPlanDef.mAllEquipments[i], -1, equipmentIDstr + " - " + FlightPlanDef.getEquipmentName(FlightPlanDef.mAllEquipments[i], this), "", -1);

            if (mFPL_AFCT.equipments != null)
                for (int j = 0; j < mFPL_AFCT.equipments.length; j++)
                    if (mFPL_AFCT.equipments[j] == FlightPlanDef.mAllEquipments[i])
                    {
                        item.setSelected(true);
                        break;
                    }
        }

        final CustomMenuDlg cmd = new CustomMenuDlg(this, cm, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int id, int num)
                    {
                        String text = "";
                        // Each press rereads the whole selection, so the array and the button text
                        // are rebuilt from scratch rather than toggled.
                        int[] ids = cm.getSelectedItemsID();

                        if (ids != null)
                        {
                            // If code 0 appears anywhere in the selection, the array becomes just
                            // [0] and the text its symbol alone, dropping codes added before it;
                            // e.g. ids {3, 0, 5} give [0]. No selection gives null and an empty
                            // button.
                            mFPL_AFCT.equipments = new int[ids.length];
                            for (int i = 0; i < ids.length; i++)
                            {
                                // Equipment 0 excludes all others
                                if (ids[i] == 0)
                                {
                                    text = FlightPlanDef.getEquipmentSymbol(0);
                                    mFPL_AFCT.equipments = new int[1];
                                    mFPL_AFCT.equipments[0] = 0;
                                    break;
                                }
                                else
                                    text += FlightPlanDef.getEquipmentSymbol(ids[i]);

                                mFPL_AFCT.equipments[i] = ids[i];
                            }
                        }
                        else
                            mFPL_AFCT.equipments = null;

                        ((Button) findViewById(R.id.equipmentButton)).setText(text);
                    }
                },
                // setOnDetachedFromWindow
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                    }

                }, mHideUI);

        cmd.setTitleBarVisibility(1); // Set visibility of custom title bar
        if (!this.isFinishing())
            cmd.show();
    }


    /**
     * Works like the equipment menu without an exclusive code. Each selected surveillance code is
     * stored in selection order, and its symbols are joined on the button.
     */
    public void onSurveillancePressed(final View v)
    {
        final CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum(1, 1); // only one item per row
        cm.setType(3); // in which direction should submenus be opened by default
        cm.setRootTitle(getString(R.string.FPLEdit_Surveillance));
        cm.setMultiSelect(true); // enable multiple selection of menu items
        for (int i = 0; i < FlightPlanDef.mAllSurveillances.length; i++)
        {
            String equipmentIDstr = FlightPlanDef.getSurveillanceSymbol(FlightPlanDef.mAllSurveillances[i]);

            CustomMenu.Item item = cm.addMenuItem(FlightPlanDef.mAllSurveillances[i], -1, equipmentIDstr + " - " + FlightPlanDef.getSurveillanceName(FlightPlanDef.mAllSurveillances[i], this), "", -1);

            if (mFPL_AFCT.surveillances != null)
                for (int j = 0; j < mFPL_AFCT.surveillances.length; j++)
                    if (mFPL_AFCT.surveillances[j] == FlightPlanDef.mAllSurveillances[i])
                    {
                        item.setSelected(true);
                        break;
                    }
        }

        final CustomMenuDlg cmd = new CustomMenuDlg(this, cm, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int id, int num)
                    {
                        String text = "";
                        int[] ids = cm.getSelectedItemsID();
                        // An empty selection stores null and clears the button text.
                        if (ids == null)
                            mFPL_AFCT.surveillances = null;
                        else
                        {
                            mFPL_AFCT.surveillances = new int[ids.length];
                            for (int i = 0; i < ids.length; i++)
                            {
                                text += FlightPlanDef.getSurveillanceSymbol(ids[i]);
                                mFPL_AFCT.surveillances[i] = ids[i];
                            }
                        }

                        ((Button) findViewById(R.id.surveillanceButton)).setText(text);
                    }
                },
                // setOnDetachedFromWindow
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                    }

                }, mHideUI);

        cmd.setTitleBarVisibility(1); // Set visibility of custom title bar
        if (!this.isFinishing())
            cmd.show();
    }


    /**
     * Single-choice menu for flight rules that preselects by the stored value and stores what
     * FlightPlanDef.getFlightRules maps the chosen id to.
     */
    public void onFlightRulesPressed(final View v)
    {
        final CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum(1, 1); // only one item per row
        cm.setType(3); // in which direction should submenus be opened by default
        cm.setRootTitle(getString(R.string.FPLEdit_FlightRules));
        cm.setItems(FlightPlanDef.getFlightRulesAll(this));

        // Select current value
        try
        {
            cm.findItem(mFPL_AFCT.flightRules).setSelected(true);
        }
        catch (Exception ignored) {}

        final CustomMenuDlg cmd = new CustomMenuDlg(this, cm, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int id, int num)
                    {
                        mFPL_AFCT.flightRules = FlightPlanDef.getFlightRules(id);
                        ((Button) findViewById(R.id.flightRulesButton)).setText(FlightPlanDef.getFlightRulesSymbol(mFPL_AFCT.flightRules));
                    }
                },
                // setOnDetachedFromWindow
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                    }

                }, mHideUI);

        cmd.setTitleBarVisibility(1); // Set visibility of custom title bar
        if (!this.isFinishing())
            cmd.show();
    }


    /**
     * Same pattern as flight rules, for the type of flight, with two columns of items.
     */
    public void onTypeOfFlightPressed(final View v)
    {
        final CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum(1, 2);
        cm.setType(3); // in which direction should submenus be opened by default
        cm.setRootTitle(getString(R.string.FPLEdit_TypeOfFlight));
        cm.setItems(FlightPlanDef.getTypeOfFlightAll(this));

        // Select current value
        try
        {
            cm.findItem(mFPL_AFCT.typeOfFlight).setSelected(true);
        }
        catch (Exception ignored) {}

        final CustomMenuDlg cmd = new CustomMenuDlg(this, cm, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int id, int num)
                    {
                        mFPL_AFCT.typeOfFlight = FlightPlanDef.getTypeOfFlight(id);
                        ((Button) findViewById(R.id.typeOfFlightButton)).setText(FlightPlanDef.getTypeOfFlightSymbol(mFPL_AFCT.typeOfFlight));
                    }
                },
                // setOnDetachedFromWindow
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                    }

                }, mHideUI);

        cmd.setTitleBarVisibility(1); // Set visibility of custom title bar
        if (!this.isFinishing())
            cmd.show();
    }


    /**
     * Unlike the other single-choice menus, the level choice updates its views through
     * FlightPlanAircraft.setLevelType instead of setting a button text here.
     */
    public void onLevelPressed(final View v)
    {
        final CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum(1, 2);
        cm.setType(3); // in which direction should submenus be opened by default
        cm.setRootTitle(getString(R.string.FPLEdit_Level));
        cm.setItems(FlightPlanDef.getLevelsAll(this));

        // Select current value
        try
        {
            cm.findItem(mFPL_AFCT.levelType).setSelected(true);
        }
        catch (Exception ignored) {}

        final CustomMenuDlg cmd = new CustomMenuDlg(this, cm, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int id, int num)
                    {
                        mFPL_AFCT.levelType = FlightPlanDef.getLevel(id);
                        FlightPlanAircraft.setLevelType(getWindow().getDecorView(), mFPL_AFCT.levelType);
                    }
                },
                // setOnDetachedFromWindow
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                    }

                }, mHideUI);

        cmd.setTitleBarVisibility(1); // Set visibility of custom title bar
        if (!this.isFinishing())
            cmd.show();
    }


    /**
     * A long press on a flight-plan button clears its value to -1 and empties its display;
     * returning true consumes the event, so no click follows.
     */
    private void setLongPressButtonListeners()
    {
        Button b = (Button) findViewById(R.id.flightRulesButton);
        b.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                FIFActivity.LongTapAction(100, AircraftEdit.this);

                mFPL_AFCT.flightRules = -1;
                ((Button) findViewById(R.id.flightRulesButton)).setText("");
                return true;
            }
        });

        b = (Button) findViewById(R.id.typeOfFlightButton);
        b.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                FIFActivity.LongTapAction(100, AircraftEdit.this);

                mFPL_AFCT.typeOfFlight = -1;
                ((Button) findViewById(R.id.typeOfFlightButton)).setText("");
                return true;
            }
        });

        b = (Button) findViewById(R.id.levelButton);
        b.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                FIFActivity.LongTapAction(100, AircraftEdit.this);

                // The level type is cleared, and the level edit text is reformatted from type -1
                // and the kept level value.
                mFPL_AFCT.levelType = -1;
                FlightPlanAircraft.setLevelType(getWindow().getDecorView(), mFPL_AFCT.levelType);
                ((EditText) findViewById(R.id.levelEdit)).setText(FlightPlanDef.formatLevelValue(mFPL_AFCT.levelType, mFPL_AFCT.levelValue));
                return true;
            }
        });
    }

    public void onOptionMenuPressed(View view)
    {
    }


    /**
     * Receives database error messages from Logbook.ShowDBError; it is created while the activity
     * is constructed on the main thread, so it handles them on the main looper.
     */
    Handler handlerProgress = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            String text = bundle.getString("message");
            // A missing message string becomes empty text, so the toast still shows.
            if (text == null)
                text = "";
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (msg.what)
            {
                // Code 3 toasts the message text, and code 47 toasts the string resource whose id
                // is stored under the total key; other codes are ignored.
                case 3:
                    InfoEngine.Toast(AircraftEdit.this, text, Toast.LENGTH_LONG);
                    break;
                case 47:
                    int res_id = bundle.getInt("total");
                    InfoEngine.Toast(AircraftEdit.this, getString(res_id), Toast.LENGTH_LONG);
                    break;
            }
        }
    };

}
