/*
 * Shows logbook totals for a pilot in a dialog. onCreate fills the fixed totals (total, night,
 * IFR, glider, single and multi engine, multi-crew) and the pilot name, then shows the
 * category-specific rows for index 0. Three radio buttons then pick which index of the
 * per-category arrays in the FlightTotals fills the PIC, co-pilot, instructor and dual rows. A
 * null summary closes the dialog at once.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import aircraft.FlightTotals;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class LogbookSummaryDialog extends Dialog implements View.OnClickListener {

    private String pilotSurname;
    private String pilotName;
    private boolean hideUi;
    private FlightTotals summary;

    public LogbookSummaryDialog(Context context, FlightTotals summary, String pilotName, String pilotSurname,
                                boolean hideUi) {
        super(context);
        this.summary = summary;
        this.pilotName = pilotName;
        this.pilotSurname = pilotSurname;
        this.hideUi = hideUi;
    }

    /**
     * Negative counts are shown as "?", so -1 gives "?" and 12 gives "12".
     */
    public static String formatCount(long v) {
        if (v < 0) {
            return "?";
        } else {
            return String.format("%d", v);
        }
    }

    /**
     * n indexes each per-category array: 0 for the total button, 1 for power and 2 for glider.
     * Each array must therefore hold at least three entries.
     */
    public void showTotalsFor(int n) {
        TextView tv = findViewById(R.id.durationPIC);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationPIC[n]));
        tv = findViewById(R.id.durationCoPilot);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationCoPilot[n]));
        tv = findViewById(R.id.durationInstructor);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationInstructor[n]));
        tv = findViewById(R.id.durationDual);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationDual[n]));
        tv = findViewById(R.id.landingsPIC);
        tv.setText(formatCount(summary.landingsPIC[n]));
        tv = findViewById(R.id.landingsCoPilot);
        tv.setText(formatCount(summary.landingsCoPilot[n]));
        tv = findViewById(R.id.landingsInstructor);
        tv.setText(formatCount(summary.landingsInstructor[n]));
        tv = findViewById(R.id.landingsDual);
        tv.setText(formatCount(summary.landingsDual[n]));
    }

    public void onClick(View v) {
        // Clicks from the close button dismiss the dialog; clicks from the radio buttons refill
        // the category rows. Any other view is ignored.
        switch (v.getId()) {
            case R.id.cancelHeaderButton:
                try {
                    dismiss();
                } catch (Exception e) {
                }
                break;
            case R.id.powerRB:
                showTotalsFor(1);
                break;
            case R.id.totalRB:
                showTotalsFor(0);
                break;
            case R.id.gliderRB:
                showTotalsFor(2);
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_logbook_summary);

        // With no summary, the dialog dismisses itself after the layout is set and returns early.
        // No views are filled and no listeners are attached.
        if (summary == null) {
            try {
                dismiss();
            } catch (Exception e) {
            }
            return;
        }

        TextView tv = findViewById(R.id.durationTotal);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationTotal));
        tv = findViewById(R.id.durationNight);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationNight));
        tv = findViewById(R.id.durationIFR);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationIFR));
        tv = findViewById(R.id.durationGlider);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationGlider));

        tv = findViewById(R.id.landingsTotal);
        tv.setText(formatCount(summary.landingsTotal));
        tv = findViewById(R.id.landingsNight);
        tv.setText(formatCount(summary.landingsNight));
        tv = findViewById(R.id.landingsGlider);
        tv.setText(formatCount(summary.landingsGlider));

        tv = findViewById(R.id.durationSE);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationSE));
        tv = findViewById(R.id.durationME);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationME));

        tv = findViewById(R.id.landingsSE);
        tv.setText(formatCount(summary.landingsSE));
        tv = findViewById(R.id.landingsME);
        tv.setText(formatCount(summary.landingsME));

        tv = findViewById(R.id.durationMultiCrew);
        tv.setText(AppUtils.formatElapsedMinutes(summary.durationMultiCrew));
        tv = findViewById(R.id.landingsMultiCrew);
        tv.setText(formatCount(summary.landingsMultiCrew));

        tv = findViewById(R.id.selectedPilot);
        // pilotSurname must not be null. An empty surname turns the label red and keeps the
        // layout's own text. Otherwise the label turns white and shows first name and surname, and
        // trim removes the leading space when the first name is empty.
        if (pilotSurname.isEmpty()) {
            tv.setTextColor(Color.rgb(0xff, 0x64, 0x64));
        } else {
            tv.setTextColor(Color.WHITE);
            tv.setText((pilotName + " " + pilotSurname).trim());
        }

        // The initial rows use index 0, so the total radio button is checked to match.
        showTotalsFor(0);

        RadioButton rb = findViewById(R.id.totalRB);
        rb.setChecked(true);
        rb.setOnClickListener(this);
        rb = findViewById(R.id.powerRB);
        rb.setOnClickListener(this);
        rb = findViewById(R.id.gliderRB);
        rb.setOnClickListener(this);
        findViewById(R.id.cancelHeaderButton).setOnClickListener(this);
    }

    /**
     * When UI hiding is on, the window is shown without focus, the system bars are hidden, and
     * then the window is made focusable again.
     */
    public void show() {
        if (hideUi) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }
}
