/*
 * Click handler created for each row, holding the adapter and that row's MenuItem.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Forwards a click on a row's delete icon to the list dialog that owns the adapter, passing the
 * item's id.
 */
public final class DeleteIconClickListener
        implements View.OnClickListener
{
    final CustomMenuAdapter adapter;
    final MenuItem item;

    public DeleteIconClickListener(CustomMenuAdapter adapter, MenuItem
            item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view)
    {
        // The adapter's dialog field tells which ListDialog receives the delete, and the id comes
        // from the item bound to this row.
        ListDialog.onDeleteClicked(adapter.dialog, item.id);
    }
}
