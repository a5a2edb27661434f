/*
 * Declares no methods, so implementing it obliges a class to nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface GroupColorsUpgradeCallback {
}
