/*
 * Callback that receives the new activated-only state after AirspaceFilterCallback has changed it.
 */
package gps.ils.vor.glasscockpit.views;

public interface AirspaceToggleListener {
    void onToggled(boolean value);
}
