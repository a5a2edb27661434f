/*
 * Shows the rules of one weather colour scheme as list rows. Each row gives the rule's name and
 * full name in its text colour, a ceiling range, a visibility range and the cloud covers the rule
 * uses. The rules come from WeatherCondColorScheme for the chosen scheme id and are reversed, so
 * each row reads its upper bounds from the row above it. onColorSchemeChanged reloads and reverses
 * the list, then asks the list view to redraw.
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

public class WeatherRuleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private int colorSchemeId = 0;
    private static final int ROW_RULE = 0;
    private ArrayList<Rule> ruleArr = new ArrayList<>();

    public WeatherRuleAdapter(Context context, int colorSchemeId){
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
     * Every row has the same type, matching the count of one in getViewTypeCount, so any recycled
     * view is a row_color_scheme layout that fillRuleRow can fill.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Writes UNL for 1000000 or more and GND for 0.1 or less. Any other value is passed through
     * NavigationEngine.convertAlt with 0 as its second argument.
     */
    private void fillAltitude(View view, int id, float alt){
        TextView textName = (TextView)view.findViewById(id);

        // values of 1000000 and above mean unlimited
        if (alt >= 1000000f)
            textName.setText(R.string.term_UNL);
        else
            if (alt <= 0.1f)
                textName.setText(R.string.term_GND);
            else {
                // Adding 0.5 before the int cast rounds a positive value to the nearest whole
                // number, so a converted 1234.6 shows as 1235 and 1234.4 as 1234.
                textName.setText("" + (int)(NavigationEngine.convertAlt(alt, 0) + 0.5f));
            }
    }

    private void fillVisibility(View view, int id, float vis){
        TextView textName = (TextView)view.findViewById(id);

        if (vis >= 1000000f)
            textName.setText(R.string.term_UNL);
        else
            textName.setText(String.format("%.2f", NavigationEngine.convertVisibility(vis, 1)));
    }

    private void setCloudType(View view, int id, boolean enabled){
        TextView textName = (TextView)view.findViewById(id);
        // Cloud covers the rule uses get the normal text colour, and the rest get the disabled
        // colour.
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

        fillAltitude(view, R.id.bottomValue, rule.minCeiling_ft);
        fillVisibility(view, R.id.visibilityFrom, rule.minVisibility_km);

        // the previous rule in the reversed list gives the upper bound
        if (position > 0) {
            // For example, row 2 shows its own minimums as lower bounds and row 1's minimums as
            // its upper bounds.
            Rule previousRule = ruleArr.get(position - 1);
            fillAltitude(view, R.id.topValue, previousRule.minCeiling_ft);
            fillVisibility(view, R.id.visibilityTo, previousRule.minVisibility_km);
        }
        else {
            // The first row has no rule above it, so both upper bounds get 1000000, which the fill
            // methods show as UNL.
            fillAltitude(view, R.id.topValue, 1000000f);
            fillVisibility(view, R.id.visibilityTo, 1000000f);
        }

        setCloudType(view, R.id.cloudsFew, rule.isFewUsed());
        setCloudType(view, R.id.cloudsSct, rule.isSctUsed());
        setCloudType(view, R.id.cloudsBkn, rule.isBknUsed());
        setCloudType(view, R.id.cloudsOvc, rule.isOvcUsed());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        synchronized (ruleArr) {

            if (convertView == null)
                view = inflater.inflate(R.layout.row_color_scheme, null);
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
     * Keeps the new id and a freshly reversed rule list; notifying afterwards makes the list view
     * call getView again for the visible rows.
     */
    public void onColorSchemeChanged(int colorSchemeId){
        this.colorSchemeId = colorSchemeId;
        ruleArr = WeatherCondColorScheme.getRulesArr(colorSchemeId);
        Collections.reverse(ruleArr);
        notifyDataChanged();
    }
}
