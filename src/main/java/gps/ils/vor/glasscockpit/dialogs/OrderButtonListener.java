/*
 * Each range change puts the dialog's order label for the new index on the order button and
 * enables it; the value argument is ignored.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;

public final class OrderButtonListener implements RangeListener
   {

   final RouteMapEditAddDlg dialog;

   public OrderButtonListener( RouteMapEditAddDlg dialog )
      {
      this.dialog = dialog;
      }

   @Override
   public void onRangeChanged( int idx, int value )
      {
      String label = dialog.orderLabel(idx);
      Button button = (Button)dialog.findViewById(R.id.buttonOrder);
      button.setText(label);
      button.setEnabled(true);
      }
   }
