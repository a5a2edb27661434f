/*
 * Refreshes the METAR screen's colour-scheme caption and its rule views from the activity's
 * current scheme. ColorSchemeListener posts it with runOnUiThread because it writes to views.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.view.Window;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

public final class ColorSchemeInfoUpdater implements Runnable {
    final MetarActivity activity;

    public ColorSchemeInfoUpdater(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final void run() {
        try {
            // The caption is the dialog title string, then ": ", then the scheme's display name.
            String info = activity.getString(R.string.ColorSchemeDlg_Title) + ": " + MetarActivity.getColorScheme(activity).getSchemeName(activity);
            TextView textView = (TextView) activity.findViewById(R.id.colorSchemeInfo);
            textView.setText(info);
            Window window = activity.getWindow();
            MetarActivity.setupColorRuleViews(window.getDecorView(), MetarActivity.getColorScheme(activity));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
