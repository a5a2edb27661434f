/*
 * Click handler bound to one menu item id. A tap forwards that id, together with the adapter's
 * dialog, to ListDialog's item-click handler.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class ListItemIdClickListener implements View.OnClickListener {
    final CustomMenuAdapter adapter;
    final int id;

    public ListItemIdClickListener(CustomMenuAdapter adapter, int id)
    {
        this.adapter = adapter;
        this.id = id;
    }

    @Override
    public void onClick(View view)
    {
        ListDialog.onItemClicked(adapter.dialog, id);
    }
}
