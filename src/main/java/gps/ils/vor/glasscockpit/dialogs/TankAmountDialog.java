/*
 * Lets the user type the fuel amount in the active aircraft's tank and stores it through
 * LogbookTracker. onCreate loads the active aircraft and closes at once when there is none or its
 * cruise fuel flow is the -1E06F marker. Otherwise it fills the title, the unit label and the
 * current amount. OK parses the field and saves the value under the aircraft's call sign, engine
 * type and fuel unit. The static isOpened flag is set in onCreate and cleared by dismissDialog and
 * on detaching from the window.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Locale;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.LogbookTracker;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

/**
 * Dialog for manual setting Tank amount
 *
 */

public final class TankAmountDialog extends Dialog implements View.OnClickListener
{
	//======================================================================================
	// Fields
	//======================================================================================
	/* Aircraft whose tank amount is edited */
	private Aircraft aircraft;

	/** Dialog is currently showing. */
	private static boolean isOpened = false;

	//======================================================================================
	// Constructor
	//======================================================================================

	/**
	 * Constructor
	 * @param host  host activity
	 */
	public TankAmountDialog(FIFActivity host)
	{
		super(host);
		aircraft = null;
		// Back handling is also routed through AppUtils with a DialogDispatchRunnable for this
		// dialog, next to the onBackPressed override, which closes it as well.
		AppUtils.setBackCallback(this, new DialogDispatchRunnable(20, this));
	}

	//======================================================================================
	// Methods
	//======================================================================================

	/**
	 * Dismiss this instance of dialog
	 */
	public void dismissDialog()
	{
		isOpened = false;
		try { dismiss(); } catch (Exception e) {}
	}

	//======================================================================================
	// Overriden methods
	//======================================================================================

	@Override
	public void onBackPressed() { dismissDialog(); }

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.cancelButton: dismissDialog(); break;
			case R.id.okButton:
				// Get the amount
				EditTextWithDelete editAmount = (EditTextWithDelete) findViewById(R.id.editAmount);
				String new_amount = editAmount.getText().toString();

				// -1E06F is kept when the text is empty or not a number, so such input is saved as
				// the same value that onCreate treats as no stored amount and shows as an empty
				// field.
				float dAmount = -1E06F;
				try { dAmount = Float.valueOf(new_amount); } catch (NumberFormatException e) { }

				// Store the new amount
				int engine_type = aircraft.engineType;
				// The unit comes from the same call that onCreate used for the label and for the
				// shown value.
				int exportFormat = Aircraft.getFuelFlowUnit();
				LogbookTracker.setTankAmount(getContext(), dAmount, engine_type, exportFormat, aircraft.callSign);
				dismissDialog();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isOpened = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_set_tank_amount);

		// Get current aircraft
		aircraft = Aircraft.getActiveAircraft(getContext());
		// Button listeners are attached only after this check, so onClick never runs with a null
		// aircraft.
		if (aircraft == null || aircraft.cruiseFuelFlow_l == -1E06F) { dismissDialog(); return; }

		// Caption
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(aircraft.callSign + " " + getContext().getString(R.string.SetTankAmountDlg_Title));

		// Unit name
		TextView unitAmount = (TextView) findViewById(R.id.unitAmount);
		String unitName = Aircraft.fuelAmountUnitName(Aircraft.getFuelFlowUnit());
		unitAmount.setText(unitName);

		// Set amount
		EditTextWithDelete editAmount = (EditTextWithDelete) findViewById(R.id.editAmount);
		int engine_type = aircraft.engineType;
		int exportFormat = Aircraft.getFuelFlowUnit();
		float amount = LogbookTracker.getTankAmountFor(aircraft.callSign, engine_type, exportFormat);
		// Locale.US keeps a dot as the decimal separator, which Float.valueOf in onClick accepts;
		// for example, a stored 12.34 shows as "12.3".
		editAmount.setText((amount == -1E06F) ? "" : String.format(Locale.US, "%.1f", amount));

		// Button listeners
		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.okButton).setOnClickListener(this);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Clears isOpened also when the window goes away without passing through dismissDialog.
		isOpened = false;
	}


}
