/*
 * Activity for adding a pilot or editing an existing one in the logbook database. onCreate reads
 * an optional PilotID extra; with it the form is filled from the stored pilot, without it the form
 * stays empty. Saving cleans and validates the fields, inserts or updates the row, and returns the
 * pilot id plus an Edit or Add flag with RESULT_OK. Cancel only hides the keyboard and closes.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.widget.Toast;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import aircraft.LogbookDatabase;
import aircraft.Pilot;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.views.TitleBarView;

/** Pilot im Pilotenbuch editieren
 *
 */
public class PilotEdit extends Activity {
	// Values for Intent
	private long editedID = -1;
	/**
	 * True only when a PilotID other than -1 was passed; it decides whether the result carries
	 * Edit or Add.
	 */
	private boolean isEdit = false;
	private boolean hideUi = false;

	/** Bt Abbrechen wird ergriffen
     * @param view View
	 */
	public void onCancelPressed(View view) {
        try {
            // getCurrentFocus can be null when no view has focus, and then this call throws; the
            // catch lets the activity still finish.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e) {}
        finish();
	}

	/** New Pilot Window wird erzeugt
	 * @param savedInstanceState Bundle
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Inflates activity_pilot_edit through the shared helper before any findViewById call
        // below.
        hideUi = ActivityHelper.setupActivity (getClass().getName(), this,
              R.layout.activity_pilot_edit, R.id.mainLayout, true);

		Intent intent = getIntent();

		// getLong is read only when the extra exists, so editedID otherwise keeps its default of
		// -1.
		if (intent.hasExtra("PilotID")) editedID = intent.getExtras().getLong("PilotID"); //must be -1 when adding

		//When adding new pilots, fields are empty
		if (editedID == -1) isEdit = false;
		else {
			//Fill the fields with values from database
			isEdit = true;

			//Open database
            LogbookDatabase logbookDatabase = new LogbookDatabase();
			// If opening fails the form stays empty, but isEdit is still true, so a later save
			// updates the given id.
			boolean savedOk = logbookDatabase.openAndUpgrade(false);
			if (savedOk) {
				Pilot pilot = logbookDatabase.getPilot(editedID);
				logbookDatabase.closeDatabase();
				if (pilot != null) {
					((EditText) findViewById(R.id.editName)).setText(pilot.name);
					((EditText)findViewById(R.id.editSurname)).setText(pilot.surname);
					((EditText)findViewById(R.id.editAirport)).setText(pilot.airportCode);
					((EditText)findViewById(R.id.editTelephone)).setText(pilot.telephone);
					((EditText)findViewById(R.id.editEmail)).setText(pilot.email);
					((EditText)findViewById(R.id.editWww)).setText(pilot.www);
					((EditText)findViewById(R.id.editAddress)).setText(pilot.address);
				}
			}
		}

        ((TitleBarView)findViewById(R.id.titleBar)).setListener(new PilotEditBarListener(this));
	}

	/** Bt More
	 * @param view View
	 */
	public void onOptionMenuPressed(View view) {}

	/** Bt Save wird gedrueckt
	 * @param view View
	 */
	public void onSavePressed(View view) {
		// A fresh Pilot is built from the form on each save; for an update the row is chosen by
		// editedID, not by a field of this object.
		Pilot editedPilot = new Pilot();

		// Name and surname are trimmed and passed through NavItem.stripBadChars. An empty result
		// aborts the save with a short toast, so a name of only spaces is rejected.
		editedPilot.name = NavItem.stripBadChars(((EditText) findViewById(R.id.editName)).getText().toString().trim());

		//We must check correctness of the data
		if (editedPilot.name.length() == 0) {
			InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.pilotEdit_BadName));
			return;
		}
		
		editedPilot.surname = NavItem.stripBadChars(((EditText)findViewById(R.id.editSurname)).getText().toString().trim());
		
		//We must check correctness of the data
		if (editedPilot.surname.length() == 0) {
			InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.pilotEdit_BadSurname));
			return;
		}

        editedPilot.airportCode =NavItem.stripBadChars(((EditText)findViewById(R.id.editAirport)).getText().toString().trim());
		editedPilot.telephone = NavItem.stripBadChars(((EditText)findViewById(R.id.editTelephone)).getText().toString().trim());
		// Email, web and address use their own filter: double quotes, angle brackets and
		// backslashes are dropped, and each straight apostrophe becomes U+2019, so a<b>'c becomes
		// ab’c.
		editedPilot.email = ((EditText)findViewById(R.id.editEmail)).getText().toString().trim().replaceAll("[\"<>\\\\]", "").replaceAll("[']", "\u2019");
		editedPilot.www = ((EditText)findViewById(R.id.editWww)).getText().toString().trim().replaceAll("[\"<>\\\\]", "").replaceAll("[']", "\u2019");
		editedPilot.address = ((EditText)findViewById(R.id.editAddress)).getText().toString().trim().replaceAll("[\"<>\\\\]", "").replaceAll("[']", "\u2019");

		// Starts non-zero so that a failed database open is reported like any other error; 0 means
		// success.
		int lastError = 1;
		LogbookDatabase logbookDatabase = new LogbookDatabase();
		boolean savedOk = logbookDatabase.openAndUpgrade(false);
		if (savedOk) {
			if (editedID == -1) lastError = logbookDatabase.insertPilot(editedPilot);
			else {
				lastError = logbookDatabase.updatePilot(editedPilot, editedID);
			}		
			logbookDatabase.closeDatabase();
		}
        // On error the form stays open for another try, with the message resolved from the error
        // code.
        if (lastError != 0) {
            InfoDialogManager.showToastResourceOnUi(this, LogbookDatabase.errorToStringRes(lastError), Toast.LENGTH_LONG);
            return;
        }

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e) {}

		//Save result to PilotList activity and exit
		Intent result = new Intent();
		result.putExtra("PilotID", editedPilot.id);
        if (isEdit) result.putExtra("Edit", "true");
        else result.putExtra("Add", "true");
        this.setResult(RESULT_OK, result);
		finish();
	}	
}
