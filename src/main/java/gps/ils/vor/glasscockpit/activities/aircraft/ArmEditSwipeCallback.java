package gps.ils.vor.glasscockpit.activities.aircraft;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.c0_2;
import androidx.recyclerview.widget.u1_2;

/**
 * Callback for moving list items
 */
public final class ArmEditSwipeCallback extends c0_2
{
    final ArmEdit edit;

    public ArmEditSwipeCallback(ArmEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public boolean h(RecyclerView recyclerView, u1_2 viewHolder, u1_2 target)
    {
        // Adapter positions of the dragged row and the row under it.
        final int fromPos = viewHolder.f();
        final int toPos = target.f();
        // The adapter decides whether the move happens; its result tells the helper whether the
        // drop was accepted.
        return edit.getAdapter().D(fromPos, toPos);
    }

    /**
     * Swipe is ignored; only drag moves are handled.
     */
    @Override
    public void i(u1_2 viewHolder)
    {
    }
}
