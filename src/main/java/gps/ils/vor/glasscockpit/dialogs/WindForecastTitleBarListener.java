/*
 * Adapter from TitleBarActions to WindForecastDialog that calls the dialog's instance methods
 * directly, with no exception handling around either call.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Forwards the title bar actions to the wind forecast dialog.
 */
public final class WindForecastTitleBarListener implements TitleBarActions
   {

   final WindForecastDialog dialog;

   public WindForecastTitleBarListener( WindForecastDialog dialog )
      {
      this.dialog = dialog;
      }

   @Override
   public void onBackClick()
      {
      // Back goes through confirmClose, while the right button calls closeDialog directly.
      dialog.confirmClose();
      }

   @Override
   public void onRightClick()
      {
      dialog.closeDialog();
      }
   }
