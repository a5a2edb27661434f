package gps.ils.vor.glasscockpit.activities.aircraft;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts a drag as soon as the handle is pressed, without waiting for a long press.
 */
public final class DragHandleTouchListener implements View.OnTouchListener {
    final AircraftViewHolder2 holder;
    final ArmEditAdapter adapter;

    public DragHandleTouchListener(AircraftViewHolder2 aircraftViewHolder2, ArmEditAdapter armEditAdapter) {
        this.holder = aircraftViewHolder2;
        this.adapter = armEditAdapter;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN; nothing happens if the adapter has no touch helper.
        if (motionEvent.getActionMasked() == 0 && ArmEditAdapter.getItemTouchHelper(this.holder.adapter) != null) {
            ItemTouchHelper itemTouchHelper = ArmEditAdapter.getItemTouchHelper(this.holder.adapter);
            RecyclerView.ViewHolder holder2 = holder;
            ItemTouchHelper.Callback callback = itemTouchHelper.m;
            int i = 6 << 6;
            // the drag flags sit in the 0xFF0000 bits of the movement flags
            if ((callback.b(callback.d(itemTouchHelper.r, holder2), itemTouchHelper.r.getLayoutDirection()) & 0xFF0000) == 0) {
                Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
            } else if (holder2.itemView
                    .getParent() != itemTouchHelper.r) {
                Log.e("ItemTouchHelper", "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
            } else {
                VelocityTracker velocityTracker = itemTouchHelper.t;
                if (velocityTracker != null) {
                    // Any earlier tracker is recycled before a new one is obtained so it is not
                    // leaked.
                    velocityTracker.recycle();
                }
                itemTouchHelper.t = VelocityTracker.obtain();
                // Drag offsets start at zero so the item moves from where it was touched.
                itemTouchHelper.i = 0.0f;
                itemTouchHelper.h = 0.0f;
                // State 2 is the drag state.
                itemTouchHelper.s(holder2, 2);
            }
        }
        // Returning false leaves the touch for other handlers too.
        return false;
    }
}
