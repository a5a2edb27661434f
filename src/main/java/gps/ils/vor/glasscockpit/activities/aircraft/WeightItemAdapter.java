/*
 * Fills a RecyclerView with weight items. onCreateViewHolder inflates one row layout into an
 * ArmItemViewHolder, and onBindViewHolder writes an item's name, arm and weight into it in the
 * adapter's current units. Fuel items are shown as an amount in the fuel unit, converted from
 * weight_kg through the aircraft's engine type when an aircraft is set, with the weight repeated
 * in an extra row. The edit watcher is kept quiet during binding through weightChangePossible. The
 * static accessors let holder code read the listener, weight unit, attention colour and the
 * reverse fuel conversion.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aircraft.Aircraft;
import aircraft.WeightItem;
import aircraft.WeightPoint;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.tools.ViewHelper;

// Adapter for weight and balance arm items
public final class WeightItemAdapter extends RecyclerView.Adapter
{
	/**
	 * Used only in the constructor here, to resolve the attention colour.
	 */
	private final Context context;
	/**
	 * The caller's list itself, not a copy. Changes the caller makes appear only once RecyclerView
	 * is notified of them.
	 */
	private final ArrayList<WeightItem> armItemList;
	/**
	 * Not called inside the adapter; code outside reaches it through getListener.
	 */
	private final EnvelopeWeightListener listener;
	/**
	 * Resolved once in the constructor and applied to every row whose item reports overweight.
	 */
	private final int attentionColor;
	/**
	 * May be null, in which case the fuel conversions pass amounts through unchanged.
	 */
	private Aircraft aircraftItem = null;

	/**
	 * These units can be changed later through setUnits. Rows keep their old text until they are
	 * bound again.
	 */
	private int armUnit;
	private int weightUnit;
	private int fuelUnit;

   /**
    * Stores the list and units as given without checking them; a null list is handled by
    * getItemCount returning zero.
    */
   public WeightItemAdapter(Context context, ArrayList<WeightItem> list, Aircraft aircraftItem, int armUnit, int weightUnit, int fuelUnit, EnvelopeWeightListener listener)
	{
		this.context = context;
		this.armItemList = list;
		this.aircraftItem = aircraftItem;
		this.armUnit = armUnit;
		this.weightUnit = weightUnit;
      this.fuelUnit = fuelUnit;
		this.listener = listener;
		this.attentionColor = context.getResources().getColor(R.color.textview_text_attention);
	}

	/**
	 * Static accessors over private fields, for code that holds only the adapter reference.
	 */
	public static EnvelopeWeightListener getListener(WeightItemAdapter adapter)
	{
		return adapter.listener;
	}

	public static int getWeightUnit(WeightItemAdapter adapter)
	{
		return adapter.weightUnit;
	}

	// Converts fuel amount in the fuel unit to kg
	public static float convertFuelWeight(WeightItemAdapter adapter, float amount)
	{
		Aircraft aircraftItem = adapter.aircraftItem;
		// With no aircraft there is no engine type to convert by, so the amount comes back as
		// given; binding makes the same choice.
		if (aircraftItem == null)
			return amount;
		// Converts from fuelUnit to unit 2. The binding code converts the other way, from 2 to
		// fuelUnit, to show the value.
		return Aircraft.convertFuelAmount(amount, aircraftItem.engineType, adapter.fuelUnit, 2);
	}

	public static int getAttentionColor(WeightItemAdapter adapter)
	{
		return adapter.attentionColor;
	}

	/**
	 * This does not refresh the list, so the caller must trigger rebinding for the new units to
	 * show.
	 */
	public void setUnits(int armUnit, int weightUnit, int fuelUnit)
	{
		this.armUnit = armUnit;
		this.weightUnit = weightUnit;
		this.fuelUnit = fuelUnit;
	}

	// Item count
	@Override
	public int getItemCount()
	{
		// A null list counts as empty.
		if (armItemList == null)
			return 0;
		return armItemList.size();
	}

	// Called when constructing of each window of given type (row)
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent/*RecyclerView*/, int viewType)
	{
      // viewType is ignored, so every row uses the same layout.
      View view = ViewHelper.inflate(parent, R.layout.row_arm_item_new, parent, false);

		// The holder keeps this adapter, which binding later reads back through holderItem.adapter
		// for the units.
		return new ArmItemViewHolder(this, view);
	}

	// Fills given row with the item data
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Bind the data
		ArmItemViewHolder holderItem = (ArmItemViewHolder) holder;
		// The item is set before the weight text, because the watcher reads holder.item.
		holderItem.item = armItemList.get(position);
		// Every field is rewritten on each bind, so a recycled holder keeps nothing from the item
		// it showed before.
		holderItem.name.setText(holderItem.item.name);
		holderItem.arm.setText(WeightPoint.formatFuel(holderItem.item.arm_m, holderItem.adapter.armUnit, false));
		holderItem.armUnitView.setText(UnitConverter.getArmUnitLabel(holderItem.adapter.armUnit));

		// Ignore text changes while filling the row
		holderItem.weightChangePossible = false;
		
		// For example, a fuel item with weight_kg 72 and an aircraft set shows
		// convertFuelAmount(72, engineType, 2, fuelUnit), formatted with %.0f as a whole number.
		// With no aircraft it shows 72.
		if (holderItem.item.itemType == WeightItem.FUEL) {
			// The value -1E06F stands for an unset fuel amount and is shown as an empty field.
			if (holderItem.item.weight_kg == -1E06F)
				holderItem.weightEdit.setText("");
			else
            holderItem.weightEdit.setText(String.format("%.0f", 
               holderItem.adapter.aircraftItem != null
                  ? Aircraft.convertFuelAmount(holderItem.item.weight_kg, holderItem.adapter.aircraftItem.engineType, 2, holderItem.adapter.fuelUnit)
                  : holderItem.item.weight_kg));
		}
      else
			holderItem.weightEdit.setText(WeightPoint.formatWeight(holderItem.item.weight_kg, holderItem.adapter.weightUnit, false));

		// Enable text changes
		holderItem.weightChangePossible = true;

		// Type 2 is fuel: the field is editable, the unit is the fuel unit, and the kg weight
		// appears in an extra row. Type 0 is read-only. All other types are editable weights.
		switch (holderItem.item.itemType) {
			case 2:
            holderItem.isFuel.setImageResource(R.drawable.icon_fuel_white);
            holderItem.weightEdit.setEnabled(true);
            // The edit field carries the fuel amount unit here, while the extra row pairs the same
            // item's weight with the weight unit.
            holderItem.weightUnitView.setText(Aircraft.fuelAmountUnitName(holderItem.adapter.fuelUnit));
            // Show fuel weight additional row
            holderItem.rowFuelWeight.setVisibility(View.VISIBLE);
            holderItem.fuelWeightUnit.setText(UnitConverter.getWeightUnitLabel(holderItem.adapter.weightUnit));
            holderItem.fuelWeight.setText(WeightPoint.formatWeight(holderItem.item.weight_kg, holderItem.adapter.weightUnit, false));
            break;
			case 0:
				holderItem.isFuel.setImageResource(R.drawable.icon_aircrafts_white);
				// This row's weight cannot be typed in, though it is still formatted and coloured
				// like the others.
				holderItem.weightEdit.setEnabled(false);
				holderItem.weightUnitView.setText(UnitConverter.getWeightUnitLabel(holderItem.adapter.weightUnit));
				// Hide fuel weight additional row
				holderItem.rowFuelWeight.setVisibility(View.GONE);
				break;
         default:
				holderItem.isFuel.setImageResource(R.drawable.icon_weight_white);
				holderItem.weightEdit.setEnabled(true);
				holderItem.weightUnitView.setText(UnitConverter.getWeightUnitLabel(holderItem.adapter.weightUnit));
				// Hide fuel weight additional row
				holderItem.rowFuelWeight.setVisibility(View.GONE);
		}

		// Set color of text
		if (holderItem.item.isOverweight())
			holderItem.weightEdit.setTextColor(getAttentionColor(holderItem.adapter));
		else
			holderItem.weightEdit.setTextColor(holderItem.defaultWeightEditColors);
	}

}
