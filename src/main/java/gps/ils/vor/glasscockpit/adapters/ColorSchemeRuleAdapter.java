/*
 * ListView adapter that shows the weather flight-category rules of one colour scheme, one row per
 * rule. The constructor and setColorScheme build the rules the same way:
 * WeatherColorRules.applyScheme fills a new list, and the list is then reversed. getView reuses
 * the recycled row when there is one and calls bindView, which writes name, limits, units and
 * cloud-cell colours. There is only one view type.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.metar_taf.FlightCategory;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherColorRules;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.ArrayList;
import java.util.Collections;

public final class ColorSchemeRuleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FlightCategory> ruleArr = new ArrayList();
    private static final int ROW_RULE = 0;
    private int colorSchemeId = 0;


    public ColorSchemeRuleAdapter(Context context, int colorSchemeId) {
        this.context = context;
        this.colorSchemeId = colorSchemeId;
        ruleArr = new ArrayList();
        WeatherColorRules.applyScheme(ruleArr, colorSchemeId);
        // After reversal, row 0 shows the last rule that applyScheme added.
        Collections.reverse(ruleArr);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Fill row with values of the rule
     */
    public void bindView(View row, int position) {
        FlightCategory rule = ruleArr.get(position);

        // Short name
        TextView nameCtrl = row.findViewById(R.id.name);
        nameCtrl.setText(rule.name);
        nameCtrl.setTextColor(rule.getColor());

        // Full name
        nameCtrl = row.findViewById(R.id.fullName);
        nameCtrl.setText(rule.fullName);
        nameCtrl.setTextColor(rule.getColor());

        // Minimum ceiling
        float minCeiling_ft = rule.minCeiling_ft;
        nameCtrl = row.findViewById(R.id.minCeiling);
        // A ceiling of 1,000,000 ft or more shows UNL, and 0.1 ft or less shows GND. Any other
        // value is converted to the current unit and rounded to the nearest whole number by adding
        // 0.5 and truncating, so a converted 304.8 becomes 305.
        if (minCeiling_ft >= 1.0E6f)
            nameCtrl.setText(R.string.term_UNL);
        else if (minCeiling_ft <= 0.1f)
            nameCtrl.setText(R.string.term_GND);
        else {
            float altValue = UnitConverter.convertAltitudeToCurrentUnit(minCeiling_ft, 0);
            nameCtrl.setText("" + (int)(altValue + 0.5f));
        }

        // Minimum visibility
        float minVisibility_km = rule.minVisibility_km;
        nameCtrl = row.findViewById(R.id.minVisibility);
        // String.format uses the default locale, so a visibility of 5 shows as "5.00" or "5,00"
        // depending on the device.
        nameCtrl.setText(String.format("%.2f", UnitConverter.convertVisibility(minVisibility_km)));

        // Altitude and visibility units
        nameCtrl = row.findViewById(R.id.minCeilingUnit);
        nameCtrl.setText(UnitConverter.getCurrentAltUnitLabel());
        nameCtrl = row.findViewById(R.id.minVisibilityUnit);
        nameCtrl.setText(UnitConverter.getVisibilityUnitLabel());

        // Cloud types
        setCloudTextColor(row, R.id.cloudsFew, rule.hasCloudType("FEW"));
        setCloudTextColor(row, R.id.cloudsSct, rule.hasCloudType("SCT"));
        setCloudTextColor(row, R.id.cloudsBkn, rule.hasCloudType("BKN"));
        setCloudTextColor(row, R.id.cloudsOvc, rule.hasCloudType("OVC"));
    }


    /**
     * Change colour scheme
     */
    public void setColorScheme(int id) {
        colorSchemeId = id;
        // Rebuilds the list with the same steps as the constructor so the row order stays
        // reversed. notifyDataSetChanged then redraws every row.
        ruleArr = new ArrayList();
        WeatherColorRules.applyScheme(ruleArr, colorSchemeId);
        Collections.reverse(ruleArr);
        notifyDataSetChanged();
    }


    /**
     * Set text colour of cloud type cells
     * @param row View
     * @param cellId Id of the text view
     * @param enabled True when the text should have the normal colour
     */
    public void setCloudTextColor(View row, int cellId, boolean enabled) {
        TextView nameCtrl = row.findViewById(cellId);
        if (enabled)
            nameCtrl.setTextColor(context.getColor(R.color.textview_text_normal));
        else
            nameCtrl.setTextColor(context.getColor(R.color.textview_text_disabled));
    }


    @Override
    public int getCount() {
        return ruleArr.size();
    }

    @Override
    public Object getItem(int position) {
        return ruleArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a rule across scheme changes.
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // thread-safe
        synchronized (ruleArr) {
            // row inflation
            if (convertView == null) {
                row = inflater.inflate(R.layout.row_color_scheme_minimum, null);
            } else {
                row = convertView;
            }

            bindView(row, position);
        }
        return row;
    }

    @Override
    public int getViewTypeCount() {
        // With one view type, any recycled convertView already has the rule row layout that
        // bindView expects.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return ROW_RULE;
    }
}
