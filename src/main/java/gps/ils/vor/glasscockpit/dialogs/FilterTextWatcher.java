/*
 * Relays each edit of a watched text field to the VNAV dialog. Only onTextChanged acts; the before
 * and after hooks are empty.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

public final class FilterTextWatcher implements TextWatcher
   {
   final VnavDialog dialog;

   public FilterTextWatcher( VnavDialog dialog)
      {
      this.dialog = dialog;
      }

   public void afterTextChanged(
            Editable s )
      {}

   public void beforeTextChanged(
            CharSequence s,
            int start,
            int before,
            int after )
      {}

   public void onTextChanged(
            CharSequence s,
            int start,
            int before,
            int after )
      {
      // This runs for every change, including deletions and pastes, so both dialog calls happen
      // once per edit.
      dialog.syncDesiredAlt();
      dialog.updateOkButton();
      }
   }
