/*
 * Activity that edits a folder's name and notes, or in its delete-far mode asks for a distance,
 * and hands the input back to the caller as result extras. onCreate reads the intent extras to
 * pick the mode, prefill the fields and hide parts of the form. onSavePressed validates according
 * to that mode, adds the caller's Position extra and finishes with RESULT_OK. onCancelPressed
 * returns the original name with RESULT_CANCELED. Both exits hide the soft keyboard before
 * finishing.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.NumberParser;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public class FolderName extends Activity
{
	// Variables
	private String originalFolderName = "";
	private String originalFolderNotes = "";
	/**
	 * DLG_FOLDER or DLG_DELETEFAR; it selects the validation and the result extras in
	 * onSavePressed.
	 */
	private int DlgType = 0;						// Normal name edit
	/**
	 * False when the caller passed FolderNoNotes; notes are then sent back as an empty string.
	 */
	private boolean NotesOK = true;
	private boolean mHideUI = false;
	
	//--------------------------------------------
	static final private int DLG_FOLDER = 0;
	static final private int DLG_DELETEFAR = 1;

	// Creation
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		ActivityHelper.applyScreenSize (this);

		setContentView (R.layout.foldername);
		((TitleBarView) findViewById (R.id.titleBar)).setListener (new FolderNameButtonListener (this));

		// Extract the variables
		Intent data = getIntent ();
		
		// Show on map
		CheckBox showOmMap = (CheckBox) findViewById (R.id.showOnMap);
		// For the flag-style keys only the presence of the extra is tested, not its value.
		if (data.hasExtra ("ShowOnMap"))
			showOmMap.setChecked (true);
		
		// title
		if (data.hasExtra ("DialogLabel"))
		{
			TextView tw = findViewById (R.id.headingInfo);
			tw.setText (data.getExtras().getString ("DialogLabel"));
		}

		if (data.hasExtra ("FolderName"))
		{
			// Name
			EditText text = findViewById (R.id.foldernameedit);
			originalFolderName = data.getExtras().getString ("FolderName");
			// An empty name leaves the edit box with its layout contents.
			if (originalFolderName.length() != 0)
				text.setText (originalFolderName);

			// Notes
			EditText notesEdit = findViewById (R.id.foldernotesedit);
			if (data.hasExtra ("FolderNotes"))
			{
				originalFolderNotes = data.getExtras().getString ("FolderNotes");

				notesEdit.setText (originalFolderNotes);
			}
				
			// No notes - hide the edit box
			if (data.hasExtra ("FolderNoNotes"))
			{
				HideNotes ();
				NotesOK = false;								// Notes not allowed
			}
		}
		
		// Delete far
		if (data.hasExtra ("DeleteFar"))
		{
			// The description quotes the DeleteFolder extra between two resource strings, and the
			// unit label comes from the current distance unit.
			DlgType = DLG_DELETEFAR;
			
			// Text
			TextView tw = findViewById (R.id.tvdescription);
			String st = getString(R.string.newFolder_Info1) + " \"" +
					data.getExtras().getString ("DeleteFolder") + "\" " + getString(R.string.newFolder_Info2);
			tw.setText (st);
			
			// Unit
			tw = findViewById (R.id.tvunit);
			tw.setText (NavigationState.getDistUnitLabel ());
			
			showOmMap.setVisibility (View.GONE);
			HideNotes ();
		}
		
		// Hide the map check box
		showOmMap.setVisibility (View.GONE);	
	}


	//--------------------------------------------
	private void HideNotes ()
	{
		EditText et = findViewById (R.id.foldernotesedit);
		et.setVisibility (View.GONE);
		TextView tw =findViewById (R.id.noteslabel);
		tw.setVisibility (View.GONE);
	}
	
	
	//--------------------------------------------
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed ();
	}


	//--------------------------------------------
	public void onSavePressed (View v)
	{
		EditText text = findViewById (R.id.foldernameedit);
		// Trimmed, so a name made only of spaces counts as empty.
		String newFolder = text.getText().toString().trim();

		Intent data = new Intent ();

		// Prepare the data to be sent back
		switch (DlgType)
		{
		default:
			// Normal mode rejects an empty name and "Data" in any letter case, such as "data" or
			// "DATA".
			if (newFolder.length () == 0)
			{
				InfoDialogManager.showToast (Toast.LENGTH_SHORT, this, getString(R.string.error_NoName));
				return;
			}

			// Illegal folder name
			if (newFolder.compareToIgnoreCase ("Data") == 0)
			{
				InfoDialogManager.showToast (Toast.LENGTH_SHORT, this, getString(R.string.newFolder_Data));
				return;
			}

			// Show on map
			CheckBox showOmMap = (CheckBox) findViewById (R.id.showOnMap);
			if (showOmMap.isChecked ())
				data.putExtra ("ShowOnMap", 1);

			data.putExtra ("FolderName", newFolder);
			data.putExtra ("OriginalFolderName", originalFolderName);

			// Notes
			String notes = "";

			if (NotesOK)							// Notes allowed
			{
				EditText notesEdit = findViewById (R.id.foldernotesedit);
				notes = notesEdit.getText().toString();
			}
			
			data.putExtra ("FolderNotes", notes);
			break;

			// Delete far
		case DLG_DELETEFAR:
			// All spaces are removed, so "1 000" is checked and returned as "1000"; the distance
			// is sent as a string.
			newFolder = newFolder.replaceAll (" ", "");			// Remove the spaces
			if (!NumberParser.isNumber (newFolder))
			{
				InfoDialogManager.showToast (Toast.LENGTH_SHORT, this, getString(R.string.newFolder_BadDistance));
				return;
			}
			
			data.putExtra ("Distance", newFolder);
			break;
		}

		// The row the caller edits (its folder properties or far items)
		data.putExtra ("Position", getIntent ().getIntExtra ("Position", -1));
		// Position is echoed back from the launching intent, or -1 when it was missing, so the
		// caller knows which row was edited.
		setResult (RESULT_OK, data);
		HideKeyboard ();
		finish ();
	}

	
	//--------------------------------------------
	// Hides the soft keyboard.
	public void HideKeyboard ()
	{
		try
		{
			// Failures here are only logged, so the activity still finishes.
			InputMethodManager imm = (InputMethodManager) getSystemService (Service.INPUT_METHOD_SERVICE);
			// name
			imm.hideSoftInputFromWindow (findViewById (R.id.foldernameedit).getWindowToken (), 0);

			// notes
			imm.hideSoftInputFromWindow (findViewById (R.id.foldernotesedit).getWindowToken (), 0);
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	//--------------------------------------------
	public void onOptionMenuPressed (View v)
	{
	}

	
	//--------------------------------------------
	public void onCancelPressed (View v)
	{
		Intent data = new Intent ();
		// Cancel reports the unchanged original name in both name extras.
		data.putExtra ("FolderName", originalFolderName);
		data.putExtra ("OriginalFolderName", originalFolderName);

		setResult (RESULT_CANCELED, data);
		HideKeyboard ();
		finish ();
	}
}
