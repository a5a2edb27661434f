/*
 * Exports the display preferences on a click: it writes a time-stamped ".dprefs" file to the temp
 * folder through CustomizeDisplayPrefs.backupDisplayPrefs and hands that file to
 * AppUtils.sendFileAsText. If the write fails, a long error toast is shown instead and nothing is
 * sent.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.StringUtils;

public final class ExportDisplaySettingsClickListener implements View.OnClickListener {
	final ScreenCustomizePager pager;

	public ExportDisplaySettingsClickListener(ScreenCustomizePager pager) {
		this.pager = pager;
	}

	@Override
	public final void onClick(View v) {
		Context context = pager;

		String datetime = AppUtils.formatUtcDateTime(AppUtils.getUtcNowMillis());
		// The formatted UTC time has its spaces turned into underscores so that the file name has
		// no spaces.
		datetime = datetime.replaceAll(" ", "_");

		String filename = "FIF_display_settings_" + datetime + ".dprefs";
		String path = DataFolders.getTempDir();
		// The same folder and name are joined again for sending, so the file that is sent is the
		// file that was just written.
		boolean ok = CustomizeDisplayPrefs.backupDisplayPrefs(context, path + "/" + filename);
		if (ok)
			AppUtils.sendFileAsText(context, StringUtils.join(path,"/",filename), context.getString(R.string.screen_Heading));
		else {
			InfoDialogManager.showToastResource(context, R.string.error_OperationCannotBePerformed, Toast.LENGTH_LONG);
		}
	}
}
