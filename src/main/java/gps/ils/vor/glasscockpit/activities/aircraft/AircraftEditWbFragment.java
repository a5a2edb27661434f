package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import aircraft.Aircraft;
import aircraft.WeightAndBalance;
import aircraft.WeightEnvelope;
import aircraft.WeightItem;
import aircraft.WeightPoint;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.WeightAndBalaceGraph;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

// Page: Aircraft / Edit / Weight and balance
public class AircraftEditWbFragment extends Fragment {
    // data passed to the editors
    public static final String KEY_WEIGHT_UNIT = "AircraftEditFragWb.weightUnit";
    public static final String KEY_ARM_UNIT = "AircraftEditFragWb.armUnit";
    public static final String KEY_ENGINE_TYPE = "AircraftEditFragWb.engineType";
    public static final String KEY_FUEL_UNIT = "AircraftEditFragWb.fuelUnit";
    public static final String KEY_ARM_ITEM_ARR = "AircraftEditFragWb.armItemArr";
    public static final String KEY_ENVELOPE_ARR = "AircraftEditFragWb.envelopeArr";
    // null if not created yet
    private View fragmentView; // the view inflated from fragment resources
    private Aircraft aircraftItem;// the aircraft being edited
    private boolean isEdit; // true if this is editing an existing entry
    // data being edited
    private final ArrayList<WeightItem> armItemList; // list of rows, always not null
    private int weightUnit; // unit of weight
    private int armUnit; // unit of arm
    private int fuelUnit; // unit of fuel
    private WeightItemAdapter adapter; // table adapter, creates rows in the list
    private float totalWeight_kg;  // total weight
    private float zeroFuelWeight_kg; // total weight without fuel
    private float totalCOG_m; // center of gravity
    private float zeroFuelCOG_m; // center of gravity without fuel
    private boolean hideUI;
    // Weight and balance graph
    private WeightAndBalaceGraph graphView;

    // Default constructor
    @SuppressWarnings("WeakerAccess")
    public AircraftEditWbFragment() {
        fragmentView = null;
        weightUnit = 0;
        armUnit = 0;
        fuelUnit = 0;
        aircraftItem = null;
        isEdit = false;
        armItemList = new ArrayList<>();
        adapter = null;
        totalWeight_kg = 0;
        zeroFuelWeight_kg = 0;
        totalCOG_m = 0;
        zeroFuelCOG_m = 0;
        hideUI = false;
        graphView = null;
    }

    public static int getArmUnit(AircraftEditWbFragment fragment) { return fragment.armUnit; }

    public static View getFragmentView(AircraftEditWbFragment fragment) { return fragment.fragmentView; }

    public static int getWeightUnit(AircraftEditWbFragment fragment) { return fragment.weightUnit; }

    public static void setArmUnit(AircraftEditWbFragment fragment, int armUnit) { fragment.armUnit = armUnit; }

    public static void setWeightUnit(AircraftEditWbFragment fragment, int weightUnit) {
        fragment.weightUnit = weightUnit;
    }

    // Weight unit has been clicked
    public static void showWeightUnitDialog(AircraftEditWbFragment fragment) {
        ContextMenuBuilder builder = new ContextMenuBuilder(fragment.getContext());
        // The currently chosen unit is marked by matching its index in the string array.
        builder.setColumns(1, 2);
        builder.setType(3);
        builder.setRootTitleRes(R.string.prefs_t_weightUnit);

        // Get array and fill in the dialog
        String[] weightArr = fragment.getResources().getStringArray(R.array.weightArray);
        if (weightArr != null) {
            int weightUnit = fragment.weightUnit;
            for (int i = 0; i < weightArr.length; i++) {
                MenuItem item = builder.addItem(weightArr[i], i, -1, -1, "");
                if (i == weightUnit)
                    item.selected = true;
            }
            // Show the menu for weight unit
            ListDialog dlg = new ListDialog(fragment.getContext(), builder, -1,
                new WeightUnitSelectListener(fragment),
                new ConfirmDialogListener(fragment),
                fragment.hideUI);
            dlg.setMode(1);
            // No dialog is shown while the activity is finishing, since showing one then can fail.
            if (!fragment.getActivity().isFinishing())
                dlg.show();
        }
    }

    // Arm unit has been clicked
    public static void showArmUnitDialog(AircraftEditWbFragment fragment) {
        ContextMenuBuilder builder = new ContextMenuBuilder(fragment.getContext());
        builder.setColumns(1, 2);
        builder.setType(3);
        builder.setRootTitleRes(R.string.prefs_t_armUnit);

        // Get array and fill in the dialog
        String[] armArr = fragment.getResources().getStringArray(R.array.armArray);
        if (armArr != null) {
            int armUnit = fragment.armUnit;
            for (int i = 0; i < armArr.length; i++) {
                MenuItem item = builder.addItem(armArr[i], i, -1, -1, "");
                if (i == armUnit)
                    item.selected = true;
            }
            // Show the menu for arm unit
            ListDialog dlg = new ListDialog(fragment.getContext(), builder, -1,
                new ArmUnitListener(fragment),
                new ArmUnitDismissListener(fragment),
                fragment.hideUI);
            dlg.setMode(1);
            if (!fragment.getActivity().isFinishing())
                dlg.show();
        }
    }

    // Open the arm item editor
    public static void openArmEditor(AircraftEditWbFragment fragment) {
        // Does nothing before an aircraft is set or when the fragment is detached.
        if (fragment.aircraftItem != null && fragment.getActivity() != null) {
            Intent si = new Intent(fragment.getContext(), ArmEdit.class);
            si.putExtra(KEY_WEIGHT_UNIT, fragment.weightUnit);
            si.putExtra(KEY_ARM_UNIT, fragment.armUnit);
            si.putExtra(KEY_ENGINE_TYPE, fragment.aircraftItem.engineType);
            si.putExtra(KEY_FUEL_UNIT, fragment.fuelUnit);
            si.putExtra(
                KEY_ARM_ITEM_ARR,
                WeightAndBalance.armItemsToJson(fragment.aircraftItem.weightAndBalance.armItemArr));

            // The request codes 11102 and 11101 tell the activity which editor's result came back.
            fragment.getActivity().startActivityForResult(si, 11102);
        }
    }

    // Open the envelope editor
    public static void openEnvelopeEditor(AircraftEditWbFragment fragment) {
        if (fragment.aircraftItem != null && fragment.getActivity() != null) {
            Intent si = new Intent(fragment.getContext(), EnvelopeEdit.class);
            si.putExtra(KEY_WEIGHT_UNIT, fragment.weightUnit);
            si.putExtra(KEY_ARM_UNIT, fragment.armUnit);
            si.putExtra(
                KEY_ENVELOPE_ARR,
                WeightAndBalance.envelopesToJson(fragment.aircraftItem.weightAndBalance.envelopeArr));

            fragment.getActivity().startActivityForResult(si, 11101);
        }
    }

    /**
     * Only direct TextView children of the row change colour; nested views keep theirs.
     */
    public final void setRowTextColor(int rowId, int colorRes) {
        // Get the container layout - a ViewGroup
        View cont = fragmentView.findViewById(rowId);
        // Traverse all views in container and set color
        if (cont instanceof ViewGroup) {
            int color = getContext().getColor(colorRes);
            ViewGroup group = (ViewGroup) cont;
            for (int i = 0; i < group.getChildCount(); i+=1) {
                View v = group.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(color);
                }
            }
        }
    }

    // Show WB graph
    public final void updateGraph() {
        // Envelope data
        if (aircraftItem == null || aircraftItem.weightAndBalance.envelopeArr == null) {
            return;
        }

        // Set displayed data
        graphView.setWeights(totalWeight_kg, totalCOG_m, zeroFuelWeight_kg, zeroFuelCOG_m);
        // Exactly three envelopes are read, so envelopeArr needs at least three entries or this
        // throws.
        for (int i = 0; i < 3; i++) {
            graphView.setEnvelope(aircraftItem.weightAndBalance.envelopeArr[i], i);
        }
        // Set units
        graphView.setUnits(weightUnit, armUnit);

        // TOTAL row color
        setRowTextColor(
            R.id.takeoffRow,
            graphView.isTotalInside()
            ? R.color.textview_text_attention
            : R.color.weighBalanceTotal);

        // ZEROFUEL row color
        setRowTextColor(
            R.id.zeroFuelRow,
            graphView.isZeroFuelInside()
            ? R.color.textview_text_attention
            : R.color.weighBalanceZeroFuel);
    }

    // Build share text
    public final String buildShareText() {
        StringBuffer txt = new StringBuffer(2048);

        for (int i = 0, cnt = armItemList.size(); i < cnt; i++) {
            WeightItem item = armItemList.get(i);

            txt.append(item.name + "; ");
            txt.append(
                WeightPoint.formatFuel(item.arm_m, armUnit, true) + "; ");
            // A weight not entered is written as 0 in the weight unit.
            if (item.weight_kg == -1E06F) {
                txt.append("0 " + NavigationState.getWeightUnitLabel(weightUnit));
            } else {
                txt.append(WeightPoint.formatWeight(item.weight_kg, weightUnit, true));
                if (item.isOverweight()) {
                    txt.append("+++");
                }
                // Fuel items also show their amount in the fuel unit. Without an aircraft there is
                // no engine type, so the raw kg value is printed.
                if (item.itemType == WeightItem.FUEL) {
                    txt.append(
                        "; " +
                        String.format(
                            "%.0f",
                            aircraftItem != null
                            ? Aircraft.convertFuelAmount(
                                item.weight_kg,
                                aircraftItem.engineType,
                                2,
                                fuelUnit)
                            : item.weight_kg)
                        + " " + Aircraft.fuelAmountUnitName(fuelUnit));
                }
            }
            txt.append("\n");
        }
        txt.append("\n");
        txt.append(getContext().getString(R.string.aircraftEdit_TakeOff) + " " +
                   WeightPoint.formatWeight(totalWeight_kg, weightUnit, true) + "  " +
                   WeightPoint.formatFuel(totalCOG_m, armUnit, true) + "\n");
        txt.append(getContext().getString(R.string.aircraftEdit_ZeroFuel) + " " +
                   WeightPoint.formatWeight(zeroFuelWeight_kg, weightUnit, true) + "  " +
                   WeightPoint.formatFuel(zeroFuelCOG_m, armUnit, true));

        // trim removes the trailing newline and blank lines.
        return txt.toString().trim();
    }

    // Share the graph as a PNG image together with the text summary
    public static void shareGraphImage(AircraftEditWbFragment fragment) {
        try {
            View v = fragment.fragmentView.findViewById(R.id.graph);
            // Save bitmap to a file
            Bitmap bitmap = Bitmap.createBitmap(
                v.getWidth(),
                v.getHeight(),
                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);

            // Save the file
            File flightPlanFile = new File(DataFolders.getTempDir(), "WeightAndBalance.png");
            FileOutputStream fos = new FileOutputStream(flightPlanFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            // Create subject and text - like FPL
            String subject = fragment.aircraftItem.callSign + " - " +
                fragment.getContext().getString(R.string.aircraftEdit_WeightBalance);
            String emailBody = fragment.buildShareText();

            // Share
            AppUtils.sendFileByEmail(
                fragment.getContext(),
                flightPlanFile.getAbsolutePath(),
                subject,
                emailBody);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(
        @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get fuel unit from settings
        String v = PreferenceManager.getDefaultSharedPreferences(getContext())
                       .getString("consumptionselect", "0");
        // The stored preference is a string holding the fuel unit index; a value that is not a
        // number throws NumberFormatException.
        fuelUnit = Integer.valueOf(v);

        // Inflate the view
        fragmentView = inflater.inflate(R.layout.frag_aircraft_edit_wb, container, false);

        // Create adapter with weight items from the aircraft - initially empty if new aircraft
        adapter = new WeightItemAdapter(
            getContext(), armItemList, aircraftItem, armUnit, weightUnit, fuelUnit, new WbFragmentWeightListener(this));

        // Connect the recycler view's adapter
        RecyclerView recyclerView = fragmentView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Add a separator to the list
        DividerItemDecoration dividerItemDecoration =
            new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(
            getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Get the graph in order to update it when the weight changes
        graphView = fragmentView.findViewById(R.id.graph);

        // Show the weight unit - kg or lb
        weightUnit = NavigationState.getWeightUnit();
        // Show arm unit - inch or m
        armUnit = NavigationState.getArmUnit();
        ((Button) fragmentView.findViewById(R.id.weightUnitBtn))
            .setText(NavigationState.getWeightUnitLabel(weightUnit));
        ((Button) fragmentView.findViewById(R.id.armUnitBtn))
            .setText(NavigationState.getArmUnitLabel(armUnit));

        // Load weight items into the list and display
        if (isEdit) {
            // Do load only for existing
            if (aircraftItem != null) {
                // New aircraft skip loading and start with an empty list.
                loadArmItems();
                refreshViews();
            }

            // Display envelope and data in the graph
            updateGraph();
        }

        // WEIGHT-UNIT button action
        fragmentView.findViewById(R.id.weightUnitBtn).setOnClickListener(
            new WeightUnitClickListener(this));

        // ARM-UNIT button action
        fragmentView.findViewById(R.id.armUnitBtn).setOnClickListener(
            new ArmUnitClickListener(this));

        // Envelope / Customize button - show the graph edit screen
        fragmentView.findViewById(R.id.customizeEnvelopes).setOnClickListener(
            new EnvelopeEditClickListener(this));

        // Arm & Weight / Customize button - edit existing or add new
        fragmentView.findViewById(R.id.customizeArms).setOnClickListener(
            new ArmEditClickListener(this));

        // Erase weight
        fragmentView.findViewById(R.id.clearWeight).setOnClickListener(
            new ClearWeightsClickListener(this));

        // Share
        fragmentView.findViewById(R.id.shareButton).setOnClickListener(
            new ShareGraphClickListener(this));

        // Initial result
        refreshViews();

        return fragmentView;
    }

    // Erase the weights of all items except the load items
    public static void clearWeights(AircraftEditWbFragment fragment) {
        for (WeightItem item : fragment.armItemList) {
            // Type 0 load items keep their weights; every other item is reset to the -1E06F "not
            // entered" marker.
            if (item.itemType != 0)
                item.weight_kg = -1E06F;
        }
        fragment.refreshViews();
    }

    // Load weight items into the list
    public final void loadArmItems() {
        WeightItem[] items = aircraftItem.weightAndBalance.armItemArr;
        // Clears before copying so repeated loads don't duplicate rows; the list keeps the same
        // WeightItem objects as the aircraft, so edits to them change the aircraft.
        armItemList.clear();
        // Copy
        if (items != null)
            for (int i = 0; i < items.length; i++)
                armItemList.add(items[i]);

        // Display list
        refreshViews();
    }

    // Weight, totals and center of gravity changed - update labels above the table
    public final void refreshViews() {
        // Totals must be computed before labels and graph read them.
        computeTotals();
        updateWeightLabels();
        updateGraph();
        adapter.setUnits(armUnit, weightUnit, fuelUnit);
        adapter.notifyDataSetChanged();
    }

    // Replace all weight items (from JSON string), null if it can't be parsed
    final public void setArmItemsFromJson(String json) {
        // Any parse failure leaves the array null, which loads an empty list.
        try {
            Gson gson = new Gson();
            aircraftItem.weightAndBalance.armItemArr =
                gson.fromJson(json, WeightItem[].class);
        } catch (Exception e) {
            aircraftItem.weightAndBalance.armItemArr = null;
        }
        loadArmItems();
    }

    // Replace envelopes (from JSON string), null if it can't be parsed
    final public void setEnvelopesFromJson(String json) {
        try {
            Gson gson = new Gson();
            aircraftItem.weightAndBalance.envelopeArr =
                gson.fromJson(json, WeightEnvelope[].class);
        } catch (Exception e) {
            // A null envelope array makes updateGraph return early.
            aircraftItem.weightAndBalance.envelopeArr = null;
        }
        refreshViews();
    }

    // Compute total weight, total zero fuel weight, total CG and CG without fuel
    public final void computeTotals() {
        // Items whose weight is -1E06F count as not entered and are left out of every total.
        totalWeight_kg = zeroFuelWeight_kg = 0;
        float totalMoment = 0;
        float zeroMoment = 0;
        for (int i = 0, cnt = armItemList.size(); i < cnt; i += 1) {
            // Get weight item
            WeightItem item = armItemList.get(i);
            // Arm is in m, weight in kg
            if (item.weight_kg != -1E06F) {
                // Include in totals
                totalWeight_kg += item.weight_kg;
                // CG is the weighted mean of arms: sum(weight * arm) / sum(weight). Example: 600
                // kg at 2.0 m and 100 kg at 2.7 m give 1410 / 700 = 2.014 m.
                totalMoment += item.weight_kg * item.arm_m;
                // For zero-fuel, include if not fuel
                if (item.itemType != WeightItem.FUEL) {
                    zeroFuelWeight_kg += item.weight_kg;
                    zeroMoment += item.weight_kg * item.arm_m;
                }
            }
        }

        // Compute center of gravity
        totalCOG_m = (totalWeight_kg == 0) ? 0 : (totalMoment / totalWeight_kg);
        zeroFuelCOG_m = (zeroFuelWeight_kg == 0) ? 0 : (zeroMoment / zeroFuelWeight_kg);
    }

    // Set data before the fragment is displayed
    public final void setAircraft(Aircraft ref, boolean edit) {
        aircraftItem = ref;
        isEdit = edit;
    }

    // Update weight labels and center of gravity above the table
    public final void updateWeightLabels() {
        ((TextView) fragmentView.findViewById(R.id.takeoffWeight))
            .setText(WeightPoint.formatWeight(totalWeight_kg, weightUnit, true));
        ((TextView) fragmentView.findViewById(R.id.zeroFuelWeight))
            .setText(WeightPoint.formatWeight(zeroFuelWeight_kg, weightUnit, true));
        ((TextView) fragmentView.findViewById(R.id.takeffCog))
            .setText(WeightPoint.formatFuel(totalCOG_m, armUnit, true));
        ((TextView) fragmentView.findViewById(R.id.zeroFuelCog))
            .setText(WeightPoint.formatFuel(zeroFuelCOG_m, armUnit, true));
    }
}
