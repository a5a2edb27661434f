/*
 * Lets the user build a NOTAM query from three text fields of ICAO codes and a checkbox, then
 * returns that query to the calling activity as JSON. onCreate restores any query passed in as
 * JSON, fills the fields with it and reads the remembered checkbox state from the default shared
 * preferences. The OK and use-stored buttons both validate through getValues, which clears and
 * refills the one notamQuery instance. OK first downloads NOTAMs in a background task and returns
 * only when it succeeds, while use-stored returns at once. Back and cancel finish without setting
 * a result.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.data.notam.NotamQuery;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.DownloadNotamsAsync;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

public class NotamQueryCreator extends Activity {

    /**
     * Extra keys shared with the calling activity: the query travels as a JSON string under
     * NOTAM_QUERY_KEY both into onCreate and back in the result, and REMOVE_FIR_KEY is also the
     * shared-preferences key for the checkbox.
     */
    public static final String NOTAM_QUERY_KEY = "NotamQueryCreator.queryKey";
    public static final String ACTION_KEY = "NotamQueryCreator.actionKey";
    public static final String REMOVE_FIR_KEY = "NotamQueryCreator.removeFIRKey";

    /** Action id returned when NOTAMs should be displayed */
    public static final int ACTION_DISPLAY_NOTAMS = 1;

    /**
     * Internal codes for the source/type pair; setSourceType maps (0,0) to real time and (0,1) to
     * stored.
     */
    private static final int ICAO_INT_REAL_TIME = 0;
    private static final int ICAO_INT_STORED = 1;

    /** Selected source and type set by setSourceType */
    private int sourceType = ICAO_INT_STORED;

    private boolean hideUI;
    /**
     * Created in onCreate from the caller's JSON, or on demand in getValues, and then reused on
     * every validation attempt.
     */
    private NotamQuery notamQuery = null;

    ///////////////////////////////////////////////////////////////////////////////////////////

    private void checkDoNotDownloadFirs()  {   SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to checked when the preference has never been written; getValues writes it back
        // after each successful validation.
        boolean removeFIRs = sharedPref.getBoolean(REMOVE_FIR_KEY,true);
        ((CheckBox)findViewById(R.id.removeFIRs)).setChecked(removeFIRs);
    }

    /** Fill entries from given query
     */
    private void fillDialog(NotamQuery q)   {   if(q.getSource()>=0 && q.getType()>=0)   setSourceType(q.getSource(),q.getType());
        ((EditTextWithDelete)findViewById(R.id.IcaoIntCodesAll)).setText(q.allArrToString());
        ((EditTextWithDelete)findViewById(R.id.IcaoIntCodesAirport)).setText(q.airportsArrToString());
        ((EditTextWithDelete)findViewById(R.id.IcaoIntCodesAirspaces)).setText(q.airspacesArrToString());
    }   // fillDialog()


    /**
     * Finish the activity and display NOTAMs
     */
    private void finishActivityDisplayNotams(NotamQuery query)    {
        // serializeNulls keeps null fields in the JSON, so the receiver gets every field of
        // NotamQuery even when it is unset.
        String json = new GsonBuilder().serializeNulls().create().toJson(query);
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ACTION_KEY, ACTION_DISPLAY_NOTAMS);
        returnIntent.putExtra(NOTAM_QUERY_KEY, json);
        // RESULT_OK together with ACTION_DISPLAY_NOTAMS is what tells the caller to show NOTAMs,
        // as opposed to the cancel paths.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Finish the activity without any action.
     */
    private void finishActivityNoAction() {
        // Parent gets result Activity.RESULT_CANCELED
        finish();
    }


    /** Get default NOTAM source
     * @return if recognized
     */
    private boolean  getDefaultSource()
    {
        // sourceType changes only when the engine's default source is 0 and its type is 0 or 1;
        // otherwise it keeps ICAO_INT_STORED.
        return setSourceType(NotamEngine.getDefaultSource(), NotamEngine.getdefaultType());
    }   // getDefaultSource()


    /** Get values from input fields
     * @return the new created query or null
     */
    private NotamQuery getValues()  {
        if (notamQuery == null) notamQuery = new NotamQuery();
        // Clearing first makes a repeated press replace the codes instead of appending to those
        // from an earlier attempt or from the query passed in.
        notamQuery.clearArrs();
         // Fields are parsed in the order all, airport, airspace, and the first one rejected stops
         // validation with a toast; the query may then be partly filled until the next attempt
         // clears it.
         if (!notamQuery.addCodesToAll(((EditTextWithDelete) findViewById(R.id.IcaoIntCodesAll)).getText().toString())) {
            InfoEngine.Toast(this, getString(R.string.NotamQueryCreator_BadIcaoCodes), Toast.LENGTH_LONG);
            return null;
        }
        if (!notamQuery.addCodesToAirport(((EditTextWithDelete) findViewById(R.id.IcaoIntCodesAirport)).getText().toString())) {
            InfoEngine.Toast(this, getString(R.string.NotamQueryCreator_BadIcaoCodes), Toast.LENGTH_LONG);
            return null;
        }
        if (!notamQuery.addCodesToAirspace(((EditTextWithDelete) findViewById(R.id.IcaoIntCodesAirspaces)).getText().toString())) {
            InfoEngine.Toast(this, getString(R.string.NotamQueryCreator_BadIcaoCodes), Toast.LENGTH_LONG);
            return null;
        }

        // Even when every field parses, the query is refused with its own toast if hasCode reports
        // no code in any list.
        if (!notamQuery.hasCode()) {
            InfoEngine.Toast(this, getString(R.string.NotamQueryCreator_NoCode), Toast.LENGTH_LONG);
            return null;
        }

        // Passes the constants 0 and 1 as source and type, the pair setSourceType maps to stored.
        notamQuery.setSourceAndType (ICAO_INT_REAL_TIME, ICAO_INT_STORED);
        notamQuery.removeFIRs = ((CheckBox) findViewById(R.id.removeFIRs)).isChecked();

        // The checkbox state is saved only after the input validates, so checkDoNotDownloadFirs
        // shows it on the next visit; commit writes synchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(REMOVE_FIR_KEY,notamQuery.removeFIRs);
        editor.commit();

        return notamQuery;
    }   // getValues()

    /**
     * OK button clicked, download and display notams
     */
    private void onOkPressed() {

        // Both buttons stop here, before any field is read, when NotamEngine reports the setup is
        // not ready.
        if (!NotamEngine.isSetupOk(this))
            return;

        NotamQuery q = getValues();
        if (q == null)
            return;

        // Orientation is fixed while the task runs and restored in both callbacks, so a rotation
        // does not recreate the activity during the download.
        FIFActivity.FixCurrentOrientation (this);
        DownloadNotamsAsync getNOTAMs = new DownloadNotamsAsync(this, q, true, new DownloadNotamsAsync.FinishlListener() {
            public void onOK(Result result, NotamQuery thisquery) {
                FIFActivity.SetRequestOrientation(NotamQueryCreator.this);
                // Returns the query the task hands back, not the local q.
                finishActivityDisplayNotams(thisquery);
            }

            public void onError(Result result) {
                FIFActivity.SetRequestOrientation(NotamQueryCreator.this);
                // On error the activity stays open so the codes can be corrected; a null result
                // restores orientation but shows no message.
                if (result != null) {
                    final String notamResponse = result.getMessage();
                    InfoEngine.Toast(NotamQueryCreator.this, notamResponse, Toast.LENGTH_LONG);
                }
            }

        });
        getNOTAMs.execute();
    }   // onOkPressed()


    private void onUseStoredPressed() {

        if (!NotamEngine.isSetupOk(this))
            return;

        NotamQuery q = getValues();
        if (q == null)
            return;

        // Skips the download and returns the validated query at once, so NOTAMs already stored are
        // displayed.
        finishActivityDisplayNotams(q);
    }

    private boolean setSourceAndTypeToNotamQuery(NotamQuery query) {
        return false;
    }

    /** Called when Back button is pressed. */
    @Override
    public void onBackPressed() {
        finishActivityNoAction();
    }

    public void onCancelPressed(View view)
    {   finishActivityNoAction();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Other
    //
    ///////////////////////////////////////////////////////////////////////////////////////////

    /** Set selected source and type
     * @return if of valid values
     */
    private boolean setSourceType(int source, int type)    {
        // Only source 0 with type 0 or 1 is accepted. For example, (0,1) selects ICAO_INT_STORED
        // and returns true, while (1,0) leaves sourceType unchanged and returns false.
        if(source==0)  {
            if(type==0)  {  sourceType = ICAO_INT_REAL_TIME;  return true;  }
            else if(type==1)  {   sourceType = ICAO_INT_STORED;   return true;  }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Events
    //
    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen(this);
        hideUI = FIFActivity.enableHideAndroidUIOtherScreens();


        setContentView(R.layout.notam_query_creator);
        // SCREEN_ORIENTATION_BEHIND makes this screen follow the orientation of the activity
        // beneath it in the stack.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        // The defaults are applied first so that fillDialog can override them with the passed
        // query's values, which it does only when both are non-negative.
        getDefaultSource();

        Intent intent = getIntent();

        if (intent.hasExtra(NOTAM_QUERY_KEY)) {
            Bundle extras = intent.getExtras();
            final String notamQueryString = extras.getString(NOTAM_QUERY_KEY);
            // If fromJson returns null, an empty query takes its place and the fields stay blank;
            // without the extra, notamQuery stays null until getValues creates it.
            notamQuery = NotamQuery.fromJson(notamQueryString);
            if (notamQuery != null) {
                // Sorting before fillDialog makes the codes appear in sorted order in the fields.
                notamQuery.sortArrays();
                fillDialog(notamQuery);
            }
            else {
                notamQuery = new NotamQuery();
            }
        }

        // Must run after setContentView, because it looks up the checkbox view.
        checkDoNotDownloadFirs();

    }   // onCreate()


    /** OK button was pressed
     */
    public void onOkPressed(View view)
    {   onOkPressed();
    }   // onOkPressed()

    /** Use stored NOTAMs was pressed
     */
    public void onUseStored(View view)
    {   onUseStoredPressed();
    }   // onUseStored()

}   // class NotamQueryCreator
