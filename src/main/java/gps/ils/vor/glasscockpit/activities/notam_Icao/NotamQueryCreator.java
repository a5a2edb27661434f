/*
 * Lets the user enter NOTAM codes in three fields (all, airport, airspace). It either imports
 * NOTAMs for them or returns the query at once. An optional JSON query in the intent pre-fills the
 * fields and can force the source mode, which otherwise comes from NotamEngine. collectQuery
 * rebuilds the shared notamQuery from the fields and must succeed before either path.
 * returnQueryResult then sends the query back as JSON with RESULT_OK and closes the screen. The
 * import path reaches returnQueryResult through NotamQueryCreatorTaskCallback once NOTAMs are
 * fetched. The remove-FIR checkbox state persists in default shared preferences between visits.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import base.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamIcaoInt;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.ImportTask;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import gps.ils.vor.glasscockpit.data.notam.NotamEngine;

import java.util.Collections;

public class NotamQueryCreator extends BaseActivity {
    /**
     * Intent extra keys. QUERY_KEY carries the JSON query both into this screen and back in the
     * result, alongside ACTION_KEY set to ACTION_DISPLAY_NOTAMS.
     */
    public static final String ACTION_KEY = "NotamQueryCreator.actionKey";
    public static final String QUERY_KEY = "NotamQueryCreator.queryKey";
    /**
     * Used as a shared-preferences key, not an intent extra. When the key is absent, the checkbox
     * starts checked.
     */
    public static final String REMOVE_FIR_KEY = "NotamQueryCreator.removeFIRKey";
    public static final int ACTION_DISPLAY_NOTAMS = 1;

    /**
     * Values for sourceType. Stored is the starting choice until the engine settings or an
     * incoming query pick another.
     */
    private static final int ICAO_INT_REAL_TIME = 0;
    private static final int ICAO_INT_STORED = 1;

    private int sourceType = ICAO_INT_STORED;
    private boolean hideUi = false;
    /**
     * The query edited here. It is null until an intent query is parsed or collectQuery creates
     * one. Later collectQuery calls reuse the same object, so each returned query is this
     * instance.
     */
    private NotamFilter notamQuery = null;

    @Override
    public void attachBaseContext(Context base) {
        // The locale is applied to the base context before attaching, so resources resolved by
        // this activity use the app's chosen language.
        super.attachBaseContext(ActivityHelper.applyLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideUi = ActivityHelper.setupActivity(getClass().getName(),this, R.layout.activity_notam_query_creator, R.id.mainLayout, true);
        // BEHIND makes this screen take the orientation of the activity beneath it in the stack.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

        // Determine the forced source type
        int sourceId = NotamEngine.getSource();
        // The source is forced only for the ICAO source; any query flag other than real time or
        // stored leaves the default.
        int queryId = NotamEngine.getDefaultType();
        if (sourceId==NotamEngine.ICAO_INT) {
            switch (queryId) {
                case NotamIcaoInt.REAL_TIME:
                    sourceType = ICAO_INT_REAL_TIME;
                    break;
                case NotamIcaoInt.STORED:
                    sourceType = ICAO_INT_STORED;
                    break;
            }
        }

        // Get the notam query
        Intent intent = getIntent();
        // Without a query extra, notamQuery stays null here and collectQuery creates it on first
        // use.
        if (intent.hasExtra(QUERY_KEY)) {
            Bundle extras = intent.getExtras();
            String queryJson = extras.getString(QUERY_KEY);
            notamQuery = NotamFilter.fromJson(queryJson);
            // Each list is sorted in String order, so the fields show their codes alphabetically.
            Collections.sort(notamQuery.allArr);
            Collections.sort(notamQuery.airspaceArr);
            Collections.sort(notamQuery.airportArr);

            if (notamQuery != null) {
                // Source and type are applied only when both are non-negative. For source 0, type
                // 0 picks real time and type 1 picks stored. Any other pair keeps the choice made
                // from the engine above.
                if (notamQuery.getSource()>=0 && notamQuery.getType()>=0) {
                    int source = notamQuery.getSource();
                    int type = notamQuery.getType();
                    // Determine the forced choices
                    if (source==0)
                        switch (type) {
                            case 0:
                                sourceType = ICAO_INT_REAL_TIME;
                                break;
                            case 1:
                                sourceType = ICAO_INT_STORED;
                                break;
                        }
                }
                ((EditTextWithDelete) findViewById(R.id.IcaoIntCodesAll)).setText(NotamFilter.join(notamQuery.allArr));
                ((EditTextWithDelete) findViewById(R.id.IcaoIntCodesAirport)).setText(NotamFilter.join(notamQuery.airportArr));
                ((EditTextWithDelete) findViewById(R.id.IcaoIntCodesAirspaces)).setText(NotamFilter.join(notamQuery.airspaceArr));
            } else
                notamQuery = new NotamFilter();
        }
        // Restore the remove FIR checkbox
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        ((CheckBox) findViewById(R.id.removeFIRs)).setChecked(sp.getBoolean(REMOVE_FIR_KEY, true));
        ((TitleBarView) findViewById(R.id.titleBar)).setListener(new NotamQueryCreatorButtonsListener(this));

        // Back finishes without setting a result, so the caller receives RESULT_CANCELED, the same
        // as Cancel.
        getOnBackPressedDispatcher().addCallback(this, new NotamQueryCreatorBackCallback(this));
    }


    // OK button
    public void onOkPressed(View button) {
        // The press is ignored unless the engine setup check passes, and also when collectQuery
        // rejects the fields.
        if (NotamEngine.isSetupOk(this))
        {
            NotamFilter query = collectQuery();
            if (query == null)
                return;
            // Orientation is locked before the import starts. NotamQueryCreatorTaskCallback
            // reapplies the desired orientation on both outcomes, which releases the lock.
            ActivityHelper.lockOrientation(this);
            ImportTask task = new ImportTask(this, this, query, new NotamQueryCreatorTaskCallback(this));
            task.execute();
        }
    }

    /**
     * Returns the collected query straight away, with no import task.
     */
    public void onUseStored(View button) {
        if (NotamEngine.isSetupOk(this)) {
            NotamFilter query = collectQuery();
            if (query != null)
                returnQueryResult(query);
        }
    }

    // Cancel button
    public void onCancelPressed(View button) {
        // No result is set, so the caller gets RESULT_CANCELED.
        finish();
    }

    /**
     * Builds the query from the three code fields. It returns the query, or null after a toast
     * explaining why. The lists are cleared first, so codes from the incoming query or an earlier
     * attempt do not carry over.
     */
    public final NotamFilter collectQuery() {
        if (notamQuery == null)
            notamQuery = new NotamFilter();
        // Clear first
        notamQuery.allArr.clear();
        notamQuery.airportArr.clear();
        notamQuery.airspaceArr.clear();

        // The fields are parsed in order. The first rejected field stops collection, leaving the
        // later lists empty until the next call clears and refills them.
        if (!NotamFilter.addIcaoList(((EditTextWithDelete)(findViewById(R.id.IcaoIntCodesAll))).getText().toString(), notamQuery.allArr)) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.NotamQueryCreator_BadIcaoCodes));
            return null;
        }
        if (!NotamFilter.addIcaoList(((EditTextWithDelete)(findViewById(R.id.IcaoIntCodesAirport))).getText().toString(), notamQuery.airportArr)) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.NotamQueryCreator_BadIcaoCodes));
            return null;
        }
        if (!NotamFilter.addIcaoList(((EditTextWithDelete)(findViewById(R.id.IcaoIntCodesAirspaces))).getText().toString(), notamQuery.airspaceArr)) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.NotamQueryCreator_BadIcaoCodes));
            return null;
        }
        // At least one code is required across the three lists. For example, one airport code and
        // nothing else gives 0+1+0 = 1 and passes, while three empty fields give 0 and show the
        // no-code toast.
        if (notamQuery.allArr.size() + notamQuery.airportArr.size() + notamQuery.airspaceArr.size() > 0) {
            notamQuery.setFilterType(1);
            notamQuery.removeFIRs = ((CheckBox) findViewById(R.id.removeFIRs)).isChecked();
            // Store in preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(REMOVE_FIR_KEY,notamQuery.removeFIRs);
            // commit writes synchronously, so the checkbox choice is saved before the query is
            // handed back.
            editor.commit();
            return notamQuery;
        }
        InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.NotamQueryCreator_NoCode));
        return null;
    }

    /**
     * Sends the query back under QUERY_KEY as JSON, with ACTION_KEY set to ACTION_DISPLAY_NOTAMS,
     * and closes the screen. It is called directly from onUseStored and from the import callback
     * once NOTAMs are fetched.
     */
    public final void returnQueryResult(NotamFilter query)
    {
        // Serialize the query to JSON
        GsonBuilder builder = new GsonBuilder();
        // This lets NaN and infinite floating-point fields serialize; Gson otherwise throws on
        // them.
        builder.serializeSpecialFloatingPointValues();
        String queryJson = builder.create().toJson(query);
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ACTION_KEY, ACTION_DISPLAY_NOTAMS);
        returnIntent.putExtra(QUERY_KEY, queryJson);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
