/*
 * Callbacks covering the dialog's lifecycle: accept, reset, refresh, cancel and dismissal each
 * have a method. Selection changes deliver the airport flags, template and count in one call.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

/**
 * Callbacks from a selection dialog; selectedCount comes with the airport flags and template.
 */
public interface FlightBriefingCallback {
    void onAccept();
    void onReset();
    void onRefresh();

    void onSelectionChanged(
            boolean[] airports,
            FlightLogTemplate template,
            int selectedCount);

    void onDismissed();
    void onCancel();
}
