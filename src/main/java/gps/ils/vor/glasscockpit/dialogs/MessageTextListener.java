/*
 * Receives a string result and writes it into the data folder dialog's path edit field, replacing
 * whatever text was there.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class MessageTextListener
        implements StringResultListener
{
    final DataFolderDialog owner;

    public MessageTextListener(DataFolderDialog dataFolderDialog)
    {
        owner = dataFolderDialog;
    }

    @Override
    public void onResult(String s)
    {
        DataFolderDialog.getPathEdit(owner).setText(s);
    }
}
