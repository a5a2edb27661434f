/*
 * Holds the views of one weight and balance row for WeightItemAdapter and connects the row's
 * weight box to a WeightTextWatcher. The binding code is expected to set item and
 * weightChangePossible. The watcher reads both of them to decide whether typed text is written
 * into the item.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import androidx.recyclerview.widget.RecyclerView;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import aircraft.WeightItem;

import gps.ils.vor.glasscockpit.R;

// View holder of a weight and balance arm item row
public final class ArmItemViewHolder extends RecyclerView.ViewHolder
{
   TextView name;
   TextView arm;
   TextView armUnitView;
   TextView weightUnitView;
   TextView fuelWeight;
   TextView fuelWeightUnit;
   EditText weightEdit;
   ImageView isFuel;
   TableRow rowFuelWeight;
   WeightItem item;
   /**
    * While this is false, the watcher ignores changes to weightEdit, so text can be set in the box
    * without being written back into item.
    */
   boolean weightChangePossible = true;
   final WeightItemAdapter adapter;

   final ColorStateList defaultWeightEditColors;

   public ArmItemViewHolder(WeightItemAdapter armAdapter, View view)
   {
      super(view);
      this.adapter = armAdapter;
      name = (TextView) view.findViewById(R.id.name);
      arm = (TextView) view.findViewById(R.id.arm);
      armUnitView = (TextView) view.findViewById(R.id.armUnit);
      weightUnitView = (TextView) view.findViewById(R.id.weightUnit);
      fuelWeight = (TextView) view.findViewById(R.id.fuelWeight);
      fuelWeightUnit = (TextView) view.findViewById(R.id.fuelWeightUnit);
      weightEdit = (EditText) view.findViewById(R.id.weightEdit);
      isFuel = (ImageView) view.findViewById(R.id.isFuel);
      rowFuelWeight = (TableRow) view.findViewById(R.id.rowFuelWeight);

      // The box's colors are captured before any change, so the watcher can restore them after an
      // overweight value has shown in the attention color.
      defaultWeightEditColors = weightEdit.getTextColors();
      weightEdit.addTextChangedListener(new WeightTextWatcher(this, armAdapter));
   }

}
