/*
 * Category header for preference screens that lets long titles and summaries wrap instead of being
 * cut to one line. On every bind it restyles whichever title and summary views the row layout
 * provides. The title gets up to two bold lines and the summary up to ten lines, both in the
 * category color.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import gps.ils.vor.glasscockpit.R;

public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // Each view is checked for null because a category row layout need not contain it; a
        // missing view is skipped.
        if (titleView != null) {
            // setSingleLine(false) resets the line limit, so setMaxLines has to come after it for
            // the cap to hold.
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            titleView.setTextColor(getContext().getResources().getColor(R.color.prefsCategoryTitle));
            titleView.setTypeface(null, Typeface.BOLD);
        }
        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        if (summaryView != null) {
            summaryView.setSingleLine(false);
            summaryView.setMaxLines(10);
            summaryView.setTextColor(getContext().getResources().getColor(R.color.prefsCategoryTitle));
        }
    }
}
