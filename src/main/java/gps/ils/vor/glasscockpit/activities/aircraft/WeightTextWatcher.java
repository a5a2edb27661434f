/*
 * Turns what is typed into a weight and balance row's weight box into a kilogram weight on that
 * row's item. On each change it parses the text, converts it according to the item type, and shows
 * the result. It colors the box when the item is overweight. When the adapter's listener is set,
 * it has the W&B fragment recompute its totals, labels and graph. Only onTextChanged does any
 * work.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.text.Editable;
import android.text.TextWatcher;

import aircraft.WeightPoint;

import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public final class WeightTextWatcher implements TextWatcher
{
   final ArmItemViewHolder holder;
   final WeightItemAdapter armAdapter;

   public WeightTextWatcher(ArmItemViewHolder holder, WeightItemAdapter armAdapter)
   {
      this.holder = holder;
      this.armAdapter = armAdapter;
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after)
   {

   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count)
   {
      // Changes are skipped while the holder blocks them, and before any item has been bound.
      if (!holder.weightChangePossible || holder.item == null)
         return;   // Ignore the change

      String text = holder.weightEdit.getText().toString().trim();
      float floatWeight = AppUtils.parseFloatSafe(text);
      switch (holder.item.itemType) {
         // Item type 2 is converted through WeightItemAdapter.convertFuelWeight. Every other type
         // is converted from the adapter's weight unit with UnitConverter.convertWeight.
         case 2:
            holder.item.weight_kg = WeightItemAdapter.convertFuelWeight(holder.adapter, floatWeight);
            break;
         default:
            holder.item.weight_kg = UnitConverter.convertWeight(floatWeight, WeightItemAdapter.getWeightUnit(holder.adapter), 0);
      }

      // The stored kilogram value is formatted back into the adapter's weight unit for display.
      holder.fuelWeight.setText(WeightPoint.formatWeight(holder.item.weight_kg, WeightItemAdapter.getWeightUnit(holder.adapter), false));
      if (holder.item.isOverweight())
         holder.weightEdit.setTextColor(WeightItemAdapter.getAttentionColor(holder.adapter));
      else
         holder.weightEdit.setTextColor(holder.defaultWeightEditColors);
      // The totals, labels and graph are refreshed only when an WbFragmentWeightListener listener is set.
      if (WeightItemAdapter.getListener(holder.adapter) != null) {
         // Yes, notify dialog to update
         WbFragmentWeightListener listDialog = (WbFragmentWeightListener) WeightItemAdapter.getListener(holder.adapter);
         // Totals are recomputed first so that the labels and the graph drawn next reflect the new
         // weight.
         listDialog.fragment.computeTotals();
         listDialog.fragment.updateWeightLabels();
         listDialog.fragment.updateGraph();
      }
   }

   @Override
   public void afterTextChanged(Editable s)
   {

   }
}
