/*
 * Empty interface; it declares no methods for implementers.
 */
package gps.ils.vor.glasscockpit.adapters;

public interface AirspaceListener {

}
