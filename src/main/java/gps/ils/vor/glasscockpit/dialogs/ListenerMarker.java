/*
 * Empty marker interface with no methods, so implementers gain no behavior from it.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface ListenerMarker {
}
