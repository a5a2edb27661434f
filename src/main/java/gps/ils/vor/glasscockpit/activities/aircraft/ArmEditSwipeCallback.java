/*
 * Lets ArmEdit rows be reordered by dragging, passing each move to the adapter.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import androidx.recyclerview.widget.ItemTouchHelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callback for moving list items
 */
public final class ArmEditSwipeCallback extends ItemTouchHelper.SimpleCallback
{
    final ArmEdit edit;

    public ArmEditSwipeCallback(ArmEdit edit)
    {
        // Rows are dragged up and down; swiping is off.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.edit = edit;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        final int fromPos = viewHolder.getAdapterPosition();
        final int toPos = target.getAdapterPosition();
        // Returns the adapter's answer, which tells ItemTouchHelper whether the move was accepted.
        return ArmEdit.getAdapter(edit).moveItem(fromPos, toPos);
    }

    /**
     * With no swipe directions set in the constructor, this is not triggered by swiping.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
    }
}
