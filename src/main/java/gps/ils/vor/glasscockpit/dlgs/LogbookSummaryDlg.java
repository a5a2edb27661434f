/*
 * Dialog that shows logbook totals from a LogbookSummary, giving flight durations and landing
 * counts overall, at night, under IFR, for gliders, single and multi engine, and multi crew,
 * together with the selected pilot's name. The PIC, co-pilot, instructor and dual rows are read
 * from per-category arrays, and the total, power and glider radio buttons choose which index of
 * those arrays is shown. The constructor only stores its arguments; onCreate reads them when the
 * dialog is first shown and fills every view.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.logbook.LogbookSummary;
import gps.ils.vor.glasscockpit.tools.Tools;

public class LogbookSummaryDlg extends Dialog implements View.OnClickListener {

    /**
     * Read in onCreate; when null, the dialog closes itself without filling any views.
     */
    private LogbookSummary summary;
    private String pilotName;
    private String pilotSurname;
    private boolean hideUi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_logbook_summary);

        // Closes and returns early, so no listeners are attached and
        // FillFilteredDurationAndLandings never indexes into a null summary.
        if(summary == null) {
            try {
                dismiss();
            }
            catch(Exception ex) {}
            return;
        }

        ((TextView)findViewById(R.id.durationTotal))
                .setText(Tools.FormatHourAndMinute(summary.durationTotal));
        ((TextView)findViewById(R.id.durationNight))
                .setText(Tools.FormatHourAndMinute(summary.durationNight));
        ((TextView)findViewById(R.id.durationIFR))
                .setText(Tools.FormatHourAndMinute(summary.durationIFR));
        ((TextView)findViewById(R.id.durationGlider))
                .setText(Tools.FormatHourAndMinute(summary.durationGlider));

        ((TextView)findViewById(R.id.landingsTotal))
                .setText(FormatLandings(summary.landingsTotal));
        ((TextView)findViewById(R.id.landingsNight))
                .setText(FormatLandings(summary.landingsNight));
        ((TextView)findViewById(R.id.landingsGlider))
                .setText(FormatLandings(summary.landingsGlider));

        ((TextView)findViewById(R.id.durationSE)).setText(Tools.FormatHourAndMinute(summary.durationSE));
        ((TextView)findViewById(R.id.durationME)).setText(Tools.FormatHourAndMinute(summary.durationME));

        ((TextView)findViewById(R.id.landingsSE)).setText(FormatLandings(summary.landingsSE));
        ((TextView)findViewById(R.id.landingsME)).setText(FormatLandings(summary.landingsME));

        ((TextView)findViewById(R.id.durationMultiCrew)).setText(Tools.FormatHourAndMinute(summary.durationMultiCrew));
        ((TextView)findViewById(R.id.landingsMultiCrew)).setText(FormatLandings(summary.landingsMultiCrew));


        TextView selectedPilot = ((TextView)findViewById(R.id.selectedPilot));
        // With no surname the label keeps its layout text and is tinted red; otherwise it is white
        // and shows the name, trimmed so an empty first name leaves no leading space.
        if(pilotSurname.isEmpty())
            selectedPilot.setTextColor(Color.rgb(255, 100, 100));
        else {
            selectedPilot.setTextColor(Color.WHITE);
            selectedPilot.setText((pilotName + " " + pilotSurname).trim());
        }

        // Index 0 matches the total radio button checked next, so the rows and the selection agree
        // on the first display.
        FillFilteredDurationAndLandings(0); // Total

        ((RadioButton)findViewById(R.id.totalRB)).setChecked(true);

        // Action listener
        ((RadioButton)findViewById(R.id.totalRB)).setOnClickListener(this);
        ((RadioButton)findViewById(R.id.powerRB)).setOnClickListener(this);
        ((RadioButton)findViewById(R.id.gliderRB)).setOnClickListener(this);

        ((Button)findViewById(R.id.cancelHeaderButton)).setOnClickListener(this);
    }

    /**
     * Only stores the values; every view is filled later in onCreate, which Dialog runs on the
     * first show.
     */
    public LogbookSummaryDlg(Context context, LogbookSummary summary, String pilotName, String pilotSurname, boolean hideUi) {
        super(context);

        this.summary = summary;
        this.pilotName = pilotName;
        this.pilotSurname = pilotSurname;
        this.hideUi = hideUi;
    }

    @Override
    public void onClick(View view)
    {
        // Each radio button re-fills the four per-role rows with its filter index: 0 total, 1
        // power, 2 glider.
        switch(view.getId()) {
            case R.id.totalRB:
                FillFilteredDurationAndLandings(0);
                break;

            case R.id.powerRB:
                FillFilteredDurationAndLandings(1); // Power
                break;

            case R.id.gliderRB:
                FillFilteredDurationAndLandings(2); // Glider
                break;

            case R.id.cancelHeaderButton:
                try {
                    dismiss();
                }
                catch(Exception ex) {}
                break;
        }
    }

    /**
     * A negative count is shown as "?", e.g. -1 gives "?" and 12 gives "12".
     */
    private String FormatLandings(long duration) {
        if(duration < 0)
            return "?";
        return String.format("%d", duration);
    }

    /**
     * filter indexes every per-role array in the summary, so it must lie within their length; the
     * callers here pass only 0, 1 or 2.
     */
    private void FillFilteredDurationAndLandings(int filter) {

        ((TextView)findViewById(R.id.durationPIC)).setText(Tools.FormatHourAndMinute(summary.durationPIC[filter]));
        ((TextView)findViewById(R.id.durationCoPilot)).setText(Tools.FormatHourAndMinute(summary.durationCoPilot[filter]));
        ((TextView)findViewById(R.id.durationInstructor)).setText(Tools.FormatHourAndMinute(summary.durationInstructor[filter]));
        ((TextView)findViewById(R.id.durationDual)).setText(Tools.FormatHourAndMinute(summary.durationDual[filter]));

        ((TextView)findViewById(R.id.landingsPIC)).setText(FormatLandings(summary.landingsPIC[filter]));
        ((TextView)findViewById(R.id.landingsCoPilot)).setText(FormatLandings(summary.landingsCoPilot[filter]));
        ((TextView)findViewById(R.id.landingsInstructor)).setText(FormatLandings(summary.landingsInstructor[filter]));
        ((TextView)findViewById(R.id.landingsDual)).setText(FormatLandings(summary.landingsDual[filter]));
    }

    /**
     * The focus-flag sequence matches IntroDlg, but this version hides the system UI through
     * FIFActivity.hideAndroidUi.
     */
    @Override
    public void show() {
        if(hideUi) {
            // Not focusable while showing, so the system UI does not reappear
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            // hide the Android system UI
            FIFActivity.hideAndroidUi(getWindow().getDecorView());
            // make the window focusable again
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
