/*
 * Text watcher attached to an ArmItemDlg field; all work is done by the dialog's static
 * tankToMaxWeight, and the watcher keeps no state besides the dialog. Text set from code reaches
 * it too, just as typing does.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

public final class TankVolumeWatcher implements TextWatcher
   {
   final ArmItemDlg
      dialog;

   public TankVolumeWatcher( ArmItemDlg dlg )
      {
      dialog = dlg;
      }

   @Override
   public void afterTextChanged(
            Editable editable )
      {}

   @Override
   public void beforeTextChanged(
            CharSequence charsequence,
            int i,
            int j,
            int k )
      {}

   @Override
   public void onTextChanged(
            CharSequence charsequence,
            int i,
            int j,
            int k )
      {
      // Runs tankToMaxWeight on every keystroke, so the value stays in step with the typed text.
      // The other two callbacks do nothing.
      ArmItemDlg.tankToMaxWeight(dialog);
      }
   }
