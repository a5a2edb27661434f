/*
 * Shows the rules of one weather colour scheme as compact list rows. Each row gives the name and
 * full name, the rule's own minimum ceiling and minimum visibility with their unit labels, and the
 * cloud covers the rule uses. Rules are read from WeatherCondColorScheme for the scheme id and
 * reversed before display, and each row uses only its own rule. onColorSchemeChanged swaps in the
 * reloaded, reversed list and triggers a redraw.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.metar_taf.Rule;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherCondColorScheme;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.util.ArrayList;
import java.util.Collections;

public class WeatherRuleAdapterMinimum extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private int colorSchemeId = 0;
    private static final int ROW_RULE = 0;
    private ArrayList<Rule> ruleArr = new ArrayList<>();

    public WeatherRuleAdapterMinimum(Context context, int colorSchemeId){
        this.context = context;
        this.colorSchemeId = colorSchemeId;
        ruleArr = WeatherCondColorScheme.getRulesArr(colorSchemeId);
        Collections.reverse(ruleArr);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    /**
     * There is one view type, matching getViewTypeCount, so convertView is always a
     * row_color_scheme_minimum layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Values of 1000000 or more show UNL and values of 0.1 or less show GND. Other values are
     * converted with convertAlt and rounded to the nearest whole number by adding 0.5 before
     * truncating, so a converted 299.5 becomes 300.
     */
    private void fillAltitude(View view, int id, float alt){
        TextView textName = (TextView)view.findViewById(id);

        // values of 1000000 and above mean unlimited
        if (alt >= 1000000f)
            textName.setText(R.string.term_UNL);
        else
        if (alt <= 0.1f)
            textName.setText(R.string.term_GND);
        else
            textName.setText("" + (int)(NavigationEngine.convertAlt(alt, 0) + 0.5f));
    }

    /**
     * Visibility has no unlimited case here: every value is converted and printed with two
     * decimals in the default locale.
     */
    private void fillVisibility(View view, int id, float vis){
        TextView textName = (TextView)view.findViewById(id);
        textName.setText(String.format("%.2f", NavigationEngine.convertVisibility(vis, 1)));
    }

    private void setCloudType(View view, int id, boolean enabled){
        TextView textName = (TextView)view.findViewById(id);
        if (enabled)
            textName.setTextColor(ContextCompat.getColor(context, R.color.textview_text_normal));
        else
            textName.setTextColor(ContextCompat.getColor(context, R.color.textview_text_disabled));
    }

    private void fillRuleRow(View view, int position){
        Rule rule = ruleArr.get(position);

        TextView nameView = view.findViewById(R.id.name);
        nameView.setText(rule.name);
        nameView.setTextColor(rule.getTextColor());

        TextView fullNameView = view.findViewById(R.id.fullName);
        fullNameView.setText(rule.fullName);
        fullNameView.setTextColor(rule.getTextColor());

        fillAltitude(view, R.id.minCeiling, rule.minCeiling_ft);
        fillVisibility(view, R.id.minVisibility, rule.minVisibility_km);

        // Unit labels are read from NavigationEngine each time a row is filled, so redrawn rows
        // show the current units.
        TextView unit = view.findViewById(R.id.minCeilingUnit);
        unit.setText(NavigationEngine.getAltUnitStr());

        unit = view.findViewById(R.id.minVisibilityUnit);
        unit.setText(NavigationEngine.getVisibilityUnitStr());

        // Used covers get the normal text colour, and unused ones get the disabled colour.
        setCloudType(view, R.id.cloudsFew, rule.isFewUsed());
        setCloudType(view, R.id.cloudsSct, rule.isSctUsed());
        setCloudType(view, R.id.cloudsBkn, rule.isBknUsed());
        setCloudType(view, R.id.cloudsOvc, rule.isOvcUsed());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // The row is inflated or reused, then filled, while holding the monitor of the current
        // list.
        synchronized (ruleArr) {

            if (convertView == null)
                view = inflater.inflate(R.layout.row_color_scheme_minimum, null);
            else
                view = convertView;

            fillRuleRow(view, position);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public void notifyDataChanged(){
        notifyDataSetChanged();
    }

    /**
     * Keeps the new id, replaces the list with the reversed rules of that scheme, then notifies so
     * the visible rows are filled again.
     */
    public void onColorSchemeChanged(int colorSchemeId){
        this.colorSchemeId = colorSchemeId;
        ruleArr = WeatherCondColorScheme.getRulesArr(colorSchemeId);
        Collections.reverse(ruleArr);
        notifyDataChanged();
    }
}
