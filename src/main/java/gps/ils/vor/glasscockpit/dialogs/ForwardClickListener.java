/*
 * Click listener that, on any click, passes its owning data-folder dialog to
 * DataFolderDialog.saveSettings.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class ForwardClickListener implements View.OnClickListener {
    final DataFolderDialog owner;

    public ForwardClickListener(DataFolderDialog dataFolderDialog) {
        owner = dataFolderDialog;
    }

    @Override
    public final void onClick(View view) {
        DataFolderDialog.saveSettings(owner);
    }
}
