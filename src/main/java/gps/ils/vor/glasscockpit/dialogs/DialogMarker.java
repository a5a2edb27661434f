/*
 * Empty marker interface with no methods, so implementing it adds no behaviour.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface DialogMarker {

}
