/*
 * Lets the user build a NOTAM query from three ICAO code fields (all, airport and airspace) and a
 * remove-FIR checkbox, and returns it to the caller as JSON. Fields are prefilled from a JSON
 * query passed in the intent. OK and "use stored" both check NotamEngine.isSetupOk, then call
 * getValues, which validates the fields into the shared notamQuery object and saves the checkbox
 * to preferences. OK runs DownloadNotamsAsync and returns only after a successful download. "Use
 * stored" returns the query at once. Back and cancel finish without setting a result.
 */
package gps.ils.vor.glasscockpit.activities.notam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.data.notam.NotamQuery;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.DownloadNotamsAsync;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public class NotamQueryCreator extends Activity {
    /**
     * Intent extra keys: NOTAM_QUERY_KEY carries the query JSON both in and out, ACTION_KEY tells
     * the caller what to do, and REMOVE_FIR_KEY is also the SharedPreferences key for the
     * checkbox.
     */
    public static final String NOTAM_QUERY_KEY = "NotamQueryCreator.queryKey";
    public static final String ACTION_KEY ="NotamQueryCreator.actionKey";
    public static final String REMOVE_FIR_KEY ="NotamQueryCreator.removeFIRKey";
    public static final int ACTION_DISPLAY_NOTAMS = 1;
    /**
     * Written only by setSourceType, which maps source 0 with type 0 to ICAO_INT_REAL_TIME and
     * type 1 to ICAO_INT_STORED.
     */
    private int sourceType = 1;
    private boolean hideUI= false;
    private NotamQuery notamQuery = null;
    private static final int ICAO_INT_REAL_TIME = 0;
    private static final int ICAO_INT_STORED = 1;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLanguage(base));
    }

    @Override
    public void onBackPressed() {
        finishActivityNoAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setScreen(this);

        hideUI = FIFActivity.enableHideAndroidUIOtherScreens();
        setContentView(R.layout.activity_notam_query_creator);

        // 3 = SCREEN_ORIENTATION_USER
        setRequestedOrientation(3);

        // Runs before the intent is read, so a valid source and type in a passed query can
        // override the engine defaults inside fillDialog.
        getDefaultSource();
        Intent i = getIntent();
        if (i.hasExtra(NOTAM_QUERY_KEY)){
            String ns = i.getExtras().getString(NOTAM_QUERY_KEY);
            // If parsing fails, an empty query replaces it, so getValues still has an object to
            // fill.
            notamQuery = NotamQuery.fromJson(ns);
            if (notamQuery != null) {
                // Sorted before fillDialog, so the fields are filled from the sorted arrays.
                notamQuery.sortArrays();
                fillDialog(notamQuery);
            }else{
                notamQuery = new NotamQuery();
            }
        }
        // The checkbox defaults to checked when no value has been saved yet.
        checkDoNotDownloadFirs();




        TitleBarView tb = (TitleBarView) findViewById(R.id.titleBar);
        // The title bar's left button acts as cancel and the right as OK, passing a null view that
        // neither handler reads.
        tb.setListener(new TitleBarView.ButtonListener() {
            @Override
            public void onLeftButtonClick() {
                onCancelPressed(null);
            }

            @Override
            public void onRightButtonClick() {
                onOkPressed(null);
            }
        });
    }

    private void checkDoNotDownloadFirs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBox cb = (CheckBox) findViewById(R.id.removeFIRs);
        cb.setChecked(prefs.getBoolean(REMOVE_FIR_KEY, true));
    }

    private void fillDialog(NotamQuery notamQuery) {
        // Negative source or type leaves the defaults alone. For example, source 0 with type 1
        // selects ICAO_INT_STORED, while source 2 makes setSourceType return false and change
        // nothing.
        if (notamQuery.getSource()>=0 && notamQuery.getType() >= 0) {
            setSourceType(notamQuery.getSource(), notamQuery.getType());


        }
        EditTextWithDelete AllET = findViewById(R.id.IcaoIntCodesAll);
        AllET.setText(notamQuery.allArrToString());

        EditTextWithDelete AirportET = findViewById(R.id.IcaoIntCodesAirport);
        AirportET.setText(notamQuery.airportsArrToString());

        EditTextWithDelete AirspaceET = findViewById(R.id.IcaoIntCodesAirspaces);
        AirspaceET.setText(notamQuery.airspacesArrToString());

    }

    private boolean getDefaultSource() {
        int source = NotamEngine.getDefaultSource();
        int sourceType = NotamEngine.getDefaultType();
        return setSourceType(source, sourceType);
    }

    /**
     * Only source 0 with type 0 or 1 is recognised; any other pair returns false and keeps the
     * current sourceType.
     */
    private boolean setSourceType(int source, int type){
        if (source == 0){
            if (type == 0) {
                sourceType = ICAO_INT_REAL_TIME;
                return true;
            }else if (type == 1) {
                sourceType = ICAO_INT_STORED;
                return true;
            }
        }
        return false;
    }

    public void onOkPressed(View view) {
        onOkPressed();
    }

    public void onUseStored(View view) {
        onUseStoredPressed();
    }
    public void onCancelPressed(View view) {
        finishActivityNoAction();
    }

    /**
     * Skips the download and hands the validated query straight back to the caller.
     */
    private void onUseStoredPressed() {
        if(!NotamEngine.isSetupOk(this))
            return;

        NotamQuery query = getValues();
        if (query == null)
            return;

        finishActivityDisplayNotams(query);
    }


    private void onOkPressed() {
        if(!NotamEngine.isSetupOk(this))
            return;

        NotamQuery query = getValues();
        if (query == null)
            return;

        //download


        DownloadNotamsAsync async;
        // Holds the current orientation while the download runs; both callbacks restore the
        // requested orientation first.
        LocaleHelper.fixCurrentOrientation(this);
        async = new DownloadNotamsAsync(this, this, query, true, new DownloadNotamsAsync.FinishlListener() {
                    @Override
                    public void onError(Result result) {
                        LocaleHelper.setRequestOrientation(NotamQueryCreator.this);
                        if (result != null) {
                            // On error the activity stays open, so the user can correct the codes
                            // and retry; a null result shows no message.
                            InfoEngine.toast(NotamQueryCreator.this, result.getMessage(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onOK(Result result, NotamQuery notamQuery) {
                        LocaleHelper.setRequestOrientation(NotamQueryCreator.this);
                        // Returns the query delivered by the download task, not the local one.
                        finishActivityDisplayNotams(notamQuery);
                    }
                });

        async.execute();
    }

    private void finishActivityDisplayNotams(NotamQuery query) {
        // serializeNulls writes null fields explicitly into the JSON handed back to the caller.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        String q = gson.toJson(query);

        Intent data = new Intent();
        data.putExtra(ACTION_KEY, ACTION_DISPLAY_NOTAMS);
        data.putExtra(NOTAM_QUERY_KEY, q);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void finishActivityNoAction() {
        // Because setResult is never called, the caller receives RESULT_CANCELED with no data.
        finish();
    }


    private boolean setSourceAndTypeToNotamQuery(NotamQuery query) {
        return false;
    }


    private NotamQuery getValues() {

        // The same notamQuery object is reused on every attempt, so it is cleared first; otherwise
        // codes from the prefill or a failed try would pile up.
        notamQuery.clearArrs();

        EditTextWithDelete AllET = findViewById(R.id.IcaoIntCodesAll);
        // Fields are checked in order, and the first bad one shows a toast and returns null,
        // leaving later fields unparsed; the partial arrays are cleared on the next call.
        if (!notamQuery.addCodesToAll(AllET.getText().toString())){
            InfoEngine.toast(this, getString(R.string.NotamQueryCreator_BadIcaoCodes), Toast.LENGTH_LONG);
            return null;
        }

        EditTextWithDelete AirportET = findViewById(R.id.IcaoIntCodesAirport);
        if (!notamQuery.addCodesToAirport(AirportET.getText().toString())){
            InfoEngine.toast(this, getString(R.string.NotamQueryCreator_BadIcaoCodes), Toast.LENGTH_LONG);
            return null;
        }

        EditTextWithDelete AirspaceET = findViewById(R.id.IcaoIntCodesAirspaces);
        if (!notamQuery.addCodesToAirspace(AirspaceET.getText().toString())){
            InfoEngine.toast(this, getString(R.string.NotamQueryCreator_BadIcaoCodes), Toast.LENGTH_LONG);
            return null;
        }

        // All three fields can parse cleanly yet be empty, so at least one code is required.
        if (!notamQuery.hasCode()){
            InfoEngine.toast(this, getString(R.string.NotamQueryCreator_NoCode), Toast.LENGTH_LONG);
            return null;
        }

        // The pair is set to source 0 and type 1 on every return, whatever sourceType holds.
        notamQuery.setSourceAndType(0, 1);

        CheckBox cb = (CheckBox) findViewById(R.id.removeFIRs);
        notamQuery.removeFIRs = cb.isChecked();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(REMOVE_FIR_KEY, notamQuery.removeFIRs);
        // commit writes synchronously, so the saved choice is in place before the activity
        // finishes and is restored by checkDoNotDownloadFirs next time.
        editor.commit();

        return notamQuery;
    }
}
