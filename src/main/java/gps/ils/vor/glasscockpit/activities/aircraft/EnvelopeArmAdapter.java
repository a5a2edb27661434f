/*
 * Lists the points of a weight and balance envelope for the envelope editor. Each row shows a
 * point's arm and weight in the editor's units, plus a delete control. The backing list is the
 * editor's own envelope point list, so this adapter and the editor share the same points.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import aircraft.WeightPoint;

import gps.ils.vor.glasscockpit.R;

// CG envelope points adapter
public final class EnvelopeArmAdapter extends ArrayAdapter<WeightPoint>
{
   final EnvelopeEdit owner;

   public EnvelopeArmAdapter(EnvelopeEdit owner, EnvelopeEdit context)
   {
      super(context, R.layout.row_custom_menu, EnvelopeEdit.getEnvelopePoints(owner));
      this.owner = owner;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      View row = convertView;

      // A recycled row is reused as it is; only a missing row is inflated.
      if (row == null) {
         LayoutInflater inflater = owner.getLayoutInflater();
         row = inflater.inflate(R.layout.row_envelope_point, parent, false);
      }

      WeightPoint item = (WeightPoint) EnvelopeEdit.getEnvelopePoints(owner).get(position);

      TextView view = (TextView) row.findViewById(R.id.arm);
      view.setText(WeightPoint.formatFuel(item.arm_m, EnvelopeEdit.getArmUnit(owner), true));

      view = (TextView) row.findViewById(R.id.weight);
      view.setText(WeightPoint.formatWeight(item.weight_kg, EnvelopeEdit.getWeightUnit(owner), true));

      View deleteView = row.findViewById(R.id.delete);
      // The position tag and the listener are set again on every bind, because a recycled row may
      // now show a different point.
      deleteView.setTag(position);
      deleteView.setOnClickListener(new ItemTagClickListener(this));

      return row;
   }
}
