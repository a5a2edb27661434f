/*
 * Opens a confirm dialog that asks for a file name for a display preferences backup, prefilled
 * with "display_settings" and shown with a fixed ".dprefs" suffix. Confirming is handled by
 * DisplayPrefsBackupCallback and cancelling by NoopDialogListener. The dialog is not shown once
 * the pager is finishing.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;

public final class BackupDialogClickListener implements View.OnClickListener {
	final ScreenCustomizePager pager;

	public BackupDialogClickListener(ScreenCustomizePager pager) {
		this.pager = pager;
	}

	@Override
	public final void onClick(View v) {
		ConfirmDialog dlg = new ConfirmDialog(pager, new NoopDialogListener(pager),
				new DisplayPrefsBackupCallback(pager), pager.hideUi);
		dlg.setTitle(R.string.FIFActivity_BackupPreferences);
		dlg.setHintRes(R.string.FIFActivity_TypeBackupFilename);
		dlg.setEditText("display_settings");
		TextView suffix = dlg.findViewById(R.id.editSuffix);
		suffix.setText(".dprefs");
		suffix.setVisibility(View.VISIBLE);
		dlg.setIconRes(R.drawable.icon_export_white);
		if (!pager.isFinishing())
			dlg.show();
	}
}
