/*
 * Empty interface; it declares no methods, so implementers gain no behavior.
 */
package gps.ils.vor.glasscockpit.adapters;

public interface ForecastClickListener {
}
