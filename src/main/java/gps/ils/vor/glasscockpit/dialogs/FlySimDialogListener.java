/*
 * Declares no methods, so implementing it only marks a type.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface FlySimDialogListener
   // marker interface
   {
   }
