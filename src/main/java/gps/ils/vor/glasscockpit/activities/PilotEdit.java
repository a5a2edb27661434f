/*
 * Adds a pilot record or edits an existing one in the logbook. A "PilotID" extra selects editing,
 * and onCreate then loads that pilot from Logbook into the fields. On save the fields are trimmed
 * and filtered, name and surname are required, and the record is stored through PilotItem.Save
 * with the edited id. The caller gets back the pilot id plus an "Edit" or "Add" flag. Database
 * errors go through handlerProgress, which turns handler messages into toasts.
 */
package gps.ils.vor.glasscockpit.activities;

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

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;

////////////////////////////////////////////////////////////////////////////////////////////

public class PilotEdit extends Activity
{   private long mEditedID = -1;
    /**
     * Derived in onCreate: true exactly when a pilot id other than -1 was passed in.
     */
    private boolean mIsEdit = false;
    private boolean mHideUI = false;

    ////////////////////////////////////////////////////// UTILS //////////////////////////////////////////////////////////////////////

    private void FillPilot(long id)
    {   Logbook logbook = new Logbook();
        // If the logbook cannot be opened or the pilot is not found, the fields stay empty, but
        // mEditedID and mIsEdit remain set, so saving still passes that id.
        if (!logbook.Open(false)) return;
        PilotItem item = logbook.GetPilot(id);
        // The logbook is closed straight after the single read, before any view is touched.
        logbook.Close();
        if (item==null) return;
        ((EditText) findViewById(R.id.editName)).setText(item.mName);
        ((EditText) findViewById(R.id.editSurname)).setText(item.mSurname);
        ((EditText) findViewById(R.id.editAirport)).setText(item.mAirportCode);
        ((EditText) findViewById(R.id.editTelephone)).setText(item.mTelephone);
        ((EditText) findViewById(R.id.editEmail)).setText(item.mEmail);
        ((EditText) findViewById(R.id.editWww)).setText(item.mWww);
        ((EditText) findViewById(R.id.editAddress)).setText(item.mAddress);
    }   // FillPilot()

    public void HideKeyboard()
    {   try	{   InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null when no view has focus; that exception and any other
                // are swallowed so cancel and save still finish.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            catch (Exception e) {}
    }   // HideKeyboard()

    ////////////////////////////////////////////////////// EVENTs //////////////////////////////////////////////////////////////////////


    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.pilotedit);

        Intent intent = getIntent();
        // Without the extra the id stays -1 and the screen adds a new pilot.
        if (intent.hasExtra("PilotID")) mEditedID = intent.getExtras().getLong("PilotID");

        if (mEditedID==-1) mIsEdit = false;
        else              {   mIsEdit = true;       // Fill existing pilot data
                              FillPilot (mEditedID);
                          }
    }   // onCreate()


    public void onOptionMenuPressed(View sender) {}


    public void onCancelPressed(View view)
    {   HideKeyboard();
        finish();
    }


    public void onSavePressed(View view)
    {   PilotItem revieved = new PilotItem();

        // After trimming and removing bad characters, an empty name (and below, an empty surname)
        // shows a toast and aborts before anything is saved.
        revieved.mName = NavItem.RemoveAllBadChars (((EditText)findViewById(R.id.editName)).getText().toString().trim());
        if (revieved.mName.length()==0)
        {   InfoEngine.Toast(this, getString(R.string.pilotEdit_BadName), Toast.LENGTH_SHORT);
            return;
        }

        revieved.mSurname = NavItem.RemoveAllBadChars (((EditText)findViewById(R.id.editSurname)).getText().toString().trim());
        if (revieved.mSurname.length()==0)
        {   InfoEngine.Toast(this, getString(R.string.pilotEdit_BadSurname), Toast.LENGTH_SHORT);
            return;
        }

        // The remaining fields are optional and may end up empty.
        revieved.mAirportCode = NavItem.RemoveAllBadChars (((EditText)findViewById(R.id.editAirport)).getText().toString().trim());
        revieved.mTelephone = NavItem.RemoveAllBadChars (((EditText)findViewById(R.id.editTelephone)).getText().toString().trim());
        // Email, web and address use the URL variant of the character filter, while airport and
        // telephone use the general one.
        revieved.mEmail = NavItem.RemoveAllBadCharsURL (((EditText)findViewById(R.id.editEmail)).getText().toString().trim());
        revieved.mWww = NavItem.RemoveAllBadCharsURL (((EditText)findViewById(R.id.editWww)).getText().toString().trim());
        revieved.mAddress = NavItem.RemoveAllBadCharsURL (((EditText)findViewById(R.id.editAddress)).getText().toString().trim());

        // Save receives mEditedID, which is -1 for a new pilot; any nonzero return is an error
        // code handed to ShowDBError along with the handler.
        int error = revieved.Save (mEditedID);
        if (error != 0)
        {   Logbook.ShowDBError(handlerProgress,error);
            return;
        }

        HideKeyboard();
        Intent intent = new Intent();
        // The id sent back is read from mID after Save.
        intent.putExtra ("PilotID",revieved.mID);
        // The caller tells add from edit by which extra key is present; both carry the string
        // "true".
        if (mIsEdit) intent.putExtra ("Edit","true");
        else        intent.putExtra ("Add","true");
        setResult(Activity.RESULT_OK,intent);
        finish();
    }   // onSavePressed()


    ///////////////////////////////////////////// HANDLERS /////////////////////////////////////////////////////////////////////////////

    Handler handlerProgress = new Handler()
    {   @Override
        public void handleMessage (Message msg)
        {   String text = msg.getData().getString("message");
            // A message without a "message" entry is shown as empty text.
            if (text==null) text="";

            // Code 3 shows the message text, and code 47 treats the "total" integer as a string
            // resource id; any other code is ignored.
            switch (msg.what)
            {   case 3:  InfoEngine.Toast(PilotEdit.this,text,Toast.LENGTH_LONG); break;
                case 47: InfoEngine.Toast(PilotEdit.this,PilotEdit.this.getString(msg.getData().getInt("total")),Toast.LENGTH_LONG); break;
            }
        }   // handleMessage()
    };  // handlerProgress()

}   // class PilotEdit
