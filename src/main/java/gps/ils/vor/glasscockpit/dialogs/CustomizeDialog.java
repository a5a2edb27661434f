/*
 * Lets the user choose which groups of display defaults to reset, then hands the ticked groups to
 * a DefaultValuesApplier. onCreate inflates the layout and wires the OK and cancel buttons in both
 * the title and the footer. It also pre-ticks the boxes of the header that opened the dialog,
 * colours that header and schedules a scroll to it. OK builds a MapOptions from the thirteen
 * checkboxes and calls apply before dismissing, while cancel and back only dismiss. The select-all
 * box copies its own state onto every group box.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.customize.DefaultValuesApplier;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class CustomizeDialog extends Dialog implements View.OnClickListener {

    /**
     * When true, show() keeps the system bars hidden while the window appears.
     */
    private boolean hideUI;
    /**
     * View id of the section header that opened the dialog; 0 skips both the colouring and the
     * scroll.
     */
    private int highlightHeaderId;
    /**
     * Stored under the interface type but cast back to DefaultValuesApplier in applySelection, so
     * that cast relies on the constructor's parameter type.
     */
    private CustomizeDefaultsListener listener;

    public CustomizeDialog(ScreenCustomizePager owner, boolean hideUI, int headerId, DefaultValuesApplier listener) {
        super(owner);

        this.hideUI = hideUI;
        this.highlightHeaderId = headerId;
        this.listener = listener;
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(18, this));
    }

    public final void applySelection() {
        // Each flag mirrors one checkbox, but two ids differ from their flag names: mapObjects
        // reads databaseObjects and linesAll reads linesAllSettings.
        MapOptions opt = new MapOptions(this);
        opt.valueWindows = ((CheckBox) findViewById(R.id.valueWindows)).isChecked();
        opt.designAndSizes = ((CheckBox) findViewById(R.id.designAndSizes)).isChecked();
        opt.colorPalette = ((CheckBox) findViewById(R.id.colorPalette)).isChecked();
        opt.objectsSizes = ((CheckBox) findViewById(R.id.objectsSizes)).isChecked();
        opt.mapObjects = ((CheckBox) findViewById(R.id.databaseObjects)).isChecked();
        opt.airspaceFilter = ((CheckBox) findViewById(R.id.airspaceFilter)).isChecked();
        opt.airspaceDesign = ((CheckBox) findViewById(R.id.airspaceDesign)).isChecked();
        opt.airspaceVisibility = ((CheckBox) findViewById(R.id.airspaceVisibility)).isChecked();
        opt.linesAll = ((CheckBox) findViewById(R.id.linesAllSettings)).isChecked();
        opt.terrain = ((CheckBox) findViewById(R.id.defaultTerrain)).isChecked();
        opt.verticalProfile = ((CheckBox) findViewById(R.id.defaultVerticalProfile)).isChecked();
        opt.autozoom = ((CheckBox) findViewById(R.id.defaultAutozoom)).isChecked();
        opt.windForecast = ((CheckBox) findViewById(R.id.defaultWindForecast)).isChecked();

        ((DefaultValuesApplier) listener).apply(opt);
        // Any exception while closing is swallowed, and by then the options have already been
        // applied.
        try { dismiss(); } catch (Exception e) { }
    }

    /**
     * Every id must exist in the inflated layout; otherwise findViewById returns null and
     * setChecked throws.
     */
    public final void checkBoxes(int... ids) {
        for (int id : ids) {
            CheckBox cb = (CheckBox) findViewById(id);
            cb.setChecked(true);
        }
    }

    @Override
    public final void onBackPressed() {
        try { dismiss(); } catch (Exception e) { }
    }

    @Override
    public final void onClick(View v) {
        // OK in the title or footer applies, cancel in either dismisses, and all other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.okTitleButton:
            case R.id.okButton:
                applySelection();
                return;
            case R.id.selectAll:
                // A CheckBox has already toggled by the time onClick fires, so its new state is
                // pushed to every group box; ticking it checks all thirteen.
                boolean newState = ((CheckBox) findViewById(R.id.selectAll)).isChecked();
                for (int id : GROUP_CHECKBOX_IDS) {
                    CheckBox cb = (CheckBox) findViewById(id);
                    cb.setChecked(newState);
                }
                return;
            case R.id.cancelTitleButton:
            case R.id.cancelButton:
                try { dismiss(); } catch (Exception e) { }
                return;
        }
    }

    /**
     * These are the same thirteen boxes read in applySelection, so the two must stay in step when
     * a group is added.
     */
    private static final int[] GROUP_CHECKBOX_IDS = new int[] {
            R.id.valueWindows, R.id.designAndSizes, R.id.colorPalette,
            R.id.objectsSizes, R.id.databaseObjects,
            R.id.airspaceFilter, R.id.airspaceDesign, R.id.airspaceVisibility,
            R.id.linesAllSettings,
            R.id.defaultTerrain, R.id.defaultVerticalProfile,
            R.id.defaultAutozoom,
            R.id.defaultWindForecast
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call precedes
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_screen_customize_default_terrain);

        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);

        findViewById(R.id.okTitleButton).setOnClickListener(this);
        findViewById(R.id.cancelTitleButton).setOnClickListener(this);

        // Pre-ticks only the boxes of the section that opened the dialog; for example, the
        // airspaces header ticks filter, design and visibility.
        if (highlightHeaderId == R.id.sectionHeaderValues)
            checkBoxes(R.id.valueWindows, R.id.designAndSizes, R.id.colorPalette);
        else if (highlightHeaderId == R.id.sectionHeaderObjects)
            checkBoxes(R.id.objectsSizes, R.id.databaseObjects);
        else if (highlightHeaderId == R.id.sectionHeaderAutozoom)
            checkBoxes(R.id.defaultAutozoom);
        else if (highlightHeaderId == R.id.sectionHeaderAirspaces)
            checkBoxes(R.id.airspaceFilter, R.id.airspaceDesign, R.id.airspaceVisibility);
        else if (highlightHeaderId == R.id.sectionHeaderLines)
            checkBoxes(R.id.linesAllSettings);
        else if (highlightHeaderId == R.id.sectionHeaderTerrain)
            checkBoxes(R.id.defaultTerrain, R.id.defaultVerticalProfile);
        else if (highlightHeaderId == R.id.sectionHeaderWeather)
            checkBoxes(R.id.defaultWindForecast);

        findViewById(R.id.selectAll).setOnClickListener(this);

        if (highlightHeaderId != 0) {
            TextView txt = (TextView) findViewById(highlightHeaderId);
            // Null when the header id is not in this layout, in which case nothing is highlighted.
            if (txt != null) {
                txt.setTextColor(getContext().getColor(R.color.selected_color));
                ScrollView scrollView = (ScrollView) findViewById(R.id.dialogScroll);
                // Posted to the scroll view's queue, so the deferred action runs after the layout
                // pass rather than inside onCreate.
                if (scrollView != null)
                    scrollView.post(new DeferredAction(scrollView, 1, txt));
            }
        }
    }

    @Override
    public final void show() {
        // The window is made non-focusable before showing and regains focus only after
        // hideSystemUi has run on the decor view, so showing the dialog does not bring the system
        // bars back.
        if (hideUI) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }
}
