/*
 * Click handler that asks the data folder dialog to apply folder type 1 each time its view is
 * tapped.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class DefaultSchemeClickListener
        implements View.OnClickListener
{
    final DataFolderDialog owner;

    public DefaultSchemeClickListener(DataFolderDialog dataFolderDialog)
    {
        owner = dataFolderDialog;
    }

    @Override
    public void onClick(View v)
    {
        owner.applyFolderType(1);
    }
}
