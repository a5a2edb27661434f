/*
 * Activity for adding or editing one pilot. An optional long extra "PilotID" selects edit mode and
 * pre-fills the form from the logbook; without it the form starts empty. Saving requires a name
 * and surname, cleans every field, and stores the record through PilotItem.Save. On success it
 * returns RESULT_OK with the pilot ID and an "Edit" or "Add" flag. On a database error, the error
 * is shown through handlerProgress and the activity stays open.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

public class PilotEdit extends Activity 
//=====================
{
	/**
	 * -1 means adding; PilotItem.Save uses the same value to choose an insert over an update.
	 */
	private long mEditedID = -1;
	private boolean mIsEdit = false;
    private boolean mHideUI = false;

	/*
	 * When creating, retrieve the edited pilot ID from the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.pilotedit);

		// Get pilot ID when editing a pilot
        Intent data = getIntent();
        if (data.hasExtra("PilotID"))
            mEditedID = data.getExtras().getLong("PilotID");

		// Pre-filling has to come after setContentView because FillPilot looks up the EditText
		// views in that layout.
		if (mEditedID == -1)
			mIsEdit = false; 
		else
		{
			// Not adding, but editing.
			FillPilot(mEditedID);
			// Edit mode stays on even when FillPilot finds no pilot, so saving still updates
			// mEditedID.
			mIsEdit = true;
		}
	}
	//-----------------------------
	public void HideKeyboard()
	//-----------------------------
	{
		try
		{
		    // getCurrentFocus can return null when no view has focus; the resulting exception is
		    // swallowed and the keyboard is left as it is.
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e)
		{
			
		}
	}	
	//-----------------------------
	public void onSavePressed(View v)
	//-----------------------------
	{	
		PilotItem pi = new PilotItem();

		EditText editName = (EditText)this.findViewById(R.id.editName);
		// Name and surname are checked after trimming and bad-character removal, so input made
		// only of removed characters is rejected.
		pi.mName = NavItem.RemoveAllBadChars(editName.getText().toString().trim());
		if (pi.mName.length() == 0)
		{
			InfoEngine.Toast(this, getString(R.string.pilotEdit_BadName), Toast.LENGTH_SHORT);
			return;
		}		

		EditText editSurame = (EditText)this.findViewById(R.id.editSurname);
		pi.mSurname = NavItem.RemoveAllBadChars(editSurame.getText().toString().trim());
		if (pi.mSurname.length() == 0)
		{
			InfoEngine.Toast(this, getString(R.string.pilotEdit_BadSurname), Toast.LENGTH_SHORT);
			return;
		}		


		// Airport, telephone and the URL-style fields below are optional and may be saved empty.
		EditText editSign = (EditText)this.findViewById(R.id.editAirport);
		pi.mAirportCode = NavItem.RemoveAllBadChars(editSign.getText().toString().trim());

		EditText editTelephone = (EditText)this.findViewById(R.id.editTelephone);
		pi.mTelephone = NavItem.RemoveAllBadChars(editTelephone.getText().toString().trim());

		EditText editEmail = (EditText)this.findViewById(R.id.editEmail);
		// Email, web and address go through the URL variant of the cleaner instead of the plain
		// one.
		pi.mEmail = NavItem.RemoveAllBadCharsURL(editEmail.getText().toString().trim());

		EditText editWww = (EditText)this.findViewById(R.id.editWww);
		pi.mWww = NavItem.RemoveAllBadCharsURL(editWww.getText().toString().trim());
		
		EditText editAddress = (EditText)this.findViewById(R.id.editAddress);
		pi.mAddress = NavItem.RemoveAllBadCharsURL(editAddress.getText().toString().trim());
		
		int result = pi.Save(mEditedID);  // add new one or update existing depending on mEditedID
		// Any non-zero code is an error, and the form stays open so the input can be corrected.
		if  (result != 0)
			Logbook.ShowDBError(handlerProgress, result);
		else
		{
			HideKeyboard();
			
			// All OK, return status back to the caller
			Intent data = new Intent();
			// The caller receives the item's mID plus a string flag saying whether this was an
			// edit or an add.
			data.putExtra("PilotID", pi.mID);
			
			if  (mIsEdit)
				data.putExtra("Edit", "true");
			else
				data.putExtra("Add", "true");
			
			setResult(RESULT_OK, data);
			
			finish();
		}
	}
	//-----------------------------
	private void FillPilot(long id)
	//-----------------------------
	{
		Logbook logBook = new Logbook();	
		// The logbook is closed before the views are filled. If opening fails or no pilot has that
		// id, the form stays blank.
		if (logBook.Open(false))
		{
			PilotItem pi = logBook.GetPilot(id);
			logBook.Close();
			
			if (pi != null)
			{
				EditText editName = (EditText)this.findViewById(R.id.editName);
				editName.setText(pi.mName);

				EditText editSurame = (EditText)this.findViewById(R.id.editSurname);
				editSurame.setText(pi.mSurname);

				EditText editSign = (EditText)this.findViewById(R.id.editAirport);
				editSign.setText(pi.mAirportCode);

				EditText editTelephone = (EditText)this.findViewById(R.id.editTelephone);
				editTelephone.setText(pi.mTelephone);

				EditText editEmail = (EditText)this.findViewById(R.id.editEmail);
				editEmail.setText(pi.mEmail);

				EditText editWww = (EditText)this.findViewById(R.id.editWww);
				editWww.setText(pi.mWww);

				EditText editAddress = (EditText)this.findViewById(R.id.editAddress);
				editAddress.setText(pi.mAddress);
			}
		}
	}		
	//-----------------------------
	public void onOptionMenuPressed(View v)
	//-----------------------------
	{
	}
	//-----------------------------
	public void onCancelPressed(View v)
	//-----------------------------
	{
		HideKeyboard();
		
		finish();
	}	
	/**
	 * Created while the activity is constructed, so messages run on that thread's looper.
	 */
	Handler handlerProgress = new Handler()
	// Handler used for progress showing. It handle message from any thread.
	{
		//-----------------------------------------------------------------
		@Override
		public void handleMessage(Message msg) 
		//-----------------------------------------------------------------
		{
			// get message from Bundle
			String message = msg.getData().getString("message");
			if (message == null)
				message = "";
			
			switch (msg.what) 
			{
			
				case 3:
					InfoEngine.Toast(PilotEdit.this, message, Toast.LENGTH_LONG);
					break;	

				case 47:
					// For what 47, "total" carries a string resource id, not a count; it is
					// resolved with getString.
					int id = msg.getData().getInt("total");
					InfoEngine.Toast(PilotEdit.this, getString(id), Toast.LENGTH_LONG);
					break;
					
				default:
					break;
			};
		}
	};	
}
