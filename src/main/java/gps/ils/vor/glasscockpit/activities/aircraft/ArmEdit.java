/*
 * Edits the list of weight-and-balance arm items of one aircraft in a swipeable RecyclerView.
 * Weight, arm and fuel units, engine type and the current items arrive as intent extras, the items
 * as a JSON array; ArmItemDlg dialogs add a new item or edit an existing one. returnArmItems sends
 * the list back as JSON under AircraftEditFragWb.armItemArr with RESULT_OK, while the cancel
 * button finishes without setting a result.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aircraft.WeightAndBalance;
import aircraft.WeightItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ArmItemDlg;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.ArrayList;

public class ArmEdit extends Activity {
    private boolean hideUi = false;

    /**
     * Unit and engine codes read from the intent; they are only passed on to the adapter and the
     * dialogs.
     */
    private int weightUnit = 0;
    private int armUnit = 0;
    private int engineType = 0;
    private int fuelUnit = 0;

    private ArmEditAdapter adapter = null;
    /**
     * Replaced in onCreate by the list built from the intent, the same instance that is handed to
     * the adapter.
     */
    private ArrayList<WeightItem> armItemList = new ArrayList<WeightItem>();

    public static ArmEditAdapter getAdapter(ArmEdit m) {
        return m.adapter;
    }

    public static void showArmItemDialog(ArmEdit m, int id)
    {
        // An id with no matching item opens no dialog.
        WeightItem armItem = m.adapter.getItem(id);
        if (armItem == null)
            return;
        // The existing item is passed for editing, and the position listener is given the id of
        // the row it came from.
        new ArmItemDlg(m, m.hideUi, m.armUnit, m.weightUnit, m.engineType, m.fuelUnit, armItem, new ArmEditPositionListener(m, id)).show();
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(ActivityHelper.applyLocale(context));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideUi = ActivityHelper.setupActivity(
                getClass().getName(), this, R.layout.activity_arm_edit, R.id.mainLayout,
                true);

        // params
        Intent intent = getIntent();
        weightUnit = intent.getExtras().getInt("AircraftEditFragWb.weightUnit");
        armUnit = intent.getExtras().getInt("AircraftEditFragWb.armUnit");
        engineType = intent.getExtras().getInt("AircraftEditFragWb.engineType");
        fuelUnit = intent.getExtras().getInt("AircraftEditFragWb.fuelUnit");
        // Invalid JSON is caught, and like a null result it leaves itemArr null, which gives an
        // empty list below.
        String itemListStr = intent.getExtras().getString("AircraftEditFragWb.armItemArr");
        // Convert to array
        WeightItem[] itemArr = null;
        try
        {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            itemArr = gson.fromJson(itemListStr, WeightItem[].class);
        } catch (Exception e)
        {
        }
        // Convert to list
        ArrayList itemList = new ArrayList<WeightItem>();
        if (itemArr != null)
            for (int i = 0; i < itemArr.length; i++)
                itemList.add(itemArr[i]);
        armItemList = itemList;

        adapter = new ArmEditAdapter(this, itemList, armUnit, weightUnit, engineType, fuelUnit, new ArmEditListener(this));

        // List of items
        RecyclerView rvList = (RecyclerView)findViewById(R.id.list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);

        // Divider
        androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(rvList.getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(
                getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
        rvList.addItemDecoration(dividerItemDecoration);

        // Item swipe
        ArmEditSwipeCallback swipeHandler = new ArmEditSwipeCallback(this);
        androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(swipeHandler);
        // Swipes on rows are handled by ArmEditSwipeCallback once the helper is attached; the
        // adapter also keeps a reference to the helper.
        itemTouchHelper.attachToRecyclerView(rvList);
        adapter.setItemTouchHelper(itemTouchHelper);

        // listener for actions
        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.titleBar);
        titleBarView.setListener(new ArmEditActionListener(this));
    }

    public void onAddPointPressed(View v) {
        // Unlike showArmItemDialog, the dialog is opened with no item, and its result goes to
        // ArmSelectionListener.
        ArmItemDlg dlg = new ArmItemDlg(this, hideUi, armUnit, weightUnit, engineType, fuelUnit, null, new ArmSelectionListener(this));
        dlg.show();
    }

    public void onCancelPressed(View v) {
        hideKeyboard();
        finish();
    }

    public final void returnArmItems() {
        Intent intent = new Intent();
        // fill params
        ArrayList<WeightItem> itemList = armItemList;
        int count = itemList.size();
        // An empty list is returned as an empty string rather than JSON; two items, for example,
        // give the JSON text of a two-element array.
        WeightItem[] itemArr = (count == 0 ? null : new WeightItem[count]);
        for (int i = 0; i < count; i++)
            itemArr[i] = (WeightItem) itemList.get(i);
        if (itemArr == null)
            intent.putExtra("AircraftEditFragWb.armItemArr", "");
        else
            intent.putExtra("AircraftEditFragWb.armItemArr", WeightAndBalance.armItemsToJson(itemArr));
        setResult(RESULT_OK, intent);
        hideKeyboard();
        finish();
    }

    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null; the resulting exception is ignored so the caller
            // can still finish.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

}
