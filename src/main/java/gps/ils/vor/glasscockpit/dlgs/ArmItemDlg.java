/*
 * Collects one weight-and-balance item (empty weight, load or fuel) from the user and hands it to
 * the caller's OnOkListener. onCreate inflates the layout, shows the two unit labels and routes
 * every button to onClick. With no original item it checks type 1 and lets onItemTypePressed set
 * which fields are editable. OkPressed reads the name, arm and weight fields and rejects the entry
 * if ArmItem.validate fails. Otherwise it passes both numbers through NavigationEngine's
 * conversions with the dialog's unit codes, then delivers the new item and closes.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.logbook.ArmItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

public class ArmItemDlg extends Dialog implements View.OnClickListener {
    private ArmItem origPoint;
    private boolean hideUI;
    /**
     * Currently selected item type, as mapped in onClick: 0 empty weight, 1 load, 2 fuel. Set in
     * onCreate or onItemTypePressed and copied into the item on OK.
     */
    private int itemType;
    /**
     * Unit codes from the caller, used both for the unit labels in onCreate and for the
     * conversions in OkPressed.
     */
    private int armUnit;
    private int weightUnit;
    /**
     * Called only with an item that passed validation; cancelling never reaches it.
     */
    private OnOkListener listener;

    public interface OnOkListener {
        void newArm(ArmItem si);
    }

    /** EFFECTS: Ctor. */
    public ArmItemDlg(Context context, boolean hideUI, int armUnit, int weightUnit, ArmItem item, OnOkListener listener) {
        super(context);
        this.hideUI = hideUI;
        this.armUnit = armUnit;
        this.weightUnit = weightUnit;
        // A null item means a new entry; a non-null one sends onCreate to fill instead of
        // preselecting load.
        this.origPoint = item;
        this.listener = listener;
    }

    /* EFFECTS: Called from event controller when OK.
	 */
    private void OkPressed() {
        ArmItem item = new ArmItem();
        item.itemType = this.itemType;
        item.name = ((TextView) findViewById(R.id.name)).getText().toString().trim();
        item.arm_m = getNumberValue(R.id.arm);
        item.weight_kg = getNumberValue(R.id.weight);

        // Validation runs on the typed values before unit conversion, and a field that failed to
        // read arrives as -1e6 from getNumberValue. On failure the dialog stays open so the user
        // can correct it.
        if (item.validate() == false) {
            InfoEngine.toast(getContext(), R.string.error_MissingOrBadValue, Toast.LENGTH_LONG);
            return;
        }

        // Conversion happens only after validation, so the listener receives converted values
        // while validate saw the typed ones.
        item.weight_kg = NavigationEngine.convertWeight(item.weight_kg, this.weightUnit, 0);
        item.arm_m = NavigationEngine.convertArm(item.arm_m, this.armUnit, 1);


        // The keyboard is hidden before the callback and dismiss, while the dialog still has a
        // focused view whose window token hideKeyboard needs.
        hideKeyboard();
        this.listener.newArm(item);
        try {
            dismiss();
        } catch(Exception e) {}
    }

    private void fill() {
    }

    /** EFFECTS: Returns the float value of specified EditText, or -1e6
     * 	if not convertible.
     */
    private float getNumberValue(int id) {
        // Returns whatever Tools.stringToFloat gives for the trimmed text; only when the lookup,
        // cast or parse throws does it return the -1e6 marker.
        float val = 0;
        try {
            String sval = ((EditText) findViewById(id)).getText().toString().trim();
            val = Tools.stringToFloat(sval);
        } catch(Exception e) {
            e.printStackTrace();
            return -1e6f;
        }
        return val;
    }

    /* EFFECTS: Called from event controller when bottom type changes.
	 */
    private void onItemTypePressed(int newType) {
        // The previous type is kept so the name is cleared only when leaving empty weight, which
        // had filled it with a fixed label; switching between load and fuel keeps the typed name.
        int oldType = this.itemType;
        this.itemType = newType;

        EditText weight = ((EditText) findViewById(R.id.weight));
        EditText name = ((EditText) findViewById(R.id.name));
        TextView armLabel = ((TextView) findViewById(R.id.armLabel));

        // type 0 is the empty weight item
        if (this.itemType == 0) {
            // For empty weight the name is fixed to the label text and locked, and the arm field
            // is labelled as centre of gravity.
            weight.setEnabled(true);
            name.setEnabled(false);
            name.setText(R.string.ArmItemDlg_EmptyWeight);
            armLabel.setText(R.string.ArmItemDlg_CentreOfGravity);
        } else {
            // For load and fuel the weight field is emptied and disabled while the name becomes
            // editable.
            weight.setEnabled(false);
            weight.setText("");
            name.setEnabled(true);
            if (oldType == 0)
                name.setText("");
            armLabel.setText(R.string.ArmItemDlg_Arm);
        }
    }


    /**
     * Hides soft keyboard.
     */
    public void hideKeyboard() {
        // Any failure is swallowed and leaves the keyboard as it is, for example a
        // NullPointerException when getCurrentFocus returns null.
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch(Exception e) {
        }
    }

    /** EFFECTS: onClick handler.
	 */
	@Override public void onClick(View v) {
		// The three radio ids map to item types 0, 1 and 2; cancel closes without calling the
		// listener.
		switch (v.getId()) {
            case R.id.emptyWeight:
                this.onItemTypePressed(0);
                break;
            case R.id.load:
                this.onItemTypePressed(1);
                break;
            case R.id.fuel:
                this.onItemTypePressed(2);
                break;
			case R.id.cancelButton:
                try {
				dismiss();
                } catch(Exception e){}
				break;
			case R.id.okButton:
                OkPressed();
                break;
        }
	}

	/* EFFECTS: onCreate handler.
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_arm_item);

        ((TextView) findViewById(R.id.armUnit)).setText(NavigationEngine.getArmUnitStr(this.armUnit));
        ((TextView) findViewById(R.id.weightUnit)).setText(NavigationEngine.getWeightUnitStr(this.weightUnit));

		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.okButton).setOnClickListener(this);
		findViewById(R.id.emptyWeight).setOnClickListener(this);
		findViewById(R.id.load).setOnClickListener(this);
		findViewById(R.id.fuel).setOnClickListener(this);

		((RadioButton) findViewById(R.id.emptyWeight)).setText(" " + getContext().getString(R.string.ArmItemDlg_EmptyWeight));
		((RadioButton) findViewById(R.id.load)).setText(" " + getContext().getString(R.string.ArmItemDlg_Load));
		((RadioButton) findViewById(R.id.fuel)).setText(" " + getContext().getString(R.string.ArmItemDlg_fuel));

		// For a new item the load button is checked and its type applied, so the fields start in
		// the load state; an existing item goes to fill instead.
		if (origPoint == null) {
            this.itemType = 1;
			((RadioButton) findViewById(R.id.load)).setChecked(true);
			onItemTypePressed(this.itemType);
        } else {
			fill();
		}
	}

    /**
	 * Displays modal dialog.
	 */
	@Override public void show() {
		if (hideUI) {
			// The window is shown non-focusable so hideAndroidUi can act on its decor view before
			// it takes focus. The flag is then cleared so the fields can receive input.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}
