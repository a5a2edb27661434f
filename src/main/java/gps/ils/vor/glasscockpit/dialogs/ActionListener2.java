/*
 * Callback with no arguments and no result, run through onAction.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface ActionListener2
   {

   void onAction();
   }
