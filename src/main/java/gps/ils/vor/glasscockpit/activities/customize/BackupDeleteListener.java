/*
 * Handles a pick in the backup file list. It deletes the chosen file under the data root and
 * removes its name from the list. When names remain, it rebuilds the menu from the updated list
 * and reloads the dialog; when none remain, it closes the dialog and shows a notice.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.IndexCallback;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

import java.io.File;
import java.util.ArrayList;

public final class BackupDeleteListener implements IndexCallback
{
  final ScreenCustomizePager pager;
  final ArrayList fileList;
  final ListDialog dlg;
  final ContextMenuBuilder contextMenu;

  public BackupDeleteListener( ScreenCustomizePager pager, ArrayList fileList, ListDialog dlg, ContextMenuBuilder contextMenu )
  {
    this.pager = pager;
    this.fileList = fileList;
    this.dlg = dlg;
    this.contextMenu = contextMenu;
  }

  @Override
  public final void onIndexSelected( int index)
  {
    // Ignores indexes outside the list, such as -1 or any position past the end.
    if( index < 0 || index >= fileList.size())
      return;

    // The entry is removed from the list whatever delete returns, so the list and the displayed
    // menu stay in step with each other.
    new File(DataFolders.getDataRoot() + "/" + (String)fileList.get(index)).delete();
    fileList.remove( index);

    // Once the last backup name is gone, the dialog is dismissed and a toast says no backup was
    // found, instead of leaving an empty list open.
    if( fileList.isEmpty())
     {
      dlg.dismiss();
      InfoDialogManager.showToastResource( pager, R.string.screen_backupNotFound, Toast.LENGTH_LONG);
      return;
     }

    ScreenCustomizePager.populateFileList( contextMenu, fileList);
    dlg.reloadCurrentLevel();
  }
}
