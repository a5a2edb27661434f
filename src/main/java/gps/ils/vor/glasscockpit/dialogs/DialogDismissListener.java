/*
 * Empty interface that declares no methods and serves only as a type.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface DialogDismissListener {
}
