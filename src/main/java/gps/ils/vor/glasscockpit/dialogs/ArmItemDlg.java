/*
 * Dialog for entering or editing one weight-and-balance item: empty weight, load or fuel. The user
 * types values in display units, and the dialog returns them in kilograms and metres. onCreate
 * builds the view and, when an existing item is given, checks its type and fills the fields.
 * setItemType switches which rows are shown. onClick validates and converts the input, then hands
 * a new WeightItem to the SelectionCallback before dismissing. For fuel items, tankToMaxWeight and
 * maxWeightToTank keep the tank volume and maximum weight fields in step, sharing the
 * convInProgress flag. The value -1E06F marks an absent number throughout.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import aircraft.Aircraft;
import aircraft.WeightItem;
import aircraft.WeightPoint;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.aircraft.ArmEdit;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class ArmItemDlg extends Dialog implements View.OnClickListener {

    private boolean hideUI;

    /**
     * Receives the finished item from the OK handler; it is called before the dialog is dismissed.
     */
    private SelectionCallback listener;

    /**
     * Item being edited, or null for a new one. It is only read, because OK always builds a fresh
     * WeightItem instead of changing this one.
     */
    private WeightItem origPoint;

    /**
     * Unit codes for display and input; values are converted to kilograms and metres only when OK
     * is pressed.
     */
    private int armUnit;
    private int weightUnit;
    private int fuelUnit;
    /**
     * Passed with fuelUnit to Aircraft.convertFuelAmount for the volume/weight conversion of fuel
     * items.
     */
    private int engineType;

    /**
     * Current selection as set by setItemType; read by the OK handler and by both conversion
     * methods.
     */
    private int itemType;

    /**
     * Set while one conversion method writes into the other field, so the text change this causes
     * cannot start the reverse conversion and loop.
     */
    private boolean convInProgress = false;

    public ArmItemDlg(ArmEdit armEdit, boolean hideUI, int _armUnit, int _weightUnit, int _engineType,
                      int _fuelUnit, WeightItem _origPoint, SelectionCallback _listener) {
        // The ArmEdit activity serves as the dialog's context.
        super(armEdit);

        this.hideUI = hideUI;

        listener = _listener;

        origPoint = _origPoint;

        armUnit = _armUnit;

        weightUnit = _weightUnit;

        engineType = _engineType;

        fuelUnit = _fuelUnit;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_arm_item);

        ((TextView) findViewById(R.id.armUnit)).setText(NavigationState.getArmUnitLabel(armUnit));
        ((TextView) findViewById(R.id.weightUnit)).setText(NavigationState.getWeightUnitLabel(weightUnit));
        ((TextView) findViewById(R.id.maxWeightUnit)).setText(NavigationState.getWeightUnitLabel(weightUnit));
        ((TextView) findViewById(R.id.tankVolumeUnit)).setText(Aircraft.fuelAmountUnitName(fuelUnit));

        ((EditText) findViewById(R.id.maxWeight)).addTextChangedListener(new InputTextWatcher(this));
        ((EditText) findViewById(R.id.tankVolume)).addTextChangedListener(new TankVolumeWatcher(this));

        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);

        findViewById(R.id.emptyWeight).setOnClickListener(this);
        findViewById(R.id.load).setOnClickListener(this);
        findViewById(R.id.fuel).setOnClickListener(this);

        ((RadioButton) findViewById(R.id.emptyWeight)).setText(" " + getContext().getString(R.string.ArmItemDlg_EmptyWeight));
        ((RadioButton) findViewById(R.id.load)).setText(" " + getContext().getString(R.string.ArmItemDlg_Load));
        ((RadioButton) findViewById(R.id.fuel)).setText(" " + getContext().getString(R.string.ArmItemDlg_fuel));

        // A new item defaults to load, and the early return leaves every value field blank.
        if (origPoint == null) {
            itemType = 1;
            ((RadioButton) findViewById(R.id.load)).setChecked(true);
            setItemType(itemType);
            return;
        }

        itemType = origPoint.itemType;

        // Any type other than 0 or 2 checks the load button, but itemType keeps the stored value.
        switch(itemType) {
            case 0:
                ((RadioButton) findViewById(R.id.emptyWeight)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.fuel)).setChecked(true);
                break;
            default:
                ((RadioButton) findViewById(R.id.load)).setChecked(true);
                break;
        }

        // Must run before the fields are filled, because setItemType clears the maximum weight
        // field and, for non-zero types, the weight field too.
        setItemType(itemType);

        // Stored values are shown in the dialog's units, and a -1E06F value leaves its field
        // empty.
        if (origPoint.arm_m != -1E06F)
            ((EditText)findViewById(R.id.arm)).setText(WeightPoint.formatFuel(origPoint.arm_m, armUnit, false));

        if (itemType == 0) {
            if (origPoint.weight_kg != -1E06F)
                ((EditText)findViewById(R.id.weight)).setText(WeightPoint.formatWeight(origPoint.weight_kg, weightUnit, false));
        }
        else {
            ((EditText)findViewById(R.id.name)).setText(origPoint.name);

            if (origPoint.maxWeight_kg != -1E06F)
                ((EditText) findViewById(R.id.maxWeight)).setText(WeightPoint.formatWeight(origPoint.maxWeight_kg, weightUnit, false));
        }
    }

    // Item types: 0 = empty weight, 1 = load, 2 = fuel
    public final void setItemType(int _type) {
        // Kept so that only leaving the empty-weight type clears the fixed name; switching between
        // load and fuel keeps what the user typed.
        int prevItemType = itemType;

        itemType = _type;

        EditText weightField = (EditText) findViewById(R.id.weight);
        EditText maxWeightField = (EditText) findViewById(R.id.maxWeight);
        EditText nameField = (EditText) findViewById(R.id.name);
        TextView armLabel = (TextView) findViewById(R.id.armLabel);
        TableRow weightRow = (TableRow) findViewById(R.id.weightRow);
        TableRow maxWeightRow = (TableRow) findViewById(R.id.maxWeightRow);
        TableRow tankVolumeRow = (TableRow) findViewById(R.id.tankVolumeRow);

        // Cleared on every switch, including the first call from onCreate, so a value from one
        // type never carries over to another.
        maxWeightField.setText("");

        // Set input fields visibility
        switch(itemType) {
            // Empty weight has a fixed, uneditable name and shows only the weight row; the arm is
            // relabelled as centre of gravity.
            case 0:
                weightRow.setVisibility(View.VISIBLE);
                maxWeightRow.setVisibility(View.GONE);
                tankVolumeRow.setVisibility(View.GONE);
                weightField.setEnabled(true);
                nameField.setEnabled(false);
                nameField.setText(R.string.ArmItemDlg_EmptyWeight);
                armLabel.setText(R.string.ArmItemDlg_CentreOfGravity);
                break;
            default:
                weightRow.setVisibility(View.GONE);
                // Load shows the max weight row; fuel shows the tank volume row instead, while the
                // hidden max weight field still receives the weight derived from the volume.
                maxWeightRow.setVisibility(itemType != 2? View.VISIBLE: View.GONE);
                tankVolumeRow.setVisibility(itemType == 2? View.VISIBLE: View.GONE);
                weightField.setText("");
                nameField.setEnabled(true);
                if (prevItemType == 0)
                    nameField.setText("");
                armLabel.setText(R.string.ArmItemDlg_Arm);
                break;
        }
    }

    // Returns -1E06F when the field holds no readable value
    public final float readFloat(int fieldId) {
        // A failure while reading the view, such as an id that is not an EditText, also yields
        // -1E06F, so callers test a single value.
        try {
            EditText field = (EditText) findViewById(fieldId);
            String sText = field.getText().toString().trim();
            return AppUtils.parseFloatSafe(sText);
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1E06F;
        }
    }

    @Override
    public final void onClick(View view) {
        switch(view.getId()) {
            case R.id.cancelButton:
                try {
                    dismiss();
                }
                catch (Exception e) {
                }
                break;
            case R.id.emptyWeight:
                setItemType(0);
                break;
            case R.id.load:
                setItemType(1);
                break;
            case R.id.fuel:
                setItemType(2);
                break;
            case R.id.okButton:
                // Built from the fields alone; origPoint is not consulted or changed.
                WeightItem newPoint = new WeightItem();
                newPoint.itemType = itemType;

                TextView name = (TextView) findViewById(R.id.name);
                newPoint.name = name.getText().toString().trim();

                newPoint.arm_m = readFloat(R.id.arm);
                newPoint.weight_kg = readFloat(R.id.weight);

                // Arm and name are required for every type, and weight only for empty weight
                // (checked next); on failure a toast is shown and the dialog stays open.
                if (newPoint.arm_m == -1E06F || newPoint.name.isEmpty()) {
                    InfoDialogManager.showToastResource(getContext(), R.string.error_MissingOrBadValue, Toast.LENGTH_LONG);
                    return;
                }

                if (newPoint.itemType == 0) {
                    if (newPoint.weight_kg == -1E06F) {
                        InfoDialogManager.showToastResource(getContext(), R.string.error_MissingOrBadValue, Toast.LENGTH_LONG);
                        return;
                    }
                }

                // Convert to kg and metres
                newPoint.weight_kg = NavigationState.convertWeight(newPoint.weight_kg, weightUnit, 0);
                newPoint.arm_m = NavigationState.convertArm(newPoint.arm_m, armUnit, 1);

                // Optional. For fuel items it holds the value filled in from the tank volume, and
                // an unreadable field stays -1E06F without conversion.
                newPoint.maxWeight_kg = readFloat(R.id.maxWeight);
                if (newPoint.maxWeight_kg != -1E06F)
                    newPoint.maxWeight_kg = NavigationState.convertWeight(newPoint.maxWeight_kg, weightUnit, 0);

                // Hide keyboard
                try {
                    // getCurrentFocus can return null; the resulting exception is absorbed so the
                    // item is still delivered.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                catch (Exception e) {
                    // Don't care
                }

                listener.onSelected(newPoint);

                try {
                    dismiss();
                }
                catch (Exception e) {
                }
                break;
        }
    }

    // Tank volume has changed
    public static void tankToMaxWeight(ArmItemDlg dlg) {
        // Does nothing while a conversion is already writing, or when the item is not fuel, so the
        // max weight of a load item is never overwritten.
        if (dlg.convInProgress)
            return;

        if (dlg.itemType != 2)
            return;

        dlg.convInProgress = true;

        // The volume in fuelUnit goes through Aircraft.convertFuelAmount with the engine type and
        // is shown with formatWeight in the weight unit; an unreadable volume clears the weight.
        float n1 = dlg.readFloat(R.id.tankVolume);
        EditText ed2 = (EditText)dlg.findViewById(R.id.maxWeight);

        if (n1 == -1E06F)
            ed2.setText("");
        else
            ed2.setText(WeightPoint.formatWeight(
                    Aircraft.convertFuelAmount(n1, dlg.engineType, dlg.fuelUnit, 2),
                    dlg.weightUnit, false));

        dlg.convInProgress = false;
    }

    // Max weight has changed
    public static void maxWeightToTank(ArmItemDlg dlg) {
        if (dlg.convInProgress)
            return;

        if (dlg.itemType != 2)
            return;

        dlg.convInProgress = true;

        // Reverse direction: the weight is first brought to kilograms, then converted to a volume
        // in fuelUnit and shown with no decimals, so 123.6 becomes 124.
        float n1 = dlg.readFloat(R.id.maxWeight);
        EditText ed2 = (EditText)dlg.findViewById(R.id.tankVolume);

        if (n1 == -1E06F)
            ed2.setText("");
        else
            ed2.setText(String.format("%.0f",
                    Aircraft.convertFuelAmount(NavigationState.convertWeight(n1, dlg.weightUnit, 0),
                            dlg.engineType, 2,
                            dlg.fuelUnit)));

        dlg.convInProgress = false;
    }

    @Override
    public final void show() {
        // The flag must be set before super.show() adds the window. The system UI is then hidden
        // on the decor view, and the flag is cleared so the fields can take input again.
        if (hideUI) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            super.show();

            FIFActivity.hideSystemUi(getWindow().getDecorView());

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
