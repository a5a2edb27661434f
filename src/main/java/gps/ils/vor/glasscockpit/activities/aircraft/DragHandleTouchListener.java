/*
 * Starts dragging an arm row as soon as a finger touches the view, using the ItemTouchHelper held
 * by the row's adapter.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

public final class DragHandleTouchListener implements View.OnTouchListener {
    final ArmRowViewHolder holder;
    final ArmEditAdapter adapter;

    public DragHandleTouchListener(ArmRowViewHolder aircraftViewHolder2, ArmEditAdapter armEditAdapter) {
        this.holder = aircraftViewHolder2;
        this.adapter = armEditAdapter;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 0 is MotionEvent.ACTION_DOWN; the helper is null-checked because no drag can
        // start without one.
        if (motionEvent.getActionMasked() == 0 && ArmEditAdapter.getItemTouchHelper(this.holder.adapter) != null) {
            ItemTouchHelper itemTouchHelper = ArmEditAdapter.getItemTouchHelper(this.holder.adapter);
            // ItemTouchHelper checks that dragging is enabled and that the row belongs to its list.
            itemTouchHelper.startDrag(holder);
        }
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }
}
