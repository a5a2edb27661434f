/*
 * Passes each string result unchanged to createFolder on the FolderSelectDialog given at
 * construction.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class StringCallbackAdapter
  implements ResultCallback
{
  final FolderSelectDialog dialog;
  
  public StringCallbackAdapter(FolderSelectDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final void onResult(String value)
  {
    this.dialog.createFolder(value);
  }
}
