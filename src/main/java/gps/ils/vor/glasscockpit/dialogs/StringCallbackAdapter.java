package gps.ils.vor.glasscockpit.dialogs;

public final class StringCallbackAdapter
  implements StringCallback
{
  final FolderSelectDialog dialog;
  
  public StringCallbackAdapter(FolderSelectDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final void onStringReady(String value)
  {
    // The entered text is passed on unchanged as the new folder's name.
    FolderSelectDialog.createFolder(this.dialog, value);
  }
}
