/*
 * Captures a scroll position as the first visible adapter position plus its top child's pixel
 * offset from the list's top padding, so the list can later be scrolled back to the same spot.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class RecyclerViewState {

    public int firstItemPos = 0;
    public int firstItemOffset = 0;

    public static RecyclerViewState getInstance(RecyclerView recyclerView, LinearLayoutManager linearLayoutManager) {
        View topView = recyclerView.getChildAt(0);
        RecyclerViewState state = new RecyclerViewState();
        state.firstItemPos = linearLayoutManager.findFirstVisibleItemPosition();
        // With no children the offset falls back to 0; a child partly scrolled above the padding
        // gives a negative value.
        state.firstItemOffset = topView == null ? 0 : topView.getTop() - recyclerView.getPaddingTop();
        return state;
    }

}
