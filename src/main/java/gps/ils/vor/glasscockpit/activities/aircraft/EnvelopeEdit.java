/*
 * Edits the three weight-and-balance envelope slots of an aircraft one at a time, with a list of
 * the active envelope's points and a graph that shows all three. The envelopes arrive as a JSON
 * array in an intent extra and are returned with RESULT_OK as JSON under the same key. The
 * envelope buttons switch the active slot: saveActiveEnvelope first writes the name field and the
 * point list into the current envelope, then showActiveEnvelope loads the other one into the
 * shared envelopePoints list shown by the adapter. Point changes redraw the graph through
 * refreshGraph.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import aircraft.Aircraft;
import aircraft.WeightAndBalance;
import aircraft.WeightEnvelope;
import aircraft.WeightPoint;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.EnvelopePointDialog;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.views.WeightAndBalaceGraph;

import java.util.ArrayList;

public class EnvelopeEdit extends androidx.fragment.app.FragmentActivity {
    private boolean hideUi = false;

    private int weightUnit = 0;
    private int armUnit = 0;
    private EnvelopeArmAdapter adapter = null;
    /**
     * Working copy of the active envelope's points, exposed through getEnvelopePoints; it is
     * written back into envelopeArr before a switch, before a graph refresh with toSave, and
     * before returning.
     */
    private ArrayList<WeightPoint> envelopePoints = new ArrayList<WeightPoint>();
    /**
     * Index 0, 1 or 2 into envelopeArr, matching the three envelope buttons and the balance color.
     */
    private int activeEnvelope = 0;
    /**
     * Replaced in onCreate by the array decoded from the intent extra.
     */
    private WeightEnvelope envelopeArr[] = {new WeightEnvelope(), new WeightEnvelope(), new WeightEnvelope()};
    private WeightAndBalaceGraph graphView = null;

    public static EnvelopeArmAdapter getAdapter(EnvelopeEdit m) {
        return m.adapter;
    }

    public static int getWeightUnit(EnvelopeEdit m) {
        return m.weightUnit;
    }

    public static int getArmUnit(EnvelopeEdit m) {
        return m.armUnit;
    }

    public static ArrayList getEnvelopePoints(EnvelopeEdit m) {
        return m.envelopePoints;
    }

    public void onEnvelope1Pressed(View v) {
        // Pressing the active envelope's button returns at once; otherwise the current envelope is
        // saved before the index changes, so its edits are kept.
        if (activeEnvelope == 0)
            return;
        saveActiveEnvelope();
        activeEnvelope = 0;
        showActiveEnvelope();
    }

    public void onEnvelope2Pressed(View v) {
        if (activeEnvelope == 1)
            return;
        saveActiveEnvelope();
        activeEnvelope = 1;
        showActiveEnvelope();
    }

    public void onEnvelope3Pressed(View v) {
        if (activeEnvelope == 2)
            return;
        saveActiveEnvelope();
        activeEnvelope = 2;
        showActiveEnvelope();
    }

    public void onAddPointPressed(View v) {
        EnvelopePointDialog dlg = new EnvelopePointDialog(this, hideUi, armUnit, weightUnit, new EnvelopeAddListener(this));
        dlg.show();
    }

    public void onCancelPressed(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(ActivityHelper.applyLocale(context));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideUi = ActivityHelper.setupActivity(
                getClass().getName(), this, R.layout.activity_envelope_edit, R.id.mainLayout,
                true);
        ActivityHelper.lockOrientation(this);

        // params
        Intent intent = getIntent();
        weightUnit = intent.getExtras().getInt("AircraftEditFragWb.weightUnit");
        armUnit = intent.getExtras().getInt("AircraftEditFragWb.armUnit");
        // The JSON text is decoded into the envelope array that replaces the three default
        // envelopes.
        String envelopeListStr = intent.getExtras().getString("AircraftEditFragWb.envelopeArr");
        // Convert
        envelopeArr = null;
        try
        {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            envelopeArr = gson.fromJson(envelopeListStr, WeightEnvelope[].class);
        } catch (Exception e)
        {
        }
        adapter = new EnvelopeArmAdapter(this, this);

        ListView lvList = (ListView)findViewById(R.id.list);
        AppUtils.setDividerStyle(this, lvList);
        lvList.setAdapter(adapter);

        graphView = (WeightAndBalaceGraph)findViewById(R.id.graph);
        // The first envelope is loaded before the graph is drawn; toSave is false because
        // envelopePoints still matches envelopeArr at this point.
        showActiveEnvelope();
        refreshGraph(false);

        // listener for actions
        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.titleBar);
        titleBarView.setListener(new EnvelopeEditListener(this));
    }

    public final void showActiveEnvelope() {
        LinearLayout btnEnvelope1 = (LinearLayout) findViewById(R.id.btnEnvelope1);
        LinearLayout btnEnvelope2 = (LinearLayout) findViewById(R.id.btnEnvelope2);
        LinearLayout btnEnvelope3 = (LinearLayout) findViewById(R.id.btnEnvelope3);
        btnEnvelope1.setSelected(false);
        btnEnvelope2.setSelected(false);
        btnEnvelope3.setSelected(false);
        // Every button is cleared first, so only the button for activeEnvelope ends up selected.
        switch (activeEnvelope) {
            case 0:
                btnEnvelope1.setSelected(true);
                break;
            case 1:
                btnEnvelope2.setSelected(true);
                break;
            case 2:
                btnEnvelope3.setSelected(true);
                break;
        }
        // Color
        findViewById(R.id.color).setBackgroundColor(Aircraft.getBalanceColor(this, activeEnvelope));
        // Name
        WeightEnvelope balance = envelopeArr[activeEnvelope];
        ((EditText) findViewById(R.id.name)).setText(balance.name);
        // Points
        envelopePoints.clear();
        // An envelope without points shows an empty list.
        if (balance.pointArr != null)
            for (int i = 0; i < balance.pointArr.length; i++)
                envelopePoints.add(balance.pointArr[i]);
        adapter.notifyDataSetChanged();
    }

    public final void saveActiveEnvelope() {
        // The name is read from the text field, and the points are copied from envelopePoints.
        WeightEnvelope balance = envelopeArr[activeEnvelope];
        // Save name
        balance.name = gps.ils.vor.glasscockpit.tools.ListUtils.getText(((EditText) findViewById(R.id.name)));
        // Save points
        balance.setPointArr(envelopePoints);
    }

    public final void refreshGraph(boolean toSave) {
        // With toSave true the current points are written into the active envelope first, so the
        // graph includes edits held only in envelopePoints.
        if (toSave)
            // Save active envelope
            envelopeArr[activeEnvelope].setPointArr(envelopePoints);
        // Create graph
        for (int i = 0; i < 3; i++)
            graphView.setEnvelope(envelopeArr[i], i);
        graphView.setUnits(weightUnit, armUnit);
    }

    /**
     * position indexes envelopePoints, the list the adapter shows, and the graph is refreshed with
     * saving so the removal reaches the active envelope.
     */
    public final void removeEnvelopePoint(int position) {
        // Remove from list
        envelopePoints.remove(position);
        // Refresh adapter
        adapter.notifyDataSetChanged();
        // Refresh graph
        refreshGraph(true);
    }

    public final void saveAndReturn() {
        // The active envelope is saved first, because its edits live only in the name field and
        // envelopePoints until then.
        saveActiveEnvelope();
        // Return
        Intent intent = new Intent();
        // Save envelope list
        intent.putExtra("AircraftEditFragWb.envelopeArr", WeightAndBalance.envelopesToJson(envelopeArr));
        setResult(RESULT_OK, intent);
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null; the catch lets finish run regardless.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        finish();
    }

}
