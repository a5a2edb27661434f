/*
 * Click handler that opens the folder picker of the DataFolderDialog it was built with, through
 * the static openFolderPicker.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class DialogButtonClickListener2 implements View.OnClickListener {
    final DataFolderDialog outer;

	public DialogButtonClickListener2(DataFolderDialog dialog) {
        this.outer = dialog;
    }

	@Override
	public final void onClick(View view) {
        DataFolderDialog.openFolderPicker(this.outer);
    }
}
