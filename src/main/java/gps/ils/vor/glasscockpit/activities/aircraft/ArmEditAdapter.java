/*
 * Backs the editable list of weight items. It works directly on the list it is given, so the
 * owning screen sees each add, move, removal or replacement without copying anything back. Each
 * bound row takes its units, engine type, fuel unit and highlight color from its adapter. The
 * touch helper is stored and read back here, so moves and removals reach the adapter through
 * moveItem and removeItem.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import aircraft.Aircraft;
import aircraft.WeightItem;
import aircraft.WeightPoint;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.util.ArrayList;
import java.util.Collections;

// List of weight items to setup weight and arm
public final class ArmEditAdapter extends RecyclerView.Adapter {

    private final Context context; // owning activity
    private final ArrayList<WeightItem> armItemList; // list of items to edit
    private final AircraftCallback clickListener; // click listener
    private final int attentionColor; // color for the maximum weight
    /**
     * Arm values are stored in metres (arm_m) and formatted in this unit only for display.
     */
    private final int armUnit; // unit for the entered arm
    private final int weightUnit; // unit for the entered weight
    private final int engineType; // engine type, for fuel conversion
    private final int fuelUnit; // unit for fuel amount
    /**
     * Stays null until setItemTouchHelper is called.
     */
    private ItemTouchHelper itemTouchHelper; // for moving items

    public ArmEditAdapter(ArmEdit context, // owning activity
                          ArrayList armItemList, // the list of items
                          int armUnit, // unit for arm entry
                          int weightUnit, // unit for weight entry
                          int engineType, // engine type, for fuel conversion
                          int fuelUnit, // unit for fuel amount
                          ArmEditListener clickListener) { // click listener
        // Keeps the caller's list reference rather than a copy, so every change made here is
        // visible to the activity that passed it in.
        this.context = context;
        this.armItemList = armItemList;
        this.armUnit = armUnit;
        this.weightUnit = weightUnit;
        this.engineType = engineType;
        this.fuelUnit = fuelUnit;
        this.clickListener = clickListener;

        // Get attention color - for the maximum weight
        attentionColor = context.getResources().getColor(R.color.textview_text_attention);
    }

    /**
     * Static accessors expose the private touch helper and listener to other classes in this
     * package.
     */
    public static ItemTouchHelper getItemTouchHelper(ArmEditAdapter adapter) { return adapter.itemTouchHelper; }

    public static AircraftCallback getClickListener(ArmEditAdapter adapter) { return adapter.clickListener; }

    // add another item to be edited
    public final void addItem(WeightItem item) {
        armItemList.add(item);
        // Notifies only the new last position, so existing rows are not rebound.
        notifyItemInserted(armItemList.size() - 1);
    }

    // get the weight item at the given position, null if out of bounds
    public final WeightItem getItem(int position) {
        // Returns null instead of throwing, so callers must check the result.
        return (position < 0 || position >= armItemList.size()) ? null : armItemList.get(position);
    }

    /**
     * Moves one item and shifts the items between the two positions by one, returning false
     * without notifying when either position is out of range.
     */
    public final boolean moveItem(int fromPosition, int toPosition) {
        if ((fromPosition >= 0) && (toPosition >= 0) &&
            (fromPosition < armItemList.size()) && (toPosition < armItemList.size())) {
            if (fromPosition < toPosition) {
                // Adjacent swaps carry the item forward; for example, moving from 1 to 3 swaps
                // (1,2) and then (2,3), so the old items at 2 and 3 end up at 1 and 2.
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(armItemList, i, i + 1);
                }
            } else {
                // Moving backward mirrors this; from 3 to 1 it swaps (3,2) and then (2,1).
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(armItemList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    public final void removeItem(int position) {
        // Out-of-range positions are ignored silently.
        if (position >= 0 && position < armItemList.size()) {
            armItemList.remove(position);
            // notify the adapter that an item is deleted
            notifyItemRemoved(position);
        }
    }

    public final void setItemTouchHelper(ItemTouchHelper itemTouchHelper){
        this.itemTouchHelper = itemTouchHelper;
    }

    public final void setItem(int pos, WeightItem item) {
        if (pos >= 0 && pos < armItemList.size()) {
            armItemList.set(pos, item);
            notifyItemChanged(pos);
        }
    }

    @Override
    public final int getItemCount() { return armItemList == null ? 0 : armItemList.size(); }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders are always ArmRowViewHolder because onCreateViewHolder builds them with this
        // adapter, so h.adapter is this instance.
        ArmRowViewHolder h = (ArmRowViewHolder) holder;

        // Get data from the item
        WeightItem item = armItemList.get(position);

        h.name.setText(item.name);
        h.arm.setText(WeightPoint.formatFuel(item.arm_m, h.adapter.armUnit, false));
        h.armUnitView.setText(NavigationState.getArmUnitLabel(h.adapter.armUnit));
        // This label is overwritten with the fuel unit name for fuel rows.
        h.weightUnitView.setText(NavigationState.getWeightUnitLabel(h.adapter.weightUnit));

        // Set item type icon
        switch (item.itemType) {
            case 0:
                h.isFuel.setImageResource(R.drawable.icon_aircrafts_white);
                h.rowWeight.setVisibility(View.VISIBLE);
                h.weight.setText(WeightPoint.formatWeight(item.weight_kg, h.adapter.weightUnit, false));
                // Rows are recycled, so the default colors must be restored here or a row could
                // keep the attention color from an earlier item.
                h.weight.setTextColor(h.defaultWeightColors);
                h.weightUnitView.setTextColor(h.defaultWeightColors);
                break;
            case 2:
                h.isFuel.setImageResource(R.drawable.icon_fuel_white);
                // When maxWeight_kg equals -1E06F, the weight part of the row is hidden.
                if (item.maxWeight_kg != -1E06F) {
                    h.rowWeight.setVisibility(View.VISIBLE);
                    // The maximum is shown as a whole-number fuel amount in the configured fuel
                    // unit rather than as a weight.
                    h.weight.setText(
                        String.format("%.0f", Aircraft.convertFuelAmount(
                            item.maxWeight_kg, h.adapter.engineType, 2, h.adapter.fuelUnit)));
                    h.weightUnitView.setText(Aircraft.fuelAmountUnitName(h.adapter.fuelUnit));
                    h.weight.setTextColor(h.adapter.attentionColor);
                    h.weightUnitView.setTextColor(h.adapter.attentionColor);
                } else {
                    h.rowWeight.setVisibility(View.GONE);
                }
                break;
            default:
                h.isFuel.setImageResource(R.drawable.icon_weight_white);
                if (item.maxWeight_kg != -1E06F) {
                    h.rowWeight.setVisibility(View.VISIBLE);
                    // For other item types, the maximum weight is shown in the weight unit and in
                    // the attention color.
                    h.weight.setText(WeightPoint.formatWeight(item.maxWeight_kg, h.adapter.weightUnit, false));
                    h.weight.setTextColor(h.adapter.attentionColor);
                    h.weightUnitView.setTextColor(h.adapter.attentionColor);
                } else {
                    h.rowWeight.setVisibility(View.GONE);
                }
                break;
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ListUtils.inflate(parent, R.layout.row_arm_item_edit, parent, false);
        // Passing this lets the holder reach the units and colors during binding.
        return new ArmRowViewHolder(this, view);
    }
}
