/*
 * A dialog that edits the fuel amount in the tank of the active aircraft. onCreate loads that
 * aircraft and closes at once if there is none or its cruise fuel flow holds -1000000. Otherwise
 * it fills in the current amount in the active fuel unit and wires the buttons. OK stores the
 * entered value through LogbookEngine and closes. A static flag records whether an instance is
 * open.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.tools.LogbookEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

public class SetTankAmountDlg extends Dialog implements View.OnClickListener {
	/**
	 * This flag is set in onCreate and cleared by finishDlg, onDetachedFromWindow and resetOpened.
	 */
	private static boolean isOpened = false;
	private AircraftItem aircraft = null;

	public SetTankAmountDlg(Context context) {
		super(context);
		AppUtils.setBackCallback(this, new Runnable() {
            @Override
            public void run() {
                finishDlg();
            }
        });
	}

	public static boolean IsAlreadyOpened() {return isOpened;}

	private void finishDlg() {
		isOpened = false;
		try {
			dismiss();
		} catch (Exception ignored) {}
	}

	private void onOkPressed() {
		// If the text is not a number, the exception is swallowed and -1000000 is passed to
		// setTankAmount unchanged.
		float val = -1000000;
		try {
			EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.editAmount);
			val = Float.valueOf(et.getText().toString());
		} catch (NumberFormatException ignored) {}
		// aircraft is never null here: onCreate closes the dialog before attaching the OK listener
		// when no aircraft is found.
		LogbookEngine.setTankAmount(getContext(),
				val, aircraft.engineType, AircraftItem.getFuelFlowUnit(), aircraft.callSign);
		finishDlg();
	}

	public static void resetOpened() {isOpened = false;}

	@Override
	public void onBackPressed() {finishDlg();}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.cancelButton)
			finishDlg();
		else if (id == R.id.okButton) {
			onOkPressed();
		}
	}

 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		isOpened = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_set_tank_amount);
		aircraft = AircraftItem.getActiveAircraft(getContext());
		// Returning before the buttons are wired means neither button responds if dismissal does
		// not take effect.
		if (aircraft == null || aircraft.cruiseFuelFlow_l == -1000000) {
			finishDlg();
			return;
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(aircraft.callSign + " " + getContext().getString(R.string.SetTankAmountDlg_Title));
		TextView unit = (TextView) findViewById(R.id.unitAmount);
		unit.setText(AircraftItem.getFuelAmountUnitStr(AircraftItem.getFuelFlowUnit()));
		EditTextWithDelete amount = (EditTextWithDelete) findViewById(R.id.editAmount);
		amount.setText(LogbookEngine.getTankAmountString(
				aircraft.engineType, AircraftItem.getFuelFlowUnit(), aircraft.callSign));
		View cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
		View okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
    }

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isOpened = false;
	}
}
