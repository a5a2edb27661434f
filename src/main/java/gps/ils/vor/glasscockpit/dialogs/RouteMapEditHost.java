/*
 * Only isRunningInBackground returns a value; every other method is a command with no arguments
 * and no result, so the host does all the work and the dialog only signals which action to run.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * What the route-on-map edit dialog asks of the main screen (implemented by activities.FIFMenuHandler).
 */
public interface RouteMapEditHost {
    void onShowUi();

    void onClearSelection();

    void onRefreshViews();

    void onSaveAndRefresh();

    void onRestoreDefaults();

    boolean isRunningInBackground();

    void onSelectAircraft();

    void onOpenMenu();

    void onOpenSettings();

    void onResetSettings();

    void onShowInfoDialog();

    void onCloseMenu();
}
