/*
 * Gathers nine commands for the main screen; every method returns void, so the dialog never learns
 * whether a request took effect.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * What the position info dialog asks of the main screen (implemented by activities.FifActivityListener).
 */
public interface PositionInfoListener {
    void showNavItemInList(int itemId, String directory);

    void openVhfList(String icao);

    void centerOnGps();

    void refreshAll();

    void refreshDisplay();

    void showSearchResult(String s);

    void refreshMaps();

    void resetNavigation();

    void pickAircraft();
}
