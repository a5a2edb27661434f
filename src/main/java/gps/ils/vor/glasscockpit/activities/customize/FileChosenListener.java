/*
 * When setting groups are chosen for an import, passes the pager, the file path and the chosen
 * flags to FIFActivity.importPrefs. The path is fixed at construction, so each listener serves one
 * file.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.dialogs.OnPresetSelectedListener;

public final class FileChosenListener implements OnPresetSelectedListener
{
  final ScreenCustomizePager pager;

  final String path;

  public FileChosenListener( ScreenCustomizePager pager, String path)
  {
    this.pager = pager;
    this.path = path;
  } // constructor

  @Override
  public final void onPresetSelected( CustomizeDisplayPrefs.SettingGroupFlags flags) { FIFActivity.importPrefs( pager, path, flags); } // onPresetSelected
}
