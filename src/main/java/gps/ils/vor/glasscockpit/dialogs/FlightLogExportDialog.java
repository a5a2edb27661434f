/*
 * Lets the user confirm a flight-log export for one aircraft and pick the .xls template to use.
 * The constructor shows the aircraft call sign and loads the template that RouteXlsExporter
 * reports as selected. OK is enabled only while a template is held. The template button opens a
 * sorted list of .xls templates to choose from. OK stores the held template with saveTemplate,
 * passes aircraft and template to the callback, then closes the dialog. When hideUI is set, show
 * and the template list keep the system UI hidden.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.RouteXlsExporter;
import android.app.Activity;
import android.view.Window;

import java.util.ArrayList;
import java.util.Arrays;

public final class FlightLogExportDialog extends Dialog implements View.OnClickListener {
    private AircraftSelectionCallback listener = null;
    private Aircraft aircraft = null;
    private FlightLogTemplate template = null;
    /**
     * Passed on to the template ListDialog and used by show to decide whether the window is first
     * shown unfocusable while the system UI is hidden.
     */
    private boolean hideUI = false;

    public FlightLogExportDialog(Activity hostActivity, Aircraft aircraft, AircraftSelectionCallback listener, boolean hideUI) {
        super(hostActivity);
        // Must run before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_flight_log_export);
        this.listener = listener;
        this.aircraft = aircraft;
        this.hideUI = hideUI;
        // The label shows "???" when there is no aircraft or when its call sign is empty.
        String callSign = "???";
        if (aircraft != null) {
            TextView registrationView = (TextView) findViewById(R.id.aircraftRegistration);
            if (!aircraft.callSign.isEmpty())
                callSign = aircraft.callSign;
            registrationView.setText(callSign);
        } else {
            ((TextView) findViewById(R.id.aircraftRegistration)).setText("???");
        }
        // May be null when no template is reported as selected; the button then keeps its layout
        // text and OK stays disabled.
        this.template = RouteXlsExporter.findSelectedTemplate(getContext());
        if (this.template != null) {
            Button button = (Button) findViewById(R.id.templateButton);
            button.setText(this.template.mFileName);
        }
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.templateButton).setOnClickListener(this);
        updateOkButtonState();
    }

    public static FlightLogTemplate getTemplate(FlightLogExportDialog dialog) {
        return dialog.template;
    }

    /**
     * Replaces only the field: the button label and the OK state are not refreshed here, so
     * updateOkButtonState must be called afterwards.
     */
    public static void setTemplate(FlightLogExportDialog dialog, FlightLogTemplate template) {
        dialog.template = template;
    }

    /**
     * OK is usable only while a template is held, matching the OK branch, which does nothing
     * without one.
     */
    public final void updateOkButtonState() {
        findViewById(R.id.okButton).setEnabled(template != null);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                try {
                    dismiss();
                } catch (Exception exception) {
                }
                return;
            case R.id.okButton:
                if (this.template != null) {
                    // The template is stored before the callback runs, and the dialog is dismissed
                    // only after the callback returns; exceptions from dismiss are swallowed.
                    this.template.saveTemplate(getContext());
                    listener.onAircraftSelected(aircraft, this.template);
                    try {
                        dismiss();
                    } catch (Exception exception) {
                    }
                }
                return;
            case R.id.templateButton:
                // Only the template button falls through to build the selection list below.
                break;
            default:
                return;
        }
        ContextMenuBuilder contextMenuBuilder = new ContextMenuBuilder(getContext());
        contextMenuBuilder.setRootTitle(getContext().getString(R.string.ExportFlightLog_SelectTemplate));
        contextMenuBuilder.setColumns(1, 1);
        contextMenuBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        FlightLogTemplate[] templates = RouteXlsExporter.listTemplates(getContext());
        // When the listing returns null, no list is shown and the click has no effect.
        if (templates != null) {
            // only .xls templates can be used for the flight log export
            ArrayList<FlightLogTemplate> xlsTemplates = new ArrayList();
            for (FlightLogTemplate candidate : templates) {
                // The suffix test ignores case, so "LOG.XLS" passes while "log.xlsx" does not.
                if (candidate.mFileName.toLowerCase().endsWith(".xls"))
                    xlsTemplates.add(candidate);
            }
            templates = xlsTemplates.<FlightLogTemplate>toArray(new FlightLogTemplate[0]);
            // Sorting happens before items are added, so menu item id i and templates[i] in the
            // array handed to the selection listener refer to the same template.
            Arrays.sort(templates, new ExportTemplateComparator(this));
            for (int i = 0; i < templates.length; i++) {
                MenuItem menuItem = contextMenuBuilder.addItem(templates[i].mFileName, i, -1, -1, "");
                // The held template is matched by file name, ignoring case, so it is marked as
                // selected in the list.
                if (this.template != null && this.template.mFileName.equalsIgnoreCase(templates[i].mFileName))
                    menuItem.selected = true;
            }
            ListDialog listDialog = new ListDialog(getContext(), contextMenuBuilder, -1, new ExportTemplateSelectListener(this, templates), new EmptyActionHandler(this), this.hideUI);
            listDialog.setMode(ListDialog.SHOW_ALWAYS);
            listDialog.show();
            return;
        }
    }

    @Override
    public final void show() {
        // FLAG_NOT_FOCUSABLE is set only until the system UI is hidden again, then cleared so the
        // dialog can take input.
        if (this.hideUI) {
            // show without focus so the hidden system UI does not reappear
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            return;
        }
        super.show();
    }
}
